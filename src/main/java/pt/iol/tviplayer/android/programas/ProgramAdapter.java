/*
 * Feeds a program-page RecyclerView from a list of ItemProgramaView entries. Each entry's type
 * ordinal is also its view type, so onCreateViewHolder and onBindViewHolder branch on the same
 * ordinals to pick a holder: the cover/info header, the tab bar with season picker and episode
 * search, an ad slot, a no-rights notice, an empty-list message, or a video card. Unless noTabs is
 * set, the list always starts with the IMAGE and TAB entries; that is why position 1 is the sticky
 * header and why replaceItems adds both again. The tab holder writes the search text into
 * ProgramFragment.filterURL and asks the fragment to refresh, and the adapter and its holders
 * share selectedSeason and currentTab. The my-list toggle keeps a JSON copy of the list in shared
 * preferences under "myList", and both the header icon and the add limit read that copy.
 */
package pt.iol.tviplayer.android.programas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jay.widget.StickyHeaders;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.new_models.NewSeason;
import pt.iol.iolservice2.android.publicity.PublicityTags;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.events.AddedMyListProgramEvent;
import pt.iol.tviplayer.android.events.ShowSpinnerEvent;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.programas.seasons.SeasonsDialogFragment;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.utils.UtilsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements StickyHeaders only through isStickyHeader, which marks the fixed tab-bar position as
 * the header that stays pinned while the list scrolls.
 */
public class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders {

    /**
     * Raw list whose elements are cast to ItemProgramaView in getItemViewType and
     * onBindViewHolder, so anything else stored here fails with a ClassCastException during
     * layout.
     */
    public List items = new ArrayList<>();
    public final NewProgramDetails program;
    /**
     * Elements are cast to NewSeason when the tab holder looks for the season numbered 0, and the
     * list is handed as-is to the season dialog.
     */
    public final List seasons;
    public final Context context;
    public final Activity activity;
    public final ColorStateList blueWhiteColors;
    public boolean tabletFull;
    public final Fragment fragment;
    public final String publicitySection;
    /**
     * Starts as ProgramFragment.current in the constructor and is overwritten with the fragment's
     * current tab at the end of every tab-bar bind.
     */
    public ItemProgramaView.Tipo currentTab;
    public boolean tabletSeven;
    public boolean wideLayout;
    public boolean tabsLoaded = true;
    public boolean ready;
    public OnSeasonSelected seasonListener;
    /**
     * Season shown in the tab bar's season label. It is changed by setSelectedSeason and by the
     * season dialog through TabViewHolder.onSeasonSelected.
     */
    public NewSeason selectedSeason;
    /**
     * Shared by every instance. It gives abbreviated weekday, day, abbreviated month and
     * four-digit year in Portuguese, and formatDate capitalises the first letter of the result.
     */
    public static SimpleDateFormat df = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
    public int placeholderRes;
    public int gridSize;
    /**
     * A value of "pt" stops the tab bar from offering the season numbered 0 as a watch-first
     * shortcut.
     */
    public String origin = "";
    public final int whiteColor;
    public Typeface typefaceBody;
    public int primaryColor;
    public Typeface typefaceIcon;
    public Typeface typefaceTitle;

    /**
     * program must be non-null, because its rights are read at once. context must be an Activity,
     * because it is cast when measuring the screen. When fragment is a ProgramFragment it must
     * also implement OnSeasonSelected, or the cast below throws.
     */
    public ProgramAdapter(Activity activity, Context context, String publicitySection, NewProgramDetails program, List seasons, NewSeason selectedSeason, Fragment fragment, String origin, boolean noTabs) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
        this.publicitySection = publicitySection;
        items = new ArrayList<>();
        this.noTabs = noTabs;
        // The header rows go in first, so the IMAGE row sits at position 0 and the TAB row at
        // position 1, which is what isStickyHeader relies on.
        if (!noTabs) {
            items.add(new ItemProgramaView(ItemProgramaView.Tipo.IMAGE));
            items.add(new ItemProgramaView(ItemProgramaView.Tipo.TAB));
        }
        this.program = program;
        this.seasons = seasons;
        // Only a ProgramFragment supplies the starting tab and the season callback. For any other
        // fragment, currentTab and seasonListener stay null.
        if (this.fragment instanceof ProgramFragment) {
            currentTab = ((ProgramFragment) this.fragment).current;
            this.seasonListener = (OnSeasonSelected) fragment;
        }

        // The notice row is added when no rights object exists or when it reports no VOD rights.
        // It lands right after the header rows, or at index 0 with noTabs.
        if (this.program.getDireitos() == null || (this.program.getDireitos() != null && this.program.getDireitos().vodHasNoRights())) {
            items.add(new ItemProgramaView(ItemProgramaView.Tipo.SOBRE));
        }

        primaryColor = context.getResources().getColor(R.color.azul);
        typefaceBody = Utils.getLightFont(context);
        typefaceIcon = Utils.getClipFont(context);
        typefaceTitle = Utils.getRegularFont(context);

        blueWhiteColors = activity.getResources().getColorStateList(R.color.azulbranco);
        whiteColor = activity.getResources().getColor(R.color.branco);

        tabletFull = context.getResources().getBoolean(R.bool.tablet_full);
        tabletSeven = context.getResources().getBoolean(R.bool.tablet_seven);
        // Either tablet resource flag counts as a wide layout.
        wideLayout = tabletSeven || tabletFull;
        ready = false;
        this.selectedSeason = selectedSeason;

        this.origin = origin;

        // The screen width in pixels is later passed to loadCover as the requested cover width for
        // every video card.
        gridSize = Utils.getScreenWidth((Activity) context);
        itemWidth = Utils.calculateVideoHeight((Activity) context, gridSize);

