/*
 * A text view that sets its typeface to the app's regular font as soon as it is created from a
 * layout.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewRegular extends AppCompatTextView {
    public TextViewRegular(Context context, AttributeSet attrs){
        super(context, attrs);

        setTypeface(Utils.getRegularFont(context));
    }
}
