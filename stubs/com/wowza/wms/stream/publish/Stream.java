// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream.publish;

import com.wowza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;

/** A stream the server publishes from a playlist; play() plays the current playlist once. */
public class Stream {
    private final String name;
    private final Publisher publisher;
    private final List<IStreamActionNotify> listeners = new ArrayList<>();
    private List<PlaylistItem> playlist = new ArrayList<>();
    private boolean closed;

    private Stream(String name, Publisher publisher) {
        this.name = name;
        this.publisher = publisher;
    }

    /** Publishes the stream on the application's "_definst_" instance. */
    public static Stream createInstance(IVHost vhost, String appName, String streamName) {
        return new Stream(streamName, new Publisher(vhost.getApplication(appName).getAppInstance("_definst_")));
    }

    public String getName() {
        return name;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    void setPlaylist(List<PlaylistItem> playlist) {
        this.playlist = playlist;
    }

    /** play() plays once, so repeating has no effect here. */
    public void setRepeat(boolean repeat) {
    }

    public void addListener(IStreamActionNotify listener) {
        listeners.add(listener);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Each item in order starts, then stops, for every listener; walks a copy, since a listener may rebuild the playlist. */
    public void play() {
        for (PlaylistItem item : new ArrayList<>(playlist)) {
            for (IStreamActionNotify listener : listeners) {
                listener.onPlaylistItemStart(this, item);
                listener.onPlaylistItemStop(this, item);
            }
        }
    }
}
