/*
 * Keeps the caption menu for a Cast session in step with the receiver's text tracks. updateTracks
 * takes the remote MediaTracks, or tracks built from the player's own captions when none arrive,
 * and turns them into a list headed by an "Off" entry. It records each entry's remote track id,
 * picks the selected index, reports the list through CaptionsEventSender and then selects that
 * index locally. selectCaption reads the list stored by the last updateTracks, so it resolves real
 * captions only after that call.
 */
package com.jwplayer.cast;

import android.util.SparseLongArray;

import com.google.android.gms.cast.MediaTrack;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.longtailvideo.jwplayer.bridge.senders.CaptionsEventSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CaptionTrackManager {
    public final CaptionTrackConverter captionMapper;
    public final CaptionsEventSender captionSource;
    public final CastProvider controller;
    /**
     * currentName and currentUrl describe the selected caption, preferring the player's own
     * caption over the converted one when both match. Both are null when no valid index is
     * selected.
     */
    public String currentName;
    public String currentUrl;
    public int selectedIndex = -1;
    /**
     * The list last sent to the player; after updateTracks, index 0 is always the "Off" entry.
     */
    public List captions = new ArrayList();
    /**
     * A copy of the player's caption list from the last update, used to map a selection back to
     * the player's own caption.
     */
    public List sourceCaptions = new ArrayList();
    public Caption currentCaption;
    /**
     * Maps positions in captions to remote track ids; position 0 ("Off") has no entry.
     */
    public SparseLongArray trackIds;

    public CaptionTrackManager(CastProvider castProvider, CaptionTrackConverter captionMapper, CaptionsEventSender captionsEventSender) {
        this.controller = castProvider;
        this.captionMapper = captionMapper;
        this.captionSource = captionsEventSender;
    }

    /**
     * An index outside captions, including -1, clears the selection instead of failing.
     */
    public final void selectCaption(int i) {
        List list = this.captions;
        if (list == null || i < 0 || i >= list.size()) {
            this.currentCaption = null;
            this.currentName = null;
            this.currentUrl = null;
            return;
        }
        Caption caption = (Caption) this.captions.get(i);
        this.currentCaption = caption;
        // Matching by file, then by label, lets the player's original label and URL be reported
        // even when the converted caption differs, for example a track rebuilt with the file
        // "subs:English".
        Caption findMatchingCaption = findMatchingCaption(this.sourceCaptions, caption);
        if (findMatchingCaption != null) {
            this.currentName = findMatchingCaption.getLabel();
            this.currentUrl = findMatchingCaption.getFile();
        } else if (this.currentCaption != null) {
            this.currentName = this.currentCaption.getLabel();
            this.currentUrl = this.currentCaption.getFile();
        } else {
            this.currentName = null;
            this.currentUrl = null;
        }
    }

    /**
     * list must not be null; jArr holds the ids of the active remote tracks and may be null.
     */
    public final void updateTracks(JWPlayer jWPlayer, List list, long[] jArr) {
        List list2;
        int i;
        Caption caption = null;
        if (jWPlayer.getCaptionsList() != null) {
            list2 = jWPlayer.getCaptionsList();
        } else {
            list2 = new ArrayList();
        }
        if (list.isEmpty()) {
            // No remote tracks yet: build them from the player's captions
            CaptionTrackConverter converter = this.captionMapper;
            List tracks = new ArrayList();
            // With HLS captions, nothing is built, so the menu ends up holding only "Off".
            if (!CaptionTrackConverter.hasHlsCaptions(list2)) {
                for (int index = 0; index < list2.size(); index++) {
                    Caption source = (Caption) list2.get(index);
                    MediaTrack track = null;
                    if (source.getKind() == CaptionType.CAPTIONS) {
                        track = converter.toMediaTrack(source);
                    }
                    if (track != null) {
                        tracks.add(track);
                    }
                }
            }
            list = tracks;
        }
        this.sourceCaptions = new ArrayList(list2);
        this.trackIds = new SparseLongArray(list2.size());
        ArrayList arrayList = new ArrayList();
        arrayList.add(new Caption.Builder().file("off").kind(CaptionType.CAPTIONS).label("Off").isDefault(false).build());
        Iterator it2 = list.iterator();
        int i2 = 0;
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            MediaTrack mediaTrack = (MediaTrack) it2.next();
            Caption caption2 = this.captionMapper.toCaption(list2, mediaTrack);
            if (caption2 != null) {
                if (jArr != null) {
                    int length = jArr.length;
                    int i3 = 0;
                    while (true) {
                        if (i3 >= length) {
                            break;
                        } else if (jArr[i3] == mediaTrack.getId()) {
                            // i2 becomes the position this caption is about to take. If several
                            // ids are active, the last matching track wins; if none is, i2 stays 0
                            // ("Off").
                            i2 = arrayList.size();
                            break;
                        } else {
                            i3++;
                        }
                    }
                }
                // Example: tracks with ids 7 and 9 and jArr {9} give captions [Off, first,
                // second], trackIds {1 to 7, 2 to 9} and i2 = 2. Tracks that toCaption rejects
                // take no position.
                this.trackIds.append(arrayList.size(), mediaTrack.getId());
                arrayList.add(caption2);
            }
        }
        int c = jWPlayer.getCurrentCaptions();
        // The player's current caption overrides the remote choice only when its index is above 0,
        // and only if that caption is found in the new list by file or label.
        if (c > 0 && c < list2.size()) {
            caption = (Caption) list2.get(c);
        }
        if (caption != null && (i = CaptionTrackConverter.indexOfCaption(arrayList, caption.getLabel(), caption.getFile())) >= 0) {
            i2 = i;
        }
        // The list is sent before it is stored and selected, so listeners see the same index i2
        // that selectCaption then applies; the controller is given that same index last.
        this.captionSource.sendCaptionsList(arrayList, i2);
        this.captions = arrayList;
        selectCaption(i2);
        this.controller.onPlaylistIndexChanged(i2);
    }

    /**
     * Returns the entry of list that matches caption by file first and label second, or null for
     * null input or no match.
     */
    public static Caption findMatchingCaption(List list, Caption caption) {
        int indexOfCaption;
        if (caption == null || list == null || (indexOfCaption = CaptionTrackConverter.indexOfCaption(list, caption.getLabel(), caption.getFile())) < 0) {
            return null;
        }
        return (Caption) list.get(indexOfCaption);
    }
}
