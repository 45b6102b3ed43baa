/*
 * Map point with a label, float coordinates and a slash-separated line list, classified as BUS,
 * METRO or TRANSILIEN. The four-argument constructor derives the type from the line text, while
 * the three-argument one fixes both list and type to transilien. The getters widen the float
 * coordinates to double.
 */
package com.Telnorex.model;

public class Item implements Comparable<Item> {
	private String libelle;
	private final float lat;
	private final float lon;
	private final String listLigne;

	private Type type;

	public Item(String libelle, float lat, float lon, String lignes) {

		this.libelle = libelle;
		this.lat = lat;
		this.lon = lon;
		// Repeated slashes are replaced with the longest pattern first, so "a///b" becomes "a/b".
		this.listLigne = lignes.replace("//////", "/").replace("/////", "/").replace("////", "/").replace("///", "/").replace("//", "/");
		// Line text containing "tram" or "metro" gives METRO and anything else gives BUS, so tram
		// stops count as METRO.
		this.type = !(listLigne.contains("tram") || listLigne.contains("metro")) ? Type.BUS : Type.METRO;

	}

	public Item(String libelle, float lat, float lon) {
		this.libelle = libelle;
		this.lat = lat;
		this.lon = lon;
		this.listLigne = "transilien";
		this.type = Type.TRANSILIEN;
	}

	public String getLibelle() { return this.libelle; }

	public double getMLatitude() {
		return this.lat;
	}

	public String getMLignes(){
		return this.listLigne;
	}

	public double getMLongitude() {
		return this.lon;
	}

	public Type getType(){
		return this.type;
	}
	@Override
	public int compareTo(Item other) {
		// Every pair compares as equal.
		return 0;
	}

	public enum Type {
		BUS, METRO, TRANSILIEN
	}

}
