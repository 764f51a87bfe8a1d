/*
 * Shows the notes of a chosen day range as one list, with a day header row before each day's notes
 * and the current day's header pinned at the top while scrolling. The activity adds
 * NotesListFragment once, and the fragment builds a NotesAdapter that reads the SELECT_DAY extra
 * from the activity's intent. The adapter flattens every day into group rows and note rows and
 * records where each group starts. Those section positions drive both the SectionIndexer lookups
 * and the pinned header's text and push-up state. Tapping a note opens NoteRead; a RESULT_OK from
 * it reloads the list and makes this activity report RESULT_OK to its own caller.
 */
package app.belravan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NotesListActivity extends SherlockFragmentActivity {
    /**
     * onActivityResult casts the list adapter back to NotesAdapter, so the adapter set in
     * onViewCreated must stay a NotesAdapter.
     */
    public static class NotesListFragment extends ListFragment {
        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The list_content layout decides whether the list is a PinnedHeaderListView, which
			// onViewCreated checks below.
			return inflater.inflate(R.layout.list_content, container, false);
		}
        
        @Override
        public void onViewCreated(View view,
        		Bundle savedInstanceState)
        {
        	super.onViewCreated(view, savedInstanceState);
        	
        	setEmptyText(getString(R.string.notes_list_empty));

            // The adapter loads its rows in its constructor, so the list has data as soon as it is
            // attached.
            NotesAdapter adapter = new NotesAdapter(getActivity());
            setListAdapter(adapter);

            ListView lv = getListView();
    		// The pinned header and the scroll listener are wired only when the layout supplies a
    		// PinnedHeaderListView; a plain ListView still shows the header rows inline.
    		if (lv instanceof PinnedHeaderListView)
    		{
    			((PinnedHeaderListView) lv).
    				setPinnedHeaderView(LayoutInflater.from(getActivity()).
    					inflate(R.layout.note_list_group, lv, false));
    			// Each scroll passes the first visible row to the list so it can restyle the
    			// pinned header.
    			lv.setOnScrollListener(adapter);
    			lv.setDividerHeight(0);
    		}
        }
        
        @Override
        public void onListItemClick(ListView l, View v,
        		int position, long id)
        {
        	Intent note = new Intent(getActivity(), NoteRead.class);
            // The id comes from getItemId, which is the note's _id; header rows are disabled, so
            // they cannot be clicked and never reach here.
            note.putExtra("note_id", id);
        	startActivityForResult(note, SHOW_NOTE_READ);
        }
        
        @Override
        public void onActivityResult(int requestCode,
        		int resultCode, Intent data)
        {
        	if (resultCode == Activity.RESULT_OK &&
        		requestCode == SHOW_NOTE_READ)
        	{
        		// Reports the change up to whoever opened this list, then rereads the notes so
        		// edits or deletions in NoteRead show at once.
        		getActivity().setResult(Activity.RESULT_OK);
        		((NotesAdapter)getListAdapter()).updateData();
        	}
        }
    }
    
    /**
     * One row of the flattened list: a day header (NOTE_GROUP, only mText set) or a note
     * (NOTE_ITEM) with its text, user, time and database id. The type values are also returned as
     * view types, so they must stay within 0 and getViewTypeCount() - 1.
     */
    static class NoteItem {
    	public static final int NOTE_GROUP = 1;
		public static final int NOTE_ITEM = 0;
		
		public int mType = NOTE_ITEM;
    	public String mText;
    	public String mUser;
    	public String mTime;
    	public long mNoteId;
    	
    	public NoteItem(String text, int type) {
    		mType = type;
    		mText = text;
    	}
    	
    	/**
    	 * Constructor for note rows; header rows use the two-argument form and keep mNoteId at 0.
    	 */
    	public NoteItem(int type, String grouptext,
    			String user, String time, long note_id) {
    		this(grouptext, type);
    		
    		mUser = user;
    		mTime = time;
    		mNoteId = note_id;
    	}
    }

    /**
     * mItems holds every row in display order and mSections holds each header's label with its
     * index in mItems; mSectionsStr repeats the labels for SectionIndexer. For two days with 3 and
     * 2 notes, mItems has 7 rows and the sections start at 0 and 4.
     */
    static class NotesAdapter extends BaseAdapter
    	implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
    	private List<NoteItem> mItems = new ArrayList<NoteItem>();
    	private List<Pair<String, Integer>> mSections = new ArrayList<Pair<String,Integer>>();
    	private String[] mSectionsStr;
    	private Activity mActivity;

		public NotesAdapter(Activity activity) {
    		super();
    		
    		mActivity = activity;
    		
    		loadData();
    	}
    	
		/**
		 * loadData clears and refills the same lists, so the list must be told to redraw
		 * afterwards.
		 */
		public void updateData() {
			loadData();
    		notifyDataSetChanged();
		}

    	@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			NoteItem n = (NoteItem) getItem(position);
			return n.mNoteId;
		}
		
		@Override
		public int getViewTypeCount() {
			// One layout for headers and one for notes, matching the type values 1 and 0.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			NoteItem n = (NoteItem) getItem(position);
			return n.mType;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Only note rows are clickable; header rows are not.
		 */
		@Override
		public boolean isEnabled(int position) {
			NoteItem n = (NoteItem) getItem(position);
			return n.mType == NoteItem.NOTE_ITEM;
		}

		@Override
		public Object[] getSections() {
			return mSectionsStr;
		}

		@Override
		public int getPositionForSection(int section) {
			// A section past the last one returns -1, which getPinnedHeaderState uses to recognise
			// the final section.
			if (section < mSections.size())
				return mSections.get(section).second;
			else
				return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Linear scan that keeps the last section whose start is at or before position. With
			// starts 0 and 4, position 3 gives 0 and position 4 gives 1; an empty section list
			// gives 0.
			int section = 0;
			for (int i = 1; i < mSections.size() && 
				position >= mSections.get(i).second; i++)
			{
				section = i;
			}
			return section;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoteViewHolder holder = null;
			NoteItem n = (NoteItem) getItem(position);
			
			// The list hands back only a recycled view of the same view type, so the holder in its
			// tag has the fields this row's type needs.
			if (convertView == null)
			{
				holder = new NoteViewHolder();
				
				if (n.mType == NoteItem.NOTE_GROUP)
				{
					convertView = mActivity.getLayoutInflater().
							inflate(R.layout.note_list_group, parent, false);
					holder.mText = (TextView) convertView.findViewById(R.id.text_name);
				} else {
					convertView = mActivity.getLayoutInflater().
							inflate(R.layout.note_list_item, parent, false);
					holder.mText = (TextView) convertView.findViewById(R.id.text_note_text);
					holder.mTextUser = (TextView) convertView.findViewById(R.id.text_user);
					holder.mTextTime = (TextView) convertView.findViewById(R.id.text_time);
				}
				
				convertView.setTag(holder);
			}
			else {
				holder = (NoteViewHolder) convertView.getTag();
			}
			
			// Header rows fill only the label; note rows also fill the user and time views cached
			// by the holder.
			if (n.mType == NoteItem.NOTE_GROUP)
			{
				holder.mText.setText(n.mText);
			} else {
				holder.mText.setText(n.mText);
				holder.mTextUser.setText(n.mUser);
				holder.mTextTime.setText(n.mTime);
			}
				
			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view instanceof PinnedHeaderListView)
				((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
		}

		@Override
		public int getPinnedHeaderState(int position) {
			// Returns GONE for an empty list or a negative position, PUSHED_UP for the row just
			// before the next header, and VISIBLE otherwise.
			if (getCount() == 0 || position < 0)
				return PINNED_HEADER_GONE;
			
			int section = getSectionForPosition(position);
			// This is -1 when section is the last one, so rows of the last section are never pushed up.
			int nextSectionPosition = getPositionForSection(section + 1);
			
			// With sections starting at 0 and 4, row 3 is the one just before the next header, so
			// the pinned header is pushed up while row 4 scrolls in; rows 0 to 2 stay VISIBLE.
			if (nextSectionPosition != -1 &&
					position == nextSectionPosition -1)
			{
				return PINNED_HEADER_PUSHED_UP;
			}
			
			return PINNED_HEADER_VISIBLE;
		}
		
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// The header view must be a CustomTextView. It shows the label of the section holding
			// the top row, faded by the alpha the list passes in.
			CustomTextView lSectionHeader = (CustomTextView)header;
			lSectionHeader.setText((String)this.getSections()[this.getSectionForPosition(position)]);
			lSectionHeader.setAlpha(alpha);		
		}
		
		/**
		 * Rebuilds the rows only when the intent carries SELECT_DAY; without it the lists keep
		 * their earlier contents. For each day row from getUniqueDaysFromDay it fetches that day's
		 * notes, adds a header labelled with the long date format, then adds one row per note.
		 * Each note's active_date is parsed with the long timestamp pattern and shown as HH:mm. A
		 * day whose query returns no rows adds no header.
		 */
		private void loadData() {
			Bundle arguments = mActivity.getIntent().getExtras();
			if (arguments != null && arguments.containsKey(SELECT_DAY))
			{
				NotesTable notes = (NotesTable) DBHelper.getInstance().getTable("notes");
				// Clearing first makes updateData replace the rows instead of appending to them.
				mSections.clear();
				mItems.clear();
				
				try {
					Cursor cursor = notes.getUniqueDaysFromDay(
							Params.DateFormat.parse(arguments.getString(SELECT_DAY)));
					
					if (cursor != null && cursor.moveToFirst())
					{
						while (!cursor.isAfterLast())
						{
							Cursor subcursor = notes.getByDay(
									Params.DateFormat.parse(cursor.getString(0)));
							if (subcursor != null && subcursor.moveToFirst())
							{
								String group = DateFormat.getLongDateFormat(mActivity).
										format(Params.DateFormat.parse(cursor.getString(0)));
								// The section start is mItems.size() taken before the header is
								// added, so it equals the header's own index.
								mSections.add(new Pair<String, Integer>(group, mItems.size()));
								mItems.add(new NoteItem(group, NoteItem.NOTE_GROUP));
								
								while (!subcursor.isAfterLast())
								{
									mItems.add(new NoteItem(
										NoteItem.NOTE_ITEM,
										subcursor.getString(subcursor.getColumnIndex("text")),
										subcursor.getString(subcursor.getColumnIndex("profile_name")),
										Params.TimeShortFormat.format(Params.DateLongFormat.
											parse(subcursor.getString(subcursor.getColumnIndex("active_date")))),
										subcursor.getLong(subcursor.getColumnIndex("_id"))
									));
									subcursor.moveToNext();
								}
							}
							// The day cursor is closed whether or not it had rows.
							if (subcursor != null)
								subcursor.close();
							cursor.moveToNext();
						}
					}
					
					if (cursor != null)
						cursor.close();
				} catch (SQLException e) {
					// A failed query or an unparsable date shows the message and ends the loop;
					// rows already added stay in the list.
					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (ParseException e) {
					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
				// The labels are rebuilt even after an error, so they always match mSections.
				mSectionsStr = new String[mSections.size()];
				for (int i = 0; i < mSections.size(); i++)
					mSectionsStr[i] = mSections.get(i).first;
			}
		}
    }
    
    /**
     * Caches a row's text views; header rows use only mText.
     */
    static class NoteViewHolder {
    	public TextView mText;
    	public TextView mTextUser;
		public TextView mTextTime;
    }

	/**
	 * Intent extra that holds a day string, which loadData parses with Params.DateFormat
	 * (yyyy-MM-dd).
	 */
	public static final String SELECT_DAY = "select_day";
	/**
	 * Request code that identifies NoteRead's result in onActivityResult.
	 */
	public static final int SHOW_NOTE_READ = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A recreated activity gets its fragment back from the fragment manager, so the fragment
        // is added only when the content area is empty; otherwise a second copy would stack on
        // top.
        if (getSupportFragmentManager().findFragmentById(
        	android.R.id.content) == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new NotesListFragment());
            ft.commit();
        }
	}
}
