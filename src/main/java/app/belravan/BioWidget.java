/*
 * Home-screen widget provider that shows the first stored profile's name, its three current cycle
 * values and today's note count, and opens MyActivity when tapped. onUpdate builds one
 * RemoteViews, fills it through updateValues and pushes the same views to all the given widget
 * ids.
 */
package app.belravan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;
import app.belravan.db.ProfilesTable;

import java.text.ParseException;
import java.util.Calendar;

public class BioWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        Intent appIntent = new Intent(context, MyActivity.class);
        // Required when starting an activity from a non-activity context such as a broadcast
        // receiver.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.container_widget, PendingIntent.getActivity(
                context, 0, appIntent, 0));
        updateValues(context, views);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private void updateValues(Context context, RemoteViews views){
        ProfilesTable table = (ProfilesTable) DBHelper.getInstance().getTable("profiles");
        Cursor cursor = table.getSelect();
        // With no profile or an unparseable birth date the method returns early; onUpdate still
        // pushes the views, so the click target is set but the texts stay as in the layout.
        if (cursor.getCount()==0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        String name = cursor.getString(cursor.getColumnIndex("name"));
        Calendar birthDate = Calendar.getInstance();
        try {
            birthDate.setTime(Params.DateFormat.parse(cursor.getString(cursor.getColumnIndex("birth_date"))));
        } catch (ParseException e) {
            cursor.close();
            return;
        }
        cursor.close();
        // Whole days since birth plus the current hour as a fraction, e.g. 10000 days at 18:00
        // gives 10000.75.
        float daysFromBirth = BioCalc.getDiffDays(birthDate, Calendar.getInstance()) + (float) Calendar.getInstance().get(Calendar.HOUR_OF_DAY)/24;
        views.setTextViewText(R.id.text_name, name);
        // round(v·10)/10.0 keeps one decimal, e.g. 73.46 → 73.5.
        views.setTextViewText(R.id.text_physic_value, String.valueOf(Math.round(BioCalc.getValue(BioCalc.State.PHYSIC, daysFromBirth) * 10) / 10.0));
        views.setTextViewText(R.id.text_emotional_value, String.valueOf(Math.round(BioCalc.getValue(BioCalc.State.EMOTIONAL, daysFromBirth) * 10) / 10.0));
        views.setTextViewText(R.id.text_intelect_value, String.valueOf(Math.round(BioCalc.getValue(BioCalc.State.INTELECT, daysFromBirth) * 10) / 10.0));
        NotesTable tableNotes = (NotesTable) DBHelper.getInstance().getTable("notes");
        int countNotes = tableNotes.getCountByDay(Calendar.getInstance().getTime());
        // GONE when there are no notes today, so the badge takes no space.
        if (countNotes > 0) {
            views.setTextViewText(R.id.text_count_notes, String.valueOf(countNotes));
            views.setViewVisibility(R.id.text_count_notes, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.text_count_notes, View.GONE);
        }
    }
}
