package com.longtailvideo.jwplayer.metadata.support;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Holder for the LooperFactory.
 * Provides access to main and background loopers.
 */
public abstract class LooperHolder {
    /**
     * The factory used to obtain Looper instances.
     */
    public static LooperFactory factory = new DefaultLooperFactory();
    
    /**
     * Returns the main looper.
     * 
     * @return The main Looper
     */
    public static Looper getMainLooper() {
        // factory is public and static, so replacing it changes the looper for every later caller,
        // including scheduled metadata messages.
        return factory.mainLooper();
    }
    
    /**
     * Returns a background looper for offloading work.
     * 
     * @return A background Looper
     */
    public static Looper getBackgroundLooper() {
        return factory.backgroundLooper();
    }
    
    /**
     * Interface for obtaining Looper instances.
     */
    public interface LooperFactory {
        /**
         * Returns the main thread looper.
         * 
         * @return The main Looper
         */
        Looper mainLooper();
        
        /**
         * Returns a background thread looper.
         * 
         * @return A background Looper
         */
        Looper backgroundLooper();
    }

    /**
     * Default implementation of LooperFactory.
     * Uses Looper.getMainLooper() and creates a HandlerThread for background.
     */
    public static final class DefaultLooperFactory implements LooperFactory {
        /**
         * Background thread for handling asynchronous operations.
         */
        public HandlerThread backgroundThread = null;
        
        @Override
        public final Looper mainLooper() {
            return Looper.getMainLooper();
        }
        
        @Override
        public final Looper backgroundLooper() {
            // Create background thread if it doesn't exist
            if (this.backgroundThread == null) {
                // The thread is created on the first call, and later calls return its looper while
                // it stays alive.
                this.backgroundThread = new HandlerThread("JWPlayerHandlerThread");
                this.backgroundThread.start();
            }
            // Recreate thread if it has died
            else if (!this.backgroundThread.isAlive()) {
                this.backgroundThread.quitSafely();
                // A thread that is no longer alive is replaced by a new one with the same name.
                this.backgroundThread = new HandlerThread("JWPlayerHandlerThread");
                this.backgroundThread.start();
            }
            
            // getLooper blocks until the started thread has prepared its looper.
            return this.backgroundThread.getLooper();
        }
    }
}
