/*
 * Holds a mutable list of friendly ad obstructions, created empty, and exposes it through the
 * FriendlyAdObstructions interface. getObstructions returns the backing list itself, so any
 * changes a caller makes to it change this object's state.
 */
package com.jwplayer.api;

import com.jwplayer.pub.api.FriendlyAdObstructions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FriendlyAdObstructionList implements FriendlyAdObstructions {

  public List obstructions;

  public FriendlyAdObstructionList() {
    obstructions = new ArrayList<>();
  }

  @Override
  public final List getObstructionViews() {
    ArrayList arrayList = new ArrayList();
    Iterator it = obstructions.iterator();
    while (it.hasNext()) {
      android.support.v4.media.a_2.a(it.next());
      throw null;
    }
    return arrayList;
  }

  @Override
  public final List getObstructions() {
    return obstructions;
  }
}
