/*
 * Timer task that, on each run, either restarts every active recorder or, once the module's
 * startTime has passed, stops them all, then requests garbage collection.
 */
package cl.coder.wowza.recorder;

import com.wowza.wms.plugin.integration.liverecord.ILiveStreamRecord;
import com.wowza.wms.stream.IMediaStream;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

final class ScheduledRestartTask extends TimerTask {
    private ScheduledItem item;

    ScheduledRestartTask(ScheduledItem item) {

        this.item = item;
    }

    @Override
    public final void run() {
        // startTime is fixed once, 45 to 90 minutes after class load; e.g. with MaxRecordTime 60
        // and startTime at minute 50, the first run at minute 60 already takes the stopping
        // branch.
        if (System.currentTimeMillis() < ShifterStreamRecorder.startTime) {
            synchronized (item.recorder.activeRecorders) {
                for (Map.Entry entry : (Set<Map.Entry>) item.recorder.activeRecorders.entrySet()){
                    ShifterStreamRecorder.getLogger().warn("---> ScheduledItem(): Restarting record: " + ((ILiveStreamRecord) entry.getValue()).getFilePath() + "; stream = " + entry.getKey());

                    String streamName = (String) entry.getKey();
                    IMediaStream mediaStream = (IMediaStream) item.recorder.streamsByName.get(streamName);
                    ((ILiveStreamRecord) entry.getValue()).stopRecording();
                    // startInteractiveRecording locks the same map again, which is allowed because
                    // Java locks are reentrant, and stops the old recorder once more before
                    // storing a new one under the existing key.
                    item.recorder.startInteractiveRecording(mediaStream, streamName);

                    ShifterStreamRecorder.getLogger().warn("---> ScheduledItem(): Done restarting record: " + ((ILiveStreamRecord) entry.getValue()).getFilePath());
                }

            }
        } else {
            // Recorders are stopped but left in the map here, so each later run stops them again.
            synchronized (item.recorder.activeRecorders) {
                for (Map.Entry iter : (Set<Map.Entry>) item.recorder.activeRecorders.entrySet()){
                    ShifterStreamRecorder.getLogger().warn("---> ScheduledItem(): Shareware period elapsed, stopping recorder");

                    String streamName = (String) iter.getKey();
                    item.recorder.streamsByName.get(streamName);
                    ((ILiveStreamRecord) iter.getValue()).stopRecording();
                    ShifterStreamRecorder.getLogger().warn("---> ScheduledItem(): Shareware period elapsed, stopping recorder");
                }
            }
        }
        System.gc();
    }
}
