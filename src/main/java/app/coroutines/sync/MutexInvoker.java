package app.coroutines.sync;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.sync.MutexImpl;

/**
 * Three-argument callback bound to a {@link MutexImpl}; forwards its second and
 * third arguments to the mutex.
 */
public final class MutexInvoker implements Function3 {
    public final MutexImpl mutex;

    public MutexInvoker(MutexImpl mutex) {
        super();
        this.mutex = mutex;
    }

    @Override
    public final Object invoke(Object owner, Object action, Object completion) {
        MutexImpl mutex = this.mutex;
        android.support.v4.media.a_2.a(owner);
        // owner goes only to the preceding call; the mutex gets null in its place, followed by
        // action and completion.
        return MutexImpl.v(mutex, null, action, completion);
    }
}
