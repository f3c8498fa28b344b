package com.facebook.model;

import java.util.Properties;

/** Stand-in for the Facebook SDK 3.x Graph user, read from the stand-in's profile. */
public class GraphUser {

    private final Properties profile;

    /**
     * A class over file properties, where the SDK's GraphUser is a Graph-object interface.
     */
    public GraphUser(Properties profile) {
        this.profile = profile;
    }

    public String getId() {
        return profile.getProperty("id");
    }

    public String getFirstName() {
        return profile.getProperty("first_name");
    }

    public String getLastName() {
        return profile.getProperty("last_name");
    }

    public String getUsername() {
        return profile.getProperty("username");
    }

    public String getLink() {
        return profile.getProperty("link");
    }

    public Object getProperty(String name) {
        return profile.getProperty(name);
    }
}
