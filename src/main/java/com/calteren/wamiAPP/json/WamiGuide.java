/*
 * Holds one guide entry with public fields filled straight from JSON, plus checks for a non-empty
 * link and image list and a text dump of all fields.
 */
package com.calteren.wamiAPP.json;

import java.util.Arrays;

/**
 * Another guide of the same publisher, an entry of guides.json.
 */
public class WamiGuide {

	public String name;
	public String place;
	public String url;
	public boolean activated;
	public WamiGuideFileName[] guide_images;

	public boolean hasURL() {
		return url != null && url.length() > 0;
	}

	public boolean hasImages() {
		return guide_images != null && guide_images.length > 0;
	}

	@Override
	public String toString() {
		return "WamiGuide [name=" + name + ", place=" + place + ", url=" + url + ", activated=" + activated
				+ ", guide_images=" + Arrays.toString(guide_images) + "]";
	}
}
