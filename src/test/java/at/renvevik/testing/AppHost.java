package at.renvevik.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import at.renvevik.utils.Servers;
import stubserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start command and the tests: the server stand-in, the app's own server
 * settings pointed at it, and the launcher activity started as Android starts it, following the
 * activities it hands over to.
 */
public final class AppHost {
    private static SchoolServer server;
    private static volatile Throwable crash;

    private AppHost() {
    }

    public static synchronized SchoolServer server() {
        if (server == null) {
            server = SchoolServer.start(Integer.getInteger("stubserver.port", 0));
        }
        return server;
    }

    /**
     * A new start of the app's process (each test): a fresh stand-in with its seed, and no session
     * cookies, singletons or locale left from an earlier test.
     */
    static synchronized void reset() throws Exception {
        // The app's singletons would outlive its process here: a new start begins without them.
        // (Utils' storage roots too: each test has its own data directories.)
        for (String[] singleton : new String[][]{{"at.renvevik.db.DB", "mInstance"}, {"at.renvevik.data.database.AppDatabase", "DB_INSTANCE"}, {"at.renvevik.util.Utils", "storageRoots"}}) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == java.util.HashMap.class ? new java.util.HashMap<>() : null);
        }
        java.util.Locale.setDefault(java.util.Locale.US);
        // Android's process always has a default handler, which Crashlytics hands on to (without
        // one it calls System.exit): here a crash of any thread is kept and fails the test.
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crash = e;
            System.err.println("App crashed on " + thread.getName());
            e.printStackTrace();
        });
        if (server != null) server.stop();
        server = null;
        if (java.net.CookieHandler.getDefault() instanceof java.net.CookieManager) {
            ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    /** Writes the server settings where the app keeps them: the central host and the legacy server. */
    public static void pointAppAtServer(Context context) {
        SchoolServer s = server();
        SharedPreferences.Editor central = context.getSharedPreferences("SP_SCHOOL_UPDATE", Context.MODE_PRIVATE).edit()
                .putInt("SP_VERSION", 1).putInt("ACTIVE_SERVER", 0);
        for (Servers each : Servers.values()) {
            central.putString("SERVER_NAME_" + each.ordinal(), each.name());
            central.putString("SERVER_HOST_" + each.ordinal(), s.centralUrl());
        }
        central.commit();
        String host = "127.0.0.1:" + s.port();
        context.getSharedPreferences("Renvevik", Context.MODE_PRIVATE).edit()
                .putString("server_hostname1", host).putString("saved_old_server", host)
                .putString("server_use_ssl", "true").putString("server_baseurl", "api").commit();
    }

    /** Starts the launcher activity from the manifest and follows each activity it starts. */
    public static Activity launch(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        return follow(intent);
    }

    private static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As Android does, an activity that finishes in onCreate is not started or resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            activity = controller.get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Logs in through the app's own welcome and login screens and returns the activity the app
     * then opens (MainActivity), or the registration activity if none was opened in time.
     */
    public static Activity logIn(String username, String password) throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        pointAppAtServer(context);
        Activity activity = launch(context);
        activity.findViewById(at.renvevik.R.id.btnStartScreenLogin).performClick();
        idle();
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(at.renvevik.R.id.tilLoginLoginField)).getEditText().setText(username);
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(at.renvevik.R.id.tilLoginPasswordField)).getEditText().setText(password);
        activity.findViewById(at.renvevik.R.id.btnLoginSignIn).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        return next == null ? activity : follow(next);
    }

    /** Runs what is due on the main looper, letting background work post its results. */
    public static void idle() {
        if (crash != null) throw new AssertionError("The app crashed", crash);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits (up to ten seconds) until the condition holds, idling the main looper. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the shown TextViews (buttons and fields included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the activity's window as a PNG. */
    public static void writePng(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
