package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Abstract, with only a protected constructor taking the Context and attributes it is inflated with.
 */
public abstract class AreaPessoalCheckBoxTablet extends RelativeLayout {
	protected AreaPessoalCheckBoxTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
