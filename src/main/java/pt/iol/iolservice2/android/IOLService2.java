/*
 * Fetches JSON from the IOL web service over HTTP with basic authentication and turns it into
 * model objects through a parser chosen by element type. Most constructors build or take a
 * URLService, then download and parse the body into jsonObject on the calling thread, leaving it
 * null on any network or JSON failure. parseElement then uses allElements to choose a list or
 * single-element parse. Static helpers build video, share and image links from string resources,
 * and chooseServerVideo asks a load balancer for the video host. Both HTTP paths relax the
 * thread's StrictMode policy, so their network calls are not rejected on the main thread.
 */
package pt.iol.iolservice2.android;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import pt.iol.iolservice2.android.parsers.JSONParserArtigo;
import pt.iol.iolservice2.android.parsers.JSONParserMultimediaVideo;
import pt.iol.iolservice2.android.parsers.XMLPaserLoadBalance;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserClassificacao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserConvocado;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEvento;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogo;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogoDecorrer;

/**
 * Fetch info from IOL and parse to objects.
 *
 */
public class IOLService2 {

	/**
	 * In milliseconds, used for both the connect and the socket read timeout, so a request may
	 * wait about 10 s to connect and then up to 10 s between reads.
	 */
	private static final int TIMEOUT = 10000;

	//params
	private Context context;

	/**URL and elementType*/
	private boolean allElements;
	/**
	 * Set only by the constructors that fetch; it stays null for the Context-only and JSONObject
	 * constructors.
	 */
	private URLService url;
	/**
	 * Selects the parser in parserAll and parserOne, so it must equal one of the ElementType
	 * constants handled there or parseElement yields null.
	 */
	private String elementType;
	/**Service Response*/
	private JSONObject jsonObject;
	/**
	 * 
	 * @param context
	 */
	public IOLService2(Context context){
		// Fetches nothing, so jsonObject stays null and parseElement returns null.
		this.context = context;
	}

	/**
	 * Search all elements of a type.
	 * @param context
	 * @param elementJSON
	 * @param ignorar
	 */
	public IOLService2(Context context, String elementJSON ,List<String> ignorar){
		this.context = context;

		//params - make url
		this.allElements = true;
		this.elementType = elementJSON;
		// Each ignorar entry is applied to the URL before getUrl is read below, and the HTTP call
		// itself runs inside this constructor; a null list is skipped.
		url = new URLService(context, this.elementType);

		//ignores
		if(ignorar!=null)
			for(int idx=0; idx < ignorar.size(); idx++)
				url.ignorar(ignorar.get(idx));

		//get Response
		this.jsonObject = getJsonObjectIP(url.getUrl());
	}

	/**
	 * @param context
	 * @param elementJSON
	 * @param id
	 */
	public IOLService2(Context context, String elementJSON ,String id){
		this.context = context;

		//params - make url
		this.allElements = false;
		this.elementType = elementJSON;
		// The id goes into the URL, and allElements false makes parseElement call parseOne.
		url = new URLService(context, elementType, id);
		Log.i("IOLService2", "URL - "+url.getUrl());
		//get Response
		this.jsonObject = getJsonObjectIP(url.getUrl());
	}

	/**
	 * @param context
	 * @param urlquery
	 */
	public IOLService2(Context context, URLService urlquery) {
		this.context = context;

		//params - make url
		this.allElements = true;
		// The query's path doubles as the element type, so it must match a handled ElementType
		// constant for parsing to return anything.
		this.elementType = urlquery.path;
		this.url = urlquery;

		//get Response
		this.jsonObject = getJsonObjectIP(url.getUrl());
	}

	/**
	 * 
	 * @param context
	 * @param jsonObject
	 * @param elementJSON
	 */
	public IOLService2(Context context, JSONObject jsonObject, String elementJSON) {
		this.context = context;

		//params
		this.allElements = true;
		// No request is made; the given object is parsed as is, in list mode unless
		// setAllElements(false) is called first.
		this.elementType = elementJSON;

		//get Response
		this.jsonObject = jsonObject;
	}

	/**
	 * @return the jsonObject
	 */
	public JSONObject getJsonObject() {
		return jsonObject;
	}

	/**
	 * Affects only later parseElement calls; nothing is fetched again.
	 */
	public void setAllElements(boolean allElements){
		this.allElements = allElements;
	}

	/**
	 * @return the elements
	 * @throws Exception 
	 */
	public Object parseElement() throws Exception {
		// A failed or absent fetch returns null here instead of reaching the parsers.
		if(jsonObject==null)
			return null;
		if(allElements)
			return parserAll();
		else 
			return parserOne();
	}


