/*
 * Guava TypeToken subclass whose getType() yields List<SyncVideoProgressBody>, which
 * refreshContinueWatching passes to Gson to parse the stored pcav JSON.
 */
package pt.iol.tviplayer.android;

import com.google.common.reflect.TypeToken;

import java.util.List;

import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;

class SyncProgressListType extends TypeToken<List<SyncVideoProgressBody>> {
    public final MyListFragment fragment;

    public SyncProgressListType(MyListFragment myListFragment) {
        this.fragment = myListFragment;
    }
}
