package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics v3's tracker: a sent hit is its fields merged into the hit list. */
public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits;

    Tracker(String trackingId, List<Map<String, String>> hits) {
        this.hits = hits;
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
