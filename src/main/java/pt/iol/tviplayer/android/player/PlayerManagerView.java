package pt.iol.tviplayer.android.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.view.JWPlayerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.RecommendedItem;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.events.OnRecommendedClickEvent;
import pt.iol.tviplayer.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The player of the VOD and live screens. It holds the SDK's player view and its player, loads
 * the VOD, live item or URL it is given, hands fullscreen to a FullScreenHandler_NoRotation, seeks a
 * VOD to the saved resume position and writes the watched position for the continue-watching sync.
 */
public class PlayerManagerView extends FrameLayout {

    /**
     * Given by the player screens; they ask for nothing more than being kept.
     */
    public interface OnFullscreenListener {
    }

    public interface BackButtonListener {
    }

    private final JWPlayerView playerView;
    private final JWPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    private Fragment fragment;
    private Activity activity;
    private ConstraintLayout layoutParent;
    private VideoErrorView errorView;
    private StickyListHeadersListView stickyListView;
    private OnFullscreenListener onFullscreenListener;
    private BackButtonListener backButtonListener;
    private FullScreenHandler_NoRotation fullscreenHandler;

    private Multimedia multimedia;
    private List<RecommendedItem> recommendedItems = new ArrayList<>();
    /**
     * True when the VOD was started by the player itself (the next recommended item) rather than
     * by the user.
     */
    private boolean autoPlay;
    private LiveItem liveItem;
    private Programa programa;
    private String adTag;
    /**
     * Whether the player was playing when the screen paused, so that resuming plays it again.
     */
    private boolean playOnResume;

