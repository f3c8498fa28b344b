/*
 * Holds a place's optional details and passes them between components as a Parcelable, the Parcel
 * constructor reading in writeToParcel's order. Each has... method treats null and empty as
 * absent, so callers test it before using the value; the price range, booking and other-detail
 * getters index into arrays that only the matching has... check proves long enough. Season and
 * weather are matched against plain int codes, and the position is parsed from latlon on every
 * call.
 */
package com.calteren.wamiAPP.json.category;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The optional details of an ItemChildren (contacts, position, prices, links). Gson fills it from
 * the "extra_fields" object, so the field names are the JSON keys.
 */
public class ExtraFields implements Parcelable {

	/**
	 * The weather a place suits; its ordinal is the number the "weather" array holds.
	 */
	public static enum WeatherCondition {
		/**
		 * Ordinals are what the weather array stores: SUNNY is 1 and SNOWY is 4, so inserting or
		 * reordering constants changes the meaning of stored numbers.
		 */
		WEATHER_NOT_DEFINED, SUNNY, CLOUDY, RAINY, SNOWY
	}

	private String sitoweb;
	private String indirizzo;
	/** "latitude,longitude" */
	private String latlon;
	private String sconto_desc;
	private String sconto_label;
	private String email;
	private String telefono;
	private String altro_telefono;
	/** DateTimeUtils seasons (SPRING ... WINTER) */
	private int[] season;
	/** WeatherCondition ordinals */
	private int[] weather;
	private String localita;
	private String nstelle;
	/** {minimum, maximum} */
	private int[] fasciaprezzo;
	private String[] photogallery;
	private String linkfacebook;
	private String linktwitter;
	private String allegato;
	/** {type, url} */
	private String[] prenota;
	private boolean accessibile;
	/** {label, value} */
	private String[] altro;

	public ExtraFields() {
	}

	/**
	 * Field order here must mirror writeToParcel exactly; a Parcel carries no names, so a mismatch
	 * shifts every later value.
	 */
	private ExtraFields(Parcel in) {
		sitoweb = in.readString();
		indirizzo = in.readString();
		latlon = in.readString();
		sconto_desc = in.readString();
		sconto_label = in.readString();
		email = in.readString();
		telefono = in.readString();
		altro_telefono = in.readString();
		season = in.createIntArray();
		weather = in.createIntArray();
		localita = in.readString();
		nstelle = in.readString();
		fasciaprezzo = in.createIntArray();
		photogallery = in.createStringArray();
		linkfacebook = in.readString();
		linktwitter = in.readString();
		allegato = in.readString();
		prenota = in.createStringArray();
		// The flag travels as an int, written as 1 or 0 and read back as true only for 1.
		accessibile = in.readInt() == 1;
		altro = in.createStringArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sitoweb);
		dest.writeString(indirizzo);
		dest.writeString(latlon);
		dest.writeString(sconto_desc);
		dest.writeString(sconto_label);
		dest.writeString(email);
		dest.writeString(telefono);
		dest.writeString(altro_telefono);
		dest.writeIntArray(season);
		dest.writeIntArray(weather);
		dest.writeString(localita);
		dest.writeString(nstelle);
		dest.writeIntArray(fasciaprezzo);
		dest.writeStringArray(photogallery);
		dest.writeString(linkfacebook);
		dest.writeString(linktwitter);
		dest.writeString(allegato);
		dest.writeStringArray(prenota);
		dest.writeInt(accessibile ? 1 : 0);
		dest.writeStringArray(altro);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ExtraFields> CREATOR = new Parcelable.Creator<ExtraFields>() {
		@Override
		public ExtraFields createFromParcel(Parcel in) {
			return new ExtraFields(in);
		}

		@Override
		public ExtraFields[] newArray(int size) {
			return new ExtraFields[size];
		}
	};

	/**
	 * Null and a zero-length string both count as absent, so every has... check built on it
	 * rejects both.
	 */
	private static boolean has(String s) {
		return s != null && s.length() > 0;
	}

	public String getSitoWeb() { return sitoweb; }
	public void setSitoWeb(String sitoweb) { this.sitoweb = sitoweb; }
	public boolean hasSitoWeb() { return has(sitoweb); }

	public String getIndirizzo() { return indirizzo; }
	public void setIndirizzo(String indirizzo) { this.indirizzo = indirizzo; }
	public boolean hasIndirizzo() { return has(indirizzo); }

	public String getLatLon() { return latlon; }
	public void setLatLon(String latlon) { this.latlon = latlon; }

	/**
	 * True when latlon holds two numbers.
	 */
	public boolean hasLatitudineLongitudine() {
		// Parses latlon anew on each call rather than caching, so a setLatLon takes effect at
		// once.
		return coordinates() != null;
	}

