package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Класс для текстового контрола секций списка, в котором добавлена возможность прозрачности
 */
public class CustomTextView extends TextView {

	/**
	 * 255 means fully opaque.
	 */
	private int mAlpha = 255;

	/**
	 * Стандартные конструкторы
	 */
	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Установить прозрачность контрола
	 * @param opacity - значение прозрачности (0-255)
	 */
	public void setAlpha(int opacity) {
		// Takes an int, unlike View.setAlpha(float), so it is an overload and not an override.
		// invalidate() makes onDraw apply the new value.
		mAlpha = opacity;
		invalidate();
	}
	
	/**
	 * Рисование вида
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Сохранить состояние Canvas
		int saveCount = canvas.save();
		// Установить уровень прозрачности контрола
		canvas.saveLayerAlpha(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), mAlpha, Canvas.ALL_SAVE_FLAG);
		// Выполнить стандартное рисование
		super.onDraw(canvas);
		// Кисть для рисования нижней границы
		Paint paint = new Paint();
		// The line is drawn inside the alpha layer, so it fades with the text. Its centre sits
		// stroke/2 above the bottom so the whole stroke stays in view. For example, height 40 and
		// stroke 2 cover y 38 to 40.
		float stroke = getResources().getDimension(R.dimen.listview_section_line_stroke);
		paint.setStyle(Paint.Style.STROKE);	
		paint.setColor(getResources().getColor(R.color.section_text));
		paint.setStrokeWidth(stroke);
		// Нарисовать линию в нижней части контрола 
		canvas.drawLine(
				0.0f, getHeight() - stroke / 2, 
				getWidth(), getHeight() - stroke / 2, paint);
		// Восстановить сохраненное состояние Canvas
		canvas.restoreToCount(saveCount);			
	}
}
