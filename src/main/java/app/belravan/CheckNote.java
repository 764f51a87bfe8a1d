package app.belravan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;

import java.sql.SQLException;
import java.util.Date;

/**
 * Обработка нотификакции для проверка заметок
 */
public class CheckNote extends BroadcastReceiver {
	
	private static final String TIME_CHECK_PREV = "time_check_prev";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		SharedPreferences pref = ctx.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		Date currentDate = new Date();
		Date prevDate = new Date();
		// On the first run nothing is stored yet, so the window is empty: earlier notes are never
		// reported.
		prevDate.setTime(pref.getLong(TIME_CHECK_PREV, currentDate.getTime()));
		try {
			// Looks for notes between the previous check and now.
			Cursor cursorNotes = ((NotesTable)(DBHelper.getInstance().getTable("notes")))
					.getPeriodNotResult(prevDate, currentDate);
			// Only the first matching note gets a notification, even when several match.
			if (cursorNotes.getCount() > 0){
				cursorNotes.moveToFirst();
				// Выполнить переход к окну чтения заметки по ее щелчку
				Intent notifyIntent = new Intent(ctx, NoteRead.class);
				// FLAG_ACTIVITY_NEW_TASK установлен, т.к. START осуществляется не из Activity
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Передать ID выбранной заметки в окно чтения
				notifyIntent.putExtra("note_id", cursorNotes.getLong(cursorNotes.getColumnIndex("_id")));
				// Показать пользователю первую встреченную уведомляющую заметку
				showNotifyOneNote(ctx, cursorNotes.getString(cursorNotes.getColumnIndex("text")), notifyIntent);
			}
			cursorNotes.close();
			
			SharedPreferences.Editor outPref = pref.edit();
			// The check time advances only when the query succeeds. After an SQLException the next
			// run rechecks the same period.
			outPref.putLong(TIME_CHECK_PREV, currentDate.getTime());
			outPref.commit();
			
		} catch (SQLException e) {
			Log.e(Params.LOG_TAG, e.getMessage());
		}
	}
	
	/**
	 * Показать нотификацию о найденной заметке
	 * @param note - текст заметки
	 * @param intent - Intent, который будет запущен при ее выборе
	 */
	public void showNotifyOneNote(Context context, CharSequence note, Intent intent){
		int icon = R.drawable.event_notify;
		CharSequence appName = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, appName, when);
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
	    // note_id extra with the newest one.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.setLatestEventInfo(context, appName, note, contentIntent);
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // One fixed id, so each new notification replaces the previous one.
	    notificationManager.notify(Params.NOTIFICATION_NOTE, notification);
	    
	}

}
