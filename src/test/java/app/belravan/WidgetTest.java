/*
 * Robolectric test of the BioWidget home-screen widget. Every placed instance shows the selected
 * profile's name, its emotional value to one decimal, and a notes count that is hidden at zero.
 * The widget refreshes after a note is added or the profile is updated, and a tap opens
 * MyActivity. Views come from ShadowAppWidgetManager and are fetched again after each change.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.Date;

public class WidgetTest extends AppTestBase {

    /**
     * Reads a text view from a widget view; it overloads text for a View rather than an activity.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTheSelectedProfileAndRefreshesOnChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        profiles().add("Anna", "1990-05-17");
        long boris = profiles().add("Boris", "1985-01-02");
        profiles().setSelect(boris);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = widgets.createWidgets(BioWidget.class, R.layout.widget, 2);
        int id = ids[0];
        View widget = widgets.getViewFor(id);

        Calendar birth = Calendar.getInstance();
        birth.setTime(Params.DateFormat.parse("1985-01-02"));
        Calendar now = Calendar.getInstance();
        // The expected day value is whole days plus the hour over 24. At 18:00 that adds 0.75.
        float days = BioCalc.getDiffDays(birth, now) + (float) now.get(Calendar.HOUR_OF_DAY) / 24;
        assertEquals("Boris", text(widget, R.id.text_name));
        // Every placed instance shows the values, not only the first.
        assertEquals("Boris", text(widgets.getViewFor(ids[1]), R.id.text_name));
        // The value is rounded to one decimal: 0.8667 times 10 rounds to 9, then 9 / 10.0 gives
        // "0.9".
        assertEquals(String.valueOf(Math.round(BioCalc.getValue(BioCalc.State.EMOTIONAL, days) * 10) / 10.0),
                text(widget, R.id.text_emotional_value));
        assertEquals(View.GONE, widget.findViewById(R.id.text_count_notes).getVisibility());

        notes().add(boris, "Dentist", new Date(), 0);
        idle();
        // The view is fetched again rather than reused, so the check reads what the widget shows
        // after the update.
        widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.text_count_notes).getVisibility());
        assertEquals("1", text(widget, R.id.text_count_notes));

        profiles().update(boris, "Boris K", "1985-01-02");
        idle();
        widget = widgets.getViewFor(id);
        assertEquals("Boris K", text(widget, R.id.text_name));

        widget.findViewById(R.id.container_widget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), open.getComponent().getClassName());
    }
}
