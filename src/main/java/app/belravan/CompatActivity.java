/*
 * Shows biorhythm compatibility between two saved profiles and lets the user replace either one.
 * onCreate loads mUsers from Methods.readCompatUsers, binds the four label and bar pairs, attaches
 * ProfilesListFragment and runs calcCompat. The fragment's adapter reads mUsers directly from the
 * hosting activity. A tap opens ProfilesListActivity with the tapped row index as request code.
 * The returned profile then replaces that slot in mUsers, and the list is saved, redrawn and
 * recalculated. Because mUsers is this shared state, the adapter and fragment only work inside a
 * CompatActivity.
 */
package app.belravan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.belravan.db.DBHelper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Окно совместимости
 */
public class CompatActivity extends SherlockFragmentActivity {

    /**
     * Label and bar pairs for physical, emotional, intellectual and overall compatibility;
     * calcCompat writes a formatted percentage to each label and the rounded value to the matching
     * bar.
     */
    private TextView mTextPhysic;
    private TextView mTextEmotional;
    private TextView mTextIntellect;
    private TextView mTextCompat;
    private ProgressBar mProgressPhysic;
    private ProgressBar mProgressEmotional;
    private ProgressBar mProgressIntellect;
    private ProgressBar mProgressCompat;
    // Список выбранных профилей (имя, дата рождения)
    private ArrayList<Pair<String, String>> mUsers;

    /**
     * Создание Activity
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.compat);

		// Must be loaded before calcCompat or the list adapter read it, since both index into it;
		// the first two entries are the profiles compared.
		mUsers = Methods.readCompatUsers(this);
		
		// Ссылки на визуальные элементы
	    mTextPhysic = (TextView) findViewById(R.id.text_physic);
	    mTextEmotional = (TextView) findViewById(R.id.text_emotional);
	    mTextIntellect = (TextView) findViewById(R.id.text_intellect);
	    mTextCompat = (TextView) findViewById(R.id.text_compat);
	    mProgressPhysic = (ProgressBar) findViewById(R.id.progress_physic);
	    mProgressEmotional = (ProgressBar) findViewById(R.id.progress_emotional);
	    mProgressIntellect = (ProgressBar) findViewById(R.id.progress_intellect);
	    mProgressCompat = (ProgressBar) findViewById(R.id.progress_compat);	    
	    
	    // After a configuration change the fragment manager restores the list fragment itself, so
	    // adding it only when absent keeps a second copy from being attached.
	    if (getSupportFragmentManager().findFragmentById(R.id.list_profiles) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.list_profiles, new ProfilesListFragment());
            ft.commit();
	    }
	    
	    calcCompat();
	    
	}

	/**
	 * Расчитать совместимость двух дат
	 */
	private void calcCompat(){
		// With fewer than two profiles nothing is computed and the labels and bars are left
		// untouched; entries past the second are never used.
		if (mUsers.size() < 2) return;
		
		String sDate1 = mUsers.get(0).second;
		String sDate2 = mUsers.get(1).second;
		
		try {
			Calendar oCur = Calendar.getInstance();
			Calendar oCal1 = Calendar.getInstance();
			Calendar oCal2 = Calendar.getInstance();			

			// Both dates are parsed before any label is written, so if either string fails
			// Params.DateLongFormat, the ParseException is swallowed below and every label and bar
			// keeps its previous value.
			oCal1.setTime(Params.DateLongFormat.parse(sDate1));
			oCal2.setTime(Params.DateLongFormat.parse(sDate2));

			// Day counts from each birth date up to the current moment; getCompatStatic turns the
			// two counts into one compatibility value per cycle.
			long lDayLife1  = BioCalc.getDiffDays( oCal1, oCur );
			long lDayLife2  = BioCalc.getDiffDays( oCal2, oCur );
			
			double dPhys = BioCalc.getCompatStatic(lDayLife1, lDayLife2, BioCalc.State.PHYSIC);
			// String.format uses the default locale, so the decimal separator follows the device;
			// the bar gets the rounded value, e.g. 72.5 is shown as 72.5% and sets progress 73.
			mTextPhysic.setText(String.format("%s: %.1f%%", getString(R.string.name_physic_compat), dPhys));
			mProgressPhysic.setProgress((int)Math.round(dPhys));
			double dEmo = BioCalc.getCompatStatic(lDayLife1, lDayLife2, BioCalc.State.EMOTIONAL);
			mTextEmotional.setText(String.format("%s: %.1f%%", getString(R.string.name_emotional_compat), dEmo));
			mProgressEmotional.setProgress((int)Math.round(dEmo));
			double dInt = BioCalc.getCompatStatic(lDayLife1, lDayLife2, BioCalc.State.INTELECT);
			mTextIntellect.setText(String.format("%s: %.1f%%", getString(R.string.name_intellect_compat), dInt));
			mProgressIntellect.setProgress((int)Math.round(dInt));
			// The overall score is the plain mean of the three cycles, e.g. physical 80, emotional
			// 50, intellect 65 gives 195 / 3 = 65.0%.
			double dCompat = ( dPhys + dEmo + dInt ) / 3;
			mTextCompat.setText(String.format("%s: %.1f%%", getString(R.string.name_compat), dCompat));
			mProgressCompat.setProgress((int)Math.round(dCompat));
		}
	    catch (ParseException ignore) {
		}		
	}
	
