// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad service is rebuilt here.
package com.google.android.gms.ads;

/**
 * The error a failed load reports; the stand-in loads report "no fill" (code 3).
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
