/*
 * Supplies the settings that the shared `General` base asks for: server endpoints, local file and
 * preference names, activity classes, map bounds and default position, language, time zone and
 * currency. Every override returns a static constant or a string literal. Only `debug` and
 * `PUBLISHER_APP` can change at run time. Most endpoints are built by appending a path to
 * `ROOT_URL`, so changing it moves them together. `DOMAIN`, `HTML_URL`, the two gallery URLs and
 * the editor URL write the host out on their own and do not follow `ROOT_URL`.
 */
package com.calteren.mylaquila;

import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.NavigationActivity;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.utils.CurrencyManager;

import java.util.Locale;

import settings.General;

public class GeneralMyLAquila extends General {

    /**
     * Every endpoint from here to `WEATHER_CONDITION_JSON` that concatenates this value inherits
     * its scheme and host, and `IMG_URL` is exactly this value.
     */
    public static final String ROOT_URL = "http://content.cityguide.example";
    public static final String JSON_CATEGORY_URL = ROOT_URL + "/category_json";
    public static final String JSON_CATEGORY_URL_ZIP = ROOT_URL + "/app_categories.zip";
    public static final String JSON_CATEGORY_URL_ZIP_EN = ROOT_URL + "/app_categories_en.zip";
    /**
     * This bare archive name matches the last path segment of `JSON_CATEGORY_URL_ZIP`, so renaming
     * one without the other makes them disagree.
     */
    public static final String JSON_ZIP = "app_categories.zip";
    public static final String JSON_ATTACHMENT_URL = ROOT_URL + "/app_attachments.json";
    public static final String IMG_URL = ROOT_URL;
    public static final String EVENTI_XML_URL = ROOT_URL + "/events_for_day_json/";
    public static final String NEWS_XML_URL = ROOT_URL + "/all_news_json.json";
    public static final String FACEBOOK_URL = "https://www.facebook.com/cityguideapp";
    public static final String WORKING_SET = "mylaquila";
    /**
     * Held as a class literal so that `getHomeClass` returns the activity type itself and not a
     * name to look up.
     */
    public static final Class<?> MAIN_ACTIVITY_CLASS = MainActivityMyLAquila.class;
    /**
     * A host with no scheme, unlike `ROOT_URL`, and it is what `getGCMServerURL` returns.
     */
    public static final String DOMAIN = "content.cityguide.example";
    /**
     * `Locale.ENGLISH.getLanguage()` yields the code "en", so the single alternative language here
     * is the same as `DEFAULT_LANGUAGE`.
     */
    public static final String[] LANGUAGES = {Locale.ENGLISH.getLanguage()};
    public static final String DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
    public static final String VERSION_URL = ROOT_URL
            + "/welcome/app_version_android";
    public static final String TRACKING_ID = "UA-XXXXXXXX-X";
    /**
     * The host is written out here instead of being built from `ROOT_URL`, and both gallery
     * prefixes end in a slash.
     */
    public static final String GALLERY_IMAGE_URL = "http://content.cityguide.example/system/original/";
    public static final String GALLERY_THUMBNAIL_URL = "http://content.cityguide.example/system/icon/";
    /**
     * Not final, so assigning it changes what `isDebugOn` returns for every instance from then on.
     */
    public static boolean debug = false;
    public static final String FACEBOOK_PAGE_ID = "";

    /**
     * The default point lies inside the bounding box below: 41.6668 ≤ 42.352144 ≤ 42.6036 and
     * 13.0133 ≤ 13.396801 ≤ 14.2328.
     */
    public static final double DEFAULT_LATITUDE = 42.352144;
    public static final double DEFAULT_LONGITUDE = 13.396801;


    /**
     * These corners are private and reached only through the four getters. The bottom-left corner
     * must stay south and west of the top-right one, as 41.6668 < 42.6036 and 13.0133 < 14.2328 do
     * now.
     */
    private static final double LEFT_BOTTOM_LATITUDE = 41.6668;
    private static final double LEFT_BOTTOM_LONGITUDE = 13.0133;

