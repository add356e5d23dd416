/*
 * Builds and runs the app's side navigation menu as a fragment. onCreateView inflates the layout,
 * reads the stored profile, styles the fixed entries and wires their clicks, then loads featured
 * items and broadcast channels in the background and adds a button for each channel. Clicks go
 * through shared listeners that keep the highlighted entry in selectedMenuId, clear the old
 * highlight, and pass the result to the host through MenuActionsListener. Some entries start
 * activities instead, at times after an interstitial ad gated by the Publicity counter. While
 * started, the fragment listens on the EventBus for selection events and user updates, which
 * refresh the name and photo shown at the top.
 */
package pt.iol.tviplayer.android.menus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.listeners.DestaquesListener;
import pt.iol.iolservice2.android.listeners.tvi.CanaisEmissaoListener;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.utils.CanalEmissaoUtils;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.MyListFragment;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.about.FaqFragment;
import pt.iol.tviplayer.android.about.SupportFragment;
import pt.iol.tviplayer.android.events.MenuItemSelectedEvent;
import pt.iol.tviplayer.android.events.UserInfoUpdateEvent;
import pt.iol.tviplayer.android.guiatv.GuiaTVActivity;
import pt.iol.tviplayer.android.pesquisa.PesquisaSmartphone;
import pt.iol.tviplayer.android.programas.ProgramasCanal;
import pt.iol.tviplayer.android.programas.ProgramasList;
import pt.iol.tviplayer.android.store.StoreActivity;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.videos.PopularesOuUltimasSmartphone;
import pt.iol.tviplayer.android.videos.UltimosGrid;

public class MenuPrincipal extends Fragment {

    /**
     * Host activity, cast from getActivity() in onCreateView and null before that; it supplies
     * resources, Glide loads, the volley service and the start of new activities.
     */
    public CustomActivity activity;

    /**
     * View id of the entry that is currently highlighted; setupMenu starts it at menu_populares.
     * Each click handler clears the highlight of this id before it changes it, and some actions
     * put the old value back so the highlight stays on the last content screen.
     */
    public int selectedMenuId;

    /**
     * Semi-bold font given to the menu buttons; onCreateView loads it before setupMenu and
     * configureMenuButton read it.
     */
    public Typeface menuTypeface;
    public Typeface secondaryTypeface;

    /**
     * Reassigned on every loadCurrentProfile call.
     */
    public SharedPreferences preferences;

    /**
     * Parsed from the "currentProfile" preference; when that string is empty the previous value is
     * kept.
     */
    public MultiProfilesResponse profiles;
    /**
     * Top button showing the user's name or the login label; setupMenu assigns it, and
     * refreshUser, updateUserName and the logged-out path of getUserName all need it to be set.
     */
    public Button areaPessoalButton;

    public RoundedImageView profilePhotoView;

    /**
     * Channel key given to ProgramasCanal when the A-Z entry is clicked; the featured-items
     * listener sets it to "TVI" or "CNN" just before simulating that click, and the click handler
     * resets it to "TVI" after use.
     */
    public String programasSource = "TVI";
    public MenuLateralDestaquesView destaquesView;
    /**
     * True only between a featured-item click and the A-Z click it triggers; it is passed as the
     * manual flag of ProgramasCanal and then cleared.
     */
    public boolean fromDestaque;
    public View rootView;
    /**
     * The host activity, assigned in onAttach; every menu action is forwarded through it.
     */
    public MenuActionsListener actionsListener;

    /**
     * Joins first and last name with a space, using whichever part is present: first "Ana" with a
     * null last name gives "Ana", a null first name with last "Silva" gives "Silva", and two empty
     * parts give "".
     */
    public final String getUserName() {
        User user = UserService.getCurrentUser();
        if (user != null) {
            Log.w("MainActivity", " -- USER NOME: " + user.getFirstName() + " " + user.getLastName());
            String name = user.getFirstName();
            String apelido = user.getLastName();
            // A null first name becomes "" so the joins below never produce the text "null".
            if (name == null || name.isEmpty())
                name = "";
            if(apelido != null && !apelido.isEmpty()) {
                if (!name.isEmpty())
                    name = name + " " + apelido;
                else name = apelido;
            }
            if(name.isEmpty())
                return "";
            else
                return name;
        } else {
            Log.w("MainActivity", " -- USER IS NULL ");
            // With nobody logged in, the login label is returned and the top button also gets a
            // 20dp left padding as a side effect.
            String name = getResources().getString(R.string.login);
            areaPessoalButton.setPadding(Utils.dpToPixels(activity, 20), 0, 0, 0);
            return name;
        }
    }

