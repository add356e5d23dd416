package com.jwplayer.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jwplayer.ui.ControlsListener;
import pt.iol.tviplayer.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * RadioGroup for use in menu views
 * Maps the menu items and their view IDs
 * so a menu listener can retrieve the item from
 * a RadioGroup's selected view id
 */
public abstract class MenuRadioGroup<T> extends RadioGroup implements ControlsListener {

    /**
     * Map to look up menu items by view IDs
     */
    public Map idToItem;

    /**
     * Reverse of above mapping
     */
    public Map itemToId;

    public MenuRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaps();
    }

    /**
     * View id is the label's hash plus position * 11, made non-negative; e.g. hash 100 at position
     * 2 gives 122. The position term keeps equal labels apart. A null label gets a random UUID,
     * which also becomes the button text.
     */
    public final void addRadioButton(Object item, int position, LayoutInflater inflater, boolean isChecked) {
        String buttonId = getItemLabel(item);
        if (buttonId == null) {
            buttonId = UUID.randomUUID().toString();
        }

        int uncheckedRadioBtnId = Math.abs(buttonId.hashCode() + (position * 11));
        RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.components_menu_radio_button, this, false);
        radioButton.setText(buttonId);
        radioButton.setId(uncheckedRadioBtnId);
        radioButton.setChecked(isChecked);

        // Both maps are filled together so an id finds its item and an item finds its id; a
        // repeated id or item replaces the earlier entry.
        idToItem.put(uncheckedRadioBtnId, item);
        itemToId.put(item, uncheckedRadioBtnId);

        addView(radioButton);
    }

    /**
     * Refresh-able Radio Group will remove all existing views before populating
     */
    public void clear() {
        removeAllViews();
        idToItem.clear();
        itemToId.clear();
        // The checked-change listener is dropped too, so a caller must set it again after
        // populate().
        setOnCheckedChangeListener(null);
    }

    /**
     * Instantiate the maps used for abstracting the menu item generation from the item types being
     * handled
     */
    public void initMaps() {
        idToItem = new HashMap();
        itemToId = new HashMap();
    }

    /**
     * Adds a radio button and mapping for each item.
     * @param items menu items to add mapping for
     * @param currentItem current item that is selected when the menu view is created
     */

    public void populate(List items, Object currentItem) {
        // Clearing first keeps repeated calls from stacking buttons or leaving stale map entries.
        clear();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Items must not be null, since equals() is called on each one; a null currentItem
            // leaves every button unchecked.
            addRadioButton(item, i, layoutInflater, item.equals(currentItem));
        }
    }

    public abstract String getItemLabel(Object item);

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Sends the event from the first button only when the group becomes visible and has
        // buttons.
        if (visibility == View.VISIBLE && getChildCount() > 0) {
            getChildAt(0).sendAccessibilityEvent(8);
        }
    }
}
