/*
 * Robolectric tests of what ActivityMainMenu2 checks when it opens: the version answer, the
 * one-time gift and the unread-notifications indicator. Each test signs in through the inherited
 * signedIn helper and opens the menu. It then checks screen texts, the card's balance on the
 * server and, through calls(), how often the server was asked for each method.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.api.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** J9: the main menu's start-up checks: version, one-time gift, unread-notifications badge. */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest extends AppTest {

    private static final String CARD = "2900000000048";
    private static final String GIFT = "Получен подарок в виде 500 р., успешно зачеслен на вашу карту премий";

    /**
     * Counts how often a method name or path appears among all of the server's recorded calls so
     * far.
     */
    private int calls(String method) {
        return Collections.frequency(server.calls(), method);
    }

    @Test
    public void giftIsCreditedOnceAndBellCountsUnseenNotifications() {
        signedIn();
        screens.start(ActivityMainMenu2.class);
        assertFalse(screens.has("llGooglePlay")); // the backend has the app's own version
        assertEquals(GIFT, screens.text("tvMessage"));
        // 1500 is the balance after the 500 gift has been credited to CARD.
        assertEquals("1500", server.balance(CARD));
        screens.click("btnOk");

        // With the existing notifications seen, adding n-3 should make the indicator show 1 after
        // the menu reopens.
        section("llNotificationHystory"); // both seen now
        server.addNotification("n-3", "2024-10-20 08:00:00", "Новая станция на Посадской");
        screens.start(ActivityMainMenu2.class);
        // Reopening the menu does not ask for the gift again: one RepayGiftCodeForCard call in
        // all.
        assertEquals(1, calls("RepayGiftCodeForCard"));
        assertEquals("1", screens.text("ivNotificationIndicator"));

        screens.click("rlNotification");
        assertFalse(screens.has("ivNotificationIndicator"));
        assertEquals("Уведомления", screens.text("tvToolbarTitle"));
        // The subtitle counts all three notifications, including the seen ones.
        assertEquals("(3)", screens.text("tvToolbarSubTitle"));
    }

    @Test
    public void anotherVersionOpensTheUpdateSheetWithStoreLinks() {
        signedIn();
        // A version other than the app's own makes the menu show the update sheet.
        server.setVersion("26");
        mainMenu();
        assertTrue(screens.texts().contains("Доступно обновление"));
        screens.click("llGooglePlay");
        // Each store button starts an activity whose data is that store's page for the app.
        assertEquals("https://play.google.com/store/apps/details?id=com.sydalor.eurorepar",
                shadowOf(screens.current()).getNextStartedActivity().getDataString());
        screens.click("llRustor");
        assertEquals("https://www.rustore.ru/catalog/app/com.sydalor.eurorepar",
                shadowOf(screens.current()).getNextStartedActivity().getDataString());
        screens.click("btnOk");
        assertFalse(screens.has("llGooglePlay"));
    }

    @Test
    public void giftAlreadyUsedOnTheCardShowsNoDialog() {
        signedIn();
        screens.start(ActivityMainMenu2.class).click("btnOk");
        SaveData.save(RuntimeEnvironment.getApplication(), "eurorepar_key_present", "false"); // as after reinstalling

        screens.start(ActivityMainMenu2.class);
        // With the saved flag reset, the menu asks again (the second call), yet no message shows,
        // the balance is not raised, and the flag is set back to "true".
        assertEquals(2, calls("RepayGiftCodeForCard"));
        assertFalse(screens.texts().contains(GIFT));
        assertEquals("1500", server.balance(CARD));
        assertEquals("true", SaveData.load(RuntimeEnvironment.getApplication(), "eurorepar_key_present"));
        // The check allows for more than one notifications request per menu start, and needs at
        // least one for each of the two starts.
        assertTrue(calls("/push/push_get.php") >= 2);
    }
}
