package com.Telnorex.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportExport {
	/**
	 * Reads "sauvegarde" in the Telnorex folder on external storage and parses it as one JSON
	 * object. Line breaks are dropped when joining lines. Returns null on a missing file, a read
	 * error or invalid JSON.
	 */
	public static JSONObject Restaurer()
	{
		try {
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Telnorex");
			path.mkdirs();
		    File file = new File(path,"sauvegarde");
		    FileReader fileReader = new FileReader(file);
			BufferedReader br = new BufferedReader(fileReader);
	    
			String alldata = "";
			String line = null;
			do {
				line = br.readLine();
				if (line == null) {
					break;
				} else {
					alldata = alldata + line;
				}
			} while (true);
			br.close();
			return new JSONObject(alldata);
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return null;
	}
	/**
	 * Overwrites the same file with the JSON text of store. Any exception only turns into a false
	 * return.
	 */
	public static boolean Sauver(JSONObject store) {
		try {
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Telnorex");
			path.mkdirs();
		    File file = new File(path,"sauvegarde");
		    FileWriter fileWriter = new FileWriter(file);
		    BufferedWriter out = new BufferedWriter(fileWriter);
		    out.write(store.toString());
			out.close();
			fileWriter.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
