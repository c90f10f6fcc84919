/*
 * Third step of a repair booking (toolbar subtitle "3/3"): loads the choices saved by earlier
 * steps, fetches the list of workers for the chosen territory, lets the user pick one or a random
 * one, then confirms and posts the request. onCreate runs in a fixed order: toolbar, views, device
 * time, saved data, then the worker fetch. Network calls run on a plain Thread that fills a shared
 * ItemRequest and hands the parse back to the UI thread with runOnUiThread. A failed parse posts a
 * second request describing the failed one, using a separate ItemRequest so the failed call's
 * details stay intact. A successful submit ends the screen with result code 100.
 */
package com.sydalor.eurorepar.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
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

import androidx.annotation.Nullable;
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
import com.sydalor.eurorepar.items.ItemWork;
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks itself for tvWorker, btnBack and btnNext, which initializeUi registers. Each
 * click first records the same pair of AppMetricaRequest and MyTarget event calls before the
 * switch picks the action.
 */
public class ActivityRepairWorker extends AppCompatActivity implements View.OnClickListener {

    private TextView tvWorker;

    /**
     * Filled by parseGetAcceptors, which clears it on each successful parse. Read by the list
     * sheet, the random pick and loadImage by position, so the indexes from the adapter must line
     * up with this list's order.
     */
    private ArrayList<ItemWorker> itemsWorkers = new ArrayList<>();

    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;

    private Button btnBack;
    private Button btnNext;

    /**
     * Shared by getAcceptors and sendRepairRequest: the worker thread writes name, log, URL,
     * params and answer, and the matching parse reads them on the UI thread. reportErrorRequest
     * also reads it, so it must still hold the failed call when a report is sent.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию",
            "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that posting an error report never overwrites the data of the
     * request being reported.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию",
            "Значение по умолчанию");

    /**
     * time and date hold the device clock captured by setStartDate in onCreate, not the user's
     * chosen slot; saveChooseData stores them.
     */
    private String time = "Значение по умолчанию";
    private String date = "Значение по умолчанию";
    private String internetTypeName = "Значение по умолчанию";

