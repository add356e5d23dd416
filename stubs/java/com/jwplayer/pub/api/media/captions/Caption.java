// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.media.captions;

/**
 * A text track of a playlist item: its file, its label, what it holds and whether it is shown
 * by default.
 */
public class Caption {

    private final String file;
    private final String label;
    private final CaptionType kind;
    private final boolean isDefault;

    private Caption(Builder builder) {
        this.file = builder.file;
        this.label = builder.label;
        this.kind = builder.kind;
        this.isDefault = builder.isDefault;
    }

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public CaptionType getKind() {
        return kind;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Builds a caption; a new builder makes a CAPTIONS track that is not the default.
     */
    public static class Builder {
        private String file;
        private String label;
        private CaptionType kind = CaptionType.CAPTIONS;
        private boolean isDefault;

        public Builder() {
        }

        /**
         * Starts from the values of an existing caption.
         */
        public Builder(Caption caption) {
            this.file = caption.file;
            this.label = caption.label;
            this.kind = caption.kind;
            this.isDefault = caption.isDefault;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder kind(CaptionType kind) {
            this.kind = kind;
            return this;
        }

        public Builder isDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        public Caption build() {
            return new Caption(this);
        }
    }
}
