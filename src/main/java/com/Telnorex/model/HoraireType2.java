package com.Telnorex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represente un horaire avec une direction, le temps d'attente, une voie et les dessertes
 */

public class HoraireType2 extends HoraireType1 {
	private String id;
	private String voie;
	private List<HoraireType1> desserts = new ArrayList<>();

	public HoraireType2(String direction, String voie, String id, String time, List<HoraireType1> desserts) {
		super(direction,time);
		this.id = id;
		this.voie = voie;
		// The given list is kept by reference, not copied. getDesserts returns a fresh copy on
		// each call.
		this.desserts = desserts;
	}

	public ArrayList<HoraireType1> getDesserts() {
		return new ArrayList<>(desserts);
	}

	public String getId() {
		return this.id;
	}

	public String getVoie() {
		return this.voie;
	}

	/**
	 * Without stops, desserts stays the empty list from its initializer.
	 */
	public HoraireType2(String direction, String voie, String id, String time) {
		super(direction,time);
		this.id = id;
		this.voie = voie;
	}
}