	/**
	 * Parser All elements
	 * @return
	 * @throws Exception 
	 */
	private Object parserAll() throws Exception{
		LOG("ELEMENTTYPE: "+elementType);
		// A String switch compares with equals, so a null elementType throws NullPointerException,
		// and a type with no case, such as any TV key, falls through to null.
		switch (elementType) {
		case ElementType.MULTIMEDIA :
			return new JSONParserMultimediaVideo(jsonObject).parseList();
		case ElementType.ARTIGO :
			return new JSONParserArtigo(jsonObject).parseList();
		case ElementType.MAISFUTEBOL.Evento :
			return new JSONParserEvento(jsonObject).parseList();
		case ElementType.MAISFUTEBOL.Convocado :
			return new JSONParserConvocado(jsonObject).parseList();
		case ElementType.MAISFUTEBOL.Jogo :
			return new JSONParserJogo(jsonObject).parseList();
		case ElementType.MAISFUTEBOL.JogoDecorrer :
			return new JSONParserJogoDecorrer(jsonObject).parseList();
		case ElementType.MAISFUTEBOL.Classificacao :
			return new JSONParserClassificacao(jsonObject).parseList();
		}
		return null;
	}

	/**
	 * Parser One element
	 * @return
	 * @throws Exception 
	 */
	private Object parserOne() throws Exception{
		// There is no JogoDecorrer case, so that type in single mode returns null.
		switch (elementType) {
		case ElementType.MULTIMEDIA :
			return new JSONParserMultimediaVideo(jsonObject).parseOne();
		case ElementType.ARTIGO :
			return new JSONParserArtigo(jsonObject).parseOne();
		case ElementType.MAISFUTEBOL.Evento :
			return new JSONParserEvento(jsonObject).parseOne();
		case ElementType.MAISFUTEBOL.Convocado :
			return new JSONParserConvocado(jsonObject).parseOne();
		case ElementType.MAISFUTEBOL.Jogo :
			return new JSONParserJogo(jsonObject).parseOne();
		case ElementType.MAISFUTEBOL.Classificacao :
			return new JSONParserClassificacao(jsonObject).parseOne();
		}
		return null;
	}

	/**
	 * Picks the video server from the load balancer, falling back to the default link.
	 * @param context
	 * @return
	 */
	public static String chooseServerVideo(Context context) {
		XMLPaserLoadBalance paser = new XMLPaserLoadBalance();
		// Every failure ends in the videolink resource: no stream, an exception from the parser,
		// or one thrown while fetching. A body sent with an error status still reaches the parser.
		try {
			InputStream in = inputServerVideo(context);
			if(in==null)
				return context.getString(R$string.videolink);
			return paser.parse(in);
		} catch (Exception e) {
		}
		return context.getString(R$string.videolink);
	}

	private static InputStream inputServerVideo(Context context){
		String url = context.getString(R$string.balancelink);

		// StrictMode exists from API 9. permitAll replaces the calling thread's policy, and the
		// change stays in place for later work on that thread.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);  
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true); 
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept", "application/xml");

		HttpResponse response = null;
		InputStream content = null;
		Exception ex = null;
		try {
			response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();

			//HTTP ERRORS( exceptions )
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED && response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				switch (response.getStatusLine().getStatusCode()) {
				case 401: //NOT AUTHENTICATED
					ex = new Exception("401 - Auth Error");
					break;

				case 403: //NOT LOGED IN
					ex = new Exception("403 - Login Error");
					break;

				case 410: //SESSION ID LOST
					ex = new Exception("410 - Session ID Lost");
					break;
				case 500: //INTERNAL ERROR
					ex = new Exception("500 - Web Service Error");
					break;

				default:
					ex = new Exception("000 - Error");
					break;
				}
				Log.w("IOLService2", ex);
			}
			if (entity != null) {
				try {
					content = response.getEntity().getContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			//HTTP CONNECTION ERROR
			Log.w("IOLService2", "408 - Request Timeout");
			// Any exception from execute, not only a timeout, is logged with the 408 text and
			// gives null.
			return null;
		} 
		return content;
	}

	/**
	 * Return the Json structure for the given query URL
	 * @param query
	 * @return
	 */
	private JSONObject getJsonObjectIP(String query){
		JSONObject jsonObject = null;
		InputStream in = doGet(query);
		if(in==null)
			return null;
		BufferedReader reader = null;
		try {
			// Lines are joined without separators; between JSON tokens a line break is only
			// whitespace, so dropping it leaves the structure intact.
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			jsonObject = new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.w("IOLService2", e);
		} finally {
			try {
				// Closing the reader also closes in; the else branch closes the raw stream when
				// the reader was never created.
				if(reader!=null)
					reader.close();
				else
					in.close();
			} catch (Exception e) {
			}
		}
		// Null when the body could not be read or is not a single JSON object.
		return jsonObject;
	} 


