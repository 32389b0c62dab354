// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.application;

import java.util.HashMap;

public class WMSProperties extends HashMap<String, Object> {

    public String getPropertyStr(String name, String defaultValue) {
        Object value = get(name);
        return value == null ? defaultValue : value.toString();
    }

    public void setProperty(String name, Object value) {
        put(name, value);
    }
}
