/*
 * Describes one promotion category and travels between components as a Parcelable, with the
 * private Parcel constructor reading back in writeToParcel's order.
 */
package com.calteren.wamiAPP.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of promotions: its icon (under icon/), how many promotions it holds and the root
 * category whose promotions it lists.
 */
public class PromotionCategory implements Parcelable {

	private String title;
	private String image;
	/**
	 * Boxed, so it can be null; writeValue and readValue carry that null through the Parcel, which
	 * writeInt could not.
	 */
	private Integer count;
	private int root_cat;

	public PromotionCategory() {
	}

	private PromotionCategory(Parcel in) {
		title = in.readString();
		image = in.readString();
		count = (Integer) in.readValue(Integer.class.getClassLoader());
		root_cat = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(image);
		// writeValue tags the value with its type, so a null count and a number are told apart on
		// reading.
		dest.writeValue(count);
		dest.writeInt(root_cat);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PromotionCategory> CREATOR = new Parcelable.Creator<PromotionCategory>() {
		@Override
		public PromotionCategory createFromParcel(Parcel in) {
			return new PromotionCategory(in);
		}

		@Override
		public PromotionCategory[] newArray(int size) {
			return new PromotionCategory[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public Integer getCount() {
		return count;
	}

	public int getRoot_cat() {
		return root_cat;
	}
}
