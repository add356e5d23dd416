/*
 * Shows the current profile's saved programs, saved videos and continue-watching row, all read
 * from JSON kept in shared preferences. onCreateView wires the three horizontal lists, onStart and
 * onStop register and unregister with EventBus, and onResume and the sticky event handlers re-read
 * the stored JSON and rebind the adapters. The continue-watching row merges two stored progress
 * sources, keyed by video id and filtered to the current profile. Removals go to the server
 * through Retrofit callbacks, which write the returned list back under "myList" and call this
 * fragment's load and visibility methods on the UI thread. The loading overlay is shown before
 * each request and hidden by those callbacks.
 */
package pt.iol.tviplayer.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;
import pt.iol.tviplayer.android.adapters.ContinueWatchingAdapter;
import pt.iol.tviplayer.android.adapters.MyListProgramsAdapter;
import pt.iol.tviplayer.android.adapters.MyListVodsAdapter;
import pt.iol.tviplayer.android.events.CalledCAVEvent;
import pt.iol.tviplayer.android.events.ChangedProfileEvent;
import pt.iol.tviplayer.android.events.MyListUpdatedEvent;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Views are kept in public fields that onCreateView and the setup methods it calls assign, so
 * every method that touches them expects the view to have been created.
 */
public class MyListFragment extends Fragment {

    public RecyclerView continueWatchingRecyclerView;
    public ContinueWatchingAdapter continueWatchingAdapter;
    public RecyclerView myProgramsRecyclerView;
    public MyListProgramsAdapter myProgramsAdapter;
    public RecyclerView myVodsRecyclerView;
    public MyListVodsAdapter myVodsAdapter;
    /**
     * Cast from getActivity() in onCreateView and used as the context for dialogs, Glide, sharing
     * and playback checks.
     */
    public MainActivity activity;
    public SharedPreferences sharedPreferences;
    public RoundedImageView imageView;
    public TextView title;
    public TextView continueWatchingTitle;
    public TextView myListTitle;
    public TextView myListRemoveAllButton;
    public LinearLayout emptyStateContainer;
    public TextView emptyStateText;
    public TextView myListRemoveAllSeperator;
    public LinearLayout mylistProgramsLayout;
    /**
     * Current profile as last read by loadAvatar.
     */
    public MultiProfilesResponse user;
    public LinearLayout mylistVodsLayout;
    public TextView myVodsTitle;
    public TextView myVodsRemoveAllButton;
    public LinearLayout emptyStateContainerVods;
    public TextView emptyStateTextVods;
    public TextView myVodsRemoveAllSeperator;
    /**
     * Assigned last in onCreateView, so any show or hide made earlier during view creation does
     * nothing because of the null checks.
     */
    public FrameLayout loadingOverlay;

    private void showLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static bridges that the adapter listeners and the two removal callbacks use to drive this
     * fragment.
     */
    public static void callRemoveMultimedia(MyListFragment fragment, MyListMultimedia multimedia, String itemType) {
        fragment.removeMultimedia(multimedia, itemType);
    }

    public static MainActivity getMainActivity(MyListFragment fragment) {
        return fragment.activity;
    }

    /**
     * callHideLoadingOverlay is how RemoveAllCallback and RemoveMultimediaCallback reach the
     * private hideLoadingOverlay.
     */
    public static void callHideLoadingOverlay(MyListFragment fragment) {
        fragment.hideLoadingOverlay();
    }

    public static void callLoadMyPrograms(MyListFragment fragment) {
        fragment.loadMyPrograms();
    }

    public static void callUpdateProgramsVisibility(MyListFragment fragment, List<MyListMultimedia> list) {
        fragment.updateProgramsVisibility(list);
    }

    public static void callLoadMyVods(MyListFragment fragment) {
        fragment.loadMyVods();
    }

    public static void callUpdateVodsVisibility(MyListFragment fragment, List<MyListMultimedia> list) {
        fragment.updateVodsVisibility(list);
    }

    private void hideLoadingOverlay() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: each view field is looked up before the setup method that reads it.
        // Utils.syncMyList is called before setupVods and setupPrograms parse the stored list.
        View rootView = inflater.inflate(R.layout.my_list_layout, container, false);
        
        // Apply Edge-to-Edge insets
        View accountLayout = rootView.findViewById(R.id.myListAccountLayout);
        EdgeToEdgeUtils.applySelectivePadding(accountLayout, false, true, true);

        View emptyStateCav = rootView.findViewById(R.id.empty_state_container_cav);
        EdgeToEdgeUtils.applySelectivePadding(emptyStateCav, false, true, true);

