/*
 * Holds one grid rail as Gson reads it: a title, a type string and its NewProgramModel entries,
 * with getters only.
 */
package pt.iol.iolservice2.android.new_models;

import java.util.List;

public class CategoryGridElem {
    private List<NewProgramModel> elems;
    private String railTitle;
    private String railType;

    public List<NewProgramModel> getElems() {
        return elems;
    }

    public String getRailTitle() {
        return railTitle;
    }

    public String getRailType() {
        return railType;
    }
}
