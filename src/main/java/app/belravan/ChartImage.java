package app.belravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Calendar;

/**
 * Класс для создания изображения графика биоритмов как Bitmap
 */
public class ChartImage {

	private Bitmap mBitmap;
	private Context mContext;
	
	// Текущие установленные даты
	private Calendar mStartDate = null;
	private Calendar mSelectDate = null;
	private Calendar mBirthDate = null;	
	/**
	 * Конструктор
	 * @param ctx - контекст приложения
	 * @param width - ширина изображения
	 * @param height - высота изображения
	 */
	public ChartImage(Context ctx, int width, int height) {
		// ARGB_4444 uses 16 bits per pixel. Width and height must both be positive, or
		// createBitmap throws.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		mContext = ctx;
	}

	/**
	 * Получить текущее изображение
	 * @return изображение
	 */
	public Bitmap getImage(){
		return mBitmap;
	}
	
	/**
	 * Ширина Bitmap
	 * @return ширина
	 */
	public int getWidth(){
		return mBitmap != null ? mBitmap.getWidth() : 0;
	}
	
	/**
	 * Высота Bitmap
	 * @return высота
	 */
	public int getHeight(){
		return mBitmap != null ? mBitmap.getHeight() : 0;
	}
	
	/**
	 * Получить текущую дату
	 * @return выбранная дата
	 */
	public Calendar getSelectDate(){
		return mSelectDate;
	}
	
	/**
	 * Получить дату начала периода
	 * @return начальная дата
	 */
	public Calendar getStartDate(){
		return mStartDate;
	}
	
	/**
	 * Перерисовать изображение, используя установленные ранее даты
	 */
	public void invalidate(){
		// Uses the dates from the last successful three-argument call. Until then all three are
		// null and nothing is drawn.
		invalidate(mStartDate, mSelectDate, mBirthDate);
	}
	
	/**
	 * Перерисовать изображение
	 * @param startDate - начальная дата
	 * @param selectDate - текущая дата
	 * @param birthDate - дата рождения
	 */
	public void invalidate(Calendar startDate, Calendar selectDate, Calendar birthDate){
		// If any argument is null, the stored dates and the bitmap are left unchanged.
		if (mBitmap == null ||
			startDate == null ||
			selectDate == null ||
			birthDate == null)
			return;
		
		// Установить указатели на полученные даты так, чтобы получить новое значение при получении через соответствующые методы
		if (startDate != mStartDate)
			mStartDate = startDate;
		// References are stored, not cloned, so the caller's later changes to these Calendars
		// appear in the next invalidate().
		if (selectDate != mSelectDate)
			mSelectDate = selectDate;
		if (birthDate != mBirthDate)
			mBirthDate = birthDate;
		
		// Получить Canvas для рисования в Bitmap
		Canvas c = new Canvas(mBitmap);
    	// Рисуем на полученном Canvas
    	new DrawChart(mContext).draw(c, 
    			startDate, selectDate, birthDate,
    			c.getWidth(), c.getHeight());		
	}
}
