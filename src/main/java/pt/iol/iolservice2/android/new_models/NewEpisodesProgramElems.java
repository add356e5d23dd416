/*
 * Wraps an "elems" array of Multimedia episodes for a single getter.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewEpisodesProgramElems implements Serializable {
    @SerializedName(value = "elems")
    private List<Multimedia> elems;

    public List<Multimedia> getElems() {
        return elems;
    }
}
