/*
 * Extends the departure entry with an id, a track (voie) and a list of served stops held as
 * HoraireType1 items. The Parcel form writes id, voie and the stop list after the parent's fields,
 * and this class's own CREATOR reads them back in that order.
 */
package com.Telnorex.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represente un horaire avec une direction, le temps d'attente, une voie et les dessertes
 */

public class HoraireType2 extends HoraireType1 {
	private String id;
	private String voie;
	/**
	 * The four-argument constructor keeps this empty list. The five-argument one replaces it with
	 * the caller's list, which may be null.
	 */
	private List<HoraireType1> desserts = new ArrayList<>();

	public HoraireType2(String direction, String voie, String id, String time, List<HoraireType1> desserts) {
		super(direction,time);
		this.id = id;
		this.voie = voie;
		this.desserts = desserts;
	}

	/**
	 * Returns a new list, so callers cannot change the stored list through it. A null stop list
	 * throws NullPointerException here.
	 */
	public ArrayList<HoraireType1> getDesserts() {
		return new ArrayList<>(desserts);
	}

	public String getId() {
		return this.id;
	}

	public String getVoie() {
		return this.voie;
	}

	public HoraireType2(String direction, String voie, String id, String time) {
		super(direction,time);
		this.id = id;
		this.voie = voie;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields of HoraireType1 first, then these, in the order the Parcel constructor reads them.
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeString(voie);
		dest.writeTypedList(desserts);
	}

	public static final Creator<HoraireType2> CREATOR = new Creator<HoraireType2>() {
		@Override
		public HoraireType2 createFromParcel(Parcel in) {
			return new HoraireType2(in);
		}

		@Override
		public HoraireType2[] newArray(int size) {
			return new HoraireType2[size];
		}
	};

	protected HoraireType2(Parcel in) {
		super(in);
		id = in.readString();
		voie = in.readString();
		// createTypedArrayList rebuilds each stop through HoraireType1.CREATOR, so every stop
		// comes back as a plain HoraireType1 even if a subclass was written.
		desserts = in.createTypedArrayList(HoraireType1.CREATOR);
	}
}
