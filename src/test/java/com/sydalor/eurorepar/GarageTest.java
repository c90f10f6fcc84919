/*
 * Exercises the garage section of the main menu: listing the cars stored on the test server,
 * adding one through ActivityAddCar, editing one through ActivityOpenCar, deleting with
 * confirmation, and attaching a photo through ActivityAddPhoto. The tests compare the screens with
 * the server's Garage array, so each checks both the display and what was saved. Without seeding,
 * the user holds one car, a Renault Logan with LOGAN_VIN; storeLoganAndVesta replaces that with
 * two cars. The photo tests answer the camera and gallery intents with JPEGs made by
 * Screens.picture, and the class runs with the ShadowFileUriContentResolver shadow installed.
 */
package com.sydalor.eurorepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sydalor.eurorepar.activities.ActivityAddCar;
import com.sydalor.eurorepar.activities.ActivityAddPhoto;
import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.activities.ActivityOpenCar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J16–J20: the garage, adding, editing and deleting a car, and its photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileUriContentResolver.class)
public class GarageTest extends AppTest {

    private static final String PHONE = "+79990000001";
    /**
     * The seeded Logan and the unseeded user's car share this VIN, so the tests can check that
     * additions and edits leave it in place at index 0.
     */
    private static final String LOGAN_VIN = "X7LLSRB1H59012345";

    /** Signed in, the main menu, its one-time gift dialog closed, then the garage from the drawer. */
    private void openGarage() {
        signedIn();
        mainMenu();
        section("llGarage");
    }

    /**
     * After this seeding the garage lists exactly these two cars, as the count (2) shows.
     * Equipment holds the plate's region digits: the add test stores in Equipment what was typed
     * into etNumberRegion.
     */
    private void storeLoganAndVesta() throws Exception {
        JSONObject logan = new JSONObject().put("Mark", "Renault").put("UidMark", "mark-renault").put("Model", "Logan")
                .put("UidModel", "model-logan").put("Year", "2018").put("VIN", LOGAN_VIN).put("CarNumber", "А123ВС").put("Equipment", "96");
        JSONObject vesta = new JSONObject().put("Mark", "Lada").put("UidMark", "mark-lada").put("Model", "Vesta")
                .put("UidModel", "model-vesta").put("Year", "2021").put("VIN", "XTAGFL110MY123456").put("CarNumber", "Е777КХ").put("Equipment", "196");
        server.addUser(PHONE, new JSONObject().put("Garage", new JSONArray().put(logan).put(vesta)));
    }

