/*
 * Builds a new one-entry table mapping a station name to a shorter name on each call.
 */
package com.Telnorex.util;

import java.util.Hashtable;

public class RerReplace {
	public static final Hashtable<String, String> transilien_forme1()
	{
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("Charles de Gaulle - Etoile", "Etoile");
		return hashtable;
	}
}
