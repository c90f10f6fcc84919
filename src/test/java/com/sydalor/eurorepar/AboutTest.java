/*
 * Checks the About section end to end: the version line and where each of its three link rows
 * leads. The opened helper clicks a row and reads the next activity the current screen started. It
 * expects a VIEW intent, so each row must hand its link to another app rather than open an in-app
 * screen.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: About shows the app's version and opens its three links. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTest {

    private String opened(String link) {
        // getNextStartedActivity consumes the started intent, so each call sees only the activity
        // started by its own click.
        Intent intent = shadowOf(screens.click(link).current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aboutShowsVersionAndOpensItsLinks() {
        signedIn();
        mainMenu();
        section("llAboutUs");
        assertEquals("Версия приложения: 1.25", screens.text("tvVersion"));
        assertEquals("https://site.example/", opened("llSite"));
        assertEquals("https://vk.com/example", opened("llVk"));
        assertEquals("https://t.me/example", opened("llTg"));
    }
}
