/*
 * Runs one screen of a service booking: the user enters mileage, fetches a maintenance cost from a
 * remote API, and picks a date, a time kept between 8:00 and 19:00, and a service address.
 * onCreate wires the views, fills tomorrow's default date and time, rebuilds the saved car and
 * requests the address list. Each API method posts on a new thread into the shared itemRequest,
 * then calls a parse method on the UI thread. A failed parse calls reportErrorRequest, which uses
 * its own itemErrorReportRequest. On Next all fields must be filled; choices go to SaveData before
 * ActivityToWorker opens for a result.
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
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemAddress;
import com.sydalor.eurorepar.adapters.AdapterItemWork;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemAddress;
import com.sydalor.eurorepar.items.ItemCar;
import com.sydalor.eurorepar.items.ItemOneRow;
import com.sydalor.eurorepar.items.ItemTo;
import com.sydalor.eurorepar.items.ItemWork;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every view wired in initializeUi, and its own date
 * and time callback target for the material date/time picker library, so onClick, onDateSet and
 * onTimeSet are all entered from UI events on the main thread.
 */
public class ActivityToWork extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    //..................................... РЕКЛАМНЫЕ СИСТЕМЫ ......................................

    private Context context;
    /**
     * Both context and application are read once in onCreate and only used to decide whether the
     * analytics wrappers get initialised; they are not used afterwards.
     */
    private Application application;

    //..................................... ПРОМЕЖУТОЧНЫЕ ...........................................

    private final int ACTIVITY_TO_WORKER_FOR_RESULT = 3921;

    //............................................. UI ................................................

    private LinearLayout llProgress;
    /**
     * Shown by startProgress with the text of the running request followed by "...", for example
     * "Получение ТО...".
     */
    private TextView tvProgress;
    /**
     * llData and llProgress are toggled as a pair: startProgress shows progress and hides data,
     * stopProgress does the reverse, and offline or failed list loads hide both.
     */
    private LinearLayout llData;
    /**
     * tvDate and tvTime are both displayed and parsed back in onClick, so their text formats
     * (dd.MM.yyyy and HH:mm:ss) must stay in step with the code that writes them. tvWork shows the
     * computed cost, and tvAdress shows the chosen address name.
     */
    private TextView tvWork, tvDate, tvTime, tvCity, tvAdress;
    /**
     * Prefilled in initializeUi, so the Next check on its length passes unless the user clears it.
     */
    private EditText etRepairDescription;
    /**
     * Shows a live "count/200" counter and changes colour with the focus of etRepairDescription.
     */
    private TextView etRepairDescriptionHelp;
    /**
     * Mileage typed on the main form; its text must be non-empty for the cost button, the work
     * field and the Next button.
     */
    private EditText etMilleageMain;
    /**
     * All three buttons route through onClick and are told apart there by view id.
     */
    private Button btnCostTo, btnBack, btnNext;

    //............................................. ДАННЫЕ ...........................................

    //первоначальные запросы для обработки ошибки запросов
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Two separate request holders are kept so that reportErrorRequest can read the failed call's
     * name, URL, parameters and answer from itemRequest while writing its own report call into
     * itemErrorReportRequest, without the report overwriting the data it is sending.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    //время
    private String time = "Значение по умолчанию";
    //дата
    private String date = "Значение по умолчанию";
    //internetTypeName
    private String internetTypeName = "Значение по умолчанию";

    //время choose
    private String timeChoose = "Значение по умолчанию";
    //дата choose
    private String dateChoose = "Значение по умолчанию";

    //автомобиль
    private ItemCar itemCar = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    //ТО
    private ItemTo itemTo = new ItemTo("Значение по умолчанию", "Значение по умолчанию", new ArrayList<ItemOneRow>(), new ArrayList<ItemOneRow>());
    //список работ
    private ArrayList<ItemWork> itemsWork = new ArrayList<>();
    /**
     * Set when a row is tapped in bottomSheetAllWork; the index is taken from the filtered list,
     * not the full list.
     */
    private ItemWork itemWorkChoose = new ItemWork("Значение по умолчанию", "Значение по умолчанию");
    //список адресов
    private ArrayList<ItemAddress> itemsAddress = new ArrayList<>();
    /**
     * Replaced when a row is tapped in bottomSheetAllAddress; its itemToString() is what
     * saveChooseData stores as the address, alongside the separate place code.
     */
    private ItemAddress itemAddressChoose = new ItemAddress("Значение по умолчанию", "Значение по умолчанию");
    //place
    private String place = "0";
    //пробег
    private String milleage = "0";

    //.........................................АКТИВИТИ............................................

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate and setContentView must come first, because every findViewById call below
        // reads the inflated activity_to_work layout.
        super.onCreate(savedInstanceState);
        // addToolbar runs right after this, installing the toolbar as the support action bar
        // before getSupportActionBar().setElevation is called below.
        setContentView(R.layout.activity_to_work);
        //тулбар
        addToolbar();
        //context
        context = getApplicationContext();
        // The analytics wrappers are set up only when both values are non-null, so every later
        // addEvent call relies on this having happened.
        application = getApplication();
        //appmetrica request
        if (context != null && application != null) {
            // AppMetricaRequest gets the application context and application, while MyTarget gets
            // the activity itself.
            AppMetricaRequest.init(context, application);
            // Keeping the screen on is a window flag, so it only lasts while this activity's
            // window is shown.
            MyTarget.init(this);
        }
        //убираем тень
        getSupportActionBar().setElevation(0);
        //не даем экрану гаснуть
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //обработка запросов
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Вид ТО (ActivityToWork)");
        // Both holders start with the same app name and screen name, which reportErrorRequest
        // later sends as application_name and window_name.
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Вид ТО (ActivityToWork)");
        //инициализация всех view
        initializeUi();

        //получение данных
        setStartDate();
        // setStartDate and setStartDateChoose must run after initializeUi, because
        // setStartDateChoose writes straight into tvTime and tvDate. getData must come before any
        // cost request, since getTo reads itemCar.markUid and itemCar.modelUid.
        setStartDateChoose();
        // getAddress shows the progress panel until parseGetAddress stops it; if the device is
        // offline, both panels stay hidden and the offline dialog is shown instead.
        getData();
        //получение списка адресов
        getAddress();
    }

    //......................................МОИ МЕТОДЫ..............................................

    //получение данных
    private void getData() {
        // Rebuilds the car from the string an earlier screen saved under this key; the ItemCar
        // constructor does the parsing. The default ItemCar built in the field initialiser is
        // replaced here before any request reads it.
        itemCar = new ItemCar(SaveData.load(this, "eurorepar_key_fragment_to_car"));
        Log.w("ActivityToWork", "itemCar: " + itemCar.itemToString());
    }

    //тулбар
    private void addToolbar() {
        // The layout's toolbar is installed as the support action bar; the back icon and the two
        // title views are looked up inside it rather than in the whole layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's back icon calls onBackPressed, so it logs the same analytics events and
        // plays the same exit animation as the system back button and btnBack.
        ImageView ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //событие нажатия на кнокпу назад
                onBackPressed();
            }
        });
        // The title and subtitle are fixed strings; the subtitle is made visible here because the
        // layout may hide it by default.
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Вид ТО");
        TextView tvSubTitle = (TextView) toolbar.findViewById(R.id.tvSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText("2/3");
    }

    //инициализация пользовательского интерфейса
    private void initializeUi() {
        // Only looks up views and attaches listeners; the default date and time are filled in
        // later by setStartDateChoose.
        Log.w("ActivityToWork", "initializeUi(): Инициализация пользовательского интерфейса");
        //ProgressBar
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        //data
        llData = (LinearLayout) findViewById(R.id.llData);

        //вид работы
        tvWork = (TextView) findViewById(R.id.tvWork);
        //описание ремонта
        etRepairDescription = (EditText) findViewById(R.id.etRepairDescription);
        // The prefilled text keeps the description check in onClick satisfied even though the user
        // is never asked to type one.
        etRepairDescription.setText("Значение по умолчанию (убрано для пользователя)");
        etRepairDescriptionHelp = (TextView) findViewById(R.id.etRepairDescriptionHelp);
        //пробег main
        etMilleageMain = (EditText) findViewById(R.id.etMilleageMain);
        //дата
        tvDate = (TextView) findViewById(R.id.tvDate);
        //время
        tvTime = (TextView) findViewById(R.id.tvTime);
        //город
        tvCity = (TextView) findViewById(R.id.tvCity);
        //адрес
        tvAdress = (TextView) findViewById(R.id.tvAdress);

        //кнопка расчитать to
        btnCostTo = (Button) findViewById(R.id.btnCostTo);
        //кнока назад
        btnBack = (Button) findViewById(R.id.btnBack);
        //кнока далее
        btnNext = (Button) findViewById(R.id.btnNext);

        //фокус на etRepairDescription
        etRepairDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Colours the helper counter with one colour while the description field has focus and
            // with a grey when it loses it.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etRepairDescriptionHelp.setTextColor(Color.parseColor("#DC3510"));
                } else {
                    etRepairDescriptionHelp.setTextColor(Color.parseColor("#707070"));
                }
            }
        });
        //изменение текста – etRepairDescription
        etRepairDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes the counter after every edit from the full field text, so pasting or
            // deleting updates it too; for example 15 characters show "15/200". Nothing here stops
            // input past 200.
            @Override
            public void afterTextChanged(Editable s) {
                String detText = etRepairDescription.getText().toString();
                etRepairDescriptionHelp.setText(detText.length() + "/200");
            }
        });

        //слушатель клика на tvWork
        tvWork.setOnClickListener(this);
        //tvDate
        tvDate.setOnClickListener(this);
        //tvTime
        tvTime.setOnClickListener(this);
        //tvCity
        tvCity.setOnClickListener(this);
        //tvAdress
        tvAdress.setOnClickListener(this);

        //слушатель клика на btnCostTo
        btnCostTo.setOnClickListener(this);
        //слушатель клика на btnBack
        btnBack.setOnClickListener(this);
        //слушатель клика на btnNext
        btnNext.setOnClickListener(this);


    }

    //запускаем progressBar и скрываем основные данные
    private void startProgress(String s) {
        // Callers pass the text without an ellipsis, because the method appends "..." itself.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(s + "...");
        llData.setVisibility(View.GONE);
    }

    //скрываем progressBar и показываем основные данные
    private void stopProgress() {
        // Every parse method calls this on both its error and success paths, so the form comes
        // back even when the answer cannot be read.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    //слушатель кликов
    @Override
    public void onClick(View v) {

        //............................................... Analytics ....................................

        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Every click logs the same generic click events to both analytics wrappers before the
        // switch runs, including btnBack and tvCity, which has a listener but no case of its own
        // and falls through to default.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        //...............................................................................................

        switch (v.getId()) {
            case R.id.tvWork: //вид работы
                // The work field opens the cost summary only once a cost has been loaded, that is
                // when itemTo.TemplateUID no longer holds the initial default text set in the
                // field initialiser and the mileage field is non-empty.
                if (etMilleageMain.getText().toString().length() > 0 && !itemTo.TemplateUID.equals("Значение по умолчанию")) {
                    bottomSheetAcceptTo();
                } else {
                    showMessageBtn(1, "Для рассчета ТО нужно указать пробег и нажать на кнопку рассчитать ТО");
                }
                break;
            case R.id.tvDate: //дата
                //Окно выбора даты - завташний день должен быть минимальным для выбора

                Calendar calendarTomorrow = Calendar.getInstance();
                // The earliest selectable day is tomorrow, matching the default that
                // setStartDateChoose writes.
                calendarTomorrow.add(Calendar.DAY_OF_MONTH, 1);

                Calendar calendarYear = Calendar.getInstance();
                // When tvDate has text in the dd.MM.yyyy form, the picker opens on that date: the
                // split gives [day, month, year], and the month is lowered by one because Calendar
                // months start at 0, so "11" becomes 10. An empty field leaves the picker on
                // today.
                if (tvDate.getText().toString().length() != 0) {
                    String[] sDate = tvDate.getText().toString().split("\\.");
                    calendarYear.set(Integer.valueOf(sDate[2]), Integer.valueOf(sDate[1]) - 1, Integer.valueOf(sDate[0]));
                }

                // The picker reports its choice through onDateSet on this activity, which rewrites
                // both dateChoose and tvDate.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ActivityToWork.this,
                        calendarYear.get(Calendar.YEAR),
                        calendarYear.get(Calendar.MONTH),
                        calendarYear.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMinDate(calendarTomorrow);
                // getColor(int) on Resources is the older single-argument form, here used only to
                // tint the picker's accent.
                dpd.setAccentColor(getResources().getColor(R.color.colorBtn));
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                break;
            case R.id.tvTime: //время

                //Загружаем время и пересчитываем метки
                Calendar calendarDateWatch = Calendar.getInstance();
                calendarDateWatch.add(Calendar.DAY_OF_MONTH, 1);

                Calendar calendarTime = Calendar.getInstance();
                if (tvTime.getText().toString().length() != 0) {
                    String[] sTime = tvTime.getText().toString().split(":");
                    calendarTime.set(1, 1, 2000, Integer.valueOf(sTime[2]), Integer.valueOf(sTime[1]), Integer.valueOf(sTime[0]));

                    // Before the time dialog opens, the hour read from tvTime is clamped into the
                    // 8–19 window. For example "21:30:00" opens at 19:00 because the minutes are
                    // reset too, while "07:45:00" opens at 8:45 because only the hour changes.
                    if (Integer.valueOf(sTime[0]) > 19) {
                        sTime[0] = "19";
                        sTime[1] = "0";
                    } else if (Integer.valueOf(sTime[0]) < 8) {
                        sTime[0] = "8";
                    }

                    // nameState 2 only selects the warning drawables here, because
                    // showMessageTimeBtn1 overwrites the title with "Время" after its switch.
                    showMessageTimeBtn1(2, Integer.valueOf(sTime[0]), Integer.valueOf(sTime[1]));
                } else {
                    // With an empty tvTime, the dialog opens without a preset time and the picker
                    // shows its own default.
                    showMessageTimeBtn0(2);
                }

                break;
            case R.id.tvAdress: //адрес
                // The address list is filled by parseGetAddress; if that request failed or the
                // device was offline, the list is empty and the user sees an error instead of an
                // empty sheet.
                if (itemsAddress.size() > 0) {
                    bottomSheetAllAddress(itemsAddress);
                } else {
                    showMessageBtn(1, "Список адресов пуст, возможно произошла какая-то ошибка при загрузке данных, попробуйте повторить действие еще раз или через некоторое время");
                }

                break;
            // The mileage is copied into the field milleage before getTo starts, because the
            // background thread reads that field when building its request parameters.
            case R.id.btnCostTo: //кнопка расчитать ТО

                //проверка на пробег
                if (etMilleageMain.getText().toString().length() > 0) {
                    //получаем данные с etMilleage
                    milleage = etMilleageMain.getText().toString();
                    //получение расчета стоимости ТО
                    getTo();
                } else {
                    showMessageBtn(1, "Для рассчета ТО нужно указать пробег");
                }

                break;
            case R.id.btnBack: //кнопка назад

                onBackPressed();

                break;
            case R.id.btnNext: //кнопка далее

                // Next only checks that each text is non-empty, not what it contains; tvWork
                // becomes non-empty once a cost is loaded or a work row is picked, and tvCity is
                // never written in this class, so its text must come from the layout.
                if (etMilleageMain.getText().toString().length() > 0
                        && tvWork.getText().toString().length() > 0
                        && etRepairDescription.getText().toString().length() > 0
                        && tvDate.getText().toString().length() > 0
                        && tvTime.getText().toString().length() > 0
                        && tvCity.getText().toString().length() > 0
                        && tvAdress.getText().toString().length() > 0) {
                    //................................. Analytics ...........................................

                    AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.TO_201);
                    // The step-completion events are logged only after validation passes, before
                    // the data is saved and the next screen opens.
                    AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_TO_201);

                    MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.TO_201);
                    MyTarget.addOneEvent(this, MyTarget.ALL_TO_201);

                    //.....................................................................................

                    //сохранение данных
                    saveChooseData();
                    //запускаем следующую активити
                    startNextActivity();
                } else {
                    showMessageBtn(1, "Должны быть заполнены все поля, проверьте что все нужные данные указаны");
                }

                break;
            default:
                break;
        }
    }


