/*
 * Pairs a profile id, fixed at construction, with that profile's video progress records; setVideos
 * swaps in a new array reference without copying it.
 */
package pt.iol.tviplayer.android.model;

import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;

public class ContinueWatchingInfo {

    private String perfilId;
    private VideoProgressInfoDTO[] videos;

    public ContinueWatchingInfo(String perfilId, VideoProgressInfoDTO[] videos) {
        this.perfilId = perfilId;
        this.videos = videos;
    }

    public String getPerfilId() {
        return perfilId;
    }

    public VideoProgressInfoDTO[] getVideos() {
        return videos;
    }

    public void setVideos(VideoProgressInfoDTO[] videos) {
        this.videos = videos;
    }
}
