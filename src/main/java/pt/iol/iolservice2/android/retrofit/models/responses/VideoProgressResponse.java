/*
 * Progress list returned for a profile, with its lastUpdate timestamp, profile id and user id. The
 * profile key here is PerfilId, unlike the lowercase perfilId of the sync body. userId is parsed
 * as an int, and a missing videos key leaves the list null.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoProgressResponse {
	@SerializedName("lastUpdate") private long lastUpdate;
	@SerializedName("PerfilId") private String perfilId;
	@SerializedName("UserId") private int userId;
	@SerializedName("videos") private List<VideoProgressInfoDTO> videos;

	public long getLastUpdate() {
		return lastUpdate;
	}

	public String getPerfilId() {
		return perfilId;
	}

	public int getUserId() {
		return userId;
	}

	public List<VideoProgressInfoDTO> getVideos() {
		return videos;
	}
}
