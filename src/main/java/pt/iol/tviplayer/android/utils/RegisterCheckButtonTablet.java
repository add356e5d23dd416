package pt.iol.tviplayer.android.utils;

import android.widget.RelativeLayout;

public abstract class RegisterCheckButtonTablet extends RelativeLayout{
    /**
     * Only subclasses can construct it. RelativeLayout receives a null Context.
     */
    protected RegisterCheckButtonTablet() {
        super(null);
    }
}
