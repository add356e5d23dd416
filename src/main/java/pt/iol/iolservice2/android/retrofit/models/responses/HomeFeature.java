/*
 * One homepage rail as parsed by Gson: its title, its id read from the ctagDestaque key, and its
 * program wrappers from elems. Fields absent from the JSON stay null.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeFeature {

  @SerializedName("elems") List<ChannelPopularResponseModel> programs;

  @SerializedName("railTitle") String railTitle;

  @SerializedName("ctagDestaque") String railId;

  /**
   * No-argument constructor that Gson can use to instantiate the rail.
   */
  public HomeFeature() {
  }

  public List<ChannelPopularResponseModel> getPrograms() {
    return programs;
  }

  public String getRailId() {
    return railId;
  }

  public String getRailTitle() {
    return railTitle;
  }
}
