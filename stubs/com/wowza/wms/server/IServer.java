// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.server;

import com.wowza.wms.application.WMSProperties;

public class IServer {
    private final WMSProperties properties = new WMSProperties();

    public WMSProperties getProperties() {
        return properties;
    }
}
