/*
 * Abstract base for the search activity. The text field feeds wordToSearch, and restartSearch
 * resets paging and posts a debounced call to search(). search() fetches the first batch of
 * programs and videos, hands it to the subclass hooks and sets both page counters to 2.
 * loadMorePrograms and loadMoreMultimedia then request programPage and multimediaPage, append
 * through addPrograms and addMultimedias, and advance the counter after each non-empty page. An
 * empty page sets the exhausted flags and noMoreResults, and subclasses supply the display hooks
 * declared at the end.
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
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PesquisaCustom extends CustomActivity {

	/**
	 * This query is sent by search() and by both pagination calls. It is set when the field
	 * changes to text longer than two characters, or on the keyboard search action.
	 */
	public String wordToSearch;
	/**
	 * handler and searchRunnable hold the pending debounced search. restartSearch cancels the old
	 * runnable before it posts a new one.
	 */
	public Handler handler;
	public Runnable searchRunnable;
	public EditText searchEditText;
	public TextView searchIcon;
	/**
	 * Set when the first response has no videos, or when any later page comes back empty.
	 * restartSearch clears it.
	 */
	public boolean noMoreResults = false;
	public Button cancelButton;
	public boolean searchStarted = false;
	public TextView noResultsView;
	/**
	 * These are the page numbers the next loadMore call will request. restartSearch sets them to
	 * 1, and each search response moves them to 2, so the first loadMorePrograms after a search
	 * asks for page 2.
	 */
	public int programPage = 1, multimediaPage = 1;
	/**
	 * Set when a pagination response has an empty or null list, and cleared by every successful
	 * search response.
	 */
	public boolean programsExhausted = false, multimediaExhausted = false;
	/**
	 * Collects program models from the first search and from program pages. Videos are never
	 * added, and each search response replaces the list, so results from an earlier query do not
	 * mix in.
	 */
	public List results =  new LinkedList();
	/**
	 * Set true when a page request starts, and set false after a successful response is processed.
	 */
	public boolean loadingPrograms, loadingMultimedia;


	public void search(){
		APITVIPlayerV2.INSTANCE.loadSearchByQuery(wordToSearch, new Callback<SearchDetails>() {
			@Override
			public void onResponse(Call<SearchDetails> call, Response<SearchDetails> res) {
				// Needs a successful response, a body and a status of exactly 200. Any other
				// response is ignored without touching the progress bar or views.
				if(res.isSuccessful() && res.body() != null && res.code() == 200) {
					List<NewProgramModel> programs = new LinkedList();
					List<Multimedia> multimedias = new LinkedList();
					results = new LinkedList();
					if (res.body() != null) {
						// Paging is reset for the new query, and both counters move from 1 to 2
						// because this response serves as page 1.
						programsExhausted = false;
						multimediaExhausted = false;
						nextProgramPage(PesquisaCustom.this);
						nextMultimediaPage(PesquisaCustom.this);
						// A total stays 0 when its section is missing or its list is empty.
						int totalProgramsResults = 0, totalMultimediaResults = 0;
						if(res.body().getPrograms() != null){
							if(res.body().getPrograms().getPrograms() != null && !res.body().getPrograms().getPrograms().isEmpty()){
								programs = res.body().getPrograms().getPrograms();
								totalProgramsResults = res.body().getPrograms().getTotalResults();
								results.addAll(programs);
							}
						}
						if(res.body().getMultimedias() != null){
							if(res.body().getMultimedias().getMultimedias() != null && !res.body().getMultimedias().getMultimedias().isEmpty()){
								multimedias = res.body().getMultimedias().getMultimedias();
								totalMultimediaResults = res.body().getMultimedias().getTotalResults();
							}
						}
						// The plural form is used for every total except 1, including 0, which
						// gives "Programas".
						String prefixPrograms = "Programa";
						if(totalProgramsResults != 1)
							prefixPrograms += "s";

						// Called even with an empty list and a total of 0, so the subclass always
						// gets the program section.
						showProgramResults(programs, totalProgramsResults, prefixPrograms);
						// The video section is shown only when non-empty, with the singular
						// "Vídeo" used only for a total of exactly 1. Otherwise no more results
						// are expected.
						if(multimedias != null && multimedias.isEmpty() == false){
							String prefixMultimedias = "Vídeos";
							if(totalMultimediaResults == 1)
								prefixMultimedias = "Vídeo";
							showMultimediaResults(multimedias, totalMultimediaResults, prefixMultimedias);
						}else{
							noMoreResults =  true;
						}
						findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
						// The no-results view appears only when both the program and video lists
						// are empty.
						if(programs.isEmpty() && multimedias != null && multimedias.isEmpty()) {
							noResultsView.setVisibility(View.VISIBLE);
						}
						else
							noResultsView.setVisibility(View.GONE);

						// Each successful search reports the query as a screen detail, logs a
						// Firebase page view and sends an ad tracking ping.
						TVIPlayerApp.getInstance().getAnalyticsManager().trackScreenDetail(AnalyticsConstants.Screen.PESQUISA, wordToSearch);
						TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(
								new FirebaseAnalyticsEvent("Pesquisa", FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
						TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.PESQUISA.getLabel());

						// Passes the query as both string arguments of the Chartbeat view call.
						if(getBaseContext() != null)
							Tracker.trackView(getBaseContext(), wordToSearch,  wordToSearch);
					}
				}
			}
			@Override
			public void onFailure(Call<SearchDetails> call, Throwable t) {
				findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
				noResultsView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Requests the current programPage. A non-empty page is added to results, passed to
	 * addPrograms, and then moves the counter on by one. An empty page, or one with a null list,
	 * marks programs exhausted.
	 */
	public void loadMorePrograms(){
		loadingPrograms = true;
		APITVIPlayerV2.INSTANCE.loadSearchProgramsPagination(wordToSearch, programPage, new Callback<ProgramPagination>() {
			@Override
			public void onResponse(Call<ProgramPagination> call, Response<ProgramPagination> res) {
				if(res.isSuccessful() && res.body() != null && res.code() == 200) {
					List<NewProgramModel> programs = new LinkedList();
					if (res.body() != null) {
						if(res.body().getPrograms() != null)
							programs = res.body().getPrograms();
						if(programs != null && !programs.isEmpty()){
							results.addAll(programs);
							addPrograms(programs);
							nextProgramPage(PesquisaCustom.this);
						}else{
							noMoreResults = true;
							programsExhausted = true;
						}
						loadingPrograms = false;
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
	 * Works like loadMorePrograms with multimediaPage. Video pages go only to addMultimedias and
	 * are never added to results.
	 */
	public void loadMoreMultimedia(){
		loadingMultimedia = true;
		APITVIPlayerV2.INSTANCE.loadSearchVodsPagination(wordToSearch, multimediaPage, new Callback<MultimediaPagination>() {
			@Override
			public void onResponse(Call<MultimediaPagination> call, Response<MultimediaPagination> res) {
				if(res.isSuccessful() && res.body() != null && res.code() == 200) {
					List<Multimedia> multimedias = new LinkedList();
					if (res.body() != null) {
						if(res.body().getMultimedias() != null)
							multimedias = res.body().getMultimedias();
						if(multimedias != null && !multimedias.isEmpty()){
							addMultimedias(multimedias);
							nextMultimediaPage(PesquisaCustom.this);
						}else{
							multimediaExhausted = true;
							noMoreResults = true;
						}
						loadingMultimedia = false;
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
	 * Applies the edge-to-edge insets and fonts, then wires the back button, text field and cancel
	 * button. It runs from onCreate before noResultsView is assigned, which is fine because no
	 * listener fires until the user acts.
	 */
	private void initViews() {
		EdgeToEdgeUtils.applyStatusBarPadding(findViewById(R.id.pesquisa_activity_header), false);
		EdgeToEdgeUtils.applyHorizontalMargins(findViewById(R.id.actionbar_layout), true, true);
		EdgeToEdgeUtils.applyNavAndStatusPadding(findViewById(android.R.id.list), false);
		ImageButton backButton = (ImageButton)findViewById(R.id.buttonBack);
		backButton.setColorFilter(getResources().getColor(R.color.azul));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titulo = (TextView)findViewById(R.id.titulo);
		titulo.setTypeface(Utils.getSemiBoldFont(this));

		searchIcon = (TextView)findViewById(R.id.search_icon);
		searchIcon.setTypeface(buttonTypeface);

		cancelButton = (Button)findViewById(R.id.pesquisa_cancel);
		cancelButton.setTypeface(buttonTypeface);
		searchEditText = (EditText)findViewById(R.id.pesquisa_edittext);
		searchEditText.setTypeface(titleTypeface);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setCursorVisible(true);
				if (cancelButton.isShown() == false)
					cancelButton.setVisibility(View.VISIBLE);
			}
		});
		// The keyboard search action skips the length rule of the text watcher, so a one-character
		// query runs here. The action is consumed even when the field is empty.
		searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboardFor(PesquisaCustom.this);
					// The restart searches the stored wordToSearch, which is set here from the
					// field's current text.
					if (searchEditText != null && searchEditText.getText() != null && searchEditText.getText().length() > 0) {
						wordToSearch = searchEditText.getText().toString();
						// Drops any debounced search still pending from typing before restarting.
						if(handler != null){
							handler.removeCallbacks(searchRunnable);
							searchRunnable = null;
						}
						setSearching(false);
						findViewById(R.id.pesquisaprogressbar).setVisibility(View.VISIBLE);
						restartSearchFor(PesquisaCustom.this);
					}
					return true;
				}
				return false;
			}
		});
		// The cancel button stays visible while there is text. A search is scheduled only for
		// three or more characters that differ from the current query. For example, "ab" does
		// nothing, and "abc" schedules a search. Deleting back to two characters keeps the
		// previous results.
		searchEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
				if(s.length() > 2){
					Log.w("PesquisaActivity", "afterTextChanged - lenght: " + s.length() + " s: " + s.toString());
					String newString = s.toString();

					if (newString.length() != 0) {
						if(wordToSearch == null || wordToSearch.equals(newString) == false){
							wordToSearch = newString;
							Log.w("PesquisaActivity", "wordToSearch: " + wordToSearch);
							restartSearchFor(PesquisaCustom.this);
						}
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		// The first tap clears the text, and the watcher then hides the button. A tap on an
		// already empty field hides the keyboard and the button.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchEditText.getText() != null && searchEditText.getText().length() > 0) {
					searchEditText.setText("");
				} else {
					hideKeyboardFor(PesquisaCustom.this);
					cancelButton.setVisibility(View.GONE);
				}
			}
		});
	}

	public static void restartSearchFor (PesquisaCustom pesquisaActivity) {
		pesquisaActivity.restartSearch();
	}

	public static void hideKeyboardFor(PesquisaCustom pesquisaActivity) {
		pesquisaActivity.hideKeyboard();
	}

	/**
	 * Uses post-increment, so it returns the old page and stores the next one, for example
	 * returning 1 and leaving 2. The callers shown ignore the return value.
	 */
	public static int nextProgramPage(PesquisaCustom pesquisaActivity) {
		return pesquisaActivity.programPage++;
	}

	public static int nextMultimediaPage(PesquisaCustom pesquisaActivity) {
		return pesquisaActivity.multimediaPage++;
	}

	/**
	 * The keyboard is hidden only when a view has focus. The cursor is always hidden, which needs
	 * searchEditText to be set by initViews first.
	 */
	public final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		searchEditText.setCursorVisible(false);
	}

	/**
	 * A null multimedia is ignored. Otherwise the video id and program id are passed with fixed
	 * flags to Utils.checkVodAccess.
	 */
	public void openVideo(Multimedia multimedia) {
		if (multimedia == null) {
			return;
		}
		Utils.checkVodAccess(this, multimedia.getId(), multimedia.getProgramId(), true, false, false);
	}

	/**
	 * Clears the visible state and paging, then schedules search(). Because the earlier runnable
	 * is removed first, only the last change runs. For example, "abc" followed by "abcd" within
	 * 800 ms searches only "abcd".
	 */
	public final void restartSearch() {
		setSearching(false);
		noResultsView.setVisibility(View.GONE);
		findViewById(R.id.pesquisaprogressbar).setVisibility(View.VISIBLE);
		noMoreResults = false;
		searchStarted = false;
		programPage = 1;
		multimediaPage = 1;
		if(handler != null){
			handler.removeCallbacks(searchRunnable);
			searchRunnable = null;
		}
		searchRunnable = new Runnable(){
			public void run(){
				// The handler is created on the thread calling restartSearch, and runOnUiThread
				// makes sure search() and its view updates run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						search();
					}
				});
			}
		};
		// The search only runs once the text has stopped changing for 800 ms
		handler = new Handler();
		handler.postDelayed(searchRunnable, 800);
	}

	/**
	 * Reports the screen only once a query exists, so the first resume before any typing sends
	 * nothing.
	 */
	public final void trackScreen(){
		AnalyticsManager analytics = TVIPlayerApp.getInstance().getAnalyticsManager();
		if(wordToSearch != null){
			analytics.trackScreenDetail(AnalyticsConstants.Screen.PESQUISA,wordToSearch);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pesquisa);
		initViews();
		findViewById(R.id.pesquisaprogressbar).setVisibility(View.GONE);
		// noResultsView must be assigned before any search restart, since restartSearch and the
		// search callbacks use it without a null check.
		noResultsView = (TextView)findViewById(R.id.pesquisasemresultados);
		noResultsView.setTypeface(titleTypeface);
		noResultsView.setTextColor(getResources().getColor(R.color.branco));
	}

	@Override
	public void onResume() {
		super.onResume();
		trackScreen();
	}

	/**
	 * Subclass hooks that toggle the searching state, append pages, and show the first batch with
	 * its total and singular or plural label.
	 */
	public abstract void setSearching(boolean searching);
	public abstract void addPrograms(List programs);
	public abstract void addMultimedias(List multimedias);
	public abstract void showProgramResults(List objects, int totalResults, String prefix);
	public abstract void showMultimediaResults(List objects, int totalResults, String prefix);
}
