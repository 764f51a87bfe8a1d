package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Панель управления на основе RelativeLayout с поддержкой вывода стрелки
 */
public class ControlPanelBottom extends RelativeLayout {

	/**
	 * Стандартный конструктор
	 * @param context - контекст приложения
	 * @param attrs - набор аттрибутов вида
	 */
	public ControlPanelBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Установить признак необходимости рисования Layout
		// ViewGroup не рисует контейнер по умолчанию
		setWillNotDraw(false);
	}
	
	/**
	 * Рисование вида
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Получить значение высоты стрелки в пикселях
		float nHeightArrow = getResources().getDimension(R.dimen.info_panel_arrow);
		// Получить значение высоты смещения затененной части в пикселях
		float nShadowDiff = getResources().getDimension(R.dimen.info_panel_shadow);

		// Построить границы нижней части со стрелкой вверху
		Path path = new Path();
		// Outline is a rectangle starting nHeightArrow from the top, with a centred triangle of
		// height nHeightArrow and base 2·nHeightArrow. With width 400 and arrow 10, the peak is at
		// (200, 0) and the base runs from x 190 to 210 at y 10.
		path.moveTo(0, nHeightArrow);
		path.lineTo(getWidth()/2 - nHeightArrow, nHeightArrow);
		path.lineTo(getWidth()/2, 0);
		path.lineTo(getWidth()/2 + nHeightArrow, nHeightArrow);
		path.lineTo(getWidth(), nHeightArrow);
		path.lineTo(getWidth(), getHeight());
		path.lineTo(0, getHeight());
		path.lineTo(0, nHeightArrow);
		
		// Исходные данные для отрисовка
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		// Залить фон контрола цветом тени
		paint.setColor(getResources().getColor(R.color.shadow_top));		
		// The shadow shape is drawn first. The background shape, shifted down by nShadowDiff,
		// covers it, so only a strip nShadowDiff thick along the top edge and arrow stays
		// shadow-coloured.
		canvas.drawPath(path, paint);
		
		// Построить границы нижней части со стрелкой смещенной вниз
		path = new Path();
		path.moveTo(0, nHeightArrow + nShadowDiff);
		path.lineTo(getWidth()/2 - nHeightArrow, nHeightArrow + nShadowDiff);
		path.lineTo(getWidth()/2, nShadowDiff);
		path.lineTo(getWidth()/2 + nHeightArrow, nHeightArrow + nShadowDiff);
		path.lineTo(getWidth(), nHeightArrow + nShadowDiff);
		path.lineTo(getWidth(), getHeight());
		path.lineTo(0, getHeight());
		path.lineTo(0, nHeightArrow + nShadowDiff);
		
		// Залить фон контрола цветом фона
		paint.setColor(getResources().getColor(R.color.dark_background));		
		canvas.drawPath(path, paint);
				
		// Called last so the standard drawing goes on top of both shapes.
		super.onDraw(canvas);
	}	
}