	/**
	 * Returns {latitude, longitude} or null: "45.46, 9.19" splits into two parts, trims and parses
	 * to {45.46, 9.19}; "45.46" gives one part and "45.46,abc" throws NumberFormatException, both
	 * ending in null. String.split drops trailing empty parts, so "45.46," also has one part.
	 */
	private double[] coordinates() {
		if (!has(latlon))
			return null;
		String[] parts = latlon.split(",");
		if (parts.length != 2)
			return null;
		try {
			return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 0 when there is no position. */
	public double getLatitudine() {
		double[] c = coordinates();
		// No position and a real coordinate of 0 return the same value, so callers test
		// hasLatitudineLongitudine first.
		return c == null ? 0 : c[0];
	}

	/** 0 when there is no position. */
	public double getLongitudine() {
		double[] c = coordinates();
		return c == null ? 0 : c[1];
	}

	public String getScontoDescription() { return sconto_desc; }
	public void setScontoDescription(String s) { this.sconto_desc = s; }
	public boolean hasScontoDescription() { return has(sconto_desc); }

	public String getScontoLabel() { return sconto_label; }
	public void setScontoLabel(String s) { this.sconto_label = s; }
	public boolean hasScontoLabel() { return has(sconto_label); }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public String getTelefono() { return telefono; }
	public void setTelefono(String telefono) { this.telefono = telefono; }
	public boolean hasTelefono() { return has(telefono); }

	public String getAltroTelefono() { return altro_telefono; }
	public void setAltroTelefono(String s) { this.altro_telefono = s; }
	public boolean hasAltroTelefono() { return has(altro_telefono); }

	public int[] getSeason() { return season; }
	public void setSeason(int[] season) { this.season = season; }
	/**
	 * hasSeason and hasWeather only test for a non-empty array; the values themselves are not
	 * checked against the known codes.
	 */
	public boolean hasSeason() { return season != null && season.length > 0; }

	public int[] getWeather() { return weather; }
	public void setWeather(int[] weather) { this.weather = weather; }
	public boolean hasWeather() { return weather != null && weather.length > 0; }

	public boolean isInSuggestedSeason(int currentSeason) {
		// True only when the season array lists currentSeason; a null array gives false.
		return contains(season, currentSeason);
	}

	public boolean isInSuggestedWeather(WeatherCondition condition) {
		// Compares by ordinal, so RAINY matches a stored 3; condition must not be null.
		return contains(weather, condition.ordinal());
	}

	/**
	 * Linear scan; a null array or no match gives false, and duplicates are harmless.
	 */
	private static boolean contains(int[] values, int value) {
		if (values != null)
			for (int v : values)
				if (v == value)
					return true;
		return false;
	}

	public String getLocalita() { return localita; }
	public void setLocalita(String localita) { this.localita = localita; }
	public boolean hasLocalita() { return has(localita); }

	public String getNStelle() { return nstelle; }
	public void setNStelle(String nstelle) { this.nstelle = nstelle; }
	public boolean hasNStelle() { return has(nstelle); }

	public int[] getFasciaPrezzo() { return fasciaprezzo; }
	public void setFasciaPrezzo(int[] fasciaprezzo) { this.fasciaprezzo = fasciaprezzo; }
	/**
	 * Needs exactly two entries, the form the two getters below assume.
	 */
	public boolean hasFasciaPrezzo() { return fasciaprezzo != null && fasciaprezzo.length == 2; }
	/**
	 * Indexes the array directly, so it throws unless hasFasciaPrezzo is true; the same holds for
	 * the maximum.
	 */
	public int getMinimoFasciaPrezzo() { return fasciaprezzo[0]; }
	public int getMassimoFasciaPrezzo() { return fasciaprezzo[1]; }

	public String[] getPhotogallery() { return photogallery; }
	public void setPhotogallery(String[] photogallery) { this.photogallery = photogallery; }
	public boolean hasPhotogallery() { return photogallery != null && photogallery.length > 0; }

	public String getLinkFacebook() { return linkfacebook; }
	public void setLinkFacebook(String s) { this.linkfacebook = s; }
	public boolean hasLinkFacebook() { return has(linkfacebook); }

	public String getLinkTwitter() { return linktwitter; }
	public void setLinkTwitter(String s) { this.linktwitter = s; }
	public boolean hasLinkTwitter() { return has(linktwitter); }

	public String getAllegato() { return allegato; }
	public void setAllegato(String allegato) { this.allegato = allegato; }
	public boolean hasAllegato() { return has(allegato); }

	public void setPrenota(String[] prenota) { this.prenota = prenota; }
	/**
	 * Checks the length and the URL but not the type, so prenota[0] may still be null or empty
	 * when this is true; the two getters below index the array and need this check first.
	 */
	public boolean hasPrenota() { return prenota != null && prenota.length == 2 && has(prenota[1]); }
	public String getPrenotaType() { return prenota[0]; }
	public String getPrenotaURL() { return prenota[1]; }

	public boolean getAccessibile() { return accessibile; }
	/**
	 * Same value as getAccessibile; both names read the one field.
	 */
	public boolean isAccessibile() { return accessibile; }
	public void setAccessibile(boolean accessibile) { this.accessibile = accessibile; }

	public void setAltro(String[] altro) { this.altro = altro; }
	/**
	 * Unlike hasPrenota, both label and value must be non-empty.
	 */
	public boolean hasAltro() { return altro != null && altro.length == 2 && has(altro[0]) && has(altro[1]); }
	public String getAltroLabel() { return altro[0]; }
	public String getAltroValue() { return altro[1]; }

	@Override
	public String toString() {
		// Lists only some fields; discount, links, booking and other details are left out.
		return "ExtraFields [sitoweb=" + sitoweb + ", indirizzo=" + indirizzo + ", latlon=" + latlon
				+ ", telefono=" + telefono + ", email=" + email + ", season=" + Arrays.toString(season)
				+ ", weather=" + Arrays.toString(weather) + ", fasciaprezzo=" + Arrays.toString(fasciaprezzo)
				+ ", photogallery=" + Arrays.toString(photogallery) + "]";
	}
}
