// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream.publish;

public interface IStreamActionNotify {

    void onPlaylistItemStop(Stream stream, PlaylistItem item);

    void onPlaylistItemStart(Stream stream, PlaylistItem item);
}
