/*
 * Gives a support fragment list-fragment behaviour while the subclass supplies its own layout. The
 * adapter can be set before or after the view exists: setListAdapter stores it, and onViewCreated
 * applies it once the list is found. onViewCreated also links the empty view and routes item
 * clicks to the overridable onListItemClick.
 */
package app.belravan;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Support fragment holding a list from its own layout (android:id/list with android:id/empty),
 * which the subclass inflates in onCreateView. Unlike the support ListFragment, setEmptyText works
 * with such a layout.
 */
public class ListFragment extends Fragment {

    /**
     * Kept so that an adapter set before onViewCreated can be attached once the list exists.
     */
    private ListAdapter mAdapter;
    private ListView mList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setEmptyView(view.findViewById(android.R.id.empty));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
        if (mAdapter != null) {
            mList.setAdapter(mAdapter);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mList;
    }

    /**
     * Works only while the fragment has a view, because getView returns null before onCreateView
     * has returned or after the view is destroyed.
     */
    public void setEmptyText(CharSequence text) {
        ((TextView) getView().findViewById(android.R.id.empty)).setText(text);
    }
}
