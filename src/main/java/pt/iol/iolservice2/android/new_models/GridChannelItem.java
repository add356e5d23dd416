package pt.iol.iolservice2.android.new_models;

import java.util.List;

/**
 * One channel or category of the programs grid, with its rails of programs.
 */
public class GridChannelItem {
    private String title;
    private List<CategoryGridElem> elems;

    public String getTitle() {
        return title;
    }

    public List<CategoryGridElem> getElems() {
        return elems;
    }
}
