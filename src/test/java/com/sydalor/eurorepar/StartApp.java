/*
 * Runs the app interactively under Robolectric: main runs this class through JUnit and exits with
 * 0 on success or 1 on failure. run starts a BackendServer on a free port, passes its URL to the
 * app through Request.BACKEND_PROPERTY, opens ActivityStart and prints the screen's texts. Each
 * line of standard input is then split into a command and up to two arguments and applied to the
 * Screens driver, and the screen is printed again after each command that ran. The server is
 * stopped when the input ends or "quit" is read.
 */
package com.sydalor.eurorepar;

import backend.BackendServer;

import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.authorization.ActivityStart;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's start command: runs the backend replacement, starts the launcher under Robolectric
 * and prints the screen. Then it reads commands, one a line, until "quit" or the end of the input:
 * show | click ID [N] | tap TEXT | type ID TEXT | item LIST_ID N | wait SECONDS | back | sms PHONE |
 * grant PERMISSION | date YYYY-MM-DD | gallery WxH | camera WxH.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowFileUriContentResolver.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(0);
        // The property is set before ActivityStart is launched, so no screen runs ahead of it.
        System.setProperty(Request.BACKEND_PROPERTY, server.url());
        System.out.println("backend replacement: " + server.url());
        Screens screens = new Screens().start(ActivityStart.class);
        System.out.println(screens.texts());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // Splits into at most three parts: for "type etName some text" word[2] keeps the rest
            // of the line with its spaces; a plain "click X" has two parts, so index 0 is used.
            String[] word = line.trim().split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "click": screens.click(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 0); break;
                    // Takes everything after "tap " on the trimmed line, so a label that contains
                    // spaces still matches.
                    case "tap": screens.tap(line.trim().substring(4)); break;
                    case "type": screens.type(word[1], word.length > 2 ? word[2] : ""); break;
                    case "item": screens.item(word[1], Integer.parseInt(word[2])); break;
                    case "wait": screens.waitSeconds(Integer.parseInt(word[1])); break;
                    case "back": screens.back(); break;
                    // continue skips the screen print, because only server data is shown.
                    case "sms": System.out.println("SMS: " + server.sms(word[1])); continue;
                    case "grant": org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + word[1]); break;
                    case "date": { String[] d = word[1].split("-"); screens.pickDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])); break; }
                    // Answers the pending request for that action with RESULT_OK and a picture;
                    // for example, "camera 100x50" gives a width of 100 and a height of 50.
                    case "gallery": case "camera": screens.answer(word[0].equals("camera") ? android.provider.MediaStore.ACTION_IMAGE_CAPTURE
                            : android.content.Intent.ACTION_GET_CONTENT, android.app.Activity.RESULT_OK, new android.content.Intent().setData(Screens.picture(Integer.parseInt(word[1].split("x")[0]), Integer.parseInt(word[1].split("x")[1])))); break;
                    case "show": break;
                    case "": continue;
                    default: System.out.println("commands: show | click ID [N] | tap TEXT | type ID TEXT | item LIST_ID N | wait SECONDS | back | sms PHONE | grant PERMISSION | date YYYY-MM-DD | gallery WxH | camera WxH | quit"); continue;
                }
            } catch (RuntimeException | AssertionError e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.println("> " + line + "\n" + screens.texts());
        }
        server.stop();
    }
}
