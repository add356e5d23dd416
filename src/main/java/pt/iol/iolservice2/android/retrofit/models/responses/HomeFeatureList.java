/*
 * Top-level homepage model whose elems array becomes the list of rails; the list is null when
 * elems is missing.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeFeatureList {

  @SerializedName("elems") List<HomeFeature> homeFeatures;

  public List<HomeFeature> getHomeFeatures() {
    return homeFeatures;
  }
}
