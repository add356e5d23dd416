package pt.iol.tviplayer.android;

/**
 * The login screen that the app opens: e-mail and password, Facebook, Google and NOS sign-in,
 * with links to registration and password recovery. The screen itself is AreaPessoalActivity,
 * which signs in through SocialActivity and ends in MainSmartphone.
 */
public class LoginActivity extends AreaPessoalActivity {
}
