/*
 * Base activity that replaces the action bar with an inflated custom view holding a title text and
 * one action item. onCreate must run before any other method here, because it fills both fields
 * that the title, color and action-item methods write to.
 */
package app.belravan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class ActionActivity extends SherlockFragmentActivity {

    protected TextView mTextTitle;
    protected View mActionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_action, null);
        mActionItem = customActionBarView.findViewById(R.id.view_action);

        ActionBar actionBar = getSupportActionBar();
        // The mask names three flags but the value sets only SHOW_CUSTOM, so the standard title
        // and home icon are turned off and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(customActionBarView);

        mTextTitle = (TextView) findViewById(R.id.actionbar_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTextTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTextTitle.setText(titleId);
    }

    @Override
    public void setTitleColor(int textColor) {
        mTextTitle.setTextColor(textColor);
    }

    public void showActionItem(boolean isShow) {
        if (isShow) {
            mActionItem.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also frees the item's space in the bar's layout.
            mActionItem.setVisibility(View.GONE);
        }
    }

    protected void setOnActionClickListener(View.OnClickListener onClickListener) {
        mActionItem.setOnClickListener(onClickListener);
    }
}
