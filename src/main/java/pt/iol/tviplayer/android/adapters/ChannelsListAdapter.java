/*
 * Binds live-channel rows in a RecyclerView, each showing the current program title, channel logo,
 * a progress bar and a cover image. Rows for two hard-coded channel ids can also play a muted HLS
 * preview over Wi-Fi. setItems builds the players list in step with items, so a row's player is
 * found by its position. onBindViewHolder hands that player to showPreview, which goes through
 * loadPreview to either a cached token or fetchToken; both paths end in startPlayback. Each
 * started preview registers a PlaybackStateListener that hides the cover once the stream is ready,
 * and detachListeners, releasePlayers and reset undo that state.
 */
package pt.iol.tviplayer.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsListAdapter extends RecyclerView.Adapter<ChannelsListAdapter.ViewHolder> {

    public final Context context;

    public List<LiveItem> items;

    public List<PlayerView> playerViews = new LinkedList<>();

    public List<ImageView> previewViews = new LinkedList<>();
    public List<ExoPlayer> players = new LinkedList<>();
    /**
     * Each entry is added by startPlayback and removed again by detachListeners.
     */
    public List<ChannelsListAdapter.PlaybackStateListener> listeners = new LinkedList<>();
    public View.OnClickListener clickListener;
    /**
     * Preview players are built and previews are shown only while this flag is false.
     */
    public boolean previewsEnabled;
    /**
     * Used to build the players and to read preferences; when it is null, setItems creates no
     * players.
     */
    public MainActivity activity;

    public ChannelsListAdapter(Context context, List<LiveItem> items, MainActivity activity, boolean previewsEnabled) {
        this.context = context;
        this.activity = activity;
        this.previewsEnabled = previewsEnabled;
        setItems(items);
    }

    /**
     * Swaps the list without notifying the RecyclerView. When previewsEnabled is false it also
     * rebuilds players so that players.get(i) belongs to items.get(i). The old players are not
     * released here; reset, through releasePlayers, is the step that frees them.
     */
    public void setItems(List<LiveItem> items) {
        this.items = items;

        if (!previewsEnabled) {
            players = new LinkedList<>();
            listeners = new LinkedList<>();

            // One preview player per channel that supports live previews, at the channel's row
            for (LiveItem item : this.items) {
                if (activity != null && (item.getId().equalsIgnoreCase("554a58200cf203057812d86b") || item.getId().equalsIgnoreCase("618427ce0cf2648aa1626c36"))) {
                    players.add(new ExoPlayer.Builder(activity).build());
                } else {
                    players.add(null);
                }
            }
        }
    }

    /**
     * Frees every preview player and forgets the listeners, then leaves an empty item list so
     * getItemCount returns 0. The caller still has to notify the RecyclerView.
     */
    public void reset() {
        if (!previewsEnabled) {
            releasePlayers();

            players = new LinkedList<>();
            listeners = new LinkedList<>();
        }

        items = new ArrayList<>();
    }

    /**
     * Players sit at their channel's row (null for rows without a preview). Every built player is
     * detached from the listeners and released.
     */
    public void releasePlayers() {
        for (int i = 0; i < players.size(); i++) {
            ExoPlayer player = players.get(i);

            if (player != null) {
                for (PlaybackStateListener listener : listeners)
                    player.removeListener(listener);
                player.release();
            }
        }
    }

    /**
     * Inflates homedireto_row with the adapter's context, not attached to the parent, so that the
     * RecyclerView can add it itself.
     */
    @Override
    public ChannelsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.homedireto_row,parent, false);

        return new ChannelsListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelsListAdapter.ViewHolder holder, int position) {
        LiveItem li = this.items.get(position);

        // bindProgramTitle sets the light font, so the semi-bold font is applied after it to take
        // effect.
        bindProgramTitle(holder.programTitle, li.getCurrentProgram());
        holder.programTitle.setTypeface(Utils.getSemiBoldFont(context));
        holder.channelLogo.setScaleType(ImageView.ScaleType.FIT_START);
        loadChannelLogo(li.getLogo(), holder.channelLogo);
        holder.progressBar.setMax(100);
        setProgressValue(li.getPercent(), holder.progressBar);
        loadProgramImage(li.getCapaCurrentProgram(), holder.programCover);

        // Rows are recycled, so every bind first restores the plain state before showPreview may
        // turn a preview on. Without this step, a player from the row this view showed before
        // could hide the new row's cover when it reaches STATE_READY.
        detachListeners(holder.programCover);
        holder.programCover.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.GONE);

        if (clickListener != null) {
            // The card carries its LiveItem as its tag, so the shared click listener can tell
            // which channel was tapped.
            holder.cardLayout.setTag(li);
            holder.cardLayout.setOnClickListener(clickListener);
        }
        // players.get(position) assumes setItems built players from this same items list. The ids
        // match those in setItems, so the player here is non-null whenever activity was set.
        if (!previewsEnabled && (li.getId().equalsIgnoreCase("554a58200cf203057812d86b") || li.getId().equalsIgnoreCase("618427ce0cf2648aa1626c36"))) {
            final ExoPlayer player = players.get(position);

            // Previews start only on a connected Wi-Fi network; otherwise the row keeps its static
            // cover.
            if (isWifiConnected(context)) {
                showPreview(context, player, holder.programCover, holder.videoView, li);
            }
        }
    }

    /**
     * Does nothing unless both a view and a player exist. The player is muted and its controller
     * hidden before the stream is loaded. Playback itself starts later in startPlayback, possibly
     * after a network round trip for the token.
     */
    public final void showPreview(Context context, final ExoPlayer player, ImageView cover, PlayerView playerView, LiveItem li) {
        if (playerView != null && player != null) {
            playerView.setVisibility(View.VISIBLE);
            player.setVolume(0f);
            playerView.setPlayer(player);
            playerView.hideController();
            loadPreview(context, player, cover, li.getPreviewUrl());
            playerViews.add(playerView);
            previewViews.add(cover);
        }
    }

    /**
     * Ties one player's state changes to one cover image; detachListeners finds a holder's
     * listeners by comparing this view by identity.
     */
    public class PlaybackStateListener implements Player.Listener {
        public ImageView view;

        public PlaybackStateListener(ImageView view) {
            this.view = view;
        }

        // The cover image stays visible until the preview is ready to play
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_BUFFERING:
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    if (view != null)
                        view.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Reads the token and its save time written by fetchToken. The window is 1000*60*60*20 =
     * 72,000,000 ms. A missing timestamp defaults to 0, which makes the elapsed time far larger
     * than the window, so the method returns an empty string and loadPreview fetches a new token;
     * unreadable preferences give the same result.
     */
    public final String getCachedToken() {
        SharedPreferences preferences = Utils.getPreferences(activity);

        if (preferences != null) {
            // A stored token is reused for 20 hours
            if ((new Date().getTime() - preferences.getLong("videowmsts", 0)) < (1000 * 60 * 60 * 20)) {
                final String token = preferences.getString("videowmstk", "");
                return token;
            }
        }

        return "";
    }

    /**
     * An empty token triggers fetchToken; otherwise playback starts at once with the cached one.
     */
    public final void loadPreview(Context context, final ExoPlayer player, ImageView cover, String url) {
        final String token = getCachedToken();

        if (token != null && !token.isEmpty()) {
            startPlayback(context, player, cover, url, token);
        } else {
            fetchToken(context, player, cover, url);
        }
    }

    /**
     * These static helpers let the anonymous Retrofit callback in fetchToken reach the adapter's
     * activity and startPlayback through ChannelsListAdapter.this.
     */
    public static MainActivity getActivity(ChannelsListAdapter channelsListAdapter) {
        return channelsListAdapter.activity;
    }

    public static void playStream(ChannelsListAdapter channelsListAdapter, Context context,  ExoPlayer player, ImageView cover, String url, String token) {
        channelsListAdapter.startPlayback(context, player, cover, url, token);
    }

    /**
     * Requests a new token for this device's ANDROID_ID. On a successful, non-empty body, the
     * token and the current time are stored with commit, which writes synchronously so
     * getCachedToken can reuse them, and playback then starts. HTTP errors, empty bodies, read
     * exceptions and network failures all end silently, leaving the cover in place with no
     * listener registered.
     */
    public final void fetchToken(Context context, final ExoPlayer player, ImageView cover, String url) {
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        APIClient.INSTANCE.getWMSToken2(deviceId, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();

                    if (body != null) {
                        try {
                            final String newtoken = body.string();

                            if (newtoken != null && !newtoken.isEmpty()) {
                                SharedPreferences preferences = Utils.getPreferences(getActivity(ChannelsListAdapter.this));

                                if (preferences != null) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("videowmstk", newtoken);
                                    editor.putLong("videowmsts", new Date().getTime());
                                    editor.commit();
                                }

                                playStream(ChannelsListAdapter.this, context, player, cover, url, newtoken);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Returns true only when the Wi-Fi network info reports both available and CONNECTED. A null
     * context, manager or info counts as not connected.
     */
    public final boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called for both cached and fresh tokens. A null url or context leaves the player idle and
     * the cover showing.
     */
    public final void startPlayback(Context context, final ExoPlayer player, ImageView cover, String url, String newtoken) {
        if (url != null && context != null) {
            // Drop any existing signature and append the new token
            final String[] urls = url.split("wmsAuthSign=");

            if (urls.length > 0) {
                StringBuilder newurl = new StringBuilder(urls[0].endsWith("?") ? urls[0] : urls[0] + "?");
                newurl.append("wmsAuthSign=").append(newtoken);

                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "Example-Player");
                MediaSource purgeMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(newurl.toString())));

                // The listener is kept in listeners so that detachListeners and releasePlayers can
                // later remove it. It is added before prepare, so the BUFFERING and READY
                // transitions reach the cover.
                ChannelsListAdapter.PlaybackStateListener listener = new ChannelsListAdapter.PlaybackStateListener(cover);
                listeners.add(listener);
                player.addListener(listener);

                // With play-when-ready set, the stream begins on its own as soon as prepare has
                // buffered enough.
                player.setPlayWhenReady(true);
                player.setMediaSource(purgeMediaSource);
                player.prepare();
            }
        }
    }

    /**
     * Removes each listener tied to this cover from every player and drops it from the list.
     * Removal goes through the iterator because deleting from listeners inside a for-each loop
     * would throw ConcurrentModificationException.
     */
    private void detachListeners(ImageView cover) {
        for (Iterator<PlaybackStateListener> it = listeners.iterator(); it.hasNext(); ) {
            PlaybackStateListener listener = it.next();
            if (listener.view == cover) {
                for (ExoPlayer player : players)
                    if (player != null)
                        player.removeListener(listener);
                it.remove();
            }
        }
    }

    /**
     * Requires items to be non-null; reset leaves an empty list rather than null.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardLayout;
        public TextView programTitle, rightsText;
        public ImageView channelLogo, programCover;
        public ProgressBar progressBar;
        public PlayerView videoView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.cardDiretolayout);
            programTitle = itemView.findViewById(R.id.mdr_programa);
            channelLogo = itemView.findViewById(R.id.mdr_canal);
            progressBar = itemView.findViewById(R.id.mdr_progressbar);
            programCover = itemView.findViewById(R.id.mdr_programa_capa);
            videoView = itemView.findViewById(R.id.liveItemVideo);
            rightsText = itemView.findViewById(R.id.mdr_direitos);
        }
    }

    /**
     * Only rows bound after this call get the listener, because onBindViewHolder attaches it only
     * when one is set.
     */
    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Glide shows the placeholder while loading and ties the request to the ImageView, so a
     * recycled view's earlier request is replaced by this one.
     */
    public final void loadProgramImage(String url, ImageView target) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(url)
                .placeholder(R.drawable.programa_default);

        requestBuilder.into(target);
    }

    public final void loadChannelLogo(String url, ImageView target) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(url)
                .placeholder(R.drawable.channel_logo);

        requestBuilder.into(target);
    }

    /**
     * percent is on a 0–100 scale: for example, 45 fills 45% of the bar. ProgressBar clamps values
     * outside that range.
     */
    public final void setProgressValue(int percent, ProgressBar progressBar) {
        progressBar.setMax(100);
        progressBar.setProgress(percent);
    }

    /**
     * A null text, and the literal "Programa a Designar" in any letter case, both produce an empty
     * title. The view stays visible either way.
     */
    public void bindProgramTitle(TextView programTitle, String text) {
        programTitle.setVisibility(View.VISIBLE);
        programTitle.setTypeface(Utils.getLightFont(context));

        if (text != null && !text.equalsIgnoreCase("Programa a Designar")) {
            programTitle.setText(text);
        }
        else {
            programTitle.setText("");
        }
    }
}
