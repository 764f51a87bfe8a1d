/*
 * Draws a chart of day columns with three curves onto a Canvas; draw() paints the background, then
 * the grid, then per-day level bars, then the curves, so later layers sit on top of earlier ones.
 * Every layer uses the same column width from getDayStepWidth: drawGrid places columns with it,
 * drawLevels draws one bar per column with it, and drawGraph advances 1/stepWidth day per pixel so
 * the curves line up with the columns. Day indices start at BioCalc.getDiffDays(birthDate,
 * startDate) for the leftmost column. The paints are built once by initPaints in the constructor
 * and reused on every draw.
 */
package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DrawChart {

    private Context mContext;

    /**
     * Shared paints set by initPaints; drawGrid and drawAllPaths read them without null checks, so
     * an override of initPaints must still assign all of them.
     */
    protected Paint mPhysicPaint, mEmotionalPaint, mIntellectPaint;
    protected Paint mLinesPaint, mSelectDayPaint, mExistNotesPaint, mTextPaint;

    public DrawChart (Context context) {
        mContext = context;
        initPaints();
    }

    public void draw (Canvas canvas, Calendar startDate, Calendar selectDate, Calendar birthDate, int width, int height) {
        canvas.drawColor(mContext.getResources().getColor(R.color.chart_background));
        drawGrid(canvas, startDate, selectDate, width, height);
        // Day index of the leftmost column, counted from the birth date; it is passed as a long to
        // drawLevels and widened to double for drawAllPaths.
        long firstDay = BioCalc.getDiffDays(birthDate, startDate);
        drawLevels(canvas, firstDay,  width, height);
        drawAllPaths(canvas, firstDay, width, height);
    }

    private void drawGrid(Canvas canvas, Calendar startDate, Calendar selectDate, int width, int height) {
        // Recomputed on each draw from measured text, so it follows the current locale's weekday
        // names and the font size.
        int stepWidth = getDayStepWidth(mContext);
        float padding = mContext.getResources().getDimension(R.dimen.chart_padding);
        float dayMarginTop = mContext.getResources().getDimension(R.dimen.chart_day_margin_top);
        float dayMarginBottom = mContext.getResources().getDimension(R.dimen.chart_day_margin_bottom);
        String sWeekDay, sDay;
        float fDayTextWidth, fWeekDayTextWidth;
        int iDay;
        // Cloned so that advancing one day per column does not move the caller's startDate.
        Calendar day = (Calendar) startDate.clone();
        DateFormatSymbols symbols = new DateFormatSymbols();
        // The short-weekday array is indexed by the Calendar.DAY_OF_WEEK constants (SUNDAY is 1
        // and index 0 is unused), so DAY_OF_WEEK can index it directly below.
        String[] dayNames = symbols.getShortWeekdays();

        Paint sundayPaint = new Paint();
        sundayPaint.setAntiAlias(true);
        sundayPaint.setTextSize(mContext.getResources().getDimension(R.dimen.chart_day_font_size));
        sundayPaint.setColor(Color.RED);
        sundayPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(mContext.getResources().getDimension(R.dimen.chart_day_font_size));
        dayPaint.setColor(Color.WHITE);
        dayPaint.setTypeface(Typeface.DEFAULT);

        // One column per stepWidth pixels; the last column may run past width and is clipped. For
        // example, width 700 and step 48 give x = 0, 48, …, 672, which is 15 columns, the last
        // ending at 720.
        for (int x = 0; x < width; x += stepWidth) {
            iDay = day.get(Calendar.DAY_OF_MONTH);
            sDay = Integer.toString(iDay);
            fDayTextWidth = mTextPaint.measureText(sDay, 0, sDay.length());
            sWeekDay = dayNames[day.get(Calendar.DAY_OF_WEEK)];
            fWeekDayTextWidth = mTextPaint.measureText(sWeekDay, 0, sWeekDay.length());

            // day selected
            if (selectDate != null) {
                // Compares year, month and day only, so the time-of-day fields of either Calendar
                // do not affect which column is highlighted.
                if (day.get(Calendar.YEAR) == selectDate.get(Calendar.YEAR) &&
                    day.get(Calendar.MONTH) == selectDate.get(Calendar.MONTH) &&
                    day.get(Calendar.DAY_OF_MONTH) == selectDate.get(Calendar.DAY_OF_MONTH)
                ) {
                    // Starts one pixel right of and below the grid lines so the highlight does not
                    // cover them, and spans the full height between the paddings.
                    canvas.drawRect(new Rect(x + 1, (int)(padding + 1), x + stepWidth, height - (int)padding), mSelectDayPaint);
                }
            }

            // notes exist
            NotesTable table = (NotesTable)DBHelper.getInstance().getTable("notes");
            // One notes-table query per visible column on every draw; a day with at least one note
            // gets a strip chart_exist_notes_height tall at the top of its column.
            if (table.getCountByDay(day.getTime()) > 0) {
                canvas.drawRect(new Rect(x + 1, (int)(padding + 1), x + stepWidth, (int)padding + (int)mContext.getResources().getDimension(R.dimen.chart_exist_notes_height)), mExistNotesPaint);
            }

            Paint curDayPaint;
            // Sundays get the bold red label.
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                curDayPaint = sundayPaint;
            } else {
                curDayPaint = dayPaint;
            }

            // day number
            canvas.drawText(sDay, x + (stepWidth / 2 - fDayTextWidth / 2), curDayPaint.getTextSize() + padding + dayMarginTop, curDayPaint);

            // day names
            if (isDrawDaysVertical()) {
                // save/restore keeps the rotation from affecting the grid line and later columns;
                // rotating by -90 around the anchor makes the name read bottom to top, starting
                // above the bottom margin.
                canvas.save();
                // After rotation the glyphs extend to the left of the anchor, so moving it right
                // by a quarter of the text size brings the label near the column centre.
                canvas.rotate(-90, x + (stepWidth / 2 + curDayPaint.getTextSize() / 4), height - padding - dayMarginBottom);
                canvas.drawText(sWeekDay, x + (stepWidth / 2 + curDayPaint.getTextSize() / 4), height - padding - dayMarginBottom, curDayPaint);
                canvas.restore();
            } else {
                canvas.drawText(sWeekDay, x + (stepWidth / 2 - fWeekDayTextWidth / 2), height - padding - dayMarginBottom, curDayPaint);
            }

            canvas.drawLine(x, padding, x, height-padding, mLinesPaint);

            // Adding to DAY_OF_YEAR rolls over month and year boundaries.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        canvas.drawLine(0, padding, width, padding, mLinesPaint);
        canvas.drawLine(0, height - padding, width, height - padding, mLinesPaint);
        // Horizontal midline at height / 2, the zero line that drawLevels and drawGraph measure
        // their values from.
        canvas.drawLine(0, height / 2, width, height / 2, mLinesPaint);
    }

    /**
     * Splits the width into chunks of at most stepDraw pixels, each drawn as its own Path per
     * curve. For width 1080 the chunks are [0,500), [500,1000) and [1000,1081). The birthDay
     * parameter receives the first column's day index from draw().
     */
    protected void drawAllPaths(Canvas canvas, double birthDay, int width, int height) {
        float padding = mContext.getResources().getDimension(R.dimen.chart_padding);
        float stepWidth = getDayStepWidth(mContext);
        int i = 0, prev = 0, stepDraw = 500;

        double day = birthDay;
        while (prev < width + 1) {
            if (prev + stepDraw < width + 1) {
                i = prev + stepDraw;
            } else {
                i = width + 1;
            }
            drawGraph(day, BioCalc.State.PHYSIC, (int)padding, mTextPaint.getTextSize(), stepWidth, canvas, prev, i, mPhysicPaint, height);
            drawGraph(day, BioCalc.State.EMOTIONAL, (int)padding, mTextPaint.getTextSize(), stepWidth, canvas, prev, i, mEmotionalPaint, height);
            // The day returned here becomes the start day of the next chunk; the physic and
            // emotional calls would return the same value, because the advance per pixel does not
            // depend on the state.
            day = drawGraph(day, BioCalc.State.INTELECT, (int)padding, mTextPaint.getTextSize(), stepWidth, canvas, prev, i, mIntellectPaint, height);
            prev = i;
        }
    }

    /**
     * Draws one curve from startX to endX with one vertex per pixel. Each pixel advances day by
     * 1/fStep, so a column fStep pixels wide spans exactly one day. Returns the day at endX, which
     * is where the next chunk starts.
     */
    protected double drawGraph(double firstDay, BioCalc.State state, int iPadding, float fTextSize,  float fStep, Canvas canvas, int startX, int endX, Paint paint, int height) {
        Path p = new Path();
        // cof is the curve amplitude in pixels: half the plot height, taken with integer division,
        // minus three text sizes. With height 400, padding 10 and text size 20 it is 380/2 − 60 =
        // 130, so a stat of 1 plots at y = 200 − 130 = 70.
        double day = firstDay, cof = (height - iPadding*2) / 2 - 3.0f * fTextSize;
        p.moveTo(startX, (float)((height / 2) - BioCalc.getStat(state, day) * cof));

        for (int i = startX; i < endX; i++) {
            p.lineTo(i, (float)((height / 2) - BioCalc.getStat(state, day) * cof));
            // With fStep 48 each pixel adds 1/48 day, so after 48 pixels the curve has advanced
            // exactly one day, matching one grid column.
            day += 1.0 / fStep;
        }
        canvas.drawPath(p, paint);
        return day;
    }

    /**
     * Draws one bar per column, growing from the midline by a tenth of the plot height per unit of
     * getStatTotal. With height 400 and padding 10 that is 38 pixels per unit, so a total of 2
     * gives a 76-pixel bar. Positive totals go upward; other totals go downward.
     */
    protected void drawLevels(Canvas canvas, long firstDay, int width, int height) {
        double dStatTotal, dLevel;
        float stepWidth = getDayStepWidth(mContext);
        float padding = mContext.getResources().getDimension(R.dimen.chart_padding);
        long curDay = firstDay;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // A left offset of 1dp keeps each bar clear of the column's grid line.
        int levelMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics); // = 1dp margin

        // Both counters advance once per column, so curDay stays aligned with the column days
        // drawn by drawGrid.
        for (int day = 0; day < width; day=(int)(day + stepWidth), curDay++) {
            dStatTotal = BioCalc.getStatTotal(curDay);
            dLevel = ((height - padding*2) / 10.0f) * dStatTotal;
            Paint levelPaint = new Paint();
            if (dStatTotal > 0) {
                // A total of exactly 1 gets level_1 and any other positive total gets level_2;
                // below, exactly −1 gets level_3 and every other value, including 0 (a zero-height
                // bar), gets level_4.
                if (dStatTotal == 1) {
                    levelPaint.setColor(mContext.getResources().getColor(R.color.chart_level_1));
                } else {
                    levelPaint.setColor(mContext.getResources().getColor(R.color.chart_level_2));
                }
                canvas.drawRect(new Rect(day + levelMarginLeft, (int)(height / 2 - dLevel), (int)(day + stepWidth), height / 2), levelPaint);
	        } else {
                if (dStatTotal == -1) {
                    levelPaint.setColor(mContext.getResources().getColor(R.color.chart_level_3));
                } else {
                    levelPaint.setColor(mContext.getResources().getColor(R.color.chart_level_4));
                }
                // dLevel is negative here, so height / 2 − dLevel lies below the midline and the
                // rectangle extends downward.
                canvas.drawRect(new Rect(day + levelMarginLeft, height / 2, (int)(day + stepWidth), (int)(height / 2 - dLevel)), levelPaint);
            }
        }
    }

    /**
     * Column width is the measured width of a sample label, raised to at least the font size, plus
     * chart_day_margin_left_right on each side. For example, a text width of 30 with a margin of 4
     * gives round(38) = 38. The method is static and needs only a Context.
     */
    public static int getDayStepWidth(Context context){
        float fDayTextWidth;
        String sWeekDay;
        // When names are drawn rotated, the column only has to fit a two-digit day number, so "88"
        // is measured instead of a weekday name.
        if (isDrawDaysVertical()) {
            sWeekDay = "88";
        } else {
            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] dayNames = symbols.getShortWeekdays();
            sWeekDay = dayNames[Calendar.WEDNESDAY];
        }
        Paint textPaint = getTextPaint(context);
        fDayTextWidth = textPaint.measureText(sWeekDay, 0, sWeekDay.length());
        if (fDayTextWidth < context.getResources().getDimension(R.dimen.chart_day_font_size)) fDayTextWidth = context.getResources().getDimension(R.dimen.chart_day_font_size);
        return Math.round(fDayTextWidth + context.getResources().getDimension(R.dimen.chart_day_margin_left_right)*2);
    }

    public static Paint getTextPaint(Context context) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(R.dimen.chart_day_font_size));
        return paint;
    }

    /**
     * True when the locale's short Wednesday name is longer than two characters, for example "Wed"
     * (3) gives vertical names, while a two-letter name stays horizontal.
     */
    public static boolean isDrawDaysVertical() {
        boolean vertical = false;
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getShortWeekdays();
        String sWeekDay = dayNames[Calendar.WEDNESDAY];
        if (sWeekDay.length() > 2) vertical = true;
        return vertical;
    }

    protected void initPaints() {
        // day text paint
        mTextPaint = getTextPaint(mContext);
        // grid lines paint
        mLinesPaint = new Paint();
        mLinesPaint.setColor(mContext.getResources().getColor(R.color.chart_lines));
        mLinesPaint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.chart_grid_lines_width)); // set the size
        // day select paint
        mSelectDayPaint = new Paint();
        // The day highlight uses the same colour as the grid lines.
        mSelectDayPaint.setColor(mContext.getResources().getColor(R.color.chart_lines));
        // marker for days with notes
        mExistNotesPaint = new Paint();
        mExistNotesPaint.setColor(mContext.getResources().getColor(R.color.chart_exist_notes));


        mPhysicPaint = createChartPaint(mContext.getResources().getColor(R.color.chart_physic));
        mEmotionalPaint = createChartPaint(mContext.getResources().getColor(R.color.chart_emotional));
        mIntellectPaint = createChartPaint(mContext.getResources().getColor(R.color.chart_intelect));
    }
    /**
     * Stroke style outlines the curve; with a fill style the Path would be filled as a closed
     * shape. Round joins and caps smooth the per-pixel segments drawn by drawGraph.
     */
    protected Paint createChartPaint(int color){
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(mContext.getResources().getDimension(R.dimen.chart_stroke_width));
        p.setColor(color);
        return p;
    }
 }