	/**
	 *
	 * Класс-холдер для имени профиля в списке
	 *
	 */
	static class ProfilesViewHolder {
		/**
		 * Caches the row's name label so recycled rows skip findViewById.
		 */
		public TextView mTextName;		
	}
	
	/**
	 *
	 * Адаптер для списка выбранных профилей
	 *
	 */
	static class ProfilesListAdapter extends BaseAdapter {

		/**
		 * Stored as a plain Activity but cast to CompatActivity on every call, because the rows
		 * come from that activity's mUsers; the adapter keeps no copy, so changes appear once
		 * updateData is called.
		 */
		private Activity mActivity;
		
		public ProfilesListAdapter(Activity activity) {
			mActivity = activity;
		}
		
		@Override
		public int getCount() {
			return ((CompatActivity)mActivity).mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return ((CompatActivity)mActivity).mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index serves as the id, since mUsers holds only name and date strings.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ProfilesViewHolder viewHolder;
			
			// A new row inflates compat_list_item and stores its holder in the view tag; a
			// recycled row gets its holder back from that tag.
			if (convertView == null) {
				view = mActivity.getLayoutInflater().inflate(R.layout.compat_list_item, parent, false);
				viewHolder = new ProfilesViewHolder();
				viewHolder.mTextName = (TextView)view.findViewById(R.id.text_name);
				view.setTag(viewHolder);
			}
			else {
				view = convertView;
				viewHolder = (ProfilesViewHolder)view.getTag();
			}

			// Получить данные профиля из списка профилей
			Pair<String, String> item = (Pair<String, String>)getItem(position);
			
			viewHolder.mTextName.setText(item.first);
			// Both branches set the drawables, because a recycled view still carries the icons of
			// its previous row; row 0 gets the user1 icon, every later row the user2 icon, each
			// with the arrow on the right.
			if (position == 0){
				viewHolder.mTextName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.compat_user1, 0, R.drawable.ic_compat_list_arrow, 0);
			}
			else {
				viewHolder.mTextName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.compat_user2, 0, R.drawable.ic_compat_list_arrow, 0);
			}
			
			return view;
		}

		/**
		 * Повторно загрузить и отобразить данные
		 */
		public void updateData() {
			notifyDataSetChanged();
		}
	}
	
    /**
     * 
     * Фрагмент для списка profiles
     *
     */
    public static class ProfilesListFragment extends SherlockListFragment {

    	/**
    	 * View списка создано
    	 */
    	@Override
    	public void onViewCreated(View view, Bundle savedInstanceState) {
    		super.onViewCreated(view, savedInstanceState);
    		
            setListAdapter( new ProfilesListAdapter(getActivity()) );
    	}
    	
    	/**
    	 * По щелчку на профиле открыть список профилей для выбора замены
    	 */
    	@Override
    	public void onListItemClick(ListView l, View v, int position, long id) {
    		Intent intent = new Intent(getActivity(), ProfilesListActivity.class);
            // The row position is the request code, which is how onActivityResult knows which slot
            // of mUsers to replace.
            startActivityForResult(intent, position);
    	}

    	
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Only an OK result carrying select_id is used; a cancelled picker leaves mUsers
    		// unchanged.
    		if (resultCode == Activity.RESULT_OK && data != null){
    			Bundle param = data.getExtras();
    			if (param != null && param.containsKey("select_id")){
    				long id = param.getLong("select_id");
    				// The profile row supplies the name and birth_date string, forming the same
    				// (name, birth date) pair that calcCompat parses.
    				Cursor curProfile = DBHelper.getInstance().getTable("profiles").getById(id);
    				if (curProfile != null && curProfile.getCount() > 0){
    					curProfile.moveToFirst();
    					Pair<String, String> userSelect = new Pair<String, String>(
    							curProfile.getString(curProfile.getColumnIndex("name")),
    							curProfile.getString(curProfile.getColumnIndex("birth_date"))
    							);
    					((CompatActivity)getActivity()).mUsers.set(requestCode, userSelect);
    					// The updated list is saved through Methods.saveCompatUsers before the
    					// list row and the scores are refreshed.
    					Methods.saveCompatUsers(getActivity(), ((CompatActivity)getActivity()).mUsers);
		                ((ProfilesListAdapter)getListAdapter()).updateData();
		                // Обновить расчет совместимости
		                ((CompatActivity)getActivity()).calcCompat();
    				}
    				// The cursor is closed whether or not a row was found.
    				if (curProfile != null) curProfile.close();
    			}
    		}
    	}    	
    }
}
