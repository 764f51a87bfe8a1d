/*
 * Drives the main screen as a user would: the info panel for the reported day, chart drags, the
 * today and date buttons, and profile switching from the action bar list and from the profiles
 * screen. It also checks the image-based chart. Expected day counts are recomputed with
 * BioCalc.getDiffDays from Profile.BIRTH_DATE, so the tests hold on any run date.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class MainScreenTest extends AppTestBase {

    /**
     * Reads which drawable resource the today button shows; the tests expect select_current_day on
     * today and the blue image after moving away.
     */
    private static int todayButtonImage(MyActivity main) {
        return shadowOf(((ImageButton) main.findViewById(R.id.button_select_current_day)).getDrawable())
                .getCreatedFromResId();
    }

    /**
     * Counts the days from the static Profile.BIRTH_DATE to the given day, the same number the
     * text_days field shows.
     */
    private static long daysFromBirth(Calendar day) {
        return BioCalc.getDiffDays(Profile.BIRTH_DATE, day);
    }

    private static Calendar today(int addDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, addDays);
        return day;
    }

    @Test
    public void infoShowsTheReportedDateAndItsValues() throws Exception {
        long id = profiles().add("Anna", "1990-05-17");
        notes().add(id, "Dentist", today(0).getTime(), 0);
        MyActivity main = startMain();

        Calendar now = Calendar.getInstance();
        long days = daysFromBirth(now);
        assertEquals(String.valueOf(days), text(main, R.id.text_days));
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(main, R.id.text_year));
        // LLLL is the stand-alone full month name in the default locale.
        assertEquals(new java.text.SimpleDateFormat("LLLL").format(now.getTime()), text(main, R.id.text_month));
        // The values are those of the day count plus the share of the day under the centre, to one decimal.
        double physic = Double.parseDouble(text(main, R.id.text_physic_value));
        // The delta of 14 allows for any share of the day under the centre, not only the half used
        // here.
        assertEquals(BioCalc.getValue(BioCalc.State.PHYSIC, days + 0.5), physic, 14.0);
        assertTrue(text(main, R.id.text_emotional_value).matches("-?\\d+\\.\\d"));
        assertTrue(text(main, R.id.text_intelect_value).matches("-?\\d+\\.\\d"));
        TextView badge = (TextView) main.findViewById(R.id.text_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(R.drawable.select_current_day, todayButtonImage(main));
    }

    @Test
    public void dragReportsTheDayUnderTheCentreAndTodayButtonReturns() throws Exception {
        profiles().add("Anna", "1990-05-17");
        MyActivity main = startMain();
        long days = daysFromBirth(today(0));
        View chart = main.findViewById(R.id.chart);
        int step = DrawChart.getDayStepWidth(main);

        // Dragging left by three steps reports three days later, off today, so the today button
        // turns blue and the badge is hidden.
        drag(chart, -3 * step);
        assertEquals(String.valueOf(days + 3), text(main, R.id.text_days));
        assertEquals(R.drawable.select_current_day_blue, todayButtonImage(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_badge).getVisibility());

        // A long drag to the right swaps in the back frame, which goes on from the same day.
        drag(chart, 12 * step);
        // Worked example: from days + 3, a drag of 12 steps to the right goes back 12 days to days
        // - 9, and two more steps reach days - 11.
        assertEquals(String.valueOf(days - 9), text(main, R.id.text_days));
        drag(chart, 2 * step);
        assertEquals(String.valueOf(days - 11), text(main, R.id.text_days));

        main.findViewById(R.id.button_select_current_day).performClick();
        idle();
        assertEquals(String.valueOf(days), text(main, R.id.text_days));
        assertEquals(R.drawable.select_current_day, todayButtonImage(main));
    }

    @Test
    public void dateDialogRecentresTheChart() throws Exception {
        profiles().add("Anna", "1990-05-17");
        MyActivity main = startMain();

        main.findViewById(R.id.button_select_day).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view is the DatePicker, so its date is set directly before OK is
        // pressed.
        DatePicker picker = (DatePicker) shadowOf(dialog).getView();
        picker.updateDate(2000, Calendar.MARCH, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Calendar chosen = Calendar.getInstance();
        // Only the date is set, so the time stays the current one, and getDiffDays ignores the
        // time of day.
        chosen.set(2000, Calendar.MARCH, 5);
        assertEquals(String.valueOf(daysFromBirth(chosen)), text(main, R.id.text_days));
        assertEquals("2000", text(main, R.id.text_year));
    }

    @Test
    public void actionBarListSwitchesTheActiveProfile() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        long boris = profiles().add("Boris", "1985-01-02");
        MyActivity main = startMain();
        // With no profile selected, the first profile added becomes the active one at start.
        assertEquals("Anna", Profile.name);

        // Picking the last entry of the action bar list is expected to select the second profile.
        int position = main.getSupportActionBar().getNavigationItemCount() - 1;
        main.getSupportActionBar().setSelectedNavigationItem(position);
        idle();

        assertEquals("Boris", Profile.name);
        assertEquals(boris, Profile.id);
        assertEquals(boris, profiles().getSelectId());
        assertEquals(String.valueOf(daysFromBirth(today(0))), text(main, R.id.text_days));
        Cursor cursor = profiles().getById(boris);
        cursor.moveToFirst();
        // A switch also counts a view and marks the row as selected in the database, not only in
        // the static Profile fields.
        assertTrue(cursor.getInt(cursor.getColumnIndex("count_view")) > 0);
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("sel")));
        cursor.close();

        // A profile picked in the profiles list is switched to in the same way.
        main.findViewById(R.id.button_show_profiles).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilesListActivity.class.getName(), pick.getComponent().getClassName());
        // The profiles screen is never run; its OK result, with SELECT_ID in the Intent, is handed
        // straight back to the main screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(ProfilesListActivity.SELECT_ID, anna));
        idle();
        assertEquals("Anna", Profile.name);
        assertEquals(anna, profiles().getSelectId());
    }

    @Test
    public void imagesChartReportsTheSameDays() {
        // The activity is only created, never set up, so it serves as the Context for a
        // ChartContainerImages that the test builds and lays out by hand at 320x300.
        MyActivity host = Robolectric.buildActivity(MyActivity.class).get();
        // Set directly because this test loads no profile.
        Profile.BIRTH_DATE.set(1990, Calendar.MAY, 17);
        final Calendar[] reported = new Calendar[1];
        ChartContainerImages chart = new ChartContainerImages(host);
        chart.setOnChartPosition(new OnChartPosition() {
            @Override
            public void updatePosition(Calendar day, float position) {
                reported[0] = day;
            }
        });
        FrameLayout root = new FrameLayout(host);
        root.addView(chart);
        host.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 300);
        int step = DrawChart.getDayStepWidth(host);

        // initChart reports its starting day at once, and each drag reports the new centre, with
        // the same day offsets of 3, -9 and -11 as the main chart.
        chart.initChart(Calendar.getInstance());
        assertNotNull(reported[0]);
        assertEquals(0, BioCalc.getDiffDays(today(0), reported[0]));
        drag(chart, -3 * step);
        assertEquals(3, BioCalc.getDiffDays(today(0), reported[0]));
        drag(chart, 12 * step);
        assertEquals(-9, BioCalc.getDiffDays(today(0), reported[0]));
        drag(chart, 2 * step);
        assertEquals(-11, BioCalc.getDiffDays(today(0), reported[0]));
    }
}
