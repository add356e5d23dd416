/*
 * Backs the chapters view by exposing chapter LiveData from chaptersState, loading cue thumbnails
 * and forwarding show, hide and seek requests to chapterController. It tracks fullscreen through a
 * FULLSCREEN listener registered in o0 and removed in q0, and rewrites fullscreenEnabled on each
 * visibility call made through s0 and p0. c clears the notifier and loader, so q0 must run first
 * and getThumbnail cannot be used afterwards.
 */
package com.jwplayer.ui.c;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.ui.models.VttCue;
import com.jwplayer.pub.ui.viewmodels.ChaptersViewModel;

public class g_2 extends c implements VideoPlayerEvents.OnFullscreenListener, ChaptersViewModel {
    public com.jwplayer.e.c thumbnailLoader;
    public com.longtailvideo.jwplayer.h.a.a.r fullscreenNotifier;
    public final com.jwplayer.b.e_2 chapterController;
    public com.jwplayer.ui.a.a.a_2 chaptersState;
    /**
     * Both start false; fullscreenState mirrors FullscreenEvent, while fullscreenEnabled is
     * rewritten on every s0 and p0 call.
     */
    public MutableLiveData<Boolean> fullscreenState = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> fullscreenEnabled = new MutableLiveData<>(false);

    public g_2(com.longtailvideo.jwplayer.h.a.a.f_2 eventListeners, com.longtailvideo.jwplayer.h.a.a.r fullscreenEventBus, com.jwplayer.ui.a.a.a_2 chapterViewModel, com.jwplayer.e.c thumbnailLoader, com.jwplayer.b.e_2 chapterControls) {
        super(eventListeners);
        this.fullscreenNotifier = fullscreenEventBus;
        this.chaptersState = chapterViewModel;
        this.thumbnailLoader = thumbnailLoader;
        this.chapterController = chapterControls;
    }

    @Override
    public void onFullscreen(FullscreenEvent event) {
        fullscreenState.setValue(event.b());
    }

    @Override
    public LiveData I() {
        return chaptersState.c;
    }

    @Override
    public LiveData U() {
        return chaptersState.a;
    }

    @Override
    public LiveData g() {
        return chaptersState.b;
    }

    @Override
    public void i() {
        // Makes the view visible through s0, then calls chapterController.b(); hideChapters is the
        // counterpart with s0(false) and a().
        s0(true);
        chapterController.b();
    }

    @Override
    public final void o0(PlayerConfig config) {
        super.o0(config);
        fullscreenNotifier.a(com.longtailvideo.jwplayer.h.a.b.p.FULLSCREEN, this);
    }

    @Override
    public final void p0(Boolean show) {
        // fullscreenEnabled is set before super.p0 runs: false when r.e(show, true) is false,
        // otherwise the value read from r0() beforehand.
        boolean currentValue = com.longtailvideo.jwplayer.utils.r.e(r0().getValue(), false);
        if (!com.longtailvideo.jwplayer.utils.r.e(show, true)) {
            fullscreenEnabled.setValue(false);
        } else {
            fullscreenEnabled.setValue(currentValue);
        }
        super.p0(show);
    }

    @Override
    public void s0(Boolean show) {
        // fullscreenEnabled is forced false when r.e on the inherited b value returns false, else
        // follows r.e(show, false); it is written before super.s0 so both change in the same call.
        boolean shouldEnable = com.longtailvideo.jwplayer.utils.r.e(show, false);
        if (!com.longtailvideo.jwplayer.utils.r.e(this.b.getValue(), true)) {
            fullscreenEnabled.setValue(false);
        } else {
            fullscreenEnabled.setValue(shouldEnable);
        }
        super.s0(show);
    }

    @Override
    public final void q0() {
        super.q0();
        fullscreenNotifier.b(com.longtailvideo.jwplayer.h.a.b.p.FULLSCREEN, this);
    }

    @Override
    public final void c() {
        super.c();
        fullscreenNotifier = null;
        thumbnailLoader = null;
    }

    public Bitmap getThumbnail(VttCue cue) {
        // Looks the image up by the cue's c() value and needs thumbnailLoader, which c() clears.
        return thumbnailLoader.c(cue.c());
    }

    public void hideChapters() {
        s0(false);
        chapterController.a();
    }

    public LiveData<Boolean> getFullscreenState() {
        return fullscreenState;
    }

    public void seekToChapter(VttCue cue) {
        // Passes the same cue value to e0 on the controller.
        chapterController.e0(cue.c());
    }
}
