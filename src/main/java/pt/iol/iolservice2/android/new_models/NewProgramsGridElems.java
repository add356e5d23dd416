/*
 * Wraps the "elems" array of a grid response as GridChannelItem entries, which Gson fills and one
 * getter exposes.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewProgramsGridElems implements Serializable {

    @SerializedName("elems")
    private List<GridChannelItem> elems;

    public List<GridChannelItem> getElems() {
        return elems;
    }
}