    private static final double RIGHT_TOP_LATITUDE = 42.6036;
    private static final double RIGHT_TOP_LONGITUDE = 14.2328;

    public static final String WEATHER_CITY_JSON_URL = ROOT_URL + "/app_weathers.json";


    public static final String JSON_MARKER_URL = ROOT_URL + "/app_markers.json";


    public static final String MAIL_CONTACT = "info@cityguide.example";


    public static final String MAP_NODES_ZIP_URL = ROOT_URL + "/-gh.zip";
    public static final String MAP_NODES_ZIP_NAME = "";
    public static final String MAP_NODES_DIRECTORY = "";
    public static final String WEATHER_CONDITION_JSON = ROOT_URL + "/weather_condition.json";



    /**
     * A generated raw resource ID, so removing that raw resource breaks the build instead of
     * failing at run time.
     */
    public static final int MAP_RESOURCE = R.raw.aquila;

    public static final General.Emisphere EMISPHERE = General.Emisphere.NORTH_EMISPHERE;

    /**
     * An IANA region identifier rather than a fixed offset, so daylight-saving changes are left to
     * the zone rules.
     */
    public static final String TIME_ZONE = "Europe/Rome";

    public static final CurrencyManager.Currency CURRENCY_APP =  CurrencyManager.Currency.EUR;

    public static final double HALF_SIDE_AMERIGO_SQUARE = 2.0;

    public static final int MIN_NUMBERS_RESULT_AMERIGO_QUERY = 50;

    public static final String WAMI_ID = "YOUR_WAMI_ID";

    /**
     * Like the gallery URLs, this writes out its own host rather than using `ROOT_URL`.
     */
    public static final String EDITOR_NEEDED_URL = "http://content.cityguide.example/welcome/friend_finder";

    /**
     * A mutable static that defaults to true. `getPublisherApp` reads it on each call, so a later
     * assignment reaches all callers.
     */
    public static boolean PUBLISHER_APP = true;

    /**
     * Host only, with no scheme, like `DOMAIN`.
     */
    public static final String HTML_URL = "cityguide.example";

    @Override
    public boolean getPublisherApp() {
        return PUBLISHER_APP;
    }

    @Override
    public String getRootURL() {
        return ROOT_URL;
    }

    @Override
    public String getJsonCategoryURL() {
        return JSON_CATEGORY_URL;
    }

    @Override
    public String getJsonCategoryURLZIP() {
        return JSON_CATEGORY_URL_ZIP;
    }

    @Override
    public String getJsonCategoryURLZIPEn() {
        return JSON_CATEGORY_URL_ZIP_EN;
    }

    @Override
    public String getJsonAttachmentURL() {
        return JSON_ATTACHMENT_URL;
    }

    @Override
    public String getImgURL() {
        return IMG_URL;
    }

    @Override
    public String getEventiXMLURL() {
        return EVENTI_XML_URL;
    }

    @Override
    public String getNewsXMLURL() {
        return NEWS_XML_URL;
    }

    @Override
    public String getFacebookURL() {
        return FACEBOOK_URL;
    }

    @Override
    public String getWorkingSet() {
        return WORKING_SET;
    }

    @Override
    public String getAppSettings() {
        return "mylaquila_settings";
    }

    /**
     * Returns the same string as `getCategorySharPrefName`, so the stored category file and the
     * preference name share one value.
     */
    @Override
    public String getJsonCategoryFileName() {
        return "mylaquila_category_json";
    }

    @Override
    public String getJsonCategoryZipFileName() {
        return "mylaquila_zip.zip";
    }

    @Override
    public String getJsonAttachmentFileName() {
        return "mylaquila_image_json";
    }

    @Override
    public String getCategorySharPrefName() {
        return "mylaquila_category_json";
    }