        View mainListLayout = rootView.findViewById(R.id.myListLayout);
        EdgeToEdgeUtils.applyBottomNavPadding(mainListLayout, false);

        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        sharedPreferences = Utils.getPreferences(getContext());
        title = (TextView) rootView.findViewById(R.id.myList_title);
        title.setTypeface(Utils.getSemiBoldFont(getContext()));
        continueWatchingTitle = (TextView) rootView.findViewById(R.id.continue_watching_title);
        continueWatchingTitle.setTypeface(Utils.getLightFont(getContext()));
        EdgeToEdgeUtils.applySelectivePadding(continueWatchingTitle, false, true, true);
        this.imageView = (RoundedImageView) rootView.findViewById(R.id.menu_fotoperfil);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.imageView.setCornerRadius(10.0f);
        this.imageView.setBorderWidth(0.0f);
        this.imageView.mutateBackground(true);
        this.imageView.setOval(true);
        this.imageView.setBackgroundResource(R.drawable.cinza_preto);
        this.imageView.setVisibility(View.GONE);
        // loadAvatar runs only after imageView has been looked up and styled, because it sets the
        // view's visibility and loads an image into it.
        loadAvatar();
        // setupContinueWatching also starts the first refreshContinueWatching. That call posts its
        // work to the main looper, so the work runs after onCreateView returns.
        setupContinueWatching(rootView);

        mylistProgramsLayout = (LinearLayout) rootView.findViewById(R.id.myprograms_layout);
        EdgeToEdgeUtils.applySelectivePadding(mylistProgramsLayout, false, true, true);
        myListTitle = (TextView) rootView.findViewById(R.id.myprograms_title);
        myListTitle.setTypeface(Utils.getLightFont(getContext()));
        myListRemoveAllButton = (TextView) rootView.findViewById(R.id.myprograms_remove_all_button);
        myListRemoveAllButton.setTypeface(Utils.getMediumFont(getContext()));
        myListRemoveAllSeperator = (TextView) rootView.findViewById(R.id.myprograms_remove_all_separator);
        emptyStateContainer = (LinearLayout) rootView.findViewById(R.id.empty_state_container_programs);
        EdgeToEdgeUtils.applySelectivePadding(emptyStateContainer, false, true, true);
        emptyStateText = (TextView) rootView.findViewById(R.id.empty_state_text_programs);
        emptyStateText.setTypeface(Utils.getRegularFont(getContext()));
        // The type string picks the confirmation text and is sent with the server call: "PRG" for
        // programs, "VOD" for videos.
        myListRemoveAllButton.setOnClickListener(v -> confirmRemoveAll("PRG"));

        mylistVodsLayout = (LinearLayout) rootView.findViewById(R.id.myvods_layout);
        EdgeToEdgeUtils.applySelectivePadding(mylistVodsLayout, false, true, true);
        myVodsTitle = (TextView) rootView.findViewById(R.id.myvods_title);
        myVodsTitle.setTypeface(Utils.getLightFont(getContext()));
        myVodsRemoveAllButton = (TextView) rootView.findViewById(R.id.myvods_remove_all_button);
        myVodsRemoveAllButton.setTypeface(Utils.getMediumFont(getContext()));
        myVodsRemoveAllSeperator = (TextView) rootView.findViewById(R.id.myvods_remove_all_separator);
        emptyStateContainerVods = (LinearLayout) rootView.findViewById(R.id.empty_state_container_vods);
        EdgeToEdgeUtils.applySelectivePadding(emptyStateContainerVods, true, true, true);
        emptyStateTextVods = (TextView) rootView.findViewById(R.id.empty_state_text_vods);
        emptyStateTextVods.setTypeface(Utils.getRegularFont(getContext()));
        myVodsRemoveAllButton.setOnClickListener(v -> confirmRemoveAll("VOD"));

        // The stored "myList" JSON is read right after this call by setupVods and setupPrograms.
        Utils.syncMyList(getContext());
        setupVods(rootView);
        setupPrograms(rootView);

