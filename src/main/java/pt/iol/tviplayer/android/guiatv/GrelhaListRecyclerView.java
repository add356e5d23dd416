package pt.iol.tviplayer.android.guiatv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.adapters.GrelhaListRecyclerViewAdapter;
import pt.iol.tviplayer.android.listeners.ErrorMessageListener;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One day page of the TV guide: the broadcasts of the day's channel, loaded by day, in a list whose
 * rows expand to the program's details and latest episodes.
 */
public class GrelhaListRecyclerView extends Fragment {

    /**
     * The schedule feed takes the day as "yyyy-MM-dd".
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("PT"));

    private Grelha grelha;
    private View rootView;
    private RecyclerView recyclerView;

    /**
     * The argument key must match the one read back in onCreateView.
     */
    public static Fragment newInstance(Grelha grelha) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("GRELHA", grelha);
        GrelhaListRecyclerView fragment = new GrelhaListRecyclerView();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.grelhalist, container, false);
        grelha = (Grelha) getArguments().getSerializable("GRELHA");

        recyclerView = rootView.findViewById(R.id.grelha_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadEmissoes();
        return rootView;
    }

    /**
     * Asks the channel's broadcasts of the day that starts at the page's start time.
     */
    private void loadEmissoes() {
        rootView.findViewById(R.id.errorlayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.myprogressbar).setVisibility(View.VISIBLE);

        String day = dayFormat.format(new Date(grelha.getDataInicio()));
        APITVIPlayerV2.INSTANCE.loadChannelProgramsByDay(grelha.getCanal(), day, new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The page may be gone by the time the answer arrives.
                if (!isAdded() || rootView == null)
                    return;
                rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);

                if (!response.isSuccessful() || response.body() == null) {
                    showErrorLayout();
                    return;
                }

                // Entries that do not parse are left out.
                List<Emissao> emissoes = new ArrayList<>();
                for (JsonObject currentObject : response.body()) {
                    try {
                        JSONObject jsonObject = new JSONObject(currentObject.toString());
                        Emissao emissao = new JSONParserEmissao(jsonObject).parseEmissao(jsonObject);
                        if (emissao != null)
                            emissoes.add(emissao);
                    } catch (JSONException ignored) {
                    }
                }
                showEmissoes(emissoes);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!isAdded() || rootView == null)
                    return;
                rootView.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
                showErrorLayout();
            }
        });
    }

    /**
     * An episode opens through the video access check. The "view now" card of the broadcast on air
     * sends no episode until the row's episodes are loaded: it then opens the channel live.
     */
    private void showEmissoes(List<Emissao> emissoes) {
        GrelhaListRecyclerViewAdapter adapter = new GrelhaListRecyclerViewAdapter(getContext(), emissoes, grelha.getDiaSemana());
        adapter.setRecyclerView(recyclerView);
        adapter.setCallback(new GrelhaListRecyclerViewAdapter.EmissaoAdapterCallback() {
            @Override
            public void onEpisodeClick(String programID, String episodeID) {
                if (getActivity() == null)
                    return;
                if (episodeID == null || episodeID.isEmpty()) {
                    Utils.checkAccess(getActivity(), grelha.getCanal());
                } else {
                    Utils.checkVodAccess(getActivity(), episodeID, programID, true, false, false);
                }
            }

            @Override
            public void onDetailsClick(String programID) {
                if (getActivity() != null && programID != null)
                    Utils.openProgramActivity(getActivity(), programID, true, false, null);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showErrorLayout() {
        Utils.showErrorMessage(getActivity(), rootView, true, true, new ErrorMessageListener() {
            @Override
            public void onErrorShown() {
                recyclerView.setVisibility(View.GONE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only with a network connection.
                if (getActivity() != null && Utils.isNetworkAvailable(getActivity())) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadEmissoes();
                }
            }
        });
    }
}
