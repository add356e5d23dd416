/*
 * Turns media3 playback metadata into player metadata events. onMetadata splits incoming entries
 * into ID3 frames and event messages, queues one cue of each kind, and builds the matching events.
 * onPlaybackReady reads the selected video and audio formats and merges them into a running
 * Metadata object, which it sends to the JavaScript sink as JSON under the configured key. The
 * remaining listener callbacks do nothing.
 */
package com.longtailvideo.jwplayer.exoplayer.playback;

import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.Id3Frame;

import com.jwplayer.api.JWPlayerImpl;
import com.jwplayer.api.json.helpers.MetadataJsonHelper;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.EventMessageMetadataEvent;
import com.jwplayer.pub.api.events.MetaEvent;
import com.jwplayer.pub.api.media.meta.EMSGMetadataCue;
import com.jwplayer.pub.api.media.meta.ID3MetadataCue;
import com.jwplayer.pub.api.media.meta.Metadata;
import com.longtailvideo.jwplayer.bridge.JsEventSink;
import com.longtailvideo.jwplayer.bridge.events.handlers.ApiEventDispatcher;
import com.longtailvideo.jwplayer.listeners.MetadataListener;
import com.longtailvideo.jwplayer.listeners.VideoListener;
import com.longtailvideo.jwplayer.metadata.MetadataCueQueue;
import com.longtailvideo.jwplayer.metadata.PlayerInitTracker;
import com.longtailvideo.jwplayer.player.PlayerInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MetadataHandler implements MetadataListener, VideoListener {
    public PlayerInitTracker sourceInfo;
    public final PlayerInstance playerState;
    public final JsEventSink jsBridge;
    public final String configKey;
    public final MetadataCueQueue metadataSink;
    public final ApiEventDispatcher eventDispatcher;
    /**
     * Last published metadata. Each new builder starts from it, so video and audio fields
     * accumulate across updates instead of replacing each other.
     */
    public Metadata currentMetadata;
    public JWPlayer jwPlayer;

    public MetadataHandler(PlayerInstance playerState, JsEventSink jsBridge, ApiEventDispatcher eventDispatcher, PlayerInitTracker sourceInfo, String configKey, JWPlayerImpl jwPlayer, MetadataCueQueue metadataSink) {
        this.playerState = playerState;
        this.jsBridge = jsBridge;
        this.eventDispatcher = eventDispatcher;
        this.configKey = configKey;
        this.sourceInfo = sourceInfo;
        this.jwPlayer = jwPlayer;
        this.metadataSink = metadataSink;
    }

    @Override
    public final void onMetadata(androidx.media3.common.Metadata metadata) {
        // Null or empty metadata produces no cues and no events.
        if (metadata == null || metadata.length() == 0) { return; }
        List<Id3Frame> id3Frames = new ArrayList<>();
        List<EventMessage> eventMessages = new ArrayList<>();
        // Entries of any other type are dropped.
        for (int i = 0; i < metadata.length(); i++) {
            androidx.media3.common.Metadata.Entry entry = metadata.get(i);
            if (entry instanceof Id3Frame) {
                id3Frames.add((Id3Frame)entry);
            } else if (entry instanceof EventMessage) {
                eventMessages.add((EventMessage)entry);
            }
        }

        // Event messages are handled before ID3 frames, and each kind gets one cue holding all of
        // its entries from this call.
        if (eventMessages.size() > 0) {
            EMSGMetadataCue cue = new EMSGMetadataCue(eventMessages);
            metadataSink.dispatchCue(cue);

            // This event is built with the tracker's player, while the ID3 event below uses
            // jwPlayer.
            EventMessageMetadataEvent metadataEvent = new EventMessageMetadataEvent(sourceInfo.player, eventMessages);
            Iterator iterator = this.sourceInfo.listeners.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                // no registered listener can take this event, so reaching one fails
                throw null;
            }
        }

        // Example: two ID3 frames give one ID3 cue carrying both frames and a single MetaEvent
        // whose metadata holds that same list.
        if (id3Frames.size() > 0) {
            ID3MetadataCue cue = new ID3MetadataCue(id3Frames);
            metadataSink.dispatchCue(cue);

            Metadata.Builder builder = (new Metadata.Builder()).id3Metadata(id3Frames);
            MetaEvent event = new MetaEvent(this.jwPlayer, builder.build());
            this.eventDispatcher.onMeta(event);
        }

    }
    /**
     * The built metadata is stored before sending, so the next createMetadataBuilder call copies
     * it.
     */
    public final void publishMetadata(Metadata.Builder builder) {
        currentMetadata = builder.build();
        jsBridge.send(configKey, new MetadataJsonHelper().toJson(currentMetadata).toString());
    }
    /**
     * Copies the current metadata when present, so only the fields set afterward change.
     */
    public final Metadata.Builder createMetadataBuilder() {
        if (currentMetadata == null) {
            return new Metadata.Builder();
        } else {
            return new Metadata.Builder(currentMetadata);
        }
    }

    @Override
    public final void onPlaybackReady() {
        // renderer 0 carries the video tracks, renderer 1 the audio tracks
        final List videoFormats = playerState.getTrackFormats(0);
        final int selectedIndex = playerState.getSelectedTrackIndex(0);
        // A format is read only when there is more than one and a selection exists. With a single
        // format or a negative index, nothing is published for that group.
        if (videoFormats.size() > 1 && selectedIndex >= 0) {
            Format format = (Format) videoFormats.get(selectedIndex);
            Metadata.Builder builder = createMetadataBuilder();
            Metadata.Builder updatedBuilder = builder
                    .videoBitrate(format.bitrate)
                    .frameRate(format.frameRate)
                    .height(format.height)
                    .width(format.width)
                    .trackId(format.id)
                    .videoMimeType(format.sampleMimeType);
            publishMetadata(updatedBuilder);
        }
        // This builder starts from the metadata just published for video, so the second send
        // carries both video and audio fields. Example: three video formats at index 1 and two
        // audio formats at index 0 send JSON twice, the second time with both sets.
        final List audioFormats = playerState.getTrackFormats(1);
        final int selectedAudioTrack = playerState.getSelectedTrackIndex(1);
        if (audioFormats.size() > 1 && selectedAudioTrack >= 0) {
            Format audioFormat = (Format) audioFormats.get(selectedAudioTrack);
            Metadata.Builder builder = createMetadataBuilder();
            Metadata.Builder updatedBuilder = builder
                    .channelCount(audioFormat.channelCount)
                    .sampleRate(audioFormat.sampleRate)
                    .audioBitrate(audioFormat.bitrate)
                    .language(audioFormat.language)
                    .audioMimeType(audioFormat.sampleMimeType);
            publishMetadata(updatedBuilder);
        }
    }

    /**
     * Errors, state changes and size changes leave the metadata untouched; only onMetadata and
     * onPlaybackReady update it.
     */
    @Override
    public final void onError(Exception e) {

    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {

    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {

    }
}
