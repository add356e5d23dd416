/*
 * Wraps the Video read from the detalhes key. @Expose matters only when Gson is built to exclude
 * unannotated fields.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pt.iol.iolservice2.android.model.Video;

public class HomePopularResponseModel {

	@Expose
	@SerializedName("detalhes")
	private Video video;




	public Video getVideo(){
		return video;
	}
}
