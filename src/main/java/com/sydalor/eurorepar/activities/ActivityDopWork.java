/*
 * Third step of a four-step flow for booking extra equipment: the user picks a date, a time and a
 * service address, and the choices are saved for the next screen. On start the screen records the
 * device date and time, prefills tomorrow's date with a time clamped to 08:00–19:00, and loads the
 * address list from the server on a background thread. The answer is parsed back on the UI thread.
 * Taps on the date field open a picker limited to tomorrow or later, the time field opens a
 * spinner dialog that clamps the hour, and the address field opens a bottom sheet built from the
 * loaded list. Next stores every value through SaveData and starts the following screen for a
 * result. A failed or unparsable address request is reported to a second endpoint.
 */
package com.sydalor.eurorepar.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemAddress;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemAddress;
import com.sydalor.eurorepar.items.ItemCar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

// 3/4 - Запись на доп. оборудование
public class ActivityDopWork
        extends AppCompatActivity
        implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Application context, kept for the analytics init in onCreate; dialogs and pickers use the
     * activity itself instead.
     */
    private Context context;
    private Application application;

    /**
     * Progress block and data block are toggled as a pair by startProgress and stopProgress, so
     * only one of them is visible at a time, except when both are hidden after an offline start or
     * a failed report.
     */
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvCity;
    private TextView tvAdress;
    private Button btnBack;
    private Button btnNext;

    /**
     * Request code passed to startActivityForResult; onActivityResult reacts only when the
     * returning request carries this code.
     */
    private final int ACTIVITY_REPAIR_WORKER_FOR_RESULT = 3921;

    /**
     * Describes the address request: name, log text, URL, params and raw answer are filled in
     * getAddress. reportErrorRequest later reads all of these to describe the failure.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept separate from itemRequest so that sending the error report does not overwrite the data
     * of the request being reported.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Device time at screen start, "HH:mm:ss", set by setStartDate and saved unchanged when Next
     * is pressed.
     */
    private String time = "Значение по умолчанию";
    /**
     * Device date at screen start, "yyyy-MM-dd", set by setStartDate.
     */
    private String date = "Значение по умолчанию";
    /**
     * Connection type name read once in setStartDate and saved together with the other values.
     */
    private String internetTypeName = "Значение по умолчанию";

    /**
     * Chosen date in "yyyy-MM-dd" form. tvDate shows the same day as "dd.MM.yyyy", and both are
     * always written together.
     */
    private String dateChoose = "Значение по умолчанию";
    /**
     * Chosen time in "HH:mm:ss" form. It is written together with tvTime by setStartDateChoose,
     * onTimeSet and the spinner listeners.
     */
    private String timeChoose = "Значение по умолчанию";

    /**
     * Placeholder until getData rebuilds it from the saved string.
     */
    private ItemCar itemCar = new ItemCar("Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию");

    /**
     * Addresses from the last parsed server answer. It stays empty while offline or after an early
     * failure, and tapping the address field then shows an error instead of the sheet.
     */
    private ArrayList<ItemAddress> itemsAddress = new ArrayList<>();
    /**
     * Placeholder until an address is picked. Next requires tvAdress to be non-empty, and only a
     * pick writes tvAdress, so a real address is saved.
     */
    private ItemAddress itemAddressChoose = new ItemAddress("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Code derived from the chosen address name in the bottom-sheet callback. It falls back to "0"
     * for any name outside the four matched ones.
     */
    private String place = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dop_work);

        // Must run before getSupportActionBar() below: the action bar returned there is the
        // toolbar installed by setSupportActionBar in addToolbar.
        addToolbar();

        context = getApplicationContext();
        application = getApplication();

        // Analytics helpers are set up only when both context objects are present; the click
        // counters used later go through the same helpers.
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // Убираем тень - elevation
        getSupportActionBar().setElevation(0);

        // Чтобы экран телефона постоянн. не выключался (не переходил в спящий режим)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Записываем в экземпляр класса данные по умолчанию
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Запись на доп. оборудование (ActivityDopWork)");
        // Both requests now carry the app name and screen label that reportErrorRequest sends.
        // initializeUi has to run before setStartDateChoose and getAddress, since both write to
        // views it looks up.
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Запись на доп. оборудование (ActivityDopWork)");

        // Инициализация пользовательского интерфейса
        initializeUi();

        // Устанавливаем время и дату с устройства
        setStartDate();

        // Устанавливаем время и дату Choose с устройства
        setStartDateChoose();

        // Получаем сохраненные данные
        getData();

        // Получение данных с сервера
        getAddress();
    }

    /**
     * Rebuilds the car from the string stored under the car key by an earlier step; here the
     * object is only logged.
     */
    private void getData() {
        // Сохраненные данные об автомобиле
        itemCar = new ItemCar(SaveData.load(this, "eurorepar_key_fragment_dop_car"));
        Log.w("ActivityDopWork", "itemCar: " + itemCar.itemToString());
    }

    // Добавление ToolBar
    private void addToolbar() {
        // Toolbar layout supplies its own back icon, title and subtitle views, filled in below.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ImageView ivBack
        final ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        // The toolbar back icon goes through onBackPressed, so it gets the same click counting and
        // close animation as the system back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // TextView tvTitle
        final TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Запись на доп. оборудование");

        // TextView tvSubTitle
        final TextView tvSubTitle = toolbar.findViewById(R.id.tvSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        // Subtitle shows the step position within the four-step flow.
        tvSubTitle.setText("3/4");
    }

    // Инициализация пользовательского интерфейса
    private void initializeUi() {
        Log.w("ActivityDopWork", "initializeUi(): Инициализация пользовательского интерфейса");

        // Every view is looked up here once; the click listeners below route all six to this
        // activity's onClick.
        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        tvCity = findViewById(R.id.tvCity);
        tvAdress = findViewById(R.id.tvAdress);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        // Обработчики нажатия
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvAdress.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    // Для включения ProgressBar при выполнении запросов
    private void startProgress(String container) {
        // Text shown under the spinner is the caller's label plus an ellipsis, e.g. "Получение
        // списка адресов...".
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(container + "...");
        llData.setVisibility(View.GONE);
    }

    // Для отключения ProgressBar при выполнении запросов (отработал запрос)
    private void stopProgress() {
        // Called on every parse path, success or failure, so the data block reappears before any
        // message dialog.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    // Обработчики нажатий
    @Override
    public void onClick(View view) {
        // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Every tap, including ones that fail validation below, is counted first, before
        // dispatching by view id.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        // Dispatch by id: back closes the screen, Next validates and moves on, and the three
        // fields open their pickers.
        switch (view.getId()) {
            //R.id.btnBack
            case R.id.btnBack:
                onBackPressed();
                break;

            //R.id.btnNext
            case R.id.btnNext:
                // Next proceeds only when date, time, city and address texts are all non-empty. On
                // success the step-specific event is counted, the choices are saved, and the next
                // screen is started in that order, so it can read the saved keys.
                if (tvDate.getText().toString().length() > 0 && tvTime.getText().toString().length() > 0 &&
                        tvCity.getText().toString().length() > 0 && tvAdress.getText().toString().length() > 0) {

                    // Яндекс Метрика и MyTarget, нажатие кн. btnNext на 3 экране
                    AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.DOP_302);
                    AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_DOP_302);

                    MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.DOP_302);
                    MyTarget.addOneEvent(this, MyTarget.ALL_DOP_302);

                    // Сохранение данных
                    saveChooseData();

                    // Переход на следующую активити
                    startNextActivity();
                } else {
                    // Validation error uses style 1 (error title and buttons) of showMessageBtn.
                    showMessageBtn(1, "Должны быть заполнены все поля, проверьте что все нужные данные указаны");
                }
                break;

            //R.id.tvAdress
            case R.id.tvAdress:
                // Opens the sheet only when the address load produced at least one entry.
                if (itemsAddress.size() > 0) {
                    bottomSheetAllAddress(itemsAddress);
                } else {
                    // Сообщение
                    showMessageBtn(1, "Список адресов пуст, возможно произошла какая-то ошибка при загрузке данных, попробуйте повторить действие еще раз или через некоторое время");
                }
                break;

            //R.id.tvDate
            case R.id.tvDate:
                // Lower bound for the picker: now plus one day, so today and earlier days cannot
                // be chosen.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);

                Calendar now = Calendar.getInstance();

                // tvDate is always prefilled by setStartDateChoose, so this branch normally
                // reopens the picker on the day already chosen.
                if (tvDate.getText().toString().length() != 0) {
                    // Text is "dd.MM.yyyy", so parts are [day, month, year]; the month is 1-based
                    // in the text and made 0-based for Calendar, e.g. "03" becomes index 2.
                    String[] date = tvDate.getText().toString().split("\\.");
                    now.set(Integer.valueOf(date[2]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[0]));
                }

                // Initial picker position comes from the parsed text, or today if the field is
                // empty; the result comes back through onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Минимальная дата для выбора - завтра
                datePickerDialog.setMinDate(c);
                // Accent colour taken from the app's button colour resource.
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBtn));
                datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
                break;

            //R.id.tvTime
            case R.id.tvTime:
                // Only t and nowTiming are built here; the dialogs below take the hour and minute
                // straight from the field text.
                Calendar t = Calendar.getInstance();
                t.add(Calendar.DATE, 1);

                Calendar nowTiming = Calendar.getInstance();

                // tvTime is prefilled in onCreate, so the branch with the current value runs in
                // the normal case and the empty-field dialog only if the text was cleared.
                if (tvTime.getText().toString().length() != 0) {
                    // Text is "HH:mm:ss", so the parts are [hour, minute, second].
                    String[] time = tvTime.getText().toString().split(":");
                    nowTiming.set(1, 1, 2000, Integer.valueOf(time[2]), Integer.valueOf(time[1]), Integer.valueOf(time[0]));

                    // Clamps the starting hour to 8..19 before opening the dialog: "21:30:00"
                    // opens at 19:00, and "06:45:00" opens at 08:45 with its minutes kept.
                    if (Integer.valueOf(time[0]) > 19) {
                        time[0] = "19";
                        time[1] = "0";
                    } else if (Integer.valueOf(time[0]) < 8) {
                        time[0] = "8";
                    }

                    // Dialog style 2 (warning colours) with the clamped start time.
                    showMessageTimeBtn1(2, Integer.valueOf(time[0]), Integer.valueOf(time[1]));
                } else {
                    showMessageTimeBtn0(2);
                }
                break;
        }
    }

    // Получение данных с сервера
    private void getAddress() {
        // Runs once from onCreate; the list it fills is what the address field's bottom sheet
        // shows.
        Log.w("ActivityDopWork", "getAddress(): Получение списка адресов");

        // checkInternet itself shows the offline dialog, so the else branch only needs to hide the
        // layouts.
        if (checkInternet()) {
            // Отображение ProgressBar и скрытие LinearLayout
            startProgress("Получение списка адресов");

            // Network call runs off the main thread; the answer is stored in itemRequest and
            // handed back to the UI thread for parsing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getAddress()";
                    itemRequest.requestLog = "Получение списка адресов";
                    itemRequest.requestUrl = "https://app.company.example/api.php";

                    final ArrayList<ItemParam> paramsRequest = new ArrayList<>();
                    // The request carries a single parameter with an empty value that names the
                    // action.
                    paramsRequest.add(new ItemParam("get_territories", ""));

                    // Формируем token
                    final String token = Request.findMD5(paramsRequest);

                    // Заносим token
                    paramsRequest.add(new ItemParam("token", token));

                    // Заносим параметры
                    itemRequest.requestParams = paramsRequest;

                    // Blocking POST; Request.postRequest returns either the body or the fixed
                    // error text that parseGetAddress compares against.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Parsing touches views and shows dialogs, so it must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Выполняем парсинг запроса
                            parseGetAddress();
                        }
                    });
                }
            }).start();
        } else {
            // Скрытие ProgressBar и LinearLayout
            llProgress.setVisibility(View.GONE);
            // Offline start leaves both blocks hidden; only the internet dialog from checkInternet
            // is on screen.
            llData.setVisibility(View.GONE);
        }
    }

    // Парсинг запроса
    private void parseGetAddress() {
        Log.w("ActivityDopWork", "parseGetAddress(): Получение списка адресов");

        Log.w("ActivityDopWork", itemRequest.getAllData());

        // Compares against the fixed failure string from Request.postRequest; a transport failure
        // only shows a retry message and sends no error report.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Отключение ProgressBar при выполнении запросов (отработал запрос)
            stopProgress();

            // Отображение сообщения об ошибке
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                // Отключение ProgressBar при выполнении запросов (отработал запрос)
                stopProgress();

                // Expected answer: an object with a "Territory" array whose items each have "UID"
                // and "Name" strings.
                JSONObject json = new JSONObject(itemRequest.answerRequest);

                JSONArray jsonArray = json.getJSONArray("Territory");

                // Cleared before filling, so the list mirrors the latest answer. If a later item
                // throws, the entries parsed before it stay in the list.
                itemsAddress.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    final String uid = object.getString("UID");
                    final String name = object.getString("Name");

                    // Items keep the server order, which is the order shown in the bottom sheet.
                    itemsAddress.add(new ItemAddress(uid, name));
                }
            } catch (Exception e) {
                // Any parse failure (not JSON, missing array or key) triggers an error report;
                // false makes the report hide the screen contents afterwards.
                e.printStackTrace();

                // Отключение ProgressBar при выполнении запросов (отработал запрос)
                stopProgress();

                // Отчет об ошибке
                reportErrorRequest(false);
            }
        }
    }

    // NestedBottomSheet, BottomSheetDialog - адреса
    private void bottomSheetAllAddress(final ArrayList<ItemAddress> itemAddresses) {
        // The sheet works on its own copy, so adapter positions always index the list it was built
        // from, even if itemsAddress is refilled.
        final ArrayList<ItemAddress> itemsShow = new ArrayList<>(itemAddresses);

        // Sheet is styled by the app theme and inflated from a shared list layout with a close
        // icon, search field and list.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View bottomSheet = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.bottom_sheet_list_view, null);

        ImageView ivClose = bottomSheet.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
                AppMetricaRequest.addEvent0(ActivityDopWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //Закрываем BS
                bottomSheetDialog.dismiss();
            }
        });

        // Поле поиска не используется, делаем его View.INVISIBLE
        EditText edSearch = bottomSheet.findViewById(R.id.etSearch);
        // INVISIBLE rather than GONE, so the search field keeps its space in the shared layout.
        edSearch.setVisibility(View.INVISIBLE);

        final ListView listView = bottomSheet.findViewById(R.id.listView);
        final AdapterItemAddress adapter = new AdapterItemAddress(ActivityDopWork.this, itemsShow);

        // The adapter reports a tapped row position through this callback; the sheet closes after
        // the choice is stored.
        adapter.setCallbackListener(new AdapterItemAddress.OnCallbackListener() {
            @Override
            public void onItemClickAddress(int position) {
                // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
                AppMetricaRequest.addEvent0(ActivityDopWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Stores the picked address and shows its name, which satisfies the address check
                // on Next.
                itemAddressChoose = itemsShow.get(position);
                tvAdress.setText(itemAddressChoose.name);

                // Reset first so that a name outside the four below yields "0" rather than the
                // previous pick's code.
                place = "0";

                // Names are matched ignoring case and map to codes out of order: names 1, 2, 3, 4
                // give "0", "1", "3", "2".
                if (itemAddressChoose.name.equalsIgnoreCase("ПРИМЕРНАЯ 1")) {
                    place = "0";
                } else if (itemAddressChoose.name.equalsIgnoreCase("ПРИМЕРНАЯ 2")) {
                    place = "1";
                } else if (itemAddressChoose.name.equalsIgnoreCase("ПРИМЕРНАЯ 3")) {
                    place = "3";
                } else if (itemAddressChoose.name.equalsIgnoreCase("ПРИМЕРНАЯ 4")) {
                    place = "2";
                }

                bottomSheetDialog.dismiss();
            }
        });

        // Adapter is attached before the sheet content is set and shown.
        listView.setAdapter(adapter);

        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
    }

    // Отчет об ошибке выполнения запроса
    private void reportErrorRequest(final boolean isShowUi) {
        // Sends a description of the failed itemRequest to a separate endpoint and shows the
        // outcome in a dialog.
        Log.w("ActivityDopWork", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        // When offline nothing is sent; checkInternet shows its dialog, and the layouts stay as
        // the caller left them.
        if (checkInternet()) {
            // Отображение ProgressBar и скрытие LinearLayout
            startProgress("Отчет об ошибке выполнения запроса");

            // Same thread-then-UI pattern as getAddress, but the result goes into
            // itemErrorReportRequest.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.company.example/errors_clients/";

                    final ArrayList<ItemParam> paramsRequest = new ArrayList<>();
                    // Every field except the token describes itemRequest, the failed call, not the
                    // report request itself.
                    paramsRequest.add(new ItemParam("application_name", itemRequest.appName));
                    paramsRequest.add(new ItemParam("window_name", itemRequest.activityName));
                    paramsRequest.add(new ItemParam("info", itemRequest.requestLog));
                    paramsRequest.add(new ItemParam("method", itemRequest.requestName));
                    paramsRequest.add(new ItemParam("url", itemRequest.requestUrl));
                    paramsRequest.add(new ItemParam("params", itemRequest.getRequestParams()));
                    paramsRequest.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    paramsRequest.add(new ItemParam("answer", itemRequest.answerRequest));

                    // Формируем token
                    final String token = Request.findMD5(paramsRequest);

                    // Заносим token
                    paramsRequest.add(new ItemParam("token", token));

                    // Заносим параметры
                    itemErrorReportRequest.requestParams = paramsRequest;

                    // Blocking POST off the main thread; its answer is checked against the same
                    // failure text.
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    // isShowUi is passed through so the parser knows whether to hide the screen
                    // contents after showing the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Выполняем парсинг запроса
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            }).start();
        }
    }

    // Парсинг запроса
    private void parseReportErrorRequest(boolean isShowUi) {
        // Shows one of three messages depending on whether the report was sent and accepted, then
        // optionally hides the screen contents.
        Log.w("ActivityDopWork", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");

        Log.w("ActivityDopWork", itemErrorReportRequest.getAllData());

        // A transport failure of the report itself shows the generic retry message.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Отключение ProgressBar при выполнении запросов (отработал запрос)
            stopProgress();

            // Отображение сообщения об ошибке
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                // Отключение ProgressBar при выполнении запросов (отработал запрос)
                stopProgress();

                JSONObject json = new JSONObject(itemErrorReportRequest.answerRequest);

                // The report endpoint answers with a "success" field; only the string "1" counts
                // as accepted.
                final String success = json.getString("success");

                // An accepted report names the failed action from itemRequest.requestLog; a
                // rejected one names the report action instead.
                if (success.equals("1")) {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Отключение ProgressBar при выполнении запросов (отработал запрос)
                stopProgress();

                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }

        // Скрытие ProgressBar и LinearLayout
        if (!isShowUi) {
            // With isShowUi false both blocks end hidden, leaving only the message dialog on
            // screen; getAddress failures use this mode.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    // Установка времени и даты с устройства пользователя
    private void setStartDate() {
        // Builds the device's current date and time as zero-padded strings for the time and date
        // fields.
        long currentTimeMillis = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);

        String day;
        {
            // Each part is padded to two digits, e.g. day 7 becomes "07"; the year is used as is.
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            if (d < 10) {
                day = "0" + d;
            } else {
                day = "" + d;
            }
        }

        String month;
        {
            // Calendar months are 0-based, hence the + 1: index 0 becomes "01".
            int m = calendar.get(Calendar.MONTH) + 1;
            if (m < 10) {
                month = "0" + m;
            } else {
                month = "" + m;
            }
        }

        String year;
        {
            int y = calendar.get(Calendar.YEAR);
            year = "" + y;
        }

        String hour;
        {
            // Hour, minute and second come from the Date getters of the same Calendar, which use
            // the default time zone like the fields above.
            int h = calendar.getTime().getHours();
            if (h < 10) {
                hour = "0" + h;
            } else {
                hour = "" + h;
            }
        }

        String minute;
        {
            int minutes = calendar.getTime().getMinutes();
            if (minutes < 10) {
                minute = "0" + minutes;
            } else {
                minute = "" + minutes;
            }
        }

        String seconds;
        {
            int s = calendar.getTime().getSeconds();
            if (s < 10) {
                seconds = "0" + s;
            } else {
                seconds = "" + s;
            }
        }

        // Result shapes: time "HH:mm:ss", date "yyyy-MM-dd".
        time = hour + ":" + minute + ":" + seconds;
        date = year + "-" + month + "-" + day;

        Log.w("ActivityDopWork", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);

        // Тип подключения к интернету
        internetTypeName = Request.getInternetTypeName(this);

        Log.w("ActivityDopWork", "Тип сети интернет: " + internetTypeName);
    }

    // Установка времени и даты с устройства пользователя
    private void setStartDateChoose() {
        // Prefills the chosen fields with tomorrow at the current clock time, clamped to the
        // 08:00–19:00 window used by the time dialogs.
        long currentTimeMillis = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        // One day ahead matches the picker's minimum date, so the prefilled value is always
        // selectable.
        calendar.add(Calendar.DATE, 1);

        String day;
        {
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            if (d < 10) {
                day = "0" + d;
            } else {
                day = "" + d;
            }
        }

        String month;
        {
            int m = calendar.get(Calendar.MONTH) + 1;
            if (m < 10) {
                month = "0" + m;
            } else {
                month = "" + m;
            }
        }

        String year;
        {
            int y = calendar.get(Calendar.YEAR);
            year = "" + y;
        }

        String hour;
        // Hour is declared outside the block because the minute step below reads it after
        // clamping.
        int h = calendar.getTime().getHours();
        {
            if (h < 10) {
                // Hours below 8 are raised to 8 and kept two-digit, e.g. 6 becomes "08".
                if (h < 8) {
                    h = 8;
                }
                hour = "0" + h;
            } else {
                // Hours above 19 are lowered to 19; 10 to 19 pass unchanged.
                if (h > 19) {
                    h = 19;
                }
                hour = "" + h;
            }
        }
        String minute;
        // Minutes reset to 0 whenever the clamped hour is 19, so the latest prefill is 19:00; e.g.
        // 21:45 gives "19:00", and 19:30 also gives "19:00".
        int minutes = calendar.getTime().getMinutes();
        {
            if (minutes < 10) {
                if (h >= 19) {
                    minutes = 0;
                }
                minute = "0" + minutes;
            } else {
                // Both branches apply the same reset, then pad below 10, so 19:45 ends as "00" and
                // 12:05 as "05".
                if (h >= 19) {
                    minutes = 0;
                }

                if (minutes < 10) {
                    minute = "0" + minutes;
                } else {
                    minute = "" + minutes;
                }
            }
        }

        String seconds;
        {
            // The computed seconds are discarded; the prefill always ends in ":00".
            int s = calendar.getTime().getSeconds();
            if (s < 10) {
                seconds = "0" + s;
            } else {
                seconds = "" + s;
            }

            // Всегда будет 00
            seconds = "00";
        }

        // Field and label get the same "HH:mm:ss" string; the date label uses "dd.MM.yyyy" while
        // the stored dateChoose uses "yyyy-MM-dd".
        timeChoose = hour + ":" + minute + ":" + seconds;
        tvTime.setText(hour + ":" + minute + ":" + seconds);
        dateChoose = year + "-" + month + "-" + day;
        tvDate.setText(day + "." + month + "." + year);

        Log.w("ActivityDopWork", "Полученные время и дата Choose с устройства ПО УМОЛЧАНИЮ: время " + timeChoose + ", дата " + dateChoose);
    }

    // Выбор данных DatePickerDialog.OnDateSetListener
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Callback from the date picker opened in onClick; writes both the stored and displayed
        // date forms.
        String day;
        {
            int d = dayOfMonth;
            if (d < 10) {
                day = "0" + d;
            } else {
                day = "" + d;
            }
        }

        String month;
        {
            // monthOfYear is 0-based from the picker, so 2 becomes "03".
            int m = monthOfYear + 1;
            if (m < 10) {
                month = "0" + m;
            } else {
                month = "" + m;
            }
        }

        // Stored form "yyyy-MM-dd", same as the device date and the prefill.
        dateChoose = year + "-" + month + "-" + day;
        // Displayed form "dd.MM.yyyy", which the date click handler splits back on dots.
        tvDate.setText(day + "." + month + "." + year);
    }

    // Выбор данных TimePickerDialog.OnTimeSetListener
    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        // Callback for the library time picker; pads all three parts without any clamping, unlike
        // the spinner dialogs.
        String hour;
        {
            if (hourOfDay < 10) {
                hour = "0" + hourOfDay;
            } else {
                hour = "" + hourOfDay;
            }
        }

        String minutes;
        {
            if (minute < 10) {
                minutes = "0" + minute;
            } else {
                minutes = "" + minute;
            }
        }

        String seconds;
        {
            if (second < 10) {
                seconds = "0" + second;
            } else {
                seconds = "" + second;
            }
        }

        // Stored and displayed time are always written in the same "HH:mm:ss" form.
        timeChoose = hour + ":" + minutes + ":" + seconds;
        tvTime.setText(hour + ":" + minutes + ":" + seconds);
    }

    // Сохранение данных
    private void saveChooseData() {
        // Writes eight values under fixed keys, then reads each back into the log.
        SaveData.save(this, "eurorepar_key_activity_dop_work_time", time);
        SaveData.save(this, "eurorepar_key_activity_dop_work_date", date);
        SaveData.save(this, "eurorepar_key_activity_dop_work_internet_type_name", internetTypeName);
        SaveData.save(this, "eurorepar_key_activity_dop_work_date_choose", dateChoose);
        SaveData.save(this, "eurorepar_key_activity_dop_work_time_choose", timeChoose);
        SaveData.save(this, "eurorepar_key_activity_dop_work_city", tvCity.getText().toString());
        // Address is stored in the string form produced by itemToString.
        SaveData.save(this, "eurorepar_key_activity_dop_work_address", itemAddressChoose.itemToString());
        // The code derived from the address name is saved alongside it.
        SaveData.save(this, "eurorepar_key_activity_dop_work_address_place", place);

        // Read-back logging only; it does not affect what is saved.
        Log.w("ActivityDopWork", "*** Проверка после сохранения");
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_TIME: " + SaveData.load(this, "eurorepar_key_activity_dop_work_time"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_DATE: " + SaveData.load(this, "eurorepar_key_activity_dop_work_date"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_INTERNET_TYPE_NAME: " + SaveData.load(this, "eurorepar_key_activity_dop_work_internet_type_name"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_DATE_CHOOSE: " + SaveData.load(this, "eurorepar_key_activity_dop_work_date_choose"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_TIME_CHOOSE: " + SaveData.load(this, "eurorepar_key_activity_dop_work_time_choose"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_CITY: " + SaveData.load(this, "eurorepar_key_activity_dop_work_city"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_ADDRESS: " + SaveData.load(this, "eurorepar_key_activity_dop_work_address"));
        Log.w("ActivityDopWork", "KEY_ACTIVITY_DOP_WORK_ADDRESS_PLACE: " + SaveData.load(this, "eurorepar_key_activity_dop_work_address_place"));
    }

    // Переход на следующую активити
    private void startNextActivity() {
        // Next screen of the flow, started for a result under the request code above.
        Intent intent = new Intent(ActivityDopWork.this, ActivityDopWorker.class);
        // The transition animation is applied right after the start call.
        startActivityForResult(intent, ACTIVITY_REPAIR_WORKER_FOR_RESULT);

        // Анимация перехода на новый экран
        CustomIntent.customType(this, "left-to-right");
    }

    // Получение данных из второй активити
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base implementation runs first; only the matching request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_REPAIR_WORKER_FOR_RESULT) {
            // Result 100 from the next screen is passed on to this screen's caller and this screen
            // closes, so the whole chain can close with it. Any other result leaves this screen
            // open.
            if (resultCode == 100) {
                //Message
                setResult(100);

                // Закрываем finish
                finish();

                // Анимация при закрытии активити
                CustomIntent.customType(this, "right-to-left");
            }
        }
    }

    // AlertDialog 1 - Сообщение с кн.
    private void showMessageBtn(int iconError, String message) {
        // Создаём экземпляр класса построителя
        final AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // Заполнитель плана экрана (layout) взять информацию из файла разметки (новый вид)
        LayoutInflater inflater = getLayoutInflater();

        // Устанавливаем разметку для View диалогового окна
        View dialogView = inflater.inflate(R.layout.alert_dialog_btn, null);

        // Запрещаем закрытие диалогового окна по нажатию вне окна или кнопкой «Назад»
        ad.setCancelable(false);

        // ConstraintLayout - layoutDialog
        final ConstraintLayout layoutDialog = dialogView.findViewById(R.id.layoutDialog);

        // TextView (Заголовок)- tvTitle
        final TextView tvTitle = dialogView.findViewById(R.id.tvTitle);

        // TextView (Сообщение)- tvMessage
        final TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        // Message text is set before the style switch; only the title and buttons change per
        // style.
        tvMessage.setText(message);

        // ImageView - ivIcon
        final ImageView ivIcon = dialogView.findViewById(R.id.ivIcon);

        // Button - btnOk
        final Button btnOk = dialogView.findViewById(R.id.btnOk);

        // Проверяем, какое оформление следует использовать
        switch (iconError) {
            // Styles: 0 success, 1 error, 2 warning, 3 internet. Any other value keeps the
            // layout's own title and backgrounds.
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:  // Интернет
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // Устанавливаем вышеприведённый макет данному диалоговому окну
        ad.setView(dialogView);

        // Таким образом создаётся экземпляр окна, который возможно будет использовать и изменять дальше
        final AlertDialog finalAlert = ad.create();

        // Обработчик нажатия кнопки OK (закрываем диалоговое окно)
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
                AppMetricaRequest.addEvent0(ActivityDopWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                finalAlert.cancel();
            }
        });

        // Прозрачный фон диалогового окна
        if (finalAlert.getWindow() != null) {
            // Transparent window background, so only the layout's own drawables show around the
            // content.
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Отображение диалогового окна
        finalAlert.show();
    }

    // AlertDialog - TimePicker 0
    private void showMessageTimeBtn0(int iconError) {
        // Создаём экземпляр класса построителя
        final AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // Заполнитель плана экрана (layout) взять информацию из файла разметки (новый вид)
        LayoutInflater inflater = getLayoutInflater();

        // Устанавливаем разметку для View диалогового окна
        View dialogView = inflater.inflate(R.layout.alert_dialog_clock_spinner, null);

        // Запрещаем закрытие диалогового окна по нажатию вне окна или кнопкой «Назад»
        ad.setCancelable(false);

        // ConstraintLayout - layoutDialog
        final ConstraintLayout layoutDialog = dialogView.findViewById(R.id.layoutDialog);

        // TextView (Заголовок)- tvTitle
        final TextView tvTitle = dialogView.findViewById(R.id.tvTitle);

        // ImageView - ivIcon
        final ImageView ivIcon = dialogView.findViewById(R.id.ivIcon);

        // TimePicker - timePicker
        final TimePicker timePicker = dialogView.findViewById(R.id.timePicker);

        // Listener clamps each picked value to 08:00–19:00 and writes it straight to timeChoose
        // and tvTime; the OK button only closes the dialog. The spinner itself can still show an
        // out-of-range value.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {

                // Hours below 8 become 8 and hours above 19 become 19, e.g. 22 gives "19" and 7
                // gives "08".
                String h;
                {
                    if (hour < 10) {
                        if (hour < 8) {
                            hour = 8;
                        }
                        h = "0" + hour;
                    } else {
                        if (hour > 19) {
                            hour = 19;
                        }
                        h = "" + hour;
                    }
                }
                String minutes;
                // At hour 19 after clamping, the minutes are reset to 0, so 19:40 and 21:15 both
                // give "19:00".
                int minutesInt = minute;
                {
                    if (minutesInt < 10) {
                        if (hour >= 19) {
                            minutesInt = 0;
                        }
                        minutes = "0" + minutesInt;
                    } else {
                        if (hour >= 19) {
                            minutesInt = 0;
                        }

                        if (minutesInt < 10) {
                            minutes = "0" + minutesInt;
                        } else {
                            minutes = "" + minutesInt;
                        }
                    }
                }

                // Seconds are fixed at 0, so the result always ends in ":00".
                String seconds;
                {
                    int s = 0;
                    if (s < 10) {
                        seconds = "0" + s;
                    } else {
                        seconds = "" + s;
                    }
                }

                // Each spinner move immediately overwrites the chosen time and its label.
                timeChoose = h + ":" + minutes + ":" + seconds;
                tvTime.setText(h + ":" + minutes + ":" + seconds);
            }
        });

        // 24-hour mode is set after the listener is installed.
        timePicker.setIs24HourView(true);

        // Button - btnOk
        final Button btnOk = dialogView.findViewById(R.id.btnOk);

        // Проверяем, какое оформление следует использовать
        switch (iconError) {
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:  // Интернет
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // The title set by the style switch is replaced here; only the colours from style 2
        // remain.
        tvTitle.setText("Время");

        // Устанавливаем вышеприведённый макет данному диалоговому окну
        ad.setView(dialogView);

        // Таким образом создаётся экземпляр окна, который возможно будет использовать и изменять дальше
        final AlertDialog finalAlert = ad.create();

        // Обработчик нажатия кнопки OK (закрываем диалоговое окно)
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
                AppMetricaRequest.addEvent0(ActivityDopWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Closing the dialog keeps whatever time the listener last wrote.
                finalAlert.cancel();
            }
        });

        // Прозрачный фон диалогового окна
        if (finalAlert.getWindow() != null) {
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Отображение диалогового окна
        finalAlert.show();
    }

    // AlertDialog - TimePicker 1
    private void showMessageTimeBtn1(int iconError, final int hourSave, final int minuteSave) {
        // Создаём экземпляр класса построителя
        final AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // Заполнитель плана экрана (layout) взять информацию из файла разметки (новый вид)
        LayoutInflater inflater = getLayoutInflater();

        // Устанавливаем разметку для View диалогового окна
        View dialogView = inflater.inflate(R.layout.alert_dialog_clock_spinner, null);

        // Запрещаем закрытие диалогового окна по нажатию вне окна или кнопкой «Назад»
        ad.setCancelable(false);

        // ConstraintLayout - layoutDialog
        final ConstraintLayout layoutDialog = dialogView.findViewById(R.id.layoutDialog);

        // TextView (Заголовок)- tvTitle
        final TextView tvTitle = dialogView.findViewById(R.id.tvTitle);

        // ImageView - ivIcon
        final ImageView ivIcon = dialogView.findViewById(R.id.ivIcon);

        // TimePicker - timePicker
        final TimePicker timePicker = dialogView.findViewById(R.id.timePicker);

        // setHour and setMinute exist from API 23 (M); on older devices the spinner opens at its
        // default position rather than the passed time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Start values are the already clamped hour and minute from onClick.
            timePicker.setHour(hourSave);
            timePicker.setMinute(minuteSave);
        }

        // Same clamping as the empty-field dialog: each change writes timeChoose and tvTime, e.g.
        // a move to 20:10 is stored as "19:00:00".
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {

                String h;
                {
                    if (hour < 10) {
                        if (hour < 8) {
                            hour = 8;
                        }
                        h = "0" + hour;
                    } else {
                        if (hour > 19) {
                            hour = 19;
                        }
                        h = "" + hour;
                    }
                }
                String minutes;
                int minutesInt = minute;
                {
                    if (minutesInt < 10) {
                        if (hour >= 19) {
                            minutesInt = 0;
                        }
                        minutes = "0" + minutesInt;
                    } else {
                        if (hour >= 19) {
                            minutesInt = 0;
                        }

                        if (minutesInt < 10) {
                            minutes = "0" + minutesInt;
                        } else {
                            minutes = "" + minutesInt;
                        }
                    }
                }

                String seconds;
                {
                    int s = 0;
                    if (s < 10) {
                        seconds = "0" + s;
                    } else {
                        seconds = "" + s;
                    }
                }

                timeChoose = h + ":" + minutes + ":" + seconds;
                tvTime.setText(h + ":" + minutes + ":" + seconds);
            }
        });

        // 24-hour display, matching the "HH:mm:ss" stored value.
        timePicker.setIs24HourView(true);

        // Button - btnOk
        final Button btnOk = dialogView.findViewById(R.id.btnOk);

        // Проверяем, какое оформление следует использовать
        switch (iconError) {
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:  // Интернет
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // Overrides the style title, as in the other time dialog.
        tvTitle.setText("Время");

        // Устанавливаем вышеприведённый макет данному диалоговому окну
        ad.setView(dialogView);

        // Таким образом создаётся экземпляр окна, который возможно будет использовать и изменять дальше
        final AlertDialog finalAlert = ad.create();

        // Обработчик нажатия кнопки OK (закрываем диалоговое окно)
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
                AppMetricaRequest.addEvent0(ActivityDopWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                finalAlert.cancel();
            }
        });

        // Прозрачный фон диалогового окна
        if (finalAlert.getWindow() != null) {
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Отображение диалогового окна
        finalAlert.show();
    }

    // Проверка интернет соединения, если отсутствует, то возвращаем false
    private boolean checkInternet() {
        // Returns true when Request.isOnline reports a connection; otherwise it shows the internet
        // dialog itself, so callers need no message of their own.
        if (Request.isOnline(this)) {
            return true;
        }

        // Style 3 gives the internet title and colours.
        showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");

        return false;
    }

    // Закрытие активити
    @Override
    public void onBackPressed() {
        // Яндекс Метрика и MyTarget, счетчик нажатий на кнопки
        AppMetricaRequest.addEvent0(ActivityDopWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Counted before closing, whether back came from the system key, the toolbar icon or the
        // Back button.
        AppMetricaRequest.addOneEvent(ActivityDopWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(ActivityDopWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(ActivityDopWork.this, MyTarget.ALL_CLICK_TO_VIEW);

        // The base call closes the screen; the closing animation is applied afterwards, the
        // reverse of the one used when moving forward.
        super.onBackPressed();

        // Анимация при закрытии активити
        CustomIntent.customType(this, "right-to-left");
    }
}
