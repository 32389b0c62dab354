// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.plugin.integration.liverecord;

/** Records as the FLV stand-in does; only the class tells the container. */
public class LiveStreamRecorderMP4 extends LiveStreamRecorderFLV {
}
