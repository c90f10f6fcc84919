/*
 * Checks the route screen. The start is either the geocoded address of the device's last GPS fix
 * or, when geocoding fails, a city and address typed into a form; the end is a station picked from
 * a list. The route is read as the last URL the WebView loaded. DeviceGeocoder answers for every
 * Geocoder the app makes, deviceAt sets both the fix and that answer, and a third case covers
 * location being off and permissions missing.
 */
package com.sydalor.eurorepar;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** J14: the route from the device's position or a typed address to a chosen station. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteMapTest.DeviceGeocoder.class)
public class RouteMapTest extends AppTest {

    /** The device's geocoder (Robolectric's answers nothing to a Geocoder the app makes itself). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The field is static and so shared across tests; deviceAt resets it before each use.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Null makes the lookup fail with IOException, as it would on a device with no
            // geocoder service.
            if (found == null) throw new IOException("geocoder unavailable");
            // The coordinates and maxResults are ignored: whatever list was set is returned.
            return found;
        }
    }

    private final Application device = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) device.getSystemService(Context.LOCATION_SERVICE);

    /** Location permitted and a GPS fix; the geocoder names it, or fails when address is null. */
    private void deviceAt(String address) {
        // Both location permissions are granted before the fix is set, so the app is allowed to
        // read the last known location.
        shadowOf(device).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.8389);
        fix.setLongitude(60.6057);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The field is reset first so that an address from an earlier test cannot carry over.
        DeviceGeocoder.found = null;
        if (address != null) {
            Address found = new Address(Locale.getDefault());
            found.setAddressLine(0, address);
            DeviceGeocoder.found = Collections.singletonList(found);
        }
    }

    private void openMap() {
        signedIn();
        mainMenu();
        section("llMapSto");
    }

    private String route() {
        // The route is the last URL the WebView's shadow recorded as loaded.
        return shadowOf((WebView) screens.view("webview")).getLastLoadedUrl();
    }

    @Test
    public void routeStartsFromTheDevicesPositionToTheChosenStation() {
        deviceAt("ул. Ленина, 1, Екатеринбург");
        openMap();
        // ivToolbar, which reopens the start form, stays hidden when the start came from the
        // geocoder.
        assertEquals(View.INVISIBLE, screens.current().findViewById(R.id.ivToolbar).getVisibility());
        screens.click("tvAdressSto");
        assertTrue(screens.texts().contains("Екатеринбург МАНЕВРОВАЯ 45"));
        screens.tap("Екатеринбург ПОСАДСКАЯ 10");
        assertEquals("Екатеринбург ПОСАДСКАЯ 10", screens.text("tvAdressSto"));
        // The URL joins the start and the station with "~" in rtext and asks for a car route with
        // rtt=auto.
        assertEquals("https://yandex.ru/maps/?rtext=ул. Ленина, 1, Екатеринбург~Екатеринбург ПОСАДСКАЯ 10&rtt=auto", route());
    }

    @Test
    public void withoutAGeocodedAddressATypedCityAndStreetIsTheStart() {
        deviceAt(null);
        openMap();
        assertEquals(View.VISIBLE, screens.current().findViewById(R.id.ivToolbar).getVisibility());
        assertTrue(screens.texts().contains("Откуда строить маршрут"));
        // A city without an address is refused; both fields are needed.
        screens.type("etCity", "Екатеринбург").click("btnOk");
        assertEquals("Указаны не все данные", screens.text("tvMessage"));
        screens.click("btnOk").type("etAddress", "Ленина 1").click("btnOk");

        screens.click("tvAdressSto").tap("Екатеринбург КАРЬЕРНАЯ 17");
        // The typed start is the city, a space and the address: "Екатеринбург" + " " + "Ленина 1".
        assertEquals("https://yandex.ru/maps/?rtext=Екатеринбург Ленина 1~Екатеринбург КАРЬЕРНАЯ 17&rtt=auto", route());
        screens.click("ivToolbar");
        // ivToolbar reopens the form with the address typed before.
        assertEquals("Ленина 1", screens.text("etAddress"));
        screens.type("etAddress", "Мира 5").click("btnOk");
        // Changing only the address reloads the route to the same station.
        assertEquals("https://yandex.ru/maps/?rtext=Екатеринбург Мира 5~Екатеринбург КАРЬЕРНАЯ 17&rtt=auto", route());
    }

    @Test
    public void locationOffLeadsToSettingsAndMissingPermissionIsAskedFor() {
        // With GPS off, the app asks for location to be turned on before anything else.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMap();
        assertTrue(screens.text("tvMessage").startsWith("Для работы с картой нужно включить геолокацию"));
        screens.click("btnOk");
        // btnOk starts the system's location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screens.current()).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        section("llMapSto");
        // This test never calls deviceAt, so with GPS on the permissions are still missing and the
        // app asks for them.
        assertTrue(screens.text("tvMessage").startsWith("Для работы с картой нужно выдать разрешения"));
        screens.click("btnOk");
        // Both permissions are requested in one request, coarse first.
        assertEquals(Arrays.asList(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(screens.current()).getLastRequestedPermission().requestedPermissions));
        // Without location the stations are never fetched.
        assertFalse(server.calls().contains("get_territories"));
    }
}
