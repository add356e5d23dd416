package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class RegisterCheckButtonTablet extends RelativeLayout{
    /**
     * Only subclasses can construct it, with the Context and attributes they are inflated with.
     */
    protected RegisterCheckButtonTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
