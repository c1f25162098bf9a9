/*
 * One Robolectric test: it stores a folder path as the "defaultdir" preference, starts the app
 * through its launch intent, and checks the shown list against that folder's sorted names.
 */
package com.alvato.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alvato.usbdrive.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Lists a folder made here, or the one given as -Ddefaultdir=DIR. */
	@Test
	public void launcherListsTheDefaultDir() throws Exception {
		// When the system property is set, that real folder is listed instead of a made one, and
		// the expected names are read from it the same way.
		String dir = System.getProperty("defaultdir");
		if (dir == null) {
			File made = tmp.newFolder("docs");
			new File(made, "a.txt").createNewFile();
			new File(made, "b.txt").createNewFile();
			dir = made.getPath();
		}
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is stored before Main's onCreate reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultdir", dir).commit();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent resolves to Main, so the cast holds, and Host.start has already taken
		// the activity through setup before its list is read.
		List<String> listed = Host.names(((Main) Host.start(launch)).getListView());
		System.out.println("Main lists " + dir + ": " + listed);

		// Listing and then sorting with the same calls as Main gives the same order, so the
		// comparison is exact.
		String[] names = new File(dir).list();
		Arrays.sort(names);
		assertEquals(Arrays.asList(names), listed);
	}
}
