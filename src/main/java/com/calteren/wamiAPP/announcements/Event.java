/*
 * Holds an event as received from the server and moves it between screens as a Parcelable. The
 * private Parcel constructor reads the fields in exactly the order writeToParcel writes them, so a
 * field added to one must be added to the other at the same place. The has-methods treat null and
 * empty strings alike as absent.
 */
package com.calteren.wamiAPP.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.json.category.ExtraFields;

/**
 * An event of the events server. image and thumb are paths on the content server starting with
 * "/"; the times are shown as they come ("21:00").
 */
public class Event implements Parcelable {

	private int id;
	private String title;
	private String description;
	private String image;
	private String thumb;
	private String time_start;
	private String time_end;
	private boolean free;
	private ExtraFields extra_fields;

	/**
	 * Leaves every field at its default: id 0, free false, everything else null.
	 */
	public Event() {
	}

	private Event(Parcel in) {
		id = in.readInt();
		title = in.readString();
		description = in.readString();
		image = in.readString();
		thumb = in.readString();
		time_start = in.readString();
		time_end = in.readString();
		// A Parcel has no boolean write here, so free travels as 1 for true and 0 for false.
		free = in.readInt() == 1;
		// The class loader lets the nested Parcelable be found when the event is unparcelled in
		// another component.
		extra_fields = in.readParcelable(ExtraFields.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(thumb);
		dest.writeString(time_start);
		dest.writeString(time_end);
		dest.writeInt(free ? 1 : 0);
		// A null extra_fields is written as null and read back as null.
		dest.writeParcelable(extra_fields, flags);
	}

	@Override
	public int describeContents() {
		// 0: the event holds no file descriptors.
		return 0;
	}

	/**
	 * Android requires this static CREATOR to rebuild events from a Parcel.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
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

	public boolean hasThumb() {
		return thumb != null && thumb.length() > 0;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTimeStart() {
		return time_start;
	}

	public String getTimeEnd() {
		return time_end;
	}

	public boolean isFree() {
		return free;
	}

	public boolean hasExtraFields() {
		return extra_fields != null;
	}

	public ExtraFields getExtraFields() {
		return extra_fields;
	}

	@Override
	public String toString() {
		// Only id, title and times, for logging.
		return "Event [id=" + id + ", title=" + title + ", time_start=" + time_start + ", time_end=" + time_end + "]";
	}
}
