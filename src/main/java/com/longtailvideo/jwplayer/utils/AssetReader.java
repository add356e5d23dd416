/*
 * Reads app assets or arbitrary streams as UTF-8 text, either as one string or as a list of lines.
 * The asset methods open the file, delegate to the matching stream reader and close the stream in
 * finally. Every IOException is printed and turned into an empty or partial result instead of
 * being thrown.
 */
package com.longtailvideo.jwplayer.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class AssetReader {
    public static String readAssetAsString(Context context, String filePath) {
        InputStream inputStream = null;

        String local;
        try {
            inputStream = context.getAssets().open(filePath);
            local = readStreamAsString(inputStream);
            return local;
        } catch (IOException e) {
            e.printStackTrace();
            local = "";
        } finally {
            // Also runs when open threw before any stream existed; closeQuietly skips the null
            // stream in that case.
            closeQuietly(inputStream);
        }

        return local;
    }

    public static String readStreamAsString(InputStream input) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

            // Every line, including the last, gets a trailing newline, so "a\nb" and "a\nb\n" both
            // become "a\nb\n"; "\r\n" endings come back as "\n".
            for (String inputLine; (inputLine = reader.readLine()) != null; stringBuilder.append(inputLine).append("\n")) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return stringBuilder.toString();
    }

    public static void closeQuietly(Closeable... closeables) {

        // Each non-null closeable is closed on its own, so one failure is printed and the rest are
        // still closed.
        for (int i = 0; i < closeables.length; i++) {
            if (closeables[i] != null) {
                try {
                    closeables[i].close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List readAssetLines(Context context, String path) {
        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open(path);
            return readStreamLines(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }

        // Reached only when opening the asset fails, since readStreamLines handles its own read
        // errors.
        return new ArrayList();
    }

    public static List readStreamLines(InputStream inputStream) {
        ArrayList result = new ArrayList();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                result.add(inputLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return result;
    }
}
