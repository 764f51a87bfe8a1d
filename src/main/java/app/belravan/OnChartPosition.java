/*
 * Callback that receives a calendar day together with a float position.
 */
package app.belravan;

import java.util.Calendar;

public interface OnChartPosition {
	
	void updatePosition(Calendar day, float position);
	
}
