/*
 * Finds a writable USB storage directory, saves it as the preferred starting folder and relaunches
 * the app's main entry. onCreate starts a worker thread that waits two seconds and then, holding
 * the shared candidate list, runs VoldorFstab. Candidates come either from dev_mount lines of
 * /system/etc/vold.fstab or from a fixed list of common mount paths. They are filtered down to
 * writable directories, and the first survivor goes to launchBrowser, which writes the
 * "defaultdir" preference, finishes this activity and starts the app again.
 */
package com.alvato.usbdrive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.alvato.manager.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class UsbDrive extends Activity {
	public static int count = 0;
	public static String[] labels, paths;
	/**
	 * rUsbDir is set only by openUsbGetter, to the chosen directory plus "/usbfm.verify".
	 */
	public static String rUsbDir, uUsbDir;
	/**
	 * Static, so it outlives this activity within the process: each run clears it first, and runs
	 * take turns on it.
	 */
	private static ArrayList<String> sVold = new ArrayList<String>();
	private static ArrayList<String[]> mCatchList = new ArrayList<String[]>();
	String USB_TEXT = "usb";
	Main mMain;
	private Thread usbWait;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Detection runs off the UI thread, so launchBrowser, finish and startActivity are all
		// reached from this worker thread.
		usbWait = new Thread() {

			@Override
			public void run() {
				try {
					// wait needs this thread object's monitor. An interrupt ends the two-second
					// pause early; it is ignored and detection still runs.
					synchronized (this) {
						wait(2000);
					}
				} catch (InterruptedException ex) {
				}
				// Locking the static list makes detections from several UsbDrive instances run one
				// after another, since each one clears and refills it.
				synchronized (sVold) {
					VoldorFstab();
				}
			}
		};

		usbWait.start();
	}

	protected void launchBrowser(String usUsbDir) {
		File usbDirFile = new File(usUsbDir);
		// The parent of rUsbDir is the detected directory itself: "/storage/usb0/usbfm.verify"
		// stores "/storage/usb0". For the "/" fallback, getParent returns null.
		final String parent = usbDirFile.getParent();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("defaultdir", parent);
		editor.apply();
		finish();
		reStart();

	}

	private void reStart() {
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		// CLEAR_TOP removes activities above an existing instance of the launch activity in the
		// task, so that instance comes to the front.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void VoldorFstab() {
		// Cleared first because the list is static and still holds the previous run's results.
		sVold.clear();
		final String VC = "/system/etc/vold.fstab";
		File voldChecker = new File(VC);
		if (voldChecker.exists()) {
			useVoldFile();
		} else {
			usePseudoVold();
		}

	}

	private void useVoldFile() {
		readVoldFile();
		testAndCleanList();
		openUsbGetter();
	}

	/* Emulate a pseudo vold file */
	private void usePseudoVold() {
		usbListCatch();
		testAndCleanList();
		openUsbGetter();
	}

	/* Fill ArrayList with pseudo /system/etc/vold.fstab */
	private void usbListCatch() {
		sVold.add("storage");
		sVold.add("/storage/usb");
		sVold.add("/storage/usb0");
		sVold.add("/storage/usba");
		sVold.add("/storage/usb1");
		sVold.add("/storage/usbdisk");
		sVold.add("/storage/usbdisk0");
		sVold.add("/storage/usbdisk1");
		sVold.add("/storage/usbdrive");
		sVold.add("/storage/usbdrive0");
		sVold.add("/storage/usbdriveb");
		sVold.add("/storage/usb_drive");
		sVold.add("/storage/usbStorage");
		sVold.add("/storage/usbStorage0");
		sVold.add("/storage/usbStorage1");
		sVold.add("/storage/usbStorageA");
		sVold.add("/storage/UsbDrive1");
		sVold.add("/storage/usbstick");
		sVold.add("/storage/usbdiska");
		sVold.add("/storage/usbdata");
		sVold.add("/storage/usbdiskb");
		sVold.add("/sdcard/usbStorage/%s");
		sVold.add("/sdcard/usbStorage/sda");
		sVold.add("/sdcard/usbStorage/sda1");
		sVold.add("/sdcard/usbStorage/sda2");
		sVold.add("/sdcard/usbStorage/sda3");
		sVold.add("/sdcard/usbStorage/usb");
		sVold.add("/sdcard/usbStorage/usb1");
		sVold.add("/sdcard/usbStorage/usb2");
		sVold.add("/sdcard/usbStorage/usb3");
		sVold.add("/storage/usbStorage/sda");
		sVold.add("/storage/usbStorage/sda1");
		sVold.add("/storage/usbStorage/sda2");
		sVold.add("/storage/usbStorage/sda3");
		sVold.add("/storage/usbStorage/usb");
		sVold.add("/storage/usbStorage/usb1");
		sVold.add("/storage/usbStorage/usb2");
		sVold.add("/storage/usbStorage/usb3");

	}

	private static void testAndCleanList() {
		for (int i = 0; i < sVold.size(); i++) {
			String voldPath = sVold.get(i);
			File path = new File(voldPath);
			// Only existing, writable directories stay. remove(i--) steps back so the element
			// shifted into slot i is checked next. A relative entry such as "storage" resolves
			// against the process working directory.
			if (!path.exists() || !path.isDirectory() || !path.canWrite()) {
				sVold.remove(i--);
			}
		}
	}

	/* Read /system/etc/vold.fstab */
	public void readVoldFile() {
		try {
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (!line.startsWith("dev_mount")) {
					continue;
				}
				// Fields are split on spaces or tabs. A dev_mount line with fewer than three fields
				// is skipped, so the scan goes on to later lines.
				String[] lineElements = line.split("\\s+");
				if (lineElements.length < 3) {
					continue;
				}
				String element = lineElements[2];
				if (element.contains(":")) {
					// Drops a ":" suffix: "/mnt/usb:auto" becomes "/mnt/usb".
					element = element.substring(0, element.indexOf(":"));
				}
				// The match on "usb" ignores case, and a path already listed is not added twice.
				if (element.toLowerCase().contains(USB_TEXT.toLowerCase())) {

					if (!sVold.contains(element)) {
						sVold.add(element);
					}

				}
			}
			scanner.close();
		} catch (Exception e) {
			// Any failure, such as a missing or unreadable file, leaves the entries read so far in
			// the list.
			e.printStackTrace();
		}

	}

	/* Test to see if usb can be accessed */
	private void openUsbGetter() {
		try {
			// With no candidate left, get(0) throws and the catch falls back to
			// launchBrowser("/"). A first entry that fails the read check launches nothing, and
			// the activity stays open.
			File usbPath = new File(sVold.get(0));
			if (usbPath.isDirectory() && usbPath.canRead()
					&& usbPath.canWrite()) {
				rUsbDir = usbPath + "/usbfm.verify";
				launchBrowser(rUsbDir);
			}
		}

		catch (Exception e) {
			launchBrowser("/");
			e.printStackTrace();
		}
	}

	private void waitForUsbClose() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is needed because the home screen is started from the application context, not
		// from an activity.
		UsbApp.getContext().startActivity(startMain);
	}
}
