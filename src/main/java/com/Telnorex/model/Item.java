package com.Telnorex.model;

public class Item implements Comparable<Item> {
	private String libelle;
	private final float lat;
	private final float log;
	private final String listLigne;

	private Type type;

	public Item(String lib, float lat, float log, String lignes) {

		this.libelle = lib;
		this.lat = lat;
		this.log = log;
		// Runs of two to six slashes become one. Replacing the longest run first matters, since
		// doing "//" first would turn "////" into "//".
		this.listLigne = lignes.replace("//////", "/").replace("/////", "/").replace("////", "/").replace("///", "/").replace("//", "/");
		// Tram lines count as METRO. Anything without "tram" or "metro" is BUS.
		this.type = !(listLigne.contains("tram") || listLigne.contains("metro")) ? Type.BUS : Type.METRO;

	}

	public Item(String lib, float lat, float log) {
		this.libelle = lib;
		this.lat = lat;
		this.log = log;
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
		return this.log;
	}

	public Type getType(){
		return this.type;
	}
	@Override
	public int compareTo(Item other) {
		return 0;
	}

	public enum Type {
		BUS, METRO, TRANSILIEN
	}

}
