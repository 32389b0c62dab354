// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.module;

import com.wowza.wms.logging.WMSLogger;
import com.wowza.wms.logging.WMSLoggerFactory;

public class ModuleBase {

    public static WMSLogger getLogger() {
        return WMSLoggerFactory.getLogger(ModuleBase.class);
    }
}
