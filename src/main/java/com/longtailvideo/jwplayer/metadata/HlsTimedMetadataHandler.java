package com.longtailvideo.jwplayer.metadata;

import androidx.media3.common.Timeline;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.DateRangeEvent;
import com.jwplayer.pub.api.events.InPlaylistTimedMetadataEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.ProgramDateTimeEvent;
import com.jwplayer.pub.api.events.SeekedEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnInPlaylistTimedMetadataListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnSeekedListener;
import com.jwplayer.pub.api.media.meta.DateRangeMetadataCue;
import com.jwplayer.pub.api.media.meta.ProgramDateTimeMetadataCue;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.PlaybackEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.metadata.support.DefaultTagParser;
import com.longtailvideo.jwplayer.metadata.support.HlsTagParser.ParseResultCallback;
import com.longtailvideo.jwplayer.metadata.support.LooperHolder;
import com.longtailvideo.jwplayer.metadata.support.TagParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Handles in-playlist timed metadata for HLS playback.
 * Parses EXT-X-DATERANGE and EXT-X-PROGRAM-DATE-TIME tags from HLS playlists,
 * queues the matching metadata cues and dispatches metadata events at their positions.
 */
@UnstableApi
public final class HlsTimedMetadataHandler implements PlayerMessage.Target, JWPlayer.PlayerInitializationListener, VideoPlayerEvents$OnPlaylistItemListener, VideoPlayerEvents$OnSeekedListener, TimelineListener {
    
    /**
     * The JWPlayer instance.
     */
    public JWPlayer playerInstance;
    
    /**
     * The internal player whose ExoPlayer delivers the scheduled messages.
     */
    public com.longtailvideo.jwplayer.player.ExoPlayerWrapper player;
    
    /**
     * Scheduled player messages for timed events.
     */
    public List scheduledMessages;
    
    /**
     * Listeners for in-playlist metadata events.
     */
    public InPlaylistMetadataEvents listeners;
    
    /**
     * The last dispatched metadata event.
     */
    public InPlaylistTimedMetadataEvent lastEvent;
    
    /**
     * Queue for metadata cues.
     */
    public final MetadataCueQueue cueQueue;
    
    /**
     * List of events that have been seen.
     */
    public List seenEvents;
    
    /**
     * Parser for HLS tags.
     */
    public final TagParser parser;
    
    /**
     * The playlist start time in milliseconds.
     */
    public long programStartMs;
    
    /**
     * The first playlist start time (used as reference).
     */
    public long firstTimeMs = -1L;
    
    /**
     * A constant representing "no time".
     */
    public final long noTime = -1L;
    
    /**
     * player and playerInstance are not set here. Until player is set, scheduleCues records events
     * as seen but schedules nothing.
     */
    public HlsTimedMetadataHandler(PlaylistEventDispatcher playlistDispatcher, 
                                   PlaybackEventBus playbackBus, 
                                   MetadataCueQueue cueQueue, 
                                   InPlaylistMetadataEvents listeners, 
                                   DefaultTagParser parser) {
        this.cueQueue = cueQueue;
        this.seenEvents = new ArrayList();
        this.scheduledMessages = new ArrayList();
        playbackBus.addListener(PlaybackEventType.SEEKED, this);
        playlistDispatcher.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.listeners = listeners;
        this.parser = parser;
    }
    
    /**
     * Called when a playlist item changes.
     * Resets the first time reference.
     */
    @Override
    public final void onPlaylistItem(PlaylistItemEvent event) {
        // With the reference reset to -1, the next HLS manifest becomes the new reference, so
        // offsets start again at 0 for each playlist item.
        this.firstTimeMs = -1L;
    }
    
    /**
     * Called when the player is initialized.
     * Stores the player instance for later use.
     */
    @Override
    public final void onPlayerInitialized(JWPlayer player) {
        this.playerInstance = player;
    }
    
