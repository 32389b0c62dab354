/*
 * Receives each stream's action events and turns publish and unpublish into recorder start and
 * stop, plus optional external commands; the other events are only logged. It works on the module
 * that created it, reading that module's activeRecorders and streamsByName maps, and locks
 * activeRecorders while removing a recorder, as the restart task and startInteractiveRecording do.
 */
package cl.coder.wowza.recorder;

import com.wowza.wms.amf.AMFPacket;
import com.wowza.wms.plugin.integration.liverecord.ILiveStreamRecord;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify2;

final class RecorderStreamListener implements IMediaStreamActionNotify2 {
    private ShifterStreamRecorder recorder;

    RecorderStreamListener(ShifterStreamRecorder module) {
        this.recorder = module;
    }

    /**
     * Playback, pause, seek, stop and metadata events carry no recording work and are only logged
     * at warn level.
     */
    public final void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset) {
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onPlay() name: " + streamName);
    }

    public final void onMetaData(IMediaStream stream, AMFPacket metaDataPacket) {
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onMetaData() By: " + stream.getClientId());
    }

    public final void onPauseRaw(IMediaStream stream, boolean isPause, double location) {
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onPauseRaw() By: " + stream.getClientId());
    }

    public final void onSeek(IMediaStream stream, double location) {
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onSeek() By: " + stream.getClientId());
    }

    public final void onStop(IMediaStream stream) {
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onStop() By: " + stream.getClientId());
    }

    /**
     * Stops the recorder and takes its entry out of activeRecorders, so no restart starts it again.
     */
    public final void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend) {
        //Stop recording if a recorder exists for the stream
        synchronized (recorder.activeRecorders) {
            // Keyed by the published name; null means the stream was never recorded or was already
            // stopped, so nothing is stopped.
            ILiveStreamRecord recorderThread = (ILiveStreamRecord)recorder.activeRecorders.remove(streamName);

            if (recorderThread != null)
                recorderThread.stopRecording();
        }

        // only execute the command for streams that are in the streamsByName hashmap
        if (recorder.streamsByName.containsKey(stream.getName()))
            ShifterStreamRecorder.executeOnUnPublishCommand();

        // Logged only after the command ends, since executeOnUnPublishCommand waits for its
        // process to exit.
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onUnPublish(): " + streamName);
    }

    public final void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend) {
        // startInteractiveRecording puts the stream into streamsByName before checking its name,
        // so the check below holds for each stream published through here.
        recorder.startInteractiveRecording(stream, streamName);
        // only execute the command for streams that are in the streamsByName hashmap
        if (recorder.streamsByName.containsKey(stream.getName()))
            ShifterStreamRecorder.executeOnPublishCommand();
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onPublish(): " + streamName);
    }

    public final void onPause(IMediaStream stream, boolean isPause, double location) {
        ShifterStreamRecorder.getLogger().warn("+++> RecorderStreamListener.onPause() By: " + stream.getClientId());
    }
}
