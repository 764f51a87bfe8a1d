/*
 * Button that can switch to a Roboto font from the app's assets, chosen by an index set in the
 * layout attributes.
 */
package app.belravan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class TypeFaceButton extends Button {

	public TypeFaceButton(Context context) {
		this(context, null);
	}
	
	public TypeFaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeFace);

		// The first CustomTypeFace attribute is an index into the TypeFaces string array, and -1
		// means it is unset. An index past the array's end is ignored; otherwise the font file is
		// fonts/Roboto-<entry>.ttf.
		int typeface = arr.getInt(0, -1);
		if (typeface != -1)
		{
			String[] faces = getResources().getStringArray(R.array.TypeFaces);
			if (faces.length > typeface)
				setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-" + faces[typeface] + ".ttf"), Typeface.NORMAL);
		}
		
		// The TypedArray must be recycled once its values have been read.
		arr.recycle();
	}
	
}
