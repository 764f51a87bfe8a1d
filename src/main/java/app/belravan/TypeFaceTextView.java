/*
 * A TextView that loads a Roboto font from the app's assets. The font is picked by an index set in
 * the layout through the CustomTypeFace attribute, and -1 or a missing attribute keeps the default
 * typeface.
 */
package app.belravan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeFaceTextView extends TextView {

	public TypeFaceTextView(Context context) {
		this(context, null);
	}

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeFace);
		int fontStyle = a.getInt(0, -1);
		if(fontStyle != -1) {
			String[] oTypeFaces = getResources().getStringArray(R.array.TypeFaces);
			// The index picks a name from the TypeFaces string array, and an index past the end of
			// that array leaves the default typeface in place.
			if(oTypeFaces.length > fontStyle) 
				setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-" + oTypeFaces[fontStyle] + ".ttf"), Typeface.NORMAL);
		}
		a.recycle();
    }
}
