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
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
    /** The activities this process started, until Android would have destroyed them. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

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
        for (String[] singleton : new String[][]{{"at.renvevik.db.DB", "mInstance"}, {"at.renvevik.data.database.AppDatabase", "DB_INSTANCE"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}}) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Utils' storage roots too: each test has its own data directories.
        java.lang.reflect.Field roots = Class.forName("at.renvevik.util.Utils").getDeclaredField("storageRoots");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        java.util.Locale.setDefault(java.util.Locale.US);
        // A new process has a fresh event bus and none of the earlier process's activities.
        at.renvevik.RenvevikApplication.bus = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.MAIN);
        started.clear();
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
        dropSession();
    }

    /** The app's session is gone, as after a timeout: its session cookies are dropped. */
    public static void dropSession() {
        if (java.net.CookieHandler.getDefault() instanceof java.net.CookieManager) {
            ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    /** Recreates a started activity as Android does on a rotation (state saved and restored); returns the new one. */
    public static Activity recreate(Activity activity) {
        for (int i = 0; i < started.size(); i++) {
            if (started.get(i).get() != activity) continue;
            started.set(i, started.get(i).recreate());
            idle();
            return started.get(i).get();
        }
        throw new AssertionError("not started: " + activity);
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
        // What earlier screens started (the welcome screen after a logout, pickers, viewers) is not
        // part of this start.
        while (shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity() != null) ;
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
            started.add(controller);
            idle();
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

    /** One call to the stand-in's web instance as the given user (JSON), for what a test sets up and checks. */
    public static JsonNode call(String user, String password, String method, String path, String body) {
        try {
            return request(user, password, method, path, "application/json", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same with a body of any type (a multipart upload). */
    public static JsonNode request(String user, String password, String method, String path, String type, byte[] body) throws Exception {
        String base = "https://localhost:" + server().port() + "/school/api/";   // not 127.0.0.1: the app's cookie jar stays out of it
        HttpURLConnection login = (HttpURLConnection) new URL(base + "session/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        conn.setRequestProperty("Content-Type", type);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return new ObjectMapper().readTree(conn.getInputStream());
    }

    /**
     * Picks a file the user has (written into the app's files) in the system's document picker,
     * opened from the screen's attachment menu. With no content the picked file cannot be read.
     */
    public static void attachDocument(Activity activity, View addButton, String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        if (content != null) Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        addButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(at.renvevik.R.id.action_document));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "at.renvevik.fileprovider", file)));
    }

    /** Logs out as the user does: the drawer's entry and its confirmation; waits until the screen closes. */
    public static void logOut(Activity activity) throws InterruptedException {
        openFromDrawer(activity, at.renvevik.R.string.menu_logout);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        if (!await(activity::isDestroyed)) throw new AssertionError("still logged in");
    }

    /**
     * Runs what is due on the main looper, letting background work post its results; as Android
     * does, an activity that finished is then paused, stopped and destroyed.
     */
    public static void idle() {
        if (crash != null) throw new AssertionError("The app crashed", crash);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            started.remove(controller);
            androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().getCurrentState();
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) controller.stop();
            controller.destroy();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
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

    /** Opens a drawer entry the way a user does: a tap on its row (scrolled to, if not drawn). */
    public static void openFromDrawer(Activity activity, int title) throws InterruptedException {
        ListView drawer = activity.findViewById(at.renvevik.R.id.navigation_drawer_listView);
        int[] row = {-1};
        if (!await(() -> (row[0] = position(drawer, activity.getString(title))) >= 0)) {
            throw new AssertionError("drawer shows no " + activity.getString(title) + ": " + texts(drawer));
        }
        drawer.performItemClick(null, row[0], row[0]);
        idle();
    }

    /** The row of a list (drawn or not) that shows the text, or -1. */
    public static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** The drawn child (a list or recycler row) that shows the text; fails if none does. */
    public static View childShowing(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (texts(parent.getChildAt(i)).contains(text)) return parent.getChildAt(i);
        }
        throw new AssertionError(text + " not shown in " + texts(parent));
    }

    /** The shown TextView whose text is exactly text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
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
