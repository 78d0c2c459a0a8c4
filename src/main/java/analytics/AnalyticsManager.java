package analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service, which can't be had here: each event and its parameters go
 * to the log under the tag "Analytics".
 */
public final class AnalyticsManager {
    /**
     * Built with the class, so getInstance never returns null.
     */
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void logEvent(String eventName, Map<String, String> params) {
        // The map prints through toString: an empty map logs "{}", a null one "null".
        Log.i("Analytics", eventName + " " + params);
    }
}
