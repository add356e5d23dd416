package com.longtailvideo.jwplayer.metadata.support;

import com.jwplayer.pub.api.JWPlayer;

import java.util.List;

/**
 * Default implementation of TagParser.
 * Delegates to HlsTagParser for actual parsing.
 */
public final class DefaultTagParser implements TagParser {
    @Override
    public final void parseAsync(List list, JWPlayer jwPlayer, double v, HlsTagParser.ParseResultCallback parseResult) {
        // The static parser starts a new thread for every call.
        HlsTagParser.parseAsync(list, jwPlayer, v, parseResult);
    }
}
