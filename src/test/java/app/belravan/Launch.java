/*
 * Walks the app's start-up screens under Robolectric with native graphics. It builds the activity
 * named by the launcher intent, lets the main looper settle and saves a PNG of its window. It then
 * follows the next activity that screen started, until none is started. Files are numbered in the
 * order the screens open, and the database singleton is closed at the end.
 */
package app.belravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.belravan.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric as the launcher does, and writes a PNG of each screen that
 * opens to target/screens/. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws IOException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    classOf(intent).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Names look like 01-MyActivity.png, and %02d keeps them in opening order for up to 99
            // screens.
            save(activity, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        DBHelper.getInstance().close();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The component's class is loaded by name so that it can be passed to buildActivity; a
            // missing class becomes an unchecked exception that fails the run.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height; visible() in start gives the view its size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written: target/screens/" + name);
    }
}
