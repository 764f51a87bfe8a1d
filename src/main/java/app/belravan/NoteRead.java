/*
 * Shows one note, found by the id in the intent extras, with its owner's name, long date, short
 * time and text. The menu either opens NoteEdit, rereading the note and passing RESULT_OK upward
 * when it returns, or opens a confirmation dialog that deletes the note and finishes with
 * RESULT_OK. Opening with an id also cancels the reminder notification.
 */
package app.belravan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import app.belravan.db.DBHelper;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.util.Date;

public class NoteRead extends SherlockFragmentActivity {

    /**
     * Request code for NoteEdit, matched in onActivityResult.
     */
    private final static int NOTE_EDIT = 1;
    public final static String NOTE_ID = "note_id";

    /**
     * Stays -1 without an id extra; edit, delete and invalidate then do nothing.
     */
    private long mNoteId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_read);

        Bundle param = getIntent().getExtras();
        if(param != null && param.containsKey(NOTE_ID)){
            mNoteId = param.getLong(NOTE_ID);

            // Fills every view from the database; onActivityResult calls it again after an edit.
            invalidate();

            //если пришло сообщение с напоминанием, то удаляем его из нотифи баров, иначе будто еще не выполнено.
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // The id must match the one under which the reminder was posted, or it stays in the
            // bar.
            nm.cancel(Params.NOTIFICATION_NOTE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.note_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case R.id.menu_note_edit:
                startNoteEdit();
                break;
            case R.id.menu_note_delete:
                requestNoteDelete();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == NOTE_EDIT) {
            if (resultCode == RESULT_OK) {
                invalidate();
                // The result stays set until finish, so the caller learns of the edit even if the
                // user then leaves with Back.
                setResult(RESULT_OK);
            }
        }
    }

    private void startNoteEdit(){
        if(mNoteId != -1){
            Intent intent = new Intent(this, NoteEdit.class);
            intent.putExtra(NoteEdit.NOTE_ID, mNoteId);
            startActivityForResult(intent, NOTE_EDIT);
        }
    }

    private void requestNoteDelete(){
        if(mNoteId != -1){
            // The id travels in the fragment arguments, which survive recreation of the dialog.
            RequestDialogDelete.newInstance(mNoteId).show(getSupportFragmentManager(),"dialog_request_delete");
        }
    }

    public static class RequestDialogDelete extends SherlockDialogFragment{
        public static RequestDialogDelete newInstance(long idNote){
            RequestDialogDelete dlg = new RequestDialogDelete();
            Bundle args = new Bundle();

            args.putLong(NoteRead.NOTE_ID, idNote);
            dlg.setArguments(args);

            return dlg;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // OK deletes the note and closes the host with RESULT_OK; a failure shows a toast and
            // leaves the screen open. A null cancel listener just dismisses.
            return  new AlertDialog.Builder(getActivity()).
                 setTitle(getString(R.string.title_delete)).
                 setMessage(getString(R.string.note_request_delete)).
                     setPositiveButton(getString(android.R.string.ok),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 try{
                                     DBHelper.getInstance().getTable("notes").delete(
                                             getArguments().getLong(NoteRead.NOTE_ID));

                                     // Assumes the host is NoteRead.
                                     NoteRead activity = (NoteRead)getActivity();

                                     activity.setResult(Activity.RESULT_OK);
                                     activity.finish();
                                 }
                                 catch (Exception e){
                                     Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                 }
                             }
                    }
                ).setNegativeButton(getString(android.R.string.cancel), null).create();
        }
    }

    /**
     * Reloads the note and its profile; each cursor is read once through moveToFirst.
     */
    private void  invalidate(){
        if(mNoteId != -1) {
            Cursor cursorNote = DBHelper.getInstance().getTable("notes").getById(mNoteId);

            if(cursorNote != null) {
                if (cursorNote.moveToFirst()) {
                    Cursor cursorUser = DBHelper.getInstance().getTable("profiles").
                            getById(cursorNote.getLong(cursorNote.getColumnIndex("profile_id")));

                    // A missing profile row leaves the user name as it was.
                    if (cursorUser.getCount() > 0) {
                        cursorUser.moveToFirst();

                        TextView textUser = (TextView) findViewById(R.id.text_user);
                        textUser.setText(cursorUser.getString(cursorUser
                                                                .getColumnIndex("name")));
                    }
                    cursorUser.close();

                    TextView textDateTime = (TextView)findViewById(R.id.text_date_time);
                    try {
                        Date activeDate = Params.DateLongFormat.parse(cursorNote.getString(
                                cursorNote.getColumnIndex("active_date")));

                        // Long date and short time are joined with a single space.
                        textDateTime.setText(
                            String.format("%s %s",
                                DateFormat.getLongDateFormat(this).format(activeDate),
                                Params.TimeShortFormat.format(activeDate))
                        );

                    } catch (ParseException e) {
                        // On a parse failure the method returns here, so the note text is left as
                        // it was.
                        return;
                    }

                    TextView textNote = (TextView)findViewById(R.id.text_note);

                    textNote.setText(cursorNote.getString(cursorNote.getColumnIndex("text")));
                }

                cursorNote.close();
            }
        }

    }
}