    /**
     * Called when the timeline changes.
     * Parses the HLS manifest for timed metadata tags.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {        
        // Reason 0 (Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) cancels every pending message.
        // Other reasons keep earlier messages alongside the newly scheduled ones.
        if (reason == 0) {
            this.cancelScheduledMessages();
        }
        
        if (manifest instanceof HlsManifest) {
            HlsManifest hlsManifest = (HlsManifest) manifest;
            HlsMediaPlaylist playlist = hlsManifest.mediaPlaylist;
            // startTimeUs is in microseconds. For example, 5 000 000 µs gives programStartMs 5000.
            long startTimeUs = playlist.startTimeUs;
            this.programStartMs = startTimeUs / 1000L;
            long startTimeMs = startTimeUs / 1000L;
            
            // Only the first manifest after a reset sets the reference, so later refreshes of the
            // same item are measured against it.
            if (this.firstTimeMs == -1L) {
                this.firstTimeMs = startTimeMs;
            }
            
            // With reference 10 000 ms and current 70 000 ms this gives 60 000 / 1000 = 60.
            // Integer division truncates, so 1999 gives 1.
            long offsetMs = (startTimeMs - this.firstTimeMs) / 1000L;
            // Parsing runs on its own thread and the result is posted to the main looper, so
            // scheduleCues runs there. A null playerInstance is passed on as is into the parsed
            // events.
            this.parser.parseAsync(playlist.tags, 
                                   this.playerInstance, 
                                   (double) offsetMs, 
                             (ParseResultCallback) result -> HlsTimedMetadataHandler.this.scheduleCues((List) result));
        }
    }
    
    /**
     * Schedules cues for playback.
     * 
     * @param unseenEvents Parsed events; events seen before are removed from it
     */
    public final void scheduleCues(List unseenEvents) {
        // Keep only events we haven't seen before
        unseenEvents.removeAll(this.seenEvents);
        
        // Copy the unseen events to a new list
        List unseenList = new ArrayList(unseenEvents);
        
        // Mark these events as seen
        this.seenEvents.addAll(unseenList);
        
        // Events are added to seenEvents before this check, so events that arrive while player is
        // null are never scheduled, even after player is set.
        if (this.player == null) {
            return;
        }
        
        // Process each event
        Iterator iterator = unseenList.iterator();
        
        // Nothing in this class clears seenEvents. An event that compares equal to one parsed from
        // an earlier playlist refresh is dropped and never rescheduled.
        while (iterator.hasNext()) {
            InPlaylistTimedMetadataEvent eventValue = (InPlaylistTimedMetadataEvent) iterator.next();
            long payloadSizeBytes;
            // Any type other than these two falls through to the last branch. Its position comes
            // from e() alone and no cue is queued.
            boolean isProgramDateTimeMetadata = (eventValue.c() == InPlaylistTimedMetadataEvent.MetadataType.PROGRAM_DATE_TIME);
            boolean isDateRangeMetadata = (eventValue.c() == InPlaylistTimedMetadataEvent.MetadataType.DATE_RANGE);
            
            if (isProgramDateTimeMetadata) {
                ProgramDateTimeEvent programDateTimeEvent = (ProgramDateTimeEvent) eventValue;
                // The position is the program date minus programStartMs, both in ms. For example,
                // 1 000 060 000 - 1 000 000 000 gives 60 000.
                payloadSizeBytes = programDateTimeEvent.f().getTime() - this.programStartMs;
                // Add a metadata cue
                this.cueQueue.add(new ProgramDateTimeMetadataCue(programDateTimeEvent.d(), 
                                                                 programDateTimeEvent.e(), 
                                                                 programDateTimeEvent.b(), 
                                                                 programDateTimeEvent.f()));
            } else {
                if (isDateRangeMetadata) {
                    DateRangeEvent durationBytes = (DateRangeEvent) eventValue;
                    Date textOrValue = durationBytes.i();
                    // Without an i() date the position falls back to e() in seconds. The cast
                    // applies after the multiply, so 12.5 gives 12 500.
                    if (textOrValue != null) {
                        payloadSizeBytes = textOrValue.getTime() - this.programStartMs;
                    } else {
                        payloadSizeBytes = (long) (durationBytes.e() * 1000L);
                    }
                    
                    // Add a metadata cue
                    this.cueQueue.add(new DateRangeMetadataCue(durationBytes.d(), 
                                                               durationBytes.e(), 
                                                               durationBytes.b(), 
                                                               durationBytes.f(), 
                                                               durationBytes.h(), 
                                                               durationBytes.i(), 
                                                               durationBytes.g()));
                } else {
                    payloadSizeBytes = (long) eventValue.e() * 1000L;
                }
            }
            
            // Schedule the event to occur at the specified time
            PlayerMessage message = this.player.exoPlayer
                    .createMessage(this)
                    .setPosition(payloadSizeBytes)
                    .setDeleteAfterDelivery(false)
                    .setLooper(LooperHolder.getMainLooper())
                    .setPayload(eventValue)
                    .send();
            // The message is kept so cancelScheduledMessages can cancel it. Because
            // setDeleteAfterDelivery is false, it is delivered again each time playback reaches
            // that position, for example after seeking back.
            this.scheduledMessages.add(message);
        }
    }
    
    /**
     * Handles a scheduled message when it fires.
     * Dispatches the metadata event to listeners.
     * 
     * @param messageType The message type (unused)
     * @param payload The payload, should be an InPlaylistTimedMetadataEvent
     */
    @Override
    public final void handleMessage(int messageType, Object payload) {
        // A payload equal to the last delivered event is skipped, so a repeated delivery does not
        // reach listeners twice in a row.
        if (payload instanceof InPlaylistTimedMetadataEvent && !payload.equals(this.lastEvent)) {
            InPlaylistTimedMetadataEvent event = (InPlaylistTimedMetadataEvent) payload;
            this.lastEvent = event;
            
            // This runs on the main looper set on the message. Listeners are notified in the
            // iteration order of InPlaylistMetadataEvents' set.
            Iterator iterator = this.listeners.listeners.iterator();
            while (iterator.hasNext()) {
                VideoPlayerEvents$OnInPlaylistTimedMetadataListener listener 
                        = (VideoPlayerEvents$OnInPlaylistTimedMetadataListener) iterator.next();
                listener.onInPlaylistTimedMetadata(event);
            }
        }
    }
    
    /**
     * Called when playback is seeked.
     * Resets the last event.
     */
    @Override
    public final void onSeeked(SeekedEvent event) {
        // Clearing lastEvent lets an event equal to the previous one fire again once playback
        // reaches it after a seek.
        this.lastEvent = null;
    }
    
    /**
     * Cancels all scheduled timed metadata messages.
     */
    public final void cancelScheduledMessages() {
        Iterator iterator = this.scheduledMessages.iterator();
        while (iterator.hasNext()) {
            PlayerMessage message = (PlayerMessage) iterator.next();
            message.cancel();
        }
        
        // The list is cleared after cancelling, so a later timeline change does not cancel these
        // messages a second time.
        this.scheduledMessages.clear();
    }
}
