package pt.iol.tviplayer.android.analytics;

/**
 * Names sent to the analytics back ends. Screen carries the labels of the legacy
 * utils.Analytics.Screen, plus the screens added since.
 */
public class AnalyticsConstants {

    public enum Screen {
        INICIO("Início"),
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
        PESQUISA("Pesquisa"),
        REGISTO("Registo"),
        RECUPERARPASS("Recover Password"),
        TERMOSECONDICOES("Termos e Condições"),
        POLITICAPRIVACIDADE("Política de Privacidade"),
        LIVE("Live"),
        VOD("VOD"),
        STORE("Loja"),
        SUPPORT("Suporte"),
        FILMES("Filmes"),
        IMPERDIVEIS("Imperdíveis"),
        SEASON("Temporada"),
        TEMPORADAS("Temporadas");

        final String label;

        Screen(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The label, under the name the screen trackers read it by.
         */
        public String getScreenName() {
            return label;
        }

        /**
         * The label, under the name some screens read it by.
         */
        public String getName() {
            return label;
        }

        /**
         * The label, under the name some screens read it by.
         */
        public String getValue() {
            return label;
        }
    }

    /**
     * Value of the "statusUtilizador" user property.
     */
    public enum UserStatusType {
        ANONIMO("anonimo"),
        LOGIN("login"),
        PAID("paid");

        final String label;

        UserStatusType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The same text as getLabel, so a status set through one is recognised through the other.
         */
        public String getValue() {
            return label;
        }
    }
}
