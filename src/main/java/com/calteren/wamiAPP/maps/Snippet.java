/*
 * Holds the text shown in a marker's balloon (title, address, description) and, optionally, the
 * ItemChildren it came from. That item enables the balloon's thumbnail, tint and click action.
 * Fields are set either from an ItemChildren or from strings, and the add methods return this so
 * calls can be chained.
 */
package com.calteren.wamiAPP.maps;

import com.calteren.wamiAPP.json.category.ItemChildren;

@SuppressWarnings("unused")
public class Snippet {
	
	/**
	 * Only address starts as an empty string; title and description start null.
	 */
	private String title, description, address = "";
	private ItemChildren itemChildren = null;
	
	public Snippet() { }
	
	public Snippet(ItemChildren children) {
		itemChildren = children;
		if (itemChildren.hasLabelTitle())
			title = itemChildren.getLabelTitle();
		if (itemChildren.hasContent())
			description = itemChildren.getContent();
		// The address is copied only when the item has extra fields and an address among them.
		if (itemChildren.hasExtraFields()) {
			if (itemChildren.hasAddress()) {
				address = itemChildren.getAddress();
			}
		}
	}
	
	public Snippet(String title) {
		this();
		this.title = title;
	}
	
	public Snippet(String title, String address) {
		this(title);
		this.address = address;
	}
	
	/**
	 * The subtitle is stored as the address.
	 */
	public Snippet(String title, String subtitle, String description) {
		this(title, subtitle);
		this.description = description;
	}
	
	public Snippet addTitle(String title) {
		this.title = title;
		return this;
	}
	
	public Snippet addAddress(String address) {
		this.address = address;
		return this;
	}
	
	public Snippet addDescription(String description) {
		this.description = description;
		return this;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}

	public ItemChildren getItemChildren() {
		return itemChildren;
	}
	
	public boolean hasItemChildren() {
		if (itemChildren == null)
			return false;
		return true;
	}

	public String getAddress() {
		return address;
	}

}
