package pt.iol.tviplayer.android.utils;

import android.widget.RelativeLayout;

/**
 * Abstract, with only a protected constructor passing a null Context.
 */
public abstract class AreaPessoalCheckBoxTablet extends RelativeLayout {
	protected AreaPessoalCheckBoxTablet() {
		super(null);
	}
}
