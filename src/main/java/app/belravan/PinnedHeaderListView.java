/*
 * Draws one extra header view over a ListView and places and fades it by the state the adapter
 * reports for the first visible row. onMeasure sizes the header and onLayout places it, then calls
 * configureHeaderView. That method asks the adapter for the state and sets mHeaderViewVisible, and
 * dispatchDraw draws the header after the rows. The adapter must implement PinnedHeaderAdapter,
 * because configureHeaderView casts it without a check.
 */
package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top pinned over the list. The adapter says
 * for each first visible position whether the header is hidden, pinned at the top, or being pushed
 * up by the next section's header.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Implemented by the list's adapter: the state constants pick a branch in configureHeaderView,
     * and alpha runs from 0 to 255.
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View mHeaderView;
    /**
     * Set only by configureHeaderView and read by dispatchDraw, so the header is not drawn until a
     * layout pass has configured it.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // The pinned header is drawn over the list, so the list must not leave its fading edge
        // above it.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the same specs the list received, and its size is cached
            // for the layout calls in configureHeaderView.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || getAdapter() == null) {
            return;
        }
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) getAdapter();
        switch (adapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(mHeaderView, position, 255);
                // The header is laid out again only if it has moved, for example back from a
                // pushed-up offset.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int headerHeight = mHeaderView.getHeight();
                int y = 0;
                int alpha = 255;
                // The next header pushes this one up as the last row of the section leaves the
                // top, and the pinned header fades as it goes.
                if (firstView != null && firstView.getBottom() < headerHeight) {
                    // Example: a 40px header over a first row whose bottom is at 30 gives y = -10
                    // and alpha = 255 * 30 / 40 = 191, so the header sits 10px above the top,
                    // partly faded. Multiplying before dividing keeps the integer precision.
                    y = firstView.getBottom() - headerHeight;
                    alpha = 255 * (headerHeight + y) / headerHeight;
                }
                adapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows, so it covers whatever row lies beneath it.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
