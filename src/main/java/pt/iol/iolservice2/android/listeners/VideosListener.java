/*
 * Callback receiving a list of multimedia items once they are available.
 */
package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;

public interface VideosListener {
    void getList(List<Multimedia> multimediaList);
}
