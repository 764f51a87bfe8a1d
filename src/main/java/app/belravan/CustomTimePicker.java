/*
 * A TimePicker subclass that only forwards its context and attributes, so layouts can inflate it
 * by name.
 */
package app.belravan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * TimePicker for a note's time (NoteEdit's time_note).
 */
public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
