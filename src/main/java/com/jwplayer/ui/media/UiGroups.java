/*
 * Holds a single static, mutable list of UiGroup values, empty at start and shared process-wide.
 */
package com.jwplayer.ui.media;

import com.jwplayer.pub.api.UiGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class UiGroups {
    public static final List<UiGroup> uiGroups = new ArrayList<UiGroup>() {};
}
