/*
 * Generic base for list menus whose entries have type T. It keeps three LiveData holders, for the
 * item list, the selected item and menu visibility, and reports the UiGroup fixed at construction.
 * Attach resets the item list to an empty list, and subclasses fill the holders from player
 * events.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.UiMenu;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ControlsEventDispatcher;

import java.util.ArrayList;

public abstract class ListMenuViewModel<T> extends com.jwplayer.ui.viewmodel.ViewPresenter implements UiMenu {

    public UiGroup group;

    public MutableLiveData itemsLive;
    public MutableLiveData selectedLive;
    public MutableLiveData visibleLive;

    public ListMenuViewModel(ControlsEventDispatcher dispatcher, UiGroup group, CastView view) {
        super(dispatcher, view);

        this.itemsLive = new MutableLiveData();
        this.selectedLive = new MutableLiveData();
        this.visibleLive = new MutableLiveData();

        this.group = group;
    }

    @Override
    public void attach(PlayerConfig playerConfig) {
        super.attach(playerConfig);

        // Each attach starts from an empty, non-null list, so items from an earlier session are
        // not shown.
        this.itemsLive.setValue(new ArrayList<T>());
    }

    public LiveData getItemsLive() {
        return this.itemsLive;
    }

    public LiveData getSelectedLive() {
        return this.selectedLive;
    }

    @Override
    public final UiGroup getGroup() {
        return this.group;
    }

    /**
     * Only calls show(). Subclasses call it first and then apply the chosen item themselves.
     */
    public void onItemSelected(T t) {
        show();
    }
}
