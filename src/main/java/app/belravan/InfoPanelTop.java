/*
 * Mirrors the bottom panel: it fills a LinearLayout with a shape whose bottom edge has a
 * triangular point at the horizontal centre. The shape is drawn in shadow_top, then redrawn in
 * dark_background raised by shadowDiff, so a shadow strip shows under the bottom edge and the
 * point.
 */
package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InfoPanelTop extends LinearLayout {

    public InfoPanelTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so the framework calls onDraw for this ViewGroup.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Here the superclass drawing runs first, so the two shapes are painted over it.
        super.onDraw(canvas);
        float arrowSize = getResources().getDimension(R.dimen.info_panel_arrow);
        float shadowDiff = getResources().getDimension(R.dimen.info_panel_shadow);

        Path path1 = new Path();
        path1.moveTo(0, 0);
        path1.lineTo(getWidth(), 0);
        // With width 400, height 60 and arrowSize 10 the outline goes down to y = 50, then to
        // (210,50), the tip at (200,60), (190,50) and back to (0,50).
        path1.lineTo(getWidth(), getHeight() - arrowSize);
        path1.lineTo(getWidth() / 2 + arrowSize, getHeight() - arrowSize);
        path1.lineTo(getWidth() / 2, getHeight());
        path1.lineTo(getWidth() / 2 - arrowSize, getHeight() - arrowSize);
        path1.lineTo(0, getHeight() - arrowSize);
        path1.lineTo(0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.shadow_top));
        canvas.drawPath(path1, paint);

        Path path2 = new Path();
        path2.moveTo(0, 0);
        path2.lineTo(getWidth(), 0);
        // Every lower edge is lifted by shadowDiff, so the first path still shows beneath it as a
        // band shadowDiff high.
        path2.lineTo(getWidth(), getHeight() - arrowSize - shadowDiff);
        path2.lineTo(getWidth() / 2 + arrowSize, getHeight() - arrowSize - shadowDiff);
        path2.lineTo(getWidth() / 2, getHeight() - shadowDiff);
        path2.lineTo(getWidth() / 2 - arrowSize, getHeight() - arrowSize - shadowDiff);
        path2.lineTo(0, getHeight() - arrowSize - shadowDiff);
        path2.lineTo(0, 0);
        paint.setColor(getResources().getColor(R.color.dark_background));
        canvas.drawPath(path2, paint);
    }
}
