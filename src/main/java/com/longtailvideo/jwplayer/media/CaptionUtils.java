/*
 * Converts between Media3 track formats or subtitle configurations and the player's Caption
 * objects. A sideloaded caption is tagged by writing "SIDELOADED" plus the caption's JSON into the
 * Media3 id. fromFormat recognises that tag and rebuilds the original Caption; for other tracks it
 * derives the label and the default flag from the format. withAssetUri turns relative paths into
 * asset URIs, and isCeaCaption detects CEA-608/708 tracks.
 */
package com.longtailvideo.jwplayer.media;

import android.net.Uri;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;

import com.jwplayer.api.json.helpers.CaptionJsonHelper;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.longtailvideo.jwplayer.utils.LanguageNameHelper;

import java.util.Locale;

import org.json.JSONException;

public abstract class CaptionUtils {
    /**
     * One shared helper both writes and parses the JSON, so ids built by toSubtitleConfiguration
     * parse back in fromFormat.
     */
    public static final CaptionJsonHelper jsonHelper = new CaptionJsonHelper();

    public static Caption fromFormat(Format format, String playlistLanguage) {
        if (format != null && format.sampleMimeType != null) {
            boolean isDefault = false;
            boolean isSideloaded = format != null && format.id != null && format.id.contains("SIDELOADED");
            if (isSideloaded) {
                // Sideloaded captions carry their JSON description after the marker
                try {
                    // Skips the 10 characters of "SIDELOADED" so only the JSON is parsed; for an
                    // id "SIDELOADED{...}" parsing starts at the brace. A parse failure returns
                    // null instead of a generic caption.
                    Caption caption = jsonHelper.parseJson(format.id.substring(format.id.indexOf("SIDELOADED") + 10));
                    // A sideloaded caption without a label takes the playlist language as its
                    // label.
                    if (caption.getLabel() == null) {
                        return new Caption.Builder(caption).label(playlistLanguage).build();
                    }
                    return caption;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            String languageDisplayName = LanguageNameHelper.getLanguageDisplayName(format.language, playlistLanguage);
            String displayLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            String label = format.label;
            // A format with no label of its own falls back to the readable name of its language.
            if (format.label == null) {
                label = languageDisplayName;
            }
            // Only the text between the first and second colon is taken. It replaces the label
            // when it contains it, so id "3:English SDH" with label "English" ends up labelled
            // "English SDH".
            if (format.id != null && format.id.contains(":")) {
                String idLabel = format.id.split(":")[1];
                if (idLabel.contains(label)) {
                    label = idLabel;
                }
            }
            // These are Media3 selection flags and autoselect (4) is tested first. An autoselect
            // track is default only when its language name matches the device locale's language in
            // English. A track flagged default (1) alone is always default.
            if ((format.selectionFlags & 4) != 0) {
                isDefault = displayLanguage.equals(languageDisplayName);
            } else if ((format.selectionFlags & 1) != 0) {
                isDefault = true;
            }
            // The format id becomes the caption's file, so the caption can be matched back to its
            // track.
            return new Caption.Builder().isDefault(isDefault).kind(CaptionType.CAPTIONS).file(format.id).label(label).build();
        }
        return null;
    }

    public static Caption withAssetUri(Caption caption) {
        String file = caption.getFile();
        if (!file.startsWith("/") && !file.contains("//")) {
            caption = new Caption.Builder(caption).file("asset:///".concat(file)).build();
        }
        return caption;
    }

    public static boolean isCeaCaption(Format format) {
        return (format != null && format.sampleMimeType != null) && (format.sampleMimeType.equals("application/cea-608") || format.sampleMimeType.equals("application/cea-708"));
    }

    public static MediaItem.SubtitleConfiguration toSubtitleConfiguration(Caption caption) {
        String mimeType;
        String fileMimeType;
        if (caption.getFile() != null && !caption.getFile().isEmpty()) {
            // The MIME type comes from a substring anywhere in the path, tested in the order vtt,
            // then srt/txt, then xml/dfxp. So "a.vtt.xml" counts as WebVTT, and an unknown
            // extension gets an empty MIME type.
            if (!caption.getFile().contains(".vtt")) {
                if (caption.getFile().contains(".srt") || caption.getFile().contains(".txt")) {
                    fileMimeType = "application/x-subrip";
                } else if (!caption.getFile().contains(".xml") && !caption.getFile().contains(".dfxp")) {
                    fileMimeType = "";
                } else {
                    fileMimeType = "application/ttml+xml";
                }
                mimeType = fileMimeType;
            } else {
                mimeType = "text/vtt";
            }
            // The id embeds the caption JSON for fromFormat to restore. Default captions get flag
            // 1 (default) and all others get 4 (autoselect), the same flags fromFormat reads for
            // other tracks.
            return new MediaItem.SubtitleConfiguration.Builder(Uri.parse(caption.getFile())).setId("SIDELOADED" + jsonHelper.toJson(caption)).setMimeType(mimeType).setSelectionFlags(caption.isDefault() ? 1 : 4).setLabel(caption.getLabel()).setLanguage((String) null).build();
        }
        // With no file name to inspect, the MIME type is left empty but the same tagged
        // configuration is built.
        mimeType = "";
        return new MediaItem.SubtitleConfiguration.Builder(Uri.parse(caption.getFile())).setId("SIDELOADED" + jsonHelper.toJson(caption)).setMimeType(mimeType).setSelectionFlags(caption.isDefault() ? 1 : 4).setLabel(caption.getLabel()).setLanguage((String) null).build();
    }

    public static String getSideloadedId(Caption caption) {
        // Same tag format that toSubtitleConfiguration writes into ids, so callers can match
        // tracks to captions.
        return "SIDELOADED" + jsonHelper.toJson(caption);
    }
}
