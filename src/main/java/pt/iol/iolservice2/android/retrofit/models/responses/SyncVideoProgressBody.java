/*
 * Request body pairing a profile id with an array of progress entries, written out by Gson as
 * perfilId and videos. The constructor and getter keep the caller's array reference, and setVideos
 * replaces it.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

public class SyncVideoProgressBody {

	@SerializedName("perfilId") private String perfilId;

	@SerializedName("videos") private VideoProgressInfoDTO[] videos;

	public SyncVideoProgressBody(String pId, VideoProgressInfoDTO[] vids) {
		this.perfilId = pId;
		this.videos = vids;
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