//.................................... ЗАПРОСЫ К API ..............................................

    //получение списка ТО работ
    private void getRepairList() {
        // Fetches the list of work types for the car's model and, on success, chains straight into
        // getAddress. If the device is offline, both panels are hidden after checkInternet shows
        // its dialog.
        Log.w("ActivityToWork", "getRepairList(): Получение списка ТО работ");
        if (checkInternet()) {
            startProgress("Получение списка ТО работ");

            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            //данные запроса
                            itemRequest.requestName = "getRepairList()";
                            itemRequest.requestLog = "Получение списка ТО работ";
                            itemRequest.requestUrl = "https://app.service.example/api.php";

                            ArrayList<ItemParam> params = new ArrayList<>();

                            // The first parameter names the API action with an empty value;
                            // moderUid carries the saved car's model id.
                            params.add(new ItemParam("get_reglament_actions", ""));
                            params.add(new ItemParam("moderUid", itemCar.modelUid));
                            params.add(new ItemParam("folderUid", "159cb80e-f5e7-11e7-a41b-000c29a3594b"));

                            // The token is derived by Request.findMD5 from the parameters added
                            // before it, so it must be appended last and nothing may be added
                            // after it.
                            params.add(new ItemParam("token", Request.findMD5(params)));

                            itemRequest.requestParams = params;

                            // Request.postRequest blocks this worker thread until the answer or
                            // its failure text is back, which is why the call is kept off the UI
                            // thread.
                            itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            parseGetRepairList();
                                        }
                                    }
                            );
                        }
                    }
            ).start();
        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }


    }

    private void parseGetRepairList() {
        Log.w("ActivityToWork", "parseGetRepairList(): Получение списка ТО работ");

        Log.w("ActivityToWork", itemRequest.getAllData());

        // This exact text is what the parse methods treat as a failed POST; any other answer is
        // parsed as JSON.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            //вывод сообщения
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                //получаем Json из ответа
                JSONObject json = new JSONObject(itemRequest.answerRequest);

                // Expects a top-level ServiceOperation array whose entries each have UID and Name;
                // a missing key throws and goes to the catch below.
                JSONArray jsonArray = json.getJSONArray("ServiceOperation");

                // The list is cleared only after the JSON and its array have parsed, so a bad
                // answer leaves the previous list in place.
                itemsWork.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String UID = jsonObject.getString("UID");
                    String name = jsonObject.getString("Name");

                    //добавляем в список
                    itemsWork.add(new ItemWork(UID, name));
                }

                //получение списка адресов
                getAddress();
            } catch (Exception e) {
                e.printStackTrace();
                // false makes parseReportErrorRequest hide both panels afterwards, since the
                // screen cannot continue without the list.
                stopProgress();
                //отчет об ошибке
                reportErrorRequest(false);
            }
        }
    }

    /**
     * Shows the work list in a bottom sheet with a live search box; picking a row sets
     * itemWorkChoose and tvWork and closes the sheet.
     */
    private void bottomSheetAllWork(final ArrayList<ItemWork> items) {
        //создаем dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
        );
        //показываем нужный макет используя inflate
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.bottom_sheet_list_view, null);
        //копируем массив
        final ArrayList itemsShow = new ArrayList<>(items);
        //находим etSearch
        final EditText etSearch = (EditText) bottomSheetView.findViewById(R.id.etSearch);
        // itemsShow is a separate copy given to the adapter, so filtering it never changes the
        // caller's items list.
        final ListView listView = (ListView) bottomSheetView.findViewById(R.id.listView);
        //создаем адаптер
        final AdapterItemWork adapter = new AdapterItemWork(this, itemsShow);
        //слушатель состояния адаптера
        adapter.setCallbackListener(
                new AdapterItemWork.OnCallbackListener() {
                    @Override
                    public void onItemClickWork(int position) {

                        //................................. Analytics..........................................

                        AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                        AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                        MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                        MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                        //.................................................................................

                        //получаем выбранный пункт и устанавливаем в tvWork
                        itemWorkChoose = (ItemWork) itemsShow.get(position);
                        // The position comes from the adapter over itemsShow, so the item must be
                        // taken from the filtered copy; reading items at this position would pick
                        // the wrong row after a search.
                        tvWork.setText(itemWorkChoose.name);

                        //закрываем bottomSheet
                        bottomSheetDialog.dismiss();
                    }
                }

        );
        listView.setAdapter(adapter);
        //слушатель изменения текста etSearch
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds itemsShow from the full list: an empty query restores every
                // item, otherwise a case-insensitive substring match is kept, so "масло" matches a
                // name containing "Масло".
                String searchName = s.toString();

                itemsShow.clear();

                if (searchName.length() == 0) {
                    itemsShow.addAll(items);
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        if ((items.get(i)).name.toLowerCase().contains(searchName.toLowerCase())) {
                            itemsShow.add(items.get(i));
                        }
                    }
                }

                // The adapter holds itemsShow itself, so changing that list and notifying is
                // enough to refresh the rows.
                adapter.notifyDataSetChanged();
            }
        });

        //выбираем dialog Sheet
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    //bottomSheetDialog - добавление пробега
    private void bottomSheetAddMilleage() {
        //создаем dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
        );
        //показываем нужный макет используя inflate
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.bottom_sheet_milleage, null);

        // Asks for mileage in its own bottom sheet; a non-empty value closes the sheet, is stored
        // in milleage, and starts getTo, while an empty one keeps the sheet open and shows an
        // error over it.
        final EditText etMilleage = (EditText) bottomSheetView.findViewById(R.id.etMilleage);
        Button btnOk = (Button) bottomSheetView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................

                //проверка на пустое значение
                if (etMilleage.getText().toString().length() > 0) {
                    bottomSheetDialog.dismiss();
                    //получаем данные с etMilleage
                    milleage = etMilleage.getText().toString();
                    //получение расчета стоимости ТО
                    getTo();
                } else {
                    showMessageBtn(1, "Для того чтобы рассчитать ТО нужно указать пробег");
                }
            }
        });


        //выбираем dialog Sheet
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    //получение расчета стоимости ТО
    private void getTo() {
        // Requests the cost for the saved car's mark and model at the current milleage value. When
        // offline there is no else branch here, so the form stays as it was and only the offline
        // dialog appears.
        Log.w("ActivityToWork", "getTo(): Получение ТО");
        if (checkInternet()) {
            startProgress("Получение ТО");

            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            //данные запроса
                            itemRequest.requestName = "getTo()";
                            itemRequest.requestLog = "Получение ТО";
                            itemRequest.requestUrl = "https://app.service.example/api.php";

                            ArrayList<ItemParam> params = new ArrayList<>();

                            // Parameter order is kept because the token appended below is computed
                            // from the list as built so far.
                            params.add(new ItemParam("GetMaintenanceCost", ""));
                            params.add(new ItemParam("UIDMark", itemCar.markUid));
                            params.add(new ItemParam("UIDModel", itemCar.modelUid));
                            params.add(new ItemParam("Mileage", milleage));
                            params.add(new ItemParam("token", Request.findMD5(params)));

                            itemRequest.requestParams = params;

                            itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            parseGetTo();
                                        }
                                    }
                            );
                        }
                    }
            ).start();
        }
    }

    /**
     * Reads the cost answer into a new itemTo, writes the total into tvWork, and opens
     * bottomSheetAcceptTo; JSON errors report with true, so the form stays visible.
     */
    private void parseGetTo() {
        Log.w("ActivityToWork", "parseGetTo(): Получение ТО");

        Log.w("ActivityToWork", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            //вывод сообщения
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {

            //ответ с полем Comment приходит без запчастей и выводится как предупреждение

            try {
                // Progress is stopped first, so the form returns even if the parsing below throws;
                // the catch stops it again harmlessly.
                stopProgress();

                // The branch is chosen by a substring test on the raw answer text: any occurrence
                // of "Comment" selects the warning branch, which expects no Spares block.
                boolean bGoodAnswer = !itemRequest.answerRequest.contains("Comment");

                if (!bGoodAnswer) {
                    ///////////////////////////Плохой ответ

                    JSONObject jsonAnswerReglament = new JSONObject(itemRequest.answerRequest);

                    String TemplateUID = jsonAnswerReglament.getString("TemplateUID");
                    String TotalSum = jsonAnswerReglament.getString("TotalSum");

                    ArrayList<ItemOneRow> itemsSpareRow = new ArrayList<>();
                    // The warning branch stores a single spare row of default values, which
                    // bottomSheetAcceptTo recognises so it can hide the spare parts section.
                    itemsSpareRow.add(
                            new ItemOneRow(
                                    "Значение по умолчанию",
                                    "Значение по умолчанию",
                                    "Значение по умолчанию",
                                    "Значение по умолчанию"
                            )
                    );

                    JSONObject jsonServices = jsonAnswerReglament.getJSONObject("Services");
                    JSONArray jsonArrayServicesRow = jsonServices.getJSONArray("ServiceRow");

                    ArrayList<ItemOneRow> itemsServiceRow = new ArrayList<>();
                    for (int j = 0; j < jsonArrayServicesRow.length(); j++) {
                        JSONObject jsonObjectServiceRow = jsonArrayServicesRow.getJSONObject(j);

                        String Name = "Значение по умолчанию";
                        String Quantity = "Значение по умолчанию";
                        String Price = "Значение по умолчанию";
                        String Sum = "Значение по умолчанию";

                        // Each of the four row fields is optional; a missing key keeps the default
                        // text instead of throwing, so only a missing Services or ServiceRow
                        // aborts the parse.
                        if (jsonObjectServiceRow.has("Name")) {
                            Name = jsonObjectServiceRow.getString("Name");
                        }

                        if (jsonObjectServiceRow.has("Quantity")) {
                            Quantity = jsonObjectServiceRow.getString("Quantity");
                        }

                        if (jsonObjectServiceRow.has("Price")) {
                            Price = jsonObjectServiceRow.getString("Price");
                        }

                        if (jsonObjectServiceRow.has("Sum")) {
                            Sum = jsonObjectServiceRow.getString("Sum");
                        }

                        itemsServiceRow.add(
                                new ItemOneRow(
                                        Name,
                                        Quantity,
                                        Price,
                                        Sum
                                )
                        );
                    }

                    //добавляем в список
                    itemTo = new ItemTo(TemplateUID, TotalSum, itemsSpareRow, itemsServiceRow);

                    // The total is shown as received plus the currency suffix, for example
                    // TotalSum "12500" shows "12500 руб.".
                    tvWork.setText(itemTo.TotalSum + " руб.");

                    //вывод полученных данных
                    bottomSheetAcceptTo();

                    //вывод сообщения
                    showMessageBtn(2, jsonAnswerReglament.getString("Comment"));
                } else {
                    ///////////////////////////Хороший ответ

                    JSONObject jsonAnswerReglament = new JSONObject(itemRequest.answerRequest);

                    String TemplateUID = jsonAnswerReglament.getString("TemplateUID");
                    String TotalSum = jsonAnswerReglament.getString("TotalSum");

                    // The normal branch requires Spares.SpareRow and Services.ServiceRow; a
                    // missing block throws and is reported through reportErrorRequest(true).
                    JSONObject jsonSpares = jsonAnswerReglament.getJSONObject("Spares");
                    JSONArray jsonArraySpareRow = jsonSpares.getJSONArray("SpareRow");

                    ArrayList<ItemOneRow> itemsSpareRow = new ArrayList<>();
                    for (int i = 0; i < jsonArraySpareRow.length(); i++) {
                        JSONObject jsonObjectSpareRow = jsonArraySpareRow.getJSONObject(i);

                        //работа с name
                        String Name = "Значение по умолчанию";
                        if (jsonObjectSpareRow.has("Name")) {
                            Name = jsonObjectSpareRow.getString("Name");
                        }

                        //работа с Quantity
                        String Quantity = "Значение по умолчанию";
                        if (jsonObjectSpareRow.has("Quantity")) {
                            Quantity = jsonObjectSpareRow.getString("Quantity");
                        }

                        //работа с Price
                        String Price = "Значение по умолчанию";
                        if (jsonObjectSpareRow.has("Price")) {
                            Price = jsonObjectSpareRow.getString("Price");
                        }

                        //работа с Sum
                        String Sum = "Значение по умолчанию";
                        if (jsonObjectSpareRow.has("Sum")) {
                            Sum = jsonObjectSpareRow.getString("Sum");
                        }

                        itemsSpareRow.add(
                                new ItemOneRow(
                                        Name,
                                        Quantity,
                                        Price,
                                        Sum
                                )
                        );
                    }

                    JSONObject jsonServices = jsonAnswerReglament.getJSONObject("Services");
                    JSONArray jsonArrayServicesRow = jsonServices.getJSONArray("ServiceRow");

                    ArrayList<ItemOneRow> itemsServiceRow = new ArrayList<>();
                    for (int j = 0; j < jsonArrayServicesRow.length(); j++) {
                        JSONObject jsonObjectServiceRow = jsonArrayServicesRow.getJSONObject(j);

                        //работа с name
                        String Name = "Значение по умолчанию";
                        if (jsonObjectServiceRow.has("Name")) {
                            Name = jsonObjectServiceRow.getString("Name");
                        }

                        //работа с Quantity
                        String Quantity = "Значение по умолчанию";
                        if (jsonObjectServiceRow.has("Quantity")) {
                            Quantity = jsonObjectServiceRow.getString("Quantity");
                        }

                        //работа с Price
                        String Price = "Значение по умолчанию";
                        if (jsonObjectServiceRow.has("Price")) {
                            Price = jsonObjectServiceRow.getString("Price");
                        }

                        //работа с Sum
                        String Sum = "Значение по умолчанию";
                        if (jsonObjectServiceRow.has("Sum")) {
                            Sum = jsonObjectServiceRow.getString("Sum");
                        }

                        itemsServiceRow.add(
                                new ItemOneRow(
                                        Name,
                                        Quantity,
                                        Price,
                                        Sum
                                )
                        );
                    }

                    //добавляем в список
                    itemTo = new ItemTo(TemplateUID, TotalSum, itemsSpareRow, itemsServiceRow);

                    tvWork.setText(itemTo.TotalSum + " руб.");

                    //вывод полученных данных
                    bottomSheetAcceptTo();
                }

            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                //отчет об ошибке
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Builds the cost summary from the current itemTo: total, spare parts text and services text,
     * with the two sections hidden when they hold no real rows.
     */
    private void bottomSheetAcceptTo() {
        //создаем dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
        );
        //показываем нужный макет используя inflate
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.bottom_sheet_accept_to, null);

        //слушатель ivClose
        ImageView ivClose = (ImageView) bottomSheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................

                bottomSheetDialog.dismiss();
            }
        });

        //находим tvToCost и записываем
        TextView tvToCost = (TextView) bottomSheetView.findViewById(R.id.tvToCost);
        tvToCost.setText(itemTo.TotalSum + " руб.");

        TextView tvSpareTitle = (TextView) bottomSheetView.findViewById(R.id.tvSpareTitle);
        TextView tvSpare = (TextView) bottomSheetView.findViewById(R.id.tvSpare);

        TextView tvServiceTitle = (TextView) bottomSheetView.findViewById(R.id.tvServiceTitle);
        TextView tvService = (TextView) bottomSheetView.findViewById(R.id.tvService);

        // One row whose Name is the default text is exactly what the warning branch of parseGetTo
        // stores, so only then is the spare section hidden; a real single-part answer still shows.
        if (itemTo.itemsSpareRow.size() == 1) {
            if (itemTo.itemsSpareRow.get(0).Name.equals("Значение по умолчанию")) {
                tvSpareTitle.setVisibility(View.GONE);
                tvSpare.setVisibility(View.GONE);
            }
        }

        // An empty ServiceRow array gives an empty list here and hides the services section.
        if (itemTo.itemsServiceRow.size() == 0) {
            tvServiceTitle.setVisibility(View.GONE);
            tvService.setVisibility(View.GONE);
        }

        // Both texts are still set on hidden views; the formatting lives in ItemTo.
        tvSpare.setText(itemTo.itemToStringNormal0());
        tvService.setText(itemTo.itemToStringNormal1());

        //слушатель btnOk
        Button btnOk = (Button) bottomSheetView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................

                //закрываем bottomSheet
                bottomSheetDialog.dismiss();
            }
        });

        //выбираем dialog Sheet
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    //получение списка адресов
    private void getAddress() {
        // Loads the territory list used by the address sheet. It is called from onCreate and after
        // a successful parseGetRepairList.
        Log.w("ActivityToWork", "getAddress(): Получение списка адресов");
        if (checkInternet()) {
            startProgress("Получение списка адресов");

            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            //данные запроса
                            itemRequest.requestName = "getAddress()";
                            itemRequest.requestLog = "Получение списка адресов";
                            itemRequest.requestUrl = "https://app.service.example/api.php";

                            ArrayList<ItemParam> params = new ArrayList<>();

                            // Only the action name and its token are sent; this call does not
                            // depend on the saved car.
                            params.add(new ItemParam("get_territories", ""));
                            params.add(new ItemParam("token", Request.findMD5(params)));

                            itemRequest.requestParams = params;

                            itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            parseGetAddress();
                                        }
                                    }
                            );
                        }
                    }
            ).start();
        } else {
            // Offline, both panels are hidden, so the form stays blank until the screen is opened
            // again.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Fills itemsAddress from the Territory array; a parse error hides both panels through
     * reportErrorRequest(false).
     */
    private void parseGetAddress() {
        Log.w("ActivityToWork", "parseGetAddress(): Получение списка адресов");

        Log.w("ActivityToWork", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            //вывод сообщения
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();

                //получаем Json из ответа
                JSONObject json = new JSONObject(itemRequest.answerRequest);

                JSONArray jsonArray = json.getJSONArray("Territory");

                // Clearing after the array is found keeps the old list if the answer has no
                // Territory key.
                itemsAddress.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String UID = jsonObject.getString("UID");
                    String name = jsonObject.getString("Name");

                    //добавляем в список
                    itemsAddress.add(new ItemAddress(UID, name));
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                //отчет об ошибке
                reportErrorRequest(false);
            }
        }
    }

    /**
     * Shows every address in the shared list-view layout with its search box made invisible;
     * picking a row sets the address, its text and the place code.
     */
    private void bottomSheetAllAddress(final ArrayList<ItemAddress> items) {
        //создаем dialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
        );
        //показываем нужный макет используя inflate
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.bottom_sheet_list_view, null);
        //копируем массив
        final ArrayList itemsShow = new ArrayList<>(items);

        //слушатель ivClose
        ImageView ivClose = (ImageView) bottomSheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................

                bottomSheetDialog.dismiss();
            }
        });

        //находим etSearch и устанавливаем видимость в View.INVISIBLE
        EditText etSearch = (EditText) bottomSheetView.findViewById(R.id.etSearch);
        // INVISIBLE rather than GONE keeps the search box's space in the layout, so the sheet
        // keeps the same shape as the work list.
        etSearch.setVisibility(View.INVISIBLE);

        ListView listView = (ListView) bottomSheetView.findViewById(R.id.listView);
        //создаем адаптер
        final AdapterItemAddress adapter = new AdapterItemAddress(this, itemsShow);
        //слушатель состояния адаптера
        adapter.setCallbackListener(
                new AdapterItemAddress.OnCallbackListener() {
                    @Override
                    public void onItemClickAddress(int position) {

                        //................................. Analytics..........................................

                        AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                        AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                        MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                        MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                        //.................................................................................

                        //получаем выбранный пункт и устанавливаем в tvAdress
                        itemAddressChoose = (ItemAddress) itemsShow.get(position);
                        tvAdress.setText(itemAddressChoose.name);


                        //получаем place
                        place = "0";

                        // The place code is chosen by a case-insensitive match on the address
                        // name; any name not listed keeps "0". For example "маневровая 40" gives
                        // "3", and an unknown name gives "0".
                        if (itemAddressChoose.name.equalsIgnoreCase("ПОСАДСКАЯ 10")) {
                            place = "0";
                        } else if (itemAddressChoose.name.equalsIgnoreCase("МАНЕВРОВАЯ 45")) {
                            place = "1";
                        } else if (itemAddressChoose.name.equalsIgnoreCase("МАНЕВРОВАЯ 40")) {
                            place = "3";
                        } else if (itemAddressChoose.name.equalsIgnoreCase("КАРЬЕРНАЯ 17")) {
                            place = "2";
                        }

                        //закрываем bottomSheet
                        bottomSheetDialog.dismiss();
                    }
                }

        );
        listView.setAdapter(adapter);

        //выбираем dialog Sheet
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    //отчет об ошибке выполнения запроса
    private void reportErrorRequest(final boolean b) {
        // Sends the failed call's app name, screen name, log text, method, URL, parameters, full
        // link and raw answer to a separate endpoint. b is passed through to
        // parseReportErrorRequest to decide whether the form stays visible afterwards.
        Log.w("ActivityToWork", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            //данные запроса
                            itemErrorReportRequest.requestName = "reportErrorRequest()";
                            itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                            itemErrorReportRequest.requestUrl = "https://app.service.example/errors_clients/";

                            ArrayList<ItemParam> params = new ArrayList<>();

                            // Every value here is read from itemRequest, the failed call, while
                            // the report itself is stored in itemErrorReportRequest.
                            params.add(new ItemParam("application_name", itemRequest.appName));
                            params.add(new ItemParam("window_name", itemRequest.activityName));
                            params.add(new ItemParam("info", itemRequest.requestLog));
                            params.add(new ItemParam("method", itemRequest.requestName));
                            params.add(new ItemParam("url", itemRequest.requestUrl));
                            params.add(new ItemParam("params", itemRequest.getRequestParams()));
                            params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                            params.add(new ItemParam("answer", itemRequest.answerRequest));

                            // The token is appended last over all eight report fields, matching
                            // the order used in the other requests.
                            params.add(new ItemParam("token", Request.findMD5(params)));

                            itemErrorReportRequest.requestParams = params;

                            itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            parseReportErrorRequest(b);
                                        }
                                    }
                            );
                        }
                    }
            ).start();
        }
    }

    /**
     * Tells the user whether the report was accepted, then hides both panels when b is false,
     * whatever the report outcome was.
     */
    private void parseReportErrorRequest(boolean b) {
        Log.w("ActivityToWork", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");

        Log.w("ActivityToWork", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            //вывод сообщения
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();

                //получаем Json из ответа
                JSONObject json = new JSONObject(itemErrorReportRequest.answerRequest);

                String success = json.getString("success");

                // Only a success value of exactly "1" counts as accepted; any other value, or a
                // missing key that throws, shows the report-failure text instead.
                if (success.equals("1")) {
                    // The accepted message quotes the failed call's log text, while the failure
                    // messages quote the report request's own log text.
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }

        // The list loads pass false, so the empty form is hidden; getTo passes true, so the user
        // can retry with another mileage.
        if (!b) {
            //скрываем и progressBar, и data
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    //.............................. ВРЕМЯ И ДАТА .......................................

    //получение текущих время и даты с устройства, а также interneTypeName
    private void setStartDate() {
        //получаем текущие время и дату
        //получение времени
        long dateMilliSeconds = System.currentTimeMillis();
        // Captures the device time when the screen opens; it is saved as time and date, separate
        // from the booking choice in timeChoose and dateChoose.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMilliSeconds);
        //получение дня
        String sDayOfMonth;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero-pads each part to two digits, for example day 5 and Calendar.MONTH 2 become "05"
        // and "03", because MONTH starts at 0.
        if (dayOfMonth < 10) {
            sDayOfMonth = "0" + dayOfMonth;
        } else {
            sDayOfMonth = "" + dayOfMonth;
        }
        //получение месяца
        String sMonth;
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            sMonth = "0" + month;
        } else {
            sMonth = "" + month;
        }
        //получение года
        int year = calendar.get(Calendar.YEAR);
        //получение часа
        String sHours;
        // The hour, minute and second are read through Date getters on calendar.getTime(), which
        // use the default time zone, just as the Calendar fields above do.
        int hours = calendar.getTime().getHours();
        if (hours < 10) {
            sHours = "0" + hours;
        } else {
            sHours = "" + hours;
        }
        //получение минут
        String sMinutes;
        int minutes = calendar.getTime().getMinutes();
        if (minutes < 10) {
            sMinutes = "0" + minutes;
        } else {
            sMinutes = "" + minutes;
        }
        //получение секунд
        String sSeconds;
        int seconds = calendar.getTime().getSeconds();
        if (seconds < 10) {
            sSeconds = "0" + seconds;
        } else {
            sSeconds = "" + seconds;
        }

        // Gives time as HH:mm:ss, for example 9:07:03 becomes "09:07:03", and date as
        // year-month-day with dashes.
        time = sHours + ":" + sMinutes + ":" + sSeconds;
        date = year + "-" + sMonth + "-" + sDayOfMonth;

        Log.w("ActivityToWork", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);

        //получение InternetTypeName
        internetTypeName = Request.getInternetTypeName(this);
        // The network type name is captured once at start-up and saved later with the other
        // fields.
        Log.w("ActivityToWork", "Тип сети интернет: " + internetTypeName);
    }

    //время и дата по умолчанию для выбора: завтра, время в пределах 8:00 - 19:00
    private void setStartDateChoose() {
        //получаем текущие время и дату
        //получение времени
        long dateMilliSeconds = System.currentTimeMillis();
        // Builds the default booking slot from tomorrow's date and the current hour clamped into
        // the 8–19 window, with seconds always 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMilliSeconds);
        //добавляем 1 день
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        //получение дня
        String sDayOfMonth;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        if (dayOfMonth < 10) {
            sDayOfMonth = "0" + dayOfMonth;
        } else {
            sDayOfMonth = "" + dayOfMonth;
        }
        //получение месяца
        String sMonth;
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            sMonth = "0" + month;
        } else {
            sMonth = "" + month;
        }
        //получение года
        int year = calendar.get(Calendar.YEAR);
        //получение часа
        String sHours;
        int hours = calendar.getTime().getHours();
        if (hours < 10) {
            // Hours below 8 are raised to 8 and hours above 19 lowered to 19; for example 6
            // becomes "08" and 22 becomes "19".
            if (hours < 8) {
                hours = 8;
            }
            sHours = "0" + hours;
        } else {
            if (hours > 19) {
                hours = 19;
            }
            sHours = "" + hours;
        }
        //получение минут
        String sMinutes;
        int minutes = calendar.getTime().getMinutes();
        if (minutes < 10) {
            // Minutes are zeroed whenever the clamped hour is 19, so the latest default is 19:00.
            // For example 21:40 gives "19:00:00", while 6:25 gives "08:25:00".
            if (hours >= 19) {
                minutes = 0;
            }
            sMinutes = "0" + minutes;
        } else {
            if (hours >= 19) {
                minutes = 0;
            }
            if (minutes < 10) {
                sMinutes = "0" + minutes;
            } else {
                sMinutes = "" + minutes;
            }
        }
        //получение секунд
        String sSeconds;
        //ставим секунды равные 0
        int seconds = 0;
        if (seconds < 10) {
            sSeconds = "0" + seconds;
        } else {
            sSeconds = "" + seconds;
        }

        //задаем время choose
        timeChoose = sHours + ":" + sMinutes + ":" + sSeconds;
        // timeChoose and tvTime receive the same HH:mm:ss text; onClick later splits that text on
        // ":" to preset the time dialog.
        tvTime.setText(sHours + ":" + sMinutes + ":" + sSeconds);

        //задаем дату choose
        dateChoose = year + "-" + sMonth + "-" + sDayOfMonth;
        // The saved value uses year-month-day with dashes, while the display uses dd.MM.yyyy
        // because onClick splits tvDate on "." and reads the parts in that order.
        tvDate.setText(sDayOfMonth + "." + sMonth + "." + year);

        Log.w("ActivityToWork", "Полученные время и дата Choose с устройства ПО УМОЛЧАНИЮ: время " + timeChoose + ", дата " + dateChoose);
    }

    /**
     * Called by the date picker; monthOfYear starts at 0, so 0 becomes "01". It writes both
     * formats, as setStartDateChoose does.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        //получение дня
        String sDayOfMonth;
        int day = dayOfMonth;
        if (day < 10) {
            sDayOfMonth = "0" + day;
        } else {
            sDayOfMonth = "" + day;
        }
        //получение месяца
        String sMonth;
        int month = monthOfYear + 1;
        if (month < 10) {
            sMonth = "0" + month;
        } else {
            sMonth = "" + month;
        }
        //получение года
        int y = year;

        //задаем date
        dateChoose = y + "-" + sMonth + "-" + sDayOfMonth;
        tvDate.setText(sDayOfMonth + "." + sMonth + "." + y);
    }

    /**
     * Formats the picked time as HH:mm:ss with zero padding, for example 9, 5, 0 becomes
     * "09:05:00". Unlike the clock dialogs, no 8–19 clamp is applied here.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        //получение часа
        String sHours;
        int hours = hourOfDay;
        if (hours < 10) {
            sHours = "0" + hours;
        } else {
            sHours = "" + hours;
        }
        //получение минут
        String sMinutes;
        int min = minute;
        if (min < 10) {
            sMinutes = "0" + min;
        } else {
            sMinutes = "" + min;
        }
        //получение секунд
        String sSeconds;
        int seconds = second;
        if (seconds < 10) {
            sSeconds = "0" + seconds;
        } else {
            sSeconds = "" + seconds;
        }

        //задаем время
        timeChoose = sHours + ":" + sMinutes + ":" + sSeconds;
        tvTime.setText(sHours + ":" + sMinutes + ":" + sSeconds);
    }

    //сохранение данных
    private void saveChooseData() {

        // time, date and internetTypeName are the device values captured in setStartDate, not the
        // booking choice.
        SaveData.save(this, "eurorepar_key_activity_to_work_time", time);
        SaveData.save(this, "eurorepar_key_activity_to_work_date", date);
        SaveData.save(this, "eurorepar_key_activity_to_work_internet_type_name", internetTypeName);

        // Stores the whole cost result through itemTo.itemToString(), not the text shown in
        // tvWork.
        SaveData.save(this, "eurorepar_key_activity_to_work_work", itemTo.itemToString());
        // The description key receives the milleage value taken when the cost was requested, not
        // the etRepairDescription text.
        SaveData.save(this, "eurorepar_key_activity_to_work_description", milleage);

        // The booking date and time are saved in the formats built by setStartDateChoose,
        // onDateSet and the time handlers.
        SaveData.save(this, "eurorepar_key_activity_to_work_date_choose", dateChoose);
        SaveData.save(this, "eurorepar_key_activity_to_work_time_choose", timeChoose);

        // The city is saved as whatever text tvCity currently shows.
        SaveData.save(this, "eurorepar_key_activity_to_work_city", tvCity.getText().toString());
        SaveData.save(this, "eurorepar_key_activity_to_work_address", itemAddressChoose.itemToString());
        // place is the code chosen in bottomSheetAllAddress, or "0" if no mapped address was
        // picked.
        SaveData.save(this, "eurorepar_key_activity_to_work_address_place", place);

        // Each key is read back and logged right after saving, so the log shows the stored values.
        Log.w("ActivityToWork", "*** Проверка после сохранения");

        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_TIME: " + SaveData.load(this, "eurorepar_key_activity_to_work_time"));
        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_DATE: " + SaveData.load(this, "eurorepar_key_activity_to_work_date"));
        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_INTERNET_TYPE_NAME: " + SaveData.load(this, "eurorepar_key_activity_to_work_internet_type_name"));

        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_WORK: " + SaveData.load(this, "eurorepar_key_activity_to_work_work"));
        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_DESCRIPTION: " + SaveData.load(this, "eurorepar_key_activity_to_work_description"));

        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_DATE_CHOOSE: " + SaveData.load(this, "eurorepar_key_activity_to_work_date_choose"));
        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_TIME_CHOOSE: " + SaveData.load(this, "eurorepar_key_activity_to_work_time_choose"));

        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_CITY: " + SaveData.load(this, "eurorepar_key_activity_to_work_city"));
        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_ADDRESS: " + SaveData.load(this, "eurorepar_key_activity_to_work_address"));
        Log.w("ActivityToWork", "KEY_ACTIVITY_TO_WORK_ADDRESS_PLACE: " + SaveData.load(this, "eurorepar_key_activity_to_work_address_place"));
    }

    //запускаем следующую активити
    private void startNextActivity() {
        Intent intent = new Intent(this, ActivityToWorker.class);
        // The request code lets onActivityResult recognise the answer from ActivityToWorker.
        startActivityForResult(intent, ACTIVITY_TO_WORKER_FOR_RESULT);
        CustomIntent.customType(ActivityToWork.this, "left-to-right");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 from ActivityToWorker is passed on with setResult(100) before
        // finishing, so the screen that opened this one can close in turn. Any other result leaves
        // this screen open.
        if (requestCode == ACTIVITY_TO_WORKER_FOR_RESULT) {
            if (resultCode == 100) {
                setResult(100);
                finish();
                CustomIntent.customType(ActivityToWork.this, "right-to-left");
            }
        }
    }

    //.............................................. СООБЩЕНИЯ .....................................

    //alert dialog
    private void showMessageBtn(int nameState, String message) {
        // Builds a non-cancelable dialog, so only its OK button closes it. nameState picks the
        // title and colours: 0 success, 1 error, 2 warning, 3 internet. Any other value keeps the
        // layout's defaults.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View layoutView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        //сет cancelable
        dialogBuilder.setCancelable(false);

        ConstraintLayout clAlertDialog = layoutView.findViewById(R.id.layoutDialog);
        TextView tvTitle = (TextView) layoutView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) layoutView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        ImageView ivIcon = (ImageView) layoutView.findViewById(R.id.ivIcon);
        Button btnOk = (Button) layoutView.findViewById(R.id.btnOk);

        switch (nameState) {
            case 0: //успех
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1: //ошибка
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2: //внимание
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3: //интернет
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
            default:
                break;
        }

        // The view is set before create(), and the OK listener is attached afterwards because it
        // needs the created alertDialog to cancel.
        dialogBuilder.setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................
                alertDialog.cancel();
            }
        });

        // Colour 0 is a fully transparent ARGB value, so only the inflated layout's own background
        // is drawn.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alertDialog.show();
    }

    //alert dialog
    private void showMessageTimeBtn0(int nameState) {
        // Shows a 24-hour spinner clock without a preset time; every change is clamped into 8–19
        // and written straight into timeChoose and tvTime, so OK only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View layoutView = getLayoutInflater().inflate(R.layout.alert_dialog_clock_spinner, null);
        //сет cancelable
        dialogBuilder.setCancelable(false);

        ConstraintLayout clAlertDialog = layoutView.findViewById(R.id.layoutDialog);
        TextView tvTitle = (TextView) layoutView.findViewById(R.id.tvTitle);
        ImageView ivIcon = (ImageView) layoutView.findViewById(R.id.ivIcon);
        TimePicker timePicker = (TimePicker) layoutView.findViewById(R.id.timePicker);
        //слушатель изменения значений
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int mint) {
                //получение часа
                String sHours;
                // The clamp changes only the text that is written, not the spinner, so the wheel
                // can show 22 while tvTime shows "19:00:00".
                if (hour < 10) {
                    if (hour < 8) {
                        hour = 8;
                    }
                    sHours = "0" + hour;
                } else {
                    if (hour > 19) {
                        hour = 19;
                    }
                    sHours = "" + hour;
                }
                //получение минут
                String sMinutes;
                // Minutes are zeroed whenever the clamped hour is 19; for example a wheel at 20:35
                // writes "19:00:00", and 7:05 writes "08:05:00".
                if (mint < 10) {
                    if (hour >= 19) {
                        mint = 0;
                    }
                    sMinutes = "0" + mint;
                } else {
                    if (hour >= 19) {
                        mint = 0;
                    }
                    if (mint < 10) {
                        sMinutes = "0" + mint;
                    } else {
                        sMinutes = "" + mint;
                    }
                }
                //устанавливаем время в tvTime и в timeChoose
                timeChoose = sHours + ":" + sMinutes + ":00";
                // Seconds are always written as ":00", keeping the HH:mm:ss shape that onClick
                // splits.
                tvTime.setText(sHours + ":" + sMinutes + ":00");
            }
        });
        //24-часовой формат
        timePicker.setIs24HourView(true);

        final Button btnOk = (Button) layoutView.findViewById(R.id.btnOk);

        switch (nameState) {
            case 0: //успех
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1: //ошибка
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2: //внимание
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3: //интернет
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
            default:
                break;
        }

        // The title is overwritten after the switch, so nameState only chooses the title and
        // button backgrounds.
        tvTitle.setText("Время");

        dialogBuilder.setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................

                alertDialog.cancel();
            }
        });

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alertDialog.show();
    }

    //alert dialog
    private void showMessageTimeBtn1(int nameState, int h, int m) {
        //задаем заранее часы и минуты
        final int hh = h;
        // hh and mm come from onClick, already clamped into 8–19.
        final int mm = m;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View layoutView = getLayoutInflater().inflate(R.layout.alert_dialog_clock_spinner, null);
        //сет cancelable
        dialogBuilder.setCancelable(false);

        ConstraintLayout clAlertDialog = layoutView.findViewById(R.id.layoutDialog);
        TextView tvTitle = (TextView) layoutView.findViewById(R.id.tvTitle);
        ImageView ivIcon = (ImageView) layoutView.findViewById(R.id.ivIcon);
        final TimePicker timePicker = (TimePicker) layoutView.findViewById(R.id.timePicker);
        // setHour and setMinute exist only from API 23, so on older devices the spinner opens at
        // its own default time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //устанавливаем время в скрол зависимости от уже установленного в tvTime
            timePicker.setHour(hh);
            // The preset is applied before the listener is attached, so it does not rewrite
            // tvTime; only changes the user makes are written.
            timePicker.setMinute(mm);
        }
        //слушатель изменения значений
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // The same 8–19 clamp and minute reset as in showMessageTimeBtn0 apply to each change.
            @Override
            public void onTimeChanged(TimePicker view, int hour, int mint) {
                //получение часа
                String sHours;
                if (hour < 10) {
                    if (hour < 8) {
                        hour = 8;
                    }
                    sHours = "0" + hour;
                } else {
                    if (hour > 19) {
                        hour = 19;
                    }
                    sHours = "" + hour;
                }
                //получение минут
                String sMinutes;
                if (mint < 10) {
                    if (hour >= 19) {
                        mint = 0;
                    }
                    sMinutes = "0" + mint;
                } else {
                    if (hour >= 19) {
                        mint = 0;
                    }
                    if (mint < 10) {
                        sMinutes = "0" + mint;
                    } else {
                        sMinutes = "" + mint;
                    }
                }
                //устанавливаем время в tvTime и в timeChoose
                timeChoose = sHours + ":" + sMinutes + ":00";
                tvTime.setText(sHours + ":" + sMinutes + ":00");
            }
        });
        //24-часовой формат
        timePicker.setIs24HourView(true);

        final Button btnOk = (Button) layoutView.findViewById(R.id.btnOk);

        switch (nameState) {
            case 0: //успех
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1: //ошибка
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2: //внимание
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3: //интернет
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
            default:
                break;
        }

        tvTitle.setText("Время");

        dialogBuilder.setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //................................. Analytics..........................................

                AppMetricaRequest.addEvent0(ActivityToWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityToWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityToWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityToWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                //.................................................................................

                alertDialog.cancel();
            }
        });

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alertDialog.show();
    }


    //......................................ИНТЕРНЕТ....................................................

    //проверка интернет соединения
    private boolean checkInternet() {
        // Returns false after showing the internet dialog, so callers can skip their request
        // without a message of their own.
        if (Request.isOnline(this)) {
            return true;
        } else {
            //вывод сообщения - нет интернета
            showMessageBtn(
                    3,
                    "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз"
            );
            return false;
        }
    }

    //......................................СИСТЕМНОЕ..................................................

    @Override
    public void onBackPressed() {

        //................................. Analytics..........................................

        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        //.................................................................................

        super.onBackPressed();
        // The exit animation is applied after super.onBackPressed() starts finishing the activity.
        CustomIntent.customType(this, "right-to-left");
    }


}
