/*
 * Dialog shown while casting that names the receiving device and offers two actions: disconnect,
 * which calls the view model's cast controller and then dismisses, or cancel. The view model is
 * held from construction until the dialog leaves its window.
 */
package com.jwplayer.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.jwplayer.ui.viewmodel.PlaybackViewModel;
import com.longtailvideo.jwplayer.R;

public class CastingDisconnectDialog extends Dialog {

    public PlaybackViewModel presenter;

    public CastingDisconnectDialog(Context context, PlaybackViewModel presenter) {
        super(context);

        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.components_cast_disconnect_dialog);

        findViewById(R.id.cast_dialog_disconnect_tv).setOnClickListener(button -> {
            presenter.castController.disconnect();
            CastingDisconnectDialog.this.dismiss();
        });

        findViewById(R.id.cast_dialog_cancel_tv).setOnClickListener(button -> CastingDisconnectDialog.this.cancel());

        TextView title = findViewById(R.id.cast_dialog_playing_on_tv);
        // The playing-on string is a format pattern. The device name from the view model's live
        // data fills it, and the default device name is used while that value is null.
        String defaultDeviceName = getContext().getResources().getString(R.string.jwplayer_cast_default_device_name);
        String jwplayerCastPlayingOn = getContext().getResources().getString(R.string.jwplayer_cast_playing_on);
        String castDeviceName = presenter.getCastDeviceLiveData().getValue();

        title.setText(String.format(jwplayerCastPlayingOn, castDeviceName != null ? castDeviceName : defaultDeviceName));

        Window window = getWindow();
        if (window != null) {
            // Swaps the stock dialog background for a transparent one, so only the inflated layout
            // is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter = null;
    }
}
