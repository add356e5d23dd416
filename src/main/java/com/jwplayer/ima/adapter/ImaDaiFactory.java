/*
 * Builds a ready-to-use ImaDaiController together with its collaborators. It creates a player
 * adapter over the player core and event dispatchers, an ad event handler that reports through the
 * given sender, and a logger that discards messages. The controller is initialised before it is
 * returned, so its ads loader exists.
 */
package com.jwplayer.ima.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.core.PlayerCore;
import com.longtailvideo.jwplayer.adevents.AdEventSender;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher2;

import java.util.ArrayList;
import java.util.List;

public final class ImaDaiFactory {

    @NonNull
    public static ImaDaiController create(Context context, LifecycleEventDispatcher lifecycleEventDispatcher, PlayerController playerControls, PlayerControls pluginEvents, EventDispatcher2 firstFrameEvents, EventDispatcher2 playlistItemEvents, EventDispatcher2 timeEvents, ViewGroup adContainer, PlayerCore playerCore, List<View> overlays, ImaSdkSettings sdkSettings, AdEventSender context1) {
        // Every log message from the adapter and the controller goes to this no-op sink and is
        // dropped.
        ImaDaiController.LogSink logSink = ImaDaiFactory::ignoreLog;
        ImaPlayerAdapter adRequester = new ImaPlayerAdapter(new ArrayList<>(), logSink, playerCore, playlistItemEvents, firstFrameEvents, pluginEvents);
        ImaSdkFactory imaSdkFactory = ImaSdkFactory.getInstance();
        ImaAdEventHandler adEventHandler = new ImaAdEventHandler(context1);

        ImaDaiController imaDaiController = new ImaDaiController(context, lifecycleEventDispatcher, adRequester, logSink, playerControls, firstFrameEvents, playlistItemEvents, timeEvents, adContainer, overlays, sdkSettings, adEventHandler, imaSdkFactory);
        // init builds the ads loader; a later requestStream depends on it.
        imaDaiController.init();
        return imaDaiController;
    }

    public static void ignoreLog(String s) {
    }
}
