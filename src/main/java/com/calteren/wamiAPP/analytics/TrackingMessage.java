/*
 * A plain holder whose field names, snake_case as they are, become the JSON keys when MessageQueue
 * writes the queue with Gson. Only setters exist: the object is filled field by field, then
 * serialized.
 */
package com.calteren.wamiAPP.analytics;

/**
 * One message of the analytics queue. The first message of a queue carries the key, device and
 * app fields, the others one page view each; fields left null are not sent.
 */
public class TrackingMessage {

	/**
	 * Like the other setup fields, set only on a queue's first message.
	 */
	private String key;
	private String origin;
	private String device_id;
	private String system_name;
	private String app_name;
	private String app_key;
	private String device;
	private String session_id;
	private String date;
	private String system_ver;
	private String language;
	private String app_ver;
	/**
	 * The page-view fields, from page_name down, are set on the other messages.
	 */
	private String page_name;
	/**
	 * An Integer rather than an int, so an unset page id stays null and is left out of the JSON.
	 * The int setter autoboxes the value.
	 */
	private Integer page_id;
	/**
	 * Written as a JSON array of strings.
	 */
	private String[] details;
	private String last_visited;
	private String kind;
	private String lat;
	private String lng;

	public void setKey(String key) {
		this.key = key;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setSystem_name(String system_name) {
		this.system_name = system_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSystem_ver(String system_ver) {
		this.system_ver = system_ver;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}

	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}

	public void setPage_id(int page_id) {
		this.page_id = page_id;
	}

	public void setDetails(String[] details) {
		this.details = details;
	}

	public void setLast_visited(String last_visited) {
		this.last_visited = last_visited;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
