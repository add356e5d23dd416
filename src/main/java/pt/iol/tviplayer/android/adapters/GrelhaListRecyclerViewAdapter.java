/*
 * Binds a list of Emissao broadcast entries to expandable rows in a RecyclerView. Each row shows
 * the hour, title, tagline, description, age rating, accessibility icons and a cover image.
 * Tapping a row toggles its details panel and saves that state on the Emissao. If the item has no
 * episode list yet, the tap also fetches the program's episodes, stores them on the item and shows
 * them in a horizontal list. Episode, "view now" and details clicks go to the
 * EmissaoAdapterCallback given to setCallback. Only a list built with day "HOJE" can produce view
 * type 1, which adds a progress bar and remaining time for the entry on air now.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewEpisodesProgramElems;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GrelhaListRecyclerViewAdapter extends RecyclerView.Adapter<GrelhaListRecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * Raw list. onBindViewHolder and getItemViewType cast every element to Emissao, so any other
     * element type throws ClassCastException.
     */
    private List items;
    /**
     * Host list, set through setRecyclerView. While it is null, the expansion listener in bind
     * does no scrolling.
     */
    RecyclerView recyclerView;
    /**
     * Both flags come from an exact, case-sensitive comparison of the day label. A null day makes
     * the constructor throw.
     */
    private final boolean isToday;
    private final boolean isYesterday;
    private final int darkBlueColor;
    private final int greyColor;

    /**
     * Receiver for click events, null until setCallback runs. The view-now and details clicks do
     * nothing while it is null.
     */
    private EmissaoAdapterCallback callback;

    public GrelhaListRecyclerViewAdapter(Context context, List items, String day){
        this.context = context;
        this.items = items;
        isToday = day.equals("HOJE");
        isYesterday = day.equals("ONTEM");


        darkBlueColor = context.getResources().getColor(R.color.azulescuro);
        greyColor = context.getResources().getColor(R.color.cinza_tempofalta);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        holder.bind((Emissao) this.items.get(position), type, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isNow is only consulted for today's list, so other days never get type 1 rows.
        if (isToday && ((Emissao) items.get(position)).isNow())
            return 1;
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one layout; the type only decides, at the end of bind, whether the
        // progress views are filled.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guiatv_channel_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView timeText;
        TextView hourText;
        LinearLayout progressLayout;
        ProgressBar progressBar;
        ExpandableLayout detailsLayout;
        ExpandableLayout programListLayout;
        ImageView programImage;
        ImageView ageIcon;
        ImageView signLanguageIcon, subtitleIcon, audioDescriptionIcon;
        TextView titleText, descriptionText, taglineText;
        TextView ultimosTitleText;
        RecyclerView episodesRecycler;
        CardView viewNowCard, detailsCard;
        TextView detailsText, viewNowText;
        private Emissao boundItem;

        /**
         * Views are looked up and fonts applied once per holder. RecyclerView reuses holders, so
         * bind only changes content.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            hourText = itemView.findViewById(R.id.gdrt_hora);
            progressLayout = itemView.findViewById(R.id.gdrt_progressbar_layout);
            timeText = itemView.findViewById(R.id.gdrt_programa_tempo);
            progressBar = itemView.findViewById(R.id.gdrt_progressbar);
            detailsLayout = itemView.findViewById(R.id.show_expandable_layout);
            programImage = itemView.findViewById(R.id.program_image);
            ageIcon = itemView.findViewById(R.id.age_classification_icon);
            signLanguageIcon = itemView.findViewById(R.id.sign_language_icon);
            subtitleIcon = itemView.findViewById(R.id.subtitle_icon);
            audioDescriptionIcon = itemView.findViewById(R.id.audioDescription_icon);
            titleText = itemView.findViewById(R.id.program_title);
            descriptionText = itemView.findViewById(R.id.program_description);
            taglineText = itemView.findViewById(R.id.program_tagline);
            programListLayout = itemView.findViewById(R.id.program_list_expandable_layout);
            ultimosTitleText = itemView.findViewById(R.id.ultimosTitle);
            episodesRecycler = itemView.findViewById(R.id.ultimos_horizontal_view);
            viewNowCard = itemView.findViewById(R.id.viewNow);
            viewNowText = itemView.findViewById(R.id.viewNowTv);
            detailsCard = itemView.findViewById(R.id.view_show_details);
            detailsText = itemView.findViewById(R.id.view_show_detailsTv);


            hourText.setTypeface(Utils.getLightFont(context));
            titleText.setTypeface(Utils.getSemiBoldFont(context));
            taglineText.setTypeface(Utils.getSemiBoldFont(context));
            descriptionText.setTypeface(Utils.getLightFont(context));
            ultimosTitleText.setTypeface(Utils.getLightFont(context));
            detailsText.setTypeface(Utils.getBoldFont(context));
            viewNowText.setTypeface(Utils.getBoldFont(context));
        }

        /**
         * The holder is recycled across rows, so every view must be set on each call, in both
         * branches of each condition. Otherwise a row keeps the previous entry's text, icons or
         * adapter.
         */
        public void bind(Emissao item, int type, int position){
            // A one-element array lets the click lambdas read a value assigned later, including by
            // the async fetch. Until episodes are known, a view-now click sends an empty episode
            // id.
            String episodeID[] = {""};
            // Marks which Emissao this holder shows now. The fetch callback compares against it so
            // late results are not drawn into a holder reused for another row.
            boundItem = item;

            hourText.setText(item.getHora());
            episodesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            titleText.setText(item.getPrograma().getTitulo());

            // Tagline and description are rendered as HTML and hidden when null or empty.
            if (item.getTexto() != null && !item.getTexto().isEmpty()) {
                taglineText.setText(Html.fromHtml(item.getTexto()));
                taglineText.setVisibility(View.VISIBLE);
            } else
                taglineText.setVisibility(View.GONE);

            if (item.getPrograma().getTexto() != null && !item.getPrograma().getTexto().isEmpty()) {
                descriptionText.setText(Html.fromHtml(item.getPrograma().getTexto()));
                descriptionText.setVisibility(View.VISIBLE);
            } else
                descriptionText.setVisibility(View.GONE);

            // Reset first so a recycled row never keeps the previous entry's rating icon.
            ageIcon.setVisibility(View.GONE);

            if (item.getPrograma().getClassificacaoEtaria() != null) {
                // -1 is a sentinel: any rating not in the switch leaves the icon hidden.
                int drawable = -1;
                switch (item.getPrograma().getClassificacaoEtaria()) {
                    case CLASS_TODOS:
                        drawable = R.drawable.ic_pc_profile_todos;
                        break;
                    case CLASS_10AP:
                        drawable = R.drawable.ic_pc_profile_ap10;
                        break;
                    case CLASS_12AP:
                        drawable = R.drawable.ic_pc_profile_ap12;
                        break;
                    case CLASS_16:
                        drawable = R.drawable.ic_pc_profile_ap16;
                        break;
                    case CLASS_18:
                        drawable = R.drawable.ic_pc_profile_ap18;
                        break;
                }
                if (drawable != -1){
                    Glide.with(ageIcon).load(drawable).into(ageIcon);
                    ageIcon.setVisibility(View.VISIBLE);
                }
            }
            if (item.isLinguaGestual())
                signLanguageIcon.setVisibility(View.VISIBLE);
            else
                signLanguageIcon.setVisibility(View.GONE);
            if (item.isLegendagemTeletexto())
                subtitleIcon.setVisibility(View.VISIBLE);
            else
                subtitleIcon.setVisibility(View.GONE);
            if (item.isAudioDescricao())
                audioDescriptionIcon.setVisibility(View.VISIBLE);
            else
                audioDescriptionIcon.setVisibility(View.GONE);
            // Posted so it runs after layout. Passing false restores the item's saved expanded
            // state without animation when the row is rebound.
            itemView.post(() -> {
                detailsLayout.setExpanded(item.getDetailExpanded(), false);
            });
            loadCover(item.getPrograma(), programImage);


            // While the details expand, scroll the list so the expanding item stays in view
            detailsLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                // Expansion fraction at the previous update. Each update scrolls only by the
                // growth since then, and collapsing resets it to 0.
                private float lastOffset = 0f;

                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    if ((state == ExpandableLayout.State.EXPANDING || state == ExpandableLayout.State.EXPANDED) && recyclerView != null) {
                        float delta = expansionFraction - lastOffset;

                        if (delta > 0) {
                            recyclerView.post(() -> {
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (layoutManager instanceof LinearLayoutManager) {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                                    int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                                    // A row at or above the first visible position is already in
                                    // view, so only the offset is recorded and nothing scrolls.
                                    if (position <= firstVisible) {
                                        lastOffset = expansionFraction;
                                        return;
                                    }

                                    // Rows below the last fully visible one get 800 px of extra
                                    // scroll per row. Example: position 12, lastVisible 10, delta
                                    // 0.1 gives (200 + 2 × 800) × 0.1 = 180 px. A fully visible
                                    // row gets 200 × 0.1 = 20 px.
                                    int distanceFromVisibleArea = Math.max(0, position - lastVisible) * 800;

                                    int scrollBase = 200;
                                    int scrollBy = (int) (delta * (scrollBase + distanceFromVisibleArea));

                                    recyclerView.scrollBy(0, scrollBy);
                                }
                            });
                        }

                        lastOffset = expansionFraction;
                    }

                    if (state == ExpandableLayout.State.COLLAPSED) {
                        lastOffset = 0f;
                    }
                }
            });

            // Sends the program id and episodeID[0], which is the first loaded episode's id, or ""
            // if none is loaded.
            viewNowCard.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onEpisodeClick(item.getPrograma().getId(), episodeID[0]);
                }
            });

            // Episodes cached on the Emissao by an earlier fetch are shown at once with no
            // request. An empty list takes the else branch.
            if (item.getEpisodeList() != null && !item.getEpisodeList().isEmpty()) {
                TvGuideEpisodesAdapter adapter = new TvGuideEpisodesAdapter(context, item.getEpisodeList());
                episodesRecycler.setAdapter(adapter);
                episodesRecycler.scrollToPosition(0);
                episodeID[0] = ((Multimedia) item.getEpisodeList().get(0)).getId();
                adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        // Bounds and null checks guard the Multimedia cast. Clicks with a null or
                        // empty episode id are ignored.
                        if (position >= 0 && position < item.getEpisodeList().size()) {
                            if (item.getEpisodeList().get(position) != null) {
                                String episodeID = ((Multimedia) item.getEpisodeList().get(position)).getId();
                                String programID = ((Multimedia) item.getEpisodeList().get(position)).getProgramId();
                                if (episodeID != null && !episodeID.isEmpty()) {
                                    callback.onEpisodeClick(programID, episodeID);
                                }
                            }
                        }
                    }
                });

                // The episode strip opens with animation whenever the list has entries.
                programListLayout.expand();
            } else {
                // Removing the adapter stops a recycled holder from showing another program's
                // episodes.
                episodesRecycler.setAdapter(null);
                programListLayout.setExpanded(false, false);
            }

            // The panel toggle and the saved flag flip together, so the state restored on rebind
            // (the post above) matches what the user sees.
            itemView.setOnClickListener(v -> {
                detailsLayout.toggle();
                item.setDetailExpanded(!item.getDetailExpanded());

                // Fetches only while the list is null. A completed or failed fetch sets it to a
                // list, so later taps do not refetch. A non-200 reply leaves it null, so the next
                // tap tries again.
                if (item.getEpisodeList() == null) {
                    fetchProgramEpisodes(item.getPrograma(), new UltimosAPICallback() {
                        @Override
                        public void onEpisodesLoaded(List episodes) {
                            if (!episodes.isEmpty()) {
                                TvGuideEpisodesAdapter adapter = new TvGuideEpisodesAdapter(context, episodes);
                                // Stored before the boundItem check, so even if the holder was
                                // recycled meanwhile, the result is reused when the row is bound
                                // again.
                                item.setEpisodeList(episodes);
                                if (boundItem != item)
                                    return;
                                episodesRecycler.setAdapter(adapter);
                                episodesRecycler.scrollToPosition(0);
                                episodeID[0] = ((Multimedia) episodes.get(0)).getId();
                                adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                                        if (position >= 0 && position < episodes.size()) {
                                            if (episodes.get(position) != null) {
                                                String episodeID = ((Multimedia) episodes.get(position)).getId();
                                                String programID = ((Multimedia) episodes.get(position)).getProgramId();
                                                if (episodeID != null && !episodeID.isEmpty()) {
                                                    callback.onEpisodeClick(programID, episodeID);
                                                }
                                            }
                                        }

                                    }
                                });

                                programListLayout.expand();
                            } else {
                                // An empty result is cached as an empty list so later taps skip
                                // the request.
                                item.setEpisodeList(new ArrayList<>());
                            }
                        }
                    });
                }
            });



            detailsCard.setOnClickListener(v -> {
                if (callback != null)
                    callback.onDetailsClick(item.getPrograma().getId());
            });
            // The progress bar and remaining time are filled only for the row on air now.
            if (type == 1) {
                updateProgress(item, progressBar, timeText);
            } else {
                viewNowCard.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Whole minutes come from integer division, and leftover seconds are dropped. Examples:
         * 3900 s gives "1h 05min para terminar" and 3600 s gives "1h para terminar". 600 s gives
         * "10min para terminar", while 90 s gives 1 minute, which is under 2, so "A terminar...".
         */
        private String formatRemainingTime(int secondsRemaining) {
            int hours = secondsRemaining / 3600;
            int minutes = (secondsRemaining % 3600) / 60;
            if (hours > 0) {
                if (minutes > 0) {
                    return String.format(new Locale("pt"), "%dh %02dmin para terminar", hours, minutes);
                } else {
                    return String.format(new Locale("pt"), "%dh para terminar", hours);
                }
            } else {
                if (minutes < 2) {
                    return "A terminar...";
                }
                return String.format(new Locale("pt"), "%dmin para terminar", minutes);
            }
        }

        /**
         * Shows a grey placeholder while loading. Programs without a capa get a fixed landscape
         * placeholder instead of a remote image.
         */
        public void loadCover(Programa p, ImageView image) {
            if (p.containsCapa())
                Glide.with(context)
                        .load(p.getCapa().getCaminhoAbsoluto())
                        .placeholder(R.drawable.cinza_preto)
                        .into(image);
            else
                Glide.with(context)
                        .load(R.drawable.landscape_placeholder)
                        .placeholder(R.drawable.cinza_preto)
                        .into(image);
        }

        private void updateProgress(Emissao item, ProgressBar p, TextView t) {
            // Millisecond durations become whole minutes, truncated. Example: 3,600,000 ms total
            // and 1,530,000 ms left give max 60, left 25 and progress 35. The text uses (25 + 1) ×
            // 60 = 1560 s, shown as "26min para terminar".
            int programDuration = (int)((item.getLongDuracaoPrograma() / 1000) / 60);
            int timeLeft = (int)((item.getLongDuracaoFalta() / 1000) / 60);
            p.setMax(programDuration);
            p.setProgress(programDuration - timeLeft);
            // Adding one minute rounds the truncated remainder up. With 0 minutes left this gives
            // 60 s, shown as "A terminar...", and with 1 minute left it gives "2min para
            // terminar".
            int timeLeftSeconds = (timeLeft + 1) * 60;
            t.setText(formatRemainingTime(timeLeftSeconds));
        }
    }

    /**
     * Receives the fetched episodes. Missing ids and failed requests deliver an empty list rather
     * than null.
     */
    public interface UltimosAPICallback {
        void onEpisodesLoaded(List episodes);
    }

    /**
     * Calls back at once with an empty list when the program has no id, without touching the
     * network.
     */
    private void fetchProgramEpisodes(Programa p, UltimosAPICallback callback) {

        if (p.getId() == null || p.getId().isEmpty()) {
            callback.onEpisodesLoaded(new ArrayList<>());
            return;
        }

        // The token comes from preferences. If it is missing, the header is just "Bearer ".
        String accessToken = "Bearer " + Utils.getPreferences(context).getString("accessToken", "");
        APIMultiProfileClient.getInstance().getEpisodes2(accessToken, p.getId(), new Callback<NewEpisodesProgramElems>() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // Failure still delivers an empty list, so the item counts as loaded and is not
                // fetched again. The exception goes to Crashlytics.
                callback.onEpisodesLoaded(new ArrayList<>());
                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-200 code or null body calls nothing back, so the tapped item's episode
                // list stays null.
                if (response != null && response.code() == 200) {
                    if (response.body() != null) {
                        List<Multimedia> episodes = ((NewEpisodesProgramElems) response.body()).getElems();
                        callback.onEpisodesLoaded(episodes);
                    }
                }
            }
        });

    }

    /**
     * Implemented by the host screen to open an episode or a program's detail page.
     */
    public interface EmissaoAdapterCallback {
        void onEpisodeClick(String programID, String episodeID);
        void onDetailsClick(String programID);
    }

    public void setCallback(EmissaoAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be the list this adapter is attached to, for the scroll-on-expand behaviour in bind to
     * work.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
