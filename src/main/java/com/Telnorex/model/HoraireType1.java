/*
 * Parcelable departure entry holding a direction and a wait-time string, ordered by the numbers
 * found in the time text. compareTo extracts up to two integers from each time and compares the
 * first, then the second. The Parcel constructor reads direction and then time, the order
 * writeToParcel writes them, and CREATOR rebuilds instances through it.
 */
package com.Telnorex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represente un horaire avec une direction et le temps d'attente
 */

public class HoraireType1 implements Comparable<HoraireType1>, Parcelable {
	protected String time;
	protected String direction;

	public HoraireType1(String direction, String time) {
		// Removes both the HTML entity and the U+00A0 character forms of non-breaking space. A
		// null direction throws NullPointerException.
		this.direction = direction.replace("&nbsp;", "").replace("\u00a0", "");
		this.time = time;
	}

	/**
	 * Returns the first two digit runs, with 0 for any that are missing. For example, "3 min"
	 * gives {3, 0}, "12h05" gives {12, 5}, and text with no digits gives {0, 0}. A run too large
	 * for an int throws NumberFormatException.
	 */
	private int[] getNumber(String text){
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(text);
		int[] numbers = {0, 0};

		if(m.find()) {
			numbers[0] = Integer.parseInt(m.group());
			if(m.find()) {
				numbers[1] = Integer.parseInt(m.group());
			}
		}
		return numbers;
	}
	public String getDirection() {
		return this.direction;
	}

	public String getTime() {
		return this.time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(direction);
		dest.writeString(time);
	}

	@Override
	public int compareTo(HoraireType1 other) {
		// For example, "2 min" against "10 min" compares 2 with 10 and returns -1. Time strings
		// that contain no digits all compare equal to one another.
		int[] thisNumbers = getNumber(this.getTime());
		int[] otherNumbers = getNumber(other.getTime());

		if(thisNumbers.length == 2 && otherNumbers.length == 2) {
			if(thisNumbers[0] != otherNumbers[0]) return thisNumbers[0] < otherNumbers[0] ? -1 : 1;
			else if(thisNumbers[1] != otherNumbers[1]) return thisNumbers[1] < otherNumbers[1] ? -1 : 1;
			else return 0;
		} else return -1;
	}

	public static final Creator<HoraireType1> CREATOR = new Creator<HoraireType1>() {
		@Override
		public HoraireType1 createFromParcel(Parcel in) {
			return new HoraireType1(in);
		}

		@Override
		public HoraireType1[] newArray(int size) {
			return new HoraireType1[size];
		}
	};

	protected HoraireType1(Parcel in) {
		direction = in.readString();
		time = in.readString();
	}
}
