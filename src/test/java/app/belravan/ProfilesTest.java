/*
 * Robolectric tests of the profile screens. ProfileEdit refuses an empty name, creates profiles,
 * and edits them in place, always storing the birth date at noon. ProfilesListActivity shows the
 * profiles and offers Edit and Delete from each row's action button. It also adds a profile
 * through its menu, reloads when ProfileEdit answers RESULT_OK (even after being recreated), and
 * returns the tapped row's id to its caller. Results are checked in the database with
 * AppTestBase's profiles() and notes() helpers and the column helper.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

public class ProfilesTest extends AppTestBase {

    /**
     * Reads one column of one profile row by id. The id must exist, because the result of
     * moveToFirst is not checked before the read.
     */
    private static String column(long id, String name) {
        Cursor cursor = profiles().getById(id);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    @Test
    public void profileEditCreatesEditsAndRefusesAnEmptyName() {
        ProfileEdit create = Robolectric.buildActivity(ProfileEdit.class).setup().get();
        // Saving with no name only sets an animation on the name field; nothing is stored and the
        // screen stays open.
        create.findViewById(R.id.view_action).performClick();
        assertNotNull(create.findViewById(R.id.edit_name).getAnimation());
        assertEquals(0, profiles().getCount());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.edit_name)).setText("Anna");
        ((DatePicker) create.findViewById(R.id.date_profiler)).updateDate(1990, Calendar.MAY, 17);
        create.findViewById(R.id.view_action).performClick();
        assertTrue(create.isFinishing());
        Cursor all = profiles().getAll();
        all.moveToFirst();
        long id = all.getLong(all.getColumnIndex("_id"));
        all.close();
        // The date picker's day is stored with a fixed time of 12:00:00.000.
        assertEquals("1990-05-17 12:00:00.000", column(id, "birth_date"));

        // With PROFILE_ID set, ProfileEdit loads that profile into the fields. The picker month is
        // zero-based, so Calendar.MAY is 4.
        Intent intent = new Intent().putExtra(ProfileEdit.PROFILE_ID, id);
        ProfileEdit edit = Robolectric.buildActivity(ProfileEdit.class, intent).setup().get();
        DatePicker picker = (DatePicker) edit.findViewById(R.id.date_profiler);
        assertEquals("Anna", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(1990, picker.getYear());
        assertEquals(Calendar.MAY, picker.getMonth());
        assertEquals(17, picker.getDayOfMonth());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Anna K");
        picker.updateDate(1991, Calendar.JUNE, 1);
        edit.findViewById(R.id.view_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Editing updates the same row: there is still one profile, and it has the new name and
        // date, again at noon.
        assertEquals(1, profiles().getCount());
        assertEquals("Anna K", column(id, "name"));
        assertEquals("1991-06-01 12:00:00.000", column(id, "birth_date"));
    }

    @Test
    public void profilesListReturnsEditsDeletesAndAdds() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        long boris = profiles().add("Boris", "1985-01-02");
        // Anna is the selected profile, and Boris owns a note, so deleting him can show that his
        // notes go too.
        profiles().setSelect(anna);
        notes().add(boris, "Boris's note", new Date(), 0);
        ActivityController<ProfilesListActivity> controller =
                Robolectric.buildActivity(ProfilesListActivity.class).setup().visible();
        ProfilesListActivity list = controller.get();
        idle();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        assertEquals(2, listView.getChildCount());
        TextView date = (TextView) listView.getChildAt(0).findViewById(R.id.text_date);
        assertEquals(android.text.format.DateFormat.getLongDateFormat(list)
                .format(Params.DateFormat.parse("1990-05-17")), date.getText().toString());
        ImageButton annaAction = (ImageButton) listView.getChildAt(0).findViewById(R.id.button_profile_action);
        // The selected profile's row gets the active action drawable.
        assertEquals(R.drawable.profile_action_back_active, shadowOf(annaAction.getDrawable()).getCreatedFromResId());

        // The row's action button offers Edit and Delete; Delete asks, then removes Boris and his notes.
        int borisRow = "Boris".equals(((TextView) listView.getChildAt(1).findViewById(R.id.text_name))
                .getText().toString()) ? 1 : 0;
        listView.getChildAt(borisRow).findViewById(R.id.button_profile_action).performClick();
        idle();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, actions.getListView().getAdapter().getCount());
        // Item 1 is Delete. It opens a confirmation, and only its positive button deletes the
        // profile together with that profile's notes.
        shadowOf(actions).clickOnItem(1);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, profiles().getCount());
        assertEquals(0, notes().getCountByProfile(boris));
        assertEquals(1, listView.getChildCount());

        // With one profile left only Edit is offered, and it opens ProfileEdit for that profile.
        listView.getChildAt(0).findViewById(R.id.button_profile_action).performClick();
        idle();
        AlertDialog onlyEdit = (AlertDialog) ShadowDialog.getLatestDialog();
        // With one profile left, the actions list holds only Edit, at index 0.
        assertEquals(1, onlyEdit.getListView().getAdapter().getCount());
        shadowOf(onlyEdit).clickOnItem(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(anna, edit.getLongExtra(ProfileEdit.PROFILE_ID, -1));

        // The menu adds a profile; the list reloads when ProfileEdit returns, also after the
        // screen was recreated.
        list = controller.recreate().get();
        idle();
        listView = (ListView) list.findViewById(android.R.id.list);
        shadowOf(list).clickMenuItem(R.id.menu_add_profile);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(ProfileEdit.class.getName(), add.getComponent().getClassName());
        // Clara is written to the database before RESULT_OK is delivered. The reload then shows
        // two rows.
        profiles().add("Clara", "2001-02-03");
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, listView.getChildCount());

        // A tap on a row returns its id to the caller.
        String tapped = ((TextView) listView.getChildAt(1).findViewById(R.id.text_name)).getText().toString();
        // Tapping a row finishes the list with RESULT_OK and the row's profile id in SELECT_ID.
        // The returned id is matched back to the name on that row.
        listView.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        long returned = shadowOf(list).getResultIntent().getLongExtra(ProfilesListActivity.SELECT_ID, -1);
        assertEquals(tapped, column(returned, "name"));
    }
}
