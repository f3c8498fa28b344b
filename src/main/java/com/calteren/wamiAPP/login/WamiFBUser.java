/*
 * Wraps a Facebook user and session into the nested auth data that WamiSessionManager uses for a
 * Facebook login. The GraphUser and Session sit in static fields, and the profile, raw-info and
 * credential objects copy their values from those statics when constructed, so the statics must be
 * set before any of them is built. build stores the url, makes a new WamiFBUser and returns its
 * builder, whose setters swap the statics and rebuild the copies that depend on them. The getters
 * and setters below read and change only the copies in oauth.
 */
package com.calteren.wamiAPP.login;

import android.content.Context;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.log.Log;

/**
 * This class is used to save informations of the Facebook user
 *
 */
public class WamiFBUser {

    private String hostUrl;

    private static GraphUser user;
    private Auth oauth;
    private static Session session;

    /**
     * Made again at each build call, so a later login sends its own user and session.
     */
    private static FBuserBuilder fbuserBuilder;
    private static String url;

    public static final String TOKEN = "token";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";


    /**
     * Every call replaces the static user, session and url shared by all instances.
     */
    public static FBuserBuilder build (GraphUser user, Session session, String hostUrl, boolean isPublisher,  String device_id, String app_key, String url){
        WamiFBUser.url = url;
        fbuserBuilder = new WamiFBUser(user, session, hostUrl, isPublisher, device_id, app_key).new FBuserBuilder();

        return fbuserBuilder;

    }

    public static String getUrl() {
        return url;
    }

    public WamiFBUser(GraphUser user, Session session, String hostUrl, boolean isPublisher, String device_id, String app_key) {
        Log.e("WamiFBUser", "app_key received");
        // These assignments come before new Auth because its constructor builds InfoFB, ExtraFB
        // and CredentialsFB, which read the static user and session.
        WamiFBUser.user = user;
        WamiFBUser.session = session;
        oauth = new Auth(device_id, app_key);
        // Auth leaves uid unset, so it is filled here from the Facebook id.
        oauth.uid = user.getId();
        // The host is kept only for publishers and is null otherwise.
        if (isPublisher)
            this.hostUrl = hostUrl;
        else
            this.hostUrl = null;


    }

    public class FBuserBuilder {

        /**
         * Changes the static user and the profile values copied into oauth.
         */
        public FBuserBuilder setFBUser(GraphUser user) {
            WamiFBUser.user = user;
            oauth.uid = user.getId();
            oauth.info = new InfoFB();
            oauth.extra = new ExtraFB();
            return this;
        }

        public FBuserBuilder setSession(Session session) {
            WamiFBUser.session = session;
            // Rebuilt after the static session changes, so the token is read from the new session.
            oauth.credentials = new CredentialsFB();
            return this;
        }

        /**
         * to login the user of the Facebook 
         * 
         * @param context
         * @param listener
         */
        public void login(Context context, LoginListener listener) {

            WamiSessionManager mgr =  new WamiSessionManager(WamiFBUser.this, listener);
            mgr.loginWithFaceBook(context);

        }
    }

    /**
     * Holds the Facebook id, app key and device id together with the profile, raw-info and token
     * copies.
     */
    private class Auth {
        private String uid ;
        private  String app_key;
        private InfoFB info;
        private ExtraFB extra;
        private CredentialsFB credentials;
        private  String device_id;

        protected Auth( String device_id, String app_key) {
            this.device_id = device_id;
            this.app_key = app_key;
            info = new InfoFB();
            extra = new ExtraFB();
            credentials = new CredentialsFB();
        }
    }
    private class InfoFB {
        protected String email, first_name, last_name, image;

        protected InfoFB() {
            // The e-mail and picture come through getProperty and are cast to String, so a
            // property held as any other type throws ClassCastException.
            email = (String) user.getProperty("email");
            first_name = user.getFirstName();
            last_name = user.getLastName();
            image = (String) user.getProperty("profile_pic");
        }

    }

    private class ExtraFB {
        private RawInfo raw_info;

        protected ExtraFB() {
            raw_info = new RawInfo();
        }

    }

    private class CredentialsFB {
        protected String token;

        protected CredentialsFB() {
            // The token is copied only once, so a later token change in the session is not seen
            // until setSession builds a new copy or setToken overwrites it.
            token = session.getAccessToken();
        }
    }

    private class RawInfo {
        protected String username, link, locale, gender;

        protected RawInfo() {
            // Locale and gender are read as raw properties, while username and link use
            // GraphUser's typed getters.
            locale = (String) user.getProperty("locale");
            gender = (String) user.getProperty("gender");
            username = user.getUsername();
            link = user.getLink();
        }
    }

    public String getToken() {
        return oauth.credentials.token;
    }

    public void setToken(String token) {
        oauth.credentials.token = token;
    }

    public String getLocale() {
        return oauth.extra.raw_info.locale;
    }

    public void setLocale(String locale) {
        oauth.extra.raw_info.locale = locale;
    }

    public String getGender() {
        return oauth.extra.raw_info.gender;
    }

    public void setGender(String gender) {
        oauth.extra.raw_info.gender = gender;
    }

    public String getUsername() {
        return oauth.extra.raw_info.username;
    }

    public void setUsername(String username) {
        oauth.extra.raw_info.username = username;
    }

    public String getLink() {
        return oauth.extra.raw_info.link;
    }

    public void setLink(String link) {
        oauth.extra.raw_info.link = link;
    }

    public String getEmail() {
        return oauth.info.email;
    }

    public void setEmail(String email) {
        oauth.info.email = email;
    }

    public String getFirst_name() {
        return oauth.info.first_name;
    }

    public void setFirst_name(String first_name) {
        oauth.info.first_name = first_name;
    }

    public String getLast_name() {
        return oauth.info.last_name;
    }

    public void setLast_name(String last_name) {
        oauth.info.last_name = last_name;
    }

    public String getImage() {
        return oauth.info.image;
    }

    public void setImage(String image) {
        oauth.info.image = image;
    }

}
