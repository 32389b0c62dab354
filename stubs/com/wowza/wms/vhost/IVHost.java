// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.vhost;

import com.wowza.wms.application.IApplication;

import java.util.HashMap;
import java.util.Map;

public class IVHost {
    private final Map<String, IApplication> applications = new HashMap<>();

    /** The same application for the same name each time, made on first use. */
    public synchronized IApplication getApplication(String name) {
        return applications.computeIfAbsent(name, IApplication::new);
    }
}