    /**
     * Draws random ints in the range 0 to 99999 and recurses until one is not the id of an app
     * resource. The dynamic channel buttons get their ids this way, so they can be stored in
     * selectedMenuId and found again with findViewById.
     */
    public final int generateViewId(Resources res, Random random) {
        int id = random.nextInt(100000);
        if (!resourceExists(res, id))
            return id;
        else {
            return generateViewId(res, random);
        }
    }

    public final Fragment createProgramasList(String tipo, boolean updateButtonText) {
        // Same as newProgramasList, with backpress fixed to false.
        return newProgramasList(tipo, updateButtonText, false);
    }

    public final Fragment newProgramasList(String tipo, boolean updateButtonText, boolean backpress) {
        return ProgramasList.newInstance(tipo, updateButtonText, backpress);
    }

    public final Fragment createProgramasCanal(String type, boolean phone, boolean manual) {
        return ProgramasCanal.newInstance(type, phone, manual);
    }

    // Checks whether an id is already taken by a resource
    public static boolean resourceExists(Resources res, int id) {
        try {
            // getResourceName throws NotFoundException for an id with no resource, and that
            // exception is what marks the id as free.
            res.getResourceName(id);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public void selectMyAccount() {
        // Simulates a tap, so the call goes through menuListener with its login checks and
        // highlight changes.
        rootView.findViewById(R.id.menu_myaccount).performClick();
    }

    /**
     * Simulates a tap on the populares entry, so menuListener shows that screen and moves the
     * highlight.
     */
    public void selectPopulares() {
        rootView.findViewById(R.id.menu_populares).performClick();
    }

    /**
     * Does nothing until setupMenu has found the view. Logged in, it shows the profile picture
     * URL, or the default drawable when the URL is null or empty; logged out, it hides the view.
     */
    public void updateProfilePhoto() {
        if (profilePhotoView != null) {
            User user = UserService.getCurrentUser();
            if (user != null) {
                profilePhotoView.setVisibility(View.VISIBLE);
                if (user.getProfilePicture() != null && !user.getProfilePicture().isEmpty()) {
                    Glide.with(activity).load(user.getProfilePicture()).into(profilePhotoView);
                } else {
                    Glide.with(activity).load(R.drawable.userdefault).into(profilePhotoView);
                }
            } else {
                profilePhotoView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The order matters here. The populares highlight is set first to match selectedMenuId, and
     * areaPessoalButton is assigned before getUserName runs, because getUserName may pad that
     * button.
     */
    public final void setupMenu() {
        selectedMenuId = R.id.menu_populares;
        rootView.findViewById(R.id.menu_populares).setSelected(true);
        ((Button) rootView.findViewById(R.id.menu_popularesbutton)).setTypeface(menuTypeface);
        areaPessoalButton = (Button) rootView.findViewById(R.id.menu_areapessoal);
        areaPessoalButton.setTypeface(Utils.getSemiBoldFont(getContext()));
        areaPessoalButton.setText(getUserName());

        profilePhotoView = (RoundedImageView) rootView.findViewById(R.id.menu_fotoperfil);
        profilePhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        profilePhotoView.setCornerRadius(10.0F);
        profilePhotoView.setBorderWidth(0.0F);
        profilePhotoView.mutateBackground(true);
        profilePhotoView.setOval(true);
        profilePhotoView.setBackgroundResource(R.drawable.cinza_preto);
        // The photo starts hidden, and updateProfilePhoto then shows it only when a user is logged
        // in.
        profilePhotoView.setVisibility(View.GONE);
        updateProfilePhoto();

        ((TextView) rootView.findViewById(R.id.menu_myaccount)).setTypeface(Utils.getSemiBoldFont(getContext()));
        ((TextView) rootView.findViewById(R.id.menu_mylist)).setTypeface(Utils.getSemiBoldFont(getContext()));
        TextView versionText = (TextView) rootView.findViewById(R.id.menu_version);
        versionText.setText(String.format(activity.getResources().getString(R.string.version_number), "3.1.8"));
        versionText.setTypeface(Utils.getSemiBoldFont(getContext()));
        ((TextView) rootView.findViewById(R.id.menu_support_email)).setText(activity.getResources().getString(R.string.support_email));
        TextView menuSupport = (TextView) rootView.findViewById(R.id.menu_support_email_address);
        menuSupport.setText("suporte@support.example");
        menuSupport.setTypeface(Utils.getSemiBoldFont(getContext()));

        TextView copyright = (TextView) rootView.findViewById(R.id.splash_copy);
        copyright.setText(getResources().getString(R.string.splash_screen_copy, "" + Calendar.getInstance().get(Calendar.YEAR)));

        // Shared by the login area, the my-account entry and populares. Tapping the entry that is
        // already selected only closes the menu; any other tap clears the old highlight and
        // records the new id before the selection and action steps below run.
        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMenuId == view.getId()) {
                    actionsListener.closeMenu();
                    return;
                } else {
                    rootView.findViewById(selectedMenuId).setSelected(false);
                    selectedMenuId = view.getId();
                }
                //SELECCIONAR O BOTÃO CLICADO
                if (selectedMenuId == R.id.login_layout) {
                    if (UserService.getCurrentUser() == null) {
                    } else {
                        selectedMenuId = rootView.findViewById(R.id.menu_myaccount).getId();
                        rootView.findViewById(R.id.menu_myaccount).setSelected(true);
                    }
                } else if (selectedMenuId == R.id.menu_myaccount) {
                    // My account is highlighted only for a logged-in user; otherwise the highlight
                    // moves to populares further down.
                    if (UserService.getCurrentUser() == null) {
                        view.setSelected(false);
                    } else {
                        view.setSelected(true);
                    }
                } else {
                    view.setSelected(true);
                }

                //ACÇÕES
                if (selectedMenuId == R.id.login_layout) {
                    if (UserService.getCurrentUser() != null) {
                        actionsListener.setTitle(getUserName(), View.VISIBLE);
                        actionsListener.openMyAccount();
                    } else {
                        // Logs out, then starts LoginActivity and finishes the host activity, so
                        // the login screen replaces the menu's activity.
                        UserService.logout(getContext());
                        final Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        if (!getActivity().getResources().getBoolean(R.bool.tablet_full) && !getActivity().getResources().getBoolean(R.bool.tablet_seven)) {

                        }
                        // Each such navigation raises the ad counter. An interstitial is shown
                        // only when shouldShowInterstitial agrees and a loaded ad reports ready;
                        // otherwise the login screen opens right away.
                        Publicity.incrementAdCounter();
                        if (Publicity.shouldShowInterstitial(activity)) {
                            InterstitialAd mInterstitialAd = Publicity.getInterstitialIfReady();
                            if (mInterstitialAd != null) {
                                if(Publicity.isInterstitialReady()) {
                                    // With an ad shown, navigation waits for the dismiss or
                                    // show-failure callback, so the login screen opens after the
                                    // ad closes.
                                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            startActivity(loginIntent);
                                            activity.finish();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            startActivity(loginIntent);
                                            activity.finish();
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                            // An ad impression tells the analytics manager to skip
                                            // the next screen event.
                                            TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                        }
                                    });
                                    Publicity.showInterstitial(activity);
                                    // After showing, the counter is reset and the next
                                    // interstitial is preloaded.
                                    Publicity.resetAdCounter();
                                    Publicity.loadInterstitial("hp", "hp");
                                } else {
                                    // A failed earlier load starts a new load, but the navigation
                                    // does not wait for it.
                                    if(Publicity.isAdLoadFailed()) {
                                        Publicity.loadInterstitial("hp", "hp");
                                    }
                                    startActivity(loginIntent);
                                    activity.finish();
                                }
                            } else {
                                startActivity(loginIntent);
                                activity.finish();
                            }
                        } else {
                            startActivity(loginIntent);
                            activity.finish();
                        }
                    }
                } else if (selectedMenuId == R.id.menu_myaccount) {
                    if (UserService.getCurrentUser() != null) {
                        actionsListener.setTitle(getUserName(), View.VISIBLE);
                        actionsListener.openMyAccount();
                    } else {
                        // For a logged-out user, the highlight falls back to the populares button
                        // and the register/login dialog opens instead of the account.
                        selectedMenuId = R.id.menu_popularesbutton;
                        rootView.findViewById(selectedMenuId).setSelected(true);
                        Utils.showRegisterLoginDialog(activity, null);
                    }
                } else if (selectedMenuId == R.id.menu_populares) {
                    actionsListener.setTitle(activity.getResources().getString(R.string.populares), View.GONE);
                    actionsListener.showFragment(PopularesOuUltimasSmartphone.newInstance());
                } else if (selectedMenuId == R.id.menu_mylist) {
                    actionsListener.setTitle("A MINHA LISTA", View.VISIBLE);
                    actionsListener.showFragment(new MyListFragment());
                    actionsListener.closeMenu();
                }
                // The menu is closed after every branch of the action block.
                actionsListener.closeMenu();

            }
        };

