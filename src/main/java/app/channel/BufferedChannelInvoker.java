/*
 * Adapts one channel into a three-argument function: each call first passes its first argument to
 * a_2.a, then gives the channel, a null and the other two arguments to BufferedChannel.c.
 */
package app.channel;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;

public final class BufferedChannelInvoker implements Function3 {
    public final BufferedChannel channel;

    public BufferedChannelInvoker(BufferedChannel bufferedChannel) {
        this.channel = bufferedChannel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        android.support.v4.media.a_2.a(obj);
        return BufferedChannel.c(this.channel, null, obj2, obj3);
    }
}
