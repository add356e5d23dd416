/*
 * Holds a CastProvider and a CastPlugin; selectIndex passes the chosen index straight to the
 * provider's onPlaylistIndexChanged.
 */
package com.jwplayer.cast;

public final class CastDelegate {
    public CastProvider controller;
    public CastPlugin helper;

    public CastDelegate(CastProvider castProvider, CastPlugin castPlugin) {
        this.controller = castProvider;
        this.helper = castPlugin;
    }

    public final void selectIndex(int i) {
        this.controller.onPlaylistIndexChanged(i);
    }
}
