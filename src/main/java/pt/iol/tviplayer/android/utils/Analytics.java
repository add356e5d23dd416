/*
 * Wraps a Google Analytics Tracker in static methods for event, video-play and screen-view hits.
 * The constructor stores the application's tracker in one static field that every send method
 * reads. Until an instance has been built, each send method does nothing because of its null
 * check. The enums supply the strings sent as categories, actions and screen names, and their
 * ordinals serve as custom dimension and metric indices. Play and screen hits also call
 * Utils.netScopCountDialog, and sends are echoed to the log.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.TVIPlayerApp;

public class Analytics {

    /**
     * Shared by all static senders; each constructor call overwrites it with the application's
     * current tracker.
     */
    private static Tracker tracker;

    /**
     * Always returns a fresh instance; what matters to callers is the side effect of filling the
     * static tracker.
     */
    public static Analytics getInstance(Activity activity) {
        return new Analytics(activity);
    }

    /**
     * Each constant's label is the exact category string sent in events; renaming a label changes
     * the reported category.
     */
    public enum Category {
        PLAYER_COMPLETES("JW Player Video Completes"),
        PLAYER_COMPLETES_AUTO("JW Player Video Completes auto"),
        PLAYER_PLAYS("JW Player Video Plays"),
        PLAYER_PLAYS_LIVE("JW Player Video Plays Live"),
        PLAYER_PLAYS_AUTO("JW Player Video Plays auto"),
        PLAYER_ERROR("JW Player Video Error"),
        PLAYER_AD_IMPRESSION("JW Player Ad Impression"),
        PLAYER_AD_COMPLETE("JW Player Ad Complete"),
        PLAYER_AD_CLICK("JW Player Ad Click"),
        PLAYER_AD_ERROR("JW Player Ad Error"),
        PLAY_PROGRAMA("Play Programa"),
        LOGIN("Login"),
        REGISTO("Registo");

        /**
         * Mutable through setLabel; enum constants are single JVM-wide objects, so a change
         * affects every later hit using that constant.
         */
        String label;

        Category(String label) {
            setLabel(label);
        }

        public String getLabel() {
            return label;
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
        REGISTO("Registo");

        String label;

        Action(String label) {
            setLabel(label);
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public enum Screen {
        INICIO("Início"),
        MENUPRINCIPAL("Menu"),
        MENULIVE("Menu Live"),
        DESTAQUES("Destaque"),
        ULTIMOS("Últimos"),
        PROGRAMAS("Programas"),
        PROGRAMA("Programa"),
        INFO("Info"),
        EPISODIOS("Episódios"),
        POPULARES("Populares"),
        CLIPES("Clipes"),
        EXCLUSIVOS("Exclusivos"),
        GUIATV("GuiaTV"),
        ABOUT("About"),
        FAQ("FAQ"),
        AREAPESSOAL("Área Pessoal"),
        PESQUISA("Pesquisa"),
        RELACIONADOS("Relacionados"),
        SOBRE("Sobre"),
        LOGIN("Login Screen"),
        REGISTO("Registo"),
        RECUPERARPASS("Recover Password"),
        TERMOSECONDICOES("Termos e Condições"),
        POLITICAPRIVACIDADE("Política de Privacidade"),
        LIVE("Live"),
        VOD("VOD");

        String label;

        Screen(String label) {
            setLabel(label);
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Ordinals are used directly as custom metric indices: METRIC holds ordinal 0, so VIDEO_PLAY
     * maps to index 1. Reordering constants changes the reported index.
     */
    public enum Metric {
        METRIC,
        VIDEO_PLAY
    }

    /**
     * Same ordinal scheme as Metric: DIMENSION takes 0, so PROGRAMA_ID=1, PROGRAMA_NOME=2,
     * TEMPORADA_ID=3, EPISODIO_ID=4, MULTIMEDIA_ID=5, TITULO=6.
     */
    public enum Dimension {
        DIMENSION,
        PROGRAMA_ID,
        PROGRAMA_NOME,
        TEMPORADA_ID,
        EPISODIO_ID,
        MULTIMEDIA_ID,
        TITULO
    }

    /**
     * The activity's Application must be a TVIPlayerApp, or the cast throws ClassCastException.
     */
    public Analytics(Activity activity) {
        tracker = ((TVIPlayerApp) activity.getApplication()).getTracker();
    }

    // ANALYTICS EVENTS

    public static void sendGAEvent(Category category, Action action, String label) {
        sendEvent(category.getLabel(), action.getLabel(), label);
    }

    public static void sendGAEvent(Category category, String action, String label) {
        sendEvent(category.getLabel(), action, label);
    }

    /**
     * Appends the message to the category label, so PLAYER_ERROR with "timeout" is sent as "JW
     * Player Video Error: timeout".
     */
    public static void sendGAEvent(Category category, String errorMessage, String action, String label) {
        sendEvent(category.getLabel()+ ": "+errorMessage, action, label);
    }


    private static void sendEvent(String category, String action, String label) {

        if (tracker != null) {
            // Adds a raw "event" field set to "gaEvent" alongside the standard category, action
            // and label.
            tracker.send(new HitBuilders.EventBuilder()
                    .set("event", "gaEvent")
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
            // Logged only after the hit is handed to the tracker, so nothing is logged while the
            // tracker is null.
            Log.w("Analytics_LOG", " " + category + " " + action + " " + label);
        }
    }

    /**
     * Each field falls back to a fixed text when the video lacks that part. A clip without
     * programa but with season 3 sends action "Clip" and label "3". The play metric is always 1.
     */
    public static void sendGAPlay(Video video, Context context) {
        if(tracker!=null){
            tracker.send(new HitBuilders.EventBuilder()
                    .set("event", "gaPlay")
                    .set("eventCategory", Category.PLAY_PROGRAMA.getLabel())
                    .setCategory(Category.PLAY_PROGRAMA.getLabel())
                    .setAction(video.containsPrograma() ? video.getPrograma().getTitulo() : "Clip")
                    .setLabel(video.containsTemporada() ? ""+video.getTemporada().getNumero() : "Sem Temporada")
                    .setCustomDimension(Dimension.PROGRAMA_ID.ordinal(), video.containsPrograma() ? video.getPrograma().getId() : "Sem ID")
                    .setCustomDimension(Dimension.PROGRAMA_NOME.ordinal(), video.containsPrograma() ? video.getPrograma().getTitulo() : "Clip")
                    .setCustomDimension(Dimension.TEMPORADA_ID.ordinal(), video.containsTemporada() ? ""+video.getTemporada().getNumero() : "Sem Temporada")
                    .setCustomDimension(Dimension.EPISODIO_ID.ordinal(), video.containsEpisodio() ? ""+video.getEpisodio().getNumero() : "Sem Episódio")
                    .setCustomDimension(Dimension.MULTIMEDIA_ID.ordinal(), video.getId())
                    .setCustomDimension(Dimension.TITULO.ordinal(), video.getTitulo())
                    .setCustomMetric(Metric.VIDEO_PLAY.ordinal(), 1F)
                    .build());

            // Called only when a hit was sent; it runs after the tracker call.
            Utils.netScopCountDialog(context);
            // The log line reads programa, season and episode without the contains checks used
            // above; any exception from that falls back to the short placeholder line instead of
            // escaping.
            try {
                Log.w("Analytics_LOG", "logVod | gaPlay |"+Category.PLAY_PROGRAMA.getLabel() +" | "+video.getPrograma().getId()+" | "+video.getPrograma().getTitulo()
                        +" | "+video.getTemporada().getNumero()+" | "+video.getEpisodio().getNumero()+" | "+ video.getId()+" | "+video.getTitulo()+
                        " | "+Metric.VIDEO_PLAY.ordinal()+ " 1");
            }catch (Exception e){
                Log.w("Analytics_LOG", "logVod | gaPlay | ...");
            }
        }
    }

    /**
     * Live variant: programa may be null and gets placeholder texts, but canalEmissao must be
     * non-null because its channel id is read without a check. Season, episode and multimedia
     * dimensions are always fixed placeholders.
     */
    public static void sendGAPlay(Programa programa, CanalEmissao canalEmissao, Context context) {
        if(tracker!=null){
            tracker.send(new HitBuilders.EventBuilder()
                    .set("event", "gaPlay")
                    .set("eventCategory", Category.PLAY_PROGRAMA.getLabel())
                    .setCategory(Category.PLAY_PROGRAMA.getLabel())
                    .setAction(programa!=null ? programa.getTitulo() : "Sem Programa")
                    .setCustomDimension(Dimension.PROGRAMA_ID.ordinal(), programa!=null ? programa.getId(): "Sem ID")
                    .setCustomDimension(Dimension.PROGRAMA_NOME.ordinal(), programa!=null ? programa.getTitulo(): "Sem Programa")
                    .setCustomDimension(Dimension.TEMPORADA_ID.ordinal(), "Sem Temporada")
                    .setCustomDimension(Dimension.EPISODIO_ID.ordinal(), "Sem Episódio")
                    .setCustomDimension(Dimension.MULTIMEDIA_ID.ordinal(), "Sem Multimédia")
                    .setCustomDimension(Dimension.TITULO.ordinal(), "LIVE "+canalEmissao.getIdCanal())
                    .setCustomMetric(Metric.VIDEO_PLAY.ordinal(), 1F)
                    .build());

            Utils.netScopCountDialog(context);
            // A null programa makes this concatenation throw; the catch logs the placeholder
            // instead.
            try {
                Log.w("Analytics_LOG", "logLive | gaPlay |"+Category.PLAY_PROGRAMA.getLabel() +" | "+programa.getId()+" | "+programa.getTitulo()
                        +" | Sem Temporada | Sem Episódio | Sem Multimédia | LIVE "+ canalEmissao.getIdCanal()+
                        " | "+Metric.VIDEO_PLAY.ordinal()+ " 1");
            }catch (Exception e){
                Log.w("Analytics_LOG", "logLive | gaPlay | ...");
            }
        }
    }

    public static void sendScreen(Screen screen, Activity activity) {
        if (tracker != null) {
            // The screen name is set on the tracker before building the hit, because the
            // screen-view builder carries no name of its own.
            tracker.setScreenName(screen.getLabel());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            Utils.netScopCountDialog(activity);
            Log.w("Analytics_LOG", " " + screen.getLabel() + " ");
        }
    }

    public static void sendScreen(Screen screen, String param, Activity activity) {
        if (tracker != null) {
            // Label and parameter are joined by one space: PROGRAMA with "Notícias" is reported as
            // "Programa Notícias".
            tracker.setScreenName(screen.getLabel() + " " + param);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            Utils.netScopCountDialog(activity);
            Log.w("Analytics_LOG", " " + screen.getLabel() + " " + param);
        }
    }
}
