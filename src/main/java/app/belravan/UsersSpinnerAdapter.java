/*
 * Shows profile rows from a cursor in a spinner. The closed spinner shows only the name, while
 * each drop-down row also shows the birth date in the device's long date format. Both kinds of
 * view keep their TextViews in a UserViewHolder stored as the view tag, and bindView reads that
 * holder back.
 */
package app.belravan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.belravan.db.ProfilesTable;

import java.text.ParseException;
import java.util.Date;

public class UsersSpinnerAdapter extends CursorAdapter  implements SpinnerAdapter {

	class UserViewHolder {
		public TextView mTextUser;
		public TextView mTextDate;
	}        

	private LayoutInflater mInflater;
	private Context mContext;

	public UsersSpinnerAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newDropDownView (Context context, Cursor cursor, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.profile_split_dropdown, parent, false);
		UserViewHolder viewHolder = new UserViewHolder();
		viewHolder.mTextUser = (TextView)view.findViewById(R.id.text_name);
		viewHolder.mTextDate = (TextView)view.findViewById(R.id.text_date);
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.profile_split, parent, false);
		UserViewHolder viewHolder = new UserViewHolder();
		viewHolder.mTextUser = (TextView)view.findViewById(R.id.text_name);
		// No date view is looked up here, so mTextDate stays null and bindView skips the date for
		// the closed spinner.
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void bindView (View view, Context context, Cursor cursor) {

		UserViewHolder viewHolder = (UserViewHolder)view.getTag();

		viewHolder.mTextUser.setText(cursor.getString(cursor.getColumnIndex(ProfilesTable.NAME)));

		if(viewHolder.mTextDate != null) {
			try {
				// The stored birth_date must parse with Params.DateLongFormat. If it does not, the
				// exception is swallowed and the date text keeps whatever it showed before.
				Date oCurDate = Params.DateLongFormat.parse(cursor.getString(cursor.getColumnIndex(ProfilesTable.PDATE)));
				viewHolder.mTextDate.setText(DateFormat.getLongDateFormat(mContext).format(oCurDate));
			} catch (ParseException e) {}
		}
	}
}
