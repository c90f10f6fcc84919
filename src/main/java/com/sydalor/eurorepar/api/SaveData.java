/*
 * Keeps the app's small persisted values in one private SharedPreferences file. The class defines
 * the string key names plus four static helpers that write, read, test and remove one string entry
 * under such a key. Every helper opens the same file named by SAVE_DATA_LOCATION, so all keys
 * share one namespace and any caller can read what another wrote. An absent key reads back as the
 * text "false", so callers that must tell absence from a stored value call check first.
 */
package com.sydalor.eurorepar.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and the class holds no state of its own; the data lives only in the
 * preferences file.
 */
public class SaveData {

    /**
     * Name of the preferences file. Changing it makes every previously saved entry unreachable,
     * because all four helpers look only in this file.
     */
    public static final String SAVE_DATA_LOCATION = "eurorepar_save_data_location";
    /**
     * Unlike the other constants, this value has no eurorepar_ prefix, and no method in this class
     * uses it.
     */
    public static final String KEY_VERSION = "25";

    //ключи:
    public static final String KEY_DEVICE_NAME = "eurorepar_key_device_name";

    //данные аккаунта:
    public static final String KEY_PHONE = "eurorepar_key_phone";
    public static final String KEY_NAME = "eurorepar_key_name";
    public static final String KEY_LASTNAME = "eurorepar_key_lastname";
    public static final String KEY_FATHERNAME = "eurorepar_key_fathername";
    public static final String KEY_GENDER = "eurorepar_key_gender";
    public static final String KEY_BIRTHDAY = "eurorepar_key_birthday";
    public static final String KEY_MAIL = "eurorepar_key_mail";


    //ключи:
    public static final String KEY_LAST_BONUS_CARD_USE = "eurorepar_key_last_bonus_card_use";

    //ключи прав:
    public static final String KEY_HAS_AUTHORIZATION_1_PHONE = "eurorepar_key_has_authorization_1_phone";
    /**
     * The authorization keys hold strings like every entry here, since save only calls putString.
     * A flag stored as "false" and a flag never saved both come back from load as "false".
     */
    public static final String KEY_HAS_AUTHORIZATION_2_ACCEPT_PHONE = "eurorepar_key_has_authorization_2_accept_phone";
    public static final String KEY_HAS_AUTHORIZATION_3_PERSONAL_DATA = "eurorepar_key_has_authorization_3_personal_data";
    public static final String KEY_HAS_AUTHORIZATION_4_BONUS_CARD = "eurorepar_key_has_authorization_4_bonus_card";

    //ключи настроек:
    public static final String KEY_SAVE_ALL_NOTIFICATION_HYSTORY = "eurorepar_key_save_all_notification_hystory";

    //ключи промо:
    public static final String KEY_IS_PROMOTION_USE = "eurorepar_key_is_promotion_use";
    public static final String KEY_PROMOTION_TEXT_1С = "eurorepar_key_promotion_text_1\u0441";
    public static final String KEY_PROMOTION_TEXT = "eurorepar_key_promotion_text";

    //данные запросов:
    public static final String KEY_ALL_CARS = "eurorepar_key_all_cars";
    public static final String KEY_ALL_CARS_PHOTO = "eurorepar_key_all_cars_photo";
    public static final String KEY_ALL_CUSTOMERS = "eurorepar_key_all_customers";
    public static final String KEY_ALL_BONUS_CARDS = "eurorepar_key_all_bonus_cards";
    public static final String KEY_ALL_REPAIR_REQUEST = "eurorepar_key_all_repair_request";
    public static final String KEY_ALL_DOP_REQUEST = "eurorepar_key_all_dop_request";
    public static final String KEY_ALL_TO_REQUEST = "eurorepar_key_all_to_request";

    public static final String KEY_REGISTRATION_IS_END = "eurorepar_key_registration_is_end";
    public static final String KEY_PRESENT = "eurorepar_key_present";
    public static final String KEY_BLOCKED = "eurorepar_key_blocked";
    public static final String KEY_REGISTERED = "eurorepar_key_registered";

    public static final String KEY_IS_SHOW_START_SCREEN = "eurorepar_key_is_show_start_screen";



