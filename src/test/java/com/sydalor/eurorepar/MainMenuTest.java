/*
 * Checks ActivityMainMenu2: which section fragment it shows first, that each drawer item swaps in
 * its fragment and toolbar title, which outside activities the SOS and social icons start, and how
 * Back treats the drawer and leaving. The current section is read as the class of the fragment in
 * fragmentContainer. choose opens the drawer, clicks an item and records the fragment shown while
 * the drawer is still closing, before settling.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.authorization.ActivityAuthorization0Main;
import com.sydalor.eurorepar.fragments.FragmentAboutAs;
import com.sydalor.eurorepar.fragments.FragmentBonusCard;
import com.sydalor.eurorepar.fragments.FragmentCustomer;
import com.sydalor.eurorepar.fragments.FragmentDop;
import com.sydalor.eurorepar.fragments.FragmentExample;
import com.sydalor.eurorepar.fragments.FragmentGarage;
import com.sydalor.eurorepar.fragments.FragmentMap;
import com.sydalor.eurorepar.fragments.FragmentNotificationHystory;
import com.sydalor.eurorepar.fragments.FragmentPersonalData;
import com.sydalor.eurorepar.fragments.FragmentQuestions;
import com.sydalor.eurorepar.fragments.FragmentRepair;
import com.sydalor.eurorepar.fragments.FragmentTo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J8: the main menu's first screen, its drawer and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTest {

    private Class<?> section() {
        return ((AppCompatActivity) screens.current()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass();
    }

    /**
     * Screens.view casts to the requested type, so this returns the DrawerLayout found by its id
     * name.
     */
    private DrawerLayout drawer() {
        return screens.view("drawerLayout");
    }

    /** Opens the drawer and taps an item; returns what shows while the drawer closes. */
    private Class<?> choose(String item) {
        // Screens.click settles, and settling slides the drawer frame by frame until it is fully
        // open. The item is then clicked without settling, and idleMainLooper runs only the queued
        // tasks, so the drawer is caught mid-close. The final settle finishes the slide.
        screens.click("ivShowDrawerLayout");
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        screens.view(item).performClick();
        ShadowLooper.idleMainLooper();
        Class<?> meanwhile = section();
        screens.settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        return meanwhile;
    }

    /**
     * Each call consumes one recorded start, so repeated calls walk through the starts in order
     * and end in null.
     */
    private Intent started() {
        return shadowOf(screens.current()).getNextStartedActivity();
    }

    @Test
    public void menuOpensGarageFirstThenRepairAndEachDrawerItemItsSection() {
        signedIn();
        server.clearPromotions();
        // The sign-in activity leads into the menu, which opens on the garage. btnOk closes the
        // dialog that the menu shows on its first opening.
        screens.start(ActivityAuthorization0Main.class).click("btnOk"); // the gift's dialog
        assertTrue(screens.on(ActivityMainMenu2.class));
        assertEquals(FragmentGarage.class, section());
        assertEquals("Гараж", screens.text("tvToolbarTitle"));

        screens.start(ActivityMainMenu2.class); // the garage has stored the car now
        assertEquals(FragmentRepair.class, section());
        assertEquals("Записаться на ремонт", screens.text("tvToolbarTitle"));
        while (started() != null) { } // the start's permission requests

        // Each row holds a drawer item's id, the fragment it must show, and the toolbar title that
        // goes with it.
        Object[][] items = {
                {"llTo", FragmentTo.class, "Записаться на ТО"},
                {"llDop", FragmentDop.class, "Установка доп. оборудования"},
                {"llProfile", FragmentPersonalData.class, "Профиль"},
                {"llBonusCard", FragmentBonusCard.class, "Карты премий"},
                {"llGarage", FragmentGarage.class, "Гараж"},
                {"llCustomer", FragmentCustomer.class, "Контрагенты"},
                {"llNotificationHystory", FragmentNotificationHystory.class, "Уведомления"},
                {"llMapSto", FragmentMap.class, "Маршрут до СТО"},
                {"llQuestions", FragmentQuestions.class, "Предложить идею"},
                {"llAboutUs", FragmentAboutAs.class, "О нас"},
                {"llRepair", FragmentRepair.class, "Записаться на ремонт"},
        };
        for (Object[] item : items) {
            // Every item shows FragmentExample while the drawer closes, and only then the section
            // itself. Ending on llRepair leaves the repair section shown for the link checks.
            assertEquals(FragmentExample.class, choose((String) item[0]));
            assertEquals(item[1], section());
            assertEquals(item[2], screens.text("tvToolbarTitle"));
        }

        // SOS starts a dial intent for the number, and the two social icons start views of their
        // links. None of them replaces the section.
        choose("llSos");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:80000000000", dial.getDataString());
        choose("ivTelegram");
        assertEquals("https://social.example/autoservice", started().getDataString());
        choose("ivWhatsapp");
        assertEquals("https://messenger.example/autoservice_biz", started().getDataString());
        assertEquals(FragmentRepair.class, section());
    }

    @Test
    public void backClosesDrawerThenLeavesOnlyOnTwoQuickPresses() throws InterruptedException {
        signedIn();
        screens.start(ActivityMainMenu2.class).click("btnOk");
        // With the drawer open, Back only closes it and shows no toast.
        screens.click("ivShowDrawerLayout").back();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());

        // The first Back shows the double-press toast. After the wait, the next Back counts as a
        // first press again: a second toast appears and the task stays in front. A third Back
        // right after it moves the task to the back without another toast.
        screens.back();
        assertEquals("Нажмите дважды для закрытия приложения", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // the app times the presses by the wall clock
        screens.back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(screens.current()).isTaskMovedToBack());

        screens.back();
        assertTrue(shadowOf(screens.current()).isTaskMovedToBack());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void turningThePhoneOnASectionOpensTheFirstScreenAgain() {
        signedIn();
        mainMenu();
        section("llDop");
        // Recreating the activity while it shows the Dop section brings back the repair section,
        // with subtitle 1/3.
        screens.recreate();
        assertEquals(FragmentRepair.class, section());
        assertEquals("1/3", screens.text("tvToolbarSubTitle"));
    }
}
