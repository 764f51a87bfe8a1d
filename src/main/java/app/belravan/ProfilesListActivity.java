package app.belravan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.belravan.db.DBHelper;
import app.belravan.db.ProfilesTable;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists every row of the profiles table and lets the user pick one or manage it. Tapping a row
 * returns its id under SELECT_ID with RESULT_OK and finishes. The row's action button opens
 * ActionsDialog, which offers edit and, when more than one profile exists, delete. Edit and the
 * add menu item start ProfileEdit with EDIT_PROFILE, and a RESULT_OK from it refreshes the
 * fragment's cursor; a confirmed delete refreshes it directly through mListFragment.
 */
public class ProfilesListActivity extends SherlockFragmentActivity {
    public static final String SELECT_ID = "select_id";
	private static final int EDIT_PROFILE = 1;
    /**
     * Set in onCreate both when the fragment is added and when it is restored, because the delete
     * dialog and onActivityResult refresh through it.
     */
    private ProfilesListFragment mListFragment;

    public static class ProfilesListFragment extends SherlockListFragment {
    	@Override
    	public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);
    		
    		setEmptyText(getString(R.string.profiles_list_empty));
    		
    		ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
    				getTable("profiles");
    		// The adapter owns this cursor; onDestroyView hands it null, which makes CursorAdapter
    		// close the old cursor.
    		Cursor c = tbl.getAll();
    		setListAdapter(new ProfilesAdapter(getSherlockActivity(), c, 0));
    		// Horizontal margins together with outside-overlay scrollbars keep the scrollbar at
    		// the screen edge, outside the padding.
    		getListView().setPadding(
    			(int) getResources().getDimension(R.dimen.list_margin),
    			0,
    			(int) getResources().getDimension(R.dimen.list_margin),
    			0);
    		getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    		// Lets the action button inside each row take focus and clicks separately from the row
    		// itself.
    		getListView().setItemsCanFocus(true);
    	}
    	
    	@Override
    	public void onDestroyView() {
    		super.onDestroyView();
    		((CursorAdapter)getListAdapter()).changeCursor(null);
    	}
    	
    	/**
    	 * Requeries all profiles and swaps in the new cursor; changeCursor closes the previous one
    	 * and the list redraws.
    	 */
    	public void refreshData() {
    		ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
    				getTable("profiles");
    		Cursor c = tbl.getAll();
    		((CursorAdapter)getListAdapter()).changeCursor(c);
    	}
    }
    
    public static class ActionsDialog extends DialogFragment {
		public static final int DIALOG_ACTIONS = 1;
    	public static final int DIALOG_DELETE = 2;
    	private static final String PARAM_ID = "id";
    	private static final String PARAM_NAME = "name";
    	private static final String PARAM_TYPE = "type";
    	
    	/**
    	 * Type, id and name go into the arguments bundle, so a recreated dialog can rebuild itself
    	 * from them.
    	 */
    	public static ActionsDialog newInstance(int type, long id, String name) {
    		ActionsDialog dlg = new ActionsDialog();
    		Bundle args = new Bundle();
    		args.putInt(PARAM_TYPE, type);
    		args.putLong(PARAM_ID, id);
    		args.putString(PARAM_NAME, name);
    		dlg.setArguments(args);
    		
    		return dlg;
    	}
    	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dlg = null;
			
			// The dialog kind comes from the arguments; a type other than the two known ones
			// returns null.
			if (getArguments().getInt(PARAM_TYPE) == DIALOG_ACTIONS)
			{
				List<String> items = new ArrayList<String>();
				items.add(getString(R.string.edit));
				
				// Add delete only if there is more than one profile
				ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
						getTable("profiles");
				// Delete is offered only when more than one profile exists, so the last profile
				// cannot be removed; without it, index 1 never occurs.
				if (tbl.getCount() > 1)
					items.add(getString(R.string.delete));
				
				dlg = new AlertDialog.Builder(getActivity()).
					setTitle(getArguments().getString(PARAM_NAME)).
					setItems(items.toArray(new String[0]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							// The indices follow the order of the items list: 0 is edit, 1 is
							// delete.
							case 0: {
								Intent intent = new Intent(getActivity(), ProfileEdit.class);
								intent.putExtra(ProfileEdit.PROFILE_ID, getArguments().getLong(PARAM_ID));
								// Started from the activity rather than the fragment, so the
								// result reaches ProfilesListActivity.onActivityResult, which
								// refreshes the list.
								getActivity().startActivityForResult(intent, EDIT_PROFILE);
							}
							break;

							case 1: {
								// Ask about delete profile and do it
								ActionsDialog d = ActionsDialog.
										newInstance(DIALOG_DELETE, getArguments().getLong(PARAM_ID),
												getArguments().getString(PARAM_NAME));
								// Opens a second dialog of type DIALOG_DELETE for the same profile
								// to confirm the delete.
								d.show(getFragmentManager(), "dialog_delete");
							}
							break;
							}
						}
					}).
					create();
			} else
				if (getArguments().getInt(PARAM_TYPE) == DIALOG_DELETE)
			{
				dlg = new AlertDialog.Builder(getActivity()).
						setTitle(getArguments().getString(PARAM_NAME)).
						setMessage(getString(R.string.ask_profile_delete)).
						setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ProfilesTable tbl = (ProfilesTable) DBHelper.getInstance().
											getTable("profiles");
									try {
										// The list refreshes only when delete returns true; any
										// exception is shown as a toast instead.
										if (tbl.delete(getArguments().getLong(PARAM_ID)))
											((ProfilesListActivity)getActivity()).mListFragment.refreshData();
									} catch (Exception e) {
										Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							}).
						setNegativeButton(getString(android.R.string.cancel), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, 
										int id) {
								}
							}).
						create();
			}
			
			return dlg;
		}
    }
    
    /**
     * The holder also carries the row's id, so the click listeners can read it from the view tag.
     */
    static class UserViewHolder {
    	public ImageButton mButtonAction;
		public TextView mTextUser;
		public TextView mTextDate;
		public long mId;
    }
    
    static class ProfilesAdapter extends CursorAdapter {
    	private SherlockFragmentActivity mActivity;
    	
    	public ProfilesAdapter(SherlockFragmentActivity activity, Cursor c,
    			int flags) {
			super(activity, c, flags);
			
			mActivity = activity;
		}

    	@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Listeners are attached once per new view and read the holder from the tag, which
			// bindView refreshes, so a recycled view reports its current row's id.
			View v = mActivity.getLayoutInflater().
					inflate(R.layout.profile_list_item, parent, false);
			UserViewHolder holder = new UserViewHolder();
			
			holder.mTextUser = (TextView) v.findViewById(R.id.text_name);
			holder.mTextDate = (TextView) v.findViewById(R.id.text_date);
			holder.mButtonAction = (ImageButton) v.findViewById(R.id.button_profile_action);
			holder.mButtonAction.setOnClickListener(mClickAction);
			v.setOnClickListener(mClickItem);
			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			UserViewHolder holder = (UserViewHolder) view.getTag();
			holder.mTextUser.setText(cursor.getString(
				cursor.getColumnIndex("name")));
			// A sel value of 1 gives the action button its active background.
			if (cursor.getInt(cursor.getColumnIndex("sel")) == 1)
				holder.mButtonAction.setImageResource(R.drawable.profile_action_back_active);
			else
				holder.mButtonAction.setImageResource(R.drawable.profile_action_back);
			try {
				Date date = Params.DateLongFormat.
					parse(cursor.getString(cursor.getColumnIndex("birth_date")));
				holder.mTextDate.setText(DateFormat.getLongDateFormat(mActivity).format(date));
			} catch (ParseException e) {
				// An unparsable birth date shows an empty date rather than a stale one from a
				// recycled view.
				holder.mTextDate.setText("");
			}
			holder.mId = cursor.getLong(cursor.getColumnIndex("_id"));
			// The button carries the same holder as its row, so mClickAction finds the id and the
			// name there.
			holder.mButtonAction.setTag(holder);
		}
		
		private View.OnClickListener mClickItem = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserViewHolder holder = (UserViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.putExtra(SELECT_ID, holder.mId);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		};
		
		private View.OnClickListener mClickAction = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserViewHolder holder = (UserViewHolder) view.getTag();
				ActionsDialog dlg = ActionsDialog.
					newInstance(ActionsDialog.DIALOG_ACTIONS, holder.mId,
						holder.mTextUser.getText().toString());
				dlg.show(mActivity.getSupportFragmentManager(), "dialog_actions");
			}
		};
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profiles_list);
        
        // As in the notes list, the fragment is added only on first creation; on recreation the
        // restored instance is looked up again.
        if (getSupportFragmentManager().findFragmentById(
        		android.R.id.content) == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mListFragment = new ProfilesListFragment();
            ft.add(android.R.id.content, mListFragment);
            ft.commit();
        } else
            mListFragment = (ProfilesListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.list_profiles, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
    	
    	switch (item.getItemId())
    	{
    		case R.id.menu_add_profile:
    		{
    			Intent intent = new Intent(ProfilesListActivity.this, ProfileEdit.class);
    			startActivityForResult(intent, EDIT_PROFILE);
    		}
    		break;
    			
    		default:
    			// Items other than add are passed to the superclass, and its result is returned.
    			ret = super.onOptionsItemSelected(item);
    			break;
    	}
    	
    	return ret;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK &&
			requestCode == EDIT_PROFILE)
		{
			mListFragment.refreshData();
		}
	}
}
