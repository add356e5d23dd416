/*
 * Builds the HTML page that hosts the web player and loads it into the WebView. It reads a script
 * manifest from assets and injects a script tag for each listed file whose name is on an
 * allow-list, which grows when the IMA or cast modules are present. It then adds the re-encrypted
 * license key and the analytics settings as inline scripts. Every injection works by replacing
 * "</head>", so the container HTML must contain that tag.
 */
package com.jwplayer.webbridge;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import com.jwplayer.api.json.helpers.AnalyticsJsonHelper;
import com.jwplayer.pub.api.license.LicenseUtil;
import com.longtailvideo.jwplayer.analytics.AnalyticsConfig;
import com.longtailvideo.jwplayer.bridge.LicenseKeyProvider;
import com.longtailvideo.jwplayer.bridge.webview.PlayerWebViewClient;
import com.longtailvideo.jwplayer.utils.AssetReader;
import com.longtailvideo.jwplayer.utils.OptionalModule;
import com.longtailvideo.jwplayer.utils.crypto.KeyCipher;

import java.util.ArrayList;
import java.util.List;

public final class WebPlayerLoader {

  public final Context context;
  public final WebView webView;
  public final PlayerWebViewClient hostConfig;
  public final LicenseKeyProvider licenseKeys;
  public final AnalyticsConfig analyticsSettings;
  public final LicenseUtil licenseUtil;
  public final KeyCipher cipher;
  public final AssetReader assetReader;
  public final AnalyticsJsonHelper analyticsJsonHelper;

  public WebPlayerLoader(Context context,
                         WebView webView,
                         PlayerWebViewClient hostConfig,
                         LicenseKeyProvider licenseKeys,
                         AnalyticsConfig analyticsSettings,
                         LicenseUtil licenseUtil,
                         KeyCipher cipher,
                         AssetReader assetReader,
                         AnalyticsJsonHelper analyticsJsonHelper) {
    this.context = context;
    this.webView = webView;
    this.hostConfig = hostConfig;
    this.licenseKeys = licenseKeys;
    this.analyticsSettings = analyticsSettings;
    this.licenseUtil = licenseUtil;
    this.cipher = cipher;
    this.assetReader = assetReader;
    this.analyticsJsonHelper = analyticsJsonHelper;
  }

  public final void loadPlayerHtml() {
    List<String> manifestLines = AssetReader.readAssetLines(context, "jwplayer/manifest");
    List<String> sources = new ArrayList<>();
    for (String line : manifestLines) {
      // skip blank lines and comment lines
      if (!line.isEmpty() && !line.startsWith("#")) {
        sources.add(line);
      }
    }
    List<String> urlParts = new ArrayList<>();
    for (String src : sources) {
      // lastIndexOf returns -1 when there is no slash, and adding 1 keeps the whole line. So
      // "js/vast.js" yields "vast.js" and "vast.js" stays as it is.
      int index = src.lastIndexOf("/") + 1;
      String url = src.substring(index);
      urlParts.add(url);
    }

    final String licenseKey = licenseUtil.getLicenseKey(context);

    String baseUrl;
    String playerContainerAssetPath;

    // The debug container asset is used in every case. The base URL ends in the same file name, so
    // relative script src values resolve against its directory.
    playerContainerAssetPath = "jwplayer/jwplayer_container_debug.html";
    baseUrl = "https://player-assets.example/assets/jwplayer" + "/" + "jwplayer_container_debug.html";

    String playerContainerHtml = AssetReader.readAssetAsString(context, playerContainerAssetPath);

    // A script is injected only if it is both in the manifest and on this list. Names that appear
    // in only one of the two are skipped.
    List<String> fetchableScriptNames = new ArrayList<>();
    fetchableScriptNames.add("mobile_workarounds.js");
    fetchableScriptNames.add("jwplayer.js");
    fetchableScriptNames.add("jwplayer.core.js");
    fetchableScriptNames.add("vast.js");
    fetchableScriptNames.add("jwpsrv.js");
    fetchableScriptNames.add("html5_provider_mobile.js");
    fetchableScriptNames.add("native_provider_pool.js");
    fetchableScriptNames.add("native-playlistItem-callback.js");
    fetchableScriptNames.add("related-sdk.js");
    fetchableScriptNames.add("skippable-ad-vmap-extension.js");
    if (OptionalModule.IMA.isModuleAvailable()) {
      fetchableScriptNames.add("dai-plugin-sdk.js");
      fetchableScriptNames.add("ima-plugin-sdk.js");
    }
    if (OptionalModule.CHROMECAST.isModuleAvailable()) {
      fetchableScriptNames.add("casting-provider-sdk.js");
      fetchableScriptNames.add("casting-plugin-sdk.js");
    }

    // Each tag goes just before "</head>", after the ones already added, so tags keep manifest
    // order. String.replace rewrites every "</head>" occurrence.
    for (String scriptName : urlParts) {
      if (fetchableScriptNames.contains(scriptName)) {
        String scriptTag =
            "<script" +
                " type=\"text/javascript\"" +
                " src=\"" + scriptName + "\"" +
                "></script>";
        playerContainerHtml =
            playerContainerHtml.replace("</head>", scriptTag + "</head>");
      }
    }

    // The stored key is decrypted with the provider's decryption key, re-encrypted with its
    // encryption key, and Base64-encoded with NO_WRAP so it fits in one JavaScript string literal.
    // A null encrypt result is concatenated as the text null.
    String plainKey = KeyCipher.decrypt(licenseKey, licenseKeys.getDecryptionKey());
    byte[] smsg = KeyCipher.encrypt(plainKey, licenseKeys.getEncryptionKey());
    String jwKey = smsg == null ? null : Base64.encodeToString(smsg, Base64.NO_WRAP);
    // The replacement ends with "</head>" to put back the tag it consumes, which keeps the next
    // injection working.
    String keyScript = "<script>jwplayer.key='" + jwKey + "';</script></head>";
    playerContainerHtml = playerContainerHtml.replace("</head>", keyScript);

    // The analytics config is serialized and assigned to the global analyticsValues, after the key
    // script and before "</head>".
    String analytics = AnalyticsJsonHelper.toJson(analyticsSettings).toString();
    String scriptTag = "<script>" +
        "analyticsValues=" + analytics + ";" +
        "</script></head>";
    playerContainerHtml = playerContainerHtml.replace("</head>", scriptTag);

    // Passing a base URL gives relative script sources something to resolve against. "about:blank"
    // is passed as the history URL.
    this.webView.loadDataWithBaseURL(baseUrl, playerContainerHtml, "text/html", "UTF-8", "about:blank");
  }
}
