/*
 * Holds one analytics event as an immutable category, action, value and label. The category and
 * action come from fixed enums, and each enum constant carries a display label. Events are built
 * with one of two constructors and read through public final fields.
 */
package pt.iol.tviplayer.android.analytics;

public class AnalyticsEvent {
    public final Category category;
    public final Action action;
    public final String value;
    public final String label;

    /**
     * Shorthand for events without a label: it delegates with an empty string, so label is not
     * null when this constructor is used.
     */
    public AnalyticsEvent(Category category, Action action, String value) {
        this(category,"", action, value);
    }

    public AnalyticsEvent(Category category,String label, Action action, String value) {
        this.action = action;
        this.category = category;
        this.value = value;
        this.label = label;
    }

    public enum Category {
        PLAYER_COMPLETES("JW Player Video Completes"),
        PLAYER_COMPLETES_AUTO("JW Player Video Completes auto"),
        PLAYER_PLAYS("JW Player Video Plays"),
        PLAYER_PLAYS_AUTO("JW Player Video Plays auto"),
        PLAYER_PLAYS_LIVE("JW Player Video Plays Live"),
        PLAYER_ERROR("JW Player Video Error"),
        PLAYER_AD_IMPRESSION("JW Player Ad Impression"),
        PLAYER_AD_COMPLETE("JW Player Ad Complete"),
        PLAYER_AD_CLICK("JW Player Ad Click"),
        PLAYER_AD_ERROR("JW Player Ad Error"),
        PLAY_PROGRAMA("Play Programa"),
        PROGRAMAS("Programas"),
        LOGIN("Login"),
        REGISTO("Registo");

        /**
         * Set by the constructor but writable through setLabel. Each constant is shared across the
         * process, so a change is seen by every later user of that constant.
         */
        String label;

        Category(String label) {
            setLabel(label);
        }
        /**
         * Builds a new array on each call, listing all 14 constants in declaration order.
         */
        public static Category[] allValues() {
            return new Category[] {PLAYER_COMPLETES,PLAYER_COMPLETES_AUTO,PLAYER_PLAYS,PLAYER_PLAYS_AUTO,
                    PLAYER_PLAYS_LIVE,PLAYER_ERROR,PLAYER_AD_IMPRESSION,PLAYER_AD_COMPLETE,PLAYER_AD_CLICK,
                    PLAYER_AD_ERROR,PLAY_PROGRAMA,PROGRAMAS,LOGIN,REGISTO};
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public enum Action {
        LOGIN_IOL("Login IOL"),
        LOGIN_FACEBOOK("Facebook Login"),
        LOGIN_GOOGLE("Google Login"),
        LOGIN_NOS("NOS Login"),
        REGISTO("Registo"),
        COMPLETE("Complete"),
        ERROR("Error"),
        IMPRESSION("Impression"),
        PLAY("Play"),
        SCROLL("Scroll");

        String label;

        Action(String label) {
            setLabel(label);
        }

        /**
         * Returns a fresh array of all 10 constants in declaration order, so changing it does not
         * affect later calls.
         */
        public static Action[] allValues() {
            return new Action[] {LOGIN_IOL,LOGIN_FACEBOOK,LOGIN_GOOGLE,LOGIN_NOS,REGISTO,COMPLETE,ERROR,
                    IMPRESSION,PLAY,SCROLL};
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

}
