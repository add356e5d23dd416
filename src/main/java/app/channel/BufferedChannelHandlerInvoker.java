/*
 * Adapts a channel and a token into a three-argument function: each call casts its first argument
 * to Throwable and its third to CoroutineContext, then passes them, the token, the channel, a null
 * and the second argument to BufferedChannel.b.
 */
package app.channel;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.selects.SelectInstance;

public final class BufferedChannelHandlerInvoker implements Function3 {
    public final BufferedChannel channel;
    public final Object token;

    public BufferedChannelHandlerInvoker(Object obj, BufferedChannel bufferedChannel, SelectInstance selectInstance) {
        this.token = obj;
        this.channel = bufferedChannel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        return BufferedChannel.b(this.token, this.channel, null, (Throwable) obj, obj2, (CoroutineContext) obj3);
    }
}
