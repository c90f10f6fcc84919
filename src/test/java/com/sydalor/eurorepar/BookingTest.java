/*
 * Drives the repair, maintenance and extra-equipment booking flows as a signed-in user. Each test
 * checks both what the screens show and what the test backend recorded: bookings, device
 * registrations and event logs. Every test seeds the garage through signedInWith before starting
 * any screen. Two tests point the backend property at a port where nothing listens partway
 * through, to force a failed request and check that the screen stays where it was. The property
 * needs no restoring afterwards, since AppTest clears it after every test.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.activities.ActivityPromotion;
import com.sydalor.eurorepar.activities.ActivityRepairWork;
import com.sydalor.eurorepar.activities.ActivityRepairWorker;
import com.sydalor.eurorepar.activities.ActivityToWork;
import com.sydalor.eurorepar.activities.ActivityToWorker;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemCar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J24-J26: bookings for repair, maintenance and extra equipment, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

    /**
     * The second and fourth values are the identifiers the backend receives; the repair booking
     * expects CarModel "model-logan" from this car, and tests select it by tapping its model name.
     */
    private static final ItemCar LOGAN = new ItemCar("Renault", "mark-renault", "Logan", "model-logan", "2018",
            "X7LLSRB1H59012345", "А123ВС", "96", "Значение по умолчанию");
    /**
     * Second car, used where maintenance has no spare parts list; tests pick it by tapping "208".
     */
    private static final ItemCar PEUGEOT = new ItemCar("Peugeot", "mark-peugeot", "208", "model-208", "2020",
            "VF3CCHMZ6LW000001", "В456ОР", "66", "Значение по умолчанию");
    /**
     * Success text that tvMessage shows after a booking is accepted.
     */
    private static final String SENT = "Заявка успешно отправлена, в ближайшее время с вами свяжутся наши операторы для подтверждения визита";
    /**
     * Text shown when Next is pressed with a required field still empty.
     */
    private static final String FILL_ALL = "Должны быть заполнены все поля, проверьте что все нужные данные указаны";

    /** The signed-in user with these cars on the device, as the garage stores them. */
    private void signedInWith(ItemCar... cars) {
        signedIn();
        StringBuilder all = new StringBuilder();
        // The separator goes before every car but the first, because all is still empty on the
        // first pass; two cars give first + "itemsCar" + second.
        for (ItemCar car : cars) all.append(all.length() > 0 ? "itemsCar" : "").append(car.itemToString());
        SaveData.save(RuntimeEnvironment.getApplication(), "eurorepar_key_all_cars", all.toString());
    }

    @Test
    public void repairBookingCarriesTheAcceptedPromotion() { // J24
        signedInWith(LOGAN);
        // Accepting the promotion and confirming lands on the main menu directly, so this test
        // does not call mainMenu().
        screens.start(ActivityPromotion.class).click("btnAccept").click("btnYes");
        assertTrue(screens.on(ActivityMainMenu2.class));
        // Closes the one-time gift dialog that mainMenu() would otherwise close.
        screens.click("btnOk");
        // the repair screen registers the device for push first, then shows the stored cars
        Map<String, String> device = server.registrations().get(0);
        assertEquals("register-device", device.get("action"));
        assertEquals("+79990000001", device.get("phone"));
        assertEquals("Logan", screens.text("tvCarMarkModel"));

        // After the car is chosen, the description step opens prefilled with the accepted
        // promotion's text.
        screens.tap("Logan").click("btnNext");
        String promotion = "Нажмите «Участвовать», и скидка будет указана в вашей заявке на ремонт.";
        assertEquals(promotion, screens.text("etRepairDescription"));
        // Ten days ahead keeps the chosen date in the future whatever day the test runs.
        LocalDate day = LocalDate.now().plusDays(10);
        screens.click("tvDate").pickDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        screens.click("tvTime").setTime("timePicker", 10, 30).click("btnOk");
        screens.click("tvAdress").tap("КАРЬЕРНАЯ 17").click("btnNext");
        screens.click("tvWorker").tap("Павел Морозов").click("btnNext");
        assertEquals("Павел Морозов", screens.text("tvWorkerAccept"));
        // The screen shows the day first, then the month and four-digit year, then the time with
        // seconds.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + ", 10:30:00", screens.text("tvDate"));
        screens.click("btnOk");

        assertEquals(SENT, screens.text("tvMessage"));
        Map<String, String> booking = server.bookings().get(0);
        assertEquals("X7LLSRB1H59012345", booking.get("VIN"));
        assertEquals("model-logan", booking.get("CarModel"));
        // The backend gets ISO form: LocalDate prints as yyyy-MM-dd and the time follows after T.
        assertEquals(day + "T10:30:00", booking.get("DateTime"));
        // The station goes out as a place number: this one is 2, while МАНЕВРОВАЯ 40 in the next
        // test is 3.
        assertEquals("2", booking.get("Place"));
        // The chosen master is sent by backend identifier, not by name.
        assertEquals("master-6", booking.get("UIDMasterReceptionist"));
        assertEquals(promotion, booking.get("Reason"));
        // The promotion, not the car, decides the template of this repair booking.
        assertEquals("TPL-PROMO-TO15", booking.get("UIDTemplate"));
        assertEquals("Заявка на ремонт", server.logs().get(0).get("event_number"));
    }

    @Test
    public void maintenanceBookingCarriesTheComputedCost() { // J25
        signedInWith(LOGAN);
        mainMenu();
        section("llTo");
        screens.tap("Logan").click("btnNext");
        // 45000 km for this car computes a cost of 8275 and a spares list with four spark plugs at
        // 1400 in all.
        screens.type("etMilleageMain", "45000").click("btnCostTo");
        assertEquals("8275 руб.", screens.text("tvToCost"));
        assertTrue(screens.text("tvSpare").contains("Свеча зажигания, \nКоличество 4 - 1400 руб."));
        screens.click("btnOk");
        // Next twice skips the master choice, so the summary shows a placeholder and the booking
        // carries an empty master id.
        screens.click("tvAdress").tap("МАНЕВРОВАЯ 40").click("btnNext").click("btnNext");
        assertEquals("Стоимость ТО - 8275 руб.", screens.text("tvWork"));
        assertEquals("Мастер не указан", screens.text("tvWorkerAccept"));
        screens.click("btnOk");

        assertEquals(SENT, screens.text("tvMessage"));
        Map<String, String> booking = server.bookings().get(0);
        assertEquals("TPL-LOGAN-60", booking.get("UIDTemplate"));
        assertEquals("3", booking.get("Place"));
        // The reason takes the form "ТО пробег: <km> (км.)".
        assertEquals("ТО пробег: 45000 (км.)", booking.get("Reason"));
        assertEquals("", booking.get("UIDMasterReceptionist"));
        assertEquals("Заявка на ТО", server.logs().get(0).get("event_number"));
    }

    @Test
    public void withoutTheMasterListRandomMasterPicksNobody() {
        signedInWith(LOGAN);
        mainMenu();
        section("llTo");
        screens.tap("Logan").click("btnNext");
        screens.type("etMilleageMain", "45000").click("btnCostTo").click("btnOk");
        // The property changes after the station is tapped but before Next, so only the master
        // list request fails.
        screens.click("tvAdress").tap("МАНЕВРОВАЯ 40");
        System.setProperty(Request.BACKEND_PROPERTY, "http://127.0.0.1:1");
        screens.click("btnNext");
        assertEquals("Возникли проблемы при выполнении запроса, повторите действие еще раз", screens.text("tvMessage"));
        // With no list loaded, the random-master button leaves tvWorker empty and the screen stays
        // on the master step.
        screens.click("btnOk").click("tvWorker").click("btnRandomMaster");
        assertEquals("", screens.text("tvWorker"));
        assertTrue(screens.on(ActivityToWorker.class));
    }

    @Test
    public void extraEquipmentIsBookedOncePerUnit() { // J26
        signedInWith(LOGAN);
        mainMenu();
        section("llDop");
        screens.tap("Logan").click("btnNext").click("btnOk");
        // btnAdd with an index clicks that row's add button: one unit of row 0 and two of row 1,
        // three in all.
        screens.tap("Сигнализации").click("btnAdd", 0).click("btnAdd", 1).click("btnAdd", 1).click("ivClose");
        assertEquals("3", screens.text("tvShoppingCount"));
        screens.click("rlShopping");
        assertEquals("(3)", screens.text("tvItemsCount"));
        // The basket total starts with a space and prints one decimal place.
        assertEquals(" 58900.0 руб.", screens.text("tvItemsCost"));
        screens.click("ivClose").click("btnNext");
        screens.click("tvAdress").tap("МАНЕВРОВАЯ 45").click("btnNext");
        // With the list loaded, the random pick fills tvWorker, and every booking below then
        // carries that master's id master-3.
        screens.click("tvWorker").click("btnRandomMaster");
        assertEquals("Сергей Волков", screens.text("tvWorker"));
        screens.click("btnNext").click("btnOk");

        assertEquals(SENT, screens.text("tvMessage"));
        List<String> units = new ArrayList<>();
        // Each unit becomes its own booking in basket order, so the alarm added twice appears
        // twice.
        for (Map<String, String> booking : server.bookings()) {
            units.add(booking.get("UIDTemplate"));
            assertEquals("master-3", booking.get("UIDMasterReceptionist"));
        }
        assertEquals(Arrays.asList("eq-alarm-starline", "eq-alarm-pandora", "eq-alarm-pandora"), units);
        assertEquals("Заявка на доп. оборудование", server.logs().get(0).get("event_number"));
    }

    @Test
    public void repairNeedsACarAndEveryField() {
        signedInWith(LOGAN);
        mainMenu();
        // Next with no car selected is refused before any other field is checked.
        screens.click("btnNext");
        assertEquals("Выберите автомобиль из списка", screens.text("tvMessage"));
        screens.click("btnOk").tap("Logan").click("btnNext");
        // A description alone is not enough: with date, time and station still empty, the screen
        // refuses and stays on the repair step.
        screens.type("etRepairDescription", "Стучит подвеска").click("btnNext");
        assertEquals(FILL_ALL, screens.text("tvMessage"));
        assertTrue(screens.on(ActivityRepairWork.class));
    }

    @Test
    public void visitTimeStaysWithinWorkingHours() {
        signedInWith(LOGAN);
        mainMenu();
        screens.tap("Logan").click("btnNext").click("tvTime");
        // A time after closing becomes 19:00:00, with the minutes dropped; 06:15 becomes 08:15,
        // the hour raised to 8 while the minutes stay.
        screens.setTime("timePicker", 21, 35);
        assertEquals("19:00:00", screens.text("tvTime"));
        screens.setTime("timePicker", 6, 15);
        assertEquals("08:15:00", screens.text("tvTime"));
    }

    @Test
    public void maintenanceNeedsMileageCostAndStation() {
        signedInWith(LOGAN);
        mainMenu();
        section("llTo");
        // The cost can't be computed before a mileage is typed.
        screens.tap("Logan").click("btnNext").click("btnCostTo");
        assertEquals("Для рассчета ТО нужно указать пробег", screens.text("tvMessage"));
        // Mileage and station alone are refused, so a computed cost is also a required field.
        screens.click("btnOk").type("etMilleageMain", "45000").click("tvAdress").tap("ПОСАДСКАЯ 10").click("btnNext");
        assertEquals(FILL_ALL, screens.text("tvMessage"));
        // Computing the cost lets the same Next go through to the master step.
        screens.click("btnOk").click("btnCostTo").click("btnOk").click("btnNext");
        assertTrue(screens.on(ActivityToWorker.class));
    }

    @Test
    public void maintenanceWithoutSparesShowsTheCommentAndAsksForMaterials() {
        signedInWith(LOGAN, PEUGEOT);
        mainMenu();
        section("llTo");
        screens.tap("208").click("btnNext");
        // At 120000 km the second car has no spares: a comment about a later inspection comes
        // first, then a cost of work alone and no spares view.
        screens.type("etMilleageMain", "120000").click("btnCostTo");
        assertEquals("Стоимость запчастей для вашего автомобиля мастер рассчитает при осмотре", screens.text("tvMessage"));
        screens.click("btnOk");
        assertEquals("2400 руб.", screens.text("tvToCost"));
        assertFalse(screens.has("tvSpare"));
        // Next twice skips the master choice, as in the 45000 km test.
        screens.click("btnOk").click("tvAdress").tap("ПОСАДСКАЯ 10").click("btnNext").click("btnNext").click("btnOk");

        assertEquals(SENT, screens.text("tvMessage"));
        Map<String, String> booking = server.bookings().get(0);
        assertEquals("VF3CCHMZ6LW000001", booking.get("VIN"));
        assertEquals("TPL-GENERAL", booking.get("UIDTemplate"));
        // Without spares, ", требуется подбор материала" is added to the reason.
        assertEquals("ТО пробег: 120000 (км.), требуется подбор материала", booking.get("Reason"));
    }

    @Test
    public void extraEquipmentNeedsABasketAndListsOnlyWhatFitsTheCar() {
        signedInWith(LOGAN);
        mainMenu();
        section("llDop");
        screens.tap("Logan").click("btnNext").click("btnOk");
        // The category Служебная must not be listed.
        assertFalse(screens.texts().contains("Служебная"));
        screens.click("btnNext");
        assertEquals("Для продолжения надо выбрать нужное доп. оборудование и добавить его в корзину", screens.text("tvMessage"));
        screens.click("btnOk").tap("Тонировка");
        // A category with nothing in it answers with a message instead of a list.
        assertEquals("Для выбранной категории отсутствует список доп. оборудования", screens.text("tvMessage"));
        screens.click("btnOk").tap("Фаркопы");
        assertEquals("Фаркоп Renault Logan", screens.text("tvDop"));
        // Only equipment that fits the chosen car is listed; items for another model of the same
        // make are left out.
        assertFalse(screens.texts().contains("Duster"));
        // Add then subtract brings the count back to zero, so the basket badge reads 0.
        screens.click("btnAdd").click("btnSub").click("ivClose");
        assertEquals("0", screens.text("tvShoppingCount"));
        // Deleting a basket line removes all its units at once: two added, none left.
        screens.tap("Фаркопы").click("btnAdd").click("btnAdd").click("ivClose").click("rlShopping").click("ivDelete");
        assertEquals("(0)", screens.text("tvItemsCount"));
        screens.click("ivClose");
        assertEquals("0", screens.text("tvShoppingCount"));
        screens.click("btnNext");
        assertEquals("Для продолжения надо выбрать нужное доп. оборудование и добавить его в корзину", screens.text("tvMessage"));
    }

    @Test
    public void unreachableBackendKeepsTheRequestToSendAgain() {
        signedInWith(LOGAN);
        mainMenu();
        screens.tap("Logan").click("btnNext");
        screens.type("etRepairDescription", "Стучит подвеска").click("tvAdress").tap("ПОСАДСКАЯ 10").click("btnNext");
        screens.click("btnNext");
        System.setProperty(Request.BACKEND_PROPERTY, "http://127.0.0.1:1");
        screens.click("btnOk");
        assertEquals("Возникли проблемы при выполнении запроса, повторите действие еще раз", screens.text("tvMessage"));
        assertTrue(screens.on(ActivityRepairWorker.class));
        assertTrue(server.bookings().isEmpty());

        System.setProperty(Request.BACKEND_PROPERTY, server.url());
        screens.click("btnOk").click("btnNext").click("btnOk");
        assertEquals(SENT, screens.text("tvMessage"));
        assertEquals(1, server.bookings().size());
    }
}
