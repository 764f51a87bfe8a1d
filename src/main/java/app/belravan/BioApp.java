/*
 * Application subclass that keeps the application context in a static field for code without a
 * context of its own, and at startup schedules a repeating once-a-minute broadcast to CheckNote.
 */
package app.belravan;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BioApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        startCheckNote();
    }

    public static Context getAppContext() {
        return mContext;
    }

    private void startCheckNote() {
        final long alarmTimeMS = 60000L;
        Intent intent = new Intent(this, CheckNote.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // first run 5 seconds after the start of the next period
        long firstTime = SystemClock.elapsedRealtime();
        // Adds the time left to the next whole wall-clock minute plus 5 s; e.g. at 42 s past the
        // minute the first alarm fires 18 + 5 = 23 s from now.
        firstTime += alarmTimeMS - System.currentTimeMillis() % alarmTimeMS + 5000;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, alarmTimeMS, pendingIntent);
    }
}
