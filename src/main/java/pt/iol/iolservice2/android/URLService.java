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

    /**
     * Constructor for one element of the given type, see setURLToOneElemento.
     */
    public URLService(Context context, String path, String id) {
        this(context, path);
        setURLToOneElemento(id);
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

    /**
     * Starts the query with the filters of appendTvFilters, right after the "?".
     */
    public void init() {
        appendTvFilters();
    }

    /**
     * Points the url at the element with this id: base, path, "/", id. Its feed answers one
     * object wrapped in "elemento" rather than a list.
     */
    public void setURLToOneElemento(String id) {
        setUrl(context.getString(R$string.iols) + this.path + "/" + id + "?");
    }

    /**
     * A "field=value" filter. The value may carry an operator, e.g. "GE::agora", or list
     * alternatives, e.g. "A|B".
     */
    public void campo(String campo, String valor) {
        appendParam(campo, valor);
    }

    /**
     * With nullable false the field must be set ("field=NENULL::"); true puts no condition on it.
     */
    public void campo(String campo, boolean nullable) {
        if (!nullable) {
            appendParam(campo, "NENULL::");
        }
    }

    public void ctag(String ctag) {
        appendParam("_ctag", ctag);
    }

    /**
     * "data=LE::" + value, e.g. "agora" for items already started.
     */
    public void dataLE(String data) {
        appendParam("data", "LE::" + data);
    }

    public void ordenar(String campo) {
        appendOrder(campo);
    }

    /**
     * Orders by date, oldest first when crescente is true, newest first otherwise.
     */
    public void ordenar(boolean crescente) {
        appendOrder(crescente ? "data" : "-data");
    }

    public void ordenarDesc(String campo) {
        appendOrder("-" + campo);
    }

    public void pagina(int pagina) {
        appendParam("_pagina", String.valueOf(pagina));
    }

    public void quantidade(int quantidade) {
        appendParam("_quantidade", String.valueOf(quantidade));
    }

    /**
     * Asks the feed to refresh the nested field, e.g. "episodio", in each item.
     */
    public void atualizar(String campo) {
        appendParam("_atualizar", campo);
    }

    /**
     * Leaves the field out of each item of the answer.
     */
    public void ignorar(String campo) {
        appendParam("_ignorar", campo);
    }

    public void ignorar(String[] campos) {
        for (String campo : campos) {
            ignorar(campo);
        }
    }

    public void tipoMultimedia(String tipo) {
        appendParam("tipoMultimedia", tipo);
    }

    /**
     * The app's most seen videos: published videos of the player, most visited first.
     */
    public void setURLPopulares() {
        buildDefaultUrl();
        tipoMultimedia("VIDEO");
        ctag("tviplayer");
        ordenarDesc("visitas");
        campo("_publicados", "true");
    }

    /**
     * The most seen videos of one programa; the caller adds the "programa.id" filter.
     */
    public void setURLPopularesProgramas() {
        buildDefaultUrl();
        tipoMultimedia("VIDEO");
        ordenarDesc("visitas");
        quantidade(16);
        campo("_publicados", "true");
    }

    /**
     * The app's latest videos: published videos of the player, newest first.
     */
    public void setURLUltimos() {
        buildDefaultUrl();
        tipoMultimedia("VIDEO");
        ctag("tviplayer");
        ordenarDesc("data");
        campo("_publicados", "true");
    }
}
