/*
 * Creates or edits one note, with the mode chosen by the intent extras. NOTE_ID loads the note's
 * text, owner name and timestamp and wires the edit action. DATE takes milliseconds from the main
 * screen, uses the active Profile fields and wires the create action. Both save handlers validate
 * the text, copy the picker's hour and minute into mSelectDate, write through NotesTable and
 * finish with RESULT_OK so the caller refreshes. With neither extra, no save action is wired at
 * all.
 */
package app.belravan;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;

public class NoteEdit extends ActionActivity {
    /**
     * Callers use this constant as the key, as NoteRead does; its text differs from
     * NoteRead.NOTE_ID.
     */
    public final static String NOTE_ID = "profile_id";
    public final static String DATE = "date";

    /**
     * -1 means no stored note has been loaded.
     */
    private long mNoteId = -1;

    //Количество дней жизни профиля на выбранную дату
    private long mFullDays;

    //время, на которое назначается заметка.
    private Calendar mSelectDate;

    private EditText mEditText;

    private CustomTimePicker mTimeNote;

    //доля суток, соответствующая выбранному часу
    private float mDayDiff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_add);
        setTitle(R.string.title_note);

        //Устанавливаем значения по умолчанию активного пользователя
        TextView textUser = ((TextView) findViewById(R.id.text_name));
        TextView textDate = ((TextView) findViewById(R.id.text_date));

        // Defaults to now; it is overwritten from the stored note or from the DATE extra.
        mSelectDate = Calendar.getInstance();

        mEditText = ((EditText) findViewById(R.id.edit_text));
        mTimeNote = ((CustomTimePicker) (findViewById(R.id.time_note)));
        mTimeNote.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                updateParams();
            }
        });

        Bundle param = getIntent().getExtras();
        if (param != null) {
            if (param.containsKey(NOTE_ID)) {
                mNoteId = param.getLong(NOTE_ID);

                Cursor cursor = DBHelper.getInstance().getTable("notes").getById(mNoteId);
                //Заполняем поля из бд.
                if (cursor != null && cursor.moveToFirst()) {
                    //Заметка
                    mEditText.setText(cursor.getString(cursor.getColumnIndex("text")));

                    //Профиль пользователя
                    Cursor cursorProfile = DBHelper.getInstance().getTable("profiles").
                            getById(cursor.getInt(cursor.getColumnIndex("profile_id")));
                    if (cursorProfile != null) {
                        if (cursorProfile.moveToFirst())
                            textUser.setText(cursorProfile.getString(cursorProfile.getColumnIndex("name")));

                        cursorProfile.close();
                    }

                    try {
                        //Дата и время записи
                        mSelectDate.setTime(Params.DateLongFormat.parse(cursor.getString(cursor.getColumnIndex("active_date"))));
                        textDate.setText(DateFormat.getLongDateFormat(this).format(mSelectDate.getTime()));
                        mTimeNote.setCurrentHour(mSelectDate.get(Calendar.HOUR_OF_DAY));
                        mTimeNote.setCurrentMinute(mSelectDate.get(Calendar.MINUTE));

                    } catch (ParseException e) {
                    }

                    setOnActionClickListener(onActionEdit);

                }
                if(cursor != null)
                    cursor.close();
            } else if (param.containsKey(DATE)) {
                textUser.setText(Profile.name);
                // The milliseconds carry the time of day too; the date text shows only the day.
                mSelectDate.setTimeInMillis(param.getLong(DATE));
                textDate.setText(DateFormat.getLongDateFormat(this).format(mSelectDate.getTime()));
                mFullDays = BioCalc.getDiffDays(Profile.BIRTH_DATE, mSelectDate);
                // The picker shows the current time until it is changed, and the listener above
                // keeps the day share in step with it.
                updateParams();

                setOnActionClickListener(onActionCreate);
            }
        }
    }

    View.OnClickListener onActionEdit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validate()) {
                NotesTable notesTable = (NotesTable) DBHelper.getInstance().getTable("notes");

                try {
                    // Hour and minute come from the picker; seconds and milliseconds stay as they
                    // were in mSelectDate.
                    mSelectDate.set(Calendar.HOUR_OF_DAY, mTimeNote.getCurrentHour());
                    mSelectDate.set(Calendar.MINUTE, mTimeNote.getCurrentMinute());

                    notesTable.edit(mNoteId, mEditText.getText().toString(), mSelectDate.getTime());

                    setResult(RESULT_OK);
                    finish();
                } catch (SQLException e) {
                    Toast.makeText(NoteEdit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    View.OnClickListener onActionCreate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validate()) {
                NotesTable notesTable = (NotesTable) DBHelper.getInstance().getTable("notes");

                try {
                    mSelectDate.set(Calendar.HOUR_OF_DAY, mTimeNote.getCurrentHour());
                    mSelectDate.set(Calendar.MINUTE, mTimeNote.getCurrentMinute());

                    // The stored day value is whole days plus the hour share, for example 10000 +
                    // 0.75 = 10000.75.
                    notesTable.add(Profile.id,
                            mEditText.getText().toString(),
                            mSelectDate.getTime(),
                            mFullDays + mDayDiff );

                    setResult(RESULT_OK);
                    finish();
                } catch (SQLException e) {
                    Toast.makeText(NoteEdit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Divides the hour by 24, so 6 gives 0.25 and 0 gives 0.
     */
    private void updateParams(){
        int hours = mTimeNote.getCurrentHour();
        mDayDiff = (float)hours/24;
    }


    private boolean validate() {
        boolean validate = true;

        Animation shake = null;

        // Only an empty string fails; text made only of spaces passes.
        if (mEditText.getText().toString().length() == 0) {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mEditText.startAnimation(shake);

            validate = false;
        }

        return validate;
    }
}
