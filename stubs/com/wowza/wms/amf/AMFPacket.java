// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.amf;

public class AMFPacket {
}
