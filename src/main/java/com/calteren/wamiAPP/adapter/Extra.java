package com.calteren.wamiAPP.adapter;

/**
 * A row of a place's drawer of extras: what a tap does, a label, a text and an icon.
 */
public class Extra {

	public enum ExtraActionIds {
		NO_ACTION, PHONE_ID, EMAIL_ID, SITE_ID, POSITION_ID, PHOTOGALLERY_ID, LINK_FACEBOOK, LINK_TWITTER,
		PRENOTAZIONIWEB, ALLEGATO, PRENOTAZIONI
	}

	private final ExtraActionIds action;
	private final String label;
	private final String text;
	private final int iconRes;

	public Extra(ExtraActionIds action, String label, String text, int iconRes) {
		this.action = action;
		this.label = label;
		this.text = text;
		this.iconRes = iconRes;
	}

	public ExtraActionIds getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}

	public int getIconRes() {
		return iconRes;
	}
}
