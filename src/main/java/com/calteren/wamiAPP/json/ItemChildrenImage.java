package com.calteren.wamiAPP.json;

/**
 * One file of an Attachment list, named by its path on the content server,
 * "/system/<folder>/<file>".
 */
public class ItemChildrenImage {

	private String file_name;

	public String getFile_name() {
		return file_name;
	}
}
