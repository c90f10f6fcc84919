/*
 * Lets the user edit a saved car: onCreate fills the form from an ItemCar string extra, and
 * pressing btnNext returns the edited car to the caller under "addItemCar" with result code 100.
 * Marks and models are fetched from the server on a background thread into the shared itemRequest,
 * then parsed on the UI thread into lists that bottomSheetAddBonusCard shows in a searchable
 * bottom sheet; picking a row fills the matching choose* fields. The year list is built locally,
 * and the photo comes from ActivityAddPhoto through onActivityResult. When a server answer can't
 * be parsed, reportErrorRequest sends the failed request's details to an error endpoint and then
 * tells the user the outcome.
 */
package com.sydalor.eurorepar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemMarkModel;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.items.ItemCar;
import com.sydalor.eurorepar.items.ItemMarkModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles all six views registered at the end of initializeUi, switching on the view
 * id; the toolbar back icon and the dialogs use their own listeners.
 */
public class ActivityOpenCar extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    private LinearLayout llAllEt;
    private ScrollView scrollView;
    private ImageView ivCarPhoto;
    private LinearLayout llCarPhoto;
    private EditText etVin;
    private TextView etVinHelp;
    private EditText etGosNumber;
    private EditText etNumberRegion;
    private TextView tvMark;
    private TextView tvModel;
    private TextView tvYear;
    private Button btnNext;

    /**
     * Both are taken in onCreate and used only to start the analytics wrappers there.
     */
    private Context context;
    private Application application;


    /**
     * Shared by importMark and importModel, so it always holds the most recent catalogue request:
     * its name, log label, URL, params and answer. The parse methods and reportErrorRequest read
     * those fields back. onCreate replaces this instance with one carrying the app name and the
     * screen label.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Kept apart from itemRequest so that sending an error report does not overwrite the failed
     * request whose details the report carries.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Filled by parseImportMark; each entry pairs a server UID with a display name.
     */
    private ArrayList<ItemMarkModel> itemsMark = new ArrayList<>();
    /**
     * The default marker string means "not chosen yet". btnNext refuses to save while any choose*
     * field still holds it.
     */
    private String chooseMark = "Значение по умолчанию";
    private String chooseMarkUid = "Значение по умолчанию";

    /**
     * Filled by parseImportModel for the mark whose uid is in chooseMarkUid.
     */
    private ArrayList<ItemMarkModel> itemsModel = new ArrayList<>();
    private String chooseModel = "Значение по умолчанию";
    private String chooseModelUid = "Значение по умолчанию";

    /**
     * Built by setStartDate, not fetched, so picking a year needs no network.
     */
    private ArrayList<ItemMarkModel> itemsYear = new ArrayList<>();
    private String chooseYear = "Значение по умолчанию";

    /**
     * Holds the picked photo URI as a string; the default marker means no photo, and onCreate then
     * shows the camera placeholder instead of the image.
     */
    private String choosePhoto = "Значение по умолчанию";
    /**
     * Request code that onActivityResult uses to recognise results coming back from
     * ActivityAddPhoto.
     */
    private final int START_ACTIVITY_FOR_RESULT_ADD_PHOTO = 2923;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before addToolbar and initializeUi, because both look views up
        // with findViewById.
        setContentView(R.layout.activity_open_car);
        addToolbar();

        context = getApplicationContext();
        application = getApplication();

        // Analytics start only when both objects are present; the event calls later in the class
        // run either way.
        if (context != null && application != null) {
            // Плагин AppMetrica
            AppMetricaRequest.init(context, application);
            // Плагин MyTarget
            MyTarget.init(this);
        }

        // getSupportActionBar is usable here only because addToolbar has already installed the
        // toolbar as the action bar.
        getSupportActionBar().setElevation(0); // Удаляем тень под Toolbar

        // Не давать задремать
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // reportErrorRequest sends itemRequest's appName and activityName in its report, so both
        // requests are rebuilt with the app name and this screen's label.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Изменение авто (ActivityOpenCar)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Изменение авто (ActivityOpenCar)");

        // initializeUi runs before the form is filled from the extras. The VIN watcher is
        // therefore already attached when etVin.setText runs below, so a prefilled VIN also
        // updates the counter and goes through the character checks.
        initializeUi();

        // Fills itemsYear before any click can open the year sheet.
        setStartDate();

        // Заполняем данные о выбранном авто
        if (getIntent() != null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                // The car arrives as a single string under "openItemCar". Saving produces the same
                // kind of string with itemToString under "addItemCar", so the caller gets a value
                // it can read the same way.
                ItemCar itemCar = new ItemCar(arguments.getString("openItemCar"));

                // Все данные об авто
                chooseMark = itemCar.mark;
                // The stored names and UIDs are copied into the choose* fields so the car can be
                // saved again without picking mark, model and year anew.
                chooseMarkUid = itemCar.markUid;
                chooseModel = itemCar.model;
                chooseModelUid = itemCar.modelUid;
                chooseYear = itemCar.year;
                choosePhoto = itemCar.photoUri;

                // Заполняем поля
                etVin.setText(itemCar.vin);
                etGosNumber.setText(itemCar.number);
                etNumberRegion.setText(itemCar.region);
                tvMark.setText(itemCar.mark);
                tvModel.setText(itemCar.model);
                tvYear.setText(itemCar.year);

                // Показываем фото авто или значок камеры
                if (!choosePhoto.equals("Значение по умолчанию")) {
                    ivCarPhoto.setVisibility(View.VISIBLE);
                    llCarPhoto.setVisibility(View.GONE);
                    ivCarPhoto.setImageURI(Uri.parse(choosePhoto));
                } else {
                    ivCarPhoto.setVisibility(View.GONE);
                    llCarPhoto.setVisibility(View.VISIBLE);
                }

                // Поднимаем сам view вверх (что бы был виден EditText если ползунок был в середине)
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Добавляем Toolbar и кастомный из xml
     */
    private void addToolbar() {
        // Installs the layout's own toolbar as the action bar and wires its back icon and title.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the back icon records the same
                // analytics and plays the same exit transition as the system back button.
                onBackPressed();
            }
        });

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Изменение авто");
    }

    /**
     * Инициализация UI компонентов
     */
    private void initializeUi() {
        // Looks up every view, sets the VIN input rules, and registers this activity as the click
        // listener for the six clickable views.
        Log.w("ActivityOpenCar", "initializeUi(): Инициализация пользовательского интерфейса");
        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
        llAllEt = findViewById(R.id.llAllEt);
        scrollView = findViewById(R.id.scrollView);
        ivCarPhoto = findViewById(R.id.ivCarPhoto);
        llCarPhoto = findViewById(R.id.llCarPhoto);
        etVin = findViewById(R.id.etVin);
        etVinHelp = findViewById(R.id.etVinHelp);
        etGosNumber = findViewById(R.id.etGosNumber);
        etNumberRegion = findViewById(R.id.etNumberRegion);
        tvMark = findViewById(R.id.tvMark);
        tvModel = findViewById(R.id.tvModel);
        tvYear = findViewById(R.id.tvYear);
        btnNext = findViewById(R.id.btnNext);

        // setImeHintLocales exists only from API 24 (N). It suggests an English keyboard for the
        // VIN and a Russian one for the plate number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            etVin.setImeHintLocales(new LocaleList(new Locale("en", "USA")));
            etGosNumber.setImeHintLocales(new LocaleList(new Locale("ru", "RU")));
        }

        // При фокусе на поле EditText меняем цвет текста подсказки с /17
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Switches the "/17" counter colour while the VIN field has focus and restores it
                // when focus leaves.
                if (hasFocus) {
                    etVinHelp.setTextColor(Color.parseColor("#DC3510"));
                } else {
                    etVinHelp.setTextColor(Color.parseColor("#707070"));
                }
            }
        });

        // При написании текста в EditText проверяем его размер
        etVin.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                        // Переходим к концу списка (к подсказке вместо начала EditText)
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so the scroll runs after layout, keeping the counter
                                // under the field in view while typing.
                                scrollView.scrollTo(0, etVinHelp.getBottom());
                            }
                        });

                        String texting = charSequence.toString();
                        String eng = "abcdefghijklmnopqrstuvwxyz";
                        String rus = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";

                        // Если пробел или недопустимые буквы то убираем этот символ и ставим курсор в конец
                        for (int i = 0; i < texting.length(); i++) {

                            // Если есть русские буквы
                            if (rus.contains("" + texting.charAt(i))) {
                                Toast.makeText(ActivityOpenCar.this, "Недопустим ввод русских букв при указании вина автомобиля", Toast.LENGTH_LONG).show();
                                etVin.setText(texting.replace("" + texting.charAt(i), ""));
                                // setText puts the cursor back at the start, so it is moved to the
                                // end again to keep typing natural.
                                etVin.setSelection(etVin.getText().length());
                                break;
                            }

                            // Если есть английские буквы но маленькие
                            if (eng.contains("" + texting.charAt(i))) {
                                Toast.makeText(ActivityOpenCar.this, "Недопустим ввод незаглавных букв при указании вина автомобиля", Toast.LENGTH_LONG).show();
                                etVin.setText(texting.replace("" + texting.charAt(i), ""));
                                etVin.setSelection(etVin.getText().length());
                                break;
                            }

                            // Если есть пробелы
                            if (("" + texting.charAt(i)).equalsIgnoreCase(" ")) {
                                Toast.makeText(ActivityOpenCar.this, "Недопустим ввод пробелов при указании вина автомобиля", Toast.LENGTH_LONG).show();
                                etVin.setText(texting.replace("" + texting.charAt(i), ""));
                                etVin.setSelection(etVin.getText().length());
                                break;
                            }
                        }

                        // Если строка длиннее 17 символов то убираем последний символ, ставим курсор в конец и указываем это
                        if (texting.length() > 17) {
                            Toast.makeText(ActivityOpenCar.this, "Вы пытаетесь ввести больше 17 символов при указании вина автомобиля", Toast.LENGTH_LONG).show();
                            texting = texting.substring(0, texting.length() - 1);
                            etVin.setText(texting);
                            etVin.setSelection(etVin.getText().length());
                            return;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable view) {
                        // Подсчитываем колличество символов в строке затем изменяем текст подсказки справа: 1/17 ... 18/17 и тп
                        etVinHelp.setText(etVin.getText().toString().length() + "/17");
                    }
                }
        );

        // The photo and its placeholder share one handler; both open the photo picker.
        ivCarPhoto.setOnClickListener(this);
        llCarPhoto.setOnClickListener(this);
        tvMark.setOnClickListener(this);
        tvModel.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Показываем загрузку
     *
     * @param message сообщение для пользователя о том что появилось
     */
    private void startProgress(String message) {
        // The form is hidden while a request runs, so no second request can be started from it
        // until stopProgress shows it again.
        llProgress.setVisibility(View.VISIBLE);
        // The label gets "..." appended, for example "Импорт марок автомобилей...".
        tvProgress.setText(message + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Убираем загрузку
     */
    private void stopProgress() {
        // Shows the form again. Each parse method calls this before showing a message or opening a
        // sheet.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        // Плагин AppMetrica (нажатие по элементу)
        AppMetricaRequest.addEvent0(ActivityOpenCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(ActivityOpenCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // Плагин MyTarget (нажатие по элементу)
        MyTarget.addEvent(ActivityOpenCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(ActivityOpenCar.this, MyTarget.ALL_CLICK_TO_VIEW);

        switch (view.getId()) {
            // Сохранить авто
            case R.id.btnNext:
                // Saving checks in this order: no field empty, no choose* value or text still the
                // default marker, VIN exactly 17 characters, region a whole number, year a whole
                // number. The first failure shows an error and, for the last three checks, moves
                // focus to that field.
                if (etVin.getText().toString().length() != 0 && etGosNumber.getText().toString().length() != 0
                        && etNumberRegion.getText().toString().length() != 0 && tvMark.getText().toString().length() != 0
                        && tvModel.getText().toString().length() != 0 && tvYear.getText().toString().length() != 0) {

                    // Если все объекты выбраны (не по пустоте а не изначальное значение)
                    if (!chooseMark.equals("Значение по умолчанию") && !chooseMarkUid.equals("Значение по умолчанию")
                            && !chooseModel.equals("Значение по умолчанию") && !chooseModelUid.equals("Значение по умолчанию")
                            && !chooseYear.equals("Значение по умолчанию") && !etVin.getText().toString().equals("Значение по умолчанию")
                            && !etGosNumber.getText().toString().equals("Значение по умолчанию")
                            && !etNumberRegion.getText().toString().equals("Значение по умолчанию")) {

                        // The watcher already blocks more than 17 characters, so this rejects only
                        // VINs that are too short.
                        if (etVin.getText().toString().length() == 17) {
                            // Integer.parseInt decides: "77" passes, while "77a" or an empty
                            // string fails.
                            if (isNumber(etNumberRegion.getText().toString())) {
                                if (isNumber(tvYear.getText().toString())) {
                                    // Плагин AppMetrica (событие)
                                    AppMetricaRequest.addEvent0(ActivityOpenCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.GARAGE_402);
                                    AppMetricaRequest.addOneEvent(ActivityOpenCar.this, AppMetricaRequest.ALL_GARAGE_402);

                                    // Плагин MyTarget (событие)
                                    MyTarget.addEvent(ActivityOpenCar.this, MyTarget.EVENTS, MyTarget.GARAGE_402);
                                    MyTarget.addOneEvent(ActivityOpenCar.this, MyTarget.ALL_GARAGE_402);

                                    // Сохраняем авто | Отправляем на нужную активити
                                    ItemCar itemCar = new ItemCar(
                                            chooseMark, chooseMarkUid, chooseModel, chooseModelUid,
                                            chooseYear, etVin.getText().toString(), etGosNumber.getText().toString(),
                                            etNumberRegion.getText().toString(), choosePhoto);

                                    Log.w("ActivityOpenCar", "addItemCar: " + itemCar.itemToString());

                                    Intent intent = new Intent();
                                    intent.putExtra("addItemCar", itemCar.itemToString());
                                    // Result code 100 is what the caller looks for, with the car
                                    // string under "addItemCar".
                                    setResult(100, intent);
                                    finish();
                                    // Runs after finish so that the exit transition applies to
                                    // this screen closing.
                                    CustomIntent.customType(this, "right-to-left");
                                } else {
                                    showMessageBtn(1, "Некорректно указан год, это должно быть число");
                                    // requestChildFocus scrolls the form so the offending field is
                                    // visible; requestFocus then moves input focus to it.
                                    llAllEt.requestChildFocus(tvYear, tvYear);
                                    tvYear.requestFocus();
                                }
                            } else {
                                showMessageBtn(1, "Некорректно указан номер региона, это должно быть число");
                                llAllEt.requestChildFocus(etNumberRegion, etNumberRegion);
                                etNumberRegion.requestFocus();
                            }
                        } else {
                            showMessageBtn(1, "Некорректно указан вин номер, он должен состоять из 17 символов");
                            llAllEt.requestChildFocus(etVin, etVin);
                            etVin.requestFocus();
                        }
                    } else {
                        showMessageBtn(1, "В каком-то из полей данные указаны некорректно, проверьте поля и если автомобиль всеравно неполучится сохранить, то лучше вернитесь на шаг назад и добавьте автомобиль заново");
                    }
                } else {
                    showMessageBtn(1, "Указаны не все данные, проверьте поля для ввода и заполните их");
                }
                break;

            // Добавляем фото авто
            case R.id.ivCarPhoto:
            case R.id.llCarPhoto:
                // The camera permission is only checked here, never requested; without it the user
                // is pointed to the app settings.
                if (checkAllPermission()) {
                    startActivityResultAddPhoto();
                } else {
                    showMessageBtn(1, "Вы не дали разрешения на использование камеры в приложении, это можно изменить в настройках приложения на Вашем устройстве");
                }
                break;

            // Марка авто
            case R.id.tvMark:
                // importMark only starts the background request and returns at once, so the resets
                // below run before any marks arrive. The model is cleared as well because a model
                // uid belongs to one mark; the year is left as it was.
                importMark();
                // Данные по умолчанию
                tvMark.setText("");
                tvModel.setText("");

                chooseMark = "Значение по умолчанию";
                chooseMarkUid = "Значение по умолчанию";
                chooseModel = "Значение по умолчанию";
                chooseModelUid = "Значение по умолчанию";
                break;

            // Модель авто
            case R.id.tvModel:
                // Checks the mark's text, because importModel sends chooseMarkUid to fetch the
                // models of that mark.
                if (tvMark.getText().toString().length() > 0) {
                    importModel();
                } else {
                    showMessageBtn(1, "Для получения списка моделей автомобиля нужно сначала указать его марку");
                }
                break;

            // Год авто
            case R.id.tvYear:
                // Opens the year sheet from the local itemsYear list; type 2 writes only tvYear
                // and chooseYear.
                bottomSheetAddBonusCard(2, itemsYear);
                break;
        }
    }

    /**
     * Переходим на нужную активити
     */
    private void startActivityResultAddPhoto() {
        // The request code lets onActivityResult tell this result apart from any other.
        Intent intent = new Intent(this, ActivityAddPhoto.class);
        startActivityForResult(intent, START_ACTIVITY_FOR_RESULT_ADD_PHOTO);
        CustomIntent.customType(this, "left-to-right");
    }

    /**
     * Получаем данные о выбранном фото
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 from the photo screen replaces the photo; any other result, such as
        // backing out, keeps the current one. The URI arrives as a string under "chooseUri".
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_ACTIVITY_FOR_RESULT_ADD_PHOTO) {
            if (resultCode == 100) {
                Bundle arguments = data.getExtras();
                choosePhoto = arguments.getString("chooseUri");
                ivCarPhoto.setImageURI(Uri.parse(choosePhoto));
                ivCarPhoto.setVisibility(View.VISIBLE);
                llCarPhoto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Импорт марок автомобилей
     */
    private void importMark() {
        // When checkInternet fails it has already shown the offline dialog, so nothing else
        // happens and the form stays visible.
        Log.w("ActivityOpenCar", "importMark(): Импорт марок автомобилей");

        // Проверка на подключение к интернету
        if (checkInternet()) {
            startProgress("Импорт марок автомобилей");

            // Создаем параметры запроса
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // These fields are written on the worker thread and read on the UI thread in
                    // parseImportMark, which runs only after runOnUiThread posts it.
                    itemRequest.requestName = "importMark()";
                    itemRequest.requestLog = "Импорт марок автомобилей";
                    itemRequest.requestUrl = "https://app.carservice.example/api.php";
                    ArrayList<ItemParam> requestParams = new ArrayList<>();
                    requestParams.add(new ItemParam("getmarks", ""));
                    // The token is added last, so Request.findMD5 sees every param listed before
                    // it.
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));
                    itemRequest.requestParams = requestParams;
                    // This call blocks, so it runs off the UI thread. The parse step is posted
                    // back with runOnUiThread because it changes views, and is skipped once the
                    // screen is closing or destroyed (the phone turned): its window is gone, and a
                    // dialog there would crash.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) parseImportMark();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Парсим ответ
     */
    private void parseImportMark() {
        // Reached on the UI thread once the worker thread has stored the answer in itemRequest.
        Log.w("ActivityOpenCar", "parseImportMark(): Импорт марок автомобилей");
        Log.w("ActivityOpenCar", itemRequest.getAllData());

        // The answer is compared with the fixed failure text that marks a failed post; that case
        // gets a retry message and no error report.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();
                // A fresh list each time, so marks from an earlier load never mix with the new
                // answer.
                itemsMark = new ArrayList<>();

                // The first character picks the parser: an answer like [{"UID":..,"Name":..}] is
                // read as an array, anything else as a single object. An empty answer makes
                // charAt(0) throw, which ends up in the catch below.
                if (isJsonArray(itemRequest.answerRequest.charAt(0) + "")) {
                    JSONArray answerArray = new JSONArray(itemRequest.answerRequest);

                    for (int i = 0; i < answerArray.length(); i++) {
                        JSONObject answerObject = answerArray.getJSONObject(i);
                        String uid = answerObject.getString("UID");
                        String name = answerObject.getString("Name");
                        itemsMark.add(new ItemMarkModel(uid, name));
                    }
                } else {
                    JSONObject answerObject = new JSONObject(itemRequest.answerRequest);

                    String uid = answerObject.getString("UID");
                    String name = answerObject.getString("Name");
                    itemsMark.add(new ItemMarkModel(uid, name));
                }

                // Type 0 means a pick writes tvMark, chooseMark and chooseMarkUid.
                bottomSheetAddBonusCard(0, itemsMark);
            } catch (Exception e) {
                // Any parse failure, such as an answer that is not JSON or lacks "UID" or "Name",
                // hides the progress and sends an error report with the UI shown.
                e.printStackTrace();
                stopProgress();
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Импорт моделей автомобиля
     */
    private void importModel() {
        // Works like importMark, but the request also sends the mark's uid taken from
        // chooseMarkUid.
        Log.w("ActivityOpenCar", "importModel(): Импорт моделей автомобилей");

        // Проверка на подключение к интернету
        if (checkInternet()) {
            startProgress("Импорт моделей автомобилей");

            // Создаем параметры запроса
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "importModel()";
                    itemRequest.requestLog = "Импорт моделей автомобилей";
                    itemRequest.requestUrl = "https://app.carservice.example/api.php";
                    ArrayList<ItemParam> requestParams = new ArrayList<>();
                    requestParams.add(new ItemParam("getmodels", ""));
                    requestParams.add(new ItemParam("uid", chooseMarkUid));
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));
                    itemRequest.requestParams = requestParams;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) parseImportModel();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Парсим ответ
     */
    private void parseImportModel() {
        Log.w("ActivityOpenCar", "parseImportModel(): Импорт моделей автомобилей");
        Log.w("ActivityOpenCar", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();
                itemsModel = new ArrayList<>();

                // Worked out before the "0" check, so an empty answer throws here and is reported
                // as a parse failure.
                boolean jsonArray = isJsonArray(itemRequest.answerRequest.charAt(0) + "");

                // Не может быть марки авто без модели
                if (itemRequest.answerRequest.equals("0")) {
                    showMessageBtn(1, "Ошибка поиска моделей так как у данной марки они отсутствует");
                    return;
                }

                // Если массив JSON
                if (jsonArray) {
                    JSONArray answerArray = new JSONArray(itemRequest.answerRequest);

                    for (int i = 0; i < answerArray.length(); i++) {
                        JSONObject answerObject = answerArray.getJSONObject(i);
                        String uid = answerObject.getString("UID");
                        String name = answerObject.getString("Name");
                        itemsModel.add(new ItemMarkModel(uid, name));
                    }
                } else { // Если один объект
                    JSONObject answerObject = new JSONObject(itemRequest.answerRequest);

                    String uid = answerObject.getString("UID");
                    String name = answerObject.getString("Name");
                    itemsModel.add(new ItemMarkModel(uid, name));
                }

                // Type 1 means a pick writes tvModel, chooseModel and chooseModelUid.
                bottomSheetAddBonusCard(1, itemsModel);
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Отправляем отчет об ошибке выполнения запроса
     *
     * @param isShowUi показываем ui компоненты (если да то показать окно сообщение после отправки ошибки)
     */
    private void reportErrorRequest(final boolean isShowUi) {
        // The report carries the failed request from itemRequest: its name, log label, URL,
        // params, full link and raw answer. When the device is offline only the offline dialog
        // appears and no report is sent.
        Log.w("ActivityOpenCar", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        // Проверка на подключение к интернету
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            // Создаем параметры запроса
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.carservice.example/errors_clients/";
                    ArrayList<ItemParam> requestParams = new ArrayList<>();
                    requestParams.add(new ItemParam("application_name", itemRequest.appName));
                    requestParams.add(new ItemParam("window_name", itemRequest.activityName));
                    requestParams.add(new ItemParam("info", itemRequest.requestLog));
                    requestParams.add(new ItemParam("method", itemRequest.requestName));
                    requestParams.add(new ItemParam("url", itemRequest.requestUrl));
                    requestParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    requestParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    requestParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in the catalogue requests, the token is added last, after all the report
                    // fields.
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));
                    itemErrorReportRequest.requestParams = requestParams;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Парсим ответ
     *
     * @param isShowUi показываем ui компоненты
     */
    private void parseReportErrorRequest(boolean isShowUi) {
        // Success is read from the "success" field of the answer.
        Log.w("ActivityOpenCar", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityOpenCar", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();

                JSONObject answerObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String answer = answerObject.getString("success");

                // "1" leads to a message that names the failed catalogue request. Any other value,
                // or an answer that can't be parsed, leads to a message that names the report
                // request.
                if (answer.equals("1")) {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }

            // With isShowUi false both the progress and the form are hidden. Both callers in this
            // class pass true.
            if (!isShowUi) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Создаем всплывающее окно с данными
     *
     * @param typeShow стиль в даном случае вид записи:  0 - Mark, 1 - Model, 2 - Year
     * @param items    данные для показа в списке
     */
    private void bottomSheetAddBonusCard(final int typeShow, final ArrayList<ItemMarkModel> items) {
        // typeShow chooses which fields a pick fills: 0 for mark, 1 for model, 2 for year. The
        // list is shown through a working copy so the search can filter it.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_list_view, null);

        // The adapter is given this copy, so filtering clears and refills only the copy and never
        // changes the caller's list.
        final ArrayList<ItemMarkModel> itemsShow = new ArrayList<>(items);

        // Кнопка закрытия окна
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Плагин AppMetrica (нажатие по элементу)
                AppMetricaRequest.addEvent0(ActivityOpenCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityOpenCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Плагин MyTarget (нажатие по элементу)
                MyTarget.addEvent(ActivityOpenCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityOpenCar.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        // Поле для поиска по списку
        EditText etSearch = view.findViewById(R.id.etSearch);

        // Список данных
        ListView listView = view.findViewById(R.id.listView);

        // Адаптер для элементов списка
        final AdapterItemMarkModel adapterItemMarkModel = new AdapterItemMarkModel(ActivityOpenCar.this, itemsShow);

        // Добавляем CallbackListener
        adapterItemMarkModel.setCallbackListener(new AdapterItemMarkModel.OnCallbackListener() {
            @Override
            public void onItemClickMark(int position) {
                // Плагин AppMetrica (нажатие по элементу)
                AppMetricaRequest.addEvent0(ActivityOpenCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityOpenCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Плагин MyTarget (нажатие по элементу)
                MyTarget.addEvent(ActivityOpenCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityOpenCar.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Any typeShow other than 0 to 2 fills nothing, but the sheet still closes.
                if (typeShow == 0) { // Марка
                    tvMark.setText(itemsShow.get(position).name);
                    chooseMark = itemsShow.get(position).name;
                    chooseMarkUid = itemsShow.get(position).uid;
                } else if (typeShow == 1) { // Модель
                    tvModel.setText(itemsShow.get(position).name);
                    chooseModel = itemsShow.get(position).name;
                    chooseModelUid = itemsShow.get(position).uid;
                } else if (typeShow == 2) { // Год
                    tvYear.setText(itemsShow.get(position).name);
                    chooseYear = itemsShow.get(position).name;
                }
                bottomSheetDialog.dismiss();
            }
        });

        listView.setAdapter(adapterItemMarkModel);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Case-insensitive substring match on the name; an empty search puts the full list
                // back.
                String text = editable.toString();
                itemsShow.clear();
                if (text.length() == 0) {
                    itemsShow.addAll(items); // Добавляем данные из исходного массива в новый
                } else {
                    // Проверяем содержит ли название слово или его часть
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).name.toLowerCase().contains(text.toLowerCase())) {
                            itemsShow.add(items.get(i));
                        }
                    }
                }

                // Обновляем ListView
                adapterItemMarkModel.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Формируем массив с годами для использования в указании год выпуска авто
     */
    private void setStartDate() {
        // Only itemsYear is used outside this method; the formatted time and date are written to
        // the log and nothing else.
        long dateStart = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateStart);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String DAY = "" + day;
        // Pads to two digits, for example day 5 becomes "05"; month, hour, minute and second are
        // padded the same way.
        if (day < 10) {
            DAY = "0" + DAY;
        }

        // Calendar.MONTH counts from 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        String MONTH = "" + month;
        if (month < 10) {
            MONTH = "0" + MONTH;
        }

        int year = calendar.get(Calendar.YEAR);
        String YEAR = "" + year;

        // Получение время
        int hour = calendar.getTime().getHours();
        String HOUR = "" + hour;
        if (hour < 10) {
            HOUR = "0" + HOUR;
        }

        int minute = calendar.getTime().getMinutes();
        String MINUTE = "" + minute;
        if (minute < 10) {
            MINUTE = "0" + MINUTE;
        }

        // Можно вывести секунды
        int second = calendar.getTime().getSeconds();
        String SECOND = "" + second;
        if (second < 10) {
            SECOND = "0" + SECOND;
        }

        String timeStart = HOUR + ":" + MINUTE + ":" + SECOND;
        String dateStart2 = YEAR + "-" + MONTH + "-" + DAY;

        itemsYear = new ArrayList<>();

        // Years run from the current year down to 1990, both included, newest first. A device year
        // of N gives N − 1989 entries.
        for (int i = Integer.valueOf(year); i >= 1990; i--) {
            // The uid is left empty for years, since a year pick reads only the name.
            itemsYear.add(new ItemMarkModel("", "" + i));
        }

        Log.w("ActivityOpenCar", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + timeStart + ", дата " + dateStart2);
    }

    /**
     * Проверяем строка это json массив?
     *
     * @param jsonChar символ с которого начинается строка
     * @return true || false
     */
    public boolean isJsonArray(String jsonChar) {
        // Only the exact character "[" counts, so an answer that starts with whitespace goes to
        // the single-object branch.
        if (jsonChar.equalsIgnoreCase("[")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Это число или текст
     *
     * @param str строка для проверки на число (или текст)
     * @return false - это текст || true - это число
     */
    private boolean isNumber(String str) {
        try {
            // Any text parseInt accepts counts, so "-5" passes, while "", "7a" and values outside
            // the int range fail.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException error) {
            return false;
        }
    }

    // Проверка есть ли разрешение на камеру
    private boolean checkAllPermission() {
        // Checks only whether the permission is already granted; it never asks for it.
        int allPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return allPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Создаем и показываем alertDialog с кнопкой
     *
     * @param type     тип сообщения (0 - Успех, 1 - Ошибка, 2 - Предупреждение, 3 - Интернет(отсутствует соединение))
     * @param message  само сообщение
     */
    private void showMessageBtn(int type, String message) {
        // Builds a dialog from the alert_dialog_btn layout. type sets the title and colours, and a
        // type outside 0 to 3 keeps whatever the layout defines.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        final View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        final AlertDialog alert;

        // Not cancelable, so a tap outside or the back key can't close it; only the OK button
        // does.
        builder.setCancelable(false);

        // Utils
        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        // Текст с ошибкой или сообщение
        tvMessage.setText(message);

        // Выставляем цвета для AlertDialog
        switch (type) {
            case 0: // Success
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1: // Error
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2: // Warning
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3: // Internet
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        builder.setView(view);
        // alert is created before the OK listener is set, because the listener needs it to close
        // the dialog.
        alert = builder.create();

        // Назначаем новые Listeners | listeners on click
        // Кнопка ок
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Плагин AppMetrica (нажатие по элементу)
                AppMetricaRequest.addEvent0(ActivityOpenCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityOpenCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Плагин MyTarget (нажатие по элементу)
                MyTarget.addEvent(ActivityOpenCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityOpenCar.this, MyTarget.ALL_CLICK_TO_VIEW);
                alert.cancel();
            }
        });

        // Прозрачный фон окна
        if (alert.getWindow() != null) {
            // A colour value of 0 is fully transparent, so only the layout's own background shows
            // around the content.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alert.show();
    }

    /**
     * Проверка на наличие подключения к интернету
     */
    private boolean checkInternet() {
        // When it returns false the offline message has already been shown, so callers simply skip
        // their request.
        if (Request.isOnline(this)) {
            return true;
        }
        showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
        return false;
    }

    /**
     * Действие при нажатии на кнопку назад
     */
    @Override
    public void onBackPressed() {
        // Плагин AppMetrica (нажатие по элементу)
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // The back press is counted for analytics first, then super closes the screen.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // Плагин MyTarget (нажатие по элементу)
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        super.onBackPressed();
        // No setResult is called on this path, so the caller gets the default cancelled result and
        // no car data.
        CustomIntent.customType(this, "right-to-left");
    }
}
