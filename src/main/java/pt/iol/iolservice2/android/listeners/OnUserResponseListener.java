/*
 * Callback that delivers a parsed user together with an error value in one call.
 */
package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.UserError;
import pt.iol.iolservice2.android.model.User;

public interface OnUserResponseListener {
    void onUserResponse(User user, UserError userError);
}
