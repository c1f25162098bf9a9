/*
 * Checks that ViewUsbMounts lists a present /storage/usb0 mount exactly once, both on the first
 * start and on a second start in the same process, so entries do not pile up across creations.
 */
package com.alvato.usbdrive;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewUsbMountsTest {
	private File made;

	@After
	public void removeMount() {
		Host.delete(made);
	}

	@Test
	public void listsEachMountOnceOnEveryStart() throws Exception {
		made = Host.makeDirs("/storage/usb0");
		// The second pass catches a list that grows each time the screen is created.
		for (int start = 0; start < 2; start++) {
			ViewUsbMounts screen = (ViewUsbMounts) Host.start(new Intent(
					RuntimeEnvironment.getApplication(), ViewUsbMounts.class));
			ListView list = (ListView) screen.findViewById(R.id.usb_list_view);
			assertEquals(Arrays.asList("/storage/usb0"), Host.names(list));
		}
	}
}
