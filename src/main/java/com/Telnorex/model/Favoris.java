/*
 * Represents a favorite that can be sorted by name or by transport type, with the ordering chosen
 * through the shared static tri field. Four constructors fill the display name, its initial and
 * definitive forms, departure, arrival, type and direction. The eight-argument one also derives
 * arrival and initial name when nomInitial is null. compareTo reads tri on every call, so tri must
 * be set before sorting and stay fixed during a sort. tri1 to tri6 map each type code to a rank
 * for the type orderings.
 */
package com.Telnorex.model;

import java.io.Serializable;

public class Favoris implements Comparable<Favoris>,Serializable {
	private static final long serialVersionUID = -3738259756439731844L;
	/**
	 * Shared by every instance: 0 sorts by name, and 1 to 6 pick one of the type rank mappings.
	 * Any other value makes compareTo return -1 for every pair.
	 */
	public static int tri = 0; // system du tri, systeme rotation
	/**
	 * The "" initializer applies only to nomInitial, but every constructor assigns both names
	 * anyway.
	 */
	private String nom,nomInitial = "";
	private String nomDefinitif = "";
	private String depart = "", arriver = "";
	private int type = 0; //0 bus et metro // 1 rer train // 2: amaze
	private String id = "";
	private String direction = "";
	private boolean deplacement = false;
	
	public Favoris(String nom, String depart, String arriver, int type, String direction, String id) {
		this.nom = nom;
		this.nomInitial = nom;
		this.nomDefinitif = nom;
		this.depart = depart;
		this.arriver = arriver;
		this.type = type;
		this.direction = direction;
		this.id = id;
	}

	/**
	 * @return the arriver
	 */
	public String getArriver() {
		return arriver;
	}

	/**
	 * @return the depart
	 */
	public String getDepart() {
		return depart;
	}

	/**
	 * @return the deplacement
	 */
	public boolean getDeplacement() {
		return deplacement;
	}

	/**
	 * @return the direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}

	public String getNomDefinitif() {
		return nomDefinitif;
	}

	/**
	 * @return the nomInitial
	 */
	public String getNomInitial() {
		return nomInitial;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param nom the nom to set
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}
	
	public String toString() {
		return "'NOM':" + nom + ", 'DEPART':" + depart + ", 'ARRIVE':" + arriver + ", 'TYPE':" + type + ", 'ID':" + id
				+ ", 'DIRECTION':" + direction;
	}

	/**
	 * With tri set to 3, a type 1 favorite (rank 0) sorts before type 2 (rank 1), which sorts
	 * before type 0 (rank 2). Equal types compare as 0.
	 */
	@Override
	public int compareTo(Favoris favoris) {
		switch (tri) {
		case 0:
			// This ordering is case-insensitive, and a null nom on either side throws
			// NullPointerException.
			return this.getNom().compareToIgnoreCase(favoris.getNom());
		case 1:
			return Integer.compare(tri1(this.type), tri1(favoris.type));
		case 2:
			return Integer.compare(tri2(this.type), tri2(favoris.type));
		case 3:
			return Integer.compare(tri3(this.type), tri3(favoris.type));
		case 4:
			return Integer.compare(tri4(this.type), tri4(favoris.type));
		case 5:
			return Integer.compare(tri5(this.type), tri5(favoris.type));
		case 6:
			return Integer.compare(tri6(this.type), tri6(favoris.type));
		}
		return -1;
	}

	//Constructeur amaze (type 2)
	public Favoris(String id, String nom, String direction) { 
		this.nom = nom;
		this.nomInitial = nom;
		// For example, nom "Gare" with id "12" gives "Gare12", while nom and nomInitial stay
		// "Gare".
		this.nomDefinitif = nom + id;
		this.type = 2;
		this.id = id;
		this.depart = nom;
		this.arriver = "";
		this.direction = direction;
	}

 	/**
 	 * Every field is taken as given, except that a null nomInitial makes the type decide how
 	 * arrival and initial name are rebuilt.
 	 */
 	public Favoris(String nom, String nomInitial, String nomDefinitif, String depart, String arriver, int type,
			String direction, String id) {
		this.nomDefinitif = nomDefinitif;
		this.nom = nom;
		this.nomInitial = nomInitial;
		this.depart = depart;
		this.arriver = arriver;
		this.type = type;
		this.direction = direction;
		this.id = id;
		
		if (nomInitial == null) {
			if (type == 0) {
				try {
					// The arrival is the text inside the first parentheses of nomDefinitif, so
					// "Ligne 42 (Opera)" gives "Opera". Without a "(" the index throws and arrival
					// becomes "".
					this.arriver = nomDefinitif.split("\\(")[1].split("\\)")[0];
				} catch (Exception e) {
					this.arriver = "";
				}
				this.nomInitial = this.nomDefinitif;
			} else if (type == 1) {
				// Type 1 departures containing "rerA" or "rerB" take the direction as arrival.
				// Both branches set nomInitial to nomDefinitif.
				if (depart.contains("rerA") || depart.contains("rerB")) {
					this.arriver = direction;
					this.nomInitial = this.nomDefinitif;
				} else {
					this.nomInitial = this.nomDefinitif;
				}
			} else if (type == 2) {
				// Type 2 uses the departure as the initial name. Any other type leaves nomInitial
				// null.
				this.nomInitial = depart; 
			}
		}
	}

	//Constructeur sans bool
	public Favoris(String nom, String depart, int type, String arriver) {
		// Direction and id keep their "" initializers in this constructor.
		this.nom = nom;
		this.nomInitial = nom;
		this.nomDefinitif = nom;
		this.depart = depart;
		this.type = type;
		this.arriver = arriver;
	}
	
	//Rang du type : 0 -> 0, 1 -> 1, 2 -> 2
	public int tri1(int i) {
		// Type codes outside 0 to 2 fall through to rank 0 in every triN, tying with whichever
		// type that mapping ranks first.
		switch (i) {
		case 0: return 0;
		case 1: return 1;
		case 2: return 2;
		}

		return 0;
	}

	//Rang du type : 0 -> 0, 1 -> 2, 2 -> 1
	public int tri2(int i) {
		switch (i) {
			case 0: return 0;
			case 1: return 2;
			case 2: return 1;
		}

		return 0;
	}

	//Rang du type : 0 -> 2, 1 -> 0, 2 -> 1
	public int tri3(int i) {
		switch (i) {
			case 0: return 2;
			case 1: return 0;
			case 2: return 1;
		}

		return 0;
	}

	//Rang du type : 0 -> 1, 1 -> 0, 2 -> 2
	public int tri4(int i) {
		switch (i) {
			case 0: return 1;
			case 1: return 0;
			case 2: return 2;
		}

		return 0;
	}

	//Rang du type : 0 -> 2, 1 -> 1, 2 -> 0
	public int tri5(int i) {
		switch (i) {
			case 0: return 2;
			case 1: return 1;
			case 2: return 0;
			}

		return 0;
	}

	//Rang du type : 0 -> 1, 1 -> 2, 2 -> 0
	public int tri6(int i) {
		switch (i) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 0;
		}

		return 0;
	}
}
