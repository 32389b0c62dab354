// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream;

import com.wowza.wms.amf.AMFPacket;

public interface IMediaStreamActionNotify2 {

    void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset);

    void onMetaData(IMediaStream stream, AMFPacket metaDataPacket);

    void onPauseRaw(IMediaStream stream, boolean isPause, double location);

    void onSeek(IMediaStream stream, double location);

    void onStop(IMediaStream stream);

    void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend);

    void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend);

    void onPause(IMediaStream stream, boolean isPause, double location);
}
