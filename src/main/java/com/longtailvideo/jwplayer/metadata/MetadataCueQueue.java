package com.longtailvideo.jwplayer.metadata;

import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.events.player.config.PlayerConfigEvents$OnPlayerConfigListener;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.BufferChangeEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.MetadataCueParsedEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnBufferChangeListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnErrorListener;
import com.jwplayer.pub.api.media.meta.InPlaylistTimedMetadataCue;
import com.jwplayer.pub.api.media.meta.MetadataCue;
import com.longtailvideo.jwplayer.core.events.dispatchers.BufferEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.ErrorEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.MetadataEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.events.types.BufferEventType;
import com.longtailvideo.jwplayer.core.events.types.ErrorEventType;
import com.longtailvideo.jwplayer.core.events.types.MetadataEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues metadata cues for playback.
 * Manages the scheduling and dispatching of timed metadata events.
 */
public final class MetadataCueQueue implements PlayerConfigEvents$OnPlayerConfigListener, VideoPlayerEvents$OnBufferChangeListener, VideoPlayerEvents$OnErrorListener {
    
    /**
     * The player instance.
     */
    public JWPlayer player;
    
    /**
     * The buffer event dispatcher.
     */
    public final BufferEventDispatcher eventSource;
    
    /**
     * List of cues that have been scheduled.
     */
    public List scheduledCues;
    
    /**
     * List of cues that are pending delivery.
     */
    public List pendingCues;
    
    /**
     * Indicates whether the player is ready to receive cues.
     */
    public boolean ready;
    
    /**
     * The position in the buffer up to which cues have been processed.
     */
    public double lastBufferedPosition;
    
    /**
     * Dispatcher for player setup events.
     */
    public final PlayerEventDispatcher playerEvents;
    
    /**
     * The primary event dispatcher.
     */
    public final MetadataEventDispatcher primaryDispatcher;
    
    /**
     * The secondary event dispatcher.
     */
    public final MetadataEventDispatcher secondaryDispatcher;
    
    /**
     * Dispatcher for error events.
     */
    public final ErrorEventDispatcher eventBus;
    
    public MetadataCueQueue(MetadataEventDispatcher primaryDispatcher, MetadataEventDispatcher secondaryDispatcher, BufferEventDispatcher bufferEventSource, PlayerEventDispatcher playerEvents, ErrorEventDispatcher eventBus) {
        this.ready = false;
        this.lastBufferedPosition = -1.0D;
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        this.eventSource = bufferEventSource;
        this.playerEvents = playerEvents;
        this.eventBus = eventBus;
        // reset() creates the lists before the listeners are registered below, so the first
        // callback never sees a null list.
        this.reset();
        bufferEventSource.addListener(BufferEventType.BUFFER_CHANGE, this);
        playerEvents.addListener(PlayerEventType.SETUP, this);
        eventBus.addListener(ErrorEventType.ERROR, this);
    }
    
    /**
     * Emits cues that occur within a given time range.
     * 
     * @param startTime The start time of the range
     * @param endTime The end time of the range
     */
    private void emitCuesInRange(double startTime, double endTime) {
        // Both bounds are inclusive. After the ranges -1..10 and 10..20, a cue at 10 is dispatched
        // by each. Cues stay in scheduledCues after dispatch.
        for (int i = 0; i < this.scheduledCues.size(); ++i) {
            MetadataCue cue = (MetadataCue) this.scheduledCues.get(i);
            
            // Check if the cue start time is within the range
            if (startTime <= cue.getStart() && cue.getStart() <= endTime) {
                this.dispatchCue(cue);
            }
        }
    }
    
    /**
     * Resets the queue to its initial state.
     */
    public final void reset() {
        // ready goes back to false, so cues dispatched after a reset wait in pendingCues. The -1
        // position makes the first buffer change count as an advance.
        this.scheduledCues = new ArrayList();
        this.pendingCues = new ArrayList();
        this.ready = false;
        this.lastBufferedPosition = -1.0D;
    }
    
    /**
     * Adds a metadata cue to the queue.
     * Cues starting within the first second are dispatched right away.
     */
    public final void add(InPlaylistTimedMetadataCue metadataCue) {
        // Cues under 1 s bypass the buffer window. A start of 0.5 is dispatched now, while 1.0
        // waits until the buffer reaches it.
        if (metadataCue.getStart() < 1.0D) {
            // Dispatch immediately if cue starts very early
            this.dispatchCue(metadataCue);
        } else {
            // Otherwise, add to scheduled cues list
            this.scheduledCues.add(metadataCue);
        }
    }
    
    /**
     * Dispatches a cue to the primary and secondary dispatchers.
     * If not ready, queues the cue for later delivery.
     */
    public final void dispatchCue(MetadataCue metadataCue) {
        // Only when ready is true is one event object built and sent to both dispatchers, primary
        // first.
        if (!this.ready) {
            // Queue the cue for later delivery
            this.pendingCues.add(metadataCue);
        } else {
            // Dispatch the event
            MetadataCueParsedEvent cueEvent = new MetadataCueParsedEvent(this.player, metadataCue);
            this.primaryDispatcher.dispatchEvent(MetadataEventType.METADATA_CUE_PARSED, cueEvent);
            this.secondaryDispatcher.dispatchEvent(MetadataEventType.METADATA_CUE_PARSED, cueEvent);
        }
    }
    
    /**
     * Handles buffer change events.
     * Dispatches metadata cues within the newly buffered range.
     */
    @Override
    public final void onBufferChange(BufferChangeEvent event) {
        // Calculate bufferEndTime based on buffer percentage and buffer length
        double bufferEndTime = event.b() / 100.0D * event.c();
        double playbackPosition = event.d();
        // For example, b() 50 and c() 120 give a buffer end of 50 / 100 * 120 = 60. With
        // lastBufferedPosition 40, cues from 40 to 60 are emitted.
        boolean bufferAdvanced = (bufferEndTime > this.lastBufferedPosition);
        // On a retract, the range starts at the playback position instead. An unchanged end emits
        // nothing.
        boolean bufferRetracted = (bufferEndTime < this.lastBufferedPosition);

        // Emit cues in the appropriate range based on buffer movement
        if (bufferAdvanced) {
            // Buffer advanced: emit cues from lastPosition to bufferEndTime
            this.emitCuesInRange(this.lastBufferedPosition, bufferEndTime);
        } else if (bufferRetracted) {
            // Buffer retracted: emit cues from playbackPosition to bufferEndTime
            this.emitCuesInRange(playbackPosition, bufferEndTime);
        }

        // The end is stored even when it moved backwards, so the next advance starts from the
        // retracted end.
        this.lastBufferedPosition = bufferEndTime;
    }
    
    /**
     * Handles error events.
     * Resets the queue.
     */
    @Override
    public final void onError(ErrorEvent event) {
        // An error drops all scheduled and pending cues and leaves ready false.
        this.reset();
    }
    
    /**
     * Handles player configuration events.
     * Resets the queue and sets the player instance.
     */
    @Override
    public final void onPlayerConfig(PlayerConfigEvent event) {
        // Reset comes first, so events built afterwards carry the new player and none of the old
        // cues.
        this.reset();
        this.player = event.getPlayer();
        this.ready = true;
    }
}
