package pt.iol.iolservice2.android.listeners;

import java.util.List;

/**
 * Callback that receives the list of artigos once it has been loaded.
 */
public interface ArtigosListener {
    /**
     * On artigos loaded.
     *
     * @param artigos the result
     */
    void onArtigosLoaded(List artigos);
}
