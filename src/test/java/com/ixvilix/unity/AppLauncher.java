package com.ixvilix.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import portal.PortalServer;

/**
 * Not a unit test: starts the app as a phone's home screen would, with Robolectric as the device.
 * Run with: mvn -B -Plaunch test   (skipped by the normal test run).
 * Starts the stand-in server first, so the app runs against it on this machine.
 * Follows each screen the app opens (launcher -> login or main) and shows the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PortalServer server = new PortalServer();
        System.out.println("Stand-in server: " + server.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        // what the launcher does: ask the package manager for the MAIN/LAUNCHER activity of the package
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("the manifest declares no MAIN/LAUNCHER activity");
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        // let the app run for a while, then follow the screens that replace each other, as the phone would
        long seconds = Long.getLong("launcher.seconds", 3);
        runFor(seconds);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
            if (!activity.isFinishing()) { // a screen opened on top of this one (e.g. the privacy policy)
                System.out.println("Opened on top (not followed): " + next.getComponent().getClassName());
                break;
            }
            System.out.println("Opened: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            runFor(seconds);
        }

        String state = activity instanceof LifecycleOwner
                ? ((LifecycleOwner) activity).getLifecycle().getCurrentState().toString() : "?";
        System.out.println("Activity on screen: " + activity.getClass().getName()
                + " (state " + state + ", title \"" + activity.getTitle() + "\")");
        View decor = activity.getWindow().getDecorView();
        System.out.println("Visible texts:");
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launcher.screenshot", "target/screenshot.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
        server.stop();
    }

    private static void runFor(long seconds) throws InterruptedException {
        // the main looper's clock and real time (Glide decodes off the main thread)
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < seconds * 10; t++) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        looper.idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
