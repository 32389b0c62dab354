// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream.publish;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
    private final List<PlaylistItem> items = new ArrayList<>();

    /** The name is the stream's; nothing here reads it. */
    public Playlist(String name) {
    }

    /** Appends an item: start and length in seconds, its index its place in the list. */
    public void addItem(String name, int start, int length) {
        items.add(new PlaylistItem(name, start, length, items.size()));
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public void removeItem(int index) {
        items.remove(index);
    }

    /** play() plays once, so repeating has no effect here. */
    public void setRepeat(boolean repeat) {
    }

    /** Puts a copy of the items on the stream, as its current playlist. */
    public void open(Stream stream) {
        stream.setPlaylist(new ArrayList<>(items));
    }
}
