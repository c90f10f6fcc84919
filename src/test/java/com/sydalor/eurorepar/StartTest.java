/*
 * One Robolectric test of the first start: ActivityStart switches to the intro pager after three
 * seconds, and btnNext and back move between its pages. The last page's button reads "Начать" and
 * leads to the phone step. Once the saved flag is "true", a fresh start goes straight to the phone
 * step.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.authorization.ActivityAuthorization1Phone;
import com.sydalor.eurorepar.authorization.ActivityStart;
import com.sydalor.eurorepar.authorization.ActivityStartViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the first start shows the intro after 3 s; a later start skips it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the resource id that the dot's drawable was created from, so the active and inactive
     * dot images can be compared with R.drawable ids.
     */
    private static int dot(Screens screens, String name) {
        return shadowOf(((ImageView) screens.view(name)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsIntroThenPhoneStep() {
        Screens screens = new Screens().start(ActivityStart.class);
        assertTrue(screens.on(ActivityStart.class));
        screens.waitSeconds(3);
        assertTrue(screens.on(ActivityStartViewPager.class));

        screens.click("btnNext");
        assertEquals(1, ((ViewPager2) screens.view("viewPager")).getCurrentItem());
        assertEquals(R.drawable.view_pager_view_1, dot(screens, "iv1"));
        assertEquals(R.drawable.view_pager_view_0, dot(screens, "iv0"));
        // On the second page, back returns to the first page instead of leaving the screen.
        screens.back();
        assertEquals(0, ((ViewPager2) screens.view("viewPager")).getCurrentItem());
        screens.click("btnNext").click("btnNext");
        assertEquals("Начать", screens.text("btnNext"));
        screens.click("btnNext");

        assertEquals("true", SaveData.load(screens.current(), "eurorepar_key_is_show_start_screen"));
        assertTrue(screens.on(ActivityAuthorization1Phone.class));

        assertTrue(new Screens().start(ActivityStart.class).on(ActivityAuthorization1Phone.class));
    }
}