    public PlayerManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new JWPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = playerView.getPlayer();
    }

    public JWPlayer getPlayer() {
        return player;
    }

    public Multimedia getMultimedia() {
        return multimedia;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        installFullscreenHandler();
    }

    public void setLayoutParent(ConstraintLayout layoutParent) {
        this.layoutParent = layoutParent;
        installFullscreenHandler();
    }

    public void setErrorView(VideoErrorView errorView) {
        this.errorView = errorView;
        installFullscreenHandler();
    }

    public void setStickyListView(StickyListHeadersListView stickyListView) {
        this.stickyListView = stickyListView;
        installFullscreenHandler();
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        this.onFullscreenListener = listener;
    }

    public void setBackButtonListener(BackButtonListener listener) {
        this.backButtonListener = listener;
    }

    /**
     * Builds the fullscreen handler from the views given so far. The container is the layout parent,
     * or else this view's own ConstraintLayout parent; without one, or without an activity, no
     * handler is set yet. While fullscreen the handler is kept, so that leaving restores the layout
     * it saved.
     */
    private void installFullscreenHandler() {
        ConstraintLayout container = layoutParent;
        if (container == null && getParent() instanceof ConstraintLayout) {
            container = (ConstraintLayout) getParent();
        }
        if (activity == null || container == null || player.getFullscreen()) {
            return;
        }
        fullscreenHandler = new FullScreenHandler_NoRotation(activity, playerView, container, multimedia, errorView, stickyListView) {
            @Override
            public void onFullscreenRequested() {
                super.onFullscreenRequested();
                markFullscreen(true);
            }

            @Override
            public void onFullscreenExitRequested() {
                super.onFullscreenExitRequested();
                markFullscreen(false);
            }
        };
        player.setFullscreenHandler(fullscreenHandler);
    }

    /**
     * Tells the screen whether the player is fullscreen: the phone fragments through isFullscreen,
     * the tablet ones through isInitialized, which their back handling reads.
     */
    private void markFullscreen(boolean fullscreen) {
        if (fragment instanceof FragmentPlayer) {
            ((FragmentPlayer) fragment).isFullscreen = fullscreen;
        } else if (fragment instanceof FragmentPlayerTablet) {
            ((FragmentPlayerTablet) fragment).isInitialized = fullscreen;
        }
    }

    public void enterFullscreen() {
        player.setFullscreen(true, true);
    }

    public void exitFullscreen() {
        player.setFullscreen(false, true);
    }

    /**
     * Landscape is fullscreen, portrait is not.
     */
    public void setFullscreen(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen();
        }
    }

    /**
     * Loads a VOD without starting it (playClip starts it, once access and parental checks pass)
     * and keeps the recommended items, the first of which follows it when it ends.
     */
    public void playVod(Multimedia multimedia, List<RecommendedItem> recommendedItems, boolean autoPlay) {
        writeProgress();
        handler.removeCallbacks(completionCheck);
        this.multimedia = multimedia;
        this.recommendedItems = recommendedItems != null ? new ArrayList<>(recommendedItems) : new ArrayList<RecommendedItem>();
        this.autoPlay = autoPlay;
        liveItem = null;
        programa = null;
        if (fullscreenHandler != null) {
            fullscreenHandler.setMultimedia(multimedia);
        }
        adTag = multimedia != null ? buildVodAdTag(multimedia) : null;
        if (multimedia != null) {
            load(multimedia.getUrl(), multimedia.getTitle(), multimedia.getTitleProgram(), multimedia.getId(), multimedia.getCover(),
                    multimedia.getDuration(), false);
        }
    }

    /**
     * Starts the VOD, loading it first when another one is loaded, from the resume position the
     * continue-watching rail saved (CAV_PROGRESS, in seconds), which is used once.
     */
    public void playClip(Multimedia multimedia) {
        if (multimedia == null) {
            return;
        }
        PlaylistItem item = player.getPlaylistItem();
        if (this.multimedia == null || item == null || !TextUtils.equals(item.getMediaId(), multimedia.getId())) {
            playVod(multimedia, recommendedItems, autoPlay);
        }
        SharedPreferences preferences = Utils.getPreferences(getContext());
        int resumePosition = preferences.getInt("CAV_PROGRESS", 0);
        if (resumePosition > 0) {
            preferences.edit().remove("CAV_PROGRESS").apply();
            player.seek(resumePosition);
        }
        player.play();
        scheduleCompletionCheck();
    }

    /**
     * Takes the live channel and its programme on air. With prepare, or for another channel, the
     * stream is stopped so that playUrl starts it again; otherwise the stream goes on.
     */
    public void playLive(LiveItem liveItem, Programa programa, boolean prepare) {
        boolean sameChannel = this.liveItem != null && liveItem != null && TextUtils.equals(this.liveItem.getId(), liveItem.getId());
        if (multimedia != null) {
            writeProgress();
            handler.removeCallbacks(completionCheck);
            multimedia = null;
            recommendedItems = new ArrayList<>();
        }
        this.liveItem = liveItem;
        this.programa = programa;
        if (fullscreenHandler != null) {
            fullscreenHandler.setMultimedia(null);
        }
        adTag = liveItem != null ? buildLiveAdTag(liveItem) : null;
        if (prepare || !sameChannel) {
            player.stop();
        }
    }

    /**
     * Plays a stream URL, under the live channel when one was given. A URL that already plays goes
     * on as it is.
     */
    public void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PlaylistItem item = player.getPlaylistItem();
        if (item != null && url.equals(item.getFile()) && player.getState() == PlayerState.PLAYING) {
            return;
        }
        String title = liveItem != null ? liveItem.getTitulo() : null;
        String description = programa != null ? programa.getTitulo() : null;
        String mediaId = liveItem != null ? liveItem.getId() : null;
        String image = liveItem != null ? liveItem.getCapaCurrentProgram() : null;
        load(url, title, description, mediaId, image, 0, true);
    }

    private void load(String url, String title, String description, String mediaId, String image, int duration, boolean autostart) {
        PlaylistItem.Builder item = new PlaylistItem.Builder()
                .file(url)
                .title(title)
                .description(description)
                .mediaId(mediaId)
                .image(image)
                .duration(duration);
        if (adTag != null) {
            item.adSchedule(Collections.singletonList(new AdBreak.Builder().tag(adTag).offset("pre").build()));
        }
        player.setConfig(new PlayerConfig.Builder()
                .playlist(Collections.singletonList(item.build()))
                .autostart(autostart)
                .build());
    }

    /**
     * The pre-roll for a VOD, for a user without a subscription (subscribers watch without ads).
     */
    private String buildVodAdTag(Multimedia multimedia) {
        if (UserService.isSubscribed()) {
            return null;
        }
        String contentUrl = getResources().getString(R.string.partilhaVideo, multimedia.getId());
        if (!TextUtils.isEmpty(multimedia.getTitleProgram())) {
            return PublicityTags.buildVideoVastUrlForSlug(getContext(), multimedia.getTitleProgram(), "pre", contentUrl);
        }
        return PublicityTags.buildVideoVastUrlByPosition(getContext(), "pre", contentUrl);
    }

    /**
     * The pre-roll for a live channel with an ad unit, for a user without a subscription. A channel
     * whose ads come inside its stream (pubDai) gets none from the player.
     */
    private String buildLiveAdTag(LiveItem liveItem) {
        if (UserService.isSubscribed() || liveItem.isPubDai() || TextUtils.isEmpty(liveItem.getAdUnit())) {
            return null;
        }
        String channel = !TextUtils.isEmpty(liveItem.getTitulo()) ? liveItem.getTitulo() : liveItem.getAdUnit();
        return PublicityTags.buildLiveVastUrlBySlug(getContext(), channel, "pre", null, liveItem.getAdUnit());
    }

    public boolean isPaused() {
        return player.getState() == PlayerState.PAUSED;
    }

    /**
     * The screen went to the background: the player pauses and the watched position is written.
     */
    public void pauseLifecycle() {
        playOnResume = player.getState() == PlayerState.PLAYING;
        player.pause();
        handler.removeCallbacks(completionCheck);
        writeProgress();
    }

    public void resumeLifecycle() {
        if (playOnResume) {
            playOnResume = false;
            player.play();
            scheduleCompletionCheck();
        }
    }

    /**
     * Writes the watched position and stops the player; a later playVod or playLive loads it again.
     */
    public void releasePlayer() {
        writeProgress();
        handler.removeCallbacks(completionCheck);
        playOnResume = false;
        player.stop();
    }

    /**
     * This view plays in the foreground only and starts no background service, so there is none to
     * stop.
     */
    public void stopPlayerService() {
    }

    /**
     * The state is read again every second while a VOD loads, buffers, plays or is paused, so the
     * check follows the position through seeks and pauses.
     */
    private void scheduleCompletionCheck() {
        handler.removeCallbacks(completionCheck);
        PlayerState state = player.getState();
        if (multimedia != null && (state == PlayerState.PLAYING || state == PlayerState.PAUSED
                || state == PlayerState.BUFFERING || state == PlayerState.IDLE)) {
            handler.postDelayed(completionCheck, 1000);
        }
    }

    /**
     * At the end of a VOD the position is written as watched to the end, and the first recommended
     * item is chosen to follow it.
     */
    private void checkCompletion() {
        if (player.getState() != PlayerState.COMPLETE) {
            scheduleCompletionCheck();
            return;
        }
        writeProgress();
        if (!recommendedItems.isEmpty() && recommendedItems.get(0) != null) {
            EventBus.getDefault().post(new OnRecommendedClickEvent(recommendedItems.get(0).getId(), true));
        }
    }

    /**
     * Adds the VOD's watched position to the current profile's pending progress (_tviplayer_pcav,
     * a list of SyncVideoProgressBody) and sets pcav_updated, where the home rails and
     * TVIPlayerApp.syncContinueWatching2 read it. Nothing is written without a VOD, a position or
     * a current profile.
     */
    private void writeProgress() {
        if (multimedia == null || multimedia.getId() == null) {
            return;
        }
        int position = (int) player.getPosition();
        MultiProfilesResponse profile = Utils.getCurrentProfile(getContext());
        if (position <= 0 || profile == null || profile.getId() == null) {
            return;
        }
        int duration = multimedia.getDuration() > 0 ? multimedia.getDuration() : (int) player.getDuration();
        double percent = duration > 0 ? Math.min(1.0, (double) position / duration) : 0;
        String pubDate = multimedia.getDate() != 0 ? String.valueOf(multimedia.getDate()) : null;
        VideoProgressInfoDTO video = multimedia.getEpisodeNumber() > 0
                ? new VideoProgressInfoDTO(System.currentTimeMillis(), multimedia.getTitle(), multimedia.getCover(), position, multimedia.getId(),
                        percent, multimedia.getUrl(), multimedia.getEpisodeNumber(), multimedia.getTitleProgram(), duration, pubDate)
                : new VideoProgressInfoDTO(System.currentTimeMillis(), multimedia.getTitle(), multimedia.getCover(), position, multimedia.getId(),
                        percent, multimedia.getUrl(), multimedia.getTitleProgram(), duration, pubDate);

        List<SyncVideoProgressBody> pending = new ArrayList<>();
        List stored = Utils.getPendingVideoProgress(getContext());
        if (stored != null) {
            pending.addAll(stored);
        }
        SyncVideoProgressBody body = null;
        for (SyncVideoProgressBody candidate : pending) {
            if (profile.getId().equals(candidate.getPerfilId())) {
                body = candidate;
                break;
            }
        }
        if (body == null) {
            body = new SyncVideoProgressBody(profile.getId(), new VideoProgressInfoDTO[0]);
            pending.add(body);
        }
        List<VideoProgressInfoDTO> videos = new ArrayList<>();
        if (body.getVideos() != null) {
            videos.addAll(Arrays.asList(body.getVideos()));
        }
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (multimedia.getId().equals(videos.get(i).getId())) {
                videos.remove(i);
            }
        }
        videos.add(video);
        body.setVideos(videos.toArray(new VideoProgressInfoDTO[0]));

        Utils.getPreferences(getContext()).edit()
                .putString("_tviplayer_pcav", new Gson().toJson(pending))
                .putBoolean("pcav_updated", true)
                .apply();
    }
}
