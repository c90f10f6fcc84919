/*
 * Runs the last step of a three-step service booking: it loads the choices saved by earlier
 * screens, fetches the masters for the chosen address, lets the user pick one (or a random one) in
 * a bottom sheet, and on confirmation posts the repair request. Each network call runs on a
 * background thread that fills a shared ItemRequest, then hands back to the UI thread through
 * runOnUiThread to a matching parse method. If a parse fails, reportErrorRequest sends the failed
 * request's fields using a second ItemRequest. startProgress and stopProgress swap the progress
 * and data layouts around each call, and an accepted request closes the screen with result code
 * 100.
 */
package com.sydalor.eurorepar.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemWorker;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemAddress;
import com.sydalor.eurorepar.items.ItemBonusCard;
import com.sydalor.eurorepar.items.ItemCar;
import com.sydalor.eurorepar.items.ItemOneRow;
import com.sydalor.eurorepar.items.ItemTo;
import com.sydalor.eurorepar.items.ItemWork;
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityToWorker extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application context, used only to initialise the analytics helpers in onCreate.
     */
    private Context context;
    private Application application;

    /**
     * Progress layout; it is shown in place of llData while a request is running, and the two are
     * toggled together.
     */
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    private TextView tvWorker;
    private Button btnBack;
    private Button btnNext;

    // Инициализация заявки
    private ItemRequest itemRequest            = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * A separate request object for the error report, so sending a report never overwrites
     * itemRequest, whose name, URL, params and answer are the very data the report carries.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    // Внутренние данные
    private String time             = "Значение по умолчанию";
    /**
     * Date on which the screen was opened, as year-month-day; setStartDate fills it, and
     * saveChooseData stores it together with time.
     */
    private String date             = "Значение по умолчанию";
    /**
     * Network type name reported by Request at start-up; it is saved by saveChooseData.
     */
    private String internetTypeName = "Значение по умолчанию";

    private ItemBonusCard itemBonusCard             = new ItemBonusCard("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    private ItemCar       itemCar                   = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    private ItemWork      itemWork                  = new ItemWork("Значение по умолчанию", "Значение по умолчанию");
    private String        workDescription           = "Значение по умолчанию";
    /**
     * The expected format is year-month-day with two dashes, because bottomSheetAcceptRequest
     * splits it on "-" and reads index 2; getData replaces this default with the saved value.
     */
    private String        chooseDate                = "2000-01-01";
    private String        chooseTime                = "09:00:00";
    private String        city                      = "Значение по умолчанию";
    private ItemAddress   itemAddress               = new ItemAddress("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Sent unchanged as the Place parameter of the repair request.
     */
    private String        itemAddressPlace          = "Значение по умолчанию";
    private ItemTo        itemTo                    = new ItemTo("Значение по умолчанию", "Значение по умолчанию", new ArrayList<ItemOneRow>(), new ArrayList<ItemOneRow>());
    /**
     * Filled only by parseGetAcceptors; it is the source list for both the list pick and the
     * random pick.
     */
    private ArrayList<ItemWorker> itemsWorkers      = new ArrayList<>();
    /**
     * The chosen master. It keeps its placeholder values until the user picks one, and while
     * tvWorker is empty no master UID is sent.
     */
    private ItemWorker            itemWorker        = new ItemWorker("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    /**
     * Links whose images are being downloaded. Every access is synchronized on this list, so two
     * threads do not load the same link at the same time.
     */
    private ArrayList<String>     loading                     = new ArrayList<>();

    /**
     * The order matters: addToolbar must run before getSupportActionBar, setStartDate fills the
     * values that saveChooseData later stores, and getData must run before getAcceptors because
     * the territory UID comes from itemAddress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_worker);

        addToolbar();

        context = getApplicationContext();
        application = getApplication();

        // Analytics initialisation is skipped when either context is null, but the tracking calls
        // later in this class still run.
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // getSupportActionBar is non-null here only because addToolbar has just set the toolbar as
        // the action bar.
        getSupportActionBar().setElevation(0);
        // Экран не гаснет, пока открыто окно
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both requests get the same app and window names; reportErrorRequest reads these names
        // from itemRequest.
        itemRequest            = new ItemRequest(getResources().getString(R.string.app_name), "Мастера (ActivityToWorker)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Мастера (ActivityToWorker)");

        initializeUi();
        setStartDate();
        getData();
        getAcceptors();
    }

    // Получение сохранённых данных
    private void getData() {
        // Each saved string is passed to the constructor of the matching item; what a missing key
        // produces depends on SaveData and those constructors. The logs show the parsed result of
        // each value.
        itemBonusCard = new ItemBonusCard(SaveData.load(this, "eurorepar_key_last_bonus_card_use"));
        Log.w("ActivityToWorker", "itemBonusCard: " + itemBonusCard.itemToString());
        itemCar       = new ItemCar      (SaveData.load(this, "eurorepar_key_fragment_to_car"));
        Log.w("ActivityToWorker", "itemCar: " + itemCar.itemToString());
        itemTo        = new ItemTo       (SaveData.load(this, "eurorepar_key_activity_to_work_work"));
        Log.w("ActivityToWorker", "itemTo: " + itemTo.itemToString());
        workDescription = SaveData.load (this, "eurorepar_key_activity_to_work_description");
        Log.w("ActivityToWorker", "workDescription: " + workDescription);
        chooseDate    = SaveData.load    (this, "eurorepar_key_activity_to_work_date_choose");
        Log.w("ActivityToWorker", "chooseDate: " + chooseDate);
        chooseTime    = SaveData.load    (this, "eurorepar_key_activity_to_work_time_choose");
        Log.w("ActivityToWorker", "chooseTime: " + chooseTime);
        city          = SaveData.load    (this, "eurorepar_key_activity_to_work_city");
        Log.w("ActivityToWorker", "city: " + city);
        itemAddress   = new ItemAddress  (SaveData.load(this, "eurorepar_key_activity_to_work_address"));
        Log.w("ActivityToWorker", "itemAddress: " + itemAddress.itemToString());
        itemAddressPlace = SaveData.load (this, "eurorepar_key_activity_to_work_address_place");
        Log.w("ActivityToWorker", "itemAddressPlace: " + itemAddressPlace);
    }

    /**
     * Binds the custom toolbar. The back arrow goes through onBackPressed, so it is tracked the
     * same way as the system back, and the subtitle marks this as step 3 of 3.
     */
    private void addToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Возврат на предыдущий экран
                onBackPressed();
            }
        });
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Мастера");
        TextView tvSubTitle = toolbar.findViewById(R.id.tvSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText("3/3");
    }

    /**
     * The activity is the single click listener for the master field and both buttons, and onClick
     * routes them by view id.
     */
    private void initializeUi() {
        Log.w("ActivityToWorker", "initializeUi(): Инициализация пользовательского интерфейса");
        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData     = findViewById(R.id.llData);
        tvWorker   = findViewById(R.id.tvWorker);
        btnBack    = findViewById(R.id.btnBack);
        btnNext    = findViewById(R.id.btnNext);

        tvWorker.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    // Показ прогресса и скрытие основного макета
    private void startProgress(String text) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    // Скрытие прогресса и показ основнного макета
    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * Every click first records the generic click event in both analytics helpers, then dispatches
     * by view id.
     */
    @Override
    public void onClick(View v) {
        // Кнопка отправлена
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Кнопка отправлена
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        // Кнопка отправлена
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        // Кнопка отправлена
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        switch (v.getId()) {
            case R.id.btnBack: {
                onBackPressed();
                break;
            }
            case R.id.btnNext: {
                // Попали на страницу 2.02
                AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.TO_202);
                // Попали на страницу 2.02
                AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_TO_202);
                // Попали на страницу 2.02
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.TO_202);
                // Попали на страницу 2.02
                MyTarget.addOneEvent(this, MyTarget.ALL_TO_202);

                // The chosen data is saved before the summary sheet opens, so it is stored even if
                // the user closes the sheet without sending.
                saveChooseData();
                bottomSheetAcceptRequest();

                break;
            }
            case R.id.tvWorker: {
                // Passes the live list; the sheet shows a copy of it but picks from itemsWorkers
                // by position.
                bottomSheetAllWorkers(itemsWorkers);
                break;
            }
        }
    }

    // Получение списка мастеров
    // get_acceptors, territoryUid, token
    private void getAcceptors() {
        // When offline, checkInternet has already shown a dialog; both layouts are then hidden,
        // and this class has no retry path.
        Log.w("ActivityToWorker", "getAcceptors(): Получение списка мастеров");
        if (checkInternet()) {
            // Показ прогресса и скрытие основного макета
            startProgress("Получение списка мастеров");
            // The HTTP call must not run on the main thread, so it runs here and only its result
            // is handed back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Сохранение кода и url адреса запроса
                    itemRequest.requestName = "getAcceptors()";
                    itemRequest.requestLog  = "Получение списка мастеров";
                    itemRequest.requestUrl  = "https://app.service.example/api.php";
                    // Сохранение параметров запроса
                    ArrayList<ItemParam> requestParams = new ArrayList<>();
                    requestParams.add(new ItemParam("get_acceptors", ""));
                    requestParams.add(new ItemParam("territoryUid", itemAddress.uid));
                    // The token is hashed from the parameters added so far, so it must be added
                    // last; any parameter added after it would not be part of the hash input.
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));
                    itemRequest.requestParams = requestParams;
                    // Получение ответа от сервера и его сохранение
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Распаковка ответа
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseGetAcceptors();
                        }
                    });
                }
            }).start();
        } else {
            // Скрытие прогресса и скрытие основного макета
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON object whose Acceptor array holds objects with UID, Name and PhotoLink. A
     * missing key or malformed JSON goes to the catch, which sends an error report with
     * isSetResult false.
     */
    private void parseGetAcceptors() {
        Log.w("ActivityToWorker", "parseGetAcceptors(): Получение списка мастеров");
        Log.w("ActivityToWorker", itemRequest.getAllData());

        // An exact match on the error string from postRequest means the request itself failed, so
        // there is nothing to parse and only a message is shown.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Скрытие прогресса и показ основного макета
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {

                // Скрытие прогресса и показ основного макета
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                JSONArray  jsonArray  = jsonObject.getJSONArray("Acceptor");

                // The list is cleared before filling, so a repeated call replaces the masters
                // instead of adding duplicates.
                itemsWorkers.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    String uid       =               data.getString("UID");
                    String name      =               data.getString("Name");
                    String photoLink =               data.getString("PhotoLink");
                    // An empty photo link is stored as the string "false" instead of an empty
                    // string.
                    if (photoLink.length() == 0) {
                        photoLink = "false";
                    }
                    itemsWorkers.add(new ItemWorker(uid, name, photoLink));
                }

                // With no masters there is nothing to choose, so this overrides the stopProgress
                // above and hides both layouts.
                if (itemsWorkers.size() == 0) {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Скрытие прогресса и показ основного макета
                stopProgress();
                // Отправка отчета об ошибке выполнения
                reportErrorRequest(false);
            }
        }
    }

    /**
     * Builds the master picker. itemsShow is a new list holding the same ItemWorker objects, so a
     * bitmap loaded through itemsWorkers is seen by the adapter through itemsShow.
     */
    private void bottomSheetAllWorkers(ArrayList<ItemWorker> workers) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_worker_list_view, null);

        final ArrayList<ItemWorker> itemsShow = new ArrayList<ItemWorker>(workers);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Кнопка отправлена
                AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // Кнопка отправлена
                AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();

            }
        });

        EditText etSearch = view.findViewById(R.id.etSearch);
        // INVISIBLE hides the search field but keeps the space it takes in the layout.
        etSearch.setVisibility(View.INVISIBLE);

        Button btnRandomMaster = view.findViewById(R.id.btnRandomMaster);
        ListView listView = view.findViewById(R.id.listView);

        AdapterItemWorker adapterItemBonusCard = new AdapterItemWorker(this, itemsShow);
        // onItemClick picks from itemsWorkers by adapter position; this matches because itemsShow
        // was copied from that list in the same order and is never filtered.
        adapterItemBonusCard.setCallbackListener(new AdapterItemWorker.OnCallbackListener() {
            @Override
            public void onItemClick(int position) {
                // Кнопка отправлена
                AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // Кнопка отправлена
                AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Only this handler and the random button put text in tvWorker, and that text is
                // what later marks a master as chosen.
                itemWorker = itemsWorkers.get(position);

                tvWorker.setText(itemWorker.name);

                bottomSheetDialog.dismiss();
            }
            @Override
            public void onShow(final int position) {
                // Only rows still marked "false" are handled. If a bitmap already exists the list
                // is simply redrawn; otherwise the image is downloaded off the UI thread and the
                // list is redrawn afterwards.
                if (itemsShow.get(position).isLoadLink.equals("false")) {
                    // Показываемый элемент ещё не загружен
                    if (itemsShow.get(position).bitmap != null) {
                        // Изображение уже есть, обновляем список
                        adapterItemBonusCard.notifyDataSetChanged();
                        listView.invalidateViews();
                    } else {
                        // Загружаем изображение
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // loadImage marks the row "true" before downloading, so later
                                // onShow calls for the same row skip it.
                                loadImage(position);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is notified on the UI thread because the
                                        // bitmap was set on a worker thread.
                                        adapterItemBonusCard.notifyDataSetChanged();
                                        listView.invalidateViews();
                                    }
                                });
                            }
                        });
                        myThread.start();
                    }
                }
            }
        });

        listView.setAdapter(adapterItemBonusCard);

        // Picks a master at random, using the same text-and-field update as a list pick.
        btnRandomMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Кнопка отправлена
                AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // Кнопка отправлена
                AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                Random random = new Random();
                // Needs at least one master. nextInt rejects a bound of 0, so with an empty list
                // nothing is picked.
                if (itemsWorkers.size() == 0) {
                    return;
                }
                // nextInt(n) returns 0 to n-1; with 3 masters the index is 0, 1 or 2, so it always
                // stays inside the list.
                itemWorker = itemsWorkers.get(random.nextInt(itemsWorkers.size()));

                tvWorker.setText(itemWorker.name);

                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Uses the loading list, compared case-insensitively, to skip a link that is already
     * downloading: when two rows share a link and both call in, the second returns at once and
     * leaves its row untouched.
     */
    public void loadImage(int position) {
        // Проверка, есть ли уже в листе отправленных
        synchronized (loading) {
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemsWorkers.get(position).link)) {
                    return;
                }
            }
            // Добавляем в лист отправленных изображения
            loading.add(itemsWorkers.get(position).link);
        }
        // Отметка о начале загрузки
        itemsWorkers.get(position).isLoadLink = "true";
        // The download runs outside the lock, so other threads can check and update loading while
        // it is in progress.
        itemsWorkers.get(position).bitmap = Request.loadImage(itemsWorkers.get(position).link);
        // Удаляем из листа отправленных изображения
        synchronized (loading) {
            // Removes the link after the download, so a later call with the same link could load
            // it again.
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemsWorkers.get(position).link)) {
                    loading.remove(i);
                }
            }
        }
    }

    /**
     * Builds the service_request form from the fields loaded by getData, the name, last name and
     * phone in SaveData, and the chosen master. When offline, only the dialog from checkInternet
     * appears and the layouts stay as they are.
     */
    private void sendRepairRequest() {
        Log.w("ActivityToWorker", "sendRepairRequest(): Отправление заявки на ремонт");
        if (checkInternet()) {
            // Показ прогресса и скрытие основного макета
            startProgress("Отправление заявки на ремонт");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Сохранение кода и url адреса запроса
                    itemRequest.requestName = "sendRepairRequest()";
                    itemRequest.requestLog  = "Отправление заявки на ремонт";
                    itemRequest.requestUrl  = "https://app.service.example/api.php";
                    // Сохранение параметров запроса
                    ArrayList<ItemParam> requestParams = new ArrayList<>();
                    requestParams.add(new ItemParam("service_request", ""));
                    requestParams.add(new ItemParam("TypeServiceRequest", ""));
                    requestParams.add(new ItemParam("Name", SaveData.load(ActivityToWorker.this, "eurorepar_key_name")));
                    requestParams.add(new ItemParam("LastName", SaveData.load(ActivityToWorker.this, "eurorepar_key_lastname")));
                    requestParams.add(new ItemParam("CardNumber", itemBonusCard.number));
                    requestParams.add(new ItemParam("VIN", itemCar.vin));
                    requestParams.add(new ItemParam("CarMark", itemCar.markUid));
                    requestParams.add(new ItemParam("CarModel", itemCar.modelUid));
                    // Joins date and time with "T"; with the default time the value ends in
                    // "T09:00:00".
                    requestParams.add(new ItemParam("DateTime", chooseDate + "T" + chooseTime));
                    requestParams.add(new ItemParam("Place", itemAddressPlace));
                    // A spare list holding exactly one row with the placeholder name means no
                    // parts were picked, so the Reason text then adds a note that material has to
                    // be selected.
                    if(itemTo.itemsSpareRow.size() == 1 && itemTo.itemsSpareRow.get(0).Name.equals("Значение по умолчанию")) {
                        requestParams.add(new ItemParam("Reason", "ТО пробег: " + workDescription + " (км.), требуется подбор материала"));
                    } else {
                        requestParams.add(new ItemParam("Reason", "ТО пробег: " + workDescription + " (км.)"));
                    }
                    requestParams.add(new ItemParam("PhoneNumber", SaveData.load(ActivityToWorker.this, "eurorepar_key_phone")));
                    // The master UID is sent only when tvWorker shows a name. Otherwise it is
                    // empty, even though itemWorker still holds its placeholder values.
                    if (tvWorker.getText().toString().length() == 0) {
                        requestParams.add(new ItemParam("UIDMasterReceptionist", ""));
                    } else {
                        requestParams.add(new ItemParam("UIDMasterReceptionist", itemWorker.id));
                    }
                    requestParams.add(new ItemParam("Source", "MOBILE"));
                    requestParams.add(new ItemParam("UIDTemplate", itemTo.TemplateUID));
                    // Added last so that the hash covers every parameter above.
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));
                    itemRequest.requestParams = requestParams;
                    // Получение ответа от сервера и его сохранение
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Распаковка ответа
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSendRepairRequest();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Expects ResultRequest in the answer, compared case-insensitively with "OK". A JSON failure
     * sends an error report with isSetResult true, which keeps the form visible afterwards.
     */
    private void parseSendRepairRequest() {
        Log.w("ActivityToWorker", "parseSendRepairRequest(): Отправление заявки на ремонт");
        Log.w("ActivityToWorker", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Скрытие прогресса и показ основного макета
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {

                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String result         = jsonObject.getString("ResultRequest");

                if (result.equalsIgnoreCase("OK")) {
                    // Заявка принята, закрытие экрана
                    setResult(100);
                    finish();
                    CustomIntent.customType(this, "right-to-left");
                } else {
                    // Скрытие прогресса и показ основного макета
                    stopProgress();
                    showMessageBtn(1, "Проблемы при отправлении заявки, попробуйте повторить запрос через несколько минут");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Скрытие прогресса и показ основного макета
                stopProgress();
                // Отправка отчета об ошибке выполнения
                reportErrorRequest(true);
            }
        }
    }

    // Отправка отчета об ошибке выполнения
    // application_name, window_name, info, method, url, params, link, answer, token
    private void reportErrorRequest(boolean isSetResult) {
        // Reports the last itemRequest, whether it came from getAcceptors or sendRepairRequest.
        // When offline no report is sent and only the internet dialog appears, and isSetResult is
        // only used once the report answer comes back.
        Log.w("ActivityToWorker", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet()) {
            // Показ прогресса и скрытие основного макета
            startProgress("Отчет об ошибке выполнения запроса");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Сохранение кода и url адреса запроса
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog  = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl  = "https://app.service.example/errors_clients/";
                    // Сохранение параметров запроса
                    ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Each field is copied from itemRequest, so the report describes the failed
                    // call and not the report itself.
                    requestParams.add(new ItemParam("application_name", itemRequest.appName));
                    requestParams.add(new ItemParam("window_name", itemRequest.activityName));
                    requestParams.add(new ItemParam("info", itemRequest.requestLog));
                    requestParams.add(new ItemParam("method", itemRequest.requestName));
                    requestParams.add(new ItemParam("url", itemRequest.requestUrl));
                    requestParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    requestParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    requestParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // Same rule as the other requests: the token is hashed from the parameters
                    // before it, so it is added last.
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));
                    itemErrorReportRequest.requestParams = requestParams;
                    // Получение ответа от сервера и его сохранение
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    // Распаковка ответа
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(isSetResult);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * "success" equal to "1" means the report was accepted, and the message then names the failed
     * request. Any other value, or unreadable JSON, gives a message naming the report. A transport
     * error returns early and skips the layout handling at the end.
     */
    private void parseReportErrorRequest(boolean isSetResult) {
        Log.w("ActivityToWorker", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityToWorker", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Скрытие прогресса и показ основного макета
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
            return;
        } else {
            try {

                // Скрытие прогресса и показ основного макета
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String result         = jsonObject.getString("success");

                if (result.equals("1")) {
                    showMessageBtn(1, "Ошибка при \""+itemRequest.requestLog+"\". " + "О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \""+itemErrorReportRequest.requestLog+"\". " + "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Скрытие прогресса и показ основного макета
                stopProgress();
                showMessageBtn(1, "Ошибка при \""+itemErrorReportRequest.requestLog+"\". " + "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }
        // false comes from the master-list failure, where there is nothing to show, so both
        // layouts are hidden after the message. true comes from the send failure and leaves the
        // form with its confirm button visible.
        if (!isSetResult) {
            // Скрытие прогресса и скрытие основного макета
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a summary of every choice. Its OK button sends the request unless the saved phone
     * contains the digit run checked below, in which case a warning is shown. The sheet closes in
     * both cases.
     */
    private void bottomSheetAcceptRequest() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_accept_work_to, null);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Кнопка отправлена
                AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // Кнопка отправлена
                AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        TextView tvBonusCard = view.findViewById(R.id.tvBonusCard);
        TextView tvCar       = view.findViewById(R.id.tvCar);
        TextView tvAddress   = view.findViewById(R.id.tvAddress);
        TextView tvWork      = view.findViewById(R.id.tvWork);
        TextView tvDate      = view.findViewById(R.id.tvDate);
        TextView tvWorkerAccept  = view.findViewById(R.id.tvWorkerAccept);

        tvBonusCard.setText("№ " + itemBonusCard.number);
        tvCar.setText      (itemCar.mark + ", " + itemCar.model);
        tvAddress.setText  (city + ", " + itemAddress.name);
        // Turns year-month-day into day.month.year followed by the time; a saved date with fewer
        // than two dashes makes s[2] throw.
        String[] s = chooseDate.toString().split("-");
        tvDate.setText     (s[2] + "." + s[1] + "." + s[0] + ", " + chooseTime);
        // Uses the same empty-text rule as sendRepairRequest, so the summary and the sent request
        // agree on whether a master was chosen.
        if (tvWorker.getText().toString().length() == 0) {
            tvWorkerAccept.setText("Мастер не указан");
        } else {
            tvWorkerAccept.setText(itemWorker.name);
        }

        tvWork.setText("Стоимость ТО - " + itemTo.TotalSum + " руб.");
        TextView tvSpareTitle   = view.findViewById(R.id.tvSpareTitle);
        TextView tvSpare        = view.findViewById(R.id.tvSpare);
        TextView tvServiceTitle = view.findViewById(R.id.tvServiceTitle);
        TextView tvService      = view.findViewById(R.id.tvService);
        // The spare-parts section is hidden for the single placeholder row and the service section
        // for an empty list; both texts are still set, but they stay hidden.
        if (itemTo.itemsSpareRow.size() == 1 && itemTo.itemsSpareRow.get(0).Name.equals("Значение по умолчанию")) {
            tvSpareTitle.setVisibility(View.GONE);
            tvSpare.setVisibility(View.GONE);
        }
        if (itemTo.itemsServiceRow.size() == 0) {
            tvServiceTitle.setVisibility(View.GONE);
            tvService.setVisibility(View.GONE);
        }

        tvSpare.setText(itemTo.itemToStringNormal0());
        tvService.setText(itemTo.itemToStringNormal1());

        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Кнопка отправлена
                AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // Кнопка отправлена
                AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                String phone = SaveData.load(ActivityToWorker.this, "eurorepar_key_phone");
                // Analytics events and sendRepairRequest run only when the phone does not contain
                // this digit run; otherwise the user gets the warning dialog instead.
                if (!phone.contains("0123456789")) {
                    // Попали на страницу 2.03
                    AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.TO_203);
                    // Попали на страницу 2.03
                    AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_TO_203);
                    // Попали на страницу 2.03
                    MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.TO_203);
                    // Попали на страницу 2.03
                    MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_TO_203);
                    // Кнопка отправлена
                    AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_ORDER);
                    // Кнопка отправлена
                    AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_ORDER);
                    // Кнопка отправлена
                    MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_ORDER);
                    // Кнопка отправлена
                    MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_ORDER);
                    sendRepairRequest();
                } else {
                    showMessageBtn(2, "Вами был выполнен вход в аккаунт по тестовому номеру телефона, поэтому отправка данных в рабочую базу для вас недоступна");
                }

                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Formats the current device time. Each part is zero-padded to two digits, so 7 becomes "07"
     * and 12 stays "12". Calendar.MONTH starts at 0, hence the +1, so January becomes "01".
     */
    private void setStartDate() {
        long date = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);

        String day;
        if (c.get(Calendar.DATE) < 10) {
            day = "0" + c.get(Calendar.DATE);
        } else {
            day = "" + c.get(Calendar.DATE);
        }

        String month;
        int m = c.get(Calendar.MONTH) + 1;
        if (m < 10) {
            month = "0" + m;
        } else {
            month = "" + m;
        }

        int year = c.get(Calendar.YEAR);

        String hours;
        // The hour, minute and second come from the deprecated Date getters in the device's
        // default time zone; getHours returns 0 to 23.
        int h = c.getTime().getHours();
        if (h < 10) {
            hours = "0" + h;
        } else {
            hours = "" + h;
        }

        String minutes;
        int min = c.getTime().getMinutes();
        if (min < 10) {
            minutes = "0" + min;
        } else {
            minutes = "" + min;
        }

        String seconds;
        int s = c.getTime().getSeconds();
        if (s < 10) {
            seconds = "0" + s;
        } else {
            seconds = "" + s;
        }



        // The result is HH:mm:ss for time and year-month-day for date, the same layout the saved
        // chooseDate uses.
        time =  hours + ":" + minutes + ":" + seconds;
        this.date = year + "-" + month + "-" + day;
        Log.w("ActivityToWorker", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время "+time+", дата " + this.date);

        internetTypeName = Request.getInternetTypeName(this);
        Log.w("ActivityToWorker", "Тип сети интернет: " + internetTypeName);
    }

    /**
     * Stores the opening time, date, network type and chosen master under the worker-step keys,
     * then reads each one back only for logging. If no master was picked, itemWorker's placeholder
     * values are stored.
     */
    private void saveChooseData() {
        SaveData.save(this, "eurorepar_key_activity_to_worker_time", time);
        SaveData.save(this, "eurorepar_key_activity_to_worker_date", this.date);
        SaveData.save(this, "eurorepar_key_activity_to_worker_internet_type_name", internetTypeName);
        SaveData.save(this, "eurorepar_key_activity_to_worker_worker", itemWorker.itemToString());

        Log.w("ActivityToWorker","*** Проверка после сохранения");
        Log.w("ActivityToWorker","KEY_ACTIVITY_TO_WORKER_TIME: " + SaveData.load(this, "eurorepar_key_activity_to_worker_time"));
        Log.w("ActivityToWorker","KEY_ACTIVITY_TO_WORKER_DATE: " + SaveData.load(this, "eurorepar_key_activity_to_worker_date"));
        Log.w("ActivityToWorker","KEY_ACTIVITY_TO_WORKER_INTERNET_TYPE_NAME: " + SaveData.load(this, "eurorepar_key_activity_to_worker_internet_type_name"));
        Log.w("ActivityToWorker","KEY_ACTIVITY_TO_WORKER_WORKER: " + SaveData.load(this, "eurorepar_key_activity_to_worker_worker"));
    }

    // Показ сообщения с 1 кнопкой
    // type: 0 -> Успех
    // type: 1 -> Ошибка
    // type: 2 -> Внимание
    // type: 3 -> Интернет
    private void showMessageBtn(int type, String text) {
        // Not cancelable, so only the OK button closes the dialog. A type outside 0 to 3 leaves
        // the title text and backgrounds as the layout defines them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (type) {
            case 0: {
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            }
            case 1: {
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            }
            case 2: {
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            }
            case 3: {
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
            }
        }

        tvMessage.setText(text);

        builder.setView(view);
        final AlertDialog finalAlert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Кнопка отправлена
                AppMetricaRequest.addEvent0(ActivityToWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // Кнопка отправлена
                AppMetricaRequest.addOneEvent(ActivityToWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addEvent(ActivityToWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                // Кнопка отправлена
                MyTarget.addOneEvent(ActivityToWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                finalAlert.cancel();
            }
        });
        // A transparent window background lets only the inflated layout's own background show
        // behind the content.
        if (finalAlert.getWindow() != null) {
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        finalAlert.show();
    }

    /**
     * Shows the internet dialog itself when offline, so callers only check the boolean result.
     */
    private boolean checkInternet() {
        if (Request.isOnline(this)) {
            return true;
        } else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Both the toolbar arrow and btnBack go through here. The click is recorded before super
     * closes the screen, and the slide animation runs after it.
     */
    @Override
    public void onBackPressed() {
        // Кнопка отправлена
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Кнопка отправлена
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        // Кнопка отправлена
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        // Кнопка отправлена
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        super.onBackPressed();
        CustomIntent.customType(ActivityToWorker.this, "right-to-left");
    }

}
