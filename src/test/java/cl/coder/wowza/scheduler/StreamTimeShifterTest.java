/*
 * Tests the server listener. startServer writes three cam1 recordings, then calls onServerCreate
 * and onServerInit with a 41-minute shift for cam1 and cam2. Each test then reads the cam1_TS and
 * cam2_TS Streams from the application instance's properties.
 */
package cl.coder.wowza.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.server.IServer;
import com.wowza.wms.stream.publish.Stream;
import com.wowza.wms.vhost.VHostSingleton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamTimeShifterTest {
	/**
	 * VHostSingleton keeps its vhosts, and through them their applications, in a static map for
	 * the life of the JVM. This counter gives each test a new application name, and so an instance
	 * with no earlier streams or properties.
	 */
	private static int apps = 0;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private IServer server = new IServer();
	private IApplicationInstance instance;
	private StreamTimeShifter shifter = new StreamTimeShifter();
	private String first;
	private String second;

	/** Writes a recording that started minutesAgo and lasts seconds, with its metadata; returns its name. */
	static String record(File dir, String stream, int minutesAgo, int seconds) throws IOException {
		Date start = new Date(System.currentTimeMillis() - MediaFiles.minutesToMillis(minutesAgo));
		String name = stream + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(start) + ".flv";
		new File(dir, name).createNewFile();
		FileWriter out = new FileWriter(new File(dir, name + ".metadata"));
		// The metadata line is the start as yyyy-MM-dd HH:mm:ss, a space, then the length in
		// seconds.
		out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start) + " " + seconds + "\n");
		out.close();
		return name;
	}

	/** A server whose application (a new one for each test) stores in the temporary folder, started with cam1 and cam2. */
	@Before
	public void startServer() throws IOException {
		// The recordings span 70–60, 50–40 and 40–30 minutes ago. The 41-minute target falls
		// inside the second one, and the first ended before it.
		record(folder.getRoot(), "cam1", 70, 600);
		first = record(folder.getRoot(), "cam1", 50, 600);
		second = record(folder.getRoot(), "cam1", 40, 600);
		String app = "shifter" + apps++;
		server.getProperties().setProperty("MinutesToShift", "41");
		server.getProperties().setProperty("StreamsToAdd", "cam1, cam2");
		server.getProperties().setProperty("PublishToApplication", app);
		instance = VHostSingleton.getInstance("_defaultVHost_").getApplication(app).getAppInstance("_definst_");
		instance.setStreamStorageDir(folder.getRoot().getPath());
		shifter.onServerCreate(server);
		shifter.onServerInit(server);
	}

	private Stream stream(String name) {
		return (Stream) instance.getProperties().get(name);
	}

	@Test
	public void serverInitPublishesShiftedPlaylists() {
		Stream ts = stream("cam1_TS");
		assertEquals(2, ts.getPlaylist().size());
		assertEquals(first, ts.getPlaylist().get(0).getName());
		// Play starts (50 − 41) × 60 = 540 s into the first file, within 2 s of slack for elapsed
		// time.
		assertEquals(540, ts.getPlaylist().get(0).getStart(), 2);
		assertEquals(600, ts.getPlaylist().get(0).getLength());
		assertEquals(second, ts.getPlaylist().get(1).getName());
		assertEquals(0, ts.getPlaylist().get(1).getStart());
		assertEquals(0, stream("cam2_TS").getPlaylist().size());
	}

	@Test
	public void onlyTheLastItemStoppingRebuildsThePlaylist() throws IOException {
		Stream ts = stream("cam1_TS");
		String third = record(folder.getRoot(), "cam1", 30, 600);
		// Stopping the first of two items leaves the playlist as it was, even with a newer
		// recording on disk. play() then stops the last item, after which the 30-minute recording
		// is expected as a third item.
		new PlaylistListener(shifter).onPlaylistItemStop(ts, ts.getPlaylist().get(0));
		assertEquals(2, ts.getPlaylist().size());
		ts.play();
		assertEquals(3, ts.getPlaylist().size());
		assertEquals(third, ts.getPlaylist().get(2).getName());
	}

	@Test
	public void refreshTickRebuildsAnEmptiedPlaylist() {
		Stream ts = stream("cam1_TS");
		ts.getPlaylist().clear();
		// Runs the refresh task directly, then cancels its timer so it never fires on its own.
		ScheduledRefresh refresh = new ScheduledRefresh(shifter, new Date());
		refresh.task.run();
		refresh.timer.cancel();
		assertEquals(2, ts.getPlaylist().size());
	}

	@Test
	public void shutdownClosesEveryStream() {
		shifter.onServerShutdownStart(server);
		shifter.onServerShutdownComplete(server);
		assertTrue(stream("cam1_TS").isClosed());
		assertTrue(stream("cam2_TS").isClosed());
	}
}
