/*
 * Collects a user's login data and hands it to WamiSessionManager to log in, and ends the session
 * to log out. build stores the host in a static field and returns a single static builder. That
 * builder's setters fill the credentials of the User it was created with, so values set during one
 * build call persist into the next. login passes that User to the manager, while logout needs no
 * User and also closes any active Facebook session.
 */
package com.calteren.wamiAPP.login;

import android.content.Context;

import com.facebook.Session;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.interfaces.WamiSessionListener;

/**
 * This class is used to save informations of the user 
 *
 */
public class User {

    private static String TAG = "User";
    private static String url;

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";


    private static LoginBuilder loginBuilder ;

    public User() {
        user = new UserCredentials();

    }

    /**
     * To insert the host of the URL 
     * @param host
     * @return
     */
    public static LoginBuilder build(String host) {
        setUrl(host);
        // The builder is made only on the first call; later calls change only the static url and
        // return the same builder with the same credentials.
        if (loginBuilder == null)
            loginBuilder = new User().new LoginBuilder();

        return loginBuilder;
    }

    /**
     * this method is used in order to logout the Wami User 
     * @param context
     * @param listener
     */
    public static void logout(Context context, WamiSessionListener listener){
        WamiSessionManager mgr =  new  WamiSessionManager(listener);
        mgr.logoutWami(context);
        // closeAndClearTokenInformation closes the Facebook session and deletes its cached token.
        if (Session.getActiveSession() != null)
            Session.getActiveSession().closeAndClearTokenInformation();
    }

    private class UserCredentials {
        protected String app_key;
        protected String email;
        protected String password;
        protected String name;
        protected String hostUrl;
        protected String device_id;
    }

    /**
     * As an inner class, each setter writes into the credentials of the enclosing User and returns
     * this for chaining.
     */
    public class LoginBuilder {

        public LoginBuilder setEmail(String email) {
            user.email = email;
            return this;
        }

        public LoginBuilder setPassword(String password) {
            user.password = password;
            return this;
        }

        public String getPassword() {
            return user.password ;
        }

        public String getEmail() {
            return user.email;
        }

        public String getUsername() {
            return user.name;
        }

        
        public LoginBuilder setDevice_id(String deviceID) {
            user.device_id = deviceID;
            return this;
        }

        public LoginBuilder setApp_key(String app_key){
            user.app_key = app_key;
            return this;
        }

        public LoginBuilder setName(String name) {
            user.name = name;
            return this;
        }

        /**
         * to login the user of the applications developed with WAMI
         * @param context
         * @param listener
         */
        public void login(Context context, LoginListener listener) {

            WamiSessionManager mgr =  new WamiSessionManager(User.this, listener);
            mgr.loginWithWami(context);

        }

        /**
         * This method is used to set the host URL of the publisher
         * @param isPublisher
         * @param hostUrl
         * @return
         */
        public LoginBuilder setHostUrl(Boolean isPublisher, String hostUrl) {
            // Only publishers keep a host, and any other call clears it; a null isPublisher throws
            // NullPointerException when unboxed.
            if (isPublisher)
                user.hostUrl = hostUrl;
            else
                user.hostUrl = null;

            return this;
        }

    }

    /**
     * Created in the constructor, so every User has a credentials object for the builder to fill.
     */
    private  UserCredentials user;

    public static String getUrl() {
        return url;
    }

    public String getEmail() {
        return user.email;
    }

    public String getPassword() {
        return user.password;
    }

    public String getName() {
        return user.name;
    }
    
    public static void setUrl(String url){
        User.url = url;
    }

}