    //ДЛЯ TO
    public static final String KEY_ACTIVITY_TO_WORK_DATE = "eurorepar_key_activity_to_work_date";
    /**
     * The TO, REPAIR and DOP groups follow one pattern, KEY_ACTIVITY_<flow>_WORK_* and
     * KEY_ACTIVITY_<flow>_WORKER_*. Their values differ only in the flow segment, which keeps each
     * key distinct across the flows.
     */
    public static final String KEY_ACTIVITY_TO_WORK_TIME = "eurorepar_key_activity_to_work_time";
    public static final String KEY_ACTIVITY_TO_WORK_WORK = "eurorepar_key_activity_to_work_work";
    public static final String KEY_ACTIVITY_TO_WORK_CITY = "eurorepar_key_activity_to_work_city";
    public static final String KEY_ACTIVITY_TO_WORK_ADDRESS = "eurorepar_key_activity_to_work_address";
    public static final String KEY_ACTIVITY_TO_WORK_ADDRESS_PLACE = "eurorepar_key_activity_to_work_address_place";
    public static final String KEY_ACTIVITY_TO_WORK_DESCRIPTION = "eurorepar_key_activity_to_work_description";
    public static final String KEY_ACTIVITY_TO_WORK_TIME_CHOOSE = "eurorepar_key_activity_to_work_time_choose";
    public static final String KEY_ACTIVITY_TO_WORK_DATE_CHOOSE = "eurorepar_key_activity_to_work_date_choose";
    public static final String KEY_ACTIVITY_TO_WORK_INTERNET_TYPE_NAME = "eurorepar_key_activity_to_work_internet_type_name";
    public static final String KEY_ACTIVITY_TO_WORKER_DATE = "eurorepar_key_activity_to_worker_date";
    public static final String KEY_ACTIVITY_TO_WORKER_TIME = "eurorepar_key_activity_to_worker_time";
    public static final String KEY_ACTIVITY_TO_WORKER_WORKER = "eurorepar_key_activity_to_worker_worker";
    public static final String KEY_ACTIVITY_TO_WORKER_INTERNET_TYPE_NAME = "eurorepar_key_activity_to_worker_internet_type_name";


    //ДЛЯ REPAIR
    public static final String KEY_ACTIVITY_REPAIR_WORK_DATE = "eurorepar_key_activity_repair_work_date";
    public static final String KEY_ACTIVITY_REPAIR_WORK_TIME = "eurorepar_key_activity_repair_work_time";
    public static final String KEY_ACTIVITY_REPAIR_WORK_WORK = "eurorepar_key_activity_repair_work_work";
    public static final String KEY_ACTIVITY_REPAIR_WORK_CITY = "eurorepar_key_activity_repair_work_city";
    public static final String KEY_ACTIVITY_REPAIR_WORK_ADDRESS = "eurorepar_key_activity_repair_work_address";
    public static final String KEY_ACTIVITY_REPAIR_WORK_ADDRESS_PLACE = "eurorepar_key_activity_repair_work_address_place";
    public static final String KEY_ACTIVITY_REPAIR_WORK_DESCRIPTION = "eurorepar_key_activity_repair_work_description";
    public static final String KEY_ACTIVITY_REPAIR_WORK_TIME_CHOOSE = "eurorepar_key_activity_repair_work_time_choose";
    public static final String KEY_ACTIVITY_REPAIR_WORK_DATE_CHOOSE = "eurorepar_key_activity_repair_work_date_choose";
    public static final String KEY_ACTIVITY_REPAIR_WORK_INTERNET_TYPE_NAME = "eurorepar_key_activity_repair_work_internet_type_name";
    public static final String KEY_ACTIVITY_REPAIR_WORKER_DATE = "eurorepar_key_activity_repair_worker_date";
    public static final String KEY_ACTIVITY_REPAIR_WORKER_TIME = "eurorepar_key_activity_repair_worker_time";
    public static final String KEY_ACTIVITY_REPAIR_WORKER_WORKER = "eurorepar_key_activity_repair_worker_worker";
    public static final String KEY_ACTIVITY_REPAIR_WORKER_INTERNET_TYPE_NAME = "eurorepar_key_activity_repair_worker_internet_type_name";


    //ДЛЯ DOP
    public static final String KEY_ACTIVITY_DOP_WORK_DATE = "eurorepar_key_activity_dop_work_date";
    /**
     * Unlike the TO and REPAIR groups, the DOP group has no _WORK_WORK or _WORK_DESCRIPTION key,
     * so code that handles the three flows alike has no DOP key for those two fields.
     */
    public static final String KEY_ACTIVITY_DOP_WORK_TIME = "eurorepar_key_activity_dop_work_time";
    public static final String KEY_ACTIVITY_DOP_WORK_CITY = "eurorepar_key_activity_dop_work_city";
    public static final String KEY_ACTIVITY_DOP_WORK_ADDRESS = "eurorepar_key_activity_dop_work_address";
    public static final String KEY_ACTIVITY_DOP_WORK_ADDRESS_PLACE = "eurorepar_key_activity_dop_work_address_place";
    public static final String KEY_ACTIVITY_DOP_WORK_TIME_CHOOSE = "eurorepar_key_activity_dop_work_time_choose";
    public static final String KEY_ACTIVITY_DOP_WORK_DATE_CHOOSE = "eurorepar_key_activity_dop_work_date_choose";
    public static final String KEY_ACTIVITY_DOP_WORK_INTERNET_TYPE_NAME = "eurorepar_key_activity_dop_work_internet_type_name";
    public static final String KEY_ACTIVITY_DOP_WORKER_DATE = "eurorepar_key_activity_dop_worker_date";
    public static final String KEY_ACTIVITY_DOP_WORKER_TIME = "eurorepar_key_activity_dop_worker_time";
    public static final String KEY_ACTIVITY_DOP_WORKER_WORKER = "eurorepar_key_activity_dop_worker_worker";
    public static final String KEY_ACTIVITY_DOP_WORKER_INTERNET_TYPE_NAME = "eurorepar_key_activity_dop_worker_internet_type_name";