        rootView.findViewById(R.id.login_layout).setOnClickListener(menuListener);
        rootView.findViewById(R.id.menu_myaccount).setOnClickListener(menuListener);
        rootView.findViewById(R.id.menu_populares).setOnClickListener(menuListener);

        // These entries use the per-button listener from configureMenuButton rather than
        // menuListener.
        setupMenuButton(R.id.menu_ultimos);
        setupMenuButton(R.id.menu_pesquisa);
        setupMenuButton(R.id.menu_canais);
        setupMenuButton(R.id.menu_loja);
        setupMenuButton(R.id.menu_programasaz);
        setupMenuButton(R.id.menu_support);
        setupMenuButton(R.id.menu_mylist);
        setupMenuButton(R.id.menu_perguntas);
        setupMenuButton(R.id.menu_terms);

        // The TV guide entry never changes selectedMenuId, so the current highlight stays. It
        // closes the menu first, then starts GuiaTVActivity with the same interstitial gating as
        // the login path, but without finishing the host. It also needs getActivity() to be
        // non-null before an ad is shown.
        Button guiaTvButton = (Button) rootView.findViewById(R.id.menu_guiatv);
        guiaTvButton.setTypeface(menuTypeface);
        guiaTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsListener.closeMenu();
                final Intent i = new Intent(activity, GuiaTVActivity.class);
                Publicity.incrementAdCounter();
                if (Publicity.shouldShowInterstitial(getContext())) {
                    InterstitialAd mInterstitialAd = Publicity.getInterstitialIfReady();
                    if (mInterstitialAd != null && getActivity() != null) {
                        if(Publicity.isInterstitialReady()) {
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Opens the guide only once the ad is dismissed.
                                    startActivity(i);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    // Opens the guide even when the ad fails to show.
                                    startActivity(i);
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                    // An ad impression skips the next analytics screen event.
                                    TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                                }
                            });
                            Publicity.showInterstitial(getActivity());
                            Publicity.resetAdCounter();
                            Publicity.loadInterstitial("hp", "hp");
                        } else {
                            // A failed earlier load is retried in the background while the guide
                            // opens at once.
                            if(Publicity.isAdLoadFailed()) {
                                Publicity.loadInterstitial("hp", "hp");
                            }
                            startActivity(i);
                        }
                    } else {
                        startActivity(i);
                    }
                } else {
                    startActivity(i);
                }
            }
        });

        // destaquesClickListener is a field initializer, so it is already set when the fragment is
        // built and is non-null here.
        destaquesView = (MenuLateralDestaquesView) rootView.findViewById(R.id.programas_destaques_view);
        destaquesView.setOnClickListener(destaquesClickListener);

        // The service is initialised before the fetch. A null result leaves the featured view
        // unchanged.
        URLService destaquesService = new URLService(activity, "Destaque");
        destaquesService.init();
        activity.getVolleyService().fetchDestaques(destaquesService, new DestaquesListener() {
            @Override
            public void onDestaquesLoaded(List<?> destaques) {
                if (destaques != null) {
                    destaquesView.setDestaques(destaques);
                }
            }
        });
    }

    /**
     * Each handler first checks isAdded(), so clicks that arrive after the fragment is detached do
     * nothing. The programas handlers set programasSource and then simulate a tap on the A-Z
     * entry, so configureMenuButton shows ProgramasCanal for that source.
     */
    public MenuLateralDestaquesView.OnClickListener destaquesClickListener = new MenuLateralDestaquesView.OnClickListener() {
        @Override
        public void onTviProgramasClick() {
            if (isAdded()) {
                programasSource = "TVI";
                rootView.findViewById(R.id.menu_programasaz).performClick();
            }
        }

        @Override
        public void onDestaqueClick(Pagina.Destaque destaque) {
            if (isAdded()) {
                // Marks the flow as coming from a featured item and opens the TVI programas list
                // before the null check, so a null item still opens the list. When the item has a
                // programa id, the program activity also opens on top.
                fromDestaque = true;
                onTviProgramasClick();
                if (destaque == null) {
                    return;
                }
                if (destaque.getPrograma() != null && destaque.getPrograma().getId() != null) {
                    Utils.openProgramActivity(getContext(), destaque.getPrograma().getId(), false, false, null);
                }
            }
        }

        @Override
        public void onCnnProgramasClick() {
            if (isAdded()) {
                programasSource = "CNN";
                rootView.findViewById(R.id.menu_programasaz).performClick();
            }
        }
    };

    public final Button setupMenuButton(int menuId) {
        // Looks up a button by its layout id and gives it the shared menu styling and click
        // handler.
        return configureMenuButton(((Button) rootView.findViewById(menuId)));
    }

    //MENUS
    public final Button configureMenuButton(Button menuButton) {
        // Applies the menu font and one click handler that branches on the clicked view's id.
        // Buttons with ids not matched below fall through to the tag check at the end.
        menuButton.setTypeface(menuTypeface);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search, channels and terms leave the menu rather than showing content in it, so
                // they do not clear the current highlight or highlight themselves.
                if (view.getId() != R.id.menu_pesquisa && view.getId() != R.id.menu_canais && view.getId() != R.id.menu_terms)
                    rootView.findViewById(selectedMenuId).setSelected(false);
                int lastSelectedMenuId = selectedMenuId;
                selectedMenuId = view.getId();
                if (view.getId() != R.id.menu_pesquisa && view.getId() != R.id.menu_canais && view.getId() != R.id.menu_terms)
                    view.setSelected(true);
                // Every entry except the store sets the title bar to its button text before the
                // branch, and some branches then overwrite it.
                if (selectedMenuId != R.id.menu_loja)
                    actionsListener.setTitle(((Button) view).getText().toString(), View.VISIBLE);
                // Channels hides the title, closes the menu, runs the access check dialog with a
                // fixed id, and puts back the previous selectedMenuId so the highlight stays on
                // the last screen.
                if (selectedMenuId == R.id.menu_canais) {
                    actionsListener.setTitle("", View.GONE);
                    view.setSelected(false);
                    actionsListener.closeMenu();
                    Utils.checkAccessWithDialog(activity, "554a58200cf203057812d86b", false, true);
                    selectedMenuId = lastSelectedMenuId;
                } else if (selectedMenuId == R.id.menu_ultimos) {
                    actionsListener.setTitle("\u00daLTIMOS", View.VISIBLE);
                    actionsListener.showFragment(UltimosGrid.newInstance());
                    actionsListener.closeMenu();
                } else if (selectedMenuId == R.id.menu_loja) {
                    view.setSelected(false);
                    actionsListener.closeMenu();
                    if (activity != null) {
                        Intent i = new Intent(activity, StoreActivity.class);
                        activity.startActivity(i);
                    }
                    return;
                } else if (selectedMenuId == R.id.menu_pesquisa) {
                    Intent i = new Intent(activity, PesquisaSmartphone.class);
                    activity.startActivity(i);
                    actionsListener.closeMenu();
                    // Search restores the previous selection because it opens a separate activity.
                    selectedMenuId = lastSelectedMenuId;
                } else if (selectedMenuId == R.id.menu_programasaz) {
                    // Consumes programasSource and fromDestaque and then resets them, so a later
                    // plain tap on A-Z opens the TVI list with manual set to false.
                    actionsListener.showFragment(createProgramasCanal(programasSource, true, fromDestaque));
                    actionsListener.closeMenu();
                    if (fromDestaque)
                        fromDestaque = false;
                    programasSource = "TVI";
                } else if (selectedMenuId == R.id.menu_myaccount) {
                    Intent loginActivity = new Intent(activity, LoginActivity.class);
                    activity.startActivity(loginActivity);
                    actionsListener.closeMenu();
                } else if (selectedMenuId == R.id.menu_support) {
                    actionsListener.showFragment(SupportFragment.newInstance());
                    actionsListener.closeMenu();
                } else if (selectedMenuId == R.id.menu_perguntas) {
                    actionsListener.showFragment(FaqFragment.newInstance());
                    actionsListener.closeMenu();
                } else if (selectedMenuId == R.id.menu_terms) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.player.example/termos-e-condicoes"));
                    startActivity(intent);
                } else if (selectedMenuId == R.id.menu_mylist) {
                    // My list opens only for a logged-in user; otherwise the register/login dialog
                    // is shown. The menu closes in both cases.
                    if (UserService.getCurrentUser() != null) {
                        actionsListener.setTitle("A MINHA LISTA", View.VISIBLE);
                        actionsListener.showFragment(new MyListFragment());
                    } else {
                        Utils.showRegisterLoginDialog(activity, null);
                    }
                    actionsListener.closeMenu();
                } else if (view.getTag() != null) {
                    Object object = view.getTag();
                    if (object instanceof CanalEmissao) {
                        CanalEmissao canalEmissao = (CanalEmissao) object;
                        actionsListener.showFragment(createProgramasList(canalEmissao.getIdCanal(), false));
                        actionsListener.closeMenu();
                    }
                }
            }
        });
        return menuButton;
    }

    public void updateUserName() {
        // The title bar takes the name unless populares is selected, because that screen's title
        // is hidden.
        String name = getUserName();
        areaPessoalButton.setText(name);
        if (selectedMenuId != R.id.menu_populares)
            actionsListener.setTitle(name, View.VISIBLE);
    }

    /**
     * An empty default stands for a missing preference, and in that case nothing changes. When the
     * JSON is present it is parsed into profiles and the my-list button is made visible, which
     * needs rootView to be inflated.
     */
    public final void loadCurrentProfile() {
        preferences = Utils.getPreferences(activity);
        String multiProfileString = preferences.getString("currentProfile", "");
        if (!multiProfileString.isEmpty()) {
            Gson gson = new Gson();
            profiles = gson.fromJson(multiProfileString, MultiProfilesResponse.class);
            ((Button) rootView.findViewById(R.id.menu_mylist)).setVisibility(View.VISIBLE);
        }
    }

    // Adds a menu button for a broadcast channel, just before the last child of the layout
    public final void addCanalButton(CanalEmissao canal, ViewGroup viewGroup) {


        // Styled in code so it matches the buttons in the layout: transparent selectable
        // background, left-aligned upper-case text, a state-based text colour and the shared
        // dimensions.
        Button mb = new Button(viewGroup.getContext());
        mb.setBackgroundResource(R.drawable.transparente_cinzaescuroselected);
        mb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mb.setPadding(viewGroup.getResources().getDimensionPixelSize(R.dimen.ae_paddingleft40), mb.getPaddingTop(),
                mb.getPaddingRight(), mb.getPaddingBottom());
        mb.setText(canal.getTitulo());
        mb.setAllCaps(true);
        mb.setTextColor(viewGroup.getResources().getColorStateList(R.color.azulamarelo));
        mb.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewGroup.getResources().getDimension(R.dimen.ae_textsize15));


        // A random free id lets this button become selectedMenuId and be found again. The tag is
        // set after configureMenuButton, which is fine because the handler reads the tag only when
        // clicked.
        mb.setId(generateViewId(viewGroup.getResources(), new Random()));
        configureMenuButton(mb);
        mb.setTag(canal);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewGroup.getResources().getDimensionPixelSize(R.dimen.alturabotao));
        // Inserts before the last child. Called in a loop it keeps channel order: with children
        // [A, B, Z], channel c1 goes in at index 2, giving [A, B, c1, Z], and c2 at index 3,
        // giving [A, B, c1, c2, Z].
        viewGroup.addView(mb, viewGroup.getChildCount() - 1, layoutParams);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must implement MenuActionsListener; otherwise attaching fails at once with a
        // ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            actionsListener = (MenuActionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuActionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the menu without attaching it, then pads the scroll view and the inner sections
        // for the system bars.
        rootView = inflater.inflate(R.layout.menu, container, false);
        EdgeToEdgeUtils.applyVerticalSystemPadding(rootView.findViewById(R.id.menu_scrollview), false);
        EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.login_layout), false, true, false);
        EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.menu_innerlayout1), false, true, false);
        EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.programas_destaques_view), false, true, false);
        EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.menu_innerlayout2), false, true, false);
        EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.menu_innerlayout3), false, true, false);
        EdgeToEdgeUtils.applySelectivePadding(rootView.findViewById(R.id.menu_innerlayout4), false, true, false);

        // The order matters: activity is needed for preferences and fonts, loadCurrentProfile
        // needs rootView, and the typefaces must exist before setupMenu styles the buttons.
        activity = (CustomActivity) getActivity();
        loadCurrentProfile(); //SHARED PREFERENCES MULTI PROFILE
        menuTypeface = Utils.getSemiBoldFont(activity);
        secondaryTypeface = Utils.getRegularFont(activity);
        setupMenu();

        // Channels load in the background and are filtered to the ones meant for the app menu.
        // Buttons are added on the UI thread, and only if the fragment still has an activity; an
        // empty or null list adds nothing.
        Utils.loadChannels((CustomActivity) getActivity(), new CanaisEmissaoListener() {
            @Override
            public void onChannelsLoaded(List<?> aCanaisEmissao) {
                if (aCanaisEmissao != null && aCanaisEmissao.size() > 0) {
                    final List<CanalEmissao> canais = CanalEmissaoUtils.filterMenuAppChannels(aCanaisEmissao);
                    if (canais.size() > 0) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.menu_layout);
                                    for (CanalEmissao canal : canais) {
                                        addCanalButton(canal, ll);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * As a sticky subscriber, it also receives a selection event posted while the menu was not
     * registered. The event is removed so it is applied only once. For an id with no view, the old
     * highlight is still cleared but selectedMenuId keeps its old value.
     */
    @Subscribe(sticky = true)
    public void onMenuItemSelected(MenuItemSelectedEvent event) {
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        View menuItem = rootView.findViewById(selectedMenuId);
        if (menuItem != null) {
            menuItem.setSelected(false);
        }
        menuItem = rootView.findViewById(event.getMenuId());
        if (menuItem != null) {
            menuItem.setSelected(true);
            selectedMenuId = event.getMenuId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the user data on every resume, so a login or logout done in another activity
        // shows up when the menu returns.
        refreshUser();
    }

    /**
     * Re-reads the profile preference, the photo and the name label; it needs setupMenu to have
     * run so areaPessoalButton is set.
     */
    public void refreshUser(){
        loadCurrentProfile();
        updateProfilePhoto();
        areaPessoalButton.setText(getUserName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop; registering here also delivers any
        // pending sticky selection event.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdated(UserInfoUpdateEvent event) {
        refreshUser();
    }

    /**
     * Implemented by the host activity: closeMenu hides the drawer, setTitle sets the title text
     * and its visibility, showFragment swaps the main content, and openMyAccount opens the account
     * screen.
     */
    public interface MenuActionsListener {
        void closeMenu();

        void setTitle(String title, int visibility);

        void showFragment(Fragment fragment);

        void openMyAccount();
    }
}