    private JSONArray storedCars() throws Exception {
        return server.user(PHONE).getJSONArray("Garage");
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without decoding
     * pixels. It reads the file behind the Uri, so the photo test sees the size that the app left
     * in the very file it was handed.
     */
    private static int[] size(Uri picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Picks a mark, model and year from their lists in the car form. */
    private void chooseCar(String mark, String model, String year) {
        // tap picks the mark and model rows by their exact text. The year list is filtered through
        // etSearch, and its first remaining row is then clicked by position.
        screens.click("tvMark").tap(mark).click("tvModel").tap(model);
        screens.click("tvYear").type("etSearch", year).item("listView", 0);
    }

    /** The photo screen's Next, shown only for an accepted picture. */
    private boolean nextShown() {
        // Looks the button up on the activity instead of through Screens.view, which throws when
        // nothing shown matches, so a hidden button yields false instead of failing the test.
        return screens.current().findViewById(R.id.btnNext).isShown();
    }

    @Test
    public void garageListsStoredCarsWithPlateAndCount() throws Exception {
        storeLoganAndVesta();
        openGarage();

        assertEquals("Гараж", screens.text("tvToolbarTitle"));
        assertEquals("(2)", screens.text("tvToolbarSubTitle"));
        assertEquals("Logan", screens.text("tvCarMarkModel", 0));
        assertEquals("Vesta", screens.text("tvCarMarkModel", 1));
        // The plate is shown in three parts plus the region: Е777КХ appears as Е, 777 and КХ,
        // followed by 196.
        assertEquals("Е 777 КХ 196", screens.text("tv0", 1) + " " + screens.text("tv1", 1) + " " + screens.text("tv2", 1) + " " + screens.text("tvCarRegion", 1));
        // The -1 limit keeps trailing empty strings, so the number of parts minus one equals the
        // number of occurrences. Two cars without photos give three parts, and therefore 2.
        assertEquals(2, screens.texts().split("Нет фото", -1).length - 1);
    }

    @Test
    public void addCarPicksMarkModelYearAndTheBackendHoldsIt() throws Exception {
        openGarage();
        screens.click("llAddCar");
        assertTrue(screens.on(ActivityAddCar.class));
        chooseCar("Peugeot", "3008", "2020");
        screens.type("etVin", "VF3MCYHZRKS123456").type("etGosNumber", "В456ОР").type("etNumberRegion", "196");
        // The counter shows the typed length against the required 17.
        assertEquals("17/17", screens.text("etVinHelp"));
        screens.click("btnNext");

        assertTrue(screens.on(ActivityMainMenu2.class));
        assertEquals("(2)", screens.text("tvToolbarSubTitle"));
        assertEquals("3008", screens.text("tvCarMarkModel", 1));
        assertEquals("В 456 ОР 196", screens.text("tv0", 1) + " " + screens.text("tv1", 1) + " " + screens.text("tv2", 1) + " " + screens.text("tvCarRegion", 1));
        JSONObject car = storedCars().getJSONObject(1);
        // The mark and model uids come from the lists the form loaded, for example mark-peugeot
        // for Peugeot, and are stored next to the names.
        assertEquals("Peugeot mark-peugeot 3008 model-3008 2020 VF3MCYHZRKS123456 В456ОР 196",
                car.getString("Mark") + " " + car.getString("UidMark") + " " + car.getString("Model") + " " + car.getString("UidModel") + " "
                        + car.getString("Year") + " " + car.getString("VIN") + " " + car.getString("CarNumber") + " " + car.getString("Equipment"));
        // The new car is appended after the existing one, which keeps index 0.
        assertEquals(LOGAN_VIN, storedCars().getJSONObject(0).getString("VIN"));
    }

    @Test
    public void carFormRefusesMissingOrWrongData() throws Exception {
        openGarage();
        // Next on an empty form is refused before any other check.
        screens.click("llAddCar").click("btnNext");
        assertEquals("Указаны не все данные, проверьте поля для ввода и заполните их", screens.text("tvMessage"));
        // The model list needs a mark first, and a mark without models reports that instead of
        // opening an empty list.
        screens.click("btnOk").click("tvModel");
        assertEquals("Для получения списка моделей автомобиля нужно сначала указать его марку", screens.text("tvMessage"));
        screens.click("btnOk").click("tvMark").tap("Haval").click("tvModel");
        assertEquals("Ошибка поиска моделей так как у данной марки они отсутствует", screens.text("tvMessage"));
        screens.click("btnOk");

        chooseCar("Lada", "Vesta", "2021");
        // The field drops the typed space and shows a toast, which leaves 16 characters, so the
        // later Next fails the 17-character check.
        screens.type("etVin", "XTAGFL110MY 12345");
        assertEquals("XTAGFL110MY12345", screens.text("etVin"));
        assertEquals("Недопустим ввод пробелов при указании вина автомобиля", ShadowToast.getTextOfLatestToast());
        screens.type("etGosNumber", "Е777КХ").type("etNumberRegion", "196").click("btnNext");
        assertEquals("Некорректно указан вин номер, он должен состоять из 17 символов", screens.text("tvMessage"));
        // A region with a letter in it is refused as not a number.
        screens.click("btnOk").type("etVin", "XTAGFL110MY123456").type("etNumberRegion", "19б").click("btnNext");
        assertEquals("Некорректно указан номер региона, это должно быть число", screens.text("tvMessage"));

        // After every refusal the form stays open and the garage still holds only its one car.
        assertTrue(screens.on(ActivityAddCar.class));
        assertEquals(1, storedCars().length());
    }

    @Test
    public void openCarEditsItAndTheBackendHoldsTheChange() throws Exception {
        openGarage();
        // The first row's edit icon opens the Logan with all its stored fields filled in.
        screens.click("ivCarChange");
        assertTrue(screens.on(ActivityOpenCar.class));
        assertEquals("Renault Logan 2018 " + LOGAN_VIN + " А123ВС 96", screens.text("tvMark") + " " + screens.text("tvModel") + " "
                + screens.text("tvYear") + " " + screens.text("etVin") + " " + screens.text("etGosNumber") + " " + screens.text("etNumberRegion"));
        // The mark stays Renault; only the model changes, and its uid follows the newly chosen
        // model.
        screens.click("tvModel").tap("Duster");
        screens.click("tvYear").type("etSearch", "2019").item("listView", 0);
        screens.type("etNumberRegion", "196").click("btnNext");

        assertTrue(screens.on(ActivityMainMenu2.class));
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals("Duster", screens.text("tvCarMarkModel", 0));
        JSONObject car = storedCars().getJSONObject(0);
        // Only the changed fields differ, and the count of 1 shows that the edit replaced the car
        // instead of adding another.
        assertEquals("Renault Duster model-duster 2019 " + LOGAN_VIN + " 196", car.getString("Mark") + " " + car.getString("Model") + " "
                + car.getString("UidModel") + " " + car.getString("Year") + " " + car.getString("VIN") + " " + car.getString("Equipment"));
        assertEquals(1, storedCars().length());
    }

    @Test
    public void turningOrBackWhileTheMarkListLoadsShowsItNowhere() {
        openGarage();
        // performClick skips the settle, so the mark request is still running when the activity is
        // recreated. Its list must then appear neither on the new instance nor after Back.
        screens.click("llAddCar").view("tvMark").performClick();
        screens.recreate();
        assertFalse(screens.texts().contains("Peugeot"));
        screens.back();
        assertTrue(screens.on(ActivityMainMenu2.class));
        // The same check on the edit screen: Back while the marks load must leave no list behind
        // on the menu.
        screens.click("ivCarChange").view("tvMark").performClick();
        screens.back();
        assertTrue(screens.on(ActivityMainMenu2.class));
        assertFalse(screens.texts().contains("Peugeot"));
    }

    @Test
    public void deleteAsksToConfirmAndKeepsTheLastCar() throws Exception {
        storeLoganAndVesta();
        openGarage();
        // Index 1 is the Vesta. The first request is answered No, and the server still holds both
        // cars.
        screens.click("ivCarDelete", 1);
        assertEquals("Вы действительно хотите удалить автомобиль Vesta", screens.text("tvMessage"));
        screens.click("btnNo");
        assertEquals(2, storedCars().length());

        screens.click("ivCarDelete", 1).click("btnYes");
        assertEquals("(1)", screens.text("tvToolbarSubTitle"));
        assertEquals(1, storedCars().length());
        assertEquals("Logan", storedCars().getJSONObject(0).getString("Model"));

        // The remaining car cannot be deleted; the app shows a message and the stored list keeps
        // one car.
        screens.click("ivCarDelete", 0);
        assertEquals("Список автомобилей не может оставаться пустым", screens.text("tvMessage"));
        screens.click("btnOk");
        assertEquals(1, storedCars().length());
    }

    @Test
    public void galleryPhotoIsShrunkAndShownInTheGarage() throws Exception {
        // The camera permission is granted first, because the photo screen checks it; the next
        // test shows the refusal when it is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openGarage();
        screens.click("ivCarChange").click("llCarPhoto");
        assertTrue(screens.on(ActivityAddPhoto.class));
        assertEquals("Сделайте фото или выберите изображение из галереи", screens.text("tvMessage"));
        // A 3000x1600 picture is landscape and above the minimum size. answer returns its Uri as
        // the result of the GET_CONTENT intent the app started. The app then leaves a 1500x800
        // picture in that file.
        Uri picture = Screens.picture(3000, 1600);
        screens.click("llDoGalary").answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picture));

        assertNotNull(((ImageView) screens.view("ivPhoto")).getDrawable());
        assertEquals(1500, size(picture)[0]);
        assertEquals(800, size(picture)[1]);
        // The first Next returns to the car form with the photo set, and the second saves the car
        // and goes back to the garage.
        screens.click("btnNext");
        assertTrue(screens.on(ActivityOpenCar.class));
        assertNotNull(((ImageView) screens.view("ivCarPhoto")).getDrawable());
        screens.click("btnNext");

        assertTrue(screens.on(ActivityMainMenu2.class));
        assertNotNull(((ImageView) screens.view("ivCarPhoto")).getDrawable());
        // No "Нет фото" remains anywhere, so the only car now shows its photo.
        assertFalse(screens.texts().contains("Нет фото"));
    }

