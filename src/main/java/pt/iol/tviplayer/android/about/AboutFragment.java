/*
 * Shows the about article as HTML text with an optional cover image. With a network connection, it
 * requests the article whose id comes from a string resource, caches the returned content in
 * shared preferences under that id, and displays it. When offline, or when the article or its
 * content is null, it shows the cached text or a content-unavailable string instead. onResume
 * reports the screen to several analytics and tracking services every time the fragment becomes
 * visible.
 */
package pt.iol.tviplayer.android.about;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.chartbeat.androidsdk.Tracker;

import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.utils.Utils;

public class AboutFragment extends Fragment{
	private View view;
	private CustomActivity activity;
	private String artigoId;
	private SharedPreferences preferences;
	
	public static AboutFragment getInstance() {
		return new AboutFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The host must be a CustomActivity, because its volley service sends the request and the
		// cast fails for any other activity.
		activity = (CustomActivity) getActivity();
		view = inflater.inflate(pt.iol.tviplayer.android.R.layout.about, container, false);
        // The article id also serves as the preferences key for the cached content.
        artigoId = activity.getResources().getString(R.string.aboutid);

		preferences = Utils.getPreferences(activity);
		
		if(Utils.isNetworkAvailable(activity)){
			getConteudo();
		} else {
			// Offline there is no image to load and no request to wait for, so the cover and the
			// spinner are hidden at once.
			view.findViewById(R.id.about_capa).setVisibility(View.GONE);
			view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
			setConteudo(preferences.getString(artigoId, activity.getString(R.string.conteudoindisponivel)));
		}
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
        TVIPlayerApp.getInstance().getAnalyticsManager().trackScreen(AnalyticsConstants.Screen.ABOUT);

        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.ABOUT.getLabel(),
                FirebaseAnalyticsEvent.ContentType.INFO.getLabel()));

        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.ABOUT.getLabel());

        // The Chartbeat view is reported only when the activity and its base context are present.
        if(activity != null && activity.getBaseContext() != null) {
            Tracker.trackView(activity.getBaseContext(), AnalyticsConstants.Screen.ABOUT.getLabel(), AnalyticsConstants.Screen.ABOUT.getLabel());
        }
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	private void getConteudo(){
		URLService service = new URLService(activity, "Artigo");
		service.setURLToOneElemento(artigoId);
		
		// Each fetched non-null content overwrites the cache, so the offline path shows the most
		// recently fetched version.
		activity.getVolleyService().addRequest(service, new ArtigoListener() {
			
			@Override
			public void getArtigo(Artigo a) {
				String conteudo;
				// A null article, or one with null content, falls back to the cache and then to
				// the unavailable string, so setConteudo always gets a non-null string.
				if(a == null){
					conteudo = preferences.getString(artigoId, activity.getString(R.string.conteudoindisponivel));
				}  else {
					conteudo = a.getConteudo();
					if(conteudo != null){
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(artigoId, conteudo);
						editor.apply();
					} else {
						conteudo = preferences.getString(artigoId, activity.getString(R.string.conteudoindisponivel));
					}
					// The cover is loaded only for a non-null article that has one.
					if(a.containsCapa())
						setCapa(a.getCapa().getCaminhoAbsoluto());
				}
				setConteudo(conteudo);

				view.findViewById(R.id.myprogressbar).setVisibility(View.GONE);
			}
		});
		
	}
	
	private void setConteudo(String conteudo){
		TextView text = (TextView) view.findViewById(R.id.about_text);
		// The Spanned keeps its spans, so links in the HTML stay clickable.
		text.setText(Html.fromHtml(conteudo));
		text.setTypeface(Utils.getRegularFont(activity));
		text.setLinkTextColor(activity.getResources().getColor(R.color.azul));
		// LinkMovementMethod makes the link spans respond to taps; without it they would render
		// coloured but do nothing.
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setCapa(String caminhoAbsoluto) {
		ImageView imageView = (ImageView) view.findViewById(R.id.about_capa);
		// A missing image view, or a null or empty path, skips the load.
		if(imageView != null && caminhoAbsoluto != null && !caminhoAbsoluto.isEmpty()) {
			Glide.with(activity).load(caminhoAbsoluto).into(imageView);
		}
	}
}
