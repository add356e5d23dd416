/*
 * Holds one page of program search results as Gson reads it: the "elems" programs plus page
 * counters, of which only the total result count is exposed.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramPagination {

    @SerializedName("currentPage")
    private int currentPage;

    @SerializedName("currentPageSize")
    private int currentPageSize;

    @SerializedName("elems")
    private List<NewProgramModel> programs;

    @SerializedName("totalPages")
    private int totalPages;

    @SerializedName("totalResults")
    private int totalResults;

    /**
     * Null when the response has no "elems" key.
     */
    public List<NewProgramModel> getPrograms() {
        return this.programs;
    }

    public int getTotalResults() {
        return totalResults;
    }

}
