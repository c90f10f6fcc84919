/*
 * Drives the bonus-card section of the main menu through Screens and checks both what the screens
 * show and what the test server ends up holding in the user's CardList. Each test signs in,
 * reaches the menu and opens the cards section. Some tests first seed the server user with their
 * own card list. Without seeding, the user holds the single card CARD, as the first test shows.
 * The history tests follow a row's history link into ActivityBonusCardHystory and set the period
 * through the date picker dialog.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import com.sydalor.eurorepar.activities.ActivityBonusCardHystory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22 and J23: the bonus cards from the menu and a card's history. */
@RunWith(RobolectricTestRunner.class)
public class BonusCardTest extends AppTest {

    /**
     * Key of the signed-in user on the server. The empty-list test expects a new card numbered
     * 79990000001, which is these digits without the plus.
     */
    private static final String PHONE = "+79990000001";
    private static final String CARD = "2900000000048";

    /** The cards from the menu's drawer. */
    private void openCards() {
        section("llBonusCard");
    }

    /** Signed in, the main menu, its one-time gift dialog closed. */
    private void startMenu() {
        signedIn();
        mainMenu();
    }

    /**
     * Reads the server's copy, so assertions on it check what the app saved rather than what it
     * shows. JSONArray.toString gives compact JSON such as ["a","b"], and the tests compare that
     * text literally.
     */
    private JSONArray storedCards() throws Exception {
        return server.user(PHONE).getJSONArray("CardList");
    }

    /**
     * Counts only rows that are shown, searching the topmost window first, so the index follows
     * the visible list order.
     */
    private boolean isDefault(int index) {
        return ((CheckBox) screens.view("chbIsDefaultUse", index)).isChecked();
    }

    @Test
    public void cardsShowBalancesAddChooseDefaultAndDelete() throws Exception {
        startMenu();
        openCards();
        assertEquals("Карты премий", screens.text("tvToolbarTitle"));
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals("№ " + CARD, screens.text("tvCardNumber", 0));
        assertEquals(server.balance(CARD) + " руб.", screens.text("tvCardBalance", 0));

        // tap finds the button by its exact text and type fills the dialog's field. Every step
        // settles, so the server's answer has arrived before the next assertion runs.
        screens.tap("Добавить карту премий").type("etAddBonusCard", "2900000000017").click("btnOk");
        assertEquals("(2)", screens.text("tvToolbarSubTitle"));
        assertEquals("№ 2900000000017", screens.text("tvCardNumber", 1));
        assertEquals("900 руб.", screens.text("tvCardBalance", 1));
        assertEquals("[\"" + CARD + "\",\"2900000000017\"]", storedCards().toString());

        // The first card starts as the default. Checking the second card unchecks the first, and
        // reopening the section shows that the choice was kept and not only toggled on screen.
        assertTrue(isDefault(0));
        screens.click("chbIsDefaultUse", 1);
        assertFalse(isDefault(0));
        openCards();
        assertTrue(isDefault(1));

        // Deletion asks for confirmation quoting the number. After Yes, both the count and the
        // server's list drop that card.
        screens.click("ivCardDelete", 0);
        assertEquals("Вы действительно хотите удалить карту премий № " + CARD + "?", screens.text("tvMessage"));
        screens.click("btnYes");
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals("[\"2900000000017\"]", storedCards().toString());
    }

    @Test
    public void anOfflineDeletionKeepsTheCardForTheNextSave() throws Exception {
        // Two cards are seeded so that deleting one would pass the non-empty rule; only the
        // missing network should stop it.
        server.addUser(PHONE, new JSONObject().put("CardList", new JSONArray().put(CARD).put("2900000000017")));
        startMenu();
        openCards();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection, and the deletion is refused with
        // a dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        screens.click("ivCardDelete", 0).click("btnYes");
        assertEquals("Интернет!", screens.text("tvTitle"));
        screens.click("btnOk");

        shadowOf(network).setActiveNetworkInfo(online);
        // The next save, made with the network back, sends the whole list. The list still holds
        // CARD, so the offline delete changed neither the app's list nor the server's.
        screens.tap("Добавить карту премий").type("etAddBonusCard", "2900000000031").click("btnOk");
        assertEquals("[\"" + CARD + "\",\"2900000000017\",\"2900000000031\"]", storedCards().toString());
    }

