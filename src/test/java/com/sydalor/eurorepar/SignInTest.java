/*
 * Robolectric tests that drive sign-up from ActivityAuthorization0Main through the phone, SMS
 * code, personal data and bonus card steps. They use the inherited screens driver to type and
 * click by view id, and the inherited server to read sent SMS codes, stored users, cards and call
 * counts. The helpers build on each other: phone starts the flow and submits a number, code fills
 * the four digit fields, signIn chains both with the code the server recorded, and newUserToCards
 * adds a full profile. Each test then checks screen texts, the activity shown, values written
 * through SaveData and what the server stored.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.sydalor.eurorepar.activities.ActivityBonusCardHystory;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.authorization.ActivityAuthorization0Main;
import com.sydalor.eurorepar.authorization.ActivityAuthorization1Phone;
import com.sydalor.eurorepar.authorization.ActivityAuthorization2AcceptPhone;
import com.sydalor.eurorepar.authorization.ActivityAuthorization3PersonalData;
import com.sydalor.eurorepar.authorization.ActivityAuthorization4BonusCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J2-J5: phone, SMS code, personal data and bonus cards at sign-up, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Kept in its plain "+7" form for server lookups and SaveData checks; phone() turns it into
     * the masked form that is typed on screen.
     */
    private static final String NEW_PHONE = "+79991234567";

    /**
     * Reads through the activity shown at the time of the call, so it sees what the current
     * screen's code saved.
     */
    private String saved(String key) {
        return SaveData.load(screens.current(), key);
    }

    /** From the start to the SMS step, the phone typed as "+7(XXX)XXXXXXX". */
    private Screens phone(String phone) {
        // Expects "+7" plus ten digits: substring(2, 5) is the three-digit code and substring(5)
        // the rest, so "+79991234567" is typed as "+7(999)1234567"; a string shorter than five
        // characters makes substring throw.
        return screens.start(ActivityAuthorization0Main.class)
                .type("etPhone", "+7(" + phone.substring(2, 5) + ")" + phone.substring(5)).click("btnNext");
    }

    private Screens code(String code) {
        // Types one character into each of et0 to et3; the code needs at least four characters or
        // substring throws, and any characters after the fourth are ignored.
        for (int i = 0; i < 4; i++) screens.type("et" + i, code.substring(i, i + 1));
        return screens.click("btnNext");
    }

    /** From the start past the SMS step, with the code the backend sent. */
    private Screens signIn(String phone) {
        // phone() runs first, so the code read next is the one sent by this run's phone step.
        phone(phone);
        return code(server.smsCode(phone));
    }

    /** A new user from the start to the bonus cards step. */
    private Screens newUserToCards() {
        // The date is passed as 1990, 5, 15 and is later stored as "1990-05-15", so the month is
        // given as its calendar number and not from zero; the gender label chosen here is stored
        // as "male".
        signIn(NEW_PHONE).type("etLastname", "Иванов").type("etName", "Иван").type("etFathername", "Иванович")
                .type("etMail", "ivanov@mail.example").click("tvBirthday").pickDate(1990, 5, 15)
                .click("tvGender").tap("Мужской");
        // For a new user the bonus card step opens with a prompt about the empty card list, which
        // bonusCardsAtSignUp answers.
        return screens.click("btnNext");
    }

    @Test
    public void phoneIsMaskedAShortOneRefusedAndAFullOneSaved() {
        // Starting from ActivityAuthorization0Main is expected to land on the phone step, as the
        // next assertion checks.
        screens.start(ActivityAuthorization0Main.class);
        assertTrue(screens.on(ActivityAuthorization1Phone.class));
        // Appends one digit at a time to the current text, nine in all, so the mask is applied as
        // during typing; the help line then reads 9 of 10 digits.
        for (char digit : "999123456".toCharArray()) screens.type("etPhone", screens.text("etPhone") + digit);
        assertEquals("+7(999)123456", screens.text("etPhone"));
        assertEquals("9/10", screens.text("etPhoneHelp"));
        // Nine digits are refused: an error message is shown and KEY_PHONE still reads "false".
        screens.click("btnNext");
        assertEquals("Некорректно введен номер телефона, нужно ввести десять цифр следующих после +7", screens.text("tvMessage"));
        assertEquals("false", saved(SaveData.KEY_PHONE));

        // btnOk closes the message before llPolitics is clicked; the policy opens as a started
        // activity whose data is the policy address, read through Robolectric's record of the next
        // started activity.
        screens.click("btnOk").click("llPolitics");
        assertEquals("http://company.example/pd-policy", shadowOf(screens.current()).getNextStartedActivity().getDataString());
        // The tenth digit completes NEW_PHONE, which is then saved in its plain "+7" form, and the
        // SMS step opens.
        screens.type("etPhone", screens.text("etPhone") + "7").click("btnNext");
        assertEquals(NEW_PHONE, saved(SaveData.KEY_PHONE));
        assertTrue(screens.on(ActivityAuthorization2AcceptPhone.class));
    }

    @Test
    public void theCodeFromTheSmsPasses() {
        phone(NEW_PHONE);
        // The SMS must begin with the fixed phrase followed by the same code that smsCode extracts
        // from it.
        assertTrue(server.lastSms(NEW_PHONE).startsWith("Ваш код подтверждения регистрации " + server.smsCode(NEW_PHONE)));
        code(server.smsCode(NEW_PHONE));
        assertTrue(screens.on(ActivityAuthorization3PersonalData.class));
        // A number the server doesn't know as registered gives KEY_REGISTERED "0", and the SMS
        // step is marked as passed.
        assertEquals("0", saved(SaveData.KEY_REGISTERED));
        assertEquals("true", saved(SaveData.KEY_HAS_AUTHORIZATION_2_ACCEPT_PHONE));
    }

    @Test
    public void aMissingOrWrongCodeAndAnEarlyResendAreRefused() {
        // btnNext with no digits typed gives the missing-code message.
        phone(NEW_PHONE).click("btnNext");
        assertEquals("Некорректно введен код из СМС сообщения, введите 4-значный код, который пришел на указанный Вами номер телефона", screens.text("tvMessage"));
        String right = server.smsCode(NEW_PHONE);
        screens.click("btnOk");
        // Picks a code that differs from the right one: "1234", or "4321" when the right code is
        // "1234".
        code(right.equals("1234") ? "4321" : "1234");
        assertEquals("Введенный код из СМС сообщения неверен, повторите ввод еще раз", screens.text("tvMessage"));
        // A wrong code clears the digit fields; et0 is checked for them.
        assertEquals("", screens.text("et0"));
        // Asking to resend right away is refused with a toast about the wait, and the server still
        // holds only the first SMS.
        screens.click("btnOk").click("llSendCode");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Повторное отправление СМС возможно через"));
        assertEquals(1, server.sms(NEW_PHONE).size());
        assertTrue(screens.on(ActivityAuthorization2AcceptPhone.class));
    }

    @Test
    public void aBlockedUserIsRefused() {
        // The test relies on this number being marked as blocked on the server; signing in with it
        // stops on the SMS step with the block message.
        signIn("+79990000002");
        assertEquals("Ваш аккаунт был заблокирован, чтобы узнать подробности и разблокировать аккаунт свяжитесь с нашими операторами", screens.text("tvMessage"));
        assertTrue(screens.on(ActivityAuthorization2AcceptPhone.class));
    }

    @Test
    public void personalDataIsSavedToTheBackendAndTheDevice() {
        newUserToCards();
        assertTrue(screens.on(ActivityAuthorization4BonusCard.class));
        JSONObject user = server.user(NEW_PHONE);
        // Joins the six stored profile fields into one string, so that a single assertion checks
        // them all.
        assertEquals("Иван Иванович Иванов 1990-05-15 male ivanov@mail.example", user.optString("Name") + " " + user.optString("MiddleName")
                + " " + user.optString("LastName") + " " + user.optString("Birthday") + " " + user.optString("Gender") + " " + user.optString("Email"));
        // The device keeps the same stored forms through SaveData: the ISO date and "male".
        assertEquals("1990-05-15", saved(SaveData.KEY_BIRTHDAY));
        assertEquals("Иванов", saved(SaveData.KEY_LASTNAME));
        assertEquals("male", saved(SaveData.KEY_GENDER));
    }

    @Test
    public void aRegisteredUserSeesTheirDataAndAnEmptiedFieldIsRefused() {
        // The test relies on this number being registered on the server with a profile, whose
        // fields the screen then fills in.
        signIn("+79990000001");
        assertEquals("Вы уже регистрировались ранее, поэтому проверьте данные о себе и измените их если в этом есть необходимость прежде чем продолжить", screens.text("tvMessage"));
        // The screen shows the birthday as day.month.year and the gender by its label, unlike the
        // stored forms.
        assertEquals("Петров Пётр Петрович petrov@mail.example 15.05.1990 Мужской", screens.text("etLastname") + " " + screens.text("etName") + " "
                + screens.text("etFathername") + " " + screens.text("etMail") + " " + screens.text("tvBirthday") + " " + screens.text("tvGender"));
        // Clearing one field and submitting is refused, and the flow stays on the personal data
        // step.
        screens.click("btnOk").type("etFathername", "").click("btnNext");
        assertEquals("Указаны не все данные, проверьте поля для ввода и заполните их", screens.text("tvMessage"));
        assertTrue(screens.on(ActivityAuthorization3PersonalData.class));
    }

    @Test
    public void bonusCardsAtSignUp() throws Exception {
        newUserToCards();
        // With no cards the screen offers a card numbered as the phone; btnYes accepts the offer.
        assertEquals("Ваш список карт премий пуст. Желаете завести новую карту премий, ее номер будет такой же как номер вашего телефона?", screens.text("tvMessage"));
        screens.click("btnYes");
        // The new card's number is NEW_PHONE without "+", and its balance is zero.
        assertEquals("№ 79991234567", screens.text("tvCardNumber"));
        assertEquals("0 руб.", screens.text("tvCardBalance"));

        // The add-card field sits in the list's first item; the added card appears at index 1, and
        // the count shows 2.
        screens.item("listView", 0).type("etAddBonusCard", "2900000000017").click("btnOk");
        assertEquals(" (2)", screens.text("tvBonusCardCount"));
        assertEquals("№ 2900000000017", screens.text("tvCardNumber", 1));
        assertEquals("900 руб.", screens.text("tvCardBalance", 1));
        // Only one card is the default at a time: the first card starts checked, and checking the
        // second unchecks it.
        assertTrue(((CheckBox) screens.view("chbIsDefaultUse", 0)).isChecked());
        screens.click("chbIsDefaultUse", 1);
        assertFalse(((CheckBox) screens.view("chbIsDefaultUse", 0)).isChecked());
        assertTrue(((CheckBox) screens.view("chbIsDefaultUse", 1)).isChecked());

        // The second card's history link opens ActivityBonusCardHystory; back returns to the card
        // list before btnNext.
        screens.click("tvHystort", 1);
        assertTrue(screens.on(ActivityBonusCardHystory.class));
        screens.back();

        screens.click("btnNext");
        // The server receives both cards in list order, with the phone card first.
        assertEquals("[\"79991234567\",\"2900000000017\"]", server.user(NEW_PHONE).getJSONArray("CardList").toString());
        // The saved value joins the number, balance and default flag of the card checked as
        // default, with "ItemBonusCard" between them.
        assertEquals("2900000000017ItemBonusCard900ItemBonusCardtrue", saved(SaveData.KEY_LAST_BONUS_CARD_USE));
        assertEquals("true", saved(SaveData.KEY_HAS_AUTHORIZATION_4_BONUS_CARD));
    }

    @Test
    public void eachOfSeveralCardsShowsItsOwnBalanceAskedOnce() throws Exception {
        // Sets the registered user's card list to two numbers before sign-in, so both are shown on
        // the card step.
        server.addUser("+79990000001", new JSONObject().put("CardList", new JSONArray().put("2900000000048").put("2900000000017")));
        // btnOk closes the already-registered message, and btnNext goes on to the card step with
        // the data as shown.
        signIn("+79990000001").click("btnOk").click("btnNext");
        assertEquals("№ 2900000000048 1000 руб.", screens.text("tvCardNumber", 0) + " " + screens.text("tvCardBalance", 0));
        assertEquals("№ 2900000000017 900 руб.", screens.text("tvCardNumber", 1) + " " + screens.text("tvCardBalance", 1));
        // balance_request is counted over the whole run, so exactly 2 means each of the two cards'
        // balances was asked once.
        assertEquals(2, Collections.frequency(server.calls(), "balance_request"));
    }

    @Test
    public void cardRulesShortOrUnknownNumbersDeletingAndARefusedCardByPhone() throws Exception {
        server.issueCard("79991234567"); // a card numbered as the phone exists already
        // Because a card numbered as the phone already exists, accepting the offer fails with an
        // already-issued message and the list stays empty.
        newUserToCards().click("btnYes");
        assertEquals("Ошибка при добавлении новой карты премий. Карта с номером 79991234567 уже выпущена", screens.text("tvMessage"));
        screens.click("btnOk");
        assertEquals(" (0)", screens.text("tvBonusCardCount"));
        // With no cards, btnNext is absent, so the step cannot be left.
        assertFalse(screens.has("btnNext"));

        // Eleven digits are refused with a message; an unknown thirteen-digit number then adds
        // nothing, and the count stays 0.
        screens.item("listView", 0).type("etAddBonusCard", "29000000000").click("btnOk");
        assertEquals("Некорректно указана добавляемая карта премий", screens.text("tvMessage"));
        screens.click("btnOk").type("etAddBonusCard", "2900000000999").click("btnOk");
        assertEquals(" (0)", screens.text("tvBonusCardCount"));

        screens.item("listView", 0).type("etAddBonusCard", "2900000000017").click("btnOk");
        // A twelve-digit number is accepted here, while the eleven-digit one above was refused.
        screens.item("listView", 0).type("etAddBonusCard", "290000000025").click("btnOk");
        assertEquals(" (2)", screens.text("tvBonusCardCount"));
        // Deleting index 0 asks about the card added first; after yes, only the twelve-digit card
        // is left, both on screen and on the server.
        screens.click("ivCardDelete", 0);
        assertEquals("Вы действительно хотите удалить карту премий № 2900000000017?", screens.text("tvMessage"));
        screens.click("btnYes");
        assertEquals(" (1)", screens.text("tvBonusCardCount"));
        assertEquals("№ 290000000025", screens.text("tvCardNumber"));
        assertEquals("[\"290000000025\"]", server.user(NEW_PHONE).getJSONArray("CardList").toString());
    }
}
