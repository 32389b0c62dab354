/*
 * Tests MediaFiles' static helpers: splitting a setting into names, reading one stream's .metadata
 * files as written by StreamTimeShifterTest.record, and choosing which files play for a shift in
 * minutes, with the offset into the first.
 */
package cl.coder.wowza.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaFilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parseListTrimsNamesAndGivesNoneForBlank() {
		assertArrayEquals(new String[]{"a", "b"}, MediaFiles.parseList(" a, b "));
		assertArrayEquals(new String[]{"cam1"}, MediaFiles.parseList(" cam1 "));
		// A blank value gives no names, not one empty name.
		assertArrayEquals(new String[0], MediaFiles.parseList("  "));
	}

	@Test
	public void listMetadataReadsOnlyThatStreamsGoodFilesOldestFirst() throws IOException {
		File dir = folder.getRoot();
		String newer = StreamTimeShifterTest.record(dir, "cam1", 10, 300);
		// The files are written newest first, so the expected order does not follow the order of
		// writing.
		String older = StreamTimeShifterTest.record(dir, "cam1", 20, 600);
		StreamTimeShifterTest.record(dir, "cam2", 30, 600);
		Files.write(new File(dir, "cam1_short.flv.metadata").toPath(), "2026-12-17 10:00:00".getBytes());
		// Both bad lines and cam2's file are expected to be skipped, leaving 2.
		Files.write(new File(dir, "cam1_baddate.flv.metadata").toPath(), "yesterday 10:00:00 600".getBytes());
		MediaEntry[] entries = MediaFiles.listMetadata("cam1", dir.getPath());
		assertEquals(2, entries.length);
		assertEquals(new File(dir, older), entries[0].getFile());
		assertEquals(600, entries[0].getDuration());
		assertEquals(new File(dir, newer), entries[1].getFile());
	}

	private static MediaEntry entry(int minutesAgo, int seconds) {
		MediaEntry e = new MediaEntry();
		e.setDate(new Date(System.currentTimeMillis() - MediaFiles.minutesToMillis(minutesAgo)));
		e.setDuration(seconds);
		return e;
	}

	@Test
	public void playableFilesStartAtTheOneCoveringTheShiftedTime() {
		// Neither entry covers 41 minutes ago, so nothing plays and the offset is 0, even though a
		// later file exists.
		MediaEntry[] none = {entry(50, 60), entry(30, 60)};
		assertEquals(0, MediaFiles.filterPlayable(none, 41).length);
		assertEquals(0, MediaFiles.offsetSeconds(none, 41));

		// The target is 41 minutes ago. The first file ended 50 minutes ago. The second runs from
		// 45 to 35 minutes ago, so play starts there, (45 − 41) × 60 = 240 s in, within a second
		// of slack for elapsed time.
		MediaEntry[] entries = {entry(60, 600), entry(45, 600), entry(35, 600)};
		MediaEntry[] playable = MediaFiles.filterPlayable(entries, 41);
		assertArrayEquals(new MediaEntry[]{entries[1], entries[2]}, playable);
		assertEquals(240, MediaFiles.offsetSeconds(playable, 41), 1);
	}
}
