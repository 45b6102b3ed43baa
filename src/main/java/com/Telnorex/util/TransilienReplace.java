/*
 * Builds on each call a new table from station names, as written in display text, to short codes;
 * lookups need the name exactly, spacing and case included.
 */
package com.Telnorex.util;

import java.util.Hashtable;

public class TransilienReplace {
	public static final Hashtable<String, String> transilien_forme1()
	{
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("Gare St Lazare - Paris St Lazare", "PSL");
		hashtable.put("Gare du Nord - Paris Nord", "GDS");
		hashtable.put("Conflans Sainte Honorine", "CSH");
		hashtable.put("Gare de Lyon - Paris Gare de Lyon", "PAA");
		hashtable.put("Gare de l'Est - Paris Est", "PE");
		hashtable.put("Gare Montparnasse - Paris Montparnasse", "PMP");
		hashtable.put("Aeroport CDG 1", "RSY");
		hashtable.put("Aeroport CDG 2 TGV", "RYR");
		hashtable.put("St Ouen", "SOS");
		hashtable.put("St Ouen l'Aumone", "SOA");
		hashtable.put("Le Stade", "LSD");
		hashtable.put("Evry", "EVR");
		hashtable.put("Dourdan", "D");
		hashtable.put("Saint-Cloud", "SCD");
		// Same station name as the RerReplace entry, but this key carries the [rerA] suffix, so
		// only text with the suffix maps to Etoile.
		hashtable.put("Charles de Gaulle - Etoile [rerA]", "Etoile");
		hashtable.put("Issy", "ISY");
		hashtable.put("Meudon", "MDN");
		hashtable.put("Villeneuve Saint Georges", "VSG");
		hashtable.put("Stade de France Saint Denis", "SFD");
		// The escape is è, so the key must hold that accented letter to match.
		hashtable.put("Breuillet Bruy\u00e8res le chatel", "BIH");
		hashtable.put("Ivry sur Seine", "IV");
		hashtable.put("Ablon", "ABL");
		hashtable.put("Argenteuil", "ARW");
		hashtable.put("Arpajon", "ARP");
		hashtable.put("Coignieres", "CGW");
		hashtable.put("Colombes", "CBK");
		hashtable.put("Etampes", "ETP");
		hashtable.put("Gagny", "GN");
		hashtable.put("Igny", "IGY");
		hashtable.put("Osny", "OSN");
		hashtable.put("Saint-Denis", "SDE");
		// Short keys still need a whole-name match; get never finds a substring.
		hashtable.put("Us", "US");
		hashtable.put("Versailles R. Droite", "VRD");
		hashtable.put("Versailles R. Gauche", "VRG");
		hashtable.put("Invalides", "INV");
		hashtable.put("Auber", "AUU");
		hashtable.put("Boissy Saint Leger", "BXR");
		hashtable.put("Champigny", "CGJ");
		// Three spaces between the words make this a key distinct from the two Etoile keys above,
		// with its own code.
		hashtable.put("Charles de Gaulle   Etoile", "CGP");
		hashtable.put("Le Parc de Saint Maur", "PXO");
		hashtable.put("Orangis bois de l'Epine", "OBP");
		return hashtable;
	}
}
