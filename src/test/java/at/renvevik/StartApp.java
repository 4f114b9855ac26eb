package at.renvevik;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import at.renvevik.testing.AppHost;

/**
 * The start command (README): runs the app as Android would under Robolectric, against the
 * server stand-in, and shows the first screen: its texts on the console and a PNG picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.pointAppAtServer(context);
        Activity activity = AppHost.launch(context);
        String png = System.getProperty("start.png", "target/start-screen.png");
        AppHost.writePng(activity, png);
        System.out.println("== " + activity.getClass().getName());
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) System.out.println(text);
        System.out.println("== picture: " + png);
    }
}