    @Override
    public Class<?> getHomeClass() {
        return MAIN_ACTIVITY_CLASS;
    }

    @Override
    public String getGCMSenderID() {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    public String getGCMServerURL() {
        return DOMAIN;
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into the result changes it
     * for every later caller.
     */
    @Override
    public String[] getAlternativeLanguages() {
        return LANGUAGES;
    }

    @Override
    public String getJsonZipPacketName() {
        return JSON_ZIP;
    }

    @Override
    public String getAndroidVersionURL() {
        return VERSION_URL;
    }

    @Override
    public String getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    @Override
    public String getTrackingID() {
        return TRACKING_ID;
    }

    @Override
    public boolean isDebugOn() {
        return debug;
    }

    @Override
    public String getFacebookPageID() {
        return FACEBOOK_PAGE_ID;
    }

    @Override
    public Class<?> getNLevelClass() {
        return NavigationActivity.class;
    }

    @Override
    public Class<?> getEventClass() {
        return EventActivity.class;
    }

    @Override
    public Class<?> getWebClass() {
        return WebActivity.class;
    }

    @Override
    public Class<?> getSearchClass() {
        return SearchActivity.class;
    }

    @Override
    public String getGalleryImageURL() {
        return GALLERY_IMAGE_URL;
    }

    @Override
    public String getGalleryThumbnailURL() {
        return GALLERY_THUMBNAIL_URL;
    }

    @Override
    public double getDefaultLatitude() {
        return DEFAULT_LATITUDE;
    }

    @Override
    public double getDefaultLongitude() {
        return DEFAULT_LONGITUDE;
    }

    @Override
    public double getBottomLeftLatitude() {
        return LEFT_BOTTOM_LATITUDE;
    }

    @Override
    public double getBottomLeftLongitude() {
        return LEFT_BOTTOM_LONGITUDE;
    }

    @Override
    public double getRightTopLatitude() {
        return RIGHT_TOP_LATITUDE;
    }

    @Override
    public double getRightTopLongitude() {
        return RIGHT_TOP_LONGITUDE;
    }

    @Override
    public String getWeatherCityJSON() {
        return WEATHER_CITY_JSON_URL;
    }

    @Override
    public String getJsonMarkerURL() {
        return JSON_MARKER_URL;
    }

    @Override
    public String getJsonMarkerFileName() {
        return "mylaquilamarker.json";
    }

    @Override
    public String getMailContact() {
        return MAIL_CONTACT;
    }

    @Override
    public String getMapNodesURL() {
        return MAP_NODES_ZIP_URL;
    }

    /**
     * Both map-node names come straight from constants with no checks, unlike the URL above, which
     * is derived from `ROOT_URL`.
     */
    @Override
    public String getMapNodesFileName() {
        return MAP_NODES_ZIP_NAME;
    }

    @Override
    public String getMapNodesDirectory() {
        return MAP_NODES_DIRECTORY;
    }

    @Override
    public String getWeatherConditionJSONUrl() {
        return WEATHER_CONDITION_JSON;
    }

    @Override
    public int getMapResource() {
        return MAP_RESOURCE;
    }

    @Override
    public General.Emisphere getEmisphere() {
        return EMISPHERE;
    }

    @Override
    public String getCurrentTimeZone() {
        return TIME_ZONE;
    }

    @Override
    public double getHalfSideAmerigoSquare() {
        return HALF_SIDE_AMERIGO_SQUARE;
    }

    @Override
    public int getMinNumberResultsAmerigoQuery() {
        return MIN_NUMBERS_RESULT_AMERIGO_QUERY;
    }

    @Override
    public CurrencyManager.Currency getCurrency() {
        return CURRENCY_APP;
    }

    @Override
    public String getWamiID() {
        return WAMI_ID;
    }

    @Override
    public String getHTMLUrl() {
        return HTML_URL;
    }

    @Override
    public String getEditorNeededURL() {
        return EDITOR_NEEDED_URL;
    }

}
