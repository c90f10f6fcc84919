/*
 * Sends analytics to AppMetrica. init activates the SDK and reports a user profile built from the
 * stored name, gender and phone, and pause and resume forward activity lifecycle to the session.
 * Each event method first checks that the stored authorization flag equals "true" and does nothing
 * otherwise; it then reports the event and calls init again, so activation and the profile are
 * re-applied after every event. The stored phone serves both as the profile ID and as the event
 * name for JSON-valued events.
 */
package com.sydalor.eurorepar.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.GenderAttribute;
import com.yandex.metrica.profile.UserProfile;

public class AppMetricaRequest {

    /**
     * Group name used as the outer key by addEvent1.
     */
    static public String EVENTS = "События";
    static public String LOGIN = "login";
    static public String REGISTRATION = "registration";
    static public String CLICK_TO_VIEW = "click_to_view";
    static public String CLICK_TO_MESSAGE = "click_to_message";
    static public String CLICK_TO_CALL = "click_to_call";
    static public String CLICK_TO_ORDER = "click_to_order";

    /**
     * Section event names pair a numeric code with a section word, e.g. REPAIR_100 is
     * "100_repair".
     */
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

    /**
     * Each ALL_ constant is the matching name with an all_ prefix, e.g. ALL_TO_200 is
     * "all_200_to".
     */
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
     * Takes a context for SaveData and activation, and the Application for activity auto tracking.
     */
    static public void init(Context context, Application application) {
        try {
            // Activation uses the configured key with location tracking enabled.
            YandexMetrica.activate(context, YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                    .withLocationTracking(true).build());
            YandexMetrica.enableActivityAutoTracking(application);

            // MALE is the default, so any stored gender other than "female" is reported as MALE.
            GenderAttribute.Gender gender = GenderAttribute.Gender.MALE;
            if (SaveData.load(context, "eurorepar_key_gender").equals("male")) gender = GenderAttribute.Gender.MALE;
            else if (SaveData.load(context, "eurorepar_key_gender").equals("female")) gender = GenderAttribute.Gender.FEMALE;

            UserProfile profile = UserProfile.newBuilder()
                    .apply(Attribute.name().withValue( SaveData.load(context, "eurorepar_key_name")))
                    .apply(Attribute.gender().withValue(gender)).build();

            // The stored phone becomes the profile ID, which ties reported events to that user.
            YandexMetrica.setUserProfileID( SaveData.load(context, "eurorepar_key_phone"));
            YandexMetrica.reportUserProfile(profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the activity's pause to the SDK session; resume below does the reverse.
     */
    static public void pause(Activity activity) {
        YandexMetrica.pauseSession(activity);
    }

    static public void resume(Activity activity) {
        YandexMetrica.resumeSession(activity);
    }

    /**
     * Reports one key/value pair as flat JSON under an event named by the stored phone; for
     * example, eventName "login" and eventValue "ok" give {"login": "ok"}.
     */
    static public void addEvent0(Activity activity, String eventName, String eventValue) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            String eventJson = "{\""+eventName+"\": \""+eventValue+"\"}";
            YandexMetrica.reportEvent(SaveData.load(activity.getApplicationContext(), "eurorepar_key_phone"), eventJson);
            init(activity.getApplicationContext(), activity.getApplication());
        }
    }

    /**
     * Nests the pair under a group key, pretty-printed with newlines and four-space indents; for
     * example, EVENTS, REPAIR_100 and "yes" give an object whose События key holds {"100_repair":
     * "yes"}.
     */
    static public void addEvent1(Activity activity, String eventGroup, String eventName, String eventValue) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            String eventJson= "{\n" +
                    "    \""+eventGroup+"\": {\n" +
                    "        \""+eventName+"\": \""+eventValue+"\"\n" +
                    "    }\n" +
                    "}";
            YandexMetrica.reportEvent(SaveData.load(activity.getApplicationContext(), "eurorepar_key_phone"), eventJson);
            init(activity.getApplicationContext(), activity.getApplication());
        }
    }

    /**
     * Reports a bare event named eventName, with no attributes and without the phone.
     */
    static public void addOneEvent(Activity activity, String eventName) {
        if (SaveData.load(activity.getApplicationContext(), "eurorepar_key_has_authorization_1_phone").equals("true")) {
            YandexMetrica.reportEvent(eventName);
            init(activity.getApplicationContext(), activity.getApplication());
        }
    }
}
