// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.server;

public interface IServerNotify {

    void onServerCreate(IServer server);

    void onServerInit(IServer server);

    void onServerShutdownStart(IServer server);

    void onServerShutdownComplete(IServer server);
}
