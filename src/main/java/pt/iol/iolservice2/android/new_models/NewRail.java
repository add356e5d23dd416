/*
 * Groups one rail's title and type with its content, which comes in several lists: programs, VOD
 * videos, continue-watching progress entries and my-list items. Only "elems" has a Gson name. The
 * constructor sets neither it nor capa, so getElems is null unless the rail came from JSON, and
 * capa must be set afterwards through setCapa.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;

public class NewRail implements Serializable {

    @SerializedName("elems")
    List<NewProgramModel> elems;

    String capa;

    List<Multimedia> vods;

    String railTitle;

    String railType;

    List<VideoProgressInfoDTO> continueWatchingVideos;

    List<MyListMultimedia> programsMyList;

    List<NewProgramModel> programs;

    /**
     * Keeps each list reference as given, with no copy, so later changes to the caller's lists
     * show through the getters; any of them may be null.
     */
    public NewRail(String title, String type, List<NewProgramModel> programs, List<Multimedia> videos, List<VideoProgressInfoDTO> continueWatchingVideos, List<MyListMultimedia> programsMyList) {
        this.railTitle = title;
        this.railType = type;
        this.programs = programs;
        this.vods = videos;
        this.continueWatchingVideos = continueWatchingVideos;
        this.programsMyList = programsMyList;
    }

    /**
     * Returns the Gson-filled "elems" list, which is separate from the programs list passed to the
     * constructor.
     */
    public List<NewProgramModel> getElems() {
        return elems;
    }

    public String getCapa() {
        return capa;
    }

    public void setCapa(String capaParam) {
        this.capa = capaParam;
    }

    public List<Multimedia> getVods() {
        return vods;
    }

    public String getRailTitle() {
        return railTitle;
    }

    public String getRailType() {
        return railType;
    }

    public List<VideoProgressInfoDTO> getContinueWatchingVideos() {
        return continueWatchingVideos;
    }

    public List<MyListMultimedia> getProgramsMyList() {
        return programsMyList;
    }

    public List<NewProgramModel> getPrograms() {
        return programs;
    }
}
