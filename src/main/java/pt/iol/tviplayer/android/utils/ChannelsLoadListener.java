/*
 * Chooses where the channel list comes from. A non-empty fetched list goes to ChannelsCacheTask on
 * a new thread. A null or empty one is replaced by the copy last written to "CANAISEMISSAO", which
 * is split and delivered directly on the calling thread.
 */
package pt.iol.tviplayer.android.utils;

import java.util.List;

import pt.iol.iolservice2.android.listeners.tvi.CanaisEmissaoListener;
import pt.iol.tviplayer.android.CustomActivity;

class ChannelsLoadListener implements CanaisEmissaoListener {
    public final CustomActivity activity;
    public final CanaisEmissaoListener listener;

    public ChannelsLoadListener(CustomActivity activity, CanaisEmissaoListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onChannelsLoaded(List list) {
        if (list != null && !list.isEmpty()) {
            new Thread(new ChannelsCacheTask(this, list)).start();
            return;
        }
        try {
            List cached = (List) Utils.readObjectFromFile(this.activity, "CANAISEMISSAO");
            Utils.setChannels(cached);
            this.listener.onChannelsLoaded(cached);
        } catch (Utils.RepositoryException e) {
            e.printStackTrace();
            this.listener.onChannelsLoaded(list);
        }
    }
}
