/*
 * Stand-in for the old support library's ViewCompat (not served by Maven Central), which Iconify
 * 2.2.2 calls: the two members it uses, handed on to View.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
