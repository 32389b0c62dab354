// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.application;

import java.util.HashMap;
import java.util.Map;

public class IApplication {
    private final String name;
    private final Map<String, IApplicationInstance> instances = new HashMap<>();

    public IApplication(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The same instance for the same name each time, made on first use. */
    public synchronized IApplicationInstance getAppInstance(String name) {
        return instances.computeIfAbsent(name, n -> new IApplicationInstance());
    }
}
