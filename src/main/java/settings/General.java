/*
 * Provides the shared base for an Android Application: constant endpoint addresses, path
 * fragments, preference keys and tag strings, plus abstract getters that each concrete application
 * subclass fills in with its own URLs, file names, screen classes, map bounds, currency and time
 * zone. Because the platform keeps one Application instance per process, the private flags below
 * act as process-wide state. Any code holding that instance reads and writes them through the
 * paired getters and setters. Nothing here saves the flags, so they return to false whenever the
 * process restarts.
 */
package settings;

import android.app.Application;

import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.utils.CurrencyManager;

import java.util.Locale;

public abstract class General extends Application {
    /**
     * Full addresses are used as they stand, while the constants below that begin with a slash
     * hold only a path and carry no host of their own.
     */
    public static final String WAMI_TRACKER = "https://analytics.cityguide.example/register_json";
    public static final String WAMI_SIGNIN_URL = "https://api.cityguide.example/remote-users/login";
    public static final String WAMI_GET_PAGE_VOTES = "https://api.cityguide.example/get-leaf-evaluations";
    public static final String WAMI_SEND_PAGE_VOTES = "https://api.cityguide.example/send-app-evaluation";
    public static final String WAMI_GET_USER_FAVOURITES = "https://api.cityguide.example/get-user-favourites";
    public static final String WAMI_SIGNUP_URL = "https://api.cityguide.example/remote-users/register";
    public static final String WAMI_GET_PROFILE_URL = "https://api.cityguide.example/remote-users/get-profile";
    public static final String WAMI_EDIT_USER_URL = "https://api.cityguide.example/remote-users/update-email-password";
    public static final String WAMI_SIGNIN_FB_URL = "https://api.cityguide.example/remote-users/facebook";
    public static final String WAMI_LOGOUT = "https://api.cityguide.example/remote-users/logout";
    public static final String WAMI_GUIDES_JSON_URL = "http://www.cityguide.example/guides.json";
    public static final String WAMI_GUIDES_IMG_PATH_URL = "http://www.cityguide.example/system/other_guides/";
    /**
     * Plain file names with no leading slash, unlike the path fragments that follow.
     */
    public static final String INFO_CMS_JSON = "app_info.json";
    public static final String WAMI_GUIDES_JSON = "guides.json";
    public static final String NEWS_XML_RELATIVE_URL = "/all_news_json.json";
    public static final String EVENTS_DATES_JSON = "/events_calendar/";
    public static final String EVENTI_XML_RELATIVE_URL = "/events_for_day_json";
    public static final String GET_NEWS_RELATIVE_URL = "/announcements";
    public static final String GET_EVENT_RELATIVE_URL = "/events";
    public static final String FORGOT_PASSWORD_URL = "/app_users/password/new";
    /**
     * Short key strings; a value written under one of these keys must be read back with the same
     * constant, so renaming a value breaks lookups of anything already stored under the old one.
     */
    public static final String EVENT_CATEGORY = "event_category";
    public static final String LAST_UPDATE = "last_up";
    public static final String LAST_DOWNLOAD_IMG = "last_img";
    public static final String COLOR = "color";
    public static final String EVENT = "event";
    public static final String PROMOTION = "Promotion";
    public static final String PROMOTION_CATEGORY = "PromotionCategory";
    public static final String FAVOURITE = "favourite";
    public static final String ROUTE = "route";
    public static final String TITLE = "title";
    public static final String ITEMCHILDREN = "itemChildren";
    /**
     * Bracketed tag values, each one distinct, so code that compares against them can tell the
     * sections apart.
     */
    public static final String UPDATE_TAG = "[update-app]";
    public static final String NEWS_TAG = "[news]";
    public static final String MAP_TAG = "[mappa]";
    public static final String SETTINGS_TAG = "[settings]";
    //STRING TO PHOTOGALLERY PREFERENCES
    public static final String PHOTOGALLERY_URL_LIST = "pul";
    public static final String GAL_FILE_NAME_LIST = "gal_list";
    // info folder
    public static final String INFO_FOLDER = "info";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TRACKING_ID = "";
    public static final String WAMI_GUIDES_FOLDER = "other_guides";
    public static final String WAMI_ID = "";
    public static final String WORKING_SET = "";
    public static final String PROMOTION_LIST_URL = "/api/language/get-promotions-by-category/";
    public static final String PROMOTION_CATEGORIES_URL = "/api/language/get-promotions-categories";
    public static final String PROMOTION_BOOK_URL = "/api/book-promotion";
    /**
     * Static and not final, so any code can switch it at runtime and every instance sees the
     * change; it is a separate thing from isDebugOn, which each subclass decides.
     */
    public static boolean debug = false;
    public static final String EVENTS_TAG = "[events]";
    public static final String INFO_TAG = "[guide-info]";
    public static final String CONTACTS_TAG = "[contacts]";
    public static final String OTHER_GUIDES_TAG = "[other-guides]";
    public static final String WEATHER_TAG = "[weather]";
    public static final String FACEBOOK_TAG = "[facebook]";
    public static final String BROWSER_TAG = "[browser]";
    public static final String AMERIGO_TAG = "[amerigo]";
    public static final String PROMOTION_TAG = "[promotions]";
    public static final String FAVOURITE_TAG = "[favourites]";
    public static final String NOTIFICATION_TAG = "[notification]";
    /**
     * Keys for per-step completion markers, one per download step (info, update, markers,
     * categories, attachments, map nodes, guides); each value is unique, so the markers never
     * overwrite one another.
     */
    public static final String INFO_COMPLETED = "info_ok";
    public static final String UPDATE_COMPLETED = "up_ok";
    public static final String MARKER_COMPLETED = "mrk_ok";
    public static final String CATEGORY_COMPLETED = "cat_ok";
    public static final String ATTACHMENT_COMPLETED = "att_ok";
    public static final String MAP_NODES_COMPLETED = "nodes_ok";
    public static final String WAMI_GUIDES_COMPLETED = "guides_ok";
    /**
     * Zero-length array, so a loop over it runs no times; alternative languages come from
     * getAlternativeLanguages instead.
     */
    public static final String[] LANGUAGES = {};
    /**
     * Computed once when the class loads, from the ISO 639 code of Locale.ITALIAN ("it");
     * getDefaultLanguage is separate and a subclass may return something else.
     */
    public static final String DEFAULT_LANGUAGE = Locale.ITALIAN.getLanguage();
    /**
     * Fixed at true here, while getPublisherApp lets each subclass give its own answer, so the two
     * can differ.
     */
    public static final boolean PUBLISHER_APP = true;
    /**
     * Public and mutable, one value per application instance; it starts as WEATHER_NOT_DEFINED
     * until some caller assigns a weather condition.
     */
    public ExtraFields.WeatherCondition weatherDefinedByUser = ExtraFields.WeatherCondition.WEATHER_NOT_DEFINED;
    /**
     * All five flags start false and change only through their setters below.
     */
    private boolean hasTriedToRegisterToGCM = false;
    private boolean hasCheckedNewVersion = false;
    private boolean isNewVersionAvailable = false;
    private boolean hasCheckedFindEditor = false;
    private boolean isNewEditorNeeded = false;

