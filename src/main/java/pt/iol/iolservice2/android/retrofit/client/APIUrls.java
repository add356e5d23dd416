/*
 * Base URLs for the backends the Retrofit clients target. Retrofit requires a base URL to end in a
 * slash, which every entry here does except the smart-top one.
 */
package pt.iol.iolservice2.android.retrofit.client;

public class APIUrls {
    public static final String BASE_URL = "https://services.portal.example/";

    public static final String BASE_FRONTAPI_URL = "https://front-api.portal.example/api/v1/";

    public static final String BASE_TVIPLAYER_URL = "https://player.portal.example/player2/api/v1/";
    public static final String BASE_TVIPLAYER_V2_URL = "https://player.portal.example/player2/api/v2/";
    public static final String BASE_TVIPLAYER_MULTI_PROFILE_URL = "https://player-profile.portal.example/";

    /**
     * This entry names a full resource path rather than a base.
     */
    public static final String BASE_SMART_TOP_URL = "https://gateway.portal.example/default/mais-vistos-producer";

    public static final String BASE_USERS_URL = "https://users.portal.example/";
}
