/*
 * Static helpers: they read and write the two compatibility entries as (name, date) pairs in the
 * global SharedPreferences, and ask all placed BioWidget instances to refresh. The keys are built
 * by appending the index to Params.COMPAT_USER and Params.COMPAT_DATE, so entry 0 uses the keys
 * ending in "0".
 */
package app.belravan;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;

public class Methods {
    /**
     * Always returns exactly two pairs; missing names fall back to the select-first and
     * select-second prompt strings, and missing dates to an empty string.
     */
    public static ArrayList<Pair<String, String>> readCompatUsers(Context context) {
        ArrayList<Pair<String, String>> users = new ArrayList<Pair<String, String>>();
        SharedPreferences prefs = context.getSharedPreferences(Params.GLOBAL_PREF_NAME, Context.MODE_PRIVATE);
        users.add(new Pair(prefs.getString(Params.COMPAT_USER + 0, context.getString(R.string.compat_select_first)), prefs.getString(Params.COMPAT_DATE + 0, "")));
        users.add(new Pair(prefs.getString(Params.COMPAT_USER + 1, context.getString(R.string.compat_select_second)), prefs.getString(Params.COMPAT_DATE + 1, "")));
        return users;
    }

    /**
     * Writes one key pair per list entry; a null list writes nothing, and entries past index 1 are
     * stored but never read back by readCompatUsers. commit() writes synchronously.
     */
    public static void saveCompatUsers(Context context, ArrayList<Pair<String, String>> users) {
        if (users != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(Params.GLOBAL_PREF_NAME, Context.MODE_PRIVATE).edit();
            Pair<String, String> user;
            for (int i = 0; i < users.size(); i++) {
                user = users.get(i);
                e.putString(Params.COMPAT_USER + i, user.first);
                e.putString(Params.COMPAT_DATE + i, user.second);
            }
            e.commit();
        }
    }

    /**
     * Sends an explicit update broadcast to BioWidget that carries the ids of every placed
     * instance; with no widgets placed the id array is empty.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intent intent = new Intent(context, BioWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idArray = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), BioWidget.class.getName()));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray);
        context.sendBroadcast(intent);
    }
}