    /**
     * Each abstract getter must be implemented by the concrete application; the base class gives
     * no fallback value for any of them.
     */
    public abstract String getAppSettings();

    public abstract String getDefaultLanguage();

    public abstract String[] getAlternativeLanguages();

    public abstract Class<?> getHomeClass();

    public abstract String getJsonAttachmentURL();

    public abstract String getJsonAttachmentFileName();

    public abstract String getJsonCategoryURLZIP();

    public abstract String getJsonCategoryZipFileName();

    public abstract String getJsonCategoryURLZIPEn();

    public abstract String getJsonMarkerURL();

    public abstract String getJsonMarkerFileName();

    public abstract String getJsonCategoryURL();

    public abstract String getJsonCategoryFileName();

    public abstract String getJsonZipPacketName();

    public abstract String getCategorySharPrefName();

    public abstract String getImgURL();

    public abstract String getFacebookURL();

    public abstract String getFacebookPageID();

    public abstract String getAndroidVersionURL();

    public abstract String getMapNodesFileName();

    public abstract String getMapNodesURL();

    public abstract String getMapNodesDirectory();

    public abstract String getWamiID();

    public abstract String getWorkingSet();

    public abstract boolean getPublisherApp();

    public abstract String getTrackingID();

    public abstract Class<?> getWebClass();

