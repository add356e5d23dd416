package pt.iol.iolservice2.android.new_models;

import java.util.List;

/**
 * One channel of the latest-videos grid, with its rails. currentPage is kept by the client for
 * paging and is not in the JSON.
 */
public class UltimosGridChannelItem {
    private String id;
    private String title;
    private List<MultimediaGridElem> elems;
    private transient int currentPage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<MultimediaGridElem> getElems() {
        return elems;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
