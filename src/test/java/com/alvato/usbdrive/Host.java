/*
 * Test helpers shared by the manager and usbdrive tests. start turns an intent's named component
 * into a Robolectric-built activity, and names reads a ListView's adapter items as strings.
 * makeDirs and delete create device-style folders on the real file system and later remove the
 * branch that was created.
 */
package com.alvato.usbdrive;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as the device would: start the activity that an intent names, read a list on
 * screen, and make and remove the device's folders on this machine.
 */
public final class Host {

	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; its class is loaded by name and checked to
		// be an Activity before Robolectric builds it with that intent.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	/** Makes the folder and returns the topmost one that it had to create, for delete. */
	public static File makeDirs(String path) {
		File top = new File(path);
		// Climbs while the parent is missing, so top is the highest folder mkdirs will add: for
		// "/storage/usb0" with only "/" present, top is "/storage".
		while (!top.getParentFile().exists()) {
			top = top.getParentFile();
		}
		new File(path).mkdirs();
		return top;
	}

	public static void delete(File file) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because a folder must be empty before delete removes it.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
