/*
 * Shows the live channels in a list fragment. Once the activity exists, it posts a load on the
 * main thread, fetches the live home-page element through the API client, parses that element's
 * JSON into LiveItem objects and binds them to MenuDiretoAdapter. A missing network, a failed call
 * or a non-200 response goes to the shared error view, whose click listener reloads the list. A
 * tap on a channel goes to the registered MenuDiretoClickListener, while the adapter's extra click
 * handler opens the TV guide, sometimes after an interstitial ad. Pause and destroy cancel a
 * pending load, and a restart after a stop fetches again.
 */
package pt.iol.tviplayer.android.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.adapters.MenuDiretoAdapter;
import pt.iol.tviplayer.android.guiatv.GuiaTVActivity;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuDireto extends ListFragment {

    /**
     * Rows behind the adapter; after a successful load these are the parsed channels plus one
     * trailing blank LiveItem.
     */
    private List<LiveItem> emissoes;
    private MenuDiretoClickListener clickListener;
    private MenuDiretoAdapter adapter;
    private CustomActivity activity;
    /**
     * Static, so every MenuDireto instance shares this handler and the runnable below; the
     * runnable is kept so onPause and onDestroy can remove it before it runs.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable runnable;
    private View view;
    /**
     * Set in onStop and cleared in onStart, so only a restart fetches again; the first onStart
     * finds it false and leaves loading to onActivityCreated.
     */
    private boolean isStopped;
    private Typeface font;
    private Typeface fontNOS;


    public static MenuDireto newInstance() {
        return new MenuDireto();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because later steps look up the progress bar and the error layout
        // through it.
        this.view = inflater.inflate(R.layout.menutv, container, false);
        this.activity = ((CustomActivity)getActivity());
        this.font = Utils.getRegularFont(activity);
        this.fontNOS = Utils.getMediumFont(activity);
        TextView title = this.view.findViewById(R.id.titulo_emdireto);
        title.setTypeface(font);
        // Starts empty, so emissoes is a list from the start, before any load completes.
        this.emissoes = new ArrayList<>();
        // The spinner stays visible until liveItems hides it after a parse.
        this.view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
        return view;
    }

    public void setOnClickListener(MenuDiretoClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a network no request is made; the error view opens at once, with isToFailAgain
        // false.
        if(Utils.isNetworkAvailable(activity)){
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                public void run() {
                    getCanaisFromService();
                }
            };
            // A zero delay still queues the fetch on the main looper, so it runs after this
            // lifecycle callback returns and can still be removed in onPause.
            handler.postDelayed(runnable, 0);
        }
        else setOfflineMode(-1, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isStopped) {
            isStopped = false;
            if(Utils.isNetworkAvailable(activity))
                getCanaisFromService();
            else setOfflineMode(-1, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the fetch if it has not run yet; onDestroy also drops the static reference.
        if(handler!=null && runnable!=null)
            handler.removeCallbacks(runnable);
        runnable = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(handler!=null && runnable!=null)
            handler.removeCallbacks(runnable);
    }


    /**
     * Single entry point for the first load, the restart fetch and the error-view retry.
     */
    private void getCanaisFromService() {
        getDiretoTodosCanais();
    }

    private void getDiretoTodosCanais() {
        // getActivity is null once the fragment is detached, and then nothing is requested.
        final Activity activity = getActivity();
        if(activity != null) {
            // Runs on the UI thread because it changes the error layout's visibility before
            // starting the request.
            activity.runOnUiThread(() -> {
                view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
                // The request is only started when the host is a CustomActivity.
                if(activity instanceof CustomActivity)
                    APITVIPlayerV2.INSTANCE.loadLives(new Callback<HomePageContentElem>() {
                        @Override
                        public void onResponse(Call<HomePageContentElem> call, Response<HomePageContentElem> response) {
                            // The response needs both a body and HTTP 200; anything else, such as
                            // a 200 with no body, shows the error with isToFailAgain true.
                            if(response.body()!=null && response.code()==200)
                                liveItems(response.body());
                            else setOfflineMode(-1, true);
                        }

                        @Override
                        public void onFailure(Call<HomePageContentElem> call, Throwable t) {
                            setOfflineMode(-1, true);
                        }
                    });
            });
        }
    }

    private void liveItems(HomePageContentElem elem) {
        Gson gson = new GsonBuilder().create();
        // The TypeToken carries the full List<LiveItem> type, so Gson builds LiveItem objects for
        // the elements.
        Type type = new TypeToken<List<LiveItem>>(){}.getType();
        List<LiveItem> liveItems = gson.fromJson(elem.getElems(), type);
        // A null parse result shows the error view; setAdapter below still runs on this branch,
        // with whatever emissoes already held.
        if(liveItems == null)
            setOfflineMode(-1, true);
        else {
            elem.setLives(liveItems);
            // A new list on each load, so a reload replaces the rows instead of adding to them.
            emissoes = new LinkedList<>();
            for(LiveItem liveItem : liveItems) {
                if(activity != null) {
                    // Empty program, logo or cover fields get the epg_tba string; this is skipped
                    // when activity is null.
                    if(TextUtils.isEmpty(liveItem.getCurrentProgram()))
                        liveItem.setCurrentProgram(activity.getString(R.string.epg_tba));
                    if(TextUtils.isEmpty(liveItem.getLogo()))
                        liveItem.setLogo(activity.getString(R.string.epg_tba));
                    if(TextUtils.isEmpty(liveItem.getCapaCurrentProgram()))
                        liveItem.setCapaCurrentProgram(activity.getString(R.string.epg_tba));
                }
                emissoes.add(liveItem);
            }
            // Trailing blank row: for 3 parsed channels emissoes holds 4 items, and a click on
            // position 3 returns early in onListItemClick.
            emissoes.add(new LiveItem());
            view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
            // getListView throws IllegalStateException when the list view is not available; that
            // case is ignored.
            try {
                getListView().setVisibility(View.VISIBLE);
            } catch (IllegalStateException ignored) {}
        }
        setAdapter();
    }

    /**
     * Removes the entry at position only when it is null; the size check keeps positions past the
     * end from being read.
     */
    private void getDiretoCanal(final int position) {
        if(emissoes != null && position < emissoes.size())
            if(emissoes.get(position) == null) emissoes.remove(position);
    }

    /**
     * A position of -1 makes retry reload every channel, and any other value goes to
     * getDiretoCanal; every call shown here passes -1.
     */
    private void setOfflineMode(final int position, boolean isToFailAgain) {
        // Hides the list once the error message is shown, so the list and the error are not
        // visible together.
        final ErrorMessageListener listener = new ErrorMessageListener() {
            @Override
            public void onErrorShown() {
                try {
                    getListView().setVisibility(View.GONE);
                } catch (IllegalStateException ignored){}
            }
        };
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline, a retry click does nothing and the error stays on screen.
                if(!Utils.isNetworkAvailable(activity)) return;
                view.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.errorlayout).setVisibility(View.GONE);
                if(position == -1)
                    getCanaisFromService();
                else
                    getDiretoCanal(position);
            }
        };
        Utils.showErrorMessage(this.activity, view, true, isToFailAgain, listener, onClickListener);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // o último item é o elemento vazio acrescentado no fim da lista
        if (position == emissoes.size() - 1) return;
        LiveItem emissao = emissoes.get(position);
        if (emissao == null) // itens nulos são ignorados
            return;
        if(clickListener != null)
            clickListener.onCanalClick(emissao, position);
        // Runs after the listener so the adapter redraws the rows.
        if(position > -1) adapter.notifyDataSetChanged();
    }

    private void setAdapter() {
        // The third argument tells the adapter whether the host is GuiaTVActivity; in that case
        // the click handler returns, so the guide does not open itself.
        setListAdapter(adapter = new MenuDiretoAdapter(activity, emissoes, (activity instanceof GuiaTVActivity),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity instanceof GuiaTVActivity) return;
                        Intent intent = new Intent(activity, GuiaTVActivity.class);
                        // The counter grows on each guide open, and shouldShowInterstitial decides
                        // from it whether an ad is due.
                        Publicity.incrementAdCounter();
                        boolean showInterstitial = Publicity.shouldShowInterstitial(activity);
                        if (showInterstitial) {
                            final InterstitialAd interstitialAd = Publicity.getInterstitialIfReady();
                            if (interstitialAd != null) {
                                // With a ready ad, navigation waits for the callbacks: the guide
                                // opens when the ad is dismissed or fails to show, and an
                                // impression tells analytics to skip the next screen.
                                if (Publicity.isInterstitialReady()) {
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            activity.startActivity(intent);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            activity.startActivity(intent);
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                            TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                        }
                                    });
                                    Publicity.showInterstitial(activity);
                                    // After showing an ad, the counter resets and the next ad is
                                    // loaded with the "hp" arguments.
                                    Publicity.resetAdCounter();
                                    Publicity.loadInterstitial("hp", "hp");
                                } else {
                                    // With an ad that is not ready, a new load starts only if the
                                    // last one failed, and the guide opens at once.
                                    if (Publicity.isAdLoadFailed())
                                        Publicity.loadInterstitial("hp", "hp");
                                    activity.startActivity(intent);
                                }
                            } else activity.startActivity(intent);
                        } else activity.startActivity(intent);
                    }
                }));
    }

    /**
     * Implementers get the tapped LiveItem and its index in emissoes; the blank trailing row never
     * reaches them.
     */
    public interface MenuDiretoClickListener {
        void onCanalClick(LiveItem emissao, int position);
    }
}
