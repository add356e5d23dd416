/*
 * Models one video or episode entry from JSON, covering ids, URLs, titles, season and episode
 * numbers, programme metadata, flags and duration. An entry can nest further entries through
 * elems, episodios and populares, so one type describes both single items and groups. A
 * constructor taking only isAd lets code create entries that carry just that flag. Missing numeric
 * or boolean keys leave 0 or false.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Multimedia implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String url;

    @SerializedName("titulo")
    private String title;

    /**
     * Season and episode numbers default to 0 when the payload omits them, so 0 cannot be told
     * apart from a missing value.
     */
    @SerializedName("temporada")
    private int season;

    @SerializedName("episodio")
    private int episodeNumber;

    @SerializedName("tituloPrograma")
    private String programTitle;

    @SerializedName("programa")
    private String programId;

    @SerializedName("capa")
    private String capa;

    /**
     * Read as a long straight from the "data" key; no conversion or formatting happens here.
     */
    @SerializedName("data")
    private long date;

    @SerializedName("temporadaTitulo")
    private String seasonTitle;

    /**
     * Exposed through getIntegra(), not an is-prefixed getter.
     */
    @SerializedName("integra")
    private boolean integra;

    @SerializedName(value = "filme")
    private boolean movie;

    @SerializedName("descricao")
    private String description;

    @SerializedName("aoAlto")
    private boolean aoAlto;

    @SerializedName("sinopse")
    private String sinopse;

    @SerializedName("duracao")
    private int duration;

    @SerializedName("controloParental")
    private String controloParental;

    @SerializedName("generoPrograma")
    private String generoPrograma;

    @SerializedName("categoriaPrograma")
    private String categoriaPrograma;

    @SerializedName("capaProgramaVertical")
    private String capaProgramaVertical;

    /**
     * Self-referencing lists let one entry carry child entries; each may be null when its key is
     * absent.
     */
    @SerializedName("elems")
    private List<Multimedia> elems;

    @SerializedName("episodios")
    private List<Multimedia> episodios;

    private List<Multimedia> populares;

    public List<Multimedia> getPopulares() {
        return populares;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    /**
     * Neither isPremium nor isExclusivo has a setter, so both stay false unless Gson finds keys
     * with these exact field names.
     */
    private boolean isPremium = false;

    public boolean isExclusivo() {
        return isExclusivo;
    }

    private boolean isExclusivo = false;

    public List<Multimedia> getElems() {
        return elems;
    }

    public List<Multimedia> getEpisodios(){
        return episodios;
    }

    public String getControloParental() {
        return controloParental;
    }

    public String getCover() {
        return capa;
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getId() {
        return id;
    }

    public boolean getIntegra() {
        return integra;
    }

    public boolean isAoAlto() {
        return aoAlto;
    }

    public String getProgramCategory() {
        return categoriaPrograma;
    }

    public String getProgramCoverVertical() {
        return capaProgramaVertical;
    }

    public String getProgramGenre() {
        return generoPrograma;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public int getSeason() {
        return season;
    }

    public String getSeasonTitle() {
        return seasonTitle;
    }

    public String getSinopse() {
        return sinopse;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the same field as getProgramTitle().
     */
    public String getTitleProgram() {
        return programTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMovie() {
        return movie;
    }

    public void setSinopse(String sinopse) {
        this.sinopse = sinopse;
    }

    private boolean isAd;

    /**
     * The only constructor: it sets isAd and leaves every other field at its default.
     */
    public Multimedia(boolean isAd){
        this.isAd = isAd;
    }

    public boolean isPremium() {
        return isPremium;
    }
}
