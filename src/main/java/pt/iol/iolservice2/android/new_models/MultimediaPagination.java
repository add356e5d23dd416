/*
 * Holds one page of Multimedia results from JSON: the page's "elems" list plus currentPage,
 * totalPages, totalResults and currentPageSize. Getters expose only the list and the two totals.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MultimediaPagination implements Serializable {
    @SerializedName("currentPage")
    private int currentPage;

    /**
     * Each counter is an int and is 0 when its key is missing.
     */
    @SerializedName("totalPages")
    private int totalPages;

    @SerializedName("totalResults")
    private int totalResults;

    @SerializedName("currentPageSize")
    private int currentPageSize;

    @SerializedName("elems")
    private List<Multimedia> multimedias;

    public List<Multimedia> getMultimedias() {
        return multimedias;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
