/*
 * Error overlay that inflates the error layout into itself and shows a message in its text view.
 * It falls back to the default video-error string when given null, and editor previews show that
 * default.
 */
package pt.iol.tviplayer.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import pt.iol.tviplayer.android.R;

public class VideoErrorView extends FrameLayout {
    public final TextView errorText;

    public VideoErrorView( Context context, AttributeSet attrs ) {
        super(context, attrs);

        inflate(context, R.layout.view_error, this);
        this.errorText = this.findViewById(R.id.error_text);

        if ( this.isInEditMode() ) {
            this.setErrorMessage(getResources().getString(R.string.videoerror));
        }
    }

    public void setErrorMessage ( @Nullable String text ) {
        // Passing null selects the default string, so callers can reset a custom message this way.
        if ( text == null ) {
            text = getResources().getString(R.string.videoerror);
        }

        this.errorText.setText(text);
    }
}
