/*
 * Plain stand-in for the MyTracker ad-attribution SDK (not served by a registry, and a service
 * that is not rebuilt here). It keeps the settings it is given and sends nothing. Called members
 * only.
 */
package com.my.tracker;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public class MyTracker {

    private static final MyTrackerParams trackerParams = new MyTrackerParams();
    private static final MyTrackerConfig trackerConfig = new MyTrackerConfig();

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static MyTrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public static void initTracker(String sdkKey, Application application) {}

    public static void trackLaunchManually(Activity activity) {}

    public static void trackRegistrationEvent(String userId, String vkConnectId) {}

    public static void trackLoginEvent(String userId, String vkConnectId) {}

    public static void trackEvent(String name) {}

    public static void trackEvent(String name, Map<String, String> eventParams) {}
}
