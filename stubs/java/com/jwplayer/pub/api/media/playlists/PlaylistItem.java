// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.media.playlists;

import androidx.media3.exoplayer.drm.MediaDrmCallback;

import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.ads.dai.ImaDaiSettings;
import com.jwplayer.pub.api.media.captions.Caption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One media item: the stream's URL, what is shown about it, its duration in seconds (0 when it has
 * none) and the ad breaks to play with it.
 */
public class PlaylistItem {

    private final String file;
    private final String title;
    private final String description;
    private final String mediaId;
    private final String image;
    private final int duration;
    private final List<AdBreak> adSchedule;
    private final List<Caption> tracks;

    private PlaylistItem(Builder builder) {
        this.file = builder.file;
        this.title = builder.title;
        this.description = builder.description;
        this.mediaId = builder.mediaId;
        this.image = builder.image;
        this.duration = builder.duration;
        this.adSchedule = builder.adSchedule;
        this.tracks = builder.tracks;
    }

    public String getFile() {
        return file;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    /**
     * The item's text tracks, empty when it has none.
     */
    public List<Caption> getCaptions() {
        return tracks;
    }

    /**
     * An item here is played from its one file, so that file is its only source.
     */
    public List<MediaSource> getSources() {
        return Collections.singletonList(new MediaSource(file));
    }

    /**
     * Items here carry no advertising config of their own.
     */
    public AdvertisingConfig getAdvertisingConfig() {
        return null;
    }

    /**
     * Items here carry no protected streams.
     */
    public DrmConfig getDrmConfig() {
        return null;
    }

    /**
     * Items here carry no protected streams.
     */
    public MediaDrmCallback getDrmCallback() {
        return null;
    }

    /**
     * Items here are not dynamically inserted ad streams.
     */
    public ImaDaiSettings getImaDaiSettings() {
        return null;
    }

    public static class Builder {
        private String file;
        private String title;
        private String description;
        private String mediaId;
        private String image;
        private int duration;
        private List<AdBreak> adSchedule = new ArrayList<>();
        private List<Caption> tracks = new ArrayList<>();

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder adSchedule(List<AdBreak> adSchedule) {
            this.adSchedule = new ArrayList<>(adSchedule);
            return this;
        }

        public Builder tracks(List<Caption> tracks) {
            this.tracks = new ArrayList<>(tracks);
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
