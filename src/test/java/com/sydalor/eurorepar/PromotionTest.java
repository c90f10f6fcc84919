/*
 * Checks where the app lands after sign-in and how promotions behave. Routing is tested by
 * starting ActivityAuthorization0Main with a fresh Screens each time, so each check begins with an
 * empty activity stack. The promotion cases read back, through SaveData, what the screens stored.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.activities.ActivityPromotion;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.authorization.ActivityAuthorization0Main;
import com.sydalor.eurorepar.authorization.ActivityAuthorization3PersonalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6 routing after sign-in and J7 promotions. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends AppTest {

    /**
     * Reads the value the app stored under key on the running application context.
     */
    private String saved(String key) {
        return SaveData.load(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void routingGoesToTheFirstUnfinishedStepThenToPromotionsOrTheMainMenu() {
        signedIn();
        SaveData.save(RuntimeEnvironment.getApplication(), SaveData.KEY_HAS_AUTHORIZATION_3_PERSONAL_DATA, "false");
        // With the personal-data step marked "false", routing stops on that step before any
        // promotion is shown.
        assertTrue(new Screens().start(ActivityAuthorization0Main.class).on(ActivityAuthorization3PersonalData.class));

        SaveData.save(RuntimeEnvironment.getApplication(), SaveData.KEY_HAS_AUTHORIZATION_3_PERSONAL_DATA, "true");
        assertTrue(new Screens().start(ActivityAuthorization0Main.class).on(ActivityPromotion.class));

        // With no promotions left, the same start goes straight to the main menu.
        server.clearPromotions();
        assertTrue(new Screens().start(ActivityAuthorization0Main.class).on(ActivityMainMenu2.class));
    }

    @Test
    public void acceptingAPromotionSavesItForTheRepairBooking() {
        signedIn();
        screens.start(ActivityAuthorization0Main.class);
        assertTrue(screens.on(ActivityPromotion.class));
        assertEquals("Скидка 15% на ТО", screens.text("tvTitle"));
        assertEquals("31.12.2030", screens.text("tvDate"));
        ImageView picture = screens.view("iv");
        // 640 is the width of the bitmap set on the ImageView, so the promotion's picture has been
        // loaded into it.
        assertEquals(640, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // btnYes confirms the accept dialog; only after that does the app store the promotion and
        // return to the main menu.
        screens.click("btnAccept").click("btnYes");
        assertTrue(screens.on(ActivityMainMenu2.class));
        // Three values are stored: the flag, the text shown to the user and a code for the repair
        // booking.
        assertEquals("true", saved(SaveData.KEY_IS_PROMOTION_USE));
        assertEquals("Нажмите «Участвовать», и скидка будет указана в вашей заявке на ремонт.", saved(SaveData.KEY_PROMOTION_TEXT));
        assertEquals("TPL-PROMO-TO15", saved(SaveData.KEY_PROMOTION_TEXT_1С));
    }

    @Test
    public void pagesShowInfoAndSiteOnlyWhenGivenAndClosingResetsThePromotion() {
        signedIn();
        // Setting the flag to "true" first is what lets the test see closing reset it to "false".
        SaveData.save(RuntimeEnvironment.getApplication(), SaveData.KEY_IS_PROMOTION_USE, "true");
        screens.start(ActivityPromotion.class).click("llInfo");
        assertEquals("Скидка 15% на работы по техническому обслуживанию при записи через приложение.", screens.text("tvDesc"));
        screens.click("btnOk").click("llSite");
        // llSite starts an activity whose data is the promotion's URL; getNextStartedActivity
        // takes that intent from the activity's record of started intents.
        assertEquals("https://site.example/promo/to", shadowOf(screens.current()).getNextStartedActivity().getDataString());

        ((ViewPager2) screens.view("viewPager")).setCurrentItem(1, false);
        // settle() runs the main looper so the new page is laid out before its texts are read.
        screens.settle();
        assertEquals("Бесплатная диагностика подвески", screens.text("tvTitle"));
        // The second page has no info text, so llInfo is not shown; the third page has no site, so
        // llSite is not shown.
        assertFalse(screens.has("llInfo"));
        ((ViewPager2) screens.view("viewPager")).setCurrentItem(2, false);
        screens.settle();
        assertEquals("Шиномонтаж со скидкой", screens.text("tvTitle"));
        assertFalse(screens.has("llSite"));

        screens.click("ivClose");
        assertTrue(screens.on(ActivityMainMenu2.class));
        // Closing stores "false" and replaces the booking code with the no-promotion text.
        assertEquals("false", saved(SaveData.KEY_IS_PROMOTION_USE));
        assertEquals("Ни одна акция не активирована", saved(SaveData.KEY_PROMOTION_TEXT_1С));
    }
}
