/*
 * Handles the server reply to the delete-all request sent by confirmRemoveAll. A successful reply
 * with a body, while the fragment still has a context, replaces the stored "myList" JSON. Then, on
 * the UI thread, it hides the overlay and reloads the section named by type: "PRG" for programs,
 * anything else for videos. A failed call, or an unsuccessful or empty reply, only hides the
 * overlay.
 */
package pt.iol.tviplayer.android;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import pt.iol.iolservice2.android.retrofit.models.responses.MyListDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RemoveAllCallback implements Callback<MyListDTO> {
    public final MyListFragment fragment;
    public final String type;

    public RemoveAllCallback(MyListFragment myListFragment, String itemType) {
        this.fragment = myListFragment;
        this.type = itemType;
    }

    @Override
    public void onFailure(Call<MyListDTO> call, Throwable th) {
        MyListFragment.callHideLoadingOverlay(fragment);
    }

    @Override
    public void onResponse(Call<MyListDTO> call, Response<MyListDTO> response) {
        if (response.isSuccessful()) {
            final MyListDTO myListDTO = response.body();
            if (myListDTO != null && fragment.getContext() != null) {
                SharedPreferences preferences = Utils.getPreferences(fragment.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                // apply updates the in-memory preferences at once, so the load method called next
                // reads the new list even before the disk write finishes.
                edit.putString("myList", new Gson().toJson(myListDTO));
                edit.apply();
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(() -> {
                        MyListFragment.callHideLoadingOverlay(fragment);
                        if (type.equals("PRG")) {
                            // The load re-reads preferences and rebuilds the adapter. The
                            // visibility call then applies the same list taken straight from the
                            // response.
                            MyListFragment.callLoadMyPrograms(fragment);
                            MyListFragment.callUpdateProgramsVisibility(fragment, myListDTO.getProgramasMap() != null ? new ArrayList<MyListMultimedia>(myListDTO.getProgramasMap().values()) : new ArrayList<MyListMultimedia>());
                        } else {
                            MyListFragment.callLoadMyVods(fragment);
                            MyListFragment.callUpdateVodsVisibility(fragment, myListDTO.getVideosMap() != null ? new ArrayList<MyListMultimedia>(myListDTO.getVideosMap().values()) : new ArrayList<MyListMultimedia>());
                        }
                    });
                }
            }
        }
        if (!response.isSuccessful() || response.body() == null) {
            // No list came back: the overlay is hidden and the sections keep what they show.
            MyListFragment.callHideLoadingOverlay(fragment);
        }
    }
}
