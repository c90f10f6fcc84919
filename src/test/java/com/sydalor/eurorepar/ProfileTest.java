/*
 * Checks the profile screen in three steps: it shows the backend's user record, it refuses to save
 * while a field is empty, and saving writes the changes both to the backend's record and to
 * SaveData on the device. A second case loads a record whose birthday is empty.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalor.eurorepar.api.SaveData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: the profile is loaded from the backend, an empty field is refused, changes are saved. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void profileLoadsRefusesAnEmptyFieldAndSavesChanges() throws Exception {
        signedIn();
        mainMenu();
        section("llProfile");
        assertEquals("Петров", screens.text("etLastname"));
        assertEquals("Пётр", screens.text("etName"));
        assertEquals("Петрович", screens.text("etFathername"));
        assertEquals("petrov@mail.example", screens.text("etMail"));
        assertEquals("15.05.1990", screens.text("tvBirthday"));
        assertEquals("Мужской", screens.text("tvGender"));

        // type() focuses the field and sets its text, and btnNext then runs the check; with an
        // empty name the request must not be sent at all.
        screens.type("etName", "").click("btnNext");
        assertEquals("Указаны не все данные, проверьте поля для ввода и заполните их", screens.text("tvMessage"));
        screens.click("btnOk");
        assertFalse(server.calls().contains("export_appuserdata_profile"));

        // Clicking tvGender opens the gender choice, and tap() selects the shown view whose text
        // is exactly "Женский".
        screens.type("etName", "Павел").type("etMail", "pavel@mail.example").click("tvGender").tap("Женский");
        screens.click("btnNext");
        JSONObject user = server.user("+79990000001");
        assertEquals("Павел", user.getString("Name"));
        assertEquals("pavel@mail.example", user.getString("Email"));
        // The shown "Женский" is sent as "female" and the shown 15.05.1990 as 1990-05-15, so the
        // display format and the stored format differ.
        assertEquals("female", user.getString("Gender"));
        assertEquals("1990-05-15", user.getString("Birthday"));
        android.content.Context device = RuntimeEnvironment.getApplication();
        assertEquals("Павел", SaveData.load(device, "eurorepar_key_name"));
        assertEquals("pavel@mail.example", SaveData.load(device, "eurorepar_key_mail"));
        assertEquals("female", SaveData.load(device, "eurorepar_key_gender"));
    }

    @Test
    public void aProfileWithoutABirthdayCanStillBeEdited() throws Exception {
        // Before sign-in, the record for the same phone gets an empty Birthday.
        server.addUser("+79990000001", new JSONObject().put("Birthday", ""));
        signedIn();
        mainMenu();
        section("llProfile");
        assertEquals("Петров", screens.text("etLastname"));
        assertEquals("", screens.text("tvBirthday"));
        assertEquals("Мужской", screens.text("tvGender"));
        // An empty birthday must give an empty field and no error report, while the other fields
        // still load.
        assertTrue(server.errorReports().isEmpty());
    }
}
