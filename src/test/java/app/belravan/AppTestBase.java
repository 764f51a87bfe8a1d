/*
 * Helpers shared by the Robolectric tests. They give typed access to the profile and note tables
 * through the DBHelper singleton, read a TextView's text, drain the main looper, start the main
 * activity and fake a horizontal drag. Because the DBHelper instance is static, closeDb runs after
 * every test so the next test reopens the database.
 */
package app.belravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;
import app.belravan.db.ProfilesTable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shared set-up: the app's tables, a started main screen, and the static database closed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void closeDb() {
        DBHelper.getInstance().close();
    }

    static ProfilesTable profiles() {
        return (ProfilesTable) DBHelper.getInstance().getTable("profiles");
    }

    static NotesTable notes() {
        return (NotesTable) DBHelper.getInstance().getTable("notes");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the queued main-looper tasks, so posted work such as view updates finishes before the
     * assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MyActivity startMain() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().visible().get();
        idle();
        return main;
    }

    /** Drags a view horizontally by dx pixels and releases it. */
    static void drag(View view, float dx) {
        // The drag starts at the view's centre and moves in two steps 10ms apart. With dx = -90,
        // it passes x - 45 and releases at x - 90.
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }
}
