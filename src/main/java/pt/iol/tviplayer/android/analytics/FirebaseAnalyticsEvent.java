/*
 * Carries the parameters of one Firebase Analytics event as mutable string fields, with static
 * helpers that shorten ad-unit and stream-URL strings to at most 99 characters. Each field has a
 * getXKey method returning its fixed bundle key and a getX method returning its value, and
 * FirebaseAnalyticsManager reads these pairs when filling a Bundle. Four constructors cover title
 * only, title with content type, player events and social shares. Fields a constructor skips keep
 * their initializers, which are either empty strings or null. Nested enums map constants to fixed
 * label strings.
 */
package pt.iol.tviplayer.android.analytics;

public class FirebaseAnalyticsEvent {
    /**
     * Fields initialized to an empty string stay non-null unless a constructor or setter assigns
     * null; title, contentType, category, tags, author, videoType and live start as null.
     */
    public String url = "";
    public String title;
    public String contentType;
    public String multimediaTitle = "";
    public String category;
    public String action = "";
    public String label = "";
    public String programName = "";
    public String tags;
    public String author;
    public String multimediaId = "";
    public String simultaneousVideo = "";
    public String videoType;
    public String live;
    public String adUnit = "";
    public String playerVersion = "";
    public String socialNetwork = "";
    public String socialAction = "";


    /**
     * Only title is set; contentType stays null, which the manager writes as an empty string.
     */
    public FirebaseAnalyticsEvent(String title) {
        this.title = title;
    }

    public FirebaseAnalyticsEvent(String title, String contentType) {
        this.title = title;
        this.contentType = contentType;
    }

