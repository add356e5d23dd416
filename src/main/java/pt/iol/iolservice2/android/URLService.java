package pt.iol.iolservice2.android;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

public class URLService implements Serializable {
    private static final long serialVersionUID = 1L;

    public Context context;
    public String url;
    public String path;

    //------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param context
     */
    public URLService(Context context, String path) {
        this.context = context;
        this.path = path;
        buildDefaultUrl();
    }

    public URLService() {

    }

    public void appendParam(String paramKey, String paramValue) {
        // Every param is prefixed with "&". Example: a url ending in "?" plus appendParam("a",
        // "1") ends in "?&a=1".
        this.url += formatParam(paramKey) + paramValue;
    }

    public final String formatParam(String key) {
        return "&" + key + "=";
    }

    public String getUrl() {
        Log.i("URLService", "URL - " + this.url);
        return this.url;
    }

    public void appendOrder(String orderValue) {
        this.url += "&_ordenar=" + orderValue;
    }

    public void appendOrderBy(String orderBy) {
        this.url += "&_ordenar=" + orderBy;
    }

    public void appendUnlimitedQuantity() {
        this.url += "&_quantidade=-1";
    }

    /**
     * getbaseurl dpois tem de fazer path e depois fazer um AND por causa dos parametros
     */
    public void buildDefaultUrl() {
        // The base is the iols string, then path, then "?". This needs the context from the
        // two-argument constructor.
        setUrl(context.getString(R$string.iols) + this.path + "?");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAppControlUrl(String appVersion) {
        // Replaces any earlier url completely. appVersion is appended as given, without encoding.
        this.url = ("https://services.media.example/authFeeds/public/appControl?app=TVIPlayer&os=Android&version=" + appVersion);
    }

    public void appendTvFilters() {
        // Appended with no leading "&", so this must come directly after the "?" of the default
        // URL.
        this.url += "_ctag=tviplayer&" +
                "_ctag=tvimenutopo&" +
                "_ctag=NE::soapp&" +
                "_ordenar=posicao&" +
                "ativo=true&" +
                "programa=NENULL::&" +
                "data=LE::agora::nullable&" +
                "dataFim=GE::agora::nullable";
    }
}
