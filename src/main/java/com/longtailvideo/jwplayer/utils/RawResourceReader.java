/*
 * Reads a raw resource into a UTF-8 string with a single read into a buffer sized by available().
 * The stream is closed on success and on failure, and any close error is attached to the original
 * exception.
 */
package com.longtailvideo.jwplayer.utils;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class RawResourceReader {
    public static String readRawResource(Resources resources, int id) throws IOException {
        InputStream inputStream = resources.openRawResource(id);

        String content;
        try {
            byte[] dataBuffer = new byte[inputStream.available()];
            int bytesRead = inputStream.read(dataBuffer);
            // An empty resource gives a zero-length buffer, read returns 0, and the result is an
            // empty string.
            content = new String(dataBuffer, 0, bytesRead, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable closeException) {
                    e.addSuppressed(closeException);
                }
            }

            throw e;
        }

        inputStream.close();

        return content;
    }
}
