/*
 * Converts captions between the player's Caption objects and Cast MediaTrack text tracks, in both
 * directions. toMediaTrack stores the whole caption as JSON under "captionJson" in the track's
 * custom data, and toCaption reads that JSON back first, so a caption sent as a track comes back
 * as the same caption. buildTracks filters a caption list down to tracks. indexOfCaption and
 * hasHlsCaptions are static helpers that CaptionTrackManager also calls, to match captions and to
 * skip lists with HLS-embedded captions.
 */
package com.jwplayer.cast;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaTrack;
import com.jwplayer.api.json.helpers.CaptionJsonHelper;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.utils.LanguageNameHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptionTrackConverter {
    public final CaptionJsonHelper jsonHelper;

    public CaptionTrackConverter(CaptionJsonHelper captionJsonHelper) {
        this.jsonHelper = captionJsonHelper;
    }

    public static boolean isVttUrl(String str) {
        if (str == null) {
            return false;
        }
        String lastPathSegment = Uri.parse(str).getLastPathSegment();
        if (lastPathSegment == null) {
            return false;
        }
        String lowerCase = lastPathSegment.toLowerCase(Locale.US);
        if (lowerCase.endsWith(".vtt") || lowerCase.endsWith(".webvtt")) {
            return true;
        }
        return false;
    }

    /**
     * Searches the whole list by file (str2) first and only then by label (str), so a file match
     * wins even when an earlier entry has the same label. Example: [{label "EN", file "a.vtt"},
     * {label "EN", file "b.vtt"}] with label "EN" and file "b.vtt" returns 1. Null entries are
     * skipped, and -1 means no match or a null list.
     */
    public static int indexOfCaption(List list, String str, String str2) {
        if (list == null) {
            return -1;
        }
        if (str2 != null) {
            for (int i = 0; i < list.size(); i++) {
                Caption caption = (Caption) list.get(i);
                if (caption != null && str2.equals(caption.getFile())) {
                    return i;
                }
            }
        }
        if (str != null) {
            for (int i2 = 0; i2 < list.size(); i2++) {
                Caption caption2 = (Caption) list.get(i2);
                if (caption2 != null && str.equals(caption2.getLabel())) {
                    return i2;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the playlist item's captions when no explicit list is given. Returns null when no list
     * is available or when any caption is an HLS one; otherwise it returns a list that may be
     * empty.
     */
    public final List buildTracks(PlaylistItem playlistItem, List list) {
        if (list == null && playlistItem != null) {
            list = playlistItem.getCaptions();
        }
        if (list == null) {
            return null;
        }
        if (hasHlsCaptions(list)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Caption caption = (Caption) list.get(i);
            // Entries whose file or label is "off", in any case, are skipped, like the "Off" entry
            // CaptionTrackManager puts at the head of its list. Only kind CAPTIONS is converted.
            if (!(caption == null || "off".equalsIgnoreCase(caption.getFile()))) {
                if (!"off".equalsIgnoreCase(caption.getLabel())) {
                    MediaTrack mediaTrack = null;
                    if (caption.getKind() == CaptionType.CAPTIONS) {
                        mediaTrack = toMediaTrack(caption);
                    }
                    if (mediaTrack != null) {
                        arrayList.add(mediaTrack);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Accepts a track only if its content type is "text/vtt", or if it has no content type and its
     * content id is a VTT URL; anything else gives null. The list must not be null, and its
     * entries must not be null, since both are dereferenced below.
     */
    public final Caption toCaption(List list, MediaTrack mediaTrack) {
        boolean z;
        JSONObject jSONObject;
        if (mediaTrack.getContentType() == null && !isVttUrl(mediaTrack.getContentId())) {
            z = true;
        } else {
            z = false;
        }
        if ((mediaTrack.getContentType() != null && !"text/vtt".equals(mediaTrack.getContentType())) || z) {
            return null;
        }
        // Embedded caption JSON wins over everything below. If it fails to parse, the error is
        // printed and the method falls back to name matching.
        if (!(mediaTrack.getCustomData() == null || (jSONObject = mediaTrack.getCustomData().optJSONObject("captionJson")) == null)) {
            try {
                return this.jsonHelper.parseJson(jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String name = mediaTrack.getName();
        if (name == null) {
            // An unnamed track takes the display name of its language, with "Unknown CC" passed to
            // the helper as the fallback text.
            name = LanguageNameHelper.getLanguageDisplayName(mediaTrack.getLanguage(), "Unknown CC");
        }
        Iterator it2 = list.iterator();
        boolean z2 = false;
        while (it2.hasNext()) {
            Caption caption = (Caption) it2.next();
            boolean equals = name.equals(caption.getLabel());
            // A known caption matches by its label, or by a "subs:" file built from the name. For
            // example, the name "English" matches the file "subs:English", so a caption created
            // below is found again on later calls.
            if ((caption.getFile() != null && caption.getFile().equals("subs:".concat(name))) || equals) {
                return caption;
            }
        }
        if (mediaTrack.getRoles() != null) {
            z2 = mediaTrack.getRoles().contains("forced_subtitle");
        }
        // With no match, a new caption is made with file "subs:" plus the name. It is marked
        // default only when the track has the "forced_subtitle" role.
        return new Caption.Builder().file("subs:".concat(String.valueOf(name))).label(name).isDefault(z2).kind(CaptionType.CAPTIONS).build();
    }

    /**
     * Any file ending in ".m3u8", case-insensitively, counts, including the ".vtt.m3u8" and
     * ".webvtt.m3u8" forms; one such caption makes the whole list count as HLS.
     */
    public static boolean hasHlsCaptions(List list) {
        if (list == null) {
            return false;
        }
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            Caption caption = (Caption) it2.next();
            if (caption != null && caption.getFile() != null) {
                String lowerCase = caption.getFile().toLowerCase(Locale.US);
                if (lowerCase.endsWith(".m3u8") || lowerCase.endsWith(".vtt.m3u8") || lowerCase.endsWith(".webvtt.m3u8")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A caption with no file gives null.
     */
    public final MediaTrack toMediaTrack(Caption caption) {
        String f = caption.getFile();
        if (f == null) {
            return null;
        }
        // Files starting with "subs:" always return null here, default or not, since they carry no
        // URL for the receiver. Default captions with any other file skip the VTT check, and all
        // other captions need a VTT URL.
        boolean z = caption.isDefault() || f.startsWith("subs:");
        if (z && f.startsWith("subs:")) {
            Log.w("JWPlayer", "Skipping in-manifest caption without URL: ".concat(f));
            return null;
        } else if (z || isVttUrl(f)) {
            // The track id comes from caption.hashCode(), so it depends on the caption itself and
            // not on its position in any list.
            MediaTrack.Builder builder = new MediaTrack.Builder((long) caption.hashCode(), 1);
            builder.setName(caption.getLabel());
            try {
                // If JSON encoding fails, the track is still built without custom data, and
                // toCaption then has to rely on name matching.
                builder.setCustomData(new JSONObject().put("captionJson", this.jsonHelper.toJson(caption)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.setContentId(caption.getFile());
            builder.setContentType("text/vtt");
            caption.getFile();
            builder.setSubtype(2);
            return builder.build();
        } else {
            Log.w("JWPlayer", "Dropping unsupported captions track: " + caption.getFile() + " is not a supported filetype");
            return null;
        }
    }
}
