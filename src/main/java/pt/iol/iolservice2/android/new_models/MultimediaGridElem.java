/*
 * Holds one grid rail of Multimedia entries with its title and type string, exposed through
 * getters only.
 */
package pt.iol.iolservice2.android.new_models;

import java.util.List;

public class MultimediaGridElem {
    private List<Multimedia> elems;
    private String railTitle;
    private String railType;

    public List<Multimedia> getElems() {
        return elems;
    }

    public String getRailTitle() {
        return railTitle;
    }

    public String getRailType() {
        return railType;
    }
}
