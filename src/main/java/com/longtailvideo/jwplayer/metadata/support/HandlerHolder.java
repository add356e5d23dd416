package com.longtailvideo.jwplayer.metadata.support;

import android.os.Handler;
import android.os.Looper;

/**
 * Holder for the HandlerFactory.
 * Provides a way to get a Handler for the main looper.
 */
public abstract class HandlerHolder {
    /**
     * The factory used to create Handler instances.
     */
    public static HandlerFactory factory = new DefaultHandlerFactory();
    
    /**
     * Creates and returns a new Handler for the main looper.
     * 
     * @return A new Handler instance
     */
    public static Handler getHandler() {
        // factory is public and static. Replacing it changes every later call, and each call
        // builds a new Handler on LooperHolder's main looper.
        return factory.create(LooperHolder.getMainLooper());
    }
    
    /**
     * Interface for creating Handler instances.
     */
    public interface HandlerFactory {
        /**
         * Creates a new Handler for the specified looper.
         * 
         * @param looper The looper to use
         * @return A new Handler instance
         */
        Handler create(Looper looper);
    }

    /**
     * Default implementation of HandlerFactory.
     * Creates simple Handler instances.
     */
    public static final class DefaultHandlerFactory implements HandlerFactory {
        @Override
        public final Handler create(final Looper looper) {
            // The Handler runs posted work on the thread of the given looper.
            return new Handler(looper);
        }
    }
}
