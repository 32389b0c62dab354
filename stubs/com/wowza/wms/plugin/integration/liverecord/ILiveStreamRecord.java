// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.plugin.integration.liverecord;

import com.wowza.wms.stream.IMediaStream;

public interface ILiveStreamRecord {

    void setRecordData(boolean recordData);

    void setVersionFile(boolean versionFile);

    void setStartOnKeyFrame(boolean startOnKeyFrame);

    void startRecording(IMediaStream stream, String filePath, boolean append);

    void stopRecording();

    String getFilePath();

    boolean isRecording();
}
