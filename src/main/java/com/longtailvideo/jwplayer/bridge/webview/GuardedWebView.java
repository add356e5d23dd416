/*
 * A WebView that stops accepting loads and script evaluation once destroyed. destroy sets a flag
 * after the platform teardown, and every loading override and evaluateJavascript check that flag
 * and silently drop the call. It also refuses overscroll.
 */
package com.longtailvideo.jwplayer.bridge.webview;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Map;

public final class GuardedWebView extends WebView {
   /**
    * False until destroy runs and never reset afterward, so any later load or script call on this
    * instance is a no-op.
    */
   public boolean destroyed;

   public GuardedWebView(Context context) {
      super(context);
   }

   @Override
   public final void loadData(@NonNull String data, String mimeType, String encoding) {
      if (!this.destroyed) {
         super.loadData(data, mimeType, encoding);
      }

   }

   @Override
   public final void loadDataWithBaseURL(String baseUrl, @NonNull String data, String mimeType, String encoding, String historyUrl) {
      if (!this.destroyed) {
         super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
      }

   }

   @Override
   public final void postUrl(@NonNull String url, @NonNull byte[] postData) {
      if (!this.destroyed) {
         super.postUrl(url, postData);
      }

   }

   @Override
   public final void loadUrl(@NonNull String url, @NonNull Map additionalHttpHeaders) {
      if (!this.destroyed) {
         super.loadUrl(url, additionalHttpHeaders);
      }

   }

   @Override
   public final void loadUrl(@NonNull String url) {
      if (!this.destroyed) {
         super.loadUrl(url);
      }

   }

   /**
    * The flag is set after super.destroy, so calls made during the platform teardown itself still
    * pass through.
    */
   @Override
   public final void destroy() {
      super.destroy();
      this.destroyed = true;
   }

   /**
    * When the call is dropped, resultCallback is never invoked, so a caller waiting on it gets no
    * value.
    */
   @Override
   public final void evaluateJavascript(@NonNull String script, ValueCallback resultCallback) {
      if (!this.destroyed) {
         super.evaluateJavascript(script, resultCallback);
      }

   }

   /**
    * Returning false reports that no overscroll happened and skips the default overscroll
    * handling.
    */
   @Override
   public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
      return false;
   }
}
