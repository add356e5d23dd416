/*
 * Callback contract that hands a single string result to whoever registered it.
 */
package pt.iol.iolservice2.android.listeners;

public interface DireitosListener {
    void getDireitos(String result);
}
