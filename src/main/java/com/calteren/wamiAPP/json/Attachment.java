package com.calteren.wamiAPP.json;

import java.util.List;

/**
 * The list of files of app_markers.json and app_attachments.json:
 * {"itemChildren":[{"file_name":"/system/markers/pin.png"}, ...]}.
 */
public class Attachment {

	private List<ItemChildrenImage> itemChildren;

	public List<ItemChildrenImage> getItemChildren() {
		return itemChildren;
	}
}
