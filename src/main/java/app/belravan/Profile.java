/*
 * Static holder for a profile's id, name and birth date, shared across the app; id starts at -1
 * and name empty until something assigns them.
 */
package app.belravan;

import java.util.Calendar;

public class Profile {

	public static Calendar BIRTH_DATE = Calendar.getInstance();
	public static long id = -1;
	public static String name = "";

}
