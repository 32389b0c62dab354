// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream.publish;

import com.wowza.wms.application.IApplicationInstance;

public class Publisher {
    private final IApplicationInstance appInstance;

    Publisher(IApplicationInstance appInstance) {
        this.appInstance = appInstance;
    }

    public IApplicationInstance getAppInstance() {
        return appInstance;
    }
}
