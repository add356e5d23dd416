package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.UserError;
import pt.iol.iolservice2.android.model.User;

/**
 * Receives the user of an operator login, or the error that ended it (then user is null).
 */
public interface UserListener {
    void getUser(User user, UserError error);
}
