// Stand-in for the Adjust SDK's Adjust: tracked events are only kept in a list, nothing is sent.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {

    /** Every event tracked in this process, oldest first. */
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<AdjustEvent>();

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }
}
