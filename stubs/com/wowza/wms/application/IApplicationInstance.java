// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.application;

public class IApplicationInstance {
    private final WMSProperties properties = new WMSProperties();
    private String streamStorageDir;

    public WMSProperties getProperties() {
        return properties;
    }

    public String getStreamStorageDir() {
        return streamStorageDir;
    }

    public void setStreamStorageDir(String streamStorageDir) {
        this.streamStorageDir = streamStorageDir;
    }
}
