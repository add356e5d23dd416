/*
 * Countdown view model that holds a player-controls emitter, a cast view and a main-looper
 * handler. When hideRunnable runs, it hides the view, marks it invisible and publishes true on
 * showLive. Detach cancels any pending run of hideRunnable on the handler. Release then drops the
 * handler and view, so detach has to come first for the cancellation to take effect.
 */
package com.jwplayer.ui.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.ui.CastView;
import com.jwplayer.webbridge.PlayerControls;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ControlsEventDispatcher;

public class CountdownViewModel extends com.jwplayer.ui.viewmodel.ControlsBoundComponent {

    public final int intervalMillis = 1000;

    public final PlayerControls eventEmitter;

    public Handler handler;
    public CastView view;
    public MutableLiveData showLive;

    /**
     * Needs view and showLive to be set, so it must not run after release has cleared view.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            CountdownViewModel.this.view.hide();
            CountdownViewModel.this.view.setVisible(false);
            CountdownViewModel.this.showLive.setValue(true);
        }
    };

    public CountdownViewModel(PlayerControls playerCommand, CastView view, ControlsEventDispatcher dispatcher) {
        super(dispatcher);

        this.showLive = new MutableLiveData();

        this.eventEmitter = playerCommand;
        this.view = view;
        // The main looper keeps posted work on the UI thread, which view calls and
        // MutableLiveData.setValue require.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void release() {
        super.release();
        this.handler = null;
        this.view = null;
    }

    @Override
    public final void attach(PlayerConfig playerConfig) {
        super.attach(playerConfig);
    }

    @Override
    public final void detach() {
        super.detach();

        // The null check lets detach run even after release has cleared the handler.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }

    }
}
