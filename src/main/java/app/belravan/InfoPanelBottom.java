/*
 * Paints a custom background for a LinearLayout: a panel whose top edge has a triangular point at
 * the horizontal centre. The shape is drawn twice, first in shadow_top and then in dark_background
 * shifted down by shadowDiff, so a strip of the first colour shows along the top edge and the
 * point as a shadow.
 */
package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InfoPanelBottom extends LinearLayout {

    public InfoPanelBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call the panel shape would never be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float arrowSize = getResources().getDimension(R.dimen.info_panel_arrow);
        float shadowDiff = getResources().getDimension(R.dimen.info_panel_shadow);

        Path path1 = new Path();
        // With width 400 and arrowSize 10 the outline runs (0,10) → (190,10) → (200,0) → (210,10)
        // → (400,10) → (400,h) → (0,h).
        path1.moveTo(0, arrowSize);
        path1.lineTo(getWidth() / 2 - arrowSize, arrowSize);
        path1.lineTo(getWidth() / 2, 0);
        path1.lineTo(getWidth() / 2 + arrowSize, arrowSize);
        path1.lineTo(getWidth(), arrowSize);
        path1.lineTo(getWidth(), getHeight());
        path1.lineTo(0, getHeight());
        path1.lineTo(0, arrowSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.shadow_top));
        canvas.drawPath(path1, paint);

        Path path2 = new Path();
        // Same outline moved down by shadowDiff and drawn over the first, leaving only a
        // shadowDiff-high band of the shadow colour visible.
        path2.moveTo(0, arrowSize + shadowDiff);
        path2.lineTo(getWidth() / 2 - arrowSize, arrowSize + shadowDiff);
        path2.lineTo(getWidth() / 2, shadowDiff);
        path2.lineTo(getWidth() / 2 + arrowSize, arrowSize + shadowDiff);
        path2.lineTo(getWidth(), arrowSize + shadowDiff);
        path2.lineTo(getWidth(), getHeight());
        path2.lineTo(0, getHeight());
        path2.lineTo(0, arrowSize + shadowDiff);
        paint.setColor(getResources().getColor(R.color.dark_background));
        canvas.drawPath(path2, paint);

        super.onDraw(canvas);
    }
}