    private ItemBonusCard itemBonusCard = new ItemBonusCard("Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию");
    private ItemCar itemCar = new ItemCar("Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    private ItemWork itemWork = new ItemWork("Значение по умолчанию",
            "Значение по умолчанию");
    private String workDescription = "Значение по умолчанию";
    /**
     * Placeholder in the yyyy-MM-dd form that bottomSheetAcceptRequest splits on dashes; getData
     * replaces it with the saved value before any sheet opens.
     */
    private String chooseDate = "2000-01-01";
    private String chooseTime = "09:00:00";
    private String city = "Значение по умолчанию";
    private ItemAddress itemAddress = new ItemAddress("Значение по умолчанию",
            "Значение по умолчанию");
    private String itemAddressPlace = "Значение по умолчанию";
    /**
     * The worker the user picked, set by a list tap or the random button. If nothing is picked, it
     * keeps these constructor values, and saveChooseData stores them as they are.
     */
    private ItemWorker itemWorker = new ItemWorker("Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию");
    private Context context;
    private Application application;
    /**
     * Holds the photo links now downloading. Worker threads change it only while holding its lock.
     */
    private ArrayList<String> loading = new ArrayList<String>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_worker);
        // addToolbar calls setSupportActionBar, so it must run before getSupportActionBar below,
        // which would otherwise have no action bar to return.
        addToolbar();

        context = getApplicationContext();
        application = getApplication();
        // Both event helpers are set up only when the context and the application are available,
        // before any click can fire their events.
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        getSupportActionBar().setElevation(0);

        // Keeps the display on while this screen is shown, including while requests are in
        // progress.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both request holders get the app name and this screen's label. The error report later
        // sends these as application_name and window_name.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name),
                "Мастера (ActivityRepairWorker)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name),
                "Мастера (ActivityRepairWorker)");

        // Views must be bound before getAcceptors, because startProgress and the panel toggles use
        // llProgress, tvProgress and llData.
        initializeUi();

        setStartDate();

        // getData must come before getAcceptors: the worker request sends itemAddress.uid as
        // territoryUid, and that value comes from the saved address.
        getData();
        getAcceptors();

        SaveData.load(this, "eurorepar_key_is_promotion_use").equals("true");
    }

    /**
     * Rebuilds each earlier choice from SaveData under fixed keys and logs it. Item types are
     * built from the stored string form, and plain strings are taken as they are. All values here
     * feed the confirm sheet and the final request.
     */
    private void getData() {
        itemBonusCard = new ItemBonusCard(SaveData.load(
                this, "eurorepar_key_last_bonus_card_use"));
        Log.w("ActivityRepairWorker", "itemBonusCard: " +
                itemBonusCard.itemToString());

        itemCar = new ItemCar(SaveData.load(
                this, "eurorepar_key_fragment_repair_car"));
        Log.w("ActivityRepairWorker", "itemCar: " +
                itemCar.itemToString());

        itemWork = new ItemWork(SaveData.load(
                this, "eurorepar_key_activity_repair_work_work"));
        Log.w("ActivityRepairWorker", "itemWork: " +
                itemWork.itemToString());

        workDescription = SaveData.load(
                this, "eurorepar_key_activity_repair_work_description");
        Log.w("ActivityRepairWorker", "workDescription: " +
                workDescription);

        // chooseDate and chooseTime are later joined as date + "T" + time for the DateTime
        // parameter and split for display in the confirm sheet.
        chooseDate = SaveData.load(
                this, "eurorepar_key_activity_repair_work_date_choose");
        Log.w("ActivityRepairWorker", "chooseDate: " +
                chooseDate);

        chooseTime = SaveData.load(
                this, "eurorepar_key_activity_repair_work_time_choose");
        Log.w("ActivityRepairWorker", "chooseTime: " +
                chooseTime);

        city = SaveData.load(
                this, "eurorepar_key_activity_repair_work_city");
        Log.w("ActivityRepairWorker", "city: " +
                city);

        // itemAddress.uid becomes the territoryUid of the worker request, and itemAddress.name
        // appears in the confirm sheet after the city.
        itemAddress = new ItemAddress(SaveData.load(
                this, "eurorepar_key_activity_repair_work_address"));
        Log.w("ActivityRepairWorker", "itemAddress: " +
                itemAddress.itemToString());

        itemAddressPlace = SaveData.load(
                this, "eurorepar_key_activity_repair_work_address_place");
        Log.w("ActivityRepairWorker", "itemAddressPlace: " +
                itemAddressPlace);
    }

    /**
     * Wires the custom toolbar: the back icon goes through onBackPressed so it records the same
     * events and plays the same transition as the system back key.
     */
    private void addToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Binds the progress panel (llProgress with its text), the data panel (llData) and the three
     * clickable views. This activity is the click listener for all three.
     */
    private void initializeUi() {
        Log.w("ActivityRepairWorker", "initializeUi(): " +
                "Инициализация пользовательского интерфейса");

        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
        tvWorker = findViewById(R.id.tvWorker);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        tvWorker.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Shows the progress panel with the given text plus "..." and hides the data panel. Every
     * network method calls this before starting its thread.
     */
    private void startProgress(String requestLog) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(requestLog + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Reverses startProgress. Parse methods call it on each outcome, so the form comes back unless
     * a later step hides both panels again.
     */
    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        AppMetricaRequest.addEvent0(this,
                AppMetricaRequest.EVENTS,
                AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this,
                AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this,
                MyTarget.EVENTS,
                MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this,
                MyTarget.ALL_CLICK_TO_VIEW);

        // tvWorker opens the worker list with the current itemsWorkers. btnNext saves the choices
        // and opens the confirm sheet; nothing is sent until that sheet's OK button.
        switch (view.getId()) {
            case R.id.tvWorker:
                bottomSheetAllWorkers(itemsWorkers);
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                AppMetricaRequest.addEvent0(this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.REPAIR_102);
                AppMetricaRequest.addOneEvent(this,
                        AppMetricaRequest.ALL_REPAIR_102);
                MyTarget.addEvent(this,
                        MyTarget.EVENTS,
                        MyTarget.REPAIR_102);
                MyTarget.addOneEvent(this,
                        MyTarget.ALL_REPAIR_102);

                // Saving comes before the sheet opens, so the stored worker and timestamps match
                // what the sheet shows.
                saveChooseData();
                bottomSheetAcceptRequest();
                break;
        }
    }

    /**
     * Fetches the workers for the chosen territory. With no connection, checkInternet has already
     * shown the internet message, and both panels are hidden, leaving only the toolbar.
     */
    private void getAcceptors() {
        Log.w("ActivityRepairWorker", "getAcceptors(): " +
                "Получение списка мастеров");

        if (checkInternet()) {
            startProgress("Получение списка мастеров");

            // The POST runs off the UI thread. Its answer is only parsed after runOnUiThread,
            // because the parse touches views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getAcceptors()";
                    itemRequest.requestLog = "Получение списка мастеров";
                    itemRequest.requestUrl = "https://app.service.example/api.php";

                    ArrayList<ItemParam> listParam = new ArrayList<>();
                    listParam.add(new ItemParam("get_acceptors", ""));
                    // An empty or default uid is still sent; getAcceptors does not check it.
                    listParam.add(new ItemParam("territoryUid", itemAddress.uid));
                    // The token is computed from the params added so far, so it must be added
                    // last. Any param added after it would not be covered.
                    listParam.add(new ItemParam("token", Request.findMD5(listParam)));

                    itemRequest.requestParams = listParam;
                    itemRequest.answerRequest = Request.postRequest(
                            itemRequest.requestUrl, itemRequest.requestParams);

                    ActivityRepairWorker.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseGetAcceptors();
                        }
                    });
                }
            }).start();
        } else {
            // Both panels hidden: without workers there is nothing to show, and no retry is
            // started from here.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the answer's "Acceptor" array into ItemWorker entries (UID, Name, PhotoLink). A
     * transport failure shows an error dialog. A JSON problem, such as a missing key, triggers an
     * error report with isShowUi false, which leaves both panels hidden afterwards.
     */
    private void parseGetAcceptors() {
        Log.w("ActivityRepairWorker", "parseGetAcceptors(): " +
                "Получение списка мастеров");
        Log.w("ActivityRepairWorker", itemRequest.getAllData());

        // The parse treats this exact string in the answer as a failed POST, and the compare is
        // exact and case-sensitive. Any other text goes to the JSON branch.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            String message = "Возникли проблемы при выполнении запроса, " +
                    "повторите действие еще раз";
            showMessageBtn(1, message);
        } else {
            try {
                stopProgress();

                JSONObject jo = new JSONObject(itemRequest.answerRequest);
                JSONArray ja = jo.getJSONArray("Acceptor");
                // Cleared only after the answer parsed as an object with an "Acceptor" array, so a
                // bad answer keeps any earlier list.
                itemsWorkers.clear();

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject arrayJo = ja.getJSONObject(i);

                    String id = arrayJo.getString("UID");
                    String name = arrayJo.getString("Name");
                    String link = arrayJo.getString("PhotoLink");

                    // An empty photo link is stored as the string "false", so later code can tell
                    // "no photo" apart from a real link.
                    if (link.length() == 0) {
                        link = "false";
                    }

                    itemsWorkers.add(new ItemWorker(id, name, link));
                }

                // A valid but empty array hides both panels, as with no connection. stopProgress
                // above had shown the form, so this order matters.
                if (itemsWorkers.size() == 0) {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();

                stopProgress();
                // false tells parseReportErrorRequest to hide both panels once its message is
                // shown, since no worker list could be built.
                reportErrorRequest(false);
            }
        }
    }

    /**
     * Bottom sheet listing workers, with tap-to-pick, a random pick and lazy photo loading. Each
     * choice sets itemWorker and the tvWorker text, then closes the sheet.
     */
    private void bottomSheetAllWorkers(ArrayList<ItemWorker> itemsWorkers) {
        BottomSheetDialog dialog = new BottomSheetDialog(
                this,
                R.style.BottomSheetDialogTheme
        );
        View view = LayoutInflater.from(getApplicationContext())
                .inflate(
                        R.layout.bottom_sheet_worker_list_view,
                        null
                );

        // The adapter gets a copy of the list, but both lists hold the same ItemWorker objects.
        // Changes that loadImage makes through itemsWorkers (bitmap, isLoadLink) are therefore
        // seen through items at the same position.
        ArrayList<ItemWorker> items = new ArrayList<>(itemsWorkers);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWorker.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWorker.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                dialog.dismiss();
            }
        });

        EditText etSearch = view.findViewById(R.id.etSearch);
        // INVISIBLE rather than GONE, so the search field still takes up its space in the sheet
        // layout.
        etSearch.setVisibility(View.INVISIBLE);

        Button btnRandomMaster = view.findViewById(R.id.btnRandomMaster);

        ListView listView = view.findViewById(R.id.listView);
        AdapterItemWorker adapterItemWorker =
                new AdapterItemWorker(this, items);

        adapterItemWorker.setCallbackListener(new AdapterItemWorker.OnCallbackListener() {
            @Override
            public void onItemClick(int id) {
                AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWorker.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWorker.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                // Reads from the activity's list, not the adapter copy. Both have the same order
                // unless itemsWorkers is cleared by a new parse while the sheet is open.
                itemWorker = ActivityRepairWorker.this.itemsWorkers.get(id);

                tvWorker.setText(itemWorker.name);

                dialog.dismiss();
            }

            // Called by the adapter for a shown row. Work is done only while isLoadLink is
            // "false": with a bitmap already present it just refreshes, otherwise it starts a
            // download thread. loadImage sets isLoadLink to "true", so later calls for that row do
            // nothing.
            @Override
            public void onShow(int position) {
                if (items.get(position).isLoadLink.equals("false")) {
                    if (items.get(position).bitmap != null) {
                        adapterItemWorker.notifyDataSetChanged();
                        listView.invalidateViews();
                    } else {
                        // Each visible row without a bitmap gets its own thread. Two rows sharing
                        // one link are caught by the loading list inside loadImage, so only one
                        // download runs for that link.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadImage(position);

                                ActivityRepairWorker.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The refresh runs on the UI thread after loadImage
                                        // returns. It also runs when loadImage returned early
                                        // because the same link was already loading.
                                        adapterItemWorker.notifyDataSetChanged();
                                        listView.invalidateViews();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        });

        // The callback is set before the adapter is attached, so the first rows drawn can already
        // call onShow.
        listView.setAdapter(adapterItemWorker);

        btnRandomMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWorker.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWorker.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                // Random.nextInt throws IllegalArgumentException on zero, so while the worker list
                // is empty, before loading ends or when the server returns no workers, nothing is
                // picked.
                if (ActivityRepairWorker.this.itemsWorkers.size() == 0) {
                    return;
                }
                // nextInt(n) gives 0 to n-1. With 3 workers the index is 0, 1 or 2, so every
                // worker can be picked.
                int rand = new Random().nextInt(ActivityRepairWorker.this.itemsWorkers.size());
                itemWorker = ActivityRepairWorker.this.itemsWorkers.get(rand);

                tvWorker.setText(itemWorker.name);

                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Downloads the photo for one worker into its bitmap on the calling thread. The link is
     * compared without case against those in progress: a duplicate returns at once, otherwise the
     * link is added under the lock, downloaded outside it, and then removed.
     */
    public void loadImage(int position) {
        // The check and the add happen under one lock, so two threads cannot both pass the
        // duplicate check for the same link.
        synchronized (loading) {
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemsWorkers.get(position).link)) {
                    return;
                }
            }

            loading.add(itemsWorkers.get(position).link);
        }
        // Set before the download so onShow stops starting threads for this row while it is in
        // flight.
        itemsWorkers.get(position).isLoadLink = "true";

        // The network call is made outside the lock, so downloads of different links can run at
        // the same time.
        itemsWorkers.get(position).bitmap =
                Request.loadImage(itemsWorkers.get(position).link);

        // Every matching entry is removed once the download ends. Counting down means a removal
        // never moves an entry that is still to be checked.
        synchronized (loading) {
            for (int i = loading.size() - 1; i >= 0; i--) {
                if (loading.get(i).equalsIgnoreCase(itemsWorkers.get(position).link)) {
                    loading.remove(i);
                }
            }
        }
    }

    /**
     * Builds and posts the repair request from the saved choices, the selected worker and the
     * saved profile fields. With no connection only the internet message appears; the form stays
     * as it is.
     */
    private void sendRepairRequest() {
        Log.w("ActivityRepairWorker", "sendRepairRequest(): " +
                "Отправление заявки на ремонт");

        if (checkInternet()) {
            startProgress("Отправление заявки на ремонт");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "sendRepairRequest()";
                    itemRequest.requestLog = "Отправление заявки на ремонт";
                    itemRequest.requestUrl = "https://app.service.example/api.php";

                    ArrayList<ItemParam> listParam = new ArrayList<>();
                    listParam.add(new ItemParam("service_request", ""));
                    listParam.add(new ItemParam("TypeServiceRequest", ""));
                    listParam.add(new ItemParam("Name", SaveData.load(
                            ActivityRepairWorker.this, "eurorepar_key_name")));
                    listParam.add(new ItemParam("LastName", SaveData.load(
                            ActivityRepairWorker.this, "eurorepar_key_lastname")));
                    listParam.add(new ItemParam("CardNumber", itemBonusCard.number));
                    listParam.add(new ItemParam("VIN", itemCar.vin));
                    listParam.add(new ItemParam("CarMark", itemCar.markUid));
                    listParam.add(new ItemParam("CarModel", itemCar.modelUid));
                    // Example: chooseDate "2000-01-01" and chooseTime "09:00:00" give
                    // "2000-01-01T09:00:00".
                    listParam.add(new ItemParam("DateTime", chooseDate + "T" + chooseTime));
                    listParam.add(new ItemParam("Place", itemAddressPlace));
                    listParam.add(new ItemParam("Reason", workDescription));
                    listParam.add(new ItemParam("PhoneNumber", SaveData.load(
                            ActivityRepairWorker.this, "eurorepar_key_phone")));

                    // An empty worker label means nothing was picked, so an empty worker UID is
                    // sent instead of the default itemWorker id. The label is read from the worker
                    // thread.
                    if (tvWorker.getText().toString().length() == 0) {
                        listParam.add(new ItemParam("UIDMasterReceptionist", ""));
                    } else {
                        listParam.add(new ItemParam("UIDMasterReceptionist", itemWorker.id));
                    }

                    listParam.add(new ItemParam("Source", "MOBILE"));

                    //Для промо акций приложения
                    listParam.add(new ItemParam("UIDTemplate", ""));
                    // The promotion template is added only when the saved flag is exactly "true".
                    // It comes after the empty UIDTemplate and before the token, so both are
                    // covered by it.
                    if (SaveData.load(ActivityRepairWorker.this, "eurorepar_key_is_promotion_use")
                            .equals("true")) {
                        listParam.add(new ItemParam("UIDTemplate",
                                SaveData.load(ActivityRepairWorker.this, "eurorepar_key_promotion_text_1\u0441")));
                    }

                    // As in getAcceptors, the token is computed over every param above it and must
                    // stay last.
                    listParam.add(new ItemParam("token", Request.findMD5(listParam)));

                    itemRequest.requestParams = listParam;
                    itemRequest.answerRequest = Request.postRequest(
                            itemRequest.requestUrl, itemRequest.requestParams);

                    // The parse runs on the UI thread because it may finish the activity or show
                    // dialogs.
                    ActivityRepairWorker.this.runOnUiThread(new Runnable() {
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
     * Reads "ResultRequest" from the answer. "OK" in any case finishes with result 100. Any other
     * value shows a retry message. A JSON problem sends an error report that keeps the form
     * visible.
     */
    private void parseSendRepairRequest() {
        Log.w("ActivityRepairWorker", "parseSendRepairRequest(): " +
                "Отправление заявки на ремонт");
        Log.w("ActivityRepairWorker", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            String message = "Возникли проблемы при выполнении запроса, " +
                    "повторите действие еще раз";
            showMessageBtn(1, message);
        } else {
            try {
                JSONObject jo = new JSONObject(itemRequest.answerRequest);

                String resultRequest = jo.getString("ResultRequest");
                // The result code 100 is set before finish, so the caller receives it. The
                // right-to-left transition is then applied to the closing screen.
                if (resultRequest.equalsIgnoreCase("OK")) {
                    //Заявка была успешно отправлена
                    setResult(100);
                    finish();
                    CustomIntent.customType(this, "right-to-left");
                } else {
                    // The progress panel is cleared only on this path and on errors; on success
                    // the activity closes instead.
                    stopProgress();
                    String message = "Проблемы при отправлении заявки, попробуйте повторить запрос " +
                            "через несколько минут";
                    showMessageBtn(1, message);
                }
            } catch (Exception e) {
                e.printStackTrace();

                stopProgress();
                // true keeps the form visible after the report, so the user can try sending again.
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Posts a description of the failed itemRequest (app, screen, log, method, URL, params, full
     * link and answer) to the error endpoint. isShowUi is passed on to the parse to decide whether
     * the form stays visible. With no connection, only the internet message shows.
     */
    private void reportErrorRequest(boolean isShowUi) {
        Log.w("ActivityRepairWorker", "reportErrorRequest(): " +
                "Отчет об ошибке выполнения запроса");

        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only itemErrorReportRequest is written here; itemRequest is only read, so
                    // the details of the failed call are kept for the message built in the parse.
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.service.example/errors_clients/";

                    ArrayList<ItemParam> listParam = new ArrayList<>();
                    listParam.add(new ItemParam("application_name", itemRequest.appName));
                    listParam.add(new ItemParam("window_name", itemRequest.activityName));
                    listParam.add(new ItemParam("info", itemRequest.requestLog));
                    listParam.add(new ItemParam("method", itemRequest.requestName));
                    listParam.add(new ItemParam("url", itemRequest.requestUrl));
                    listParam.add(new ItemParam("params", itemRequest.getRequestParams()));
                    listParam.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    listParam.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token covers all eight report fields above it and is added last, as in
                    // the other requests.
                    listParam.add(new ItemParam("token", Request.findMD5(listParam)));

                    itemErrorReportRequest.requestParams = listParam;
                    itemErrorReportRequest.answerRequest = Request.postRequest(
                            itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    ActivityRepairWorker.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Shows one error dialog whatever happens: a report-sent message when "success" is "1",
     * otherwise a report-failed message. When isShowUi is false, both panels are then hidden,
     * whatever the report answer was.
     */
    private void parseReportErrorRequest(boolean isShowUi) {
        Log.w("ActivityRepairWorker", "parseReportErrorRequest(): " +
                "Отчет об ошибке выполнения запроса");
        Log.w("ActivityRepairWorker", itemErrorReportRequest.getAllData());

        // The same failure string as in the other parses, checked against the report's own answer.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            String message = "Возникли проблемы при выполнении запроса, " +
                    "повторите действие еще раз";
            showMessageBtn(1, message);
        } else {
            try {
                stopProgress();

                JSONObject jo = new JSONObject(itemErrorReportRequest.answerRequest);
                // Only the string "1" counts as success. A missing "success" key throws and ends
                // in the catch, which shows the same message as a failed report.
                boolean isSuccess = jo.getString("success").equals("1");
                if (isSuccess) {
                    String message = "Ошибка при \"" + itemRequest.requestLog + "\". " +
                            "О данной ошибке разработчику был отправлен отчет, " +
                            "попробуйте повторить действие через некоторое время";
                    showMessageBtn(1, message);
                } else {
                    String message = "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                            "Возникли проблемы при создании отчета об ошибке выполнения запроса, " +
                            "попробуйте повторить действие через некоторое время " +
                            "или свяжитесь с нашими операторами";
                    showMessageBtn(1, message);
                }
            } catch (Exception e) {
                e.printStackTrace();

                stopProgress();
                String message = "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                        "Возникли проблемы при создании отчета об ошибке выполнения запроса, " +
                        "попробуйте повторить действие через некоторое время " +
                        "или свяжитесь с нашими операторами";
                showMessageBtn(1, message);
            }
        }

        // Runs after the message in every branch, so a failed worker fetch never leaves a form
        // without workers on screen.
        if (!isShowUi) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm sheet that shows every choice before sending. OK sends the request unless the saved
     * phone matches the blocked number, and closes the sheet in both cases.
     */
    private void bottomSheetAcceptRequest() {
        final BottomSheetDialog dialog = new BottomSheetDialog(
                this,
                R.style.BottomSheetDialogTheme
        );
        View view = LayoutInflater.from(getApplicationContext())
                .inflate(
                        R.layout.bottom_sheet_accept_work,
                        null
                );

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWorker.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWorker.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                dialog.dismiss();
            }
        });

        TextView tvBonusCard = view.findViewById(R.id.tvBonusCard);
        TextView tvCar = view.findViewById(R.id.tvCar);
        TextView tvAddress = view.findViewById(R.id.tvAddress);
        TextView tvWork = view.findViewById(R.id.tvWork);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvWorkerAccept = view.findViewById(R.id.tvWorkerAccept);

        // The texts come from the fields filled by getData, plus itemWorker from this screen.
        tvBonusCard.setText("№ " + itemBonusCard.number);
        tvCar.setText(itemCar.mark + ", " + itemCar.model);
        tvAddress.setText(city + ", " + itemAddress.name);
        tvWork.setText(workDescription);

        // Expects chooseDate as yyyy-MM-dd and shows it as dd.MM.yyyy: "2000-01-01" becomes
        // "01.01.2000, 09:00:00" with the default time.
        String[] dateArray = chooseDate.toString().split("-");
        tvDate.setText(dateArray[2] + "." + dateArray[1] + "." + dateArray[0] +
                ", " + chooseTime);

        // The same empty-label test as in sendRepairRequest, so the sheet and the request agree on
        // whether a worker was chosen.
        if (tvWorker.getText().toString().length() == 0) {
            tvWorkerAccept.setText("Мастер не указан");
        } else {
            tvWorkerAccept.setText(itemWorker.name);
        }

        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWorker.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWorker.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                // A saved phone containing this digit string gets a warning that sending to the
                // working database is not available for this login, and nothing is posted. Any
                // other phone records the order events and sends.
                if (!SaveData.load(ActivityRepairWorker.this, "eurorepar_key_phone").contains("0123456789")) {
                    AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                            AppMetricaRequest.EVENTS,
                            AppMetricaRequest.REPAIR_103);
                    AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                            AppMetricaRequest.ALL_REPAIR_103);
                    MyTarget.addEvent(ActivityRepairWorker.this,
                            MyTarget.EVENTS,
                            MyTarget.REPAIR_103);
                    MyTarget.addOneEvent(ActivityRepairWorker.this,
                            MyTarget.ALL_REPAIR_103);

                    AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                            AppMetricaRequest.EVENTS,
                            AppMetricaRequest.CLICK_TO_ORDER);
                    AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                            AppMetricaRequest.ALL_CLICK_TO_ORDER);
                    MyTarget.addEvent(ActivityRepairWorker.this,
                            MyTarget.EVENTS,
                            MyTarget.CLICK_TO_ORDER);
                    MyTarget.addOneEvent(ActivityRepairWorker.this,
                            MyTarget.ALL_CLICK_TO_ORDER);

                    sendRepairRequest();
                } else {
                    String text = "Вами был выполнен вход в аккаунт по тестовому номеру телефона, " +
                            "поэтому отправка данных в рабочую базу для вас недоступна";
                    showMessageBtn(2, text);
                }

                // The sheet closes on both branches; the progress panel or the warning dialog
                // takes over.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Captures the device's current date and time as zero-padded strings, plus the network type
     * name. These are saved later by saveChooseData.
     */
    private void setStartDate() {
        long startTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        // Each part below is padded to two digits: day 5 becomes "05", and 12 stays "12".
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String strDay = "";
        if (day < 10) {
            strDay += "0" + day;
        } else {
            strDay += day;
        }

        // Calendar.MONTH counts from 0, so 1 is added: the value 2 becomes "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        String strMonth = "";
        if (month < 10) {
            strMonth += "0" + month;
        } else {
            strMonth += month;
        }

        int year = calendar.get(Calendar.YEAR);

        // Hours, minutes and seconds are read from the Date built from the same instant, so they
        // match the day and month above.
        int hour = calendar.getTime().getHours();
        String strHour = "";
        if (hour < 10) {
            strHour += "0" + hour;
        } else {
            strHour += hour;
        }

        int minute = calendar.getTime().getMinutes();
        String strMinute = "";
        if (minute < 10) {
            strMinute += "0" + minute;
        } else {
            strMinute += minute;
        }

        int second = calendar.getTime().getSeconds();
        String strSecond = "";
        if (second < 10) {
            strSecond += "0" + second;
        } else {
            strSecond += second;
        }

        // Gives HH:mm:ss and yyyy-MM-dd; for example, hour 9, minute 7 and second 3 give
        // "09:07:03".
        time = strHour + ":" + strMinute + ":" + strSecond;
        date = year + "-" + strMonth + "-" + strDay;

        Log.w("ActivityRepairWorker", "Полученные время и дата с устройства" +
                " ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);

        // Captured together with the time so the saved network type matches the moment this screen
        // opened.
        internetTypeName = Request.getInternetTypeName(this);
        Log.w("ActivityRepairWorker", "Тип сети интернет: " + internetTypeName);
    }

    /**
     * Saves the device timestamp, the network type and the selected worker under this screen's
     * keys, then reads each back into the log.
     */
    private void saveChooseData() {
        SaveData.save(this, "eurorepar_key_activity_repair_worker_time", time);
        SaveData.save(this, "eurorepar_key_activity_repair_worker_date", date);
        SaveData.save(this, "eurorepar_key_activity_repair_worker_internet_type_name", internetTypeName);
        // Saves itemWorker in string form; with no pick this is the string form of the constructor
        // defaults.
        SaveData.save(this, "eurorepar_key_activity_repair_worker_worker", itemWorker.itemToString());

        Log.w("ActivityRepairWorker", "*** Проверка после сохранения");
        Log.w("ActivityRepairWorker", "KEY_ACTIVITY_REPAIR_WORKER_TIME: " +
                SaveData.load(this, "eurorepar_key_activity_repair_worker_time"));
        Log.w("ActivityRepairWorker", "KEY_ACTIVITY_REPAIR_WORKER_DATE: " +
                SaveData.load(this, "eurorepar_key_activity_repair_worker_date"));
        Log.w("ActivityRepairWorker", "KEY_ACTIVITY_REPAIR_WORKER_INTERNET_TYPE_NAME: " +
                SaveData.load(this, "eurorepar_key_activity_repair_worker_internet_type_name"));
        Log.w("ActivityRepairWorker", "KEY_ACTIVITY_REPAIR_WORKER_WORKER: " +
                SaveData.load(this, "eurorepar_key_activity_repair_worker_worker"));
    }

    /**
     * Builds a custom alert whose title text and colors depend on typeMessage: 0 success, 1 error,
     * 2 warning, 3 internet. Other values leave the layout's own title and colors.
     */
    private void showMessageBtn(int typeMessage, String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.alert_dialog_btn,
                null
        );

        // Not cancelable, so back and outside taps do nothing and only the OK button closes it.
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (typeMessage) {
            case 0: //Успешное выполнение
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_ok_background));

                btnOk.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1: //При появлении ошибки в логике кода
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_error_background));

                btnOk.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2: //Предупрежение в действиях пользователя
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_warning_background));

                btnOk.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3: //Проблемы при выполнении Internet запроса
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_internet_background));

                btnOk.setBackground(getResources()
                        .getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        builder.setView(view);
        AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityRepairWorker.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWorker.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWorker.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWorker.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();
            }
        });

        // A color of 0 makes the window background transparent, so only the inflated layout's own
        // background shows.
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alert.show();
    }

    /**
     * Checks the connection through Request.isOnline and shows the type-3 message when offline.
     * Callers only need to handle the returned flag.
     */
    private boolean checkInternet() {
        boolean isConnect = Request.isOnline(this);

        if (!isConnect) {
            String message = "Отсутствует подключение к интернету, " +
                    "восстановите соединение и повторите действие еще раз";
            showMessageBtn(3, message);
        }

        return isConnect;
    }

    /**
     * Records the click events, lets the superclass handle back, then applies the right-to-left
     * transition.
     */
    @Override
    public void onBackPressed() {
        AppMetricaRequest.addEvent0(this,
                AppMetricaRequest.EVENTS,
                AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this,
                AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this,
                MyTarget.EVENTS,
                MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this,
                MyTarget.ALL_CLICK_TO_VIEW);

        super.onBackPressed();

        CustomIntent.customType(this, "right-to-left");
    }
}
