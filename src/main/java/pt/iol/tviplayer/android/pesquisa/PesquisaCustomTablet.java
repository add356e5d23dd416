/*
 * Runs a tablet search screen. Typing more than two characters, or pressing the keyboard search
 * action, schedules one combined programs-and-videos query 800 ms later. Each new search cancels
 * the pending one, so only the latest text in that window is sent. The first response fills the
 * screen through the abstract callbacks subclasses implement and moves both page counters to 2.
 * The paginate methods then fetch later pages and append them until an empty page sets the
 * reached-end flags. Page counters, refresh flags and currentPrograms are shared state between
 * these network callbacks and the subclasses.
 */
package pt.iol.tviplayer.android.pesquisa;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;

import java.util.LinkedList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.new_models.ProgramPagination;
import pt.iol.iolservice2.android.new_models.SearchDetails;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PesquisaCustomTablet extends CustomActivity {

    /**
     * Text of the pending or last query; afterTextChanged compares new text against it so the same
     * term is not searched twice in a row.
     */
    protected String wordToSearch;
    protected EditText editText;
    protected Button cancelPesquisa;
    /**
     * Handler and runnable form the debounce; search() cancels the old runnable and replaces both
     * before posting a new one.
     */
    protected Handler handler;
    protected Runnable runnable;
    protected TextView semResultados;
    /**
     * Each refreshing flag is set true when a page request starts and is cleared only inside that
     * request's successful-response branch.
     */
    public boolean isRefreshingVods;
    public boolean isRefreshingPrograms;
    /**
     * Each stop flag is set true when a response brings no further items of its kind, and is reset
     * to false by search().
     */
    public boolean stopOldRefresh = false;
    public boolean stopOldRefreshProgramas = false;

    /**
     * Both counters are reset to 1 by search(), and the first combined response raises them to 2,
     * so the first paginate call asks for page 2.
     */
    private int paginaProgramas = 1;
    private int paginaVideos = 1;
    protected boolean reachedEndProgramas = false;
    protected boolean reachedEndVideos = false;
    /**
     * Replaced by a fresh list on each successful combined response, then grown by every non-empty
     * program page, so it holds the programs for the current term only.
     */
    public List<NewProgramModel> currentPrograms = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisa);
        setActionBar();
        // The progress bar stays hidden until a search starts.
        findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
        semResultados = (TextView) findViewById(R.id.pesquisasemresultados);
        semResultados.setTypeface(font);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen again on each resume, but only once a term has been searched.
        sendGA();
    }

    /**
     * Called on every successful combined response, even with an empty list and a total of 0; text
     * is the label "PROGRAMA" or "PROGRAMAS".
     */
    public abstract void getProgramas(List<NewProgramModel> programas, int total, String text);

    /**
     * Called only when the combined response holds at least one video.
     */
    public abstract void getVideos(List<Multimedia> videos, int total, String text);

    public abstract void getMorePrograms(List<NewProgramModel> programas);

    public abstract void getMoreVods(List<Multimedia> videos);

    /**
     * Called with false before each search so old results are hidden while the new query runs.
     */
    public abstract void contentVisibility(boolean b);

    /**
     * Wires the back button, search field and cancel button. The editText listeners use
     * cancelPesquisa, which is assigned further down; this works because the listeners only run on
     * later user input.
     */
    private void setActionBar() {
        ImageButton button = (ImageButton) findViewById(R.id.buttonBack);
        button.setColorFilter(getResources().getColor(R.color.azul));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView iconepesquisa = findViewById(R.id.iconepesquisa);
        iconepesquisa.setTypeface(fontIcones);

        editText = (EditText) findViewById(R.id.pesquisa_edittext);
        editText.setTypeface(font);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setCursorVisible(true);
                if (!cancelPesquisa.isShown()) {
                    cancelPesquisa.setVisibility(View.VISIBLE);
                }
            }
        });

        // The search action cancels any pending query and then calls search(), so even an explicit
        // search waits the 800 ms delay. It returns true for that action even when the field is
        // empty, in which case only the keyboard is hidden.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // Here a single character is enough to search, while typing alone needs at
                    // least three.
                    if (editText != null && editText.getText() != null && editText.getText().length() > 0) {

                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                            runnable = null;
                        }

                        contentVisibility(false);
                        findViewById(R.id.pesquisaprogressbar).setVisibility(View.VISIBLE);
                        wordToSearch = editText.getText().toString();
                        search();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Only texts of three or more characters start a search. Deleting below that
                // length leaves the last results on screen.
                if (s.length() > 2) {
                    Log.w("PesquisaActivity", "afterTextChanged - lenght: " + s.length() + " s: " + s.toString());
                    String newWordToSearch = s.toString();
                    if (newWordToSearch.length() == 0) {
                        return;
                    }

                    // Skips the query when the text equals the last searched term, for example
                    // after a rotation restores the same text.
                    if (wordToSearch == null || !wordToSearch.equals(newWordToSearch)) {
                        wordToSearch = newWordToSearch;
                        Log.w("PesquisaActivity", "wordToSearch: " + wordToSearch);
                        search();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        cancelPesquisa = (Button) findViewById(R.id.pesquisa_cancel);
        cancelPesquisa.setTypeface(fontIcones);
        // The first tap clears the field, and the resulting empty text starts no search. A tap on
        // an already empty field hides the keyboard and the button itself.
        cancelPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText() != null && editText.getText().length() > 0) {
                    editText.setText("");
                } else {
                    hideKeyboard();
                    cancelPesquisa.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the keyboard using the focused view's window token; with no focused view the keyboard
     * is left alone, but the cursor is still hidden.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) PesquisaCustomTablet.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        editText.setCursorVisible(false);
    }

    /**
     * Passes the video and program ids to Utils, which checks access before playback; a null item
     * is ignored.
     */
    protected void onListItemClick(Multimedia multimedia) {
        if (multimedia == null) {
            return;
        }

        Utils.checkVodAccess(this, multimedia.getId(), multimedia.getProgramId(), true, false, false);
    }

    /**
     * Sends the combined programs and videos query for wordToSearch. Results reach the screen only
     * on HTTP 200 with a body, and a failure hides the progress bar and shows the empty-results text.
     */
    protected void getListProgramas() {
        APITVIPlayerV2.INSTANCE.getSearchQuery(wordToSearch, new Callback<SearchDetails>() {
            @Override
            public void onResponse(Call<SearchDetails> call, Response<SearchDetails> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    List<NewProgramModel> proList = new LinkedList<>();
                    List<Multimedia> vodList = new LinkedList<>();
                    // Cleared before filling so programs from an earlier term do not remain.
                    currentPrograms= new LinkedList<>();

                    if (response.body() != null) {
                        reachedEndProgramas = false;
                        reachedEndVideos = false;

                        // This response counts as page one, so both counters go from 1 to 2 for
                        // the next paginate call.
                        paginaProgramas++;
                        paginaVideos++;

                        int totalProgramas = 0;
                        int totalVideos = 0;

                        // Trata dos Programas
                        if (response.body().getPrograms() != null && response.body().getPrograms().getPrograms() != null && !response.body().getPrograms().getPrograms().isEmpty()) {
                            proList = response.body().getPrograms().getPrograms();
                            // The total comes from the server and may be larger than the list
                            // received, which holds only the first page.
                            totalProgramas = response.body().getPrograms().getTotalResults();
                            currentPrograms.addAll(proList);

                        }

                        // Trata dos Videos
                        if (response.body().getMultimedias() != null && response.body().getMultimedias().getMultimedias() != null && !response.body().getMultimedias().getMultimedias().isEmpty()) {
                            vodList = response.body().getMultimedias().getMultimedias();
                            totalVideos = response.body().getMultimedias().getTotalResults();

                        }

                        // Singular only when the total is exactly 1; a total of 0 gives
                        // "PROGRAMAS".
                        String stringResultadosProgramas = "PROGRAMA" + (totalProgramas == 1 ? "" : "S");
                        getProgramas(proList, totalProgramas, stringResultadosProgramas);

                        if (vodList != null && !vodList.isEmpty()) {
                            String stringResultadosVideos = totalVideos == 1 ? "VÍDEO" : "VÍDEOS";
                            getVideos(vodList, totalVideos, stringResultadosVideos);
                        } else {
                            // No videos in the first page means there is nothing more to load for
                            // videos.
                            stopOldRefresh = true;

                        }

                        findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);

                        // The no-results text shows only when both programs and videos are empty.
                        // For example, 0 programs and 3 videos hides it.
                        if (proList.isEmpty() && vodList != null && vodList.isEmpty()) {
                            semResultados.setVisibility(View.VISIBLE);
                        } else {
                            semResultados.setVisibility(View.GONE);
                        }
                        // Screen and search-term analytics are sent on every successful combined
                        // response.
                        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.PESQUISA, wordToSearch);
                        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent("Pesquisa", FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
                        TVIPlayerApp.getInstance().screenViewWeborama(AnalyticsConstants.Screen.PESQUISA.getLabel());

                        if (getBaseContext() != null)
                            Tracker.trackView(getBaseContext(), wordToSearch, wordToSearch);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchDetails> call, Throwable t) {
                // On a network failure the progress bar is hidden and the empty-results text is
                // shown.
                findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
                semResultados.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Requests the next video page for the current term using paginaVideos, which the first
     * response set to 2 and each non-empty page raises by one.
     */
    public void getListVideosPaginate() {
        isRefreshingVods = true;
        APITVIPlayerV2.INSTANCE.getSearchVodsPagination(wordToSearch, paginaVideos, new Callback<MultimediaPagination>() {

            @Override
            public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {

                    List<Multimedia> vodList = new LinkedList<>();
                    if (response.body() != null) {

                        // Trata dos Videos
                        if (response.body().getMultimedias() != null) {
                            vodList = response.body().getMultimedias();
                        }

                        // A non-empty page is appended and the page counter moves forward. An
                        // empty page marks the end of the video results, which are already shown,
                        // so the no-results text stays hidden.
                        if (vodList != null && !vodList.isEmpty()) {
                            getMoreVods(vodList);
                            // Moves forward only after a non-empty page, so the same page number
                            // is asked again if this call returns nothing usable.
                            paginaVideos++;
                        } else {
                            reachedEndVideos = true;
                            stopOldRefresh = true;
                            semResultados.setVisibility(View.GONE);
                        }
                        isRefreshingVods = false;
                        findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<MultimediaPagination> call, Throwable t) {

            }

        });
    }

    /**
     * Requests the next program page using paginaProgramas, following the same page rules as the
     * video pagination.
     */
    public void getListProgramsPaginate() {
        isRefreshingPrograms = true;
        APITVIPlayerV2.INSTANCE.getSearchProgramsPagination(wordToSearch, paginaProgramas, new Callback<ProgramPagination>() {
            @Override
            public void onResponse(Call<ProgramPagination> call, Response<ProgramPagination> response) {
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {

                    List<NewProgramModel> proList = new LinkedList<>();

                    if (response.body() != null) {

                        // Trata dos Programas
                        if (response.body().getPrograms() != null) {
                            proList = response.body().getPrograms();
                        }

                        if (proList != null && !proList.isEmpty()) {
                            // Appended before notifying the subclass so currentPrograms already
                            // includes this page when getMorePrograms runs.
                            currentPrograms.addAll(proList);

                            getMorePrograms(proList);
                            paginaProgramas++;
                        } else {
                            // An empty program page ends program pagination; the results already
                            // shown stay, so the no-results text stays hidden.
                            stopOldRefreshProgramas = true;
                            semResultados.setVisibility(View.GONE);
                            reachedEndProgramas = true;
                        }
                        isRefreshingPrograms = false;
                        findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgramPagination> call, Throwable t) {

            }

        });
    }

    /**
     * Resets the screen, stop flags and page counters before scheduling the query, so pagination
     * restarts from page 1 for the new term.
     */
    private void search() {
        contentVisibility(false);
        semResultados.setVisibility(View.GONE);
        findViewById(R.id.pesquisaprogressbar).setVisibility(View.VISIBLE);
        stopOldRefresh = false;
        stopOldRefreshProgramas = false;
        paginaProgramas = 1;
        paginaVideos = 1;

        // Removing the old runnable means a term typed less than 800 ms earlier is never sent.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                // search() is called from UI listeners, so the handler already runs on the main
                // thread and this wrapper runs getListProgramas at once.
                PesquisaCustomTablet.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListProgramas();
                    }
                });
            }
        };

        handler = new Handler();
        // Example: typing "tvi" and then "tvip" within 800 ms sends only "tvip", because the
        // second call removes the first runnable.
        handler.postDelayed(runnable, 800);

    }

    /**
     * Sends the screen view with the current term; nothing is sent before a first search.
     */
    private void sendGA() {
        AnalyticsManager analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();
        if (wordToSearch != null) {
            analyticsManager.trackScreen(AnalyticsConstants.Screen.PESQUISA, wordToSearch);
        }
    }

}
