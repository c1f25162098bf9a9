/*
 * Plain JUnit tests of Compress. Given source file paths and an archive path, zip("/") returns
 * whether it succeeded. One test reads the archive back with ZipFile and checks entry names, order
 * and contents. The other checks that a failed run leaves no archive file behind.
 */
package com.alvato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CompressTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsFilesUnderTheirNames() throws Exception {
		File a = tmp.newFile("a.txt");
		File b = tmp.newFile("b.txt");
		Files.write(a.toPath(), "first".getBytes(StandardCharsets.UTF_8));
		Files.write(b.toPath(), "second".getBytes(StandardCharsets.UTF_8));
		File zip = new File(tmp.getRoot(), "out.zip");

		// Entries are expected under the bare file names, in the order the sources were given,
		// rather than under their temporary-folder paths.
		assertTrue(new Compress(new String[] { a.getPath(), b.getPath() }, zip.getPath()).zip("/"));

		List<String> contents = new ArrayList<String>();
		try (ZipFile archive = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(archive.entries())) {
				contents.add(entry.getName() + "=" + new String(
						archive.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(List.of("a.txt=first", "b.txt=second"), contents);
	}

	@Test
	public void missingSourceFailsAndLeavesNoArchive() throws Exception {
		File a = tmp.newFile("a.txt");
		File zip = new File(tmp.getRoot(), "out.zip");

		// The second source does not exist, so zip must return false and no out.zip may remain,
		// even though the first source is readable.
		assertFalse(new Compress(new String[] { a.getPath(), a.getPath() + ".gone" }, zip.getPath())
				.zip("/"));
		assertFalse(zip.exists());
	}
}
