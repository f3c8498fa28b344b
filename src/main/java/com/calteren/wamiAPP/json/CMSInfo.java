/*
 * Holds the guide's information page as plain fields, with one getter for each and has* checks for
 * the contact and link fields. The snake_case field names are kept as they stand, and the getters
 * expose them in camel case. The has* methods decide whether a contact or link is worth showing,
 * while the getters return the raw value.
 */
package com.calteren.wamiAPP.json;

/**
 * The guide's information page, app_info.json: the local friend who writes it, the publisher and
 * the contacts. A missing text reads null.
 */
public class CMSInfo {

	private String wami_title;
	private String wami_payoff;
	private String wami_description;
	private String wami_footer_payoff;
	private String wami_footer_description;
	private String friend;
	private String friend_payoff;
	private String friend_image;
	private String company_description;
	private String email;
	private String phone;
	private String url_facebook;
	private String url_twitter;
	private String license_url;
	private String privacy_url;
	private String image_generator_payoff;

	/**
	 * True only for a non-null, non-empty string, so both null and "" count as missing; a has*
	 * check is therefore stricter than a null test on the getter.
	 */
	private static boolean has(String s) {
		return s != null && s.length() > 0;
	}

	public String getWamiTitle() {
		return wami_title;
	}

	public String getWamiPayoff() {
		return wami_payoff;
	}

	public String getWamiDescription() {
		return wami_description;
	}

	public String getWamiFooterPayoff() {
		return wami_footer_payoff;
	}

	public String getWamiFooterDescription() {
		return wami_footer_description;
	}

	public String getFriend() {
		return friend;
	}

	public String getFriendPayoff() {
		return friend_payoff;
	}

	public String getFriendImage() {
		return friend_image;
	}

	public String getCompanyDescription() {
		return company_description;
	}

	public boolean hasEmail() {
		return has(email);
	}

	public String getEmail() {
		return email;
	}

	public boolean hasPhone() {
		return has(phone);
	}

	public String getPhone() {
		return phone;
	}

	public boolean hasFacebook() {
		return has(url_facebook);
	}

	public String getUrlFacebook() {
		return url_facebook;
	}

	public boolean hasTwitter() {
		return has(url_twitter);
	}

	public String getUrlTwitter() {
		return url_twitter;
	}

	public boolean hasLicenseUrl() {
		return has(license_url);
	}

	public String getLicenseUrl() {
		return license_url;
	}

	public boolean hasPrivacyUrl() {
		return has(privacy_url);
	}

	public String getPrivacyUrl() {
		return privacy_url;
	}

	public String getImageGeneratorPayoff() {
		return image_generator_payoff;
	}

	@Override
	public String toString() {
		// Only the title, friend, email and phone appear here; the other fields are left out.
		return "CMSInfo [wami_title=" + wami_title + ", friend=" + friend + ", email=" + email + ", phone=" + phone + "]";
	}
}
