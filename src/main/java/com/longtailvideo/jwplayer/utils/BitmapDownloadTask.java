/*
 * Downloads an image over HTTP on an AsyncTask background thread and passes the decoded Bitmap, or
 * null, to a callback on the UI thread. The callback is held through a weak reference, so a
 * callback that has been garbage-collected is not called. downloadBitmap can also be called
 * directly and synchronously.
 */
package com.longtailvideo.jwplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask {
    public WeakReference callbackRef;

    public BitmapDownloadTask(BitmapCallback callback) {
        callbackRef = new WeakReference(callback);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return downloadBitmap((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        Bitmap theBitmap = (Bitmap) result;
        // Skips delivery when the callback was collected while the download ran.
        if (callbackRef.get() != null) {
            ((BitmapCallback) callbackRef.get()).onBitmapLoaded(theBitmap);
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static Bitmap downloadBitmap(String... params) {
        // Any argument count other than one, or a null URL, returns null without touching the
        // network.
        if (params.length == 1 && params[0] != null) {
            URL imageURL;
            try {
                imageURL = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            Bitmap theBmp = null;

            try {
                urlConnection = (HttpURLConnection) imageURL.openConnection();
                // Any status other than 200 leaves theBmp null; decodeStream also returns null for
                // data it cannot decode.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    theBmp = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after success or an IOException alike: the connection is disconnected
                // first, then the stream is closed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return theBmp;
        } else {
            return null;
        }
    }
}