    /**
     * Player-event constructor: assigns the 14 given values. Tags and author stay null, and
     * socialNetwork and socialAction stay empty.
     */
    public FirebaseAnalyticsEvent(String url, String title, String contentType,String multimediaTitle,
                                  String category, String action, String label, String programName,
                                  String multimediaId, String simultaneousVideo, String videoType,
                                  String live, String adUnit,String playerVersion) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
        this.multimediaTitle = multimediaTitle;
        this.category = category;
        this.action = action;
        this.label = label;
        this.programName = programName;
        this.multimediaId = multimediaId;
        this.simultaneousVideo = simultaneousVideo;
        this.videoType = videoType;
        this.live = live;
        this.adUnit = adUnit;
        this.playerVersion = playerVersion;
    }

    /**
     * Social-share constructor: sets only the five given fields, and the player fields keep their
     * initializers.
     */
    public FirebaseAnalyticsEvent(String url, String title, String contentType, String socialNetwork,
                                  String socialAction) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
        this.socialNetwork = socialNetwork;
        this.socialAction = socialAction;
    }

    /**
     * Only a non-null value longer than 99 characters that contains "&iu=/" is rewritten. The
     * segment after the first "&iu=" is cut at the first "&ciu" and truncated to 99 characters.
     * For example, a 150-character string containing "&iu=/123/app/video&ciu_szs=300x250" yields
     * "/123/app/video". Shorter or non-matching input, and null, are returned unchanged.
     */
    public static String cleanAdUnit(String adUnit){
        if(adUnit != null){
            if(adUnit.length() > 99){
                if(adUnit.contains("&iu=/")){
                    String[] adSplit = adUnit.split("&iu=");
                    if(adSplit.length > 1){
                        if(adUnit.contains("&")){
                            String[] string = adSplit[1].split("&ciu");
                            adUnit = truncate(string[0]);
                        }else {
                            adUnit = truncate(adSplit[1]);
                        }
                    }
                }
            }
        }
        return adUnit;
    }

    /**
     * Keeps the first 99 characters: a 150-character string becomes its first 99, a 40-character
     * one is returned whole, and null passes through.
     */
    public static String truncate(String string) {
        if(string != null){
            int maxLength = Math.min(string.length(), 99);
            return string.substring(0, maxLength);
        }
        return string;

    }

    /**
     * A non-null URL containing ".pt/" is reduced to the part after the first ".pt/". That part is
     * cut before "?wmsAuthSign" when present, then truncated to 99 characters; for instance
     * host.pt/live/a.m3u8?wmsAuthSign=x becomes live/a.m3u8. The dot and question mark are escaped
     * because split takes a regular expression.
     */
    public static String cleanStreamUrl(String url) {
        if(url != null){
            if(url.contains(".pt/")){
                String[] split = url.split("\\.pt/");
                if( split.length > 1){
                    if(url.contains("?wmsAuthSign")){
                        url = truncate(split[1].split("\\?wmsAuthSign")[0]);
                    }else {
                        url = truncate(split[1]);
                    }
                }
            }
        }
        return url;
    }

    /**
     * Key and value getters come in pairs: the manager puts getX() under getXKey() in the Bundle,
     * so changing a key string changes the parameter name sent to Firebase.
     */
    public String getSocialNetworkKey() {
        return "rede_social";
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public String getTagsKey() {
        return "Tags";
    }

    public String getTags() {
        return tags;
    }

    public String getTitleKey() {
        return "title";
    }

    public String getTitle() {
        return title;
    }

    public String getUrlKey() {
        return "Url";
    }

    public String getUrl() {
        return url;
    }

    public String getVideoTypeKey() {
        return "Tipo_Video";
    }

    public String getVideoType() {
        return videoType;
    }

    /**
     * Every field is also public, so these setters are a method form of direct assignment. They
     * accept null, which the manager later writes as an empty string.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSimultaneousVideo(String simultaneousVideo) {
        this.simultaneousVideo = simultaneousVideo;
    }

    public String getActionKey() {
        return "Action";
    }

    public String getAction() {
        return action;
    }

    public String getAdUnitKey() {
        return "Adunit";
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAuthorKey() {
        return "Autor";
    }

    public String getAuthor() {
        return author;
    }

    public String getCategoryKey() {
        return "Category";
    }

    public String getCategory() {
        return category;
    }

    public String getContentTypeKey() {
        return "Tipo_Conteudo";
    }

    public String getContentType() {
        return contentType;
    }

    public String getLabelKey() {
        return "Label";
    }

    public String getLabel() {
        return label;
    }

    public String getLiveKey() {
        return "Live";
    }

    public String getLive() {
        return live;
    }

    public String getMultimediaIdKey() {
        return "Multimedia_Id";
    }

    public String getMultimediaId() {
        return multimediaId;
    }

    public String getMultimediaTitleKey() {
        return "Titulo_Multimedia";
    }

    public String getMultimediaTitle() {
        return multimediaTitle;
    }

    public String getPlayerVersionKey() {
        return "Versao_player";
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public String getProgramNameKey() {
        return "Programa_Nome";
    }

    public String getProgramName() {
        return programName;
    }

    public String getSimultaneousVideoKey() {
        return "Video_Simultaneo";
    }

    public String getSimultaneousVideo() {
        return simultaneousVideo;
    }

    public String getSocialActionKey() {
        return "social_action";
    }

    public String getSocialAction() {
        return socialAction;
    }

    /**
     * Each enum below keeps its string in a final field read through getLabel, and allValues
     * returns a new array of all constants in declaration order.
     */
    public enum VideoType {
        INTEGRA("integra"),
        CLIP("clip"),
        LIVE("live");

        final String label;

        VideoType(String label)
        {
            this.label = label;
        }

        public static VideoType[] allValues() {
            return new VideoType[] {INTEGRA,CLIP,LIVE};
        }

        public String getLabel(){
            return label;
        }
    }

    public enum LiveType {
        LIVE("direto"),
        ONLINE("online"),
        VOD("vod");

        final String label;

        LiveType(String label)
        {
            this.label = label;
        }

        public static LiveType[] allValues() {
            return new LiveType[] {LIVE,ONLINE,VOD};
        }

        public String getLabel(){
            return label;
        }

    }

    public enum SocialNetworkType {
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        GOOGLE("google"),
        NATIVE("native");

        final String label;

        SocialNetworkType(String label)
        {
            this.label = label;
        }

        public static SocialNetworkType[] allValues() {
            return new SocialNetworkType[] {FACEBOOK,TWITTER,GOOGLE,NATIVE};
        }

        public String getLabel(){
            return label;
        }
    }

    public enum SocialActionType {
        SHARE("share");

        final String label;

        SocialActionType(String label)
        {
            this.label = label;
        }

        public static SocialActionType[] allValues() {
            return new SocialActionType[] {SHARE};
        }

        public String getLabel(){
            return label;
        }
    }

    public enum ShareContentType {
        PROGRAM("programa"),
        EPISODE("episodio"),
        CLIP("clip"),
        VIDEO("video");

        final String label;

        ShareContentType(String label)
        {
            this.label = label;
        }

        public static ShareContentType[] allValues() {
            return new ShareContentType[] {PROGRAM,EPISODE,CLIP,VIDEO};
        }

        public String getLabel(){
            return label;
        }
    }

    public enum ContentType {
        ARTICLE("artigo"),
        VIDEO("video"),
        GALLERY("galeria"),
        LIST("listagem"),
        INFO("informação"),
        DIRETO("direto");

        final String label;

        ContentType(String label)
        {
            this.label = label;
        }

        public static ContentType[] allValues() {
            return new ContentType[] {ARTICLE,VIDEO,GALLERY,LIST,INFO,DIRETO};
        }

        public String getLabel(){
            return label;
        }
    }

    public enum Label {
        VIDEO("video"),
        MACROS("macros"),
        PLAYLIST("playlist");

        final String label;

        Label(String label)
        {
            this.label = label;
        }

        public static Label[] allValues() {
            return new Label[] {VIDEO,MACROS,PLAYLIST};
        }

        public String getLabel(){
            return label;
        }
    }

    /**
     * A separate type from AnalyticsEvent.Action despite the same simple name, so code using both
     * must qualify them. The ERROR label ends with a colon and a space.
     */
    public enum Action {
        IMPRESSION("Impression"),
        COMPLETE("Complete"),
        PLAY("Play"),
        ERROR("Error: "),
        CLICK("Click");

        final String label;

        Action(String label)
        {
            this.label = label;
        }

        public static Action[] allValues() {
            return new Action[] {IMPRESSION,COMPLETE,PLAY,ERROR,CLICK};
        }

        public String getLabel(){
            return label;
        }
    }

    /**
     * Shares its name and several labels with AnalyticsEvent.Category but is a separate type, with
     * eight constants and final labels.
     */
    public enum Category {
        PLAYER_AD_IMPRESSION("JW Player Ad Impression"),
        PLAYER_AD_COMPLETE("JW Player Ad Complete"),
        PLAYER_AD_ERROR("JW Player Ad Error"),
        PLAYER_AD_CLICK("JW Player Ad Click"),
        PLAYER_PLAYS("JW Player Video Plays"),
        PLAYER_COMPLETES("JW Player Video Completes"),
        PLAYER_ERROR("JW Player Video Error"),
        PLAY_PROGRAMA("Play Programa");

        final String label;

        Category(String label)
        {
            this.label = label;
        }

        public static Category[] allValues() {
            return new Category[] {PLAYER_AD_IMPRESSION,PLAYER_AD_COMPLETE,PLAYER_AD_ERROR,
                    PLAYER_AD_CLICK,PLAYER_PLAYS,PLAYER_COMPLETES,PLAYER_ERROR,PLAY_PROGRAMA};
        }

        public String getLabel(){
            return label;
        }
    }
}
