/*
 * Runs the related-content feed for a player. It listens for playlist, playlist-item and error
 * events, and when an item starts it loads a feed through RelatedFeedLoader, which answers through
 * the RelatedListener callbacks onFeedData and onFeedLoaded. Loaded items either go to observers
 * as a fresh feed or, once the last playlist item has started, replace the playlist in discovery
 * mode. Items already played are tracked by media id or file and dropped from later feeds. Events
 * reach the controller only after init registers it, and the report methods read the feed state
 * these callbacks leave behind.
 */
package com.longtailvideo.jwplayer.related;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelperFactory;
import com.jwplayer.init.RequestQueueProvider;
import com.jwplayer.pub.api.configuration.RelatedConfig;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.PlaylistEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.bridge.events.errors.ErrorReporter;
import com.longtailvideo.jwplayer.bridge.events.listeners.EventBus2;
import com.longtailvideo.jwplayer.bridge.events.listeners.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.EventType2;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.related.events.DiscoveryPlaylistEvent;
import com.longtailvideo.jwplayer.related.events.ItemListEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class RelatedController implements VideoPlayerEvents.OnErrorListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnPlaylistListener, RelatedListener {

    public final Context context;
    /**
     * Null until init; onPlaylistItem and reportAutoAdvance check for null before reading it.
     */
    public RelatedConfig relatedConfig;
    /**
     * Item the observers were last told about: the first feed item in discovery mode, otherwise
     * the next playlist item.
     */
    public PlaylistItem currentItem;
    /**
     * Feed URL from the config, used when an item yields no usable feed URL of its own.
     */
    public String relatedFile;
    public ErrorReporter errorReporter;
    public final EventBus2 eventBus;
    public final PlaylistEventDispatcher playlistEvents;
    public RelatedFeedLoader loader;
    public RelatedEvents analytics;
    public final List<ItemObserver> observers;
    /**
     * Either "playlist" or "discovery"; sent with every click and shown report.
     */
    public String feedMode;
    public final String mediaIdTag = "MEDIAID";
    /**
     * Set by onPlaylist; onPlaylistItem reads its size, so a playlist event has to arrive before
     * item events.
     */
    public List<PlaylistItem> playlist;
    /**
     * Last feed payload handed over by the loader, attached to analytics payloads and to the
     * discovery playlist event.
     */
    public JSONObject feedData;
    public List<PlaylistItem> relatedItems = new ArrayList();
    public String reason;
    /**
     * Id of the current showing of the feed, created in reportShown and emptied when the feed is
     * hidden, so a click carries the id of the showing it came from.
     */
    public String feedShownId = "";
    /**
     * URL of the last requested feed, reported as relatedFile in analytics.
     */
    public String currentUrl;
    /**
     * Media ids, or file URLs for items without one, of every item started since the last playlist
     * reset.
     */
    public final Set<String> seenIds = new HashSet<>();
    public boolean feedOpen;
    /**
     * Set when the last playlist item starts while no feed items are stored. The next loaded feed then
     * replaces the playlist instead of only updating observers.
     */
    public boolean pendingAdvance = false;
    /**
     * True from requestFeed until onPlaylist resets it; while true, onPlaylistItem issues no new
     * request.
     */
    public boolean loading = false;
    /**
     * While set, one single-item playlist event is absorbed without resetting feed state.
     */
    public boolean ignoreNextPlaylist = false;
    public int selectedIndex = -1;
    public RequestQueueProvider queueProvider;

    public RelatedController(Context context, EventBus2 eventBus, PlaylistEventDispatcher playlistEventDispatcher, ErrorReporter errorReporter, RelatedEvents relatedEvents, RequestQueueProvider requestQueueProvider) {
        this.context = context;
        this.eventBus = eventBus;
        this.playlistEvents = playlistEventDispatcher;
        this.errorReporter = errorReporter;
        this.analytics = relatedEvents;
        this.observers = new ArrayList();
        this.feedMode = "playlist";
        this.queueProvider = requestQueueProvider;
        this.loader = new RelatedFeedLoader(this, this.errorReporter);
    }

    public final void removeObserver(ItemObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Switches to discovery mode: filters out played items, stores the rest, tells the web view
     * about the new playlist and moves observers to its first item.
     */
    private void applyPlaylist(List list) {
        list = this.filterSeen((List<PlaylistItem>) list);
        this.relatedItems = list;
        if (list != null && list.size() > 0) {
            PlaylistItem item = this.currentItem = this.relatedItems.get(0);
            this.feedMode = "discovery";
            DiscoveryPlaylistEvent itemEvent = new DiscoveryPlaylistEvent(item, "discovery");
            ItemListEvent listEvent = new ItemListEvent(this.relatedItems);
            RelatedEvents events = this.analytics;
            List items = this.relatedItems;
            JSONObject currentFeedData = this.feedData;
            JSONObject data = new JSONObject();
            PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();

            try {
                data.put("playlist", helper.listToJson(items));
                data.put("feedData", currentFeedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // relatedFile is passed as null, so the payload carries only playlist, feedData and
            // onclick.
            events.player.triggerEvent("playlist", RelatedEvents.addRelatedFile(data, null));

            // Each observer gets the whole list before the selected item.
            Iterator iterator = this.observers.iterator();

            while(iterator.hasNext()) {
                ItemObserver observer = (ItemObserver)iterator.next();
                observer.onItemsChanged(listEvent);
                observer.onItemChanged(itemEvent);
            }
        } else {
            // A feed that is empty after filtering ends up here and is reported as an error
            // instead of switching playlists.
            this.loader.reportEmptyFeed();
        }

    }

    public final void addObserver(ItemObserver observer) {
        this.observers.add(observer);
    }

    /**
     * The response comes back through the loader, which calls onFeedData and then onFeedLoaded.
     */
    private void requestFeed(String url) {
        this.currentUrl = url;
        this.loading = true;
        RequestQueue queue = RequestQueueProvider.getRequestQueue(this.context);
        // URLs whose last dot segment contains ".xml" are fetched as text and parsed with SAX; all
        // others are requested as JSON.
        if (RelatedUtils.isXmlUrl(url)) {
            Request xmlRequest = this.loader.createXmlRequest(url);
            xmlRequest.setShouldRetryConnectionErrors(true);
            queue.add(xmlRequest);
        } else {
            Request jsonRequest = this.loader.createJsonRequest(url);
            jsonRequest.setShouldRetryConnectionErrors(true);
            queue.add(jsonRequest);
        }
    }

    // Drops items that were already played; once every item was played, starts over with all of them.
    public final List<PlaylistItem> filterSeen(List<PlaylistItem> related) {

        // With nothing seen there is nothing to drop, and a null list is passed back as is.
        if (related == null || this.seenIds.isEmpty()) {
            return related;
        }
        List<PlaylistItem> unseen = new ArrayList<>();
        for (PlaylistItem item : related) {
            // An item is matched by media id when it has one, else by file URL, the same key
            // onPlaylistItem records.
            if ((item.getMediaId() != null && !this.seenIds.contains(item.getMediaId()))
                    || (item.getMediaId() == null && !this.seenIds.contains(item.getFile()))) {
                unseen.add(item);
            }
        }

        // Example: seen {a, b} and feed [a, b] leave nothing unseen, so the set is cleared and [a,
        // b] is returned whole; feed [a, b, c] would give [c].
        if (unseen.isEmpty()) {
            this.seenIds.clear();
            return related;
        }
        return unseen;
    }

    public final void reportClick(String ui, int page, List<PlaylistItem> itemsShown, PlaylistItem target, boolean viewable) {
        // Sends the reason and feedShownId stored by the latest reportShown.
        this.analytics.sendFeedClick(this.reason, this.feedMode, ui, page, itemsShown, target, viewable, this.feedData, this.currentUrl, this.feedShownId);
    }

    public final void refresh() {
        this.applyPlaylist(this.relatedItems);
    }

    public final void reportShown(String reason, String ui, int page, List<PlaylistItem> itemsShown, boolean viewable, int autoTimer) {
        this.reason = reason;
        // Each showing gets a fresh 12-character id that later clicks reuse.
        this.feedShownId = RelatedUtils.generateId();
        this.analytics.sendFeedShown(this.reason, this.feedMode, ui, page, itemsShown, viewable, this.feedData, this.currentUrl, this.feedShownId, autoTimer);
    }

    public final void reportAutoAdvance(boolean visible, String method) {
        // Autoplay is reported only when a config is set and its autoplay mode is exactly
        // "autoplay".
        boolean autoplay = (this.relatedConfig != null && this.relatedConfig.getAutoplayMode().equals("autoplay"));
        if (!visible) {
            // Hiding the feed ends the showing, so clicks made after it carry an empty id.
            this.feedShownId = "";
        }
        this.analytics.sendFeedVisibility(method, this.relatedItems, this.feedData, this.currentUrl, visible, autoplay);
    }

    /**
     * Stores the config and subscribes to player events; nothing else in the controller runs until
     * this has been called.
     */
    public final void init(RelatedConfig config) {
        this.analytics.notifyPlayerReady();
        this.relatedConfig = config;
        this.relatedFile = config.getFile();
        this.currentUrl = this.relatedFile;

        // Removing before adding keeps a repeated init from stacking registrations of this
        // controller.
        this.eventBus.removeListener(EventType2.ERROR, this);
        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST, this);

        this.eventBus.addListener(EventType2.ERROR, this);
        this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.playlistEvents.addListener(PlaylistEventType.PLAYLIST, this);

        // A pending advance from an earlier setup is dropped.
        pendingAdvance = false;
    }

    @Override
    public final void onError(ErrorEvent event) {
        // After any player error the controller stops listening, so no feed is requested again
        // until init runs again.
        this.eventBus.removeListener(EventType2.ERROR, this);
        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST, this);
    }

    @Override
    public final void onPlaylist(PlaylistEvent event) {
        List<PlaylistItem> playlist = event.getPlaylist();
        this.playlist = playlist;
        // An absorbed single-item playlist still replaces the stored playlist; only the reset
        // below is skipped.
        if (this.ignoreNextPlaylist && playlist != null && playlist.size() == 1) {
            this.ignoreNextPlaylist = false;
            return;
        }
        // A new playlist starts over: played ids, stored feed items, the loading flag and any
        // pending advance are all reset.
        this.seenIds.clear();
        this.relatedItems.clear();
        this.loading = false;
        this.pendingAdvance = false;
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent event) {
        // Records the started item in seenIds so later feeds skip it.
        String mediaId = event.getPlaylistItem().getMediaId();
        if (mediaId != null) {
            this.seenIds.add(event.getPlaylistItem().getMediaId());
        } else {
            this.seenIds.add(event.getPlaylistItem().getFile());
        }

        // Nothing happens beyond that unless the item has its own feed URL or a config supplies
        // one.
        if (event.getPlaylistItem().getRelatedFile() != null || this.relatedConfig != null) {
            String feedUrl;
            advance: {
                feedUrl = event.getPlaylistItem().getRelatedFile();
                if (feedUrl == null) {
                    feedUrl = this.relatedConfig.getFile();
                }

                // Example: a feed URL ending in "feeds/MEDIAID" with media id "abc" becomes
                // "feeds/abc"; without a media id the placeholder stays.
                if (feedUrl != null && feedUrl.contains("MEDIAID") && mediaId != null) {
                    feedUrl = feedUrl.replace("MEDIAID", mediaId);
                }

                // playlist must already be set by onPlaylist. At the last index, stored feed items
                // are applied now through refresh; otherwise the feed still to load is marked to
                // replace the playlist. In both cases the next-item notification is skipped.
                int size = this.playlist.size();
                if (event.getIndex() == size - 1) {
                    if (this.loading && this.relatedItems != null && !this.relatedItems.isEmpty()) {
                        this.refresh();
                    } else {
                        this.pendingAdvance = true;
                    }
                    break advance;
                }

                try {
                    // Observers are pointed at the next playlist item in playlist mode; any
                    // exception from the lookup or the observers is swallowed.
                    PlaylistItem nextItem = this.currentItem = this.playlist.get(event.getIndex() + 1);
                    this.feedMode = "playlist";
                    DiscoveryPlaylistEvent itemEvent = new DiscoveryPlaylistEvent(nextItem, "playlist");
                    Iterator iterator = this.observers.iterator();

                    while(iterator.hasNext()) {
                        ((ItemObserver)iterator.next()).onItemChanged(itemEvent);
                    }
                } catch (Exception e) {
                }
            }

            // Only the first item after a playlist reset triggers a request, because loading stays
            // true afterwards.
            if (!this.loading) {
                if (feedUrl != null && !feedUrl.isEmpty()) {
                    this.requestFeed(RelatedUtils.withScheme(feedUrl));
                } else {
                    // An empty or missing item URL falls back to the config's feed URL, and with
                    // neither only a warning is reported.
                    feedUrl = this.relatedFile;
                    if (feedUrl != null && !feedUrl.isEmpty()) {
                        this.requestFeed(RelatedUtils.withScheme(this.relatedFile));
                    } else {
                        this.loader.errorReporter.reportWarning("Related file URI unavailable");
                    }
                }
            }
        }

    }

    @Override
    public final void onFeedLoaded(List related) {
        // When the last item is already playing, the feed replaces the playlist at once.
        if (this.pendingAdvance) {
            this.applyPlaylist(related);
        } else {
            List items;
            // The stored list is cleared and refilled, then replaced by the filtered copy of the
            // new feed.
            if (this.relatedItems != null) {
                items = this.relatedItems;
                items.clear();
            }

            this.relatedItems.addAll(related);
            items = this.filterSeen((List<PlaylistItem>) related);
            this.relatedItems = items;
            ItemListEvent listEvent = new ItemListEvent(items);
            Iterator iterator = this.observers.iterator();

            while(iterator.hasNext()) {
                ItemObserver observer = (ItemObserver)iterator.next();
                // Plain ItemObservers are not told here; only FeedObservers receive items that
                // have not yet become the playlist.
                if (observer instanceof FeedObserver) {
                    ((FeedObserver)observer).onFeedItems(listEvent);
                }
            }
        }

    }

    @Override
    public final void onFeedData(JSONObject feedData) {
        this.feedData = feedData;
    }

    /**
     * Receives a whole new item list and the item now selected; both come from applyPlaylist, the
     * selection alone from onPlaylistItem.
     */
    public interface ItemObserver {
        void onItemsChanged(ItemListEvent itemListEvent);

        void onItemChanged(DiscoveryPlaylistEvent discoveryPlaylistEvent);
    }

    /**
     * Adds a callback for freshly loaded feed items that have not replaced the playlist.
     */
    public interface FeedObserver extends ItemObserver {
        void onFeedItems(ItemListEvent itemListEvent);
    }

}
