// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.vhost;

import java.util.HashMap;
import java.util.Map;

public class VHostSingleton {
    private static final Map<String, IVHost> vhosts = new HashMap<>();

    /** One vhost per name, made on first use. */
    public static synchronized IVHost getInstance(String name) {
        return vhosts.computeIfAbsent(name, n -> new IVHost());
    }
}
