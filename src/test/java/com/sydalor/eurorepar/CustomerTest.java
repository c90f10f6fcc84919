/*
 * Exercises the signed-in user's companies section: listing, adding by INN, deleting, and the
 * checks made before and after the backend lookup. Each assertion on storedCompanies reads the
 * backend's stored profile for the seeded phone, so the tests check what the backend keeps, not
 * only what the screen shows. The seeded user starts with one company, INN 6658000001, which both
 * the delete-last-one refusal and the duplicate check rely on.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: the companies (counterparties) of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends AppTest {

    private static final String PHONE = "+79990000001";

    /** Signed in, the main menu, its one-time gift dialog closed, then the companies from the drawer. */
    private void openCustomers() {
        signedIn();
        mainMenu();
        section("llCustomer");
    }

    /**
     * Read again at each assertion, so counts after a delete or a refused add show the backend's
     * current list.
     */
    private JSONArray storedCompanies() throws Exception {
        return server.user(PHONE).getJSONArray("CustomerList");
    }

    @Test
    public void addCompanyByInnShowsRequisitesAndDeleteConfirms() throws Exception {
        openCustomers();
        assertEquals("Контрагенты", screens.text("tvToolbarTitle"));
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals("ООО \"Автопарк\"", screens.text("tvCustomer", 0));

        // A valid INN first shows the looked-up requisites; nothing is stored until the VAT answer
        // is given and confirmed.
        screens.click("llAddCustomer").type("etInn", "6671000002").click("btnOk");
        assertEquals("6671000002 ООО ООО \"Уралтранс\"", screens.text("tvInn") + " " + screens.text("tvLegalFrom") + " " + screens.text("tvFullName"));
        screens.click("rbYes").click("btnOk");

        assertEquals("(2)", screens.text("tvToolbarSubTitle"));
        assertEquals("ООО \"Уралтранс\"", screens.text("tvCustomer", 1));
        assertEquals("ИНН: 6671000002", screens.text("tvInn", 1));
        JSONObject added = storedCompanies().getJSONObject(1);
        // A ten-digit INN stores TypeCustomer 1 and the yes answer stores ExemptFromVAT 1; the
        // contact's names come from the lookup, not from the signed-in user.
        assertEquals("1 ООО \"Уралтранс\" 6671000002 1 Кузнецов Алексей Петрович", added.getString("TypeCustomer") + " " + added.getString("CustomerName") + " "
                + added.getString("INN") + " " + added.getString("ExemptFromVAT") + " " + added.getString("LastName") + " " + added.getString("Name") + " " + added.getString("MiddleName"));

        // Deleting asks for confirmation, naming the company, and saves only after btnYes.
        screens.click("ivCustomerDelete", 0);
        assertEquals("Вы действительно хотите удалить контрагента ООО \"Автопарк\"", screens.text("tvMessage"));
        screens.click("btnYes");
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals(1, storedCompanies().length());
        assertEquals("6671000002", storedCompanies().getJSONObject(0).getString("INN"));

        // The last company can't be removed: the screen refuses and the backend still holds one.
        screens.click("ivCustomerDelete", 0);
        assertEquals("Список контрагентов не может оставаться пустым", screens.text("tvMessage"));
        screens.click("btnOk");
        assertEquals(1, storedCompanies().length());
    }

    @Test
    public void innIsCheckedForLengthDuplicatesAndByTheBackend() throws Exception {
        openCustomers();
        // Eight digits fail the length check on the device.
        screens.click("llAddCustomer").type("etInn", "66710000").click("btnOk");
        assertEquals("Некорректно указан ИНН", screens.text("tvMessage"));
        screens.click("btnOk").type("etInn", "6658000001").click("btnOk");
        assertEquals("Контрагент с таким ИНН уже есть в вашем списке", screens.text("tvMessage"));
        // Neither the length nor the duplicate error reaches the backend: its lookup call was
        // never made.
        assertFalse(server.calls().contains("get_requisites_oninn"));

        // An INN of valid length that the backend doesn't know is reported with the number and
        // adds nothing.
        screens.click("btnOk").click("llAddCustomer").type("etInn", "1234567890").click("btnOk");
        assertEquals("Контрагент с ИНН 1234567890 не найден", screens.text("tvMessage"));
        assertEquals(1, storedCompanies().length());
    }

    @Test
    public void vatAnswerIsRequiredAndTwelveDigitsMakeAnEntrepreneur() throws Exception {
        openCustomers();
        // Twelve digits are looked up as an individual entrepreneur.
        screens.click("llAddCustomer").type("etInn", "665800000012").click("btnOk");
        assertEquals("ИП Иванов Иван Иванович", screens.text("tvFullName"));
        // Confirming without answering the VAT question is refused and stores nothing.
        screens.click("btnOk");
        assertEquals("Введены не все данные, возможно пропущен ответ на вопрос об уплате НДС в самом низу", screens.text("tvMessage"));
        assertEquals(1, storedCompanies().length());

        screens.click("btnOk").click("rbNo").click("btnOk");
        JSONObject added = storedCompanies().getJSONObject(1);
        // Twelve digits store TypeCustomer 2, and the no answer stores ExemptFromVAT 0.
        assertEquals("2 ИП Иванов Иван Иванович 0", added.getString("TypeCustomer") + " " + added.getString("CustomerName") + " " + added.getString("ExemptFromVAT"));
    }
}
