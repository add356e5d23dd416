/*
 * Wraps a response whose "elems" array Gson maps to a list of HomePageContentElem rails, exposed
 * through a single getter.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomePageContentArrayResponse implements Serializable {
    @SerializedName("elems")
    private List<HomePageContentElem> homePageContentElem;

    public List<HomePageContentElem> getHomePageContentElem() {
        return homePageContentElem;
    }
}
