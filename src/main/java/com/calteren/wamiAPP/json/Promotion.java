/*
 * Holds one promotion as read from the promotions server and passes it between Android components
 * as a Parcelable. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is how Android rebuilds instances from a Parcel; the
 * getters give read-only access to the parsed values.
 */
package com.calteren.wamiAPP.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promotion of the promotions server; date_end reads "yyyy-MM-dd'T'HH:mm:ssZ", images are paths
 * under /system/original/, category_id is the linked place in the guide (0 for none).
 */
public class Promotion implements Parcelable {

	private int id;
	private String title;
	private String text;
	private float original_price;
	private float discounted_price;
	private String discount_payoff;
	private String date_end;
	private String[] images;
	private int quantity;
	private int category_id;

	public Promotion() {
	}

	/**
	 * Reads must follow writeToParcel field for field and type for type; adding, removing or
	 * reordering a field on one side only shifts every later value.
	 */
	private Promotion(Parcel in) {
		id = in.readInt();
		title = in.readString();
		text = in.readString();
		original_price = in.readFloat();
		discounted_price = in.readFloat();
		discount_payoff = in.readString();
		date_end = in.readString();
		images = in.createStringArray();
		quantity = in.readInt();
		category_id = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeFloat(original_price);
		dest.writeFloat(discounted_price);
		dest.writeString(discount_payoff);
		dest.writeString(date_end);
		// writeStringArray keeps a null images array as null, and createStringArray on the reading
		// side restores it.
		dest.writeStringArray(images);
		dest.writeInt(quantity);
		dest.writeInt(category_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
		@Override
		public Promotion createFromParcel(Parcel in) {
			return new Promotion(in);
		}

		@Override
		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}
	};

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public float getOriginal_price() {
		return original_price;
	}

	public float getDiscounted_price() {
		return discounted_price;
	}

	public String getDiscount_payoff() {
		return discount_payoff;
	}

	public String getDate_end() {
		return date_end;
	}

	public String[] getImages() {
		return images;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getCategory_id() {
		return category_id;
	}
}
