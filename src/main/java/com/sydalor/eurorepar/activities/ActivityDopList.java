/*
 * Runs the additional-equipment step of a multi-screen flow. It loads equipment categories for a
 * saved car model from a POST endpoint, lets the user filter them, opens a bottom sheet of items
 * for a chosen category and keeps a basket of chosen items with per-item counts. Each network call
 * runs on a plain background thread that fills the shared itemRequest, then hands off to a
 * matching parse method on the UI thread through runOnUiThread. Parse failures send an error
 * report through a second request object. Next requires a non-empty basket, saves the choices and
 * starts ActivityDopWork for a result.
 */
package com.sydalor.eurorepar.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemDop;
import com.sydalor.eurorepar.adapters.AdapterItemDopBasket;
import com.sydalor.eurorepar.adapters.AdapterItemDopCategory;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemCar;
import com.sydalor.eurorepar.items.ItemDop;
import com.sydalor.eurorepar.items.ItemWork;

import java.util.ArrayList;
import java.util.Calendar;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for btnBack and btnNext, so both buttons go through the single
 * onClick switch below.
 */
public class ActivityDopList extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; only equality
     * between the two uses matters.
     */
    private final int ACTIVITY_REPAIR_WORK_FOR_RESULT = 3921;

    // AppMetrica initialize
    private Context context;
    /**
     * Both are used only to initialise the analytics helpers in onCreate, and only when neither is
     * null.
     */
    private Application application;
    // API
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest, which every catalogue call overwrites field by field.
     * reportErrorRequest reads the failed call's data from itemRequest while sending through this
     * object, so the report cannot clobber what it describes. Both placeholders are replaced in
     * onCreate before any request starts.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    // UI
    private TextView tvProgress, tvShoppingCount;
    private LinearLayout llProgress, llData, llBtns;
    private EditText etSearch;
    private ListView listView;
    private Button btnBack, btnNext;
    // Windows data
    private String time = "Значение по умолчанию", date = "Значение по умолчанию", internetTypeName = "Значение по умолчанию";
    /**
     * Placeholder until getData rebuilds it from storage. Every request reads modelUid from it, so
     * getData must run before the first request.
     */
    private ItemCar itemCar = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    /**
     * Full category list from the last catalogue parse, minus names starting with '#'. It is the
     * source the search filter copies from.
     */
    private ArrayList<ItemWork> loadingOperationItems = new ArrayList<>();
    /**
     * Collects the categories whose availability check returned something other than "{}".
     * checkBadDopItems swaps it in as the category list when the check loop ends.
     */
    private ArrayList<ItemWork> loadingOperationItemsAfterCheck = new ArrayList<>();
    /**
     * Filtered view bound to the category adapter. The search watcher clears and refills this same
     * instance instead of reassigning it, because the adapter keeps the reference it was built
     * with and click positions index into it.
     */
    private ArrayList<ItemWork> loadingOperationItemsShow = new ArrayList<>();
    // Остальные данные для этого окна
    private ArrayList<ItemDop> itemsDop = new ArrayList<>();
    /**
     * itemsDop holds the items of the category opened most recently. itemsDopInBasket holds the
     * chosen items, matched everywhere by name, each with a count of units. The item sheet may put
     * the very ItemDop object it displays into the basket, so the two lists can share objects.
     */
    private ArrayList<ItemDop> itemsDopInBasket = new ArrayList<>();
    /**
     * Position of the next category to check in the sequential availability loop. It is advanced
     * only in parseCheckDopItems and is never reset here.
     */
    private int currentCheckIndex = 0;

    /**
     * Order matters: the toolbar must be set as the support action bar before getSupportActionBar
     * is used, views must be found before startProgress touches them, and the car must be loaded
     * before the catalogue request reads its modelUid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dop_list);
        addToolbar();

        // AppMetrica initialize
        context = getApplicationContext();
        application = getApplication();
        // Analytics are initialised only when both objects are present; the click handlers later
        // call the same helpers without checking this.
        if (context != null && application != null) {
            AppMetricaRequest.init(this.context, this.application);
            MyTarget.init(this);
        }

        // Works only because addToolbar has already called setSupportActionBar; before that call
        // there is no toolbar-backed action bar.
        getSupportActionBar().setElevation(0);
        // Keeps the display awake while this window is visible, so the screen does not sleep
        // during long loads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // API (название приложения и название активити для логов)
        this.itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Доп. оборудование (ActivityDopList)");
        // Both request objects carry the app name and this screen's label; the error report copies
        // them out of itemRequest.
        this.itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Доп. оборудование (ActivityDopList)");
        // UI initialize
        initializeUi();
        // Start
        setStartDate();
        // getData is synchronous, so itemCar is ready before getDopCatalogs spawns its thread.
        getData();
        getDopCatalogs();

        // Показать сообщение помощи
        if (SaveData.load(this, "eurorepar_key_activity_dop_list_is_show_help").equals("false")) {
            // The flag is written before the dialog is shown, so the help appears once: only while
            // the stored value equals "false", and never again after this write.
            SaveData.save(this, "eurorepar_key_activity_dop_list_is_show_help", "true");
            showMessageHelpBtn(2);
        }
    }

    /**
     * Rebuilds the car from the serialised string stored under this key by an earlier screen; the
     * ItemCar constructor does the parsing.
     */
    private void getData() {
        // Модель авто
        this.itemCar = new ItemCar(SaveData.load(this, "eurorepar_key_fragment_dop_car"));
        Log.w("ActivityDopList", "itemCar: " + itemCar.itemToString());
    }

    /**
     * Wires the custom toolbar: back arrow, title, step subtitle, and the basket icon with its
     * unit counter.
     */
    private void addToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // ivBack
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // tvTitle
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Доп. оборудование");
        // tvSubTitle
        TextView tvSubTitle = toolbar.findViewById(R.id.tvSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        // Step indicator for this screen within the four-step flow.
        tvSubTitle.setText("2/4");
        // rlShopping
        RelativeLayout rlShopping = toolbar.findViewById(R.id.rlShopping);
        rlShopping.setVisibility(View.VISIBLE);
        rlShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Opens the basket sheet over the live basket list, so edits made there change the
                // basket directly.
                bottomSheetDopItemsInBasket(itemsDopInBasket);
            }
        });
        // tvShoppingCount
        this.tvShoppingCount = toolbar.findViewById(R.id.tvShoppingCount);
        // Starts at zero; updateBasketCount rewrites it after every basket change.
        this.tvShoppingCount.setText("0");
    }

    /**
     * Shows total units rather than distinct items. For example, a basket holding one item with
     * count 2 and another with count 3 shows "5".
     */
    private void updateBasketCount() {
        int count = 0;
        for (int i = 0; i < this.itemsDopInBasket.size(); i++) {
            count += this.itemsDopInBasket.get(i).count;
        }
        this.tvShoppingCount.setText(count + "");
    }

    /**
     * Finds the views used by the progress and data panels and routes both bottom buttons to
     * onClick.
     */
    private void initializeUi() {
        Log.w("ActivityDopList", "initializeUi(): " +
                "Инициализация пользовательского интерфейса");
        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
        etSearch = findViewById(R.id.etSearch);
        listView = findViewById(R.id.listView);
        llBtns = findViewById(R.id.llBtns);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Shows the loading panel in place of the data panel, with the label followed by "..." —
     * "Loading" becomes "Loading...".
     */
    private void startProgress(String name) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(name + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Reverses startProgress. It does not touch llBtns, whose visibility is driven by the search
     * filter.
     */
    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * Every click is logged to both analytics helpers before dispatch, whatever the button.
     */
    @Override
    public void onClick(View view) {
        // AppMetrica statistic EVENTS
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        // MyTarget statistic EVENTS
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Next proceeds only with at least one basket entry. The choices are saved before
                // the next screen starts so that it can read them from storage; with an empty
                // basket an error dialog is shown instead.
                if (this.itemsDopInBasket.size() > 0) {
                    // AppMetrica statistic GOALS
                    AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.DOP_301);
                    AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_DOP_301);
                    // MyTarget statistic GOALS
                    MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.DOP_301);
                    MyTarget.addOneEvent(this, MyTarget.ALL_DOP_301);

                    // Сохранить данные, которые выбрал пользователь
                    saveChooseData();
                    // Переходим далее
                    startNextActivity();
                } else {
                    showMessageBtn(1, "Для продолжения надо выбрать нужное доп. оборудование и добавить его в корзину");
                }
                break;
        }
    }

    /**
     * Requests the top-level category list for the car model. The flow is: progress on, POST on a
     * new thread, then parseGetDopCatalogs on the UI thread.
     */
    private void getDopCatalogs() {
        Log.w("ActivityDopList", "getDopCatalogs(): " +
                "Получение каталога доп. оборудования");
        // Проверка интернета
        if (checkInternet()) {
            startProgress("Получение каталога доп. оборудования");
            // postRequest blocks, so it runs off the main thread. Only the parse step, which
            // touches views, is posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getDopCatalogs()";
                    itemRequest.requestLog = "Получение каталога доп. оборудования";
                    itemRequest.requestUrl = "https://app.service.example/api.php";
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("get_additional_equipment", ""));
                    itemParams.add(new ItemParam("UIDModel", itemCar.modelUid));
                    // An empty folder UID asks for the root level; checkDopItems and getDopItems
                    // pass a category UID here instead.
                    itemParams.add(new ItemParam("UIDFolder", ""));
                    // findMD5 sees the list before the token is appended, so the token covers
                    // exactly the three preceding parameters, in that order.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    // The answer is read from the shared itemRequest field rather than passed
                    // along, so parseGetDopCatalogs depends on this thread having set it first.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseGetDopCatalogs();
                        }
                    });
                }
            }).start();
        } else {
            // When offline, checkInternet has already shown its dialog. Both panels are hidden,
            // leaving an empty screen with no list.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the "ServiceOperation" array into categories, binds them to the list with a click
     * handler that loads the chosen category, and attaches the search filter. A post failure shows
     * an error dialog. Any JSON or parsing exception sends an error report with isDopItems false,
     * which hides the panels afterwards.
     */
    private void parseGetDopCatalogs() {
        Log.w("ActivityDopList", "parseGetDopCatalogs(): " +
                "Получение каталога доп. оборудования");
        Log.w("ActivityDopList", itemRequest.getAllData());

        // Compares against the fixed error text treated as a failed post; no JSON is attempted in
        // that case.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                // Expects an array here; a single object under this key would throw and fall into
                // the catch.
                JSONArray jsonArray = jsonObject.getJSONArray("ServiceOperation");

                // Очистить список
                loadingOperationItems.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                    String uid = jsonObjectItem.getString("UID");
                    String name = jsonObjectItem.getString("Name");
                    String isFolder = jsonObjectItem.getString("IsFolder");

                    // Entries whose name starts with '#' are dropped. An empty Name makes charAt
                    // throw, which ends up in the catch and the error report.
                    if (!(name.charAt(0) + "").equalsIgnoreCase("#")) {
                        loadingOperationItems.add(new ItemWork(uid, name));
                    }
                }

                // Вывожу список
                this.loadingOperationItemsShow = new ArrayList<>(loadingOperationItems);
                // The adapter gets a fresh copy of the full list, so filtering never removes
                // entries from loadingOperationItems.
                final AdapterItemDopCategory adapter = new AdapterItemDopCategory(ActivityDopList.this, loadingOperationItemsShow);
                // position indexes the filtered list currently shown, not the full list.
                adapter.setCallbackListener(new AdapterItemDopCategory.OnCallbackListener() {
                    @Override
                    public void onItemDopClick(int position) {
                        // Запрос на получение доп. оборудования из выбранной категории
                        getDopItems(loadingOperationItemsShow.get(position));
                    }
                });
                listView.setAdapter(adapter);

                // EditText search
                etSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Case-insensitive substring match rebuilt from the full list on every
                        // edit. Searching "abs" keeps "ABS sensor" but not "Alarm"; an empty query
                        // restores every category.
                        String search = s.toString();
                        loadingOperationItemsShow.clear();

                        if (search.length() == 0) {
                            loadingOperationItemsShow.addAll(loadingOperationItems);
                        } else {
                            for (int i = 0; i < loadingOperationItems.size(); i++) {
                                if (loadingOperationItems.get(i).name.toLowerCase().contains(search.toLowerCase())) {
                                    loadingOperationItemsShow.add(loadingOperationItems.get(i));
                                }
                            }
                        }

                        // The bottom buttons are hidden while nothing matches and return as soon
                        // as something does.
                        if (loadingOperationItemsShow.size() > 0) {
                            llBtns.setVisibility(View.VISIBLE);
                        } else {
                            llBtns.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                reportErrorRequest(false);
            }
        }
    }

    /**
     * One step of a sequential availability check. Each call checks the category at
     * currentCheckIndex; the check's parse increments the index and calls back here. Once the
     * index reaches the list size, the category list is replaced by the categories that passed,
     * and the adapter and search are rebound. With three categories where the second answers "{}",
     * the list ends up as the first and third. The loop assumes the index starts at 0 and the
     * passed list starts empty.
     */
    private void checkBadDopItems() {
        if (currentCheckIndex < loadingOperationItems.size()) {
            // Проверяем следующую категорию
            checkDopItems(loadingOperationItems.get(currentCheckIndex));
        } else {
            // The progress panel stays up across the whole chain and is hidden only here or on a
            // failure.
            stopProgress();

            // Проверка категорий завершена
            this.loadingOperationItems = new ArrayList<>(loadingOperationItemsAfterCheck);
            // Rebinding is needed because the old adapter still holds the previous show list
            // instance.
            this.loadingOperationItemsShow = new ArrayList<>(loadingOperationItems);
            final AdapterItemDopCategory adapter = new AdapterItemDopCategory(ActivityDopList.this, loadingOperationItemsShow);
            adapter.setCallbackListener(new AdapterItemDopCategory.OnCallbackListener() {
                @Override
                public void onItemDopClick(int position) {
                    // Запрос на получение доп. оборудования из выбранной категории
                    getDopItems(loadingOperationItemsShow.get(position));
                }
            });
            listView.setAdapter(adapter);

            // EditText search
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String search = s.toString();
                    loadingOperationItemsShow.clear();

                    if (search.length() == 0) {
                        loadingOperationItemsShow.addAll(loadingOperationItems);
                    } else {
                        for (int i = 0; i < loadingOperationItems.size(); i++) {
                            if (loadingOperationItems.get(i).name.toLowerCase().contains(search.toLowerCase())) {
                                loadingOperationItemsShow.add(loadingOperationItems.get(i));
                            }
                        }
                    }

                    if (loadingOperationItemsShow.size() > 0) {
                        llBtns.setVisibility(View.VISIBLE);
                    } else {
                        llBtns.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Queries one category with its folder UID. If offline, no request is sent and the check chain
     * stops at this index.
     */
    private void checkDopItems(ItemWork itemDopCatalog) {
        Log.w("ActivityDopList", "checkDopItems(): " +
                "Проверка наличия доп. оборудования из каталога");
        // Проверка интернета
        if (checkInternet()) {
            // The index is shown before it is incremented, so the first category reads as 0 of N.
            startProgress("Проверка наличия доп. оборудования\nиз каталога " + currentCheckIndex + " из " + loadingOperationItems.size());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "checkDopItems()";
                    itemRequest.requestLog = "Проверка наличия доп. оборудования из каталога " + currentCheckIndex + " из " + loadingOperationItems.size();
                    itemRequest.requestUrl = "https://app.service.example/api.php";
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("get_additional_equipment", ""));
                    itemParams.add(new ItemParam("UIDModel", itemCar.modelUid));
                    itemParams.add(new ItemParam("UIDFolder", itemDopCatalog.uid));
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The category is captured by the closure so the parse step knows
                            // which one to keep.
                            parseCheckDopItems(itemDopCatalog);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Treats any answer other than exactly "{}" as a category with equipment; the body is not
     * parsed as JSON. A post failure shows a dialog without incrementing, so the chain stops
     * there.
     */
    private void parseCheckDopItems(ItemWork itemDopCatalog) {
        Log.w("ActivityDopList", "parseCheckDopItems():" +
                "Проверка наличия доп. оборудования из каталога " + currentCheckIndex + " из " + loadingOperationItems.size());
        Log.w("ActivityDopList", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                if (!itemRequest.answerRequest.equals("{}")) {
                    loadingOperationItemsAfterCheck.add(itemDopCatalog);
                }
                // Повышаем счетчик проверки
                currentCheckIndex++;

                // Re-enters the loop, which either checks the next category or finishes.
                checkBadDopItems();
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Loads the items of the tapped category. The request is the same as checkDopItems, but the
     * result opens the item sheet.
     */
    private void getDopItems(ItemWork itemDopCatalog) {
        Log.w("ActivityDopList", "getDopItems(): " +
                "Получение доп. оборудования из каталога");
        // Проверка интернета
        if (checkInternet()) {
            startProgress("Получение доп. оборудования из каталога");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getDopItems()";
                    itemRequest.requestLog = "Получение доп. оборудования из каталога";
                    itemRequest.requestUrl = "https://app.service.example/api.php";
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("get_additional_equipment", ""));
                    itemParams.add(new ItemParam("UIDModel", itemCar.modelUid));
                    itemParams.add(new ItemParam("UIDFolder", itemDopCatalog.uid));
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseGetDopItems();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Parses a category's items and shows them in a sheet. An answer of "{}" means the category is
     * empty. "ServiceOperation" can hold a single object or an array, and searchInJson decides
     * which before parsing. Only entries with IsFolder "false" and a name not starting with '#'
     * are kept. Existing basket counts are copied onto the fresh items before the sheet opens; if
     * nothing survives the filters, a message is shown instead. Exceptions report with isDopItems
     * true, which leaves the category list visible.
     */
    private void parseGetDopItems() {
        Log.w("ActivityDopList", "parseGetDopItems(): " +
                "Получение доп. оборудования из каталога");
        Log.w("ActivityDopList", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();

                // An exact "{}" answer is checked before JSON parsing, since it contains no
                // "ServiceOperation" key to read.
                if (itemRequest.answerRequest.equals("{}")) {
                    showMessageBtn(1, "Для выбранной категории отсутствует список доп. оборудования");
                } else {
                    // itemsDop is cleared below only after the response parses as JSON, so a
                    // malformed answer leaves the previous items in place.
                    JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                    // Очистить
                    itemsDop.clear();

                    // Проверка: один элемент или массив
                    if (searchInJson(itemRequest.answerRequest, "\"ServiceOperation\":")) {
                        // Только для 1 элемента
                        JSONObject jsonObjectItem = jsonObject.getJSONObject("ServiceOperation");
                        // Single-object form: the server sends one item as an object instead of a
                        // one-element array.
                        String uid = jsonObjectItem.getString("UID");
                        String name = jsonObjectItem.getString("Name");
                        String isFolder = jsonObjectItem.getString("IsFolder");
                        String sum = jsonObjectItem.getString("Sum");

                        // Nested folders are skipped; only leaf items can be added to the basket.
                        if (isFolder.equals("false")) {
                            if (!(name.charAt(0) + "").equalsIgnoreCase("#")) {
                                itemsDop.add(new ItemDop(uid, name, sum));
                            }
                        }
                    } else {
                        // Для массива
                        JSONArray jsonArray = jsonObject.getJSONArray("ServiceOperation");
                        // Array form, with the same filters as the single-object branch.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                            String uid = jsonObjectItem.getString("UID");
                            String name = jsonObjectItem.getString("Name");
                            String isFolder = jsonObjectItem.getString("IsFolder");
                            String sum = jsonObjectItem.getString("Sum");

                            if (isFolder.equals("false")) {
                                if (!(name.charAt(0) + "").equalsIgnoreCase("#")) {
                                    itemsDop.add(new ItemDop(uid, name, sum));
                                }
                            }
                        }
                    }

                    // Открываем выбор
                    if (itemsDop.size() > 0) {
                        // Ищем в корзине
                        itemsDopInBasket();

                        // Просмотр результата
                        bottomSheetDopItems(itemsDop);
                    } else {
                        // Reached when every entry was a folder or '#'-prefixed.
                        showMessageBtn(1, "В данный момент оборудования выбранной категории нет в наличии");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Copies basket counts onto freshly parsed items by name, so the sheet opens with current
     * quantities. For example, if the basket holds "Mats" with count 2, the new "Mats" item gets
     * count 2 and inShopping "1". Items not in the basket keep their constructed values.
     */
    private void itemsDopInBasket() {
        for (int i = 0; i < itemsDop.size(); i++) {
            for (int j = 0; j < itemsDopInBasket.size(); j++) {
                if (itemsDop.get(i).name.equals(itemsDopInBasket.get(j).name)) {
                    itemsDop.get(i).inShopping = "1";
                    itemsDop.get(i).count = itemsDopInBasket.get(j).count;
                    // Names are treated as unique within the basket, so the first match wins.
                    break;
                }
            }
        }
    }

    /**
     * Item sheet for one category. Its plus and minus buttons change counts on the item objects
     * and mirror them into the basket by name, then refresh the toolbar counter and the list.
     */
    private void bottomSheetDopItems(ArrayList<ItemDop> itemDopList) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ActivityDopList.this, R.style.BottomSheetDialogTheme);
        View sheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_list_view, null);

        // A shallow copy: the search can change which items are shown, but count changes still
        // land on the ItemDop objects held in itemsDop and, where shared, in the basket.
        final ArrayList<ItemDop> itemsShow = new ArrayList<>(itemDopList);

        // Закрытие нижней панели
        ImageView ivClose = sheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });
        // Поиск
        EditText etSearch = sheetView.findViewById(R.id.etSearch);
        // ListView
        ListView listView = sheetView.findViewById(R.id.listView);
        // Positions in the callbacks index itemsShow, the filtered list, so they stay valid while
        // a search is active.
        final AdapterItemDop adapter = new AdapterItemDop(ActivityDopList.this, itemsShow);
        adapter.setCallbackListener(new AdapterItemDop.OnCallbackListener() {
            @Override
            public void onItemClickDopSub(int position) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Minus does nothing at zero, so counts never go negative.
                if (itemsShow.get(position).count > 0) {
                    // Убираем одну штуку из оборудование
                    itemsShow.get(position).count--;

                    // Обновляем корзину
                    for (int i = 0; i < itemsDopInBasket.size(); i++) {
                        // The basket entry takes the new count; at zero it is removed, so the
                        // basket never holds zero-count entries.
                        if (itemsDopInBasket.get(i).name.equals(itemsShow.get(position).name)) {
                            itemsDopInBasket.get(i).count = itemsShow.get(position).count;

                            if (itemsDopInBasket.get(i).count == 0) {
                                // Removal happens inside the loop, but the break right after it
                                // ends the loop, so no index is skipped.
                                itemsDopInBasket.remove(i);
                            }
                            break;
                        }
                    }

                    // Обновляем
                    updateBasketCount();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClickDopAdd(int position) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Plus always adds one unit. For example, a count of 0 becomes 1 and the item
                // enters the basket; a second press makes it 2 and updates the basket entry found
                // by name.
                int count = itemsShow.get(position).count;
                // Добавляем одну штуку в оборудование
                itemsShow.get(position).count = count + 1;

                // Надо проверить, есть ли этот товар в корзине
                boolean isFoundItemInBasket = false;

                // When the name is missing from the basket, the displayed object itself is
                // appended. The basket then shares that object with this sheet, so later count
                // edits here reach it even without the name lookup.
                for (int i = 0; i < itemsDopInBasket.size(); i++) {
                    // Если нашли в корзине
                    if (itemsDopInBasket.get(i).name.equals(itemsShow.get(position).name)) {
                        isFoundItemInBasket = true;
                        itemsDopInBasket.get(i).count = itemsShow.get(position).count;
                        break;
                    }
                }

                // Если не нашли в корзине
                if (!isFoundItemInBasket) {
                    // Добавляем в корзину
                    itemsDopInBasket.add(itemsShow.get(position));
                }

                // Обновляем
                updateBasketCount();
                adapter.notifyDataSetChanged();
            }

            // Row taps have no action; only plus and minus change anything.
            @Override
            public void onItemClickDop(int position) {
            }
        });
        listView.setAdapter(adapter);

        // EditText search
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();
                // Rebuilds the visible items from the full category list itemDopList, so clearing
                // the query brings back every item. Counts survive filtering because the same
                // objects are re-added.
                itemsShow.clear();

                if (search.length() == 0) {
                    itemsShow.addAll(itemDopList);
                } else {
                    for (int i = 0; i < itemDopList.size(); i++) {
                        if (itemDopList.get(i).name.toLowerCase().contains(search.toLowerCase())) {
                            itemsShow.add(itemDopList.get(i));
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Shown as a modal sheet; the activity keeps the basket state after it closes.
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Basket sheet. It shows total units and total price and lets the user step counts up or down
     * or delete a row. The displayed list is a shallow copy of the basket, so its entries are the
     * basket's own objects: changing a count here changes the basket without any name lookup. Only
     * removals need explicit work in both lists.
     */
    private void bottomSheetDopItemsInBasket(ArrayList<ItemDop> itemDopList) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ActivityDopList.this, R.style.BottomSheetDialogTheme);
        View sheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_basket, null);

        // Positions in the callbacks index this copy, which loses rows as their counts reach zero.
        final ArrayList<ItemDop> itemsShow = new ArrayList<>(itemDopList);

        // Закрытие нижней панели
        ImageView ivClose = sheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        // Total units for the header. For example, counts 2 and 1 give "(3)".
        int count = 0;
        for (int i = 0; i < itemsShow.size(); i++) {
            count += itemsShow.get(i).count;
        }

        // Price is the sum of count times cost, with cost parsed as a float, so every cost must be
        // a numeric string for Float.valueOf. For example, 2 × 1500 + 1 × 300 = 3300.0, shown as "
        // 3300.0 руб.".
        float price = 0f;
        for (int i = 0; i < itemsShow.size(); i++) {
            price += (Integer.valueOf(itemsShow.get(i).count) * Float.valueOf(itemsShow.get(i).cost));
        }

        // ListView
        ListView listView = sheetView.findViewById(R.id.listView);
        // tvItemsCount
        TextView tvItemsCount = sheetView.findViewById(R.id.tvItemsCount);
        tvItemsCount.setText("(" + count + ")");
        // tvItemsCost
        TextView tvItemsCost = sheetView.findViewById(R.id.tvItemsCost);
        tvItemsCost.setText(" " + price + " руб.");
        // Adapter
        final AdapterItemDopBasket adapter = new AdapterItemDopBasket(ActivityDopList.this, itemsShow);
        // Each handler recomputes both totals from scratch after its change, rather than adjusting
        // them by a delta.
        adapter.setCallbackListener(new AdapterItemDopBasket.OnCallbackListener() {
            @Override
            public void onItemClickDopSub(int position) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Only positive counts are decremented; when a count reaches zero the row leaves
                // both the basket (matched by name) and this list.
                if (itemsShow.get(position).count > 0) {
                    itemsShow.get(position).count--;

                    // Если количество стало равно 0
                    if (itemsShow.get(position).count == 0) {
                        // Удалить из корзины
                        for (int i = 0; i < itemsDopInBasket.size(); i++) {
                            if (itemsDopInBasket.get(i).name.equals(itemsShow.get(position).name)) {
                                // Removal is by name because this list and the basket have their
                                // own orders, so positions differ.
                                itemsDopInBasket.remove(i);
                                break;
                            }
                        }

                        // Удалить из открытого списка
                        itemsShow.remove(position);
                    }

                    // Количество
                    int count = 0;
                    // Recounted after any removal, so a deleted row no longer adds to the totals.
                    for (int i = 0; i < itemsShow.size(); i++) {
                        count += itemsShow.get(i).count;
                    }
                    // Обновляем
                    tvItemsCount.setText("(" + count + ")");
                    updateBasketCount();
                    adapter.notifyDataSetChanged();
                    // Итоговая цена
                    float price = 0f;
                    for (int i = 0; i < itemsShow.size(); i++) {
                        price += (Integer.valueOf(itemsShow.get(i).count) * Float.valueOf(itemsShow.get(i).cost));
                    }
                    // Обновляем
                    tvItemsCost.setText(" " + price + " руб.");
                }
            }

            @Override
            public void onItemClickDopAdd(int position) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Добавили
                itemsShow.get(position).count++;

                // Количество
                int count = 0;
                // Plus raises the shared object's count, so the basket and the toolbar counter
                // both see the new value.
                for (int i = 0; i < itemsShow.size(); i++) {
                    count += itemsShow.get(i).count;
                }
                // Обновляем
                tvItemsCount.setText("(" + count + ")");
                updateBasketCount();
                adapter.notifyDataSetChanged();
                // Итоговая цена
                float price = 0f;
                for (int i = 0; i < itemsShow.size(); i++) {
                    price += (Integer.valueOf(itemsShow.get(i).count) * Float.valueOf(itemsShow.get(i).cost));
                }
                // Обновляем
                tvItemsCost.setText(" " + price + " руб.");
            }

            // Forcing the count to 1 lets the minus path do the removal, so deletion also updates
            // the basket, the toolbar counter and both totals.
            @Override
            public void onItemDeleteDop(int position) {
                // Deleting a row is stepping its count down to 0
                itemsShow.get(position).count = 1;
                onItemClickDopSub(position);
            }
        });
        listView.setAdapter(adapter);

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Sends the failed request's details to the error endpoint on a background thread, then shows
     * the outcome in parseReportErrorRequest. isDopItems is passed through to decide whether the
     * panels are hidden afterwards. If offline, nothing is sent and the internet dialog is the
     * only feedback.
     */
    private void reportErrorRequest(boolean isDopItems) {
        Log.w("ActivityDopList", "reportErrorRequest(): " +
                "Отчет об ошибке выполнения запроса");
        // Проверка интернета
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.service.example/errors_clients/";
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    // Every field is read from itemRequest, which still holds the failed call
                    // because no other catalogue request has run since.
                    itemParams.add(new ItemParam("application_name", itemRequest.appName));
                    itemParams.add(new ItemParam("window_name", itemRequest.activityName));
                    itemParams.add(new ItemParam("info", itemRequest.requestLog));
                    itemParams.add(new ItemParam("method", itemRequest.requestName));
                    itemParams.add(new ItemParam("url", itemRequest.requestUrl));
                    itemParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    itemParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    itemParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token covers the eight report fields appended before it, in order.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemErrorReportRequest.requestParams = itemParams;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is captured from the enclosing call so the UI step knows
                            // which screen state to restore.
                            parseReportErrorRequest(isDopItems);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Turns the report answer into a dialog: "success" equal to "1" means the report was accepted
     * and cites the failed operation; anything else, or unparseable JSON, cites the report itself.
     */
    private void parseReportErrorRequest(boolean isDopItems) {
        Log.w("ActivityDopList", "parseReportErrorRequest(): " +
                "Отчет об ошибке выполнения запроса");
        Log.w("ActivityDopList", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
            // This early return also skips the panel-hiding step at the end, so a failed report
            // post leaves the data panel visible even after a catalogue failure.
            return;
        } else {
            try {
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String status = jsonObject.getString("success");
                // The success message names itemRequest's log, the operation that originally
                // failed, not the report.
                if (status.equals("1")) {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". " +
                            "О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                            "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                        "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }

        // After a catalogue failure there is no list to show, so both panels are hidden. After a
        // category failure the category list stays visible.
        if (!isDopItems) {
            // Убираем загрузку
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Records the device's local time and date as zero-padded strings, plus the network type.
     * saveChooseData stores all three when the user moves on.
     */
    private void setStartDate() {
        // Текущее время устройства
        long timeNow = System.currentTimeMillis();

        // Получаем текущую дату
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeNow);
        // Values below 10 get a leading zero, so day 5 becomes "05".
        String day = calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : "" + calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, hence the +1: index 2 becomes "03".
        String month = (calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1);
        String year = "" + calendar.get(Calendar.YEAR);
        // Hours, minutes and seconds come from the Date view of the same instant, in local time,
        // giving "HH:mm:ss".
        String hour = calendar.getTime().getHours() < 10 ? "0" + calendar.getTime().getHours() : "" + calendar.getTime().getHours();
        String minute = calendar.getTime().getMinutes() < 10 ? "0" + calendar.getTime().getMinutes() : "" + calendar.getTime().getMinutes();
        String second = calendar.getTime().getSeconds() < 10 ? "0" + calendar.getTime().getSeconds() : "" + calendar.getTime().getSeconds();

        // The date is laid out as year-month-day.
        this.time = hour + ":" + minute + ":" + second;
        this.date = year + "-" + month + "-" + day;
        Log.w("ActivityDopList", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: " + "время " + this.time + ", дата " + this.date);

        // The label comes from Request.getInternetTypeName and is stored as-is.
        this.internetTypeName = Request.getInternetTypeName(this);
        Log.w("ActivityDopList", "Тип сети интернет: " + this.internetTypeName);
    }

    /**
     * Persists the time, date, network type and basket under fixed keys for the next screen. It
     * then reads each key back only to log it.
     */
    private void saveChooseData() {
        // Сохранить данные, которые выбрал пользователь
        SaveData.save(this, "eurorepar_key_activity_dop_list_time", time);
        SaveData.save(this, "eurorepar_key_activity_dop_list_date", date);
        SaveData.save(this, "eurorepar_key_activity_dop_list_internet_type_name", internetTypeName);
        // КОРЗИНА
        ArrayList<ItemDop> itemsDopInBasketSplit = new ArrayList<>();
        // Expands the basket to one entry per unit: an item with count 3 becomes three copies,
        // each built by round-tripping through itemToString.
        for (int i = 0; i < this.itemsDopInBasket.size(); i++) {
            for (int j = 0; j < this.itemsDopInBasket.get(i).count; j++) {
                itemsDopInBasketSplit.add(new ItemDop(this.itemsDopInBasket.get(i).itemToString()));
            }
        }
        StringBuilder itemsDopInBasketSave = new StringBuilder();
        for (int i = 0; i < itemsDopInBasketSplit.size(); i++) {
            itemsDopInBasketSave.append(itemsDopInBasketSplit.get(i).itemToString());
            // The literal text "itemsDopInBasket" separates entries, with none after the last. For
            // example, A×2 and B×1 save as A, separator, A, separator, B.
            if (i != itemsDopInBasketSplit.size() - 1) {
                itemsDopInBasketSave.append("itemsDopInBasket");
            }
        }
        // An empty basket would save an empty string, but onClick only calls this with at least
        // one entry.
        SaveData.save(this, "eurorepar_key_activity_dop_list_items", itemsDopInBasketSave.toString());

        // Проверка сохранения
        Log.w("ActivityDopList", "*** Проверка после сохранения");
        // Read-back logging only; nothing depends on these values.
        Log.w("ActivityDopList", "KEY_ACTIVITY_DOP_LIST_TIME: " + SaveData.load(this, "eurorepar_key_activity_dop_list_time"));
        Log.w("ActivityDopList", "KEY_ACTIVITY_DOP_LIST_DATE: " + SaveData.load(this, "eurorepar_key_activity_dop_list_date"));
        Log.w("ActivityDopList", "KEY_ACTIVITY_DOP_LIST_INTERNET_TYPE_NAME: " + SaveData.load(this, "eurorepar_key_activity_dop_list_internet_type_name"));
        Log.w("ActivityDopList", "KEY_ACTIVITY_DOP_LIST_ITEMS: " + SaveData.load(this, "eurorepar_key_activity_dop_list_items"));
    }

    /**
     * Starts the next screen for a result so that onActivityResult can react to how it ended, then
     * plays the slide animation.
     */
    private void startNextActivity() {
        Intent intent = new Intent(ActivityDopList.this, ActivityDopWork.class);
        startActivityForResult(intent, ACTIVITY_REPAIR_WORK_FOR_RESULT);
        // Анимация перехода
        CustomIntent.customType(this, "left-to-right");
    }

    /**
     * A result of 100 from the next screen is passed up unchanged and this screen finishes too.
     * Any other result leaves this screen open with its basket intact.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REPAIR_WORK_FOR_RESULT) {
            if (resultCode == 100) {
                setResult(100);
                finish();
                // Анимация перехода
                CustomIntent.customType(this, "right-to-left");
            }
        }
    }

    /**
     * Decides whether the value after a key is an object (true) or an array (false) by scanning
     * characters. Text is accumulated while it is still contained in the key and dropped
     * otherwise. When it reaches the key's length, the next character decides the result. The key
     * passed in includes the colon, so this relies on no whitespace before the value:
     * {"ServiceOperation":{...}} gives true and {"ServiceOperation":[...]} gives false. Returns
     * false when the key is never found.
     */
    private boolean searchInJson(String json, String search) {
        boolean result = false;

        StringBuilder symbol = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            symbol.append((json.charAt(i) + ""));
            // Only prefixes shorter than the key are tested for containment; a partial match that
            // stops fitting is discarded.
            if (symbol.length() < search.length()) {
                if (!search.contains(symbol.toString())) {
                    symbol = new StringBuilder();
                }
            }
            // If the character after a full-length match is neither '{' nor '[', scanning
            // continues, and the text then grows past the key's length, so this test never fires
            // again.
            if (symbol.length() == search.length()) {
                // Объект после ключа - один элемент, массив - список
                if (((json.charAt(i + 1)) + "").equalsIgnoreCase("{")) {
                    result = true;
                    break;
                } else if (((json.charAt(i + 1)) + "").equalsIgnoreCase("[")) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Help dialog: a fixed layout whose title and colours are chosen by the what code. It is not
     * cancellable, so only OK closes it.
     */
    private void showMessageHelpBtn(int what) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn_dop_help, null);
        builder.setCancelable(false);
        // Поиск вьюшек
        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);
        // Смотрим тип
        switch (what) {
            // Codes 0 to 3 map to success, error, warning and internet styles; any other value
            // keeps the layout's defaults.
            case 0:
                // Цвет заголовка и кнопки
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                // Цвет заголовка и кнопки
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                // Цвет заголовка и кнопки
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:
                // Цвет заголовка и кнопки
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }
        builder.setView(view);

        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Closing the dialog is also counted as a click in both analytics helpers.
                finalAlert.cancel();
            }
        });
        // A transparent window background lets the layout's own shaped background show without the
        // default dialog frame.
        if (finalAlert.getWindow() != null) {
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        finalAlert.show();
    }

    /**
     * Same dialog scheme as the help dialog, plus a message body; code 1 is used for errors and
     * code 3 for connectivity.
     */
    private void showMessageBtn(int what, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancellable, so back and outside taps are ignored until OK is pressed.
        builder.setCancelable(false);
        // Поиск вьюшек
        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);
        // Смотрим тип
        switch (what) {
            case 0:
                // Цвет заголовка и кнопки
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                // Цвет заголовка и кнопки
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                // Цвет заголовка и кнопки
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:
                // Цвет заголовка и кнопки
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }
        builder.setView(view);

        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppMetrica statistic EVENTS
                AppMetricaRequest.addEvent0(ActivityDopList.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopList.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // MyTarget statistic EVENTS
                MyTarget.addEvent(ActivityDopList.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopList.this, MyTarget.ALL_CLICK_TO_VIEW);

                finalAlert.cancel();
            }
        });
        if (finalAlert.getWindow() != null) {
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        finalAlert.show();
    }

    /**
     * Besides returning the online state, this shows the internet dialog when offline. Callers
     * therefore only skip their work and show nothing of their own.
     */
    private boolean checkInternet() {
        if (Request.isOnline(this)) {
            return true;
        } else {
            // Code 3 selects the internet style.
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Shared by the toolbar arrow, btnBack and the system back button, so each is logged the same
     * way before leaving.
     */
    @Override
    public void onBackPressed() {
        // AppMetrica statistic EVENTS
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        // MyTarget statistic EVENTS
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        // Default back handling runs first; the reverse slide animation is applied after it.
        super.onBackPressed();
        // Анимация перехода
        CustomIntent.customType(this, "right-to-left");
    }
}
