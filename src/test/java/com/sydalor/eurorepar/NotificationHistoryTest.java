/*
 * Checks the notification history screen: its rows, the new marks on them and the count in the
 * toolbar subtitle, then how the screen behaves when the device is offline and when the backend is
 * down. rows() turns the shown list into strings, so one assertEquals covers both each message and
 * its mark. Screens finds views by id name in the topmost window first.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10: the notification history lists the notifications, marks the new ones and remembers the seen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest extends AppTest {

    /** The listed messages, each with " (новое)" when it has the new mark. */
    private List<String> rows() {
        // Only the rows the ListView currently has as child views are read, so a row scrolled out
        // of view would be missing from the result.
        ListView list = screens.view("lvNotificationHystory");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.tvMessage)).getText().toString();
            // The mark comes from the row's tvNew view being VISIBLE; both INVISIBLE and GONE
            // count as not new.
            rows.add(text + (row.findViewById(R.id.tvNew).getVisibility() == View.VISIBLE ? " (новое)" : ""));
        }
        return rows;
    }

    @Test
    public void historyMarksNewNotificationsAndRemembersSeenOnes() {
        signedIn();
        mainMenu();
        section("llNotificationHystory");
        assertEquals("(2)", screens.text("tvToolbarSubTitle"));
        assertEquals(Arrays.asList("Скидка 10% на шиномонтаж до конца октября (новое)",
                "Открыта запись на станцию КАРЬЕРНАЯ 17 (новое)"), rows());
        // Index 1 is the second shown tvDate found depth-first, which is the second row's date.
        assertEquals("2024-10-15 12:30:00", ((TextView) screens.view("tvDate", 1)).getText().toString());

        server.addNotification("n-3", "2024-10-20 08:00:00", "Новая станция на Посадской");
        // On the second visit both earlier notifications have lost their mark and only n-3 is new,
        // so notifications seen on the first visit are remembered.
        section("llNotificationHystory");
        assertEquals("(3)", screens.text("tvToolbarSubTitle"));
        assertEquals(Arrays.asList("Скидка 10% на шиномонтаж до конца октября",
                "Открыта запись на станцию КАРЬЕРНАЯ 17", "Новая станция на Посадской (новое)"), rows());
    }

    @Test
    public void offlineOrUnreachableBackendShowsItsDialog() {
        signedIn();
        mainMenu();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The original network info is kept so the test can go back online later; null makes the
        // device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        section("llNotificationHystory");
        assertEquals("Интернет!", screens.text("tvTitle"));
        // has() counts only shown views, so the offline dialog must come without the list.
        assertFalse(screens.has("lvNotificationHystory"));
        screens.click("btnOk");

        shadowOf(network).setActiveNetworkInfo(online);
        // The device is back online but the backend is stopped, so the request fails and the
        // subtitle shows a count of zero.
        server.stop();
        section("llNotificationHystory");
        assertEquals("Возникли проблемы при выполнении запроса, повторите действие еще раз", screens.text("tvMessage"));
        assertEquals("(0)", screens.text("tvToolbarSubTitle"));
    }
}
