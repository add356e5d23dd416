/*
 * Runs one shared ad request and fans its outcome out to the controllers that ask for it. The
 * first register call moves the state from UNSTARTED to PENDING and starts a RequestTask that is
 * given this coordinator as its listener. Registrations while PENDING only join the observer set,
 * and registrations after COMPLETE receive the stored result. Each notification is posted to the
 * Handler rather than called inline. The static instance lasts until the lifecycle dispatcher
 * reports destroy; after that, getInstance builds a fresh one with state back to UNSTARTED.
 */
package com.jwplayer.ima;

import android.os.Handler;

import com.jwplayer.ima.factory.RequestCache;
import com.jwplayer.ima.factory.RequestLoader;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdRequestCoordinator implements CompletionListener, LifecycleObserver {

    // State
    public static AdRequestCoordinator INSTANCE;
    /**
     * A copy-on-write set lets onComplete iterate while register adds to it, and a controller
     * registered twice is held once.
     */
    public final Set observers = new CopyOnWriteArraySet();
    public AdRequestCoordinator.RequestState state = RequestState.UNSTARTED;
    /**
     * The result passed to onComplete, replayed to observers that register after completion.
     */
    public boolean completed = false;

    // Dependencies
    public final Handler handler;
    public final RequestCache requestCache;
    public final RequestLoader requestLoader;
    public final String requestTag;

    public static AdRequestCoordinator getInstance(
            LifecycleEventDispatcher lifecycleEventDispatcher,
            Handler handler,
            RequestLoader requestLoader,
            String requestTag
    ) {

        // Only the first call uses its arguments; later calls return the existing instance even
        // when they pass a different handler, loader or tag.
        if (INSTANCE == null) {
            RequestCache cache = new RequestCache();
            INSTANCE = new AdRequestCoordinator(lifecycleEventDispatcher, handler, cache, requestLoader, requestTag);
        }

        return INSTANCE;
    }

    @Override
    public void onDestroy() {
        // Only drops the static reference, so the next getInstance builds a new coordinator, which
        // sends a new request.
        INSTANCE = null;
    }

    public AdRequestCoordinator(
            LifecycleEventDispatcher lifecycleEventDispatcher,
            Handler handler,
            RequestCache requestCache,
            RequestLoader requestLoader,
            String requestTag
    ) {
        this.handler = handler;
        this.requestCache = requestCache;
        this.requestLoader = requestLoader;
        this.requestTag = requestTag;

        // Because the subscription happens in the constructor, every instance clears INSTANCE on
        // destroy, including one built directly rather than through getInstance.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    }

    @Override
    public void onComplete(boolean completed) {
        this.completed = completed;
        // State and result are stored before the posts, so a controller that registers meanwhile
        // takes the COMPLETE branch and still gets the result.
        this.state = RequestState.COMPLETE;

        for (CompletionListener observer : (Set<CompletionListener>) this.observers) {
            // Posting defers each callback to the handler's thread; dispatchComplete reads the
            // completed field when it runs, not when it is posted.
            handler.post(() -> dispatchComplete(observer));
        }
    }

    private void dispatchComplete(CompletionListener observer) {
        observer.onComplete(completed);
    }

    public final void register(ImaAdController observer) {
        switch (this.state) {
            case COMPLETE:
                // Late registrations are answered from the stored result without a new request.
                handler.post(() -> dispatchComplete(observer));
                break;
            case UNSTARTED:
                this.state = RequestState.PENDING;
                // Add the controller to the observers. When the request is complete, this observer's onComplete() will be notified with completed
                this.observers.add(observer);
                // The observer joins the set before the task starts, so it is present when
                // completion fans out.
                new RequestTask(this.requestCache, this, this.requestTag).execute(new Void[0]);
                break;
            case PENDING:
                // Add the controller to the observers. When the request is complete, this observer's onComplete() will be notified with completed
                this.observers.add(observer);
                break;
        }

    }


    public enum RequestState {
        UNSTARTED,
        PENDING,
        COMPLETE
    }
}
