/*
 * Callback that delivers a single TokenInfo object to its registered receiver.
 */
package pt.iol.iolservice2.android.listeners.nos_login;

import pt.iol.iolservice2.android.model.nos_login.TokenInfo;

public interface TokenInfoListener {
    void getTokenInfo(TokenInfo info);
}