        loadingOverlay = (FrameLayout) rootView.findViewById(R.id.loading_overlay);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume syncs the watching-info flag as false and then re-reads every stored source,
        // since the lists may have changed while another screen was in front.
        saveProfileFlag(Boolean.FALSE);
        loadAvatar();
        refreshContinueWatching();
        loadMyPrograms();
        loadMyVods();
        updateEmptyStates();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any pending sticky events to the sticky handlers below right away.
        // Events posted as sticky while the fragment is stopped are picked up at the next onStart.
        EventBus.getDefault().register(this);
        refreshContinueWatching();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the continue-watching row from the stored "_tviplayer_cav" and "_tviplayer_pcav"
     * JSON, filtered to the current profile. The work is posted to the main looper, so it runs
     * after the caller's current UI message and touches views on the main thread.
     */
    public final void refreshContinueWatching() {
        // Without a context the fragment is detached, so nothing is read or posted.
        if (getContext() == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            List<VideoProgressInfoDTO> continueWatchingItems = new ArrayList<>();
            String cavJson = sharedPreferences.getString("_tviplayer_cav", null);
            String pcavJson = sharedPreferences.getString("_tviplayer_pcav", null);

            String myListJson = sharedPreferences.getString("myList", null);
            boolean hasMyListItems = false;
            if (myListJson != null) {
                MyListDTO myListDTO = new Gson().fromJson(myListJson, MyListDTO.class);
                if (myListDTO != null) {
                    Map<String, MyListMultimedia> programasMap = myListDTO.getProgramasMap();
                    Map<String, MyListMultimedia> videosMap = myListDTO.getVideosMap();
                    hasMyListItems = (programasMap != null && !programasMap.isEmpty()) ||
                            (videosMap != null && !videosMap.isEmpty());
                }
            }

            // When neither progress source is stored and the my list has no programs or videos,
            // the watching-info flag is synced as false and the row is cleared.
            if (TextUtils.isEmpty(cavJson) && TextUtils.isEmpty(pcavJson) && !hasMyListItems) {
                Utils.syncWatchingInfo(getContext(), Boolean.FALSE);
                continueWatchingTitle.setVisibility(View.GONE);
                updateContinueWatchingList(new ArrayList<>());
                return;
            }

            continueWatchingTitle.setVisibility(View.VISIBLE);
            try {
                // These Guava TypeToken subclasses capture the generic types Gson needs to parse
                // into VideoProgressResponse and List<SyncVideoProgressBody>.
                Type cavType = new VideoProgressResponseType(this).getType();
                Type pcavType = new SyncProgressListType(this).getType();
                // The map is keyed by video id, so a video found in both sources appears once. A
                // LinkedHashMap keeps a key's first position even when a later put replaces its
                // value. Example: cav with A at 0.5 and B at 0.3, then pcav with B at 1.0 and C at
                // 0.2, gives A, B, then B removed, then C, so [A, C] before sorting.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                MultiProfilesResponse currentProfile = Utils.getCurrentProfile(getContext());
                // With no current profile the list stays empty, and updateContinueWatchingList
                // hides the title that was just shown.
                if (currentProfile != null) {
                    String id = currentProfile.getId();
                    // cav entries are added first so that pcav entries, applied second, can
                    // replace or remove them.
                    addVideoProgressEntries(cavJson, cavType, linkedHashMap, id);
                    addSyncProgressEntries(pcavJson, pcavType, linkedHashMap, id);
                    continueWatchingItems = new ArrayList(linkedHashMap.values());
                    // Sorting by date, newest first, happens only when pcav data exists. Otherwise
                    // the cav order is kept.
                    if (!TextUtils.isEmpty(pcavJson)) {
                        Collections.sort(continueWatchingItems, (videoProgressInfoDTO, videoProgressInfoDTO2) -> Long.compare(videoProgressInfoDTO2.getDate(), videoProgressInfoDTO.getDate()));
                    }
                    if (continueWatchingItems.isEmpty()) {
                        continueWatchingTitle.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // If parsing fails before the map values are copied out, continueWatchingItems is
                // still the empty list, so the row is cleared rather than left unchanged.
                Log.e("MyListFragment", "Error refreshing continue watching list", e);
            }
            updateContinueWatchingList(continueWatchingItems);
        });
    }

    /**
     * Re-reads the programs map from the stored "myList" JSON and rebinds the programs adapter.
     * Gson returns null for an empty or missing value, which gives an empty list. The list is then
     * reversed against the map's iteration order before display.
     */
    public final void loadMyPrograms() {
        // Does nothing until setupPrograms has created the adapter.
        if (getContext() == null || myProgramsAdapter == null) return;

        showLoadingOverlay();

        String json = sharedPreferences.getString("myList", "");
        MyListDTO myListDTO = new Gson().fromJson(json, MyListDTO.class);
        Map<String, MyListMultimedia> mapMyPrograms = myListDTO != null ? myListDTO.getProgramasMap() : null;

        List<MyListMultimedia> myProgramsItems = new ArrayList<>();
        if (mapMyPrograms != null) {
            myProgramsItems = new ArrayList<>(mapMyPrograms.values());
        }

        // reverse
        Collections.reverse(myProgramsItems);

        // Copy reference for the runOnUiThread block
        List<MyListMultimedia> finalMyProgramsItems = myProgramsItems;
        // When called on the UI thread, runOnUiThread runs the block at once. The removal
        // callbacks call this from inside their own UI-thread block, so the adapter is updated
        // before their next step.
        getActivity().runOnUiThread(() -> {
            hideLoadingOverlay();

            // Unlike setupPrograms, an empty list here keeps the section visible and shows the
            // no-programs text in place of the list and the remove-all controls.
            if (finalMyProgramsItems.isEmpty()) {
                mylistProgramsLayout.setVisibility(View.VISIBLE);
                myListTitle.setVisibility(View.VISIBLE);
                myListRemoveAllButton.setVisibility(View.GONE);
                myProgramsRecyclerView.setVisibility(View.GONE);
                myListRemoveAllSeperator.setVisibility(View.GONE);
                emptyStateContainer.setVisibility(View.VISIBLE);
                emptyStateText.setText(R.string.mylist_no_programs);
            } else {
                mylistProgramsLayout.setVisibility(View.VISIBLE);
                myListTitle.setVisibility(View.VISIBLE);
                myListRemoveAllButton.setVisibility(View.VISIBLE);
                myListRemoveAllSeperator.setVisibility(View.VISIBLE);
                myProgramsRecyclerView.setVisibility(View.VISIBLE);
                emptyStateContainer.setVisibility(View.GONE);
            }

            myProgramsAdapter.setItems(finalMyProgramsItems);
            myProgramsAdapter.notifyDataSetChanged();
            myProgramsRecyclerView.invalidate();
        });
    }

    /**
     * Works like loadMyPrograms but for the videos map. It keeps the map order and does not need
     * the adapter up front; the adapter is touched only if it exists.
     */
    public final void loadMyVods() {
        if (getContext() == null) return;
        
        showLoadingOverlay();
        
        String json = sharedPreferences.getString("myList", "");
        MyListDTO myListDTO = new Gson().fromJson(json, MyListDTO.class);
        Map<String, MyListMultimedia> mapMyVods = myListDTO != null ? myListDTO.getVideosMap() : null;

        List<MyListMultimedia> myVodsItems = new ArrayList<>();
        if (mapMyVods != null) {
            myVodsItems = new ArrayList<>(mapMyVods.values());
        }

        List<MyListMultimedia> finalMyVodsItems = myVodsItems;

        getActivity().runOnUiThread(() -> {
            hideLoadingOverlay();
            hideLoadingOverlay();

            if (finalMyVodsItems.isEmpty()) {
                mylistVodsLayout.setVisibility(View.VISIBLE);
                myVodsTitle.setVisibility(View.VISIBLE);
                myVodsRemoveAllButton.setVisibility(View.GONE);
                myVodsRecyclerView.setVisibility(View.GONE);
                myVodsRemoveAllSeperator.setVisibility(View.GONE);
                emptyStateContainerVods.setVisibility(View.VISIBLE);
                emptyStateTextVods.setText(R.string.mylist_no_vods);
            } else {
                mylistVodsLayout.setVisibility(View.VISIBLE);
                myVodsTitle.setVisibility(View.VISIBLE);
                myVodsRemoveAllSeperator.setVisibility(View.VISIBLE);
                myVodsRemoveAllButton.setVisibility(View.VISIBLE);
                myVodsRecyclerView.setVisibility(View.VISIBLE);
                emptyStateContainerVods.setVisibility(View.GONE);
            }
            
            if (myVodsAdapter != null) {
                myVodsAdapter.setItems(finalMyVodsItems);
                myVodsAdapter.notifyDataSetChanged();
                if (myVodsRecyclerView != null) {
                    myVodsRecyclerView.invalidate();
                    // requestLayout follows invalidate so the list is measured again when its item
                    // count changes.
                    myVodsRecyclerView.requestLayout();
                }
            }
        });
    }

    /**
     * Null counts as empty. Only the list and the remove-all controls are toggled; the section
     * layout, the title and the empty-state text are left as they are.
     */
    public final void updateProgramsVisibility(List<MyListMultimedia> myListMultimedia) {
        boolean isEmpty = (myListMultimedia == null || myListMultimedia.isEmpty());
        myListRemoveAllSeperator.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        myListRemoveAllButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        myProgramsRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public final void updateVodsVisibility(List<MyListMultimedia> myListMultimedia) {
        boolean isEmpty = (myListMultimedia == null || myListMultimedia.isEmpty());
        myVodsRemoveAllSeperator.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        myVodsRemoveAllButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        myVodsRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks for confirmation and, on the positive action, sends a delete-all request for one
     * section. Any itemType other than "PRG" gets the videos text. The same string goes to the
     * server and to RemoveAllCallback, which uses it to choose the section to reload.
     */
    public final void confirmRemoveAll(String itemType) {
        int title;
        if (itemType.equals("PRG")) {
            title = R.string.mylist_remove_all_series_confirmation;
        } else {
            title = R.string.mylist_remove_all_videos_confirmation;
        }
        Utils.showConfirmDialog(this.activity, title, (dialog, which) -> {
            showLoadingOverlay();
            if (MyListFragment.this.getContext() != null) {
                // The request needs both a stored access token, sent as a Bearer header, and a
                // parsed current profile whose id scopes the deletion. If either is missing, the
                // overlay is hidden at once and nothing is sent.
                String accessToken = Utils.getPreferences(MyListFragment.this.getContext()).getString("accessToken", "");
                String currentProfileJson = Utils.getPreferences(MyListFragment.this.getContext()).getString("currentProfile", "");
                MultiProfilesResponse multiProfilesResponse = null;
                if (!currentProfileJson.isEmpty()) {
                    multiProfilesResponse = new Gson().fromJson(currentProfileJson, MultiProfilesResponse.class);
                }
                if (!TextUtils.isEmpty(accessToken) && multiProfilesResponse != null) {
                    APIMultiProfileClient.getInstance().deleteAllFromMyList2("Bearer " + accessToken, new RemoveAllCallback(MyListFragment.this, itemType), multiProfilesResponse.getId(), itemType);
                } else {
                    hideLoadingOverlay();
                }
            }
        }, null);
    }

    /**
     * Deletes one item by id for the current profile. itemType only tells RemoveMultimediaCallback
     * which section to reload from the returned list. item must be non-null, since its id is read
     * without a check.
     */
    public final void removeMultimedia(MyListMultimedia item, String itemType) {
        showLoadingOverlay();
        SharedPreferences preferences = Utils.getPreferences(getContext());
        String accessToken = preferences.getString("accessToken", "");
        String currentProfileJson = preferences.getString("currentProfile", "");
        MultiProfilesResponse multiProfilesResponse = null;
        if (!currentProfileJson.isEmpty()) {
            multiProfilesResponse = new Gson().fromJson(currentProfileJson, MultiProfilesResponse.class);
        }
        if (!TextUtils.isEmpty(accessToken) && multiProfilesResponse != null) {
            APIMultiProfileClient.getInstance().deleteFromMyList2("Bearer " + accessToken, new RemoveMultimediaCallback(this, itemType), multiProfilesResponse.getId(), item.getId());
        } else {
            hideLoadingOverlay();
        }
    }

    /**
     * Syncs the watching-info flag only while the fragment is attached and a current profile
     * exists. onResume passes false and a profile change passes true.
     */
    public final void saveProfileFlag(Boolean flag) {
        if (getContext() != null && Utils.getCurrentProfile(getContext()) != null) {
            Utils.syncWatchingInfo(getContext(), flag);
        }
    }

    /**
     * Shows the avatar only while a user is signed in. It loads the current profile's avatar image
     * over a default placeholder, or the default image when there is no profile. It also caches
     * the profile in user.
     */
    public void loadAvatar() {
        User currentUser = UserService.getCurrentUser();
        this.user = Utils.getCurrentProfile(getContext());
        if (currentUser != null) {
            this.imageView.setVisibility(View.VISIBLE);
            MultiProfilesResponse currentProfile = this.user;
            if (currentProfile != null) {
                // The image address is built from the profile's avatar value, and the image is
                // cropped to a circle.
                Glide.with(this.activity).load("http://cdn.media.example/player/img/avatar/" + currentProfile.getAvatar() + ".png").circleCrop().placeholder(R.drawable.default_profile_image).into(this.imageView);
                return;
            }
            Glide.with(this.activity).load(R.drawable.default_profile_image).into(this.imageView);
            return;
        }
        this.imageView.setVisibility(View.GONE);
    }

    /**
     * Replaces the row's click listener with one bound to the given list, so click positions index
     * the list the adapter was last given. updateContinueWatchingList calls this every time it
     * sets items.
     */
    public final void setContinueWatchingClickListener(final List<VideoProgressInfoDTO> continuesWatchingList) {
        continueWatchingAdapter.setOnItemClickListener((parent, view, position, id) -> {
            // The bounds check drops clicks whose position falls outside the captured list.
            if (continuesWatchingList != null && position < continuesWatchingList.size()) {
                VideoProgressInfoDTO videoProgressInfoDTO = continuesWatchingList.get(position);
                if (videoProgressInfoDTO != null && videoProgressInfoDTO.getId() != null) {
                    // Progress is cast to int. Only a positive value is stored under
                    // "CAV_PROGRESS" before the playback access check; a zero leaves any earlier
                    // stored value in place.
                    int progresso = (int) videoProgressInfoDTO.getProgresso();
                    if (progresso > 0) {
                        Utils.getPreferences(getContext()).edit().putInt("CAV_PROGRESS", progresso).apply();
                    }
                    Utils.checkVodAccess(activity, videoProgressInfoDTO.getId(), "", true, false, false);
                }
            }
        });
    }

    /**
     * Builds the horizontal continue-watching list (orientation 0 is
     * LinearLayoutManager.HORIZONTAL) with an empty adapter and an empty-list click binding, then
     * fills it through refreshContinueWatching.
     */
    public final void setupContinueWatching(View rootView) {
        continueWatchingRecyclerView = (RecyclerView) rootView.findViewById(R.id.continueWatchingRecyclerView);
        EdgeToEdgeUtils.applySelectivePadding(continueWatchingRecyclerView, false, true, true);
        continueWatchingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        continueWatchingAdapter = new ContinueWatchingAdapter(getContext(), new ArrayList());
        continueWatchingRecyclerView.setAdapter(continueWatchingAdapter);
        setContinueWatchingClickListener(new ArrayList());
        refreshContinueWatching();
    }

    /**
     * Creates the programs adapter from the stored "myList" JSON and hooks up its remove, share
     * and open actions. It reads mylistProgramsLayout and the title and remove-all views, so
     * onCreateView must assign those first. When empty, the whole section is hidden here, while
     * later reloads through loadMyPrograms show it with empty-state text.
     */
    public final void setupPrograms(View rootView) {
        myProgramsRecyclerView = (RecyclerView) rootView.findViewById(R.id.myListProgramsRecyclerView);
        EdgeToEdgeUtils.applySelectivePadding(myProgramsRecyclerView, false, true, true);
        myProgramsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        String json = sharedPreferences.getString("myList", "");
        MyListDTO myListDTO = new Gson().fromJson(json, MyListDTO.class);
        Map<String, MyListMultimedia> mapMyPrograms = myListDTO != null ? myListDTO.getProgramasMap() : null;

        List<MyListMultimedia> myProgramsItems = new ArrayList<>();
        if (mapMyPrograms != null) {
            myProgramsItems = new ArrayList<>(mapMyPrograms.values());
        }

        // Show/hide the entire programs section based on whether it's empty
        if (myProgramsItems.isEmpty()) {
            mylistProgramsLayout.setVisibility(View.GONE);
            myListTitle.setVisibility(View.VISIBLE);
            myListRemoveAllSeperator.setVisibility(View.GONE);
            myListRemoveAllButton.setVisibility(View.GONE);
        } else {
            mylistProgramsLayout.setVisibility(View.VISIBLE);
            myListTitle.setVisibility(View.VISIBLE);
            myListRemoveAllSeperator.setVisibility(View.VISIBLE);
            myListRemoveAllButton.setVisibility(View.VISIBLE);
            // Title and button text are set only on the non-empty path.
            myListTitle.setText(R.string.mylist_myprograms);
            myListRemoveAllButton.setText(R.string.mylist_remove_all);
        }

        myProgramsAdapter = new MyListProgramsAdapter(getContext(), myProgramsItems);
        myProgramsAdapter.setClickListener(new MyListProgramsAdapter.OnProgramClickListener() {
            @Override
            public void onRemove(MyListMultimedia item) {
                // Removal goes through the static bridge with "PRG", so the callback reloads the
                // programs section.
                MyListFragment.callRemoveMultimedia(MyListFragment.this, item, "PRG");
            }

            @Override
            public void onShare(MyListMultimedia item) {
                // Sharing needs both a non-null item and an id.
                if (item != null) {
                    if (item.getId() != null) {
                        Utils.shareProgram(activity, item.getId(), item);
                    }
                }
            }

            @Override
            public void onItemClick(MyListMultimedia item) {
                if (item.getId() != null) {
                    Utils.openProgramActivity(getContext(), item.getId(), true, false, null);
                }
            }
        });

        myProgramsRecyclerView.setAdapter(myProgramsAdapter);
        // Applies list and remove-all visibility again from the same items, after the adapter is
        // attached.
        updateProgramsVisibility(myProgramsItems);
    }

    /**
     * Same setup as setupPrograms for the videos map: it uses "VOD" on removal and opens items
     * through the playback access check rather than a program screen.
     */
    public final void setupVods(View rootView) {
        myVodsRecyclerView = (RecyclerView) rootView.findViewById(R.id.myListVodsRecyclerView);
        EdgeToEdgeUtils.applySelectivePadding(myVodsRecyclerView, false, true, true);
        myVodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        String json = sharedPreferences.getString("myList", "");
        MyListDTO myListDTO = new Gson().fromJson(json, MyListDTO.class);
        Map<String, MyListMultimedia> mapMyVods = myListDTO != null ? myListDTO.getVideosMap() : null;

        List<MyListMultimedia> myVodsItems = new ArrayList<>();
        if (mapMyVods != null) {
            myVodsItems = new ArrayList<>(mapMyVods.values());
        }

        // Show/hide the entire vods section based on whether it's empty
        if (myVodsItems.isEmpty()) {
            mylistVodsLayout.setVisibility(View.GONE);
            myVodsTitle.setVisibility(View.VISIBLE);
            myVodsRemoveAllSeperator.setVisibility(View.GONE);
            myVodsRemoveAllButton.setVisibility(View.GONE);
        } else {
            mylistVodsLayout.setVisibility(View.VISIBLE);
            myVodsTitle.setVisibility(View.VISIBLE);
            myVodsRemoveAllSeperator.setVisibility(View.VISIBLE);
            myVodsRemoveAllButton.setVisibility(View.VISIBLE);
            myVodsTitle.setText(R.string.mylist_myvods);
            myVodsRemoveAllButton.setText(R.string.mylist_remove_all);
        }

        myVodsAdapter = new MyListVodsAdapter(getContext(), myVodsItems);
        myVodsAdapter.setClickListener(new MyListVodsAdapter.OnVodClickListener() {
            @Override
            public void onRemove(MyListMultimedia item) {
                MyListFragment.callRemoveMultimedia(MyListFragment.this, item, "VOD");
            }

            @Override
            public void onShare(MyListMultimedia item) {
                if (item != null) {
                    // Sharing a video needs only a non-null item; the id is not checked here.
                    Utils.shareMyListVideo(activity, item);
                }
            }

            @Override
            public void onItemClick(MyListMultimedia item) {
                if (item.getId() != null) {
                    Utils.checkVodAccess(getActivity(), item.getId(), "", true, false, false);
                }
            }
        });

        myVodsRecyclerView.setAdapter(myVodsAdapter);
        updateVodsVisibility(myVodsItems);
    }

    /**
     * Clears the continue-watching row when the current profile has no progress in either source
     * and the my list is empty. It never fills the row; that is left to refreshContinueWatching.
     * Gson returns null for null JSON, so missing keys count as no data.
     */
    public final void updateEmptyStates() {
        String cavJson = sharedPreferences.getString("_tviplayer_cav", null);
        String pcavJson = sharedPreferences.getString("_tviplayer_pcav", null);

        String myListJson = sharedPreferences.getString("myList", null);
        boolean hasMyListItems = false;
        if (myListJson != null) {
            MyListDTO myListDTO = new Gson().fromJson(myListJson, MyListDTO.class);
            if (myListDTO != null) {
                Map<String, MyListMultimedia> programasMap = myListDTO.getProgramasMap();
                Map<String, MyListMultimedia> videosMap = myListDTO.getVideosMap();
                hasMyListItems = (programasMap != null && !programasMap.isEmpty()) ||
                        (videosMap != null && !videosMap.isEmpty());
            }
        }

        Type cavType = new TypeToken<VideoProgressResponse>() {
        }.getType();
        Type pcavType = new TypeToken<List<SyncVideoProgressBody>>() {
        }.getType();
        MultiProfilesResponse currentProfile = Utils.getCurrentProfile(getContext());
        if (currentProfile != null) {
            String id = currentProfile.getId();
            VideoProgressResponse videoProgressResponse = new Gson().fromJson(cavJson, cavType);
            List list = new Gson().fromJson(pcavJson, pcavType);
            Boolean hasPcavEntry = Boolean.FALSE;
            Boolean hasCavVideos = Boolean.FALSE;
            // The cav source counts only when it belongs to this profile and holds at least one
            // video.
            if (videoProgressResponse != null && videoProgressResponse.getPerfilId().equals(id) && videoProgressResponse.getVideos() != null && videoProgressResponse.getVideos().size() > 0) {
                hasCavVideos = Boolean.TRUE;
            }
            if (list != null) {
                Iterator it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        SyncVideoProgressBody syncVideoProgressBody = (SyncVideoProgressBody) it.next();
                        // A pcav entry for this profile counts once its videos list is non-null,
                        // even if that list is empty.
                        if (syncVideoProgressBody.getPerfilId() != null && syncVideoProgressBody.getPerfilId().equals(id) && syncVideoProgressBody.getVideos() != null) {
                            hasPcavEntry = Boolean.TRUE;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // Example: cav stored for another profile and no matching pcav entry give false and
            // false. With an empty my list, the row is then cleared even though cavJson is
            // non-empty.
            if ((TextUtils.isEmpty(cavJson) && TextUtils.isEmpty(pcavJson) || (!hasCavVideos.booleanValue() && !hasPcavEntry.booleanValue())) && !hasMyListItems) {
                updateContinueWatchingList(new ArrayList());
            }
        }
    }

    /**
     * Skipped while the adapter is missing or the fragment is not added, so posts that arrive
     * after detach change nothing. list must be non-null, because its emptiness decides the title.
     */
    public final void updateContinueWatchingList(List<VideoProgressInfoDTO> list) {
        if (continueWatchingAdapter != null && isAdded()) {
            continueWatchingAdapter.setItems(list);
            // The listener is rebound so click positions match the new items.
            setContinueWatchingClickListener(list);
            continueWatchingAdapter.notifyDataSetChanged();
            // The redraw is posted so it runs after the adapter change has been processed.
            continueWatchingRecyclerView.post(() -> {
                continueWatchingRecyclerView.invalidate();
                continueWatchingRecyclerView.requestLayout();
            });
            continueWatchingTitle.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sticky subscriber: it also fires for the last sticky event when onStart registers. Removing
     * the sticky copy first means one update is handled once, not again at the next registration.
     */
    @Subscribe(sticky = true)
    public void myListUpdatedEvent(MyListUpdatedEvent myListUpdatedEvent) {
        MyListUpdatedEvent stickyEvent = EventBus.getDefault().getStickyEvent(MyListUpdatedEvent.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        // Only events that carry a value trigger the reload. The adapter checks keep the loads
        // from running before the setup methods have run.
        if (myListUpdatedEvent != null && myListUpdatedEvent.getValue() != null) {
            loadAvatar();
            refreshContinueWatching();
            if (myProgramsAdapter != null) {
                loadMyPrograms();
            }
            if (myVodsAdapter != null) {
                loadMyVods();
            }
            updateEmptyStates();
        }
    }

    @Subscribe(sticky = true)
    public void onCalledCAVEvent(CalledCAVEvent calledCAVEvent) {
        CalledCAVEvent stickyEvent = EventBus.getDefault().getStickyEvent(CalledCAVEvent.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        if (calledCAVEvent != null && calledCAVEvent.getValue() != null) {
            refreshContinueWatching();
            updateEmptyStates();
        }
    }

    @Subscribe(sticky = true)
    public void onChangedProfileEvent(ChangedProfileEvent changedProfileEvent) {
        ChangedProfileEvent stickyEvent = EventBus.getDefault().getStickyEvent(ChangedProfileEvent.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        // A profile switch only syncs the flag as true; the lists are not reloaded in this
        // handler.
        if (changedProfileEvent != null && changedProfileEvent.getValue() != null) {
            saveProfileFlag(Boolean.TRUE);
        }
    }

    /**
     * Adds cav entries for profileId whose percent lies strictly between 0 and 1, keyed by id, so
     * a video at 0.0 or 1.0 is skipped. The whole source is ignored when its profile id differs.
     */
    public final void addVideoProgressEntries(String json, Type type, LinkedHashMap linkedHashMap, String profileId) {
        if (!TextUtils.isEmpty(json)) {
            VideoProgressResponse videoProgressResponse = new Gson().fromJson(json, type);
            if (videoProgressResponse != null && videoProgressResponse.getPerfilId().equals(profileId) && videoProgressResponse.getVideos() != null) {
                for (VideoProgressInfoDTO videoProgressInfoDTO : videoProgressResponse.getVideos()) {
                    if (videoProgressInfoDTO.getId() != null && videoProgressInfoDTO.getPercent() > 0.0d && videoProgressInfoDTO.getPercent() < 1.0d) {
                        linkedHashMap.put(videoProgressInfoDTO.getId(), videoProgressInfoDTO);
                    }
                }
            }
        }
    }

    /**
     * Runs after addVideoProgressEntries, so pcav values win. An in-range percent replaces the cav
     * entry, and an out-of-range one removes it. For example, cav B at 0.3 followed by pcav B at
     * 1.0 drops B from the row.
     */
    public final void addSyncProgressEntries(String json, Type type, LinkedHashMap linkedHashMap, String profileId) {
        if (!TextUtils.isEmpty(json)) {
            List<SyncVideoProgressBody> list = new Gson().fromJson(json, type);
            if (list != null) {
                Iterator<SyncVideoProgressBody> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    SyncVideoProgressBody next = it.next();
                    // Only the first entry of the current profile is used
                    if (next.getPerfilId() != null && next.getPerfilId().equals(profileId) && next.getVideos() != null) {
                        for (VideoProgressInfoDTO videoProgressInfoDTO : next.getVideos()) {
                            if (videoProgressInfoDTO.getId() != null) {
                                if (videoProgressInfoDTO.getPercent() > 0.0d && videoProgressInfoDTO.getPercent() < 1.0d) {
                                    linkedHashMap.put(videoProgressInfoDTO.getId(), videoProgressInfoDTO);
                                } else if (linkedHashMap.containsKey(videoProgressInfoDTO.getId())) {
                                    linkedHashMap.remove(videoProgressInfoDTO.getId());
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
}
