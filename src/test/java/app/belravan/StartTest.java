/*
 * Robolectric test of a first start on an empty database. At start the app schedules a one-minute
 * repeating alarm that runs CheckNote, and the main screen opens ProfileEdit at once. Saving a
 * profile and handing RESULT_OK back makes the main screen load that profile into Profile and show
 * its day count. The class uses its own runner rather than AppTestBase, and it closes the
 * statically held DBHelper after each test.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.view.KeyEvent;
import android.app.AlarmManager;
import android.content.Context;
import java.util.Calendar;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import android.widget.TextView;

import app.belravan.db.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeDb() {
        DBHelper.getInstance().close();
    }

    @Test
    public void firstStartCreatesProfileAndBuildsMainScreen() {
        // The alarm is already scheduled before any activity is built.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60000L, alarm.getIntervalMs());
        assertEquals(CheckNote.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.belravan");
        ActivityController<MyActivity> main = Robolectric.buildActivity(MyActivity.class, launch).setup().visible();
        Intent editIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProfileEdit.class.getName(), editIntent.getComponent().getClassName());

        ProfileEdit edit = Robolectric.buildActivity(ProfileEdit.class, editIntent).setup().visible().get();
        // onKeyDown returns true for the back key, meaning ProfileEdit handled it itself.
        assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Anna");
        Calendar today = Calendar.getInstance();
        ((DatePicker) edit.findViewById(R.id.date_profiler)).updateDate(
                today.get(Calendar.YEAR) - 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        edit.findViewById(R.id.view_action).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(main.get()).receiveResult(editIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Anna", Profile.name);
        TextView days = (TextView) main.get().findViewById(R.id.text_days);
        long expected = BioCalc.getDiffDays(Profile.BIRTH_DATE, Calendar.getInstance());
        // A birth date exactly one year back gives 365 days, or 366 when a 29 February falls in
        // that year.
        assertTrue(expected >= 365 && expected <= 366);
        assertEquals(String.valueOf(expected), days.getText().toString());
    }
}
