/*
 * Adds no behaviour to the AndroidX DrawerLayout. Each of the three constructors passes its
 * arguments straight on, so layouts can inflate it with or without a default style.
 */
package at.renvevik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of activity_main: the app's navigation drawer container.
 */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
