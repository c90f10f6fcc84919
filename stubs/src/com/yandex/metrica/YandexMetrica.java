/*
 * Plain stand-in for the AppMetrica analytics SDK. The served SDK refuses the app's placeholder
 * key, and then every pauseSession, resumeSession and reportEvent throws outside any try, so it is
 * not used; this stand-in accepts the calls and sends nothing. Called members only.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.yandex.metrica.profile.UserProfile;

public class YandexMetrica {

    public static void activate(Context context, YandexMetricaConfig config) {}

    public static void enableActivityAutoTracking(Application application) {}

    public static void setUserProfileID(String profileId) {}

    public static void reportUserProfile(UserProfile profile) {}

    public static void pauseSession(Activity activity) {}

    public static void resumeSession(Activity activity) {}

    public static void reportEvent(String eventName) {}

    public static void reportEvent(String eventName, String jsonValue) {}
}
