/*
 * Wraps the single Video read from the video key; it is null when the key is missing.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import pt.iol.iolservice2.android.model.Video;

public class RecommendedResponseModel {

	@SerializedName("video")
	private Video video;



	public Video getVideo(){
		return video;
	}
}
