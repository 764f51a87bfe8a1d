package app.belravan;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.Calendar;

/**
 * Вывод графика на экран
 */
public class ChartView extends View {

	private Calendar mStartDate;
	private Calendar mSelectDate;
	private Calendar mBirthDate;
	
	/**
	 * Конструктор
	 * @param context - контекст приложения
	 * @param startDate - начальная дата периода оображения
	 * @param selectDate - дата для которой выводится расчет на графике
	 * @param birthDate - дата рождения
	 */
    public ChartView(Context context, Calendar startDate, Calendar selectDate, Calendar birthDate) {
        super(context);
        // Clones are kept so the caller's later edits do not shift the chart. A null date leaves
        // its field null.
        if (startDate != null) mStartDate = (Calendar)startDate.clone();
        if (selectDate != null) mSelectDate = (Calendar)selectDate.clone();
        if (birthDate != null) mBirthDate = (Calendar)birthDate.clone();
    }
    
    @Override
    protected void onDraw(Canvas c) {
    	// Nothing is drawn until all three dates are set.
    	if (mStartDate == null ||
    		mSelectDate == null ||
    		mBirthDate == null)
    		return;

    	// Рисуем на полученном Canvas
    	new DrawChart(getContext()).draw(c, 
    			mStartDate, mSelectDate, mBirthDate,
    			getWidth(), getHeight());
 	  }

    /**
     * Установить начальную дату периода оображения
     * @param startDate - начальная дата
     */
    public void setStartDate(Calendar startDate){
    	// The setters clone their argument and throw on null. They do not call invalidate(), so
    	// the caller must request a redraw.
    	mStartDate = (Calendar)startDate.clone();
    }
    
    /**
     * Получить начальную дату периода оображения
     * @return начальная дата
     */
    public Calendar getStartDate(){
    	// Returns the internal copy; changing it changes the next drawing.
    	return mStartDate;
    }
    
    /**
     * Установить дату для которой выводится расчет на графике
     * @param selectDate - выбранную дата
     */
    public void setSelectDate(Calendar selectDate){
    	mSelectDate = (Calendar)selectDate.clone();
    }
    
    /**
     * Получить дату для которой выводится расчет на графике
     * @return дата
     */
    public Calendar getSelectDate(){
    	return mSelectDate;
    }

    /**
     * Установить дату рождения
     * @param birthDate - дата рождения
     */
    public void setBirthDate(Calendar birthDate){
    	mBirthDate = (Calendar)birthDate.clone();
    }
    
    /**
     * Получить дату рождения
     * @return дата рождения
     */
    public Calendar getBirthDate(){
    	return mBirthDate;
    }
}
