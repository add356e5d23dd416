/*
 * Describes one home-page rail. Gson fills the title, cover, type and a raw JsonArray of elements,
 * while two constructors build rails locally from continue-watching videos or my-list programmes.
 * Custom writeObject/readObject methods carry the JsonArray through Java serialization as its JSON
 * text. The typed lists lives, destaques, rails and multimedia have no JSON keys and are filled
 * from code; only lives has a setter.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;

public class HomePageContentElem implements Serializable {
    @SerializedName("railTitle")
    private String railTitle;
    @SerializedName("capa")
    private String capa;
    @SerializedName("railType")
    private String railType;
    /**
     * Left as a raw JsonArray because the element shape depends on railType; callers parse it into
     * the matching item type.
     */
    @SerializedName("elems")
    private JsonArray elems;

    private List<NewRail> rails;

    private List<DestaqueItem> destaques;
    private List<LiveItem> lives;
    private List<MultimediaItem> multimedia;

    public List<VideoProgressInfoDTO> getContinueWatchingVideos() {
        return continueWatchingVideos;
    }

    public List<MyListMultimedia> getProgramsMyList() { return programsMyList; }

    private List<VideoProgressInfoDTO> continueWatchingVideos;
    private List<MyListMultimedia> programsMyList;

    /**
     * Builds a rail from code rather than JSON, so capa and elems stay null.
     */
    public HomePageContentElem(String railTitle, String railType, List<VideoProgressInfoDTO> continueWatchingVideos) {
        this.railTitle = railTitle;
        this.railType = railType;
        this.continueWatchingVideos = continueWatchingVideos;
    }


    public String getCapa() {
        return capa;
    }

    public JsonArray getElems() {
        return elems;
    }

    public String getRailTitle() {
        return railTitle;
    }

    public String getRailType() {
        return railType;
    }

    public void setCapa(String capa) {
        this.capa = capa;
    }

    public void setLives(List<LiveItem> lives) {
        this.lives = lives;
    }

    // The boolean only keeps this overload apart from the one taking continue-watching videos
    public HomePageContentElem(String railTitle, String railType, List<MyListMultimedia> programsMyList,boolean flag) {
        this.railTitle = railTitle;
        this.railType = railType;
        this.programsMyList = programsMyList;
    }

    /**
     * Nulls elems during defaultWriteObject so the default pass skips the JsonArray, and restores
     * it in finally so this object is unchanged even if writing throws. The array then follows as
     * one String, or as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonArray saved = elems;
        elems = null;
        try {
            out.defaultWriteObject();
        } finally {
            elems = saved;
        }
        out.writeObject(saved == null ? null : saved.toString());
    }

    /**
     * Must read in the same order writeObject wrote: default fields first, then the JSON string,
     * which a fresh Gson parses back. A null string leaves elems null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        elems = json == null ? null : new Gson().fromJson(json, JsonArray.class);
    }

}
