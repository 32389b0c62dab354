// Stand-in for Wowza Streaming Engine's API (the host supplies the real one): only what this plug-in calls.
package com.wowza.wms.stream.publish;

public class PlaylistItem {
    private final String name;
    private final int start;
    private final int length;
    private final int index;

    PlaylistItem(String name, int start, int length, int index) {
        this.name = name;
        this.start = start;
        this.length = length;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    public int getIndex() {
        return index;
    }
}
