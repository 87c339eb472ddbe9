/*
 * Starts the app the way Android does and saves a picture of its first screen. MainActivity is
 * built and taken through its startup, then the service intent it queued is used to create and
 * start BackgroundService. After the main looper runs its queued work, the foreground notification
 * text is printed and the window is drawn into a bitmap written as a PNG.
 */
package solberix.alarmas.lantrixalarmas;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as Android would: MainActivity, then the
 * BackgroundService it asked for. It writes the window to target/screen.png. Not a test: the
 * test run leaves it out; run it with mvn test -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher
{
    @Test
    public void start() throws Exception
    {
        // setup() runs create, start, resume and makes the window visible, so the decor view has
        // its laid-out size when it is drawn below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent comes from the application's queue of started services, so the service is
        // built from exactly what MainActivity asked for.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        BackgroundService backgroundService = Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1).get();
        // Runs the work that startup posted to the main looper, so the notification and views are
        // in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(backgroundService).getLastForegroundNotification();
        System.out.println("BackgroundService started: " + service.getComponent().getClassName()
                + ", foreground notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // With the xhdpi qualifier on 360x640 dp, the decor view is 720x1280 pixels, and the
        // bitmap gets that size.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class asks for native graphics mode.
        window.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
