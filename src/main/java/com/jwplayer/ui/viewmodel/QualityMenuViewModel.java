/*
 * Quality submenu view model. It listens for level lists, level changes, visual-quality reports
 * and playlist-item transitions, and keeps the level list, the selected level, an auto label and
 * menu visibility in LiveData. When a new level list arrives, it tries to keep the previous choice
 * by finding a matching level and asking the quality controller to switch to it. The menu is
 * visible only when more than one level is loaded. Attach registers the listeners; detach removes
 * them and clears the list and the selection.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.LevelsChangedEvent;
import com.jwplayer.pub.api.events.LevelsEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.VisualQualityEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.adaptive.QualityLevel;
import com.jwplayer.ui.CastView;
import com.jwplayer.webbridge.QualityController;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ControlsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.LevelsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.bridge.events.types.QualityEventType;
import com.longtailvideo.jwplayer.utils.localization.LocalizedStrings;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualityMenuViewModel extends ListMenuViewModel<QualityLevel> implements VideoPlayerEvents.OnLevelsChangedListener, VideoPlayerEvents.OnLevelsListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnVisualQualityListener {

    /**
     * Matches digits followed by p, such as 720p, anywhere in a label, ignoring case.
     */
    public static final Pattern resolutionPattern = Pattern.compile("([0-9]+p)", Pattern.CASE_INSENSITIVE);
    /**
     * Digits, an optional space, then kbps. Tokens are compared as text, so "1500kbps" and "1500
     * kbps" do not count as the same bitrate.
     */
    public static final Pattern bitratePattern = Pattern.compile("([0-9]+ ?kbps)", Pattern.CASE_INSENSITIVE);

    public LocalizedStrings resources;
    public LevelsEventDispatcher levelsEvents;
    public PlaylistEventDispatcher playlistEvents;

    public MutableLiveData selectedLabel;

    /**
     * Used until attach replaces it with the localized default label.
     */
    public String autoLabel = "Auto";
    public QualityController qualityController;

    public QualityMenuViewModel(LocalizedStrings resources, LevelsEventDispatcher levelsEvents, PlaylistEventDispatcher playlistEvents, ControlsEventDispatcher dispatcher, CastView castView, QualityController qualityController) {
        super(dispatcher, UiGroup.SETTINGS_QUALITY_SUBMENU, castView);

        this.resources = resources;
        this.levelsEvents = levelsEvents;
        this.playlistEvents = playlistEvents;
        this.qualityController = qualityController;

        this.selectedLabel = new MutableLiveData();
    }

    /**
     * False for a null, empty or single-level list, which keeps the menu hidden.
     */
    private boolean hasMultipleLevels() {
        return itemsLive.getValue() != null  && ((List) itemsLive.getValue()).size() > 1;
    }

    @Override
    public LiveData getMenuVisibleLive() {
        return visibleLive;
    }

    /**
     * In auto mode with reason AUTO or INITIAL, the label names the level the player picked, for
     * example "Auto - 720p". Otherwise only the auto label is shown. Visibility is recomputed from
     * the stored list.
     */
    @Override
    public void onVisualQuality(VisualQualityEvent event) {
        QualityLevel level = event.getQualityLevel();

        boolean isAuto = event.getReason() == VisualQualityEvent.Reason.AUTO ||
                         event.getReason() == VisualQualityEvent.Reason.INITIAL;

        String text = autoLabel;
        if (event.getMode() == VisualQualityEvent.Mode.AUTO && isAuto) {
            text += " - " + level.getLabel();
        }

        selectedLabel.setValue(text);
        visibleLive.setValue(hasMultipleLevels());
    }

    @Override
    public final void attach(PlayerConfig playerConfig) {
        // The super call has already replaced the list with an empty one, so the menu starts
        // hidden under the auto label.
        super.attach(playerConfig);

        autoLabel = resources.getDefaultLabel();
        levelsEvents.addListener(QualityEventType.LEVELS, this);
        levelsEvents.addListener(QualityEventType.LEVELS_CHANGED, this);
        levelsEvents.addListener(QualityEventType.VISUAL_QUALITY, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);

        this.selectedLabel.setValue(autoLabel);
        this.visibleLive.setValue(false);
    }

    @Override
    public final void detach() {
        super.detach();

        levelsEvents.removeListener(QualityEventType.LEVELS, this);
        levelsEvents.removeListener(QualityEventType.LEVELS_CHANGED, this);
        levelsEvents.removeListener(QualityEventType.VISUAL_QUALITY, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);

        // Clearing the selection means the next onLevels after a re-attach has no earlier choice
        // to match.
        this.itemsLive.setValue(null);
        this.selectedLive.setValue(null);
    }

    // Selects the level and passes its index in the level list to the quality controller
    public void selectLevel(QualityLevel level) {
        // Requires a loaded level list. indexOf uses equals and returns -1 for a level not in the
        // list, which the range check rejects.
        super.onItemSelected(level);

        int idx = ((List) this.itemsLive.getValue()).indexOf(level);
        if (idx >= 0 && idx < ((List) this.itemsLive.getValue()).size()) {
            this.qualityController.setQuality(idx);
        }
    }

    @Override
    // On playlist item transition, clear the level list
    public void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        // selectedLive is kept, so the next onLevels can carry the earlier choice over to the new
        // item's levels.
        this.itemsLive.setValue(null);
        this.visibleLive.setValue(false);
    }

    @Override
    // When levels load, update our live values with the levels and the selected level
    public void onLevels(LevelsEvent event) {
        // Used as it is unless a previously selected level finds a match below.
        int indexToSelect = event.getCurrentQualityIndex();

        // An exact label match anywhere in the list is preferred. Otherwise each level is tried in
        // order against resolution, then bitrate. An earlier level wins on a weaker rule, so from
        // ["720p 1200 kbps", "720p 1500 kbps"] with "720p 1800 kbps" selected, the first is chosen.
        if (this.selectedLive.getValue() != null) {
            QualityLevel activeLevel = (QualityLevel) this.selectedLive.getValue();

            QualityLevel equivalentLevel = null;

            for (QualityLevel level : event.getLevels()) {
                if (level.getLabel().equals(activeLevel.getLabel())) {
                    equivalentLevel = level;
                    break;
                }
            }

            // Runs its checks only when the first loop found nothing, since it otherwise breaks at
            // once. Each level is then tried against resolution and then bitrate before the next
            // level is looked at.
            for (QualityLevel level : event.getLevels()) {
                if (equivalentLevel != null) {
                    break;
                }
                if (level.getLabel().equals(activeLevel.getLabel())) {
                    // Same name -> exact same level
                    equivalentLevel = level;
                    break;
                }

                String levelName = level.getLabel();
                String activeLevelName = activeLevel.getLabel();

                // Extract the resolution token with a regex
                Matcher levelResolutionMatcher = resolutionPattern.matcher(levelName);
                String levelResolution = "";
                if (levelResolutionMatcher.find()) {
                    levelResolution = levelResolutionMatcher.group(1);
                }
                Matcher activeResolutionMatcher = resolutionPattern.matcher(activeLevelName);
                String activeLevelResolution = "";
                if (activeResolutionMatcher.find()) {
                    activeLevelResolution = activeResolutionMatcher.group(1);
                }

                // A label with no resolution token on either side falls through to bitrate. "720P"
                // and "720p" count as the same.
                if (!levelResolution.isEmpty() && !activeLevelResolution.isEmpty()) {
                    // Both matched, comparing tokens
                    if (levelResolution.equalsIgnoreCase(activeLevelResolution)) {
                        // Same resolution. Good enough.
                        equivalentLevel = level;
                        break;
                    }
                }

                // No match, moving to bitrates and repeat.
                // Extract the bitrate token with a regex
                Matcher levelBitrateMatcher = bitratePattern.matcher(levelName);
                String levelBitrate = "";
                if (levelBitrateMatcher.find()) {
                    levelBitrate = levelBitrateMatcher.group(1);
                }
                Matcher activeBitrateMatcher = bitratePattern.matcher(activeLevelName);
                String activeLevelBitrate = "";
                if (activeBitrateMatcher.find()) {
                    activeLevelBitrate = activeBitrateMatcher.group(1);
                }

                if (!levelBitrate.isEmpty() && !activeLevelBitrate.isEmpty()) {
                    // Both matched, comparing tokens
                    if (levelBitrate.equalsIgnoreCase(activeLevelBitrate)) {
                        // Same bitrate. Good enough.
                        equivalentLevel = level;
                        break;
                    }
                }
            }

            // Used when no label rule matched, for example when labels differ and carry neither a
            // p nor a kbps token.
            if (equivalentLevel == null) {
                for (QualityLevel level : event.getLevels()) {
                    if (level.getTrackIndex() == activeLevel.getTrackIndex()) {
                        // First level with the same track index
                        equivalentLevel = level;
                        break;
                    }
                }
            }

            // A switch is requested only when the matched playlist position differs from the
            // active one. That position then becomes the list index passed to updateSelectedLevel.
            if (equivalentLevel != null) {
                if (equivalentLevel.getPlaylistPosition() != activeLevel.getPlaylistPosition()) {
                    // Level switch required
                    this.qualityController.setQuality(equivalentLevel.getPlaylistPosition());
                }

                indexToSelect = equivalentLevel.getPlaylistPosition();
            }
        }

        // The selection is set before the list is published, so observers of itemsLive can already
        // read the matching selection.
        updateSelectedLevel(event.getLevels(), indexToSelect);

        this.itemsLive.setValue(event.getLevels());

        this.visibleLive.setValue(hasMultipleLevels());
    }

    @Override
    // Updates the selected level from the levels changed event
    public void onLevelsChanged(LevelsChangedEvent levelsChangedEvent) {
        if (this.itemsLive.getValue() != null) {
            updateSelectedLevel((List<QualityLevel>) this.itemsLive.getValue(), levelsChangedEvent.getCurrentQuality());
        }

        this.visibleLive.setValue(hasMultipleLevels());
    }

    @Override
    public final void release() {
        super.release();
        this.levelsEvents = null;
        this.playlistEvents = null;
        this.resources = null;
        this.qualityController = null;
    }

    /**
     * An index out of range, such as -1, keeps the previous selection.
     */
    public final void updateSelectedLevel(List levels, int index) {
        // Selects the level at the given index when it is within range
        if (index >= 0 && index < levels.size()) {
            selectedLive.setValue((QualityLevel) levels.get(index));
        }
    }
}
