/*
 * Groups a titled list of Multimedia entries read from the "titulo" and "multimedias" keys.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultimediaItem {
    @SerializedName(value = "titulo")
    private String title;

    @SerializedName(value = "multimedias")
    private List<Multimedia> multimedias;

    public List<Multimedia> getMultimedias() {
        return multimedias;
    }

    public String getTitle() {
        return title;
    }
}
