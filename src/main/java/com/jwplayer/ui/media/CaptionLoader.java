/*
 * Reads caption text from app assets or local files, and sorts a caption URL by its prefix into an
 * asset, cache or external source. Callers use getSourceType to choose between readAssetFile,
 * which needs the held Context's asset manager, and the static readLocalFile; external URLs are
 * not read here. Both readers return an empty string when reading fails. They decode as UTF-8 only
 * for caption and chapter kinds.
 */
package com.jwplayer.ui.media;

import android.content.Context;

import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class CaptionLoader {
    public final Context context;

    public CaptionLoader(Context context) {
        this.context = context;
    }

    public static SourceType getSourceType(String url) {
        if (url.startsWith("//") || url.startsWith("http://") || url.startsWith("https://")) {
            return SourceType.EXTERNAL;
        }
        else if (url.contains("file:") || url.contains("cache")) {
            return SourceType.CACHE;
        }
        else {
            return SourceType.ASSET;
        }
    }

    /**
     * Open and read errors are printed and swallowed, and the method then returns "".
     */
    public final String readAssetFile(String filepath, Caption caption) {
        String assetString = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filepath);
            // The buffer is sized from available() and filled with a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            if (isTextCaption(caption)) {
                assetString = new String(buffer, StandardCharsets.UTF_8);
            }
            else {
                assetString = new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when opening succeeded but reading
            // threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return assetString;
    }

    /**
     * Static because it needs no Context. A path that does not exist returns "" without any
     * exception.
     */
    public static String readLocalFile(String filepath, Caption caption) {
        String fileString = "";
        File file = new File(filepath);
        try {
            if (file.exists()) {
                int size;
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);

                    if (isTextCaption(caption)) {
                        fileString = new String(buffer, StandardCharsets.UTF_8);
                    }
                    else {
                        fileString = new String(buffer);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileString;
    }

    // Captions and chapters are decoded as UTF-8, other kinds with the platform charset.
    public static boolean isTextCaption(Caption caption) {
        // A null caption returns false, so its text is decoded with the platform charset.
        return caption != null && (caption.getKind() == CaptionType.CAPTIONS || caption.getKind() == CaptionType.CHAPTERS);
    }

    public enum SourceType {
        ASSET, CACHE, EXTERNAL
    }
}
