/*
 * Callback receiving a list of multimedia items plus a separate integer count.
 */
package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;

public interface VideoContarListener {
    void getList(List<Multimedia> multimediaList, int count);
}
