/*
 * Builds the server URLs the app uses to fetch day events, event calendars and news, taking base
 * addresses and language lists from the General application object. The event-list and news
 * methods pick a base from the device's default locale. Italian gets a base with no language
 * segment. A language listed among the alternatives gets its own path segment, and any other
 * language gets the default one. Dates are written as day-month-year, with day and month padded to
 * two digits. The methods share no state and can be called in any order.
 */
package com.calteren.wamiAPP.announcements;

import android.content.Context;

import java.util.Arrays;
import java.util.Locale;

import settings.General;

public class EventNewsManager {
	
	/**
	 * Returns the URL for one day's events. For example, locale "de" listed among the
	 * alternatives, day 5, month 3, year y and category 7 give
	 * root/de/events_for_day_json/05-03-y/category/7.json. For Italian, the date follows whatever
	 * getEventiXMLURL returns.
	 */
	public static String getEventsUrlXML(Context context, 
			int day,
			int month,
			int year,
			int category_id ){
		StringBuilder events_url=new StringBuilder();
		General generalClass=(General) context.getApplicationContext();
		String[] languages=generalClass.getAlternativeLanguages();
		String lang=Locale.getDefault().getLanguage();
		// Set when the locale language matches an alternative, so the default-language fallback
		// below is skipped.
		boolean founded=false;		
		if (Locale.getDefault().getISO3Language().equals(Locale.ITALIAN.getISO3Language())) events_url.append(generalClass.getEventiXMLURL());
		else if (languages.length>0) {
			for (String aLang : languages){
				if (aLang.equals(Locale.getDefault().getLanguage())){
					events_url.append(generalClass.getRootURL());
					if (!lang.equals("")) events_url.append("/"+Locale.getDefault().getLanguage());
					events_url.append("/events_for_day_json").append("/");
					founded=true;
				}
			}
			// No alternative matched, so the default language is used; an empty locale language
			// leaves the language segment out entirely.
			if (!founded){
				events_url.append(generalClass.getRootURL());
				if (!lang.equals("")) events_url.append("/"+generalClass.getDefaultLanguage());
				events_url.append("/events_for_day_json").append("/");				
			}
		} else events_url.append(generalClass.getRootURL())
		.append("/"+generalClass.getDefaultLanguage())
		.append("/events_for_day_json")
		.append("/");
		
		// Pads to two digits: day 5 becomes 05, while day 12 stays 12.
		if (day<10) events_url.append("0");		
		events_url.append(day)
		.append("-");
		if (month<10) events_url.append("0");
		events_url.append(month)
		.append("-")
		.append(year);
		// A category of 0 adds no category segment, giving the plain day URL.
		if (category_id!=0) events_url.append("/category/").append(category_id);
		events_url.append(".json");
		return events_url.toString();
	}
	
	/**
	 * Builds root/events_calendar/dd-mm-year.json with no language segment, whatever the locale.
	 */
	public static String getDatesEventURLJson(Context context, int day, int month, int year){
		StringBuilder url=new StringBuilder();
		General generalClass=(General) context.getApplicationContext();		
		url.append(generalClass.getRootURL()).append("/").append("events_calendar").append("/");
		if (day<10) url.append("0");		
		url.append(day).append("-");
		if (month<10) url.append("0");
		url.append(month).append("-").append(year).append(".json");
		return url.toString();		
	}
	
	/**
	 * Same as the three-argument form, but it always adds /category/ and the id before .json, even
	 * when the id is 0, unlike getEventsUrlXML.
	 */
	public static String getDatesEventURLJson(Context context, int day, int month, int year, int category_id){
		StringBuilder url=new StringBuilder();
		General generalClass=(General) context.getApplicationContext();		
		url.append(generalClass.getRootURL()).append("/").append("events_calendar").append("/");
		if (day<10) url.append("0");
		url.append(day)
		.append("-");
		if (month<10) url.append("0");
		url.append(month)
		.append("-")
		.append(year)
		.append("/category/").append(category_id).append(".json");
		return url.toString();		
	}
	
	/**
	 * Returns the news list URL. Italian uses getNewsXMLURL unchanged; other locales get
	 * root/lang/all_news_json.json, with lang replaced by the default language when it is not
	 * among the alternatives.
	 */
	public static String getNewsUrlXML(Context context){
		StringBuilder wami_url=new StringBuilder();
		General generalClass=(General) context.getApplicationContext();
		String[] languages=generalClass.getAlternativeLanguages();
		String lang=Locale.getDefault().getLanguage();
		if (Locale.getDefault().getISO3Language().equals(Locale.ITALIAN.getISO3Language())) wami_url.append(generalClass.getNewsXMLURL());
		else if (languages.length>0) {
			// a language the guide does not have gets the default one, as for events
			wami_url.append(generalClass.getRootURL());
			// contains compares with equals, so the locale code must match an alternative exactly,
			// case included.
			if (!lang.equals("")) wami_url.append("/"+(Arrays.asList(languages).contains(lang) ? lang : generalClass.getDefaultLanguage()));
			wami_url.append("/all_news_json.json");
		} else wami_url.append(generalClass.getRootURL())
		.append("/"+generalClass.getDefaultLanguage())
		.append("/all_news_json.json");
		return wami_url.toString();
	}
	
	/**
	 * Returns the announcements page URL; unlike getNewsUrlXML, the Italian case is the root URL
	 * plus /announcements rather than a separate address from General.
	 */
	public static String getNewsUrl(Context context){
		StringBuilder wami_url=new StringBuilder();
		General generalClass=(General) context.getApplicationContext();
		String[] languages=generalClass.getAlternativeLanguages();
		String lang=Locale.getDefault().getLanguage();
		if (Locale.getDefault().getISO3Language().equals(Locale.ITALIAN.getISO3Language())) wami_url.append(generalClass.getRootURL()).append("/announcements");
		else if (languages.length>0) {
			// a language the guide does not have gets the default one, as for events
			wami_url.append(generalClass.getRootURL());
			if (!lang.equals("")) wami_url.append("/"+(Arrays.asList(languages).contains(lang) ? lang : generalClass.getDefaultLanguage()));
			wami_url.append("/announcements");
		} else wami_url.append(generalClass.getRootURL())
		.append("/"+generalClass.getDefaultLanguage())
		.append("/announcements");
		return wami_url.toString();
	}
}
