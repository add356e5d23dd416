/*
 * Immutable record of a view and what is said about it. It wraps the view in a ViewRef, records
 * the canonical name of the view's class, and keeps the given AdSessionContext and the optional
 * description as they were passed.
 */
package com.iab.omid.library.jwplayer.state;

import android.view.View;

import androidx.annotation.Nullable;

import com.iab.omid.library.jwplayer.adsession.AdSessionContext;
import com.iab.omid.library.jwplayer.ref.ViewRef;

public final class ViewMetadata {
  public final ViewRef adapter;
  public final String className;
  public final AdSessionContext obstructionInfo;
  public final String description;

  private ViewRef getAdapter() {
    return this.adapter;
  }

  private String getClassName() {
    return this.className;
  }

  private AdSessionContext getObstructionInfo() {
    return this.obstructionInfo;
  }

  private String getDescription() {
    return this.description;
  }

  public ViewMetadata(View adView, AdSessionContext obstructionInfo, @Nullable String description) {
    this.adapter = new ViewRef(adView);
    // getCanonicalName returns null for anonymous and local classes, so className can be null.
    this.className = adView.getClass().getCanonicalName();
    this.obstructionInfo = obstructionInfo;
    this.description = description;
  }
}
