/*
 * Checks a pushed message from end to end. The manifest routes the messaging action to
 * ServiceFirebaseMessaging, the service posts a notification titled with the app's name, and
 * tapping that notification leads through the sign-in routing to the main menu.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.authorization.ActivityAuthorization0Main;
import com.sydalor.eurorepar.services.ServiceFirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: a pushed message shows a notification titled with the app's name that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void pushedMessageShowsNotificationThatOpensTheApp() throws Exception {
        Application device = RuntimeEnvironment.getApplication();
        // The message carries only a "body" extra, so the notification's title must come from the
        // app itself.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setPackage(device.getPackageName()).putExtra("body", "Ваш автомобиль готов");
        // resolveService goes through the manifest's intent filters, so this checks the service's
        // declaration and not just the class.
        ResolveInfo receiver = device.getPackageManager().resolveService(message, 0);
        assertEquals(ServiceFirebaseMessaging.class.getName(), receiver.serviceInfo.name);

        // startCommand hands the message intent to the newly created service as a start command.
        Robolectric.buildService(ServiceFirebaseMessaging.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) device.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Eurorepar", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ваш автомобиль готов", shown.extras.getString(Notification.EXTRA_TEXT));

        // Signing in and clearing promotions make the routing from ActivityAuthorization0Main end
        // on the main menu rather than on a promotion.
        signedIn();
        server.clearPromotions();
        // getSavedIntent returns the intent stored in the notification's PendingIntent, which
        // screens.start then opens by its component's class name.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityAuthorization0Main.class.getName(), tap.getComponent().getClassName());
        assertTrue(screens.start(tap).on(ActivityMainMenu2.class));
    }
}
