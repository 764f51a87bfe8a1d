/*
 * Same drag-and-swap chart as the frame version, but as one View that draws one of two ChartImage
 * bitmaps, each 3.5 times its width, at the offset mDrawX. mActive picks the image shown; on
 * release checkSwap re-renders the other image from the advanced date, flips mActive and
 * re-centres mDrawX, then sendNewPosition reports the day under the centre.
 */
package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class ChartContainerImages extends View implements ChartContainer {

    private OnChartPosition mOnChartPosition;
    private ChartImage mCharts[] = new ChartImage[2];
    /**
     * Index 0 or 1 of the image currently drawn and dragged.
     */
    private int mActive = 0;
    private float mDrawX = 0, mCurX = 0;

    public ChartContainerImages(Context context) {
        super(context);
    }

    public ChartContainerImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartContainerImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both images are recreated on every bounds change, so initChart must run again
        // afterwards.
        if (changed) {
            int width = Math.round(getWidth() * 3.5f);
            mCharts[0] = new ChartImage(getContext(), width, getHeight());
            mCharts[1] = new ChartImage(getContext(), width, getHeight());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mCharts[mActive].getImage(), mDrawX, 0, new Paint());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        ChartImage view = mCharts[mActive];
        if (view == null || view.getStartDate() == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the offset changes while dragging; invalidate redraws the same bitmap at
                // the new place.
                mDrawX += ev.getX() - mCurX;
                mCurX = ev.getX();
                invalidate();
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

    @Override
    public void initChart(Calendar initDate) {
        ChartImage view = mCharts[mActive];
        if (view != null) {
            Log.i(Params.LOG_TAG, initDate.getTime().toString());
            // Moves the caller's initDate back by half the days that fit so it lands under the
            // viewport centre.
            initDate.add(Calendar.DAY_OF_YEAR, -(int) (view.getWidth() / DrawChart.getDayStepWidth(getContext())) / 2);
            mDrawX = getStartX(view.getWidth());
            view.invalidate(initDate, Calendar.getInstance(), Profile.BIRTH_DATE);
            invalidate();
            sendNewPosition();
        }
    }

    @Override
    public void updateChart() {
        ChartImage view = mCharts[mActive];
        if (view != null) {
            view.invalidate();
            invalidate();
        }
    }

    @Override
    public void setOnChartPosition(OnChartPosition listener) {
        mOnChartPosition = listener;
    }

    private void checkSwap() {
        ChartImage view = mCharts[mActive];
        // Skips the swap while at least one view width of image remains on both sides.
        if (view == null || (mDrawX <= -getWidth() && mDrawX + view.getWidth() - getWidth() >= getWidth())) {
            return;
        }
        int startX = getStartX(view.getWidth());
        int dayStepWidth = DrawChart.getDayStepWidth(getContext());
        float diffDays = (startX - mDrawX) / dayStepWidth;
        Calendar date = view.getStartDate();
        date.add(Calendar.DAY_OF_YEAR, (int) diffDays);
        mActive = (mActive + 1) % 2;
        view = mCharts[mActive];
        // Keeps the sub-day pixel remainder, so the newly rendered image, starting (int) diffDays
        // later, lines up with what was on screen; e.g. startX −500, mDrawX −640, step 40 gives
        // −520.
        mDrawX = startX - Math.round(startX - mDrawX) % Math.round(dayStepWidth);
        view.invalidate(date, Calendar.getInstance(), Profile.BIRTH_DATE);
        invalidate();
    }

    private int getStartX(int width) {
        int stepWidth = DrawChart.getDayStepWidth(getContext());
        int startX = -((width - getWidth() - width % stepWidth) / 2);
        // Integer division matches the frame version's float cast: an even count of whole days
        // shifts by half a step so the centre falls mid-day.
        if ((width / stepWidth) % 2 == 0) {
            startX -= stepWidth / 2;
        }
        return startX;
    }

    private void sendNewPosition() {
        if (mOnChartPosition != null) {
            ChartImage view = mCharts[mActive];
            if (view != null) {
                // getWidth() / 2 is integer division; the fractional part, rounded to three
                // decimals, is the position within the focused day.
                float diffDays = (-mDrawX + getWidth() / 2) / DrawChart.getDayStepWidth(getContext());
                float focusedDay = (float) (Math.round(diffDays * 1000) % 1000) / 1000;
                Calendar date = (Calendar) view.getStartDate().clone();
                date.add(Calendar.DAY_OF_YEAR, (int) diffDays);
                mOnChartPosition.updatePosition(date, focusedDay);
            }
        }
    }
}