        placeholderRes = R.drawable.cinza_placeholdervideos;
    }

    /**
     * Appends after the existing rows, header rows included. The caller must notify the adapter
     * for the change to show.
     */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    /**
     * Rebuilds the list from scratch and puts the IMAGE and TAB rows back in front when tabs are
     * on. Unlike the constructor, it never adds the SOBRE row itself.
     */
    public void replaceItems(List items) {

        this.items = new ArrayList<>();
        if (!this.noTabs) {
            this.items.add(new ItemProgramaView(ItemProgramaView.Tipo.IMAGE));
            this.items.add(new ItemProgramaView(ItemProgramaView.Tipo.TAB));
        }
        this.items.addAll(items);

    }

    /**
     * When true, neither header row exists, so every content row moves up by two positions.
     */
    public boolean noTabs;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal doubles as the view type, and onCreateViewHolder compares against the same
        // ordinals to choose a layout.
        return ((ItemProgramaView) items.get(position)).getTipo().ordinal();
    }

    /**
     * Holder for the top row. It fills cover, title, age rating, category and year, trailer,
     * my-list, share, info and live-channel controls from the adapter's program.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        /**
         * May be null when the adapter was built for a fragment other than ProgramFragment. The
         * trailer click checks for this first.
         */
        public final ProgramFragment programFragment;

        public ImageViewHolder(View view, ProgramFragment fragment) {
            super(view);
            this.programFragment = fragment;
            rootView = view;
        }

        /**
         * Runs on every bind and looks up each view again. Most blocks set both the shown and the
         * hidden state, so a recycled row does not keep a stale layout.
         */
        public void bind(ItemProgramaView item, int position) {
            if (program != null) {

                ImageView programaImage = (ImageView) rootView.findViewById(R.id.pv_capa);

                CardView coverImageLayout = (CardView)rootView.findViewById(R.id.pv_capaLayout);

                // A missing vertical cover hides the whole cover card rather than leaving an empty
                // frame.
                if (program.getCapaVertical() != null) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(program.getCapaVertical());

                    requestBuilder.into(programaImage);

                    coverImageLayout.setVisibility(View.VISIBLE);


                } else {

                    coverImageLayout.setVisibility(View.GONE);

                }

                TextView tit = (TextView) rootView.findViewById(R.id.program_title);

                if (!TextUtils.isEmpty(program.getTitulo())) {
                    tit.setText(program.getTitulo());
                    tit.setTypeface(Utils.getBoldFont(tit.getContext()));
                    tit.setVisibility(View.VISIBLE);
                } else {
                    tit.setVisibility(View.GONE);
                }


                TextView classificationL = (TextView) rootView.findViewById(R.id.program_classification);
                TextView classificationAP = (TextView) rootView.findViewById(R.id.program_classification_ap);

                classificationL.setTypeface(Utils.getBoldFont(tit.getContext()));
                classificationAP.setTypeface(Utils.getBoldFont(tit.getContext()));

                if (program.getClassificacaoEtaria() != null && !TextUtils.isEmpty(program.getClassificacaoEtaria().getLabel())) {

                    if (program.getClassificacaoEtaria().getLabel().contains("AP")) {
                        classificationL.setText(program.getClassificacaoEtaria().getLabel().split("AP")[0]);
                        classificationAP.setText("AP");
                        classificationAP.setVisibility(View.VISIBLE);
                    } else {
                        if (program.getClassificacaoEtaria().getLabel().equalsIgnoreCase("Todos")) {
                            classificationL.setText("T");
                        } else {
                            classificationL.setText(program.getClassificacaoEtaria().getLabel());
                        }
                        classificationAP.setVisibility(View.GONE);
                    }

                } else {

                    ((LinearLayout) rootView.findViewById(R.id.program_classificationLayout)).setVisibility(View.GONE);
                    classificationAP.setVisibility(View.GONE);
                    rootView.findViewById(R.id.separator).setVisibility(View.GONE);

                }

                // Set when category or year ends up visible. If neither is, the whole program_info
                // row is hidden below.
                boolean visible = false;
                TextView gen = (TextView) rootView.findViewById(R.id.program_category);
                if (TextUtils.isEmpty(program.getCategory())) {
                    rootView.findViewById(R.id.program_category_layout).setVisibility(View.GONE);
                    gen.setVisibility(View.GONE);
                } else{

                    // The stored value is an enum name that is turned into a display label. If the
                    // lookup yields nothing, the category row is hidden even though the raw value
                    // was present.
                    String category = Programa.Categoria.getLabelByEnumName(program.getCategory());

                    if (!TextUtils.isEmpty(category)){
                        visible = true;

                        gen.setVisibility(View.VISIBLE);
                        gen.setText(category);
                        gen.setTypeface(Utils.getSemiBoldFont(gen.getContext()));

                        TextView catTitle = rootView.findViewById(R.id.category);
                        catTitle.setTypeface(Utils.getLightFont(catTitle.getContext()));

                        rootView.findViewById(R.id.program_category_layout).setVisibility(View.VISIBLE);
                    }else {
                        rootView.findViewById(R.id.program_category_layout).setVisibility(View.GONE);
                    }


                }

                TextView an = (TextView) rootView.findViewById(R.id.program_year);
                if (TextUtils.isEmpty(program.getYear())) {
                    rootView.findViewById(R.id.program_year_layout).setVisibility(View.GONE);
                    an.setVisibility(View.GONE);
                } else {

                    visible = true;

                    an.setVisibility(View.VISIBLE);
                    an.setText(program.getYear());
                    an.setTypeface(Utils.getSemiBoldFont(an.getContext()));

                    TextView yearTitle = rootView.findViewById(R.id.year);
                    yearTitle.setTypeface(Utils.getLightFont(yearTitle.getContext()));

                    rootView.findViewById(R.id.program_year_layout).setVisibility(View.VISIBLE);
                }


                if (!visible){

                    rootView.findViewById(R.id.program_info).setVisibility(View.GONE);

                }

                // This second info container is only ever made visible in this method, by the
                // share or the info branch below.
                ConstraintLayout infoLayout2 = rootView.findViewById(R.id.program_info2);



                ConstraintLayout trailerLayout = rootView.findViewById(R.id.programTrailerLayout);

                TextView trailerLabel = rootView.findViewById(R.id.programTrailerText);

                trailerLabel.setTypeface(Utils.getSemiBoldFont(trailerLabel.getContext()));

                View separator2 = rootView.findViewById(R.id.separator2);

                if (program.getTrailer()!=null && program.getTrailer()!= null){

                    trailerLayout.setVisibility(View.VISIBLE);

                    // Plays the trailer through the fragment. The null check covers adapters built
                    // without a ProgramFragment.
                    trailerLayout.setOnClickListener(view -> {

                        if (programFragment !=null)
                            programFragment.onMultimediaClick(program.getTrailer());

                    });

                    separator2.setVisibility(View.VISIBLE);

                }else{


                    trailerLayout.setVisibility(View.GONE);
                    separator2.setVisibility(View.GONE);
                }


                CardView myListLayout = (CardView)rootView.findViewById(R.id.programMyListLayout);

                ImageView myListIcon = (ImageView)rootView.findViewById(R.id.programMyListIcon);

                SharedPreferences preferences = Utils.getPreferences(context);

                // The locally cached my-list JSON decides the starting icon: a check when the
                // program id is a key in the programs map, a plus otherwise.
                String myListString = preferences.getString("myList", "");

                MyListDTO myList = new Gson().fromJson(myListString, MyListDTO.class);


                Map<String, MyListMultimedia> myListMultimedia = myList != null ? myList.getProgramasMap() : null;


                if (myListMultimedia != null && myListMultimedia.get(program.getId()) != null){

                    myListIcon.setImageResource(R.drawable.check);
                    myListIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Utils.setIconSize(myListIcon, true, context);

                    // The check icon gets a white tint. The plus branch sets no tint.
                    ImageViewCompat.setImageTintList(myListIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.branco)));

                }else{

                    myListIcon.setImageResource(R.drawable.ic_plus);
                    Utils.setIconSize(myListIcon, false, context);

                }

                // The cache is read again at tap time rather than reusing the bind-time map,
                // because an earlier add or remove may have rewritten "myList" since this row was
                // bound. A stale answer would send a delete for an absent program or an add for
                // one already saved.
                myListLayout.setOnClickListener(view -> {

                    String fresherMyListString = preferences.getString("myList", "");

                    MyListDTO fresherMyList = new Gson().fromJson(fresherMyListString, MyListDTO.class);


                    Map<String, MyListMultimedia> fresherMyListMultimedia = fresherMyList != null ? fresherMyList.getProgramasMap() : null;

                    toggleMyList((fresherMyListMultimedia !=null && fresherMyListMultimedia.get(program.getId()) !=null), myListIcon);

                });


                //Share
                CardView shareLayout = (CardView)rootView.findViewById(R.id.programShareLayout);
                // Sharing needs both a title and a link. Either one passing turns on the second
                // info container.
                if (!TextUtils.isEmpty(program.getTitulo())
                        && !TextUtils.isEmpty(program.getLink())) {
                    shareLayout.setVisibility(View.VISIBLE);
                    infoLayout2.setVisibility(View.VISIBLE);


                    shareLayout.setOnClickListener(view -> {

                        try {


                            String title = program.getTitulo();
                            String link = program.getLink();

                            if (TextUtils.isEmpty(link)) return;

                            if (title==null)
                                title = "";

                            if (link == null || link.isEmpty()) {
                                return;
                            }

                            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                link = "https://" + link;
                            }

                            // A plain-text send intent: the subject is the program title and the
                            // body is the link, which leaves the choice of target app to the
                            // system.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                            if (context != null)
                                context.startActivity(sharingIntent);


                        } catch (Exception e) {
                            // Any failure while building or starting the intent, such as
                            // ActivityNotFoundException when no app accepts it, is reported to
                            // Crashlytics instead of crashing the list.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }


                    });

                } else {
                    shareLayout.setVisibility(View.GONE);
                }


                //Info
                CardView infoLayout = (CardView)rootView.findViewById(R.id.programInfoLayout);

                // The info card appears when a synopsis or an antetitulo exists. Tapping it opens
                // a dialog with both values.
                if (!TextUtils.isEmpty(program.getSinopse())
                        || !TextUtils.isEmpty(program.getAntetitulo())) {

                    infoLayout.setOnClickListener(view -> {

                        // The dialog needs the support fragment manager, so it only opens under a
                        // CustomActivity. The fragment then logs the SOBRE screen.
                        if (activity instanceof CustomActivity){

                            FragmentManager fragmentManager = ((CustomActivity)activity).getSupportFragmentManager();

                            DialogFragment programInfodialog = ProgramInfoDialogFragment.newInstance(program.getSinopse(),
                                    program.getAntetitulo());

                            programInfodialog.show(fragmentManager, "program_info_dialog");

                            programFragment.trackScreen(ItemProgramaView.Tipo.SOBRE);

                        }


                    });


                    infoLayout.setVisibility(View.VISIBLE);
                    infoLayout2.setVisibility(View.VISIBLE);
                } else {

                    infoLayout.setVisibility(View.GONE);
                }


                if (rootView != null) {
                    // Live-channel shortcut, shown only when the fragment has a header with a
                    // channel label. Known labels are matched case-insensitively to their logo
                    // drawables, and an unmatched label leaves whatever image the view already
                    // held.
                    final RelativeLayout directolayout = rootView.findViewById(R.id.pv_direto);
                    if (directolayout != null) {

                        ProgramFragment currentFragment = programFragment;
                        if (currentFragment != null && currentFragment.header != null && currentFragment.header.getLabelCanal() != null) {


                            TextView pw_noar = (TextView)rootView.findViewById(R.id.pw_noar);
                            pw_noar.setTypeface(Utils.getRegularFont(activity));

                            ImageView pw_image = (ImageView)rootView.findViewById(R.id.pw_image);

                            if (currentFragment.header.getLabelCanal().equalsIgnoreCase("TVI"))
                                pw_image.setImageResource(R.drawable.lives_tvi);
                            else if (currentFragment.header.getLabelCanal().equalsIgnoreCase("TVI_INTERNACIONAL"))
                                pw_image.setImageResource(R.drawable.lives_tviinter);
                            else if (currentFragment.header.getLabelCanal().equalsIgnoreCase("cnn"))
                                pw_image.setImageResource(R.drawable.lives_cnn);
                            else if (currentFragment.header.getLabelCanal().equalsIgnoreCase("TVI_REALITY"))
                                pw_image.setImageResource(R.drawable.lives_tvireality);
                            else if (currentFragment.header.getLabelCanal().equalsIgnoreCase("TVI_FICCAO"))
                                pw_image.setImageResource(R.drawable.lives_tvificcao);
                            else if (currentFragment.header.getLabelCanal().equalsIgnoreCase("TVI_AFRICA"))
                                pw_image.setImageResource(R.drawable.lives_tviafrica);
                            else if (currentFragment.header.getLabelCanal().equalsIgnoreCase("VMAIS"))
                                pw_image.setImageResource(R.drawable.vmais);

                            // The channel logo is drawn as an oval with center-crop and no border.
                            RoundedImageView pw_roundedImageView = (RoundedImageView)rootView.findViewById(R.id.pw_roundedimage);
                            pw_roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            pw_roundedImageView.setCornerRadius(10f);
                            pw_roundedImageView.setBorderWidth(0f);
                            pw_roundedImageView.mutateBackground(true);
                            pw_roundedImageView.setOval(true);
                            directolayout.setVisibility(View.VISIBLE);

                            // Tapping the live block asks the fragment to open the broadcast
                            // described by its header.
                            rootView.findViewById(R.id.pw_layout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    currentFragment.openEmissao(currentFragment.header);
                                }
                            });

                        } else {
                            directolayout.setVisibility(View.GONE);
                        }
                    }
                }


            }
        }
    }


    /**
     * Adds the program to the current profile's list on the server, or removes it, then rewrites
     * the cached "myList" JSON with the list the server returns and switches the icon.
     * alreadyExists picks the delete path.
     */
    public void toggleMyList(boolean alreadyExists, ImageView myListIcon) {

        SharedPreferences preferences = Utils.getPreferences(context);

        String accessToken = preferences.getString("accessToken", "");

        String currentSubProfile = preferences.getString("currentProfile", "");

        MultiProfilesResponse currentProfile = null;

        // The profile is stored as JSON. The sticky event with its id is posted before the login
        // check, so it also fires when there is a profile but no token.
        if (!currentSubProfile.isEmpty()) {

            currentProfile = new Gson().fromJson(currentSubProfile, MultiProfilesResponse.class);

            EventBus.getDefault().postSticky(new AddedMyListProgramEvent(currentProfile.getId()));

        }


        // Both a token and a parsed profile are needed to call the API. Otherwise the
        // register/login dialog is shown and nothing changes.
        if (!TextUtils.isEmpty(accessToken) && currentProfile != null) {

            accessToken = "Bearer " + accessToken;

            // The spinner turned on here is turned off on every later path: the limit return and
            // both onResponse and onFailure of each request.
            EventBus.getDefault().post(new ShowSpinnerEvent(true));

            if (alreadyExists) {

                APIMultiProfileClient.getInstance().deleteFromMyList2(accessToken, new Callback<MyListDTO>() {
                    @Override
                    public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {

                        EventBus.getDefault().post(new ShowSpinnerEvent(false));

                        // On success the server's returned list replaces the cached copy, so the
                        // next bind or tap sees the removal. The icon reverts to the plus even
                        // when the body is null. A failed response leaves the icon as it was.
                        if (response.isSuccessful()) {

                            MyListDTO myList = response.body();

                            if (myList != null) {


                                SharedPreferences preferences = Utils.getPreferences(context);

                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("myList", new Gson().toJson(myList));

                                editor.apply();


                            }

                            myListIcon.setImageResource(R.drawable.ic_plus);
                            Utils.setIconSize(myListIcon, false, context);
                        }

                    }

                    @Override
                    public void onFailure(Call<MyListDTO> call, Throwable t) {

                        EventBus.getDefault().post(new ShowSpinnerEvent(false));

                    }
                }, currentProfile.getId(), program.getId());
            } else {

                // The limit is checked against the local cache, not the server. With 20 or more
                // cached programs the limit dialog shows and no request is sent.
                String myListString = preferences.getString("myList", "");

                MyListDTO myList = new Gson().fromJson(myListString, MyListDTO.class);


                Map<String, MyListMultimedia> myListMultimedia = myList != null ? myList.getProgramasMap() : null;

                if (myListMultimedia != null && myListMultimedia.size() >=20){

                    EventBus.getDefault().post(new ShowSpinnerEvent(false));

                    Utils.showMyListLimitDialog(activity, null, "PRG");

                    return;
                }

                // The entry carries the program id, title, both covers and the "PRG" type tag, the
                // same tag passed to the limit dialog.
                MyListMultimedia addedMultimedia = new MyListMultimedia(program.getId(),
                        program.getTitulo(), program.getCapaHorizontal(), program.getCapaVertical(),
                        "PRG");

                APIMultiProfileClient.getInstance().addToMyList2(accessToken, new Callback<MyListDTO>() {
                    @Override
                    public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {

                        EventBus.getDefault().post(new ShowSpinnerEvent(false));

                        if (response.isSuccessful()) {

                            MyListDTO myList = response.body();

                            if (myList != null) {


                                SharedPreferences preferences = Utils.getPreferences(context);

                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("myList", new Gson().toJson(myList));

                                editor.apply();


                            }

                            // Same white-tinted check the header shows for a saved program, so the
                            // tap and a later rebind look alike.
                            myListIcon.setImageResource(R.drawable.check);
                            Utils.setIconSize(myListIcon, true, context);

                            ImageViewCompat.setImageTintList(myListIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.branco)));
                        }

                    }

                    @Override
                    public void onFailure(Call<MyListDTO> call, Throwable t) {

                        EventBus.getDefault().post(new ShowSpinnerEvent(false));

                    }
                }, currentProfile.getId(), addedMultimedia);
            }

        } else {
            Utils.showRegisterLoginDialog(activity, null);
        }
    }

    /**
     * Computed once in the constructor from the screen width via the video-height helper.
     */
    public int itemWidth;
    /**
     * The view's tag holds the id of the video last loaded into it, so rebinding the same video
     * skips a new Glide request. A null video changes nothing, and a video without a cover shows
     * the grey placeholder directly.
     */
    public void loadCover(Multimedia video, int width, ImageView view) {
        if (video != null && (view.getTag() == null || !view.getTag().equals(video.getId()))) {
            view.setTag(video.getId());

            if (video.getCover() != null) {
                // formatPath gets the requested width so the fetched image matches the screen, and
                // the placeholder covers the view while it loads.
                RequestBuilder<Drawable> requestBuilder = Glide
                        .with(context).load(IOLService2Volley.formatPath(context, video.getCover(), width)).placeholder(placeholderRes);
                requestBuilder.into(view);
            } else {
                view.setImageResource(placeholderRes);
            }
        }

    }


    /**
     * Holder for the sticky tab row. It also receives the season dialog's choice, because it
     * passes itself as the dialog's listener.
     */
    public class TabViewHolder extends RecyclerView.ViewHolder implements SeasonsDialogFragment.SeasonDialogListener {
        public final View rootView;
        public final ProgramFragment programFragment;
        public final OnSeasonSelected listener;
        public EditText searchField;
        public String origin;
        /**
         * Kept between binds so the previous watcher can be removed before a new one is added.
         * Without this, each rebind would stack another watcher and clearing the field would
         * trigger several refreshes.
         */
        private TextWatcher searchWatcher;

        public TabViewHolder(View view, ProgramFragment fragment, OnSeasonSelected listener, String origin) {
            super(view);
            this.rootView = view;
            this.programFragment = fragment;
            this.listener = listener;
            this.origin = origin;
        }


        /**
         * A null season is ignored. Otherwise the adapter's selectedSeason and the label are
         * updated before the fragment is told, so a rebind shows the new title.
         */
        @Override
        public void onSeasonSelected(NewSeason season) {
            if (season != null) {

                selectedSeason = season;

                TextView tv = rootView.findViewById(R.id.season_selected);

                if (tv != null) {
                    tv.setText(season.getTitle());
                }

                listener.onSeasonSelected(season);

            }
        }

        /**
         * Applies the title typeface. bind later overrides this with the semi-bold font on the
         * same three tab labels.
         */
        public TextView findTabText(View view, int id) {

            TextView textView = (TextView) view.findViewById(id);
            textView.setTypeface(typefaceTitle);
            return textView;

        }

        /**
         * Exactly one of the three tabs is styled as selected. A null tab type, or one of the
         * other types, leaves the styling untouched.
         */
        public final void setTabSelection(View root, ItemProgramaView.Tipo tabType) {

            if (tabType != null) {

                if (tabType.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {

                    setTabTextColors(root, R.id.pvh_buttonultimos, R.id.pvh_buttonpopulares, R.id.pvh_buttonclips);
                    selectTabBackground(root, R.id.pvh_layoutultimos, R.id.pvh_layoutpopulares, R.id.pvh_layoutclips);

                } else if (tabType.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES)) {

                    setTabTextColors(root, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos, R.id.pvh_buttonclips);
                    selectTabBackground(root, R.id.pvh_layoutpopulares, R.id.pvh_layoutultimos, R.id.pvh_layoutclips);

                } else if (tabType.equals(ItemProgramaView.Tipo.CLIPS)) {

                    setTabTextColors(root, R.id.pvh_buttonclips, R.id.pvh_buttonpopulares, R.id.pvh_buttonultimos);
                    selectTabBackground(root, R.id.pvh_layoutclips, R.id.pvh_layoutpopulares, R.id.pvh_layoutultimos);

                }
            }


        }

        /**
         * The selected tab uses the blue/white state list, and the other two get plain white.
         */
        public final void setTabTextColors(View root, int selectedTab, int deselectedTab1, int deselectedTab2) {

            ((TextView) root.findViewById(selectedTab)).setTextColor(blueWhiteColors);
            ((TextView) root.findViewById(deselectedTab1)).setTextColor(whiteColor);
            ((TextView) root.findViewById(deselectedTab2)).setTextColor(whiteColor);

        }

        public final void selectTabBackground(View root, int selectedTab, int deselectedTab1, int deselectedTab2) {

            root.findViewById(selectedTab).setBackgroundResource(R.drawable.program_season_tab_shape);
            root.findViewById(deselectedTab1).setBackgroundResource(R.drawable.program_season_tab_deselected_shape);
            root.findViewById(deselectedTab2).setBackgroundResource(R.drawable.program_season_tab_deselected_shape);
        }

        /**
         * Hiding the keyboard uses the fragment's root window token. If the fragment, its view or
         * the token is missing, only the focus is cleared.
         */
        public final void clearFocusAndHideKeyboard(EditText edit) {
            edit.clearFocus();

            if (rootView != null && rootView.getContext() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (programFragment != null && programFragment.getView() != null && programFragment.getView().getRootView() != null && programFragment.getView().getRootView().getWindowToken() != null && imm != null)
                    imm.hideSoftInputFromWindow(programFragment.getView().getRootView().getWindowToken(), 0);
            }
        }

        /**
         * Rebuilds the tab bar from the fragment's programHasContent, programHasPopulares and
         * programHasClips flags and its current tab. Search and season controls appear only on
         * the episodes and clips tabs.
         */
        public void bind() {

            // Each tab shows only if the fragment reports content of that kind.
            rootView.findViewById(R.id.pvh_layoutultimos).setVisibility(programFragment.programHasContent ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.pvh_layoutpopulares).setVisibility(programFragment.programHasPopulares ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.pvh_layoutclips).setVisibility(programFragment.programHasClips ? View.VISIBLE : View.GONE);

            // With no tab content at all, the whole tab row is hidden. Otherwise both the row and
            // its header are made visible again for recycled views.
            if (programFragment.programHasContent || programFragment.programHasPopulares || programFragment.programHasClips){
                rootView.findViewById(R.id.programRoot).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.programHeaderLayout).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.programRoot).setVisibility(View.GONE);
            }

            tabsLoaded = false;

            // Tab clicks are handled by the fragment, which is given this root so it can restyle
            // the tabs.
            findTabText(rootView, R.id.pvh_buttonultimos).setOnClickListener(programFragment.createTabClickListener(rootView, ItemProgramaView.Tipo.EPISODIO_ULTIMOS));

            findTabText(rootView, R.id.pvh_buttonpopulares).setOnClickListener(programFragment.createTabClickListener(rootView, ItemProgramaView.Tipo.EPISODIO_POPULARES));

            TextView clipsButton = findTabText(rootView, R.id.pvh_buttonclips);
            clipsButton.setOnClickListener(programFragment.createTabClickListener(rootView, ItemProgramaView.Tipo.CLIPS));

            boolean isFilm = false;

            // A case-insensitive "filme" category relabels the clips tab and hides the search box
            // near the end of this method, overriding what the tab branches set.
            if (program != null && program.getCategory() != null && program.getCategory().equalsIgnoreCase("filme")) {
                isFilm = true;
            }

            if (programFragment != null) {
                setTabSelection(rootView, programFragment.current);
            }

            LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.pesquisa_layout_episodios);

            ConstraintLayout layoutSeasons = (ConstraintLayout) rootView.findViewById(R.id.search_seasons);

            LinearLayout seasonsLayout = (LinearLayout) rootView.findViewById(R.id.seasons);

            // The season list is shown only on the episodes tab and only when the adapter has a
            // seasons list.
            if (seasonsLayout != null && programFragment != null && programFragment.current != null && programFragment.current.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS) && seasons != null) {//Só mostra as seasons para os episódios

                seasonsLayout.setVisibility(View.VISIBLE);
            } else if (seasonsLayout != null) {
                seasonsLayout.setVisibility(View.GONE);
            }


            TextView tabTitle = (TextView) rootView.findViewById(R.id.pvh_buttonultimos);

            tabTitle.setTypeface(Utils.getSemiBoldFont(context));
            // The first tab is always labelled as episodes, whatever text the layout holds.
            tabTitle.setText(R.string.episodios);

            TextView tabTitle2 = (TextView) rootView.findViewById(R.id.pvh_buttonpopulares);

            tabTitle2.setTypeface(Utils.getSemiBoldFont(context));


            TextView clipsTab = (TextView) rootView.findViewById(R.id.pvh_buttonclips);

            clipsTab.setTypeface(Utils.getSemiBoldFont(context));

            TextView seasonTitleText = (TextView) rootView.findViewById(R.id.season_selected);

            seasonTitleText.setTypeface(Utils.getSemiBoldFont(context));

            LinearLayout buttonWatchFirst = rootView.findViewById(R.id.buttonWatchFirst);

            if (buttonWatchFirst != null) {

                TextView textViewWatchFirst = rootView.findViewById(R.id.textViewWatchFirst);

                if (textViewWatchFirst != null) {

                    textViewWatchFirst.setTypeface(Utils.getBoldFont(context));

                }

                // Looks for the first season numbered 0, skipped entirely when origin is "pt".
                // Only the first match is used.
                NewSeason semTemporada = null;

                boolean hasSemTemporada = false;

                for (Object seasonItem : seasons) {

                    NewSeason season = (NewSeason) seasonItem;

                    if (season != null && season.getNumero() == 0 && !"pt".equals(origin)) {
                        hasSemTemporada = true;
                        semTemporada = season;
                        break;
                    }

                }

                // The watch-first button shows only on the episodes tab. Its click goes straight
                // to the fragment's listener, so selectedSeason and the season label stay
                // unchanged.
                if (hasSemTemporada && programFragment.current.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS)) {

                    buttonWatchFirst.setVisibility(View.VISIBLE);

                    final NewSeason firstSeason = semTemporada;

                    buttonWatchFirst.setOnClickListener(view -> listener.onSeasonSelected(firstSeason));
                } else {

                    buttonWatchFirst.setVisibility(View.GONE);

                }

            }

            // Search and season picking apply only to the episodes and clips tabs. Any other tab
            // hides the search box.
            if (programFragment.current != null && (programFragment.current.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS) || programFragment.current.equals(ItemProgramaView.Tipo.CLIPS))) {

                // The season picker is wired only with a selected season and more than one program
                // season. For example, a single-season program hides the season list.
                if (selectedSeason != null && program != null && program.getSeasons() != null
                        && program.getSeasons().size() > 1) {

                    TextView season_selected = (TextView) rootView.findViewById(R.id.season_selected);

                    if (selectedSeason != null && selectedSeason.getTitle() != null) {
                        season_selected.setText(selectedSeason.getTitle());
                    }

                    if (layoutSeasons != null) {


                        // The dialog gets this holder as listener, so a pick goes through
                        // onSeasonSelected above and updates the label before the fragment.
                        layoutSeasons.setOnClickListener(view -> {
                            if (activity instanceof CustomActivity){

                                FragmentManager fragmentManager = ((CustomActivity)activity).getSupportFragmentManager();

                                SeasonsDialogFragment fragment = SeasonsDialogFragment.newInstance(seasons,
                                        this, selectedSeason);

                                fragment.show(fragmentManager, "season_dialog");

                                programFragment.trackScreen(ItemProgramaView.Tipo.TEMPORADAS);

                            }

                        });

                    }
                } else {

                    if (seasonsLayout != null) {

                        seasonsLayout.setVisibility(View.GONE);
                    }

                }


                searchLayout.setVisibility(View.VISIBLE);
                // The field is looked up once and kept for the holder's lifetime.
                if (searchField == null) {
                    searchField = (EditText) rootView.findViewById(R.id.pesquisa_edittext_episodios);
                }

                // Restores the fragment's active filter text, so a rebind after scrolling keeps
                // the query on screen.
                if (programFragment.filterURL != null) {
                    searchField.setText(programFragment.filterURL);
                }

                searchField.setTypeface(typefaceBody);
                TextView searchIcon = (TextView) rootView.findViewById(R.id.iconepesquisa_episodios);
                searchIcon.setTypeface(typefaceIcon);


                Button searchCancel = (Button) rootView.findViewById(R.id.pesquisa_cancel_episodios);


                final Button cancelButton = searchCancel;


                // The keyboard's search action applies the trimmed-down rule shared with the
                // search button: non-empty text becomes the filter and refreshes with false, empty
                // text clears the filter and refreshes with true. Returning true consumes the
                // action.
                searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i == EditorInfo.IME_ACTION_SEARCH) {

                            //Clear focus
                            clearFocusAndHideKeyboard(searchField);

                            if (searchField.getText() != null && searchField.getText().length() > 0) {

                                programFragment.filterURL = searchField.getText().toString();

                                programFragment.refreshCurrentList(false);

                            } else {

                                programFragment.filterURL = "";

                                programFragment.refreshCurrentList(true);

                            }

                            return true;
                        }

                        return false;
                    }
                });

                if (searchWatcher != null) {
                    searchField.removeTextChangedListener(searchWatcher);
                }

                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // The cancel button follows whether there is text. An emptied field counts
                        // as a cleared search only while it has focus, so a programmatic
                        // setText("") after focus was cleared does not refresh a second time.
                        if (editable.length() > 0) {
                            cancelButton.setVisibility(View.VISIBLE);
                        } else {
                            cancelButton.setVisibility(View.GONE);

                            if (programFragment != null && searchField.hasFocus()) {

                                //Clear focus
                                clearFocusAndHideKeyboard(searchField);

                                programFragment.filterURL = "";

                                programFragment.refreshCurrentList(true);

                            }
                        }

                    }
                };
                searchField.addTextChangedListener(searchWatcher);

                searchCancel.setTypeface(typefaceIcon);

                // Clears focus before emptying the field. The watcher then sees no focus and skips
                // its own refresh, leaving this handler's refresh as the only one.
                searchCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Clear focus
                        clearFocusAndHideKeyboard(searchField);

                        cancelButton.setVisibility(View.GONE);
                        searchField.setText("");

                        if (programFragment != null) {

                            programFragment.filterURL = "";

                            programFragment.refreshCurrentList(true);
                        }
                    }
                });

                // The search button uses the same non-empty or empty rule as the keyboard action.
                LinearLayout search_button = (LinearLayout) rootView.findViewById(R.id.search_button);

                search_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Clear focus
                        clearFocusAndHideKeyboard(searchField);

                        if (programFragment != null) {

                            if (searchField.getText() != null && searchField.getText().length() > 0) {

                                programFragment.filterURL = searchField.getText().toString();

                                programFragment.refreshCurrentList(false);

                            } else {

                                programFragment.filterURL = "";

                                programFragment.refreshCurrentList(true);

                            }

                        }
                    }
                });


            } else {

                searchLayout.setVisibility(View.GONE);
            }


            if (isFilm) {
                clipsButton.setText(R.string.filme);
                searchLayout.setVisibility(View.GONE);
            }

            // The season container collapses when neither the watch-first button nor the season
            // list ended up visible.
            if (buttonWatchFirst != null && seasonsLayout != null && layoutSeasons != null) {

                if (buttonWatchFirst.getVisibility() != View.VISIBLE && seasonsLayout.getVisibility() != View.VISIBLE) {
                    layoutSeasons.setVisibility(View.GONE);
                } else {
                    layoutSeasons.setVisibility(View.VISIBLE);
                }
            }


            // Syncs the adapter's tab with the fragment after each tab-row bind.
            currentTab = programFragment.current;
        }


    }


    /**
     * Holder for the notice shown when the program has no VOD rights.
     */
    public class SobreViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;

        public SobreViewHolder(View itemView, Context context) {
            super(itemView);

            rootView = itemView;
        }

        public void bind(ItemProgramaView item, int position) {
            rootView.findViewById(R.id.pvs_layoutsemdireitos).setVisibility(View.VISIBLE);

            TextView semDireitoText = (TextView) rootView.findViewById(R.id.pvs_semdireitos);

            setBodyText(semDireitoText, context.getResources().getString(R.string.semdireitos));

            ((TextView) rootView.findViewById(R.id.pvs_iconesemdireitos)).setTypeface(typefaceIcon);


        }

    }

    /**
     * Body-font text. A null value hides the view.
     */
    public void setBodyText(TextView text, String value) {
        setTextOrHide(text, value, typefaceBody);
    }

    /**
     * Only null hides the view. An empty string still leaves it visible with blank text.
     */
    public final void setTextOrHide(TextView text, String value, Typeface typeface) {
        if (value != null) {
            text.setText(value);
            text.setTypeface(typeface);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the view visible even when value is null, so in that case it keeps whatever text it
     * already had.
     */
    public void setTitleText(TextView text, String value) {
        setTextOrHide(text, value, typefaceTitle);
        text.setVisibility(View.VISIBLE);

    }


    /**
     * Plain container for a video card's subviews. It is stored in the card's tag during bind.
     */
    public static class VViewHolder {

        public ConstraintLayout card;
        public ImageView cover;
        public ImageView premiumButton;
        public TextView episodeNumber;
        public TextView exclusive;
        public TextView duration;
        public TextView title;
        public TextView date;
        public TextView clipEpisodeNumber;
        public View premiumBackground;
        public CardView imageCard;
        public LinearLayout episodeLayout;
    }

    /**
     * Holder for the row shown when a tab's list has no items.
     */
    public class EmptyListViewHolder extends RecyclerView.ViewHolder {

        public EmptyListViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ItemProgramaView item, int position) {
            final TextView emptyList = itemView.findViewById(R.id.empty_list_text);

            setBodyText(emptyList, context.getString(R.string.empty_program_list));
        }
    }


    /**
     * Implemented by ProgramFragment, which the constructor casts to this type to receive season
     * choices.
     */
    public interface OnSeasonSelected {
        public void onSeasonSelected(NewSeason season);
    }

    public void setSelectedSeason(NewSeason season) {
        selectedSeason = season;
    }


    /**
     * Holder for an episode or clip card. It shows cover, premium and exclusive badges, title,
     * episode number, duration and date, and routes taps to the owning fragment.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;


        public VideoViewHolder(View itemView, Context context) {
            super(itemView);

            rootView = itemView;


        }

        public void bind(ItemProgramaView item, int position) {

            ItemProgramaView.Tipo tipo = item.getTipo();

            boolean isTrending = tipo.ordinal() == ItemProgramaView.Tipo.EPISODIO_POPULARES.ordinal();

            // A fresh set of subview lookups is stored in the tag and read back on every bind.
            // Nothing from an earlier bind is reused.
            VViewHolder cardViewHolder = new VViewHolder();
            cardViewHolder.card = (ConstraintLayout) rootView.findViewById(R.id.episodio_card);
            cardViewHolder.cover = (ImageView) rootView.findViewById(R.id.vc_capa);
            cardViewHolder.episodeNumber = (TextView) rootView.findViewById(R.id.vc_numepisodio);
            cardViewHolder.clipEpisodeNumber = (TextView) rootView.findViewById(R.id.vc_clip_numep);
            cardViewHolder.exclusive = (TextView) rootView.findViewById(R.id.vc_exclusico);
            cardViewHolder.duration = (TextView) rootView.findViewById(R.id.vc_hora);
            cardViewHolder.title = (TextView) rootView.findViewById(R.id.vc_video_titulo);
            cardViewHolder.premiumButton = (ImageView) rootView.findViewById(R.id.vc_botaopremium);
            cardViewHolder.premiumBackground = rootView.findViewById(R.id.vc_fundopremium);
            cardViewHolder.imageCard = (CardView) rootView.findViewById(R.id.playlistItemCardImage);
            cardViewHolder.episodeLayout = (LinearLayout) rootView.findViewById(R.id.vc_numepisodioL);
            cardViewHolder.date = (TextView) rootView.findViewById(R.id.vc_data);

            rootView.setTag(cardViewHolder);

            VViewHolder tag = (VViewHolder) rootView.getTag();

            final Multimedia multimedia = item.getMultimedia();

            if (multimedia != null) {

                // Premium items get the lock overlay and the cover card dimmed to 20% opacity.
                // Other items reset both for recycled cards.
                if (multimedia.isPremium()) {
                    tag.premiumButton.setVisibility(View.VISIBLE);
                    tag.premiumBackground.setVisibility(View.VISIBLE);

                    tag.imageCard.setAlpha(0.2f);
                } else {
                    tag.premiumButton.setVisibility(View.GONE);
                    tag.premiumBackground.setVisibility(View.GONE);
                    tag.imageCard.setAlpha(1.0f);
                }

                boolean showEpisodeView = false;

                if (multimedia.isExclusivo()) {
                    tag.exclusive.setVisibility(View.VISIBLE);
                    tag.exclusive.setTypeface(typefaceTitle);
                    showEpisodeView = true;
                } else {
                    tag.exclusive.setVisibility(View.GONE);
                }

                String name = null;

                // Both branches pick the item title and fall back to the program title. If both
                // are null, setBodyText hides the title.
                if (multimedia.getIntegra()) {//episodes
                    if (multimedia.getTitle() != null) {
                        name = multimedia.getTitle();
                    } else if (multimedia.getProgramTitle() != null) {
                        name = multimedia.getProgramTitle();
                    }

                } else {
                    name = multimedia.getTitle();
                    if (name == null) {
                        if (multimedia.getProgramTitle() != null) {
                            name = multimedia.getProgramTitle();
                        }
                    }
                }


                // gridSize, the screen width, is the requested cover width for every card.
                loadCover(multimedia, gridSize, tag.cover);

                setBodyText(tag.title, name);

                // A full episode with number 5 shows "Ep 5", a clip with number 5 shows "Clipe Ep
                // 5", and number 0 hides both. Negative numbers pass null to setTitleText, which
                // still leaves the view visible.
                if (multimedia.getEpisodeNumber() != 0 && multimedia.getIntegra()) {

                    setTitleText(tag.episodeNumber, multimedia.getEpisodeNumber() > 0 ? "Ep " + multimedia.getEpisodeNumber() : null);

                    tag.episodeNumber.setVisibility(View.VISIBLE);
                    tag.clipEpisodeNumber.setVisibility(View.GONE);
                } else if (multimedia.getEpisodeNumber() != 0) {

                    setTitleText(tag.clipEpisodeNumber, multimedia.getEpisodeNumber() > 0 ? "Clipe Ep " + multimedia.getEpisodeNumber() : null);

                    tag.clipEpisodeNumber.setVisibility(View.VISIBLE);
                    tag.episodeNumber.setVisibility(View.GONE);
                } else {
                    tag.episodeNumber.setVisibility(View.GONE);
                    tag.clipEpisodeNumber.setVisibility(View.GONE);
                }

                //Só mostra o layout se o "Ep" estiver visíel ou "exclusivo"
                if (tag.episodeNumber.getVisibility() == View.VISIBLE || tag.exclusive.getVisibility() == View.VISIBLE || tag.clipEpisodeNumber.getVisibility() == View.VISIBLE) {
                    showEpisodeView = true;
                }

                if (showEpisodeView) {
                    tag.episodeLayout.setVisibility(View.VISIBLE);
                } else {
                    tag.episodeLayout.setVisibility(View.GONE);
                }

                // Duration is in seconds, e.g. 3725 shows as "01:02:05".
                setTitleText(tag.duration, formatDuration(multimedia.getDuration()));

                tag.date.setTypeface(Utils.getLightFont(context));

                setTitleText(tag.date, formatDate(multimedia.getDate()));


                // Taps go to onMultimediaClick in a ProgramFragment or playMultimedia in a
                // SeasonEpisodesFragment. Any other fragment ignores the tap.
                tag.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fragment instanceof ProgramFragment) {
                            ((ProgramFragment) fragment).onMultimediaClick(multimedia);
                        } else if (fragment instanceof SeasonEpisodesFragment) {
                            ((SeasonEpisodesFragment) fragment).playMultimedia(multimedia);
                        }
                    }
                });

            }

        }

    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. For example 3725 gives 1, 2 and
     * 5, so "01:02:05". Values of 100 hours or more print more than two hour digits.
     */
    public static String formatDuration(int duration) {
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }


    /**
     * Lowercases the whole string with the Portuguese locale, then uppercases the first character,
     * so the formatted weekday abbreviation starts with a capital.
     */
    public String capitalize(String data) {
        StringBuilder builder = new StringBuilder(data.toLowerCase(new Locale("PT")));
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }


    /**
     * time is epoch milliseconds. The same calendar day as now returns "Hoje", the previous day
     * returns "Ontem", and anything else goes through df and capitalize.
     */
    public String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        Calendar yesterday = (Calendar) now.clone();
        // Subtracting one day-of-year from a clone moves into the previous month or year when
        // needed, so the first day of a year still finds its yesterday.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        // "Hoje" and "Ontem" compare both the year and the day of year, so yesterday across a
        // month or year boundary is still recognised.
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Hoje";
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Ontem";
        } else {

            String formatted = df.format(new Date(time));
            formatted = capitalize(formatted);
            return formatted;
        }
    }


    /**
     * Must use the same ordinal branches as onCreateViewHolder so each cast matches the holder
     * built for that view type. Types without their own branch fall through to the video card.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemProgramaView item = (ItemProgramaView) items.get(position);
        int ord = item.getTipo().ordinal();
        if (ord == ItemProgramaView.Tipo.IMAGE.ordinal()) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(item, position);
        } else if (ord == ItemProgramaView.Tipo.TAB.ordinal()) {

            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            tabViewHolder.bind();

        } else if (ord == ItemProgramaView.Tipo.AD.ordinal()) {

            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.bind(item, position);

        } else if (ord == ItemProgramaView.Tipo.SOBRE.ordinal()) {

            SobreViewHolder sobreViewHolder = (SobreViewHolder) holder;
            sobreViewHolder.bind(item, position);

        } else if (ord == ItemProgramaView.Tipo.EMPTY_LIST_NOTIFIER.ordinal()) {

            EmptyListViewHolder emptyListViewHolder = (EmptyListViewHolder) holder;
            emptyListViewHolder.bind(item, position);

        } else {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.bind(item, position);
        }

    }

    /**
     * Chooses a layout and holder by view type. The TAB holder is built only when the fragment is
     * a ProgramFragment; otherwise a TAB row falls through to a video card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == ItemProgramaView.Tipo.IMAGE.ordinal()) {

            int layout = R.layout.program_info;

            View view = inflater.inflate(layout, parent, false);

            // The IMAGE holder casts the fragment to ProgramFragment.
            return new ImageViewHolder(view, (ProgramFragment) fragment);

        } else if (fragment instanceof ProgramFragment && viewType == ItemProgramaView.Tipo.TAB.ordinal()) {

            View view = inflater.inflate(R.layout.programaview_tab, parent, false);
            return new TabViewHolder(view, (ProgramFragment) fragment, seasonListener, origin);

        } else if (viewType == ItemProgramaView.Tipo.AD.ordinal()) {

            View view = inflater.inflate(R.layout.ad_view, parent, false);
            return new AdViewHolder(view);

        } else if (viewType == ItemProgramaView.Tipo.SOBRE.ordinal()) {

            View view = inflater.inflate(R.layout.programaview_sobre, parent, false);
            return new SobreViewHolder(view, context);

        } else if (viewType == ItemProgramaView.Tipo.EMPTY_LIST_NOTIFIER.ordinal()) {

            View view = inflater.inflate(R.layout.empty_list_view, parent, false);
            return new EmptyListViewHolder(view);

        }else {

            int layout = R.layout.episodio_card_2;

            View view = inflater.inflate(layout, parent, false);
            return new VideoViewHolder(view, context);
        }

    }


    /**
     * Position 1 is the TAB row whenever the header rows are present, so the tab bar stays pinned
     * while episodes scroll beneath it.
     */
    @Override
    public boolean isStickyHeader(int position) {
        return position == 1;
    }

    /**
     * Holder for an in-list ad slot. It builds at most one ad view per holder and collapses itself
     * when ads must not show.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;

        public AdViewHolder(View view) {
            super(view);
            rootView = view;
        }

        public void bind(ItemProgramaView item, int position) {

            // The "loaded" tag marks a holder that already has an ad view, so rebinding it does
            // not add a second view or send a new request.
            if (!"loaded".equals(rootView.getTag())) {

                SharedPreferences preferences = Utils.getPreferences(context);

                //Consent and Prefences


                boolean acceptsGDPR = preferences !=null ? preferences.getBoolean("consent", false) : false;

                FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.view_list_item_ad_container);


                // An ad is built only with consent and when the user is not ad-free. Otherwise the
                // slot shrinks to nothing.
                if (acceptsGDPR && !UserService.isAdFree()) {

                    //Cria o layout para o Ads

                    final FrameLayout adPlaceholderBanner = (FrameLayout) rootView.findViewById(R.id.view_list_item_ad_placeholder_banner);

                    final TextView adPlaceholderBannerText = (TextView) rootView.findViewById(R.id.view_list_item_ad_placeholder_banner_text);

                    final FrameLayout adPlaceholderMrec = (FrameLayout) rootView.findViewById(R.id.view_list_item_ad_placeholder_mreq);

                    adPlaceholderBannerText.setVisibility(View.VISIBLE);

                    // The ad view is created in the container's context, asks for a medium
                    // rectangle, and is inserted first in the container but hidden until it loads.
                    // The banner placeholder shows meanwhile.
                    final AdManagerAdView mPublisherAdView = new AdManagerAdView(adContainer.getContext());

                    mPublisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

                    adPlaceholderBanner.setVisibility(View.VISIBLE);
                    adPlaceholderMrec.setVisibility(View.GONE);

                    // Publish the ad view
                    adContainer.addView(mPublisherAdView, 0);

                    mPublisherAdView.setVisibility(View.GONE);

                    mPublisherAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            super.onAdClicked();

                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(adError);

                            // On failure the placeholder text stays, so the slot shows the
                            // placeholder rather than an empty gap.
                            adPlaceholderBannerText.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAdImpression() {
                            // Code to be executed when an impression is recorded
                            // for an ad.
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            super.onAdLoaded();


                            // Once loaded, the ad replaces both placeholders.
                            mPublisherAdView.setVisibility(View.VISIBLE);
                            adPlaceholderBanner.setVisibility(View.GONE);
                            adPlaceholderMrec.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            super.onAdOpened();
                        }
                    });
                    // The ad unit comes from the section, the "listagem" label and whether this
                    // slot is at position 3.
                    mPublisherAdView.setAdUnitId(PublicityTags.bannerPath
                            (publicitySection,
                                    "listagem",
                                    position == 3));


                    AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

                    if (program !=null){

                        // The content URL is built from a string resource that takes the slugified
                        // title and the program id.
                        String urlTitle = context.getResources().getString(R.string.partilhaPrograma, UtilsService.slugify(program.getTitulo()), program.getId());

                        if (urlTitle != null && !urlTitle.isEmpty()) {
                            builder.setContentUrl(urlTitle);
                        }




                        if (program.getTitulo() !=null && !TextUtils.isEmpty(program.getTitulo())){

                            // Targeting uses the normalised, lowercased program title under the
                            // "programa" key.
                            builder.addCustomTargeting("programa", UtilsService.normalize(program.getTitulo(), true).toLowerCase());
                        }

                    }

                    AdManagerAdRequest request = builder.build();

                    mPublisherAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    mPublisherAdView.loadAd(request);

                    // Set only after the request is sent. A collapsed slot is never tagged, so
                    // every rebind checks consent and ad-free status again.
                    rootView.setTag("loaded");

                } else {

                    // Zero-size layout params plus GONE make the slot take no space in the list.
                    adContainer.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

                    rootView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    rootView.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                }

            } else if (UserService.isAdFree()) {

                // A holder that already loaded an ad but whose user has since become ad-free is
                // collapsed the same way.
                FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.view_list_item_ad_container);
                if (adContainer !=null) {
                    adContainer.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                    adContainer.setVisibility(View.GONE);
                }
                rootView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                rootView.setVisibility(View.GONE);
            }


        }

    }



}
