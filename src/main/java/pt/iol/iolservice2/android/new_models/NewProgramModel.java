/*
 * Holds one program, either read by Gson from keys such as "titulo" and "idPrograma" or built by
 * hand from an id, title and portrait cover or from a MyListMultimedia entry. The getters expose
 * it read-only, and getProgramId resolves the identifier from either of two keys.
 */
package pt.iol.iolservice2.android.new_models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;

public class NewProgramModel implements Serializable {

    @SerializedName("titulo")
    private final String title;
    @SerializedName("capaHorizontal")
    private String landscapeCover;
    @SerializedName("capaVertical")
    private final String portraitCover;

    @SerializedName("tipoDestaque")
    private String tipoDestaque;

    public String getAnoProducao() {
        return anoProducao;
    }

    @SerializedName("anoProducao")
    private String anoProducao;

    @SerializedName("categoria")
    private String categoria;

    @SerializedName("genero")
    private String genero;

    @Nullable
    @SerializedName("temporada")
    private String season;

    @SerializedName("idPrograma")
    private final String programId;

    @SerializedName("id")
    private String id;

    public String getId() {
        return this.id;
    }

    /**
     * Prefers "idPrograma" and falls back to "id" when it is null. For example, a payload with
     * only "id":"42" gives "42"; the result is still null when both are absent.
     */
    public String getProgramId() {
        if (programId == null) {
            return id;
        }

        return programId;
    }

    public String getTipoDestaque() {
        return tipoDestaque;
    }

    public String getLandscapeCover() {
        return this.landscapeCover;
    }

    /**
     * Leaves landscapeCover, id and the descriptive fields null, so getLandscapeCover returns null
     * for objects built this way.
     */
    public NewProgramModel(String idProg, String title, String coverBitmap) {
        this.programId = idProg;
        this.title = title;
        this.portraitCover = coverBitmap;
    }

    /**
     * Maps "capa" to the landscape cover and "capa2" to the portrait cover; id stays null, so
     * getProgramId depends on the multimedia id.
     */
    public NewProgramModel(MyListMultimedia multimedia) {
        programId = multimedia.getId();
        title = multimedia.getTitle();
        landscapeCover = multimedia.getCapa();
        portraitCover = multimedia.getCapa2();
    }

    public String getTitle() {
        return title;
    }

    public String getPortraitCover() {
        return portraitCover;
    }

    public String getGenre() {
        return this.genero;
    }

    public String getCategory() {
        return this.categoria;
    }

    public String getSeason() {
        return season;
    }
}
