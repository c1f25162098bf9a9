/*
 * Shows the writable USB storage directories found on the device in a list. onCreate sets the
 * layout and runs detection synchronously on the UI thread. VoldorFstab fills the static list
 * either from dev_mount lines of /system/etc/vold.fstab or from a fixed list of common mount
 * paths, then drops entries that are not existing writable directories. That same list object
 * backs the ArrayAdapter, so the rows are the surviving paths in detection order, and nothing is
 * opened or saved afterwards.
 */
package com.alvato.usbdrive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvato.manager.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class ViewUsbMounts extends Activity implements AdapterView.OnItemClickListener {
	public static int count = 0;
	public final int ABOUT = 0;
	public static String[] labels, paths;
	public static String rUsbDir, uUsbDir;
	/**
	 * Separate from UsbDrive's list, but also static, so each detection clears it first.
	 */
	private static ArrayList<String> sVold = new ArrayList<String>();
	String[] mCatchList;
	String USB_TEXT = "usb";
	Main mMain;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.usb_paths);
		usbListViewer();
	}

	public void usbListViewer() {
		ListView usbList = (ListView) findViewById(R.id.usb_list_view);

		// Must run before the adapter is built, since the adapter shows sVold as it stands at that
		// point.
		VoldorFstab();

		// The adapter keeps a reference to sVold rather than a copy of its entries, so a later
		// VoldorFstab changes the rows' backing data.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sVold);
		usbList.setAdapter(arrayAdapter);

		// Clicks reach this anonymous listener, not the activity's own onItemClick.
		usbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				isEnabled(position);
				// position indexes sVold directly, because the rows follow the list order.
				File usbPath = new File(sVold.get(position));
				if (usbPath.isDirectory() && usbPath.canRead()
						&& usbPath.canWrite()) {
				}

			}
		});

	}

	/**
	 * Returns true only when the path cannot be read: a readable "/storage/usb0" gives false.
	 */
	public boolean isEnabled(int position) {
		File usbPath = new File(sVold.get(position));
		if (usbPath.canRead()) {
			return false;

		} else {

			return true;

		}
	}

	/**
	 * Receives no clicks, since the list's listener is the anonymous one above; this body only
	 * satisfies the interface.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	public void launchMe() {
		mMain = new Main();
		mMain.onCreate(null);

	}

	public void VoldorFstab() {
		// Cleared first because the list is static and still holds the previous detection's paths.
		sVold.clear();
		final String VC = "/system/etc/vold.fstab";
		File voldChecker = new File(VC);
		if (voldChecker.exists()) {
			useVoldFile();
		} else {
			usePseudoVold();
		}

	}

	/**
	 * Detection ends after filtering here; the result is only displayed.
	 */
	private void useVoldFile() {
		readVoldFile();
		testAndCleanList();

	}

	/* Emulate a pseudo vold file */
	private void usePseudoVold() {
		usbListCatch();
		testAndCleanList();

	}

	/* Fill ArrayList with pseudo /system/etc/vold.fstab */
	private void usbListCatch() {
		// Entries are checked in this order, which is also the order of the rows shown.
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
			if (!path.exists() || !path.isDirectory() || !path.canWrite()) {
				// Only existing, writable directories stay. remove(i--) steps back so the element
				// shifted into slot i is checked next.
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
				String[] lineElements = line.split("\\s+");
				// The third space- or tab-separated field of a dev_mount line. A shorter line is
				// skipped, so the scan goes on.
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
			// A missing or unreadable file leaves the entries read so far, which may be none, and
			// an empty list shows no rows.
			e.printStackTrace();
		}

	}
}
