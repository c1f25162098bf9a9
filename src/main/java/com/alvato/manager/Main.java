/*
 * Reads the folder path from the default shared preferences once, at creation, and shows that
 * folder's entry names in sorted order as a plain one-line-per-item list.
 */
package com.alvato.manager;

import android.app.ListActivity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.Arrays;

/**
 * The launcher: lists the names in the "defaultdir" preference's folder, "/" when it is unset.
 */
public class Main extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String dir = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("defaultdir", "/");
		String[] names = new File(dir).list();
		// File.list returns null when the path is missing, is not a folder or cannot be read, so
		// an empty array gives an empty list.
		if (names == null) {
			names = new String[0];
		}
		Arrays.sort(names);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}
}