    @Test
    public void photoNeedsTheCameraPermissionAndRefusesPortraitOrSmallPictures() throws Exception {
        openGarage();
        // Without the camera permission the photo screen opens only a message.
        screens.click("llAddCar").click("llCarPhoto");
        assertEquals("Вы не дали разрешения на использование камеры в приложении, это можно изменить в настройках приложения на Вашем устройстве", screens.text("tvMessage"));
        screens.click("btnOk");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // A portrait 1200x1600 picture is refused and Next stays hidden.
        screens.click("llCarPhoto").click("llDoPhoto").answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, new Intent().setData(Screens.picture(1200, 1600)));
        assertEquals("Все фотографии должны быть выполнены в горизонтальной ориентации камеры", screens.text("tvMessage"));
        assertFalse(nextShown());
        // 900x600 is landscape but too narrow for the stated minimum of more than 1000 wide and
        // more than 500 high. 1200x800 passes both rules and shows Next.
        screens.click("btnOk").click("btnRephoto").click("llDoPhoto").answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, new Intent().setData(Screens.picture(900, 600)));
        assertEquals("Изображение маленького разрешения, нужно что бы было больше 1000 пикселей по ширине и больше 500 пикселей по высоте", screens.text("tvMessage"));
        assertFalse(nextShown());
        screens.click("btnOk").click("btnRephoto").click("llDoPhoto").answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, new Intent().setData(Screens.picture(1200, 800)));
        assertTrue(nextShown());
        // Back from the photo screen returns to the add form, not the garage.
        screens.back();
        assertTrue(screens.on(ActivityAddCar.class));
    }
}
