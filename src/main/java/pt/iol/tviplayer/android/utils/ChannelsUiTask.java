/*
 * Posted to the UI thread by ChannelsCacheTask, it delivers the filtered, cached channel list to
 * the original listener.
 */
package pt.iol.tviplayer.android.utils;

class ChannelsUiTask implements Runnable {
    public final ChannelsCacheTask task;

    public ChannelsUiTask(ChannelsCacheTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.owner.listener.onChannelsLoaded(this.task.channels);
    }
}
