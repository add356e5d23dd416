// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No ad
// is loaded or played; an ad break only keeps its tags and its offset.
package com.jwplayer.pub.api.media.ads;

import java.util.Arrays;
import java.util.List;

/**
 * An ad break: the VAST tags to ask for and where in the item it plays ("pre" before it).
 */
public class AdBreak {

    private final List<String> tags;
    private final String offset;

    private AdBreak(Builder builder) {
        this.tags = builder.tags;
        this.offset = builder.offset;
    }

    public static class Builder {
        private List<String> tags;
        private String offset = "pre";

        public Builder tag(String... tags) {
            this.tags = Arrays.asList(tags);
            return this;
        }

        public Builder offset(String offset) {
            this.offset = offset;
            return this;
        }

        public AdBreak build() {
            return new AdBreak(this);
        }
    }
}
