/*
 * Holds one season, filled by Gson from the JSON keys id, titulo and numero or built through the
 * constructor, and exposes them read-only through getters.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One season of a program's "temporadas". Serializable, as it is passed in Bundles.
 */
public class NewSeason implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("titulo")
    private String title;
    /**
     * A primitive int, so a missing numero key reads as 0.
     */
    @SerializedName("numero")
    private int numero;

    public NewSeason(String id, String title, int numero) {
        this.id = id;
        this.title = title;
        this.numero = numero;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getNumero() {
        return numero;
    }
}
