/*
 * Maps one highlight entry from JSON, where @SerializedName renames Portuguese keys such as
 * titulo, capa and idPrograma to English field names. There are no setters, so values come only
 * from parsing.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

public class DestaqueItem {
    @SerializedName(value="id")
    private String id;
    @SerializedName(value="titulo")
    private String title;
    @SerializedName(value="capa")
    private String cover;
    @SerializedName(value="logo")
    private String logo;
    @SerializedName(value="logoPrograma")
    private String logoPrograma;
    /**
     * Separate key from logoPrograma; both are kept as plain strings, and neither is derived from
     * the other.
     */
    @SerializedName(value="logoProgramaSvg")
    private String logoProgramaSvg;
    /**
     * Identifies the linked programme, which is distinct from this entry's own id.
     */
    @SerializedName(value="idPrograma")
    private String programId;
    /**
     * Kept as the raw string from the payload; nothing here checks it against a fixed set of
     * values.
     */
    @SerializedName(value="tipoDestaque")
    private String tipoDestaque;

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoPrograma() {
        return logoPrograma;
    }

    public String getLogoProgramaSvg() {
        return logoProgramaSvg;
    }

    public String getProgramId() {
        return programId;
    }

    public String getTipoDestaque() {
        return tipoDestaque;
    }

    public String getTitle() {
        return title;
    }
}