    @Test
    public void withoutCardsOneNumberedAsThePhoneIsCreated() throws Exception {
        // An empty card list makes the section offer a card numbered after the phone as soon as it
        // opens.
        server.addUser(PHONE, new JSONObject().put("CardList", new JSONArray()));
        startMenu();
        openCards();
        assertEquals("Ваш список карт премий пуст. Желаете завести новую карту премий, ее номер будет такой же как номер вашего телефона?", screens.text("tvMessage"));
        screens.click("btnYes");

        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals("№ 79990000001", screens.text("tvCardNumber", 0));
        assertEquals("0 руб.", screens.text("tvCardBalance", 0));
        assertEquals("[\"79990000001\"]", storedCards().toString());
    }

    @Test
    public void cardRulesAndBackendRefusalAreShown() throws Exception {
        // The phone-numbered card is registered as already issued, so creating it fails with the
        // server's message and the count stays (0).
        server.issueCard("79990000001");
        server.addUser(PHONE, new JSONObject().put("CardList", new JSONArray()));
        startMenu();
        openCards();
        screens.click("btnYes");
        assertEquals("Ошибка при добавлении новой карты премий. Карта с номером 79990000001 уже выпущена", screens.text("tvMessage"));
        assertEquals("(0)", screens.text("tvToolbarSubTitle"));

        // An 8-digit number is refused as malformed. Then a valid number is added so that the
        // only-card rule below can be reached.
        screens.click("btnOk").tap("Добавить карту премий").type("etAddBonusCard", "29000000").click("btnOk");
        assertEquals("Некорректно указана добавляемая карта премий", screens.text("tvMessage"));
        screens.click("btnOk").type("etAddBonusCard", CARD).click("btnOk");
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        // Deleting the only card is refused outright, and the stored list is unchanged.
        screens.click("ivCardDelete", 0);
        assertEquals("Список карт премий не может оставаться пустым", screens.text("tvMessage"));
        assertEquals("[\"" + CARD + "\"]", storedCards().toString());
    }

    @Test
    public void historyShowsTheOperationsOfThePeriodNewestFirstAndSearches() throws Exception {
        startMenu();
        openCards();
        screens.click("tvHystort", 0);
        assertTrue(screens.on(ActivityBonusCardHystory.class));
        assertEquals("№ " + CARD, screens.text("tvCardNumber"));
        assertEquals(server.balance(CARD) + " руб.", screens.text("tvCardBalance"));

        // pickDate takes months 1 to 12, so October is 10 here, and btnNext requests that period.
        screens.click("tvDateStart").pickDate(2024, 10, 1).click("tvDateEnd").pickDate(2024, 10, 31).click("btnNext");
        assertEquals("01.10.2024 31.10.2024", screens.text("tvDateStart") + " " + screens.text("tvDateEnd"));
        // Newest first: the 10 October row sits above the 1 October row.
        assertEquals("10.10.2024 -500 руб.", screens.text("tvDate", 0) + " " + screens.text("tvMoney", 0));
        assertEquals("01.10.2024 +1500 руб.", screens.text("tvDate", 1) + " " + screens.text("tvMoney", 1));
        // The search filters the rows by their text: "1500" keeps only the 1 October row.
        screens.type("etSearch", "1500");
        assertEquals("01.10.2024", screens.text("tvDate", 0));
        assertFalse(screens.texts().contains("10.10.2024"));
    }

    @Test
    public void historyNeedsTwoDatesAndReportsAnEmptyPeriod() throws Exception {
        startMenu();
        openCards();
        // With only a start date, Next shows an error without a request. The second try with both
        // dates reaches the server, so exactly one operation_request call shows that the
        // incomplete period sent nothing.
        screens.click("tvHystort", 0).click("tvDateStart").pickDate(2023, 1, 1).click("btnNext");
        assertEquals("Ошибка ввода дат, проверьте что указаны две даты периода за который вы ходите просмотреть историю операций вашей карты премий", screens.text("tvMessage"));
        screens.click("btnOk").click("tvDateEnd").pickDate(2023, 1, 31).click("btnNext");
        assertEquals("В указанный вами промежуток дат отсутствуют операций", screens.text("tvMessage"));
        assertEquals(1, server.calls().stream().filter("operation_request"::equals).count());
    }

    @Test
    public void backWhileTheHistoryLoadsLeavesWithoutItsMessage() throws Exception {
        startMenu();
        openCards();
        screens.click("tvHystort", 0).click("tvDateStart").pickDate(2023, 1, 1).click("tvDateEnd").pickDate(2023, 1, 31);
        // performClick skips Screens.click's settle, so the history request is still pending when
        // Back is pressed. Its empty-period message must then appear on no screen.
        screens.view("btnNext").performClick();
        screens.back();
        assertFalse(screens.on(ActivityBonusCardHystory.class));
        assertFalse(screens.texts().contains("В указанный вами промежуток дат отсутствуют операций"));
    }
}