    //ДЛЯ LIST
    public static final String KEY_ACTIVITY_DOP_LIST_IS_SHOW_HELP = "eurorepar_key_activity_dop_list_is_show_help";
    /**
     * The list keys share the dop segment with the DOP group above but add _list_, so their values
     * never collide with the _work_ or _worker_ keys.
     */
    public static final String KEY_ACTIVITY_DOP_LIST_DATE = "eurorepar_key_activity_dop_list_date";
    public static final String KEY_ACTIVITY_DOP_LIST_TIME = "eurorepar_key_activity_dop_list_time";
    public static final String KEY_ACTIVITY_DOP_LIST_INTERNET_TYPE_NAME = "eurorepar_key_activity_dop_list_internet_type_name";
    public static final String KEY_ACTIVITY_DOP_LIST_ITEMS = "eurorepar_key_activity_dop_list_items";





    //ДЛЯ MAIN
    public static final String KEY_FRAGMENT_DOP_DATE = "eurorepar_key_fragment_dop_date";
    /**
     * The fragment keys repeat one set of DATE, TIME, CAR and INTERNET_TYPE_NAME for each of DOP,
     * REPAIR and TO.
     */
    public static final String KEY_FRAGMENT_DOP_TIME = "eurorepar_key_fragment_dop_time";
    public static final String KEY_FRAGMENT_DOP_CAR = "eurorepar_key_fragment_dop_car";
    public static final String KEY_FRAGMENT_DOP_INTERNET_TYPE_NAME = "eurorepar_key_fragment_dop_internet_type_name";

    public static final String KEY_FRAGMENT_REPAIR_DATE = "eurorepar_key_fragment_repair_date";
    public static final String KEY_FRAGMENT_REPAIR_TIME = "eurorepar_key_fragment_repair_time";
    public static final String KEY_FRAGMENT_REPAIR_CAR = "eurorepar_key_fragment_repair_car";
    public static final String KEY_FRAGMENT_REPAIR_INTERNET_TYPE_NAME = "eurorepar_key_fragment_repair_internet_type_name";

    public static final String KEY_FRAGMENT_TO_DATE = "eurorepar_key_fragment_to_date";
    public static final String KEY_FRAGMENT_TO_TIME = "eurorepar_key_fragment_to_time";
    public static final String KEY_FRAGMENT_TO_CAR = "eurorepar_key_fragment_to_car";
    public static final String KEY_FRAGMENT_TO_INTERNET_TYPE_NAME = "eurorepar_key_fragment_to_internet_type_name";







    /**
     * Writes one string under name, replacing any earlier value. apply() updates the in-memory
     * copy at once and writes to disk in the background, so a load in the same process right after
     * sees the new value, but no write failure is reported back. Passing null as data acts like
     * removing the entry.
     */
    public static void save(Context context, String name, String data){
        SharedPreferences prefs = context.getSharedPreferences(SAVE_DATA_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, data);
        editor.apply();
    }

    /**
     * Returns the stored string, or the text "false" when name has no entry. For example, before
     * any save of KEY_PHONE it returns "false", and after save(context, KEY_PHONE, "123") it
     * returns "123". A saved value of "false" is therefore indistinguishable from absence here.
     */
    public static String load(Context context, String name){
        String result = "false";
        // getString's own default is the same "false", so the result is the same whether the entry
        // is missing at the check or only at the read.
        if(check(context, name)) {
            SharedPreferences prefs = context.getSharedPreferences(SAVE_DATA_LOCATION, Context.MODE_PRIVATE);
            // Entries written by save are always strings. If something else stored a non-string
            // under the same key in this file, getString would throw ClassCastException.
            result = prefs.getString(name, "false");
        }

        return result;

    }

    /**
     * True when the file has an entry for name, whatever its value, including a saved "false". Use
     * it to tell a real value from load's fallback.
     */
    public static boolean check(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(SAVE_DATA_LOCATION, Context.MODE_PRIVATE);
        return prefs.contains(name);
    }

    /**
     * Removes only this one entry, leaving every other key untouched. After apply() the removal is
     * visible to check and load at once, and removing an absent key changes nothing.
     */
    public static void clear(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(SAVE_DATA_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(name);
        editor.apply();
    }











}
