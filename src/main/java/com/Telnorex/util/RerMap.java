/*
 * Static lookup tables filled by static initialisers when the class loads. mapLines maps a line
 * letter to a LineItem of direction ids, and getDir reads it. map maps a station name to a stop
 * id. Both are public, non-final Hashtables, so any caller can replace or change them. A lookup
 * with a name spelled differently from the keys (accents, spaces, hyphens) gets null from map.
 */
package com.Telnorex.util;

import com.Telnorex.model.LineItem;

import java.util.Hashtable;

/**
 * RER A and B lookup tables, as MetroMap: line -> directions, station name (as in gare_tous
 * without its tag) -> stop id.
 */
public class RerMap {

	public static Hashtable<String, LineItem> mapLines;

	static {
		mapLines=new Hashtable<>();
		mapLines.put("A",new LineItem("141","142","77"));
		mapLines.put("B",new LineItem("143","144","78"));
	}

	// "A" selects the A direction, any other value the R direction; unknown lines give ""
	public static String getDir(String ligne, String sens){
		if (mapLines.containsKey(ligne)) {
			if (sens.equals("A"))
				return mapLines.get(ligne).getaDir();
			else
				return mapLines.get(ligne).getrDir();
		}
		else
			return "";
	}

	public static Hashtable<String, String> map;
	// station name -> id
	static {
		map=new Hashtable<>();
		// Keys must match the station names exactly, accents and spaces included.
		map.put("Saint-Germain-en-Laye","8101");
		map.put("Le Vésinet - Le Pecq","8102");
		map.put("Chatou - Croissy","8103");
		map.put("Rueil-Malmaison","8104");
		map.put("Nanterre - Préfecture","8105");
		map.put("La Défense","12");
		map.put("Charles de Gaulle - Etoile","19");
		map.put("Auber","8106");
		map.put("Châtelet - Les Halles","173");
		map.put("Gare de Lyon","16");
		map.put("Nation","9");
		map.put("Vincennes","8107");
		map.put("Val de Fontenay","8108");
		map.put("Noisy-le-Grand - Mont d'Est","8109");
		map.put("Torcy","8110");
		map.put("Marne-la-Vallée Chessy","8111");
		map.put("Joinville-le-Pont","8112");
		map.put("Saint-Maur - Créteil","8113");
		map.put("Boissy-Saint-Léger","8114");

		map.put("Aéroport Charles de Gaulle 2 TGV","8201");
		map.put("Aéroport Charles de Gaulle 1","8202");
		map.put("Mitry - Claye","8203");
		map.put("Aulnay-sous-Bois","8204");
		map.put("Le Bourget","375");
		map.put("La Plaine - Stade de France","8205");
		map.put("Gare du Nord","582");
		// The same name and id are put again for line B; the second put replaces the value with an
		// equal one, so the map keeps a single entry.
		map.put("Châtelet - Les Halles","173");
		map.put("Saint-Michel Notre-Dame","8206");
		map.put("Luxembourg","8207");
		map.put("Port-Royal","8208");
		map.put("Denfert-Rochereau","178");
		map.put("Cité Universitaire","380");
		map.put("Bourg-la-Reine","8209");
		map.put("Robinson","8210");
		map.put("Massy - Palaiseau","8211");
		map.put("Orsay-Ville","8212");
		map.put("Saint-Rémy-lès-Chevreuse","8213");
	}
}
