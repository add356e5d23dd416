package pt.iol.tviplayer.android.notificacoes;

import pt.iol.tviplayer.android.SocialActivity;

/**
 * Base of the main screen, between MainActivity and SocialActivity. Through SocialActivity the
 * main screen creates the UserService and can end Facebook and Google sessions.
 */
public abstract class NotificationActivity extends SocialActivity {
}