	/**
	 * Do the request 
	 * @param queryString
	 * @return
	 */
	synchronized private InputStream doGet(String queryString){

		// doGet is synchronized on this instance, so calls on the same object run one at a time,
		// while other instances are not blocked.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);  
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true); 
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		LOG("HTTP - CONNECTION");
		HttpGet request = new HttpGet(queryString);
		// getServices supplies the username at index 0 and the password at index 1, sent as a
		// preemptive Basic Authorization header in UTF-8.
		Header basicAuthHeader = BasicScheme.authenticate(new UsernamePasswordCredentials(getServices(context)[0],getServices(context)[1]), "UTF-8", false);
		request.addHeader(basicAuthHeader);
		LOG("HTTP - ADD HEADER");
		request.setHeader("Accept", "application/json");

		HttpResponse response = null;
		InputStream content = null;
		Exception ex = null;
		try {
			response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();

			//HTTP ERRORS( exceptions )
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED && response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				switch (response.getStatusLine().getStatusCode()) {
				case 401: //NOT AUTHENTICATED
					ex = new Exception("401 - Auth Error");
					break;

				case 403: //NOT LOGED IN
					ex = new Exception("403 - Login Error");
					break;

				case 410: //SESSION ID LOST
					ex = new Exception("410 - Session ID Lost");
					break;
				case 500: //INTERNAL ERROR
					ex = new Exception("500 - Web Service Error");
					break;
				default:
					ex = new Exception("000 - Error");
					break;
				}
				Log.w("IOLService2", ex);
			}
			if (entity != null) {
				try {
					content = response.getEntity().getContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LOG("Resposta");
				// The open stream passes to the caller, which must read and close it.
				return content;
			}else{
				LOG("null");
				return null;
			}
		} catch (Exception e) {
			//HTTP CONNECTION ERROR
			Log.w("IOLService2", "408 - Request Timeout");
			// Connection failures of any kind give null, which getJsonObjectIP turns into a null
			// jsonObject.
			return null;
		} 
	}

	public static String[] getServices(Context context){
		// The order matters: doGet reads element 0 as the user and element 1 as the password.
		return new String[] {context.getString(R$string.service1),context.getString(R$string.service2)};
	}

	/**
	 * Get VideoLink
	 * @param context
	 * @param idVideo
	 * @return
	 */
	public static String getVideoUrlRTSP(Context context, String idVideo){
		// Each call contacts the load balancer again; nothing is cached.
		String serverIp = IOLService2.chooseServerVideo(context);
		// The address is videortsp1 + server + videortsp2 + idVideo + videortsp3, with no escaping
		// of idVideo.
		String url = context.getString(R$string.videortsp1)+serverIp+context.getString(R$string.videortsp2)+idVideo+context.getString(R$string.videortsp3);
		return url;
	}

	/**
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	public static String getVideoUrlHLS(Context context,String file) {
		// For example, file "abc123" gives the videohlslink resource followed by
		// "abc123-S/playlist.m3u8".
		String url = context.getString(R$string.videohlslink) + file+"-S/playlist.m3u8";
		return url;
	}

	public static String getVideoLinkShare(String canal, String titulo, String oid) {
		String url = "www.tvi.iol.pt/"+normalizeString(canal)+"/videos/"+normalizeString(titulo)+"/"+oid;
		return url;
	}


	public String getImageUrlFromMaisFutebol(Context context, String fileid, int width){
		// Uses the context parameter, not the instance field; width 320 gives the imagelink
		// resource followed by fileid + "/320".
		String url = context.getString(R$string.imagelink)+fileid+"/"+width;
		return url;
	}

	public static String getTeamUrlFromMaisFutebol(Context context, String teamId){
		return context.getString(R$string.teamimagelink)+teamId+".png";
	}

	private void LOG(String msg){
		// Every message is logged at warning level under one tag.
		Log.w("IOLService2", msg);
	}


	private static String normalizeString(String text) {
		String title = text;
		// accentued characters
		title = Normalizer.normalize(title, java.text.Normalizer.Form.NFD);
		// Without a trim, outer spaces survive as hyphens: " Dois   Golos " becomes
		// "-dois-golos-". Underscores and digits are kept because \w includes them.
		return title.toLowerCase().replaceAll("[^\\p{ASCII}]", "") // remove accentued characters
				.replaceAll("[^\\w\\s]", "") // remove punctuation
				.replaceAll("\\s+", " ") // replace multiple spaces by a simple space
				.replace(" ", "-"); // replace spaces by "-"
	}
}
