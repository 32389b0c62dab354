// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.application.WMSProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A stream on an application instance; publish and unpublish tell its client listeners, as the server does. */
public class IMediaStream {
    private static int nextClientId = 1;
    private final IApplicationInstance appInstance;
    private final String name;
    private final String ext;
    private final int clientId;
    private final WMSProperties properties = new WMSProperties();
    private final List<IMediaStreamActionNotify2> clientListeners = new ArrayList<>();

    /**
     * Unlike Wowza, where IMediaStream is an interface the server implements and creates, this
     * stub is a class that any code can construct.
     */
    public IMediaStream(IApplicationInstance appInstance, String name, String ext) {
        this.appInstance = appInstance;
        this.name = name;
        this.ext = ext;
        synchronized (IMediaStream.class) {
            clientId = nextClientId++;
        }
    }

    public String getName() {
        return name;
    }

    public int getClientId() {
        return clientId;
    }

    public String getExt() {
        return ext;
    }

    public File getStreamFileForWrite() {
        return new File(appInstance.getStreamStorageDir(), name + "." + ext);
    }

    public WMSProperties getProperties() {
        return properties;
    }

    public void addClientListener(IMediaStreamActionNotify2 listener) {
        clientListeners.add(listener);
    }

    public void publish() {
        for (IMediaStreamActionNotify2 listener : clientListeners) {
            listener.onPublish(this, name, false, false);
        }
    }

    public void unpublish() {
        for (IMediaStreamActionNotify2 listener : clientListeners) {
            listener.onUnPublish(this, name, false, false);
        }
    }
}
