/*
 * Shows a set of info pages in a ViewPager with matching action bar tabs, and keeps the two in
 * sync: swiping a page selects its tab, and selecting a tab moves the pager. The adapter holds a
 * fixed list of pages, each a layout resource and a title. getItem builds a fragment that inflates
 * that layout. The tabs are created from the adapter's count and titles, so a page added to the
 * list also gets a tab.
 */
package app.belravan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

    InfoPagerAdapter mInfoPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // Create the adapter that will return a fragment for each of the info
        // pages.
        mInfoPagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mInfoPagerAdapter);

        // Page changes update the selected tab, while onTabSelected updates the page; together
        // these keep both controls showing the same index.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // When swiping between pages, select the
                        // corresponding tab.
                        getSupportActionBar().setSelectedNavigationItem(position);
                    }
                });

        // For each of the sections in the app, add a tab to the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab i is added in page order, so tab.getPosition() in onTabSelected equals the page
        // index it should show.
        for (int i = 0; i < mInfoPagerAdapter.getCount(); i++) {
            ActionBar.Tab tab = actionBar.newTab();
            tab.setText(mInfoPagerAdapter.getPageTitle(i));
            tab.setTabListener(this);
            actionBar.addTab(tab);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * One page of the info pager: the layout resource to inflate and the tab title.
     */
    class ItemPage {
        int layout;
        String name;
        public ItemPage(int layout, String name) {
            this.layout = layout;
            this.name = name;
        }
    }

    /**
     * Static with a public no-argument constructor so the framework can recreate it; the layout id
     * is kept in the arguments Bundle so it survives recreation.
     */
    public static class InfoFragment extends Fragment {
        public static final String ARG_LAYOUT = "layout";

        public static InfoFragment newInstance(int layoutRes) {
            InfoFragment infoFragment = new InfoFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_LAYOUT, layoutRes);
            infoFragment.setArguments(args);
            return infoFragment;
        }

        public InfoFragment() { }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Depends on arguments set by newInstance; a fragment created through the empty
            // constructor alone has no arguments.
            return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
        }
    }

    /**
     * An inner class so its initializer can call the activity's getString; it must be created once
     * the activity can resolve resources, as in onCreate.
     */
    public class InfoPagerAdapter extends FragmentStatePagerAdapter {
        private final List<ItemPage> mItems;

        {
            // Runs after super(fm) and before the constructor body; the order of these entries
            // sets the order of both the pages and the tabs.
            mItems = new ArrayList<ItemPage>();
            mItems.add(new ItemPage(R.layout.about_program, getString(R.string.about_program)));
            mItems.add(new ItemPage(R.layout.about_belravan, getString(R.string.about_belravan)));
        }

        public InfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns a new fragment on each call; the state pager adapter asks for pages as they
            // are needed.
            return InfoFragment.newInstance(mItems.get(i).layout);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).name;
        }
    }
}
