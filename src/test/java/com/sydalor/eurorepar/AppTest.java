package com.sydalor.eurorepar;

import backend.BackendServer;

import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that reach the backend: each test gets a fresh backend replacement, which the
 * app's Request reaches through its setting, and a Screens driver.
 */
public abstract class AppTest {

    protected BackendServer server;
    protected final Screens screens = new Screens();

    @Before
    public void startBackend() {
        // Port 0 lets the server take a free port, so url() is only known after start.
        server = BackendServer.start(0);
        // Set before any screen runs, so every Request in the test reaches this server.
        System.setProperty(Request.BACKEND_PROPERTY, server.url());
    }

    @After
    public void stopBackend() {
        server.stop();
        // System properties are shared across the JVM, so leaving it set would send the next
        // test's requests to a stopped server.
        System.clearProperty(Request.BACKEND_PROPERTY);
    }

    /**
     * Stores on the device what the sign-in screens store for the backend's seeded user
     * +79990000001 (Петров Пётр, card 2900000000048 as default), so a test can start past sign-in.
     */
    protected void signedIn() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String[][] values = {
                {"eurorepar_key_is_show_start_screen", "true"},
                {"eurorepar_key_has_authorization_1_phone", "true"},
                {"eurorepar_key_has_authorization_2_accept_phone", "true"},
                {"eurorepar_key_has_authorization_3_personal_data", "true"},
                {"eurorepar_key_has_authorization_4_bonus_card", "true"},
                {"eurorepar_key_registration_is_end", "true"},
                {"eurorepar_key_registered", "1"},
                {"eurorepar_key_blocked", "0"},
                {"eurorepar_key_phone", "+79990000001"},
                {"eurorepar_key_name", "Пётр"},
                {"eurorepar_key_lastname", "Петров"},
                {"eurorepar_key_fathername", "Петрович"},
                {"eurorepar_key_birthday", "1990-05-15"},
                {"eurorepar_key_gender", "male"},
                {"eurorepar_key_mail", "petrov@mail.example"},
                {"eurorepar_key_all_bonus_cards", "2900000000048ItemBonusCard1000ItemBonusCardtrue"},
                {"eurorepar_key_last_bonus_card_use", "2900000000048ItemBonusCard1000ItemBonusCardtrue"},
        };
        // Every value is stored as a string, in the same form the sign-in screens write.
        for (String[] value : values) SaveData.save(context, value[0], value[1]);
    }

    /** Starts the main menu and closes the dialog of the one-time gift it credits first. */
    protected Screens mainMenu() {
        // The gift dialog opens first, so btnOk has to be clicked before anything else on the menu
        // is used.
        return screens.start(ActivityMainMenu2.class).click("btnOk");
    }

    /** Opens a section of the main menu from its drawer. */
    protected Screens section(String drawerItem) {
        return screens.click("ivShowDrawerLayout").click(drawerItem);
    }
}
