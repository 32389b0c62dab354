// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.logging;

public class WMSLogger {

    public void warn(Object message) {
        System.out.println("WARN " + message);
    }

    public void error(Object message) {
        System.out.println("ERROR " + message);
    }
}
