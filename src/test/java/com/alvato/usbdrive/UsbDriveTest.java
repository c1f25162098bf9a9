/*
 * Runs UsbDrive on a Robolectric device whose storage paths are real folders on this machine. Each
 * test then checks the "defaultdir" preference that UsbDrive leaves and the Main screen it starts
 * next. Tests create mount folders or a vold.fstab through Host.makeDirs and record the topmost
 * created folder in made. The After method deletes those folders so that later tests start without
 * them.
 */
package com.alvato.usbdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvato.manager.Main;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbDriveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Top folders returned by makeDirs; only these are removed after each test.
	 */
	private final List<File> made = new ArrayList<File>();

	@After
	public void removeDeviceFolders() {
		for (File top : made) {
			Host.delete(top);
		}
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts UsbDrive, ends its 2 s wait early, and starts what it relaunches. */
	private Main detect() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UsbDrive drive = (UsbDrive) Host.start(new Intent(app, UsbDrive.class));
		// Reads the private usbWait thread by reflection and interrupts it so the test does not
		// sit out the delay; join caps the wait at ten seconds.
		Field usbWait = UsbDrive.class.getDeclaredField("usbWait");
		usbWait.setAccessible(true);
		Thread detection = (Thread) usbWait.get(drive);
		detection.interrupt();
		detection.join(10000);
		// UsbDrive must be finishing once detection ends; the intent it started is taken from its
		// shadow and built as Main.
		assertTrue(drive.isFinishing());
		return (Main) Host.start(shadowOf(drive).getNextStartedActivity());
	}

	@Test
	public void knownPathBecomesTheDefaultDir() throws Exception {
		made.add(Host.makeDirs("/storage/usb0"));
		new File("/storage/usb0/song.mp3").createNewFile();

		Main main = detect();

		assertEquals("/storage/usb0", prefs().getString("defaultdir", null));
		assertEquals(Arrays.asList("song.mp3"), Host.names(main.getListView()));
	}

	@Test
	public void aLaterRunTakesTheFirstMountThatExistsThen() throws Exception {
		// The first run sees only /storage/usbdisk; the second also sees /storage/usb0 and stores
		// it, so the value from the first run is replaced.
		made.add(Host.makeDirs("/storage/usbdisk"));
		detect();
		made.add(Host.makeDirs("/storage/usb0"));

		detect();

		assertEquals("/storage/usb0", prefs().getString("defaultdir", null));
	}

	@Test
	public void voldFstabUsbMountBecomesTheDefaultDir() throws Exception {
		File sdcard = tmp.newFolder("sdcard");
		File usb = tmp.newFolder("usbdisk");
		made.add(Host.makeDirs("/system/etc"));
		// The usbdisk mount line carries ":1" after its path, and the stored value is expected
		// without it; the sdcard line must not be chosen.
		Files.write(new File("/system/etc/vold.fstab").toPath(), ("# vold\n"
				+ "dev_mount sdcard " + sdcard + " auto /devices/platform/mmc\n"
				+ "dev_mount usbdisk " + usb + ":1 auto /devices/platform/usb\n")
				.getBytes(StandardCharsets.UTF_8));

		detect();

		assertEquals(usb.getPath(), prefs().getString("defaultdir", null));
	}

	@Test
	public void noCandidateRemovesTheDefaultDir() throws Exception {
		// A value is stored first so the test shows that detection removes the key rather than
		// just leaving it unset.
		prefs().edit().putString("defaultdir", "/tmp").commit();

		detect();

		assertFalse(prefs().contains("defaultdir"));
	}
}
