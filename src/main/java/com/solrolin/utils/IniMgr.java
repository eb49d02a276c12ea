/*
 * Loads an INI-style configuration file from the app's assets into one Properties object per
 * section and answers lookups by section and key. getInstance lazily creates one shared instance,
 * and Init must run with a Context before GetProperties can find anything, since the section map
 * starts empty.
 */
package com.solrolin.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class IniMgr {
	private static final String TAG = "IniMgr";
	private static final String INI_FILE = "nd2config.ini";
	private HashMap<String, Properties> sections = new HashMap<String, Properties>();
	
	private static IniMgr instance = null;
	
	public static IniMgr getInstance() {
		if (instance == null)
			instance = new IniMgr();
		
		return instance;
	}

	public void Init(Context context) {
		try {
			InputStream inputStream = context.getResources().getAssets().open(INI_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			
			read(reader);
			reader.close();
		} 
		catch (Exception ex) {
			// Any failure, such as a missing asset, is only printed; the map keeps whatever
			// sections were parsed before the failure.
			ex.printStackTrace();
		}
	}
	
	public String GetProperties(String section, String name) {
		if (section == null || name == null)
			return null;
		
		Properties prop = sections.get(section);
		if (prop == null)
			return null;
		
		// Returns null when the key is absent from an existing section, the same as for an unknown
		// section.
		return prop.getProperty(name);
	}

	private void read(BufferedReader reader) throws IOException
	{
		// Clearing first means a second Init replaces the earlier contents instead of merging with
		// them.
		sections.clear();
		Properties section = null;
		while (true)
		{
			String line = reader.readLine();
			if (line == null)
				break;

			line = line.trim();

			if (line.matches("\\[.*\\]"))
			{
				// For "[net]" this gives section name "net"; a repeated header starts a new, empty
				// Properties that replaces the earlier one.
				String name = line.replaceFirst("\\[(.*)\\]", "$1");
				section = new Properties();
				sections.put(name, section);
				Log.d(TAG, "section -> " + name);
			} 
			else if (line.matches(".*=.*") && section != null)
			{
		        // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; neither side
		        // is trimmed, so "k = v" stores "k " as " v". Lines before any header are skipped.
		        int i = line.indexOf('=');
		        String name = line.substring(0, i);
		        String val = line.substring(i + 1);
		        Log.d(TAG, "name -> " + name + ", value -> " + val);
		        section.setProperty(name, val);
			}
		}
	}
}
