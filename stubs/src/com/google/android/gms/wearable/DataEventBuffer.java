// Part of the stand-in for the watch link (a device; the served wearable library cannot share the
// class path with Google Analytics 8.4.0's basement). Data items, messages and nodes live in Wearable.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    public DataEventBuffer(DataEvent... events) {
        this.events = new ArrayList<>(Arrays.asList(events));
    }

    @Override public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
