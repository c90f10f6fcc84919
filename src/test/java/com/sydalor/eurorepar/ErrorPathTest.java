/*
 * Covers the failure handling the screens share, through the sign-in flow. An unreachable backend
 * gives a retry message and sends nothing. An answer the personal data step can't read gives a
 * fixed error text and no way forward, and an error report goes to the backend with the screen
 * name, the method and the raw answer.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.authorization.ActivityAuthorization0Main;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The error path the screens share, shown on the sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest extends AppTest {

    @Test
    public void anUnreachableBackendAsksToRetryAndABrokenAnswerIsReported() throws Exception {
        System.setProperty(Request.BACKEND_PROPERTY, "http://127.0.0.1:1"); // nothing listens there
        // The phone is typed with formatting, yet the backend keys SMS by the digits-only form
        // +79991234567.
        screens.start(ActivityAuthorization0Main.class).type("etPhone", "+7(999)1234567").click("btnNext");
        assertEquals("Ошибка!", screens.text("tvTitle"));
        assertEquals("Возникли проблемы при выполнении запроса, повторите действие еще раз", screens.text("tvMessage"));
        assertTrue(server.sms("+79991234567").isEmpty());

        System.setProperty(Request.BACKEND_PROPERTY, server.url());
        // Once the backend is reachable again, llSendCode sends the code, and exactly one SMS is
        // recorded.
        screens.click("btnOk").click("llSendCode");
        assertEquals(1, server.sms("+79991234567").size());

        // The backend holds a birthday in a form the personal data screen can't read.
        server.addUser("+79991234567", new JSONObject().put("Name", "Иван").put("Birthday", "15.05.1990"));
        String code = server.smsCode("+79991234567");
        // The four-digit code goes one digit per field, et0 to et3.
        for (int i = 0; i < 4; i++) screens.type("et" + i, code.substring(i, i + 1));
        screens.click("btnNext");
        assertEquals("Ошибка при \"Загрузка персональных данных\". О данной ошибке разработчику был отправлен отчет, "
                + "попробуйте повторить действие через некоторое время", screens.text("tvMessage"));
        // This error closes the flow: the screen offers no Next to go on.
        assertFalse(screens.has("btnNext"));
        Map<String, String> report = server.errorReports().get(0);
        assertEquals("Профиль (ActivityAuthorization3PersonalData)", report.get("window_name"));
        assertEquals("loadPersonalData()", report.get("method"));
        // The report carries the raw answer, so the unreadable birthday can be seen in it.
        assertTrue(report.get("answer").contains("\"Birthday\":\"15.05.1990\""));
    }
}
