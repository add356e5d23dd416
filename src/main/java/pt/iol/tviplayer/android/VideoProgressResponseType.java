/*
 * Guava TypeToken subclass whose getType() yields VideoProgressResponse, which
 * refreshContinueWatching uses when Gson parses the stored cav JSON.
 */
package pt.iol.tviplayer.android;

import com.google.common.reflect.TypeToken;

import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;

class VideoProgressResponseType extends TypeToken<VideoProgressResponse> {
    public final MyListFragment fragment;

    public VideoProgressResponseType(MyListFragment myListFragment) {
        this.fragment = myListFragment;
    }
}
