/*
 * Both public dispatch methods are final and forward to the subclass's dispatchInternal with both
 * flags set to true, so only dispatchInternal differs between senders.
 */
package com.longtailvideo.jwplayer.bridge;

import com.longtailvideo.jwplayer.license.edition.LicensedFeature;

public abstract class JsCallSender {

  public final void dispatch(String eventName) {
    // No options are passed here, so dispatchInternal receives an empty options array.
    dispatchInternal(eventName, true, true);
  }

  public final void dispatchWithOptions(String eventName,
                                        LicensedFeature... options) {
    dispatchInternal(eventName, true, true, options);
  }
  
  public abstract void dispatchInternal(String eventName,
                                           boolean flag,
                                           boolean prepareInternal,
                                           LicensedFeature... options);
  
}
