/*
 * Builds a fresh lookup table from bus line labels to replacement codes on each call, so a caller
 * may change its copy without touching others.
 */
package com.Telnorex.util;

import java.util.Hashtable;

public class BusReplace {
	public static Hashtable<String, String> bus_speciaux()
	{
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		// Keys match exactly and case-sensitively, so ORLY, ORLYBUS and ORLY BUS are three
		// separate entries; Hashtable allows no null key or value.
		hashtable.put("208A","208");
		hashtable.put("215","4891");
		hashtable.put("488","228495");
		hashtable.put("485","229010");
		hashtable.put("TUC","B574");
		hashtable.put("TUVIM","234355");
		hashtable.put("MONTMAR","BMMB");
		hashtable.put("ORLY","BORY");
		hashtable.put("ORLYBUS","BORY");
		hashtable.put("BALABUS","209781");
		hashtable.put("TUB","191777");
		hashtable.put("559","4753");
		hashtable.put("TILLBUS","181525");
		hashtable.put("T3","110232");
		hashtable.put("571","BSUBB");
		hashtable.put("COLOMBE","141411");
		hashtable.put("MONTBUS","178807");		
		hashtable.put("582","829");		
		hashtable.put("486","229280");		
		hashtable.put("BB","4509");		
		hashtable.put("AMI","157800");		
		hashtable.put("320B","B320");		
		// A value may itself be a key: 559A maps to 559, which the table maps to 4753, but a
		// single get returns only 559.
		hashtable.put("559A","559");	
		hashtable.put("MM18","B8");		
		hashtable.put("ROISSY","BROY");		
		// A second put of a key replaces its value; this and the second 582 put store the same
		// value as before, so the table is unchanged.
		hashtable.put("ORLY","BORY");
		hashtable.put("TGR","B580");
		hashtable.put("ORLY BUS","444");
		hashtable.put("372","31684");
		hashtable.put("467","209765");
		hashtable.put("421","191751");
		hashtable.put("487","229298");
		hashtable.put("487A","229298");
		hashtable.put("487B","229298");
		hashtable.put("487C","229298");
		hashtable.put("487ABC","229298");
		hashtable.put("582","829");
		hashtable.put("546","4911");
		hashtable.put("589","170904");
		hashtable.put("V1","65771");
		hashtable.put("V2","176067");
		hashtable.put("V3","68352");
		hashtable.put("V4","174941");
		hashtable.put("V5","65773");
		hashtable.put("V6","65772");
		hashtable.put("V7","4709");
		hashtable.put("492","229057");
		hashtable.put("520","188351");
		hashtable.put("545","214653");
		return hashtable;
	}
}
