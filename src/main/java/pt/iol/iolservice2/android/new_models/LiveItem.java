/*
 * Maps one live-channel entry from JSON: titles, stream and preview URLs, ad settings, logo, the
 * embedded programme and the current-programme details. Start and end times and the progress value
 * come from the payload, and the clicked flag holds UI state. A few setters let code override the
 * URL, logo and current-programme fields after parsing.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveItem implements Serializable {
    @SerializedName("titulo")
    private String titulo;
    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String url;
    @SerializedName("adUnit")
    private String adUnit;
    @SerializedName("pubDai")
    private boolean pubDai;
    @SerializedName("previewUrl")
    private String previewUrl;
    @SerializedName("logo")
    private String logo;
    /**
     * Returned by both getProgram() and getPrograma().
     */
    @SerializedName("programa")
    private NewProgramModel program;
    @SerializedName("currentProgram")
    private String currentProgram;

    public String getCapaCurrentProgram() {
        return capaCurrentProgram;
    }

    public void setCapaCurrentProgram(String capaCurrentProgram) {
        this.capaCurrentProgram = capaCurrentProgram;
    }

    /**
     * Declared after its accessors but mapped like the other fields, from the "capaCurrentProgram"
     * key.
     */
    @SerializedName("capaCurrentProgram")
    private String capaCurrentProgram;
    
    /**
     * Read from the "progresso" key; it is 0 when the key is absent.
     */
    @SerializedName("progresso")
    private int percent;

    private long inicioEmissao;
    private long finalEmissao;

    /**
     * Both are compile-time constants, so their getters always return false and true respectively,
     * whatever a payload carries.
     */
    private final boolean liveHasRights = false;
    private final boolean isGrelha = true;
    /**
     * Starts false and changes through setClicked; getClicked reads it back.
     */
    boolean clicked = false;

    public boolean isLiveHasRights() {
        return liveHasRights;
    }

    public boolean isGrelha() {
        return isGrelha;
    }



    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean getClicked(){
        return clicked;
    }


    public String getAdUnit() {
        return adUnit;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public long getLiveEnd() {
        return finalEmissao;
    }

    public long getLiveStart() {
        return inicioEmissao;
    }

    public int getPercent() {
        return percent;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public NewProgramModel getProgram() {
        return program;
    }

    public String getCurrentProgram() { return currentProgram; }

    public NewProgramModel getPrograma() {
        return program;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPubDai() {
        return pubDai;
    }


    public void setCurrentProgram(String currentProgram) {
        this.currentProgram = currentProgram;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