    public abstract Class<?> getSearchClass();

    public abstract Class<?> getNLevelClass();

    public abstract Class<?> getEventClass();

    public abstract String getNewsXMLURL();

    public abstract String getEventiXMLURL();

    public abstract String getHTMLUrl();

    public abstract String getRootURL();

    public abstract String getMailContact();

    public abstract String getGCMSenderID();

    public abstract String getGCMServerURL();

    public abstract String getEditorNeededURL();

    /**
     * Returns one of the two Emisphere constants declared at the end of this class.
     */
    public abstract Emisphere getEmisphere();

    public abstract double getHalfSideAmerigoSquare();

    public abstract double getDefaultLatitude();

    public abstract double getDefaultLongitude();

    public abstract double getRightTopLatitude();

    public abstract double getBottomLeftLatitude();

    public abstract double getRightTopLongitude();

    public abstract double getBottomLeftLongitude();

    public abstract int getMapResource();

    public abstract int getMinNumberResultsAmerigoQuery();

    public abstract CurrencyManager.Currency getCurrency();

    public abstract String getCurrentTimeZone();

    public abstract String getGalleryThumbnailURL();

    public abstract String getGalleryImageURL();

    public abstract String getWeatherCityJSON();

    public abstract String getWeatherConditionJSONUrl();

    /**
     * Returns the stored flag as is; false until setHasTriedToRegisterToGCM(true) is called.
     */
    public boolean hasTriedToRegisterToGCM() {
        return this.hasTriedToRegisterToGCM;
    }

    public void setHasTriedToRegisterToGCM(boolean registration) {
        this.hasTriedToRegisterToGCM = registration;
    }

    public boolean hasCheckedNewVersion() {
        return this.hasCheckedNewVersion;
    }

    public boolean hasCheckedFindEditor() {
        return this.hasCheckedFindEditor;
    }

    /**
     * Independent of setIsNewVersionAvailable: marking the check done leaves the availability flag
     * unchanged, so a caller recording a result sets both.
     */
    public void setHasCheckedNewVersion(boolean check) {
        this.hasCheckedNewVersion = check;
    }

    public boolean isNewVersionAvailable() {
        return this.isNewVersionAvailable;
    }

    /**
     * Setting true without also calling setHasCheckedNewVersion(true) leaves hasCheckedNewVersion
     * reporting false.
     */
    public void setIsNewVersionAvailable(boolean available) {
        this.isNewVersionAvailable = available;
    }

    /**
     * Pairs with setIsNewEditorNeeded the same way the version flags pair: one records that the
     * check ran, the other records its outcome.
     */
    public void setHasCheckedFindEditor(boolean check) {
        this.hasCheckedFindEditor = check;
    }

    public boolean isNewEditorNeeded() {
        return this.isNewEditorNeeded;
    }

    public void setIsNewEditorNeeded(boolean b) {
        this.isNewEditorNeeded = b;
    }

    /**
     * Adds nothing beyond the superclass call; none of the flags above are reset or loaded here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Left to each subclass, unlike the static debug field, which is shared and can be changed at
     * runtime.
     */
    public abstract boolean isDebugOn();

    /**
     * Two constants only; getEmisphere returns one of them.
     */
    public static enum Emisphere {
        NORTH_EMISPHERE, SOUTH_EMISPHERE;
    }
}
