/*
 * Horizontally draggable chart made of two ChartView children, each 3.5 times the container's
 * width; the VISIBLE one is the front frame and the GONE one the back frame. Dragging moves the
 * front frame; on release checkSwap re-dates the back frame so it shows the same picture from a
 * centred position and swaps the two, then sendNewPosition reports the day under the centre.
 * initChart must run after layout, because layout creates the frames.
 */
package app.belravan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class ChartContainerFrame extends FrameLayout implements ChartContainer {

    private float mCurX;
    private OnChartPosition mOnChartPosition;

    public ChartContainerFrame(Context context) {
        this(context, null, -1);
    }

    public ChartContainerFrame(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChartContainerFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both frames are rebuilt on every bounds change, so dates set earlier are dropped and
        // initChart has to run again.
        if (changed) {
            removeAllViews();
            ChartView view = new ChartView(getContext(), null, null, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(getWidth() * 3.5f), getHeight()));
            view.setVisibility(View.VISIBLE);
            addView(view);
            view = new ChartView(getContext(), null, null, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(getWidth() * 3.5f), getHeight()));
            view.setVisibility(View.GONE);
            addView(view);
            // Views added during layout are not measured yet, so both frames are measured here to
            // their fixed sizes before they are laid out.
            measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        ChartView view = getFrontFrame();
        // Touches are ignored until the front frame has a start date; returning true on
        // ACTION_DOWN is what lets MOVE and UP arrive.
        if (view == null || view.getStartDate() == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(view.getX() + (ev.getX() - mCurX));
                mCurX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                checkSwap();
                sendNewPosition();
                break;
            default:
                result = false;
        }
        return result;
    }

    private void checkSwap() {
        ChartView view = getFrontFrame();
        if (view == null) {
            return;
        }
        float drawX = view.getX();
        // No swap while at least one container width of chart remains on both sides of the
        // viewport.
        if (drawX <= -getWidth() && view.getWidth() + drawX - getWidth() >= getWidth()) {
            return;
        }
        int startX = getStartX(view);
        int dayStepWidth = DrawChart.getDayStepWidth(getContext());
        // Example with width 400, chart 1400, step 40: startX is −500; after a drag to −640
        // diffDays is 3.5, the date moves 3 days and the back frame goes to −500 − 140 % 40 =
        // −520, showing the same days at the same pixels. A drag to −360 gives −3 days and −480,
        // since % keeps the sign.
        float diffDays = (startX - drawX) / dayStepWidth;
        ChartView backFrame = getBackFrame();
        if (backFrame != null) {
            Calendar date = view.getStartDate();
            date.add(Calendar.DAY_OF_YEAR, (int) diffDays);
            backFrame.setX(startX - Math.round(startX - drawX) % Math.round(dayStepWidth));
            backFrame.setStartDate(date);
            backFrame.setBirthDate(view.getBirthDate());
            backFrame.setSelectDate(view.getSelectDate());
            backFrame.invalidate();
            swapFrame();
        }
    }

    private void sendNewPosition() {
        if (mOnChartPosition != null) {
            ChartView view = getFrontFrame();
            if (view != null) {
                // The centre pixel over the step width gives fractional days from the start date;
                // e.g. X −500, width 400, step 40 gives 17.5, so the date is start + 17 and
                // focusedDay 0.5. The clone keeps the frame's own start date unchanged.
                float diffDays = (-view.getX() + getWidth() / 2) / DrawChart.getDayStepWidth(getContext());
                float focusedDay = (float) (Math.round(diffDays * 1000) % 1000) / 1000;
                Calendar date = (Calendar) view.getStartDate().clone();
                date.add(Calendar.DAY_OF_YEAR, (int) diffDays);
                mOnChartPosition.updatePosition(date, focusedDay);
            }
        }
    }

    private ChartView getFrontFrame() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return (ChartView) getChildAt(i);
            }
        }
        return null;
    }

    private ChartView getBackFrame() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == GONE) {
                return (ChartView) getChildAt(i);
            }
        }
        return null;
    }

    private void swapFrame() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {
                childView.setVisibility(View.GONE);
            } else {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getStartX(ChartView view) {
        int width = view.getWidth();
        int stepWidth = DrawChart.getDayStepWidth(getContext());
        float maxfrontFocusDay = (float) width / stepWidth;
        // Centres the chart on the container minus any partial trailing day; when an even number
        // of days fits, a further half step puts the viewport centre on a day's middle. Example:
        // 1400/50 = 28 days gives −500 − 25 = −525, centre at 725/50 = 14.5.
        int startX = -((width - getWidth() - width % stepWidth) / 2);
        if ((int) maxfrontFocusDay % 2 == 0) {
            startX -= stepWidth / 2;
        }
        return startX;
    }

    @Override
    public void initChart(Calendar initDate) {
        ChartView view = getFrontFrame();
        if (view != null) {
            int width = view.getWidth();
            int stepWidth = DrawChart.getDayStepWidth(getContext());
            float maxfrontFocusDay = (float) width / stepWidth;
            // Moves the caller's initDate back by half the days that fit, so it lands under the
            // centre; with 35 days it goes back 17 and sendNewPosition reports initDate itself.
            initDate.add(Calendar.DAY_OF_YEAR, -(int) maxfrontFocusDay / 2);
            view.setX(getStartX(view));
            view.setStartDate(initDate);
            view.setBirthDate(Profile.BIRTH_DATE);
            view.setSelectDate(Calendar.getInstance());
            view.invalidate();
            sendNewPosition();
        }
    }

    @Override
    public void updateChart() {
        ChartView view = getFrontFrame();
        view.invalidate();
    }

    @Override
    public void setOnChartPosition(OnChartPosition listener) {
        mOnChartPosition = listener;
    }
}
