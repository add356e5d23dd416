/*
 * Runs on a worker thread after a non-empty channel list arrives. It removes channels whose id is
 * empty, serialises the list to the private file "CANAISEMISSAO" and splits it into the Utils
 * channel lists. It then posts a ChannelsUiTask so the listener receives the same list on the UI
 * thread.
 */
package pt.iol.tviplayer.android.utils;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;

class ChannelsCacheTask implements Runnable {
    public final List channels;
    public final ChannelsLoadListener owner;

    public ChannelsCacheTask(ChannelsLoadListener owner, List channels) {
        this.owner = owner;
        this.channels = channels;
    }

    @Override
    public void run() {
        // Removing through the iterator filters the list in place, so the caller's own list object
        // is the one saved, split and delivered.
        Iterator iterator = this.channels.iterator();
        while (iterator.hasNext()) {
            CanalEmissao canalEmissao = (CanalEmissao) iterator.next();
            if (TextUtils.isEmpty(canalEmissao.getIdCanal())) {
                iterator.remove();
            } else if (canalEmissao.isLive() && "TVI_REALITY".equals(canalEmissao.getIdCanal())) {
            }
        }
        Utils.saveObjectToFile(this.owner.activity, "CANAISEMISSAO", this.channels);
        Utils.setChannels(this.channels);
        this.owner.activity.runOnUiThread(new ChannelsUiTask(this));
    }
}
