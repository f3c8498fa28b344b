package com.calteren.wamiAPP.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A news item of the announcements server: a markdown description, a date "yyyy-MM-dd", an image
 * path on the content server starting with "/", and the category it links to (-1 for none).
 */
public class News implements Parcelable {

	private int id;
	private String title;
	private String description;
	private String image;
	private String date;
	private int category_id = -1;

	public News() {
	}

	private News(Parcel in) {
		id = in.readInt();
		title = in.readString();
		description = in.readString();
		image = in.readString();
		date = in.readString();
		category_id = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(date);
		dest.writeInt(category_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel in) {
			return new News(in);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasImage() {
		return image != null && image.length() > 0;
	}

	public String getImage() {
		return image;
	}

	/**
	 * The date in the device's medium format, or as it came when it does not parse.
	 */
	public String getPrintableDate() {
		if (date == null)
			return "";
		try {
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public int getCategoryId() {
		return category_id;
	}

	public boolean hasCategoryId() {
		return category_id > 0;
	}

	@Override
	public String toString() {
		return "News [id=" + id + ", title=" + title + ", date=" + date + ", category_id=" + category_id + "]";
	}
}
