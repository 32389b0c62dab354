// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.plugin.integration.liverecord;

import com.wowza.wms.logging.WMSLogger;
import com.wowza.wms.logging.WMSLoggerFactory;
import com.wowza.wms.stream.IMediaStream;

import java.io.FileOutputStream;
import java.io.IOException;

/** Starting creates the file at the path (kept when appending, emptied otherwise); no media is written. */
public class LiveStreamRecorderFLV implements ILiveStreamRecord {
    private final WMSLogger logger = WMSLoggerFactory.getLogger(getClass());
    private String filePath;
    private boolean recording;

    // No media is written, so these three options have no effect here.
    public void setRecordData(boolean recordData) {
    }

    public void setVersionFile(boolean versionFile) {
    }

    public void setStartOnKeyFrame(boolean startOnKeyFrame) {
    }

    public void startRecording(IMediaStream stream, String filePath, boolean append) {
        this.filePath = filePath;
        try {
            new FileOutputStream(filePath, append).close();
            recording = true;
            logger.warn(getClass().getSimpleName() + ": recording " + stream.getName() + " to " + filePath);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    public void stopRecording() {
        recording = false;
        logger.warn(getClass().getSimpleName() + ": stopped " + filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isRecording() {
        return recording;
    }
}
