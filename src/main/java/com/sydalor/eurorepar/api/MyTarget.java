/*
 * Sends analytics to MyTracker. init sets the stored phone as the custom user ID, sets the
 * buffering and forcing periods and the gender, and initialises the tracker and tracks a launch
 * the first time it succeeds in the process. Each public method acts only when the stored
 * authorization flag is "true". Registration, authorization and the event methods call init before
 * tracking, so parameters are refreshed on every event and the tracker is started before its first
 * use.
 */
package com.sydalor.eurorepar.api;

import android.app.Activity;

import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.Map;

public class MyTarget {

    /**
     * Same event names as AppMetricaRequest: numbered names pair a code with a section word, and
     * ALL_ names add an all_ prefix, e.g. ALL_DOP_300 is "all_300_dop".
     */
    static public String EVENTS = "События";
    static public String LOGIN = "login";
    static public String REGISTRATION = "registration";
    static public String CLICK_TO_VIEW = "click_to_view";
    static public String CLICK_TO_MESSAGE = "click_to_message";
    static public String CLICK_TO_CALL = "click_to_call";
    static public String CLICK_TO_ORDER = "click_to_order";

    static public String REGISTRATION_000 = "000_registration";
    static public String REGISTRATION_001 = "001_registration";
    static public String REGISTRATION_002 = "002_registration";
    static public String REPAIR_100 = "100_repair";
    static public String REPAIR_101 = "101_repair";
    static public String REPAIR_102 = "102_repair";
    static public String REPAIR_103 = "103_repair";
    static public String TO_200 = "200_to";
    static public String TO_201 = "201_to";
    static public String TO_202 = "202_to";
    static public String TO_203 = "203_to";
    static public String DOP_300 = "300_dop";
    static public String DOP_301 = "301_dop";
    static public String DOP_302 = "302_dop";
    static public String DOP_303 = "303_dop";
    static public String DOP_304 = "304_dop";
    static public String GARAGE_400 = "400_garage";
    static public String GARAGE_401 = "401_garage";
    static public String GARAGE_402 = "402_garage";
    static public String PROFILE_500 = "500_profile";
    static public String PROFILE_501 = "501_profile";
    static public String CARDS_PR_600 = "600_cards_pr";
    static public String CARDS_PR_601 = "601_cards_pr";
    static public String PARTNER_700 = "700_partner";
    static public String PARTNER_701 = "701_partner";
    static public String PARTNER_702 = "702_partner";

    static public String ALL_LOGIN = "all_login";
    static public String ALL_REGISTRATION = "all_registration";
    static public String ALL_CLICK_TO_VIEW = "all_click_to_view";
    static public String ALL_CLICK_TO_MESSAGE = "all_click_to_message";
    static public String ALL_CLICK_TO_CALL = "all_click_to_call";
    static public String ALL_CLICK_TO_ORDER = "all_click_to_order";

    static public String ALL_REGISTRATION_000 = "all_000_registration";
    static public String ALL_REGISTRATION_001 = "all_001_registration";
    static public String ALL_REGISTRATION_002 = "all_002_registration";
    static public String ALL_REPAIR_100 = "all_100_repair";
    static public String ALL_REPAIR_101 = "all_101_repair";
    static public String ALL_REPAIR_102 = "all_102_repair";
    static public String ALL_REPAIR_103 = "all_103_repair";
    static public String ALL_TO_200 = "all_200_to";
    static public String ALL_TO_201 = "all_201_to";
    static public String ALL_TO_202 = "all_202_to";
    static public String ALL_TO_203 = "all_203_to";
    static public String ALL_DOP_300 = "all_300_dop";
    static public String ALL_DOP_301 = "all_301_dop";
    static public String ALL_DOP_302 = "all_302_dop";
    static public String ALL_DOP_303 = "all_303_dop";
    static public String ALL_DOP_304 = "all_304_dop";
    static public String ALL_GARAGE_400 = "all_400_garage";
    static public String ALL_GARAGE_401 = "all_401_garage";
    static public String ALL_GARAGE_402 = "all_402_garage";
    static public String ALL_PROFILE_500 = "all_500_profile";
    static public String ALL_PROFILE_501 = "all_501_profile";
    static public String ALL_CARDS_PR_600 = "all_600_cards_pr";
    static public String ALL_CARDS_PR_601 = "all_601_cards_pr";
    static public String ALL_PARTNER_700 = "all_700_partner";
    static public String ALL_PARTNER_701 = "all_701_partner";
    static public String ALL_PARTNER_702 = "all_702_partner";

    /**
     * Process-wide flag guarding initTracker and the launch event; it is set only after both
     * return, so an exception inside them lets a later call try again.
     */
    private static boolean trackerInitialized = false;

    /**
     * Configures the tracker with the phone as custom user ID, 15-second buffering and forcing
     * periods and gender, then initialises and tracks a launch once per process. Errors are printed and swallowed.
     */
    static public void init(Activity activity) {
        // Users without the flag get no tracker setup at all, so nothing starts until the flag is
        // "true".
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            try {
                // Parameters are set before the one-time initialisation and set again on each
                // later call.
                MyTracker.getTrackerParams().setCustomUserId(SaveData.load(activity.getApplicationContext(), "eurorepar_key_phone"));
                MyTracker.getTrackerConfig();
                MyTracker.getTrackerConfig().setBufferingPeriod(15);
                MyTracker.getTrackerConfig().setForcingPeriod(15);
                // Gender codes: 1 - male, 2 - female
                if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_gender").equals("male")) MyTracker.getTrackerParams().setGender(1);
                else if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_gender").equals("female")) MyTracker.getTrackerParams().setGender(2);
                if (!trackerInitialized) {
                    MyTracker.initTracker("YOUR_MYTRACKER_SDK_KEY", activity.getApplication());
                    // The launch is tracked by hand against this activity right after
                    // initialisation.
                    MyTracker.trackLaunchManually(activity);
                    trackerInitialized = true;
                }
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Calls init first, then records a registration tied to the stored phone; unlike init, this
     * tracking call is outside any try block, so its exceptions reach the caller.
     */
    static public void registration(Activity activity) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            init(activity);
            MyTracker.trackRegistrationEvent(SaveData.load(activity.getApplicationContext(), "eurorepar_key_phone"), "Регистрация");
        }
    }

    /**
     * Same as registration, but records a login event.
     */
    static public void authorization(Activity activity) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            init(activity);
            MyTracker.trackLoginEvent(SaveData.load(activity.getApplicationContext(), "eurorepar_key_phone"), "Авторизация");
        }
    }

    /**
     * Wraps the pair in a one-entry map, e.g. key "200_to" and value "1" give {200_to=1}, and
     * tracks it under an event named by the stored phone.
     */
    static public void addEvent(Activity activity, String key, String value) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            init(activity);
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put(key, value);
            MyTracker.trackEvent(SaveData.load(activity.getApplicationContext(), "eurorepar_key_phone"), eventValue);
        }
    }

    /**
     * Tracks an event named key, with no attributes and no phone.
     */
    static public void addOneEvent(Activity activity, String key) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            init(activity);
            MyTracker.trackEvent(key);
        }
    }

}
