package pt.iol.tviplayer.android.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.MultiProfileActivity;
import pt.iol.tviplayer.android.PinVerificationActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.ProfilesMenuAdapter;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * The profile drawer of the main screen: the user's profiles, with the current one highlighted, a
 * "manage profiles" entry and logout. Leaving a profile with parental control, by switching or by
 * logging out, first asks for its PIN in PinVerificationActivity, which answers through the
 * static onPinVerified and onPinCancelled.
 */
public class MenuProfiles extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface MenuActionsListener {
        void closeMenu();

        void updateProfileAvatar();
    }

    /**
     * The menu that asked for a PIN, until PinVerificationActivity answers.
     */
    public static MenuProfiles pinRequester;

    public MenuActionsListener actionsListener;
    public List<MultiProfilesResponse> profiles = new ArrayList<>();
    public ProfilesMenuAdapter adapter;
    public View rootView;
    /**
     * What waits for the PIN: a profile to switch to, or the logout.
     */
    public MultiProfilesResponse pendingProfile;
    public boolean pendingLogout;

    public static void onPinVerified(boolean access) {
        MenuProfiles menu = pinRequester;
        pinRequester = null;
        if (menu != null && access) {
            if (menu.pendingLogout) {
                menu.logout();
            } else if (menu.pendingProfile != null) {
                menu.switchProfile(menu.pendingProfile);
            }
        }
        if (menu != null) {
            menu.pendingProfile = null;
            menu.pendingLogout = false;
        }
    }

    public static void onPinCancelled() {
        if (pinRequester != null) {
            pinRequester.pendingProfile = null;
            pinRequester.pendingLogout = false;
        }
        pinRequester = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            actionsListener = (MenuActionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuProfiles.MenuActionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_profiles, container, false);

        RecyclerView list = rootView.findViewById(R.id.profiles_menu_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfilesMenuAdapter(getContext(), profiles, getCurrentProfileId());
        adapter.setClickListener(this::selectProfile);
        list.setAdapter(adapter);

        Button manageButton = rootView.findViewById(R.id.profiles_menu_manage);
        manageButton.setTypeface(Utils.getSemiBoldFont(getContext()));
        manageButton.setOnClickListener(v -> manageProfiles());

        Button logoutButton = rootView.findViewById(R.id.profiles_menu_logout);
        logoutButton.setTypeface(Utils.getSemiBoldFont(getContext()));
        logoutButton.setOnClickListener(v -> requestLogout());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current profile may have been changed by another screen.
        if (adapter != null) {
            adapter.updateProfiles(profiles, getCurrentProfileId());
        }
    }

    /**
     * Called with the user's profiles each time they are loaded; a null list empties the menu.
     */
    public void setProfiles(List<MultiProfilesResponse> newProfiles) {
        profiles = newProfiles != null ? newProfiles : new ArrayList<>();
        if (adapter != null) {
            adapter.updateProfiles(profiles, getCurrentProfileId());
        }
    }

    public final String getCurrentProfileId() {
        MultiProfilesResponse current = getContext() != null ? Utils.getCurrentProfile(getContext()) : null;
        return current != null ? current.getId() : null;
    }

    public static boolean hasParentalControl(MultiProfilesResponse profile) {
        return profile != null && profile.getPc() != null && !profile.getPc().isEmpty();
    }

    /**
     * Tapping the current profile only closes the menu.
     */
    public final void selectProfile(MultiProfilesResponse profile) {
        MultiProfilesResponse current = Utils.getCurrentProfile(getContext());
        if (current != null && current.getId() != null && current.getId().equals(profile.getId())) {
            actionsListener.closeMenu();
            return;
        }
        if (hasParentalControl(current)) {
            pendingProfile = profile;
            pendingLogout = false;
            askPin("fromProfileMenu");
        } else {
            switchProfile(profile);
        }
    }

    public final void requestLogout() {
        if (hasParentalControl(Utils.getCurrentProfile(getContext()))) {
            pendingProfile = null;
            pendingLogout = true;
            askPin("fromProfileLogoutMenu");
        } else {
            logout();
        }
    }

    public final void askPin(String callerFlag) {
        pinRequester = this;
        Intent intent = new Intent(getActivity(), PinVerificationActivity.class);
        intent.putExtra(callerFlag, true);
        startActivity(intent);
    }

    /**
     * Saves the profile as the current one and fetches its continue-watching list, which then
     * posts ChangedProfileEvent for the screens that depend on the profile.
     */
    public final void switchProfile(MultiProfilesResponse profile) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Utils.saveCurrentProfile(profile, context);
        Utils.syncWatchingInfo(context, true);
        if (adapter != null) {
            adapter.updateProfiles(profiles, profile.getId());
        }
        actionsListener.updateProfileAvatar();
        actionsListener.closeMenu();
    }

    public final void manageProfiles() {
        actionsListener.closeMenu();
        Intent intent = new Intent(getActivity(), MultiProfileActivity.class);
        intent.putParcelableArrayListExtra("profiles", new ArrayList<>(profiles));
        intent.putExtra("MANAGE_MODE", true);
        startActivity(intent);
    }

    /**
     * Clears the session like the personal area's logout, then opens the login screen and closes
     * the main screen.
     */
    public final void logout() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences.Editor editor = Utils.getPreferences(activity).edit();
        editor.remove("accessToken");
        editor.remove("refreshToken");
        editor.remove("currentProfile");
        editor.remove("_tviplayer_cav");
        editor.remove("_tviplayer_pcav");
        editor.remove("myList");
        editor.commit();

        UserService.logout(activity);
        actionsListener.closeMenu();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
