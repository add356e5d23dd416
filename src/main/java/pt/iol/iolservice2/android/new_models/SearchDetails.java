/*
 * Splits a search response into a page of programs under "programas" and a page of videos under
 * "vod", each read by Gson.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

public class SearchDetails {
    @SerializedName("programas")
    private ProgramPagination programs;

    @SerializedName("vod")
    private MultimediaPagination videos;

    public MultimediaPagination getMultimedias() {
        return videos;
    }

    public ProgramPagination getPrograms() {
        return programs;
    }
}
