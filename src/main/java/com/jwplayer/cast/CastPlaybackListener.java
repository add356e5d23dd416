/*
 * Relays a Cast receiver's playback to the local player and its web page. Status updates become
 * setState, completion and next-item commands through CastMessenger. While the receiver plays,
 * progress arrives every 100 ms and becomes TIME events on both dispatchers, around a triggerTime
 * script call. The constructor registers the status callback. The progress listener is added only
 * on entering state 2, is removed on every handled status change, and detach removes both.
 */
package com.jwplayer.cast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.TimeEvent;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher2;
import com.longtailvideo.jwplayer.events.types.CastEventType2;

import org.json.JSONException;
import org.json.JSONObject;

public final class CastPlaybackListener extends RemoteMediaClient.Callback implements RemoteMediaClient.ProgressListener {
    public final CastContext castContext;
    /**
     * The last receiver player state acted on; it starts at 0, so the first real state always
     * counts as a change.
     */
    public int lastState = 0;
    public final CastStatusMapper mapper;
    public final CastMessenger messenger;
    public final JWPlayer player;
    public final EventDispatcher2 primaryEvents;
    public final RemoteMediaClient remoteClient;
    public final EventDispatcher2 secondaryEvents;
    /**
     * When true, state changes still update lastState and drop the progress listener, but nothing
     * is sent to the page or the player.
     */
    public boolean suppressed;

    public CastPlaybackListener(CastContext castContext2, RemoteMediaClient remoteMediaClient, CastMessenger castMessenger, EventDispatcher2 primaryEventDispatcher, EventDispatcher2 secondaryEventDispatcher, CastStatusMapper castStatusMapper, JWPlayer jWPlayer) {
        this.castContext = castContext2;
        this.remoteClient = remoteMediaClient;
        this.messenger = castMessenger;
        this.mapper = castStatusMapper;
        this.player = jWPlayer;
        this.primaryEvents = primaryEventDispatcher;
        this.secondaryEvents = secondaryEventDispatcher;
        remoteMediaClient.registerCallback(this);
    }

    /**
     * Unregisters both the status callback and the progress listener, so the remote client stops
     * calling this object.
     */
    public final void detach() {
        this.remoteClient.unregisterCallback(this);
        this.remoteClient.removeProgressListener(this);
    }

    @Override
    public final void onProgressUpdated(long j, long j2) {
        long approximateLiveSeekableRangeStart = this.remoteClient.getApproximateLiveSeekableRangeStart();
        long approximateLiveSeekableRangeEnd = this.remoteClient.getApproximateLiveSeekableRangeEnd();
        double d = ((double) j) / 1000.0d;
        double d2 = ((double) j2) / 1000.0d;
        this.primaryEvents.send(CastEventType2.TIME, new TimeEvent(this.player, d, d2));
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("start", approximateLiveSeekableRangeStart);
            // Without a live range end, the duration stands in for it
            jSONObject.put("end", approximateLiveSeekableRangeEnd == 0 ? d2 : approximateLiveSeekableRangeEnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.messenger.execute("triggerTime(" + d + "," + d2 + "," + jSONObject.toString() + ");");
        this.secondaryEvents.send(CastEventType2.TIME, new TimeEvent(this.player, d, d2));
    }

    @Override
    public final void onStatusUpdated() {
        super.onStatusUpdated();
        CastStatusMapper.mapStatus(this.remoteClient.getMediaStatus());
        int playerState = this.remoteClient.getPlayerState();
        // State 1, which this code reports as idle, is handled on every update even when
        // unchanged; other states are handled only when they differ from lastState.
        if (this.lastState != playerState || playerState == 1) {
            this.lastState = playerState;
            // Removing the listener first means it stays attached only while in state 2, where it
            // is added back.
            this.remoteClient.removeProgressListener(this);
            if (!this.suppressed) {
                if (playerState == 1) {
                    // Idle reason 1 is handled as the item finishing. Example: in a 3-item
                    // playlist at index 2, nextIndex is 3, which equals the size, so a final
                    // progress update at the stream duration is sent and the playlist is
                    // completed. At index 0, the page is told to load item 1.
                    if (this.remoteClient.getIdleReason() == 1) {
                        this.messenger.execute("triggerComplete();");
                        int nextIndex = this.player.getPlaylistIndex() + 1;
                        if (nextIndex == this.player.getPlaylist().size()) {
                            long streamDuration = this.remoteClient.getMediaStatus().getMediaInfo().getStreamDuration();
                            onProgressUpdated(streamDuration, streamDuration);
                            this.messenger.execute("triggerPlaylistComplete();");
                            return;
                        }
                        this.messenger.execute("playlistItem(" + nextIndex + ");");
                        return;
                    }
                    this.messenger.setState2(PlayerState.IDLE);
                } else if (playerState == 2) {
                    this.messenger.setState2(PlayerState.PLAYING);
                    this.remoteClient.addProgressListener(this, 100);
                    this.player.setPlaying(true);
                } else if (playerState == 3) {
                    this.messenger.setState2(PlayerState.PAUSED);
                } else if (playerState == 4) {
                    this.messenger.setState2(PlayerState.BUFFERING);
                }
            }
        }
    }
}
