/*
 * Robolectric tests of the notes feature: a note typed on the main screen reaches the database and
 * then the badge and chart, the notes list groups one day's notes under pinned date headers,
 * NoteRead shows, edits and deletes a note, and the reminder alarm posts a notification. Each test
 * seeds profiles and notes, takes the intent an activity started from getNextStartedActivity, and
 * builds the next activity from that intent. It then hands RESULT_OK back with receiveResult, so
 * the caller's own refresh path runs. Notes are checked through the DBHelper database and the
 * Profile statics that the activities also use.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.belravan.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Native graphics are needed because centreMark draws the chart into a Bitmap and reads a pixel
 * back, and only real rendering puts the chart's colours into that bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest extends AppTestBase {

    /**
     * Gives today shifted by addDays, at the given hour and always at minute 15, keeping the
     * current seconds. For example, at(-1, 9) is yesterday at 09:15, which is why later checks
     * expect "09:15".
     */
    private static Date at(int addDays, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, addDays);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 15);
        return day.getTime();
    }

    /** The colour of the chart's top strip in the centre (selected) column. */
    private static int centreMark(View chart) {
        // The chart must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // The sample point is two pixels below the chart padding, so it lands inside the strip
        // rather than on the padding edge.
        int y = (int) chart.getResources().getDimension(R.dimen.chart_padding) + 2;
        return bitmap.getPixel(chart.getWidth() / 2, y);
    }

    @Test
    public void noteAddedFromMainScreenShowsInBadgeAndChart() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        MyActivity main = startMain();
        View chart = main.findViewById(R.id.chart);
        int markColour = main.getResources().getColor(R.color.chart_exist_notes);
        // Before any note exists, the centre column must not carry the colour used for days with
        // notes.
        assertFalse(centreMark(chart) == markColour);

        main.findViewById(R.id.button_add_note).performClick();
        // The add button starts NoteEdit, and that same intent is used to build NoteEdit, so it
        // opens for the selected profile.
        Intent intent = shadowOf(main).getNextStartedActivity();
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, intent).setup().get();
        assertEquals("Anna", text(edit, R.id.text_name));
        // Saving with empty text only sets an animation on the text field and stores nothing, as
        // the count of 0 confirms.
        edit.findViewById(R.id.view_action).performClick();
        assertNotNull(edit.findViewById(R.id.edit_text).getAnimation());
        assertEquals(0, notes().getCountByProfile(anna));

        ((EditText) edit.findViewById(R.id.edit_text)).setText("Dentist");
        ((CustomTimePicker) edit.findViewById(R.id.time_note)).setCurrentHour(18);
        ((CustomTimePicker) edit.findViewById(R.id.time_note)).setCurrentMinute(30);
        edit.findViewById(R.id.view_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, notes().getCountByDay(new Date()));
        android.database.Cursor cursor = notes().getByDay(new Date());
        cursor.moveToFirst();
        // active_date is stored as text, and the chosen time shows up as " 18:30:" followed by the
        // seconds.
        assertTrue(cursor.getString(cursor.getColumnIndex("active_date")).contains(" 18:30:"));
        cursor.close();
        cursor = DBHelper.getInstance().getDatabase().rawQuery("select days from notes where text = ?", new String[]{"Dentist"});
        cursor.moveToFirst();
        // The days column is whole days since birth plus the hour over 24, with minutes ignored.
        // Here 18:30 gives 18/24 = 0.75; counting the minutes would give 0.7708, which is outside
        // the 0.001 tolerance.
        assertEquals(BioCalc.getDiffDays(Profile.BIRTH_DATE, Calendar.getInstance()) + 0.75, cursor.getFloat(0), 0.001);
        cursor.close();

        // Delivering RESULT_OK to the main screen is what makes it recount the badge to "1" and
        // redraw the centre column in the notes colour.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_badge).getVisibility());
        assertEquals("1", text(main, R.id.text_badge));
        assertEquals(markColour, centreMark(chart));

        // Saved with the time picker untouched, the note's day count still takes the hour it shows.
        NoteEdit untouched = Robolectric.buildActivity(NoteEdit.class, intent).setup().get();
        ((EditText) untouched.findViewById(R.id.edit_text)).setText("Gym");
        // The picker's default hour is read before saving, so the expected fraction can be worked
        // out. For example, hour 14 adds 14/24, about 0.583.
        int hour = ((CustomTimePicker) untouched.findViewById(R.id.time_note)).getCurrentHour();
        untouched.findViewById(R.id.view_action).performClick();
        cursor = DBHelper.getInstance().getDatabase().rawQuery("select days from notes where text = ?", new String[]{"Gym"});
        cursor.moveToFirst();
        assertEquals(BioCalc.getDiffDays(Profile.BIRTH_DATE, Calendar.getInstance()) + hour / 24f, cursor.getFloat(0), 0.001);
        cursor.close();
    }

    @Test
    public void notesListGroupsDaysPinsHeadersAndOpensANote() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        // The four notes fall yesterday, today at 09:15 and 20:15, and tomorrow. Only today's two
        // count for the badge, and the list leaves out yesterday's.
        notes().add(anna, "Yesterday", at(-1, 9), 0);
        long first = notes().add(anna, "Morning", at(0, 9), 0);
        notes().add(anna, "Evening", at(0, 20), 0);
        notes().add(anna, "Tomorrow", at(1, 9), 0);
        // Tapped before the chart has reported a date, the notes button does nothing.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).create().start().postCreate(null).resume();
        controller.get().findViewById(R.id.button_show_notes).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // visible() attaches and lays out the views; after idle() the badge counts today's two
        // notes.
        MyActivity main = controller.visible().get();
        idle();
        assertEquals("2", text(main, R.id.text_badge));

        main.findViewById(R.id.button_show_notes).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The list is built from the intent the main screen started, so it opens on the day the
        // chart selected.
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, intent).setup().visible().get();
        idle();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        NotesListActivity.NotesAdapter adapter = (NotesListActivity.NotesAdapter) listView.getAdapter();
        // Header, Morning, Evening, header, Tomorrow: yesterday's note is left out.
        assertEquals(5, adapter.getCount());
        // Header rows carry the date in the device's long date format, so the expected text is
        // built the same way.
        String today = android.text.format.DateFormat.getLongDateFormat(list).format(new Date());
        assertEquals(today, ((NotesListActivity.NoteItem) adapter.getItem(0)).mText);
        assertEquals("Morning", ((NotesListActivity.NoteItem) adapter.getItem(1)).mText);
        assertEquals("Anna", ((NotesListActivity.NoteItem) adapter.getItem(1)).mUser);
        assertEquals("09:15", ((NotesListActivity.NoteItem) adapter.getItem(1)).mTime);
        // Header rows are disabled, so they cannot be clicked.
        assertFalse(adapter.isEnabled(0));
        // Sections are numbered per day from 0, so Tomorrow at position 4 is in section 1.
        assertEquals(1, adapter.getSectionForPosition(4));

        // Pinned header: shown at the top, pushed up on the row before the next header, and
        // showing its own section's date.
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(1));
        // Position 2, Evening, is the last row before the header at 3, so the pinned header is
        // pushed up there. A negative position has no header at all.
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(2));
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(4));
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_GONE, adapter.getPinnedHeaderState(-1));
        CustomTextView header = new CustomTextView(list);
        // Passing position 3 must set the header to that row's own date, not the date of the first
        // section.
        adapter.configurePinnedHeader(header, 3, 255);
        assertEquals(((NotesListActivity.NoteItem) adapter.getItem(3)).mText, header.getText().toString());

        // Clicking the Morning row starts NoteRead carrying that note's database id.
        listView.performItemClick(listView.getChildAt(1), 1, adapter.getItemId(1));
        Intent read = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteRead.class.getName(), read.getComponent().getClassName());
        assertEquals(first, read.getLongExtra(NoteRead.NOTE_ID, -1));

        // When NoteRead reports a change, the list is rebuilt and passes OK on.
        notes().delete(first);
        shadowOf(list).receiveResult(read, Activity.RESULT_OK, null);
        idle();
        assertEquals(4, adapter.getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // There is no idle() before this check, so the main screen updates its badge while
        // handling the result itself.
        assertEquals("1", text(main, R.id.text_badge));
    }

    @Test
    public void notesListWithNoNotesShowsTheEmptyText() {
        profiles().add("Anna", "1990-05-17");
        // SELECT_DAY takes the day as text in Params.DateFormat, the same format that parses
        // "1990-05-17".
        Intent intent = new Intent().putExtra(NotesListActivity.SELECT_DAY, Params.DateFormat.format(new Date()));
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, intent).setup().visible().get();
        idle();
        TextView empty = (TextView) list.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.notes_list_empty), empty.getText().toString());
    }

    @Test
    public void noteReadShowsEditsAndDeletes() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        long id = notes().add(anna, "Dentist", at(0, 9), 0);
        Intent intent = new Intent().putExtra(NoteRead.NOTE_ID, id);
        NoteRead read = Robolectric.buildActivity(NoteRead.class, intent).setup().visible().get();
        assertEquals("Anna", text(read, R.id.text_user));
        assertEquals("Dentist", text(read, R.id.text_note));
        // The date-time text ends with the note's time, and at() fixed the minute at 15.
        assertTrue(text(read, R.id.text_date_time).endsWith(" 09:15"));

        shadowOf(read).clickMenuItem(R.id.menu_note_edit);
        Intent editIntent = shadowOf(read).getNextStartedActivity();
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, editIntent).setup().get();
        assertEquals("Dentist", ((EditText) edit.findViewById(R.id.edit_text)).getText().toString());
        // The edit menu's NoteEdit starts out filled with the note's text and hour.
        assertEquals(9, (int) ((CustomTimePicker) edit.findViewById(R.id.time_note)).getCurrentHour());
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Dentist at ten");
        ((CustomTimePicker) edit.findViewById(R.id.time_note)).setCurrentHour(10);
        edit.findViewById(R.id.view_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Once the edit result is delivered, NoteRead reloads its text and time. Only the hour
        // changed, so 09:15 becomes 10:15. NoteRead also sets RESULT_OK itself, so whatever opened
        // it learns of the change.
        shadowOf(read).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("Dentist at ten", text(read, R.id.text_note));
        assertTrue(text(read, R.id.text_date_time).endsWith(" 10:15"));
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());

        shadowOf(read).clickMenuItem(R.id.menu_note_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, notes().getCountByProfile(anna));
        assertTrue(read.isFinishing());
    }

    @Test
    public void reminderAlarmNotifiesANoteWhoseTimeCameAndNoteReadClearsIt() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        long now = System.currentTimeMillis();
        // Notes are due one minute and ten minutes ago. With time_check_prev two minutes back,
        // only "Call mum" falls inside the window the check covers.
        long id = notes().add(anna, "Call mum", new Date(now - 60000), 0);
        notes().add(anna, "Earlier", new Date(now - 600000), 0);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CheckNote", Context.MODE_PRIVATE).edit()
                .putLong("time_check_prev", now - 120000).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This sends the PendingIntent of the alarm already scheduled for the app, which runs one
        // check pass.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(1, shadowOf(manager).size());
        // The check posts under notification id 1, with the note's text as content. Its content
        // intent opens NoteRead for that note's id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Call mum", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(id, open.getLongExtra(NoteRead.NOTE_ID, -1));

        NoteRead read = Robolectric.buildActivity(NoteRead.class, open).setup().get();
        assertEquals("Call mum", text(read, R.id.text_note));
        // Opening NoteRead from the notification cancels notification 1.
        assertNull(shadowOf(manager).getNotification(1));

        // The next run starts where this one ended, so the earlier notes give nothing.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(0, shadowOf(manager).size());
    }
}
