/*
 * Robolectric tests of PermsFx, the screen that shows a file's name, mode, md5 and permission
 * checkboxes and applies the ticked boxes. AsyncTask work goes to a paused executor. That lets
 * open start the screen and attach a listener before running the background tasks and draining the
 * main looper. Every result is therefore on screen before the assertions run.
 */
package com.alvato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvato.usbdrive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

/** Runs on the stat stand-in at /data/data/com.alvato.usbdrive/files/stat (see README). */
@RunWith(RobolectricTestRunner.class)
public class PermsFxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Holds AsyncTask work until runAll, so the test decides when background results arrive.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private PermsFx screen;
	private final List<Thread> boxThreads = new ArrayList<Thread>();

	@Before
	public void holdBackgroundTasks() {
		// Must run before any activity starts, so every task PermsFx creates lands on the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Opens the screen for a path and lets its stat and md5 tasks finish. */
	private void open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermsFx.class)
				.putExtra("FILE_NAME", path);
		screen = Robolectric.buildActivity(PermsFx.class, intent).setup().get();
		((CheckBox) screen.findViewById(R.id.urcb)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					// Records the thread of each change to the user-read box; it is attached
					// before the tasks run, so it sees the tick made when the mode result arrives.
					public void onCheckedChanged(CompoundButton box, boolean checked) {
						boxThreads.add(Thread.currentThread());
					}
				});
		// Runs the held stat and md5 tasks, then idles the main looper so their posted results
		// reach the views.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean ticked(int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	@Test
	public void showsTheModeAndAppliesTheTickedBoxes() throws Exception {
		File file = tmp.newFile("notes.txt");
		Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		// The mode is set explicitly so the expected "-rw-r--r--" and 0644 do not depend on this
		// machine's default permissions.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));

		open(file.getPath());

		assertEquals("NOTES.TXT", text(R.id.name_label));
		assertEquals("-rw-r--r--", text(R.id.permission1).trim());
		// The expected hex digest of the five bytes written above.
		assertEquals("5d41402abc4b2a76b9719d911017c592", text(R.id.md5fiver));
		assertTrue(ticked(R.id.urcb) && ticked(R.id.uwcb) && !ticked(R.id.uecb));
		// The user-read box changes exactly once and on the test thread, which is the main thread
		// under Robolectric, so the tick happens on the UI side and not inside the background
		// task.
		assertEquals(List.of(Thread.currentThread()), boxThreads);
		assertTrue(ticked(R.id.grcb) && !ticked(R.id.gwcb) && !ticked(R.id.gecb));
		assertTrue(ticked(R.id.orcb) && !ticked(R.id.owcb) && !ticked(R.id.oecb));
		assertFalse(ticked(R.id.sucb) || ticked(R.id.sgcb) || ticked(R.id.sbcb));
		// The four digit labels concatenate to the octal mode: special 0, user 6 (read 4 + write
		// 2), group 4 and other 4.
		assertEquals("0644", text(R.id.specialNumval) + text(R.id.userNumval)
				+ text(R.id.groupNumval) + text(R.id.otherNumval));

		// Ticking user-execute updates the user digit at once, 6 + 1 = 7, before anything is
		// applied.
		screen.findViewById(R.id.uecb).performClick();
		assertEquals("7", text(R.id.userNumval));
		screen.findViewById(R.id.apply).performClick();
		// Apply starts another background task, so it must be run and the looper drained before
		// the file's mode, the toast and finishing are checked.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("rwxr--r--", PosixFilePermissions.toString(
				Files.getPosixFilePermissions(file.toPath())));
		assertEquals("0744 " + file, ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void setuidFileShowsItsSpecialDigit() throws Exception {
		File tool = tmp.newFile("tool");
		// Java's PosixFilePermission set has no setuid bit, so chmod is run instead; 4755 gives
		// special digit 4 with rwxr-xr-x.
		new ProcessBuilder("chmod", "4755", tool.getPath()).start().waitFor();

		open(tool.getPath());

		assertTrue(ticked(R.id.sucb) && !ticked(R.id.sgcb) && !ticked(R.id.sbcb));
		assertEquals("4755", text(R.id.specialNumval) + text(R.id.userNumval)
				+ text(R.id.groupNumval) + text(R.id.otherNumval));
	}

	@Test
	public void missingFileReportsInsteadOfCrashing() {
		// The path is never created, so the test expects the fallback md5 text, exactly one toast
		// and the screen left open.
		open(new File(tmp.getRoot(), "gone.txt").getPath());

		assertEquals("md5 unavailabe...", text(R.id.md5fiver));
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(screen.isFinishing());
	}
}
