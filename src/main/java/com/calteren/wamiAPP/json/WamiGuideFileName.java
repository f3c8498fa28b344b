package com.calteren.wamiAPP.json;

/**
 * The pictures of another guide: the normal one and the one shown while it is not active.
 */
public class WamiGuideFileName {

	public String other_guide_file_name;
	public String other_guide_disable_file_name;

	/**
	 * Both pictures are named and they differ.
	 */
	public boolean hasBothImages() {
		return other_guide_file_name != null && other_guide_disable_file_name != null
				&& !other_guide_file_name.equals(other_guide_disable_file_name);
	}
}
