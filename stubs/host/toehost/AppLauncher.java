package toehost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;

import toeserver.ToeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app, run under Robolectric: it starts the local
 * server when none answers at the toe.server.url setting, creates the application and the
 * manifest's launcher activity, and then does the activity manager's part: each activity the app
 * starts is created and shown in front of the previous one, a finished one is destroyed, and the
 * main looper runs while the app's background work finishes. At the end it prints the activity
 * showing and the texts on its screen, and saves a PNG of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static final long QUIET_MILLIS = 3000;
    private static final long MAX_MILLIS = 30000;

    public static void main(String[] args) throws Exception {
        URL base = new URL(System.getProperty("toe.server.url", "http://localhost:8089/"));
        try (Socket ignored = new Socket(base.getHost(), base.getPort())) {
            System.out.println("Server answering at " + base);
        } catch (Exception notRunning) {
            ToeServer.start(base.getPort());
            System.out.println("Server started at " + base);
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ActivityController<? extends Activity> front = show(launch);

        long quietSince = System.currentTimeMillis();
        long started = quietSince;
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS && System.currentTimeMillis() - started < MAX_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> previous = front;
                front = show(next);
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
                quietSince = System.currentTimeMillis();
            }
        }

        Activity activity = front.get();
        System.out.println("Showing: " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
