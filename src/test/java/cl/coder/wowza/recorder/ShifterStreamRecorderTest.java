package cl.coder.wowza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.plugin.integration.liverecord.ILiveStreamRecord;
import com.wowza.wms.plugin.integration.liverecord.LiveStreamRecorderMP4;
import com.wowza.wms.stream.IMediaStream;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShifterStreamRecorderTest {

    /**
     * A fresh folder for each test, deleted after it, so recordings and marker files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private IApplicationInstance instance = new IApplicationInstance();
    private ShifterStreamRecorder recorder = new ShifterStreamRecorder();

    /** Records cam1 and cam3; MaxRecordTime 0 leaves the restart to the tests. */
    @Before
    public void startApp() {
        instance.setStreamStorageDir(folder.getRoot().getPath());
        instance.getProperties().setProperty("RecordStreams", "cam1,cam3");
        instance.getProperties().setProperty("MaxRecordTime", "0");
        // Both commands touch a marker file, so a test sees that a command ran when its file
        // exists; this needs /usr/bin/touch.
        instance.getProperties().setProperty("OnPublishCommand", "/usr/bin/touch " + new File(folder.getRoot(), "published"));
        instance.getProperties().setProperty("OnUnPublishCommand", "/usr/bin/touch " + new File(folder.getRoot(), "unpublished"));
        recorder.onAppStart(instance);
    }

    private IMediaStream publish(String name) {
        IMediaStream stream = new IMediaStream(instance, name, "flv");
        recorder.onStreamCreate(stream);
        stream.publish();
        return stream;
    }

    private ILiveStreamRecord active(String name) {
        return (ILiveStreamRecord) recorder.activeRecorders.get(name);
    }

    @Test
    public void publishRecordsListedStreamsAndRunsTheCommand() {
        // These are set after onAppStart, so the test expects them to be read when a stream
        // publishes; MediaFormat "2" is expected to give an MP4 recorder.
        instance.getProperties().setProperty("Append", "false");
        instance.getProperties().setProperty("MediaFormat", "2");
        publish("cam1");
        // cam2 is not in RecordStreams, so it is expected to get no recorder.
        publish("cam2");
        ILiveStreamRecord cam1 = active("cam1");
        assertTrue(cam1 instanceof LiveStreamRecorderMP4);
        assertTrue(cam1.isRecording());
        assertTrue(new File(cam1.getFilePath()).getName().matches("cam1_\\d{14}\\.mp4"));
        assertTrue(new File(cam1.getFilePath()).exists());
        assertEquals(Collections.singleton("cam1"), recorder.activeRecorders.keySet());
        assertTrue(new File(folder.getRoot(), "published").exists());
    }

    /**
     * seq 15000 prints about 79 KB, 45000 bytes from its four-digit lines alone, which is more
     * than a 64 KiB Linux pipe holds; output left unread would block the command, and the timeout
     * turns that into a failure rather than a hang.
     */
    @Test(timeout = 10000)
    public void publishDoesNotHangOnACommandWithMuchOutput() {
        instance.getProperties().setProperty("OnPublishCommand", "/usr/bin/seq 15000");
        publish("cam1");
        assertTrue(active("cam1").isRecording());
    }

    @Test
    public void unpublishStopsAndRemovesTheRecorderAndRunsTheCommand() {
        IMediaStream stream = publish("cam1");
        ILiveStreamRecord cam1 = active("cam1");
        stream.unpublish();
        assertFalse(cam1.isRecording());
        assertTrue(recorder.activeRecorders.isEmpty());
        assertTrue(new File(folder.getRoot(), "unpublished").exists());
    }

    @Test
    public void restartTickReplacesOnlyThePublishedStreamsRecorders() {
        publish("cam1");
        // cam3 is recorded but unpublished before the tick, so only cam1 is published when the
        // task runs.
        publish("cam3").unpublish();
        ILiveStreamRecord old = active("cam1");
        ScheduledItem item = new ScheduledItem(recorder, new Date());
        // The task is run directly rather than awaited, and the item's timer is cancelled so it
        // cannot fire on its own afterwards.
        item.task.run();
        item.timer.cancel();
        assertFalse(old.isRecording());
        assertNotSame(old, active("cam1"));
        assertTrue(active("cam1").isRecording());
        assertEquals(Collections.singleton("cam1"), recorder.activeRecorders.keySet());
    }

    @Test
    public void appStopStopsEveryRecorder() {
        publish("cam1");
        publish("cam3");
        ILiveStreamRecord cam1 = active("cam1");
        ILiveStreamRecord cam3 = active("cam3");
        recorder.onAppStop(instance);
        assertFalse(cam1.isRecording());
        assertFalse(cam3.isRecording());
        assertTrue(recorder.activeRecorders.isEmpty());
    }
}
