/*
 * Form for creating or editing a profile's name and birth date. A positive PROFILE_ID extra loads
 * that row into the fields, and saving then updates it; without the extra, saving inserts a new
 * row. The action click checks the name, writes the row, then finishes with RESULT_OK. Back is
 * consumed while the profiles table is empty, so the user cannot leave before a first profile
 * exists.
 */
package app.belravan;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import app.belravan.db.DBHelper;
import app.belravan.db.ProfilesTable;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ProfileEdit extends ActionActivity implements View.OnClickListener
{
	public static final String PROFILE_ID = "profile_id";
	public static final String START_TYPE = "start_type";
	
	private EditText mEditName;
	private DatePicker mDateProfile;
	private long mProfileId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit);
		setTitle(R.string.profile);
		setOnActionClickListener(this);
		
		mEditName = (EditText)findViewById(R.id.edit_name);
		mDateProfile = (DatePicker)findViewById(R.id.date_profiler);
		
		// Edit profiles data
		Bundle params = getIntent().getExtras();
		// A missing extra gives -1, so only ids above 0 count as an existing profile.
		mProfileId = (params != null && params.containsKey(PROFILE_ID)) ?
			params.getLong(PROFILE_ID) : -1;
		
		// Load the edited profile into the form
		if (mProfileId > 0)
		{
			ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
					getTable("profiles");
			Cursor cursor = tbl.getById(mProfileId);
			// An unknown id leaves the fields blank, but mProfileId keeps the id, so saving goes
			// to update.
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				mEditName.setText(cursor.getString(cursor.getColumnIndex("name")));
				// A birth_date that fails to parse leaves the picker on its default date; the name
				// is already filled in.
				try {
					Date date = Params.DateLongFormat.
						parse(cursor.getString(cursor.getColumnIndex("birth_date")));
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					mDateProfile.updateDate(cal.get(Calendar.YEAR), cal.
						get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				} catch (ParseException e) {
				}
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		// An empty name shakes the field and keeps the form open.
		if (mEditName.getText().length() == 0)
		{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
			mEditName.startAnimation(anim);
		} else {
			// Clearing focus makes the picker commit a value still being typed before it is read.
			mDateProfile.clearFocus();
			Calendar cal = Calendar.getInstance();
			// Only the date part is set; the formatter below drops the time of day, so the current
			// time has no effect.
			cal.set(mDateProfile.getYear(),
					mDateProfile.getMonth(),
					mDateProfile.getDayOfMonth());
			try {
				String date = Params.DateFormat.format(cal.getTime());
				
				ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
						getTable("profiles");
				if (mProfileId > 0)
				{
					tbl.update(mProfileId, mEditName.getText().toString(), date);
				} else {
					mProfileId = tbl.add(mEditName.getText().toString(), date);
				}
				
				setResult(Activity.RESULT_OK);
				finish();
			} catch (Exception e) {
				// Any failure while writing shows the message and keeps the form open with the
				// user's input.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
					getTable("profiles");
			// Returning true consumes Back, so the activity stays open while no profile exists.
			if (tbl.getCount() == 0)
				return true;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
