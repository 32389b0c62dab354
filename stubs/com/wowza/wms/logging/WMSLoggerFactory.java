// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.logging;

public class WMSLoggerFactory {
    private static final WMSLogger logger = new WMSLogger();

    public static WMSLogger getLogger(Class source) {
        return logger;
    }
}
