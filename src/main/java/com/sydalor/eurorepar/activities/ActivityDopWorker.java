/*
 * Final step of a repair booking flow, shown as step "4/4". onCreate reads the earlier choices
 * from SaveData, then fetches the receptionist masters for the chosen territory on a background
 * thread. The user can pick a master, or a random one, in a bottom sheet and then confirm
 * everything in a second sheet. On confirmation, one repair request is posted for each basket
 * item, in order: currentSendCount advances only when the server answers OK, and the activity
 * finishes with result 100 once every item is accepted. Each network call fills the shared
 * ItemRequest fields on a worker thread and is parsed back on the UI thread. Any answer that fails
 * to parse is reported to a separate error endpoint.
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
import com.sydalor.eurorepar.items.ItemDop;
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the master field and the Back and Next buttons, and
 * onClick tells them apart by view id.
 */
public class ActivityDopWorker extends AppCompatActivity implements View.OnClickListener {

    // Дата и время на устройстве
    private String time = "Значение по умолчанию";
    /**
     * Device date in yyyy-MM-dd form. setStartDate fills it and time once in onCreate, and
     * saveChooseData stores both, so they record when the screen opened, not when Next was
     * pressed.
     */
    private String date = "Значение по умолчанию";

    // Тип интернета
    private String internetTypeName = "Значение по умолчанию";

    // Скидочная карта
    private ItemBonusCard itemBonusCard = new ItemBonusCard("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");

    // Автомобиль
    private ItemCar itemCar = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");

    // Дата записи на ремонт
    private String chooseDate = "2000-01-01";

    // Время записи на ремонт
    private String chooseTime = "09:00:00";

    // Город записи на ремонт
    private String city = "Значение по умолчанию";

    // Адрес записи на ремонт
    private ItemAddress itemAddress = new ItemAddress("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Sent to the server as the "Place" parameter. itemAddress is used separately: its uid selects
     * the masters and its name is shown in the confirmation sheet.
     */
    private String itemAddressPlace = "Значение по умолчанию";

    // Количество успешных отправлений дополнительной работы
    private int currentSendCount = 0;

    // Дополнительная работа в корзине
    private ArrayList<ItemDop> itemsDopInBasket = new ArrayList<>();
    /**
     * Human-readable list of basket items built in getData, shown under the total in the
     * confirmation sheet.
     */
    private StringBuilder stringBuilderDopList = new StringBuilder();

    // Общая сумма услуг
    private int resultCost = 0;

    // Список мастеров и работник
    private ArrayList<ItemWorker> itemsWorkers = new ArrayList<>();
    /**
     * Master last picked in the list sheet. It keeps these placeholders until a pick is made, and
     * it is only sent or shown when tvWorker has text.
     */
    private ItemWorker itemWorker = new ItemWorker("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");

    // Лист с ссылками загрузки из интернета
    private ArrayList<String> loading = new ArrayList<>();

    // Данные запроса
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Separate from itemRequest so that sending a report does not overwrite the failed request,
     * whose fields become the report's contents.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    // UI
    private LinearLayout llProgress, llData;
    /**
     * Label inside the progress block. startProgress writes its message here.
     */
    private TextView tvProgress;

    /**
     * Its text doubles as the "master chosen" flag: empty text means no master was picked, and
     * both the request and the confirmation sheet check this.
     */
    private TextView tvWorker;
    private Button btnBack, btnNext;

    // Контекст приложения и сами приложение
    private Context context;
    /**
     * Application and its context are kept only to hand to AppMetricaRequest.init.
     */
    private Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before addToolbar and initializeUi look up views by id.
        setContentView(R.layout.activity_dop_worker);

        addToolbar();

        // AppMetrica и MyTarget
        context = getApplicationContext();
        application = getApplication();

        // Analytics setup is skipped when either object is null.
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // Relies on addToolbar having called setSupportActionBar first; otherwise there is no
        // support action bar to adjust.
        getSupportActionBar().setElevation(0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // appName and the window label set here are later copied into error reports as
        // application_name and window_name.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Мастера (ActivityDopWorker)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Мастера (ActivityDopWorker)");

        // Views must be bound before getAcceptors, because getAcceptors calls startProgress, which
        // touches llProgress, tvProgress and llData.
        initializeUi();

        // Установка стартовых даты и времени
        setStartDate();

        // Получение данных
        getData();

        // Запускаем получение списка мастеров
        getAcceptors();
    }

    // ============================================================================== данные ======================================================================================

    private void getData() {
        // Получение данных

        // Скидочная карта
        itemBonusCard = new ItemBonusCard(SaveData.load(this, "eurorepar_key_last_bonus_card_use"));
        // Each item is rebuilt from the string that earlier screens saved under its key; the other
        // SaveData loads below follow the same pattern.
        Log.w("ActivityDopWorker", "itemBonusCard: " + itemBonusCard.itemToString());

        // Автомобиль
        itemCar = new ItemCar(SaveData.load(this, "eurorepar_key_fragment_dop_car"));
        Log.w("ActivityDopWorker", "itemCar: " + itemCar.itemToString());

        // Дата записи на ремонт
        chooseDate = SaveData.load(this, "eurorepar_key_activity_dop_work_date_choose");
        Log.w("ActivityDopWorker", "chooseDate: " + chooseDate);

        // Время записи на ремонт
        chooseTime = SaveData.load(this, "eurorepar_key_activity_dop_work_time_choose");
        Log.w("ActivityDopWorker", "chooseTime: " + chooseTime);

        // Город записи на ремонт
        city = SaveData.load(this, "eurorepar_key_activity_dop_work_city");
        Log.w("ActivityDopWorker", "city: " + city);

        // Адрес записи на ремонт
        itemAddress = new ItemAddress(SaveData.load(this, "eurorepar_key_activity_dop_work_address"));
        Log.w("ActivityDopWorker", "itemAddress: " + itemAddress.itemToString());

        // Loaded separately from itemAddress because the request sends this value, not the address
        // object.
        itemAddressPlace = SaveData.load(this, "eurorepar_key_activity_dop_work_address_place");
        Log.w("ActivityDopWorker", "itemAddressPlace: " + itemAddressPlace);

        // Дополнительные работы в корзине
        String[] temp = SaveData.load(this, "eurorepar_key_activity_dop_list_items").split("itemsDopInBasket");
        // The list and the text builder are reset before refilling, but resultCost is only added
        // to below.
        itemsDopInBasket.clear();
        stringBuilderDopList = new StringBuilder();

        // The stored text is split on the literal word "itemsDopInBasket", and each piece becomes
        // one ItemDop. An empty stored value still yields one piece, the empty string, because
        // String.split never returns an empty array for an empty input.
        for (int i = 0; i < temp.length; i++) {

            itemsDopInBasket.add(new ItemDop(temp[i]));
            // Each item adds two lines. For example, name "Oil" and cost "1200" give "Oil,\n- 1200
            // руб.\n".
            stringBuilderDopList.append(itemsDopInBasket.get(itemsDopInBasket.size() - 1).name + ",\n");
            stringBuilderDopList.append("- " + itemsDopInBasket.get(itemsDopInBasket.size() - 1).cost + " руб.\n");

            // A blank line separates items, but none follows the last one, so the text ends right
            // after the final price line.
            if (i != temp.length - 1) {
                stringBuilderDopList.append("\n");
            }

            // The cost is parsed as a float, and the compound assignment narrows the sum back to
            // int. For example, 0 + 350.5 stores 350, and 350 + 1200 stores 1550. A cost that is
            // not a number throws NumberFormatException, which is not caught here.
            resultCost += Float.valueOf(itemsDopInBasket.get(itemsDopInBasket.size() - 1).cost);
        }
    }

    // ============================================================================== верхней панели ======================================================================================

    private void addToolbar() {

        // This toolbar becomes the support action bar, which onCreate then reads.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed, so it records the same click
                // events and plays the same exit transition as the system back key.
                onBackPressed();
            }
        });

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Мастера");

        TextView tvSubTitle = toolbar.findViewById(R.id.tvSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        // Fixed step label: this screen is the fourth of four.
        tvSubTitle.setText("4/4");
    }

    // ============================================================================== UI ======================================================================================

    private void initializeUi() {

        Log.w("ActivityDopWorker", "initializeUi(): Инициализация пользовательского интерфейса");

        // Прогресс и основные данные

        llProgress = findViewById(R.id.llProgress);
        // Progress block and data block are shown one at a time by startProgress and stopProgress.
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);

        // Tapping the master field opens the master list sheet.
        tvWorker = findViewById(R.id.tvWorker);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);

        // Обработчики событий

        tvWorker.setOnClickListener(this);
        // All three listeners are this activity; onClick dispatches them by id.
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Shows the progress block with the message plus "...", and hides the data block. For example,
     * "Получение списка мастеров" is shown as "Получение списка мастеров...".
     */
    private void startProgress(String message) {

        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(message + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Reverses startProgress: hides the progress block and shows the data block again.
     */
    private void stopProgress() {

        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    // ============================================================================== обработчики событий ======================================================================================

    @Override
    public void onClick(View v) {

        // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Every click on these views is counted in both AppMetricaRequest and MyTarget before the
        // switch runs.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        switch (v.getId()) {

            case R.id.tvWorker:

                // Opens the sheet with whatever getAcceptors has loaded so far. Before the answer
                // arrives, or after an empty one, the list is empty.
                bottomSheetAllWorkers(itemsWorkers);
                break;

            case R.id.btnBack:

                onBackPressed();
                break;

            case R.id.btnNext:

                // Событие DOP_303
                AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.DOP_303);
                AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_DOP_303);

                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.DOP_303);
                // DOP_303 marks the Next press. The choices are saved before the confirmation
                // sheet opens, so they are stored even if the user closes it.
                MyTarget.addOneEvent(this, MyTarget.ALL_DOP_303);

                // Сохраняем данные
                saveChooseData();

                // Нижняя панель - подтверждение отправки заявки
                bottomSheetAcceptRequest();

                break;
        }
    }

    // ============================================================================== запрос всех мастеров ======================================================================================

    private void getAcceptors() {

        // Runs once from onCreate. The POST runs on a new thread, and the answer is handed to
        // parseGetAcceptors on the UI thread. When offline, checkInternet has already shown a
        // dialog and nothing is requested.
        Log.w("ActivityDopWorker", "getAcceptors(): Получение списка мастеров");

        // Проверим интернет
        if (checkInternet()) {

            // Начинаем процесс получения
            startProgress("Получение списка мастеров");

            // Запускаем поток
            new Thread(new Runnable() {
                // Runs off the UI thread. It writes the shared itemRequest fields, which
                // parseGetAcceptors reads after runOnUiThread.
                @Override
                public void run() {

                    // Данные
                    itemRequest.requestName = "getAcceptors()";
                    itemRequest.requestLog = "Получение списка мастеров";
                    // The same endpoint also serves the repair requests; the first parameter's key
                    // selects the operation.
                    itemRequest.requestUrl = "https://app.repair-service.example/api.php";

                    // Параметры запроса, токен считается по списку параметров
                    ArrayList<ItemParam> itemParams = new ArrayList<ItemParam>();
                    // The token is appended last, so findMD5 sees only get_acceptors and
                    // territoryUid. Any parameter added after the token is not included in it.
                    itemParams.add(new ItemParam("get_acceptors", ""));
                    // The territory uid comes from the address loaded in getData, which onCreate
                    // calls before this method.
                    itemParams.add(new ItemParam("territoryUid", itemAddress.uid));
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));

                    itemRequest.requestParams = itemParams;

                    // Выполняем POST запрос
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Переходим в основной поток
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Проверяем данные, полученные в результате запроса
                            parseGetAcceptors();
                        }
                    });
                }
            }).start();

        } else {

            // Offline case: both blocks are hidden, so only the no-internet dialog from
            // checkInternet remains.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the JSON answer into itemsWorkers. A failed POST shows an error dialog, and an answer
     * that does not parse is sent to reportErrorRequest.
     */
    private void parseGetAcceptors() {

        Log.w("ActivityDopWorker", "parseGetAcceptors(): Получение списка мастеров");

        Log.w("ActivityDopWorker", itemRequest.getAllData());

        // An answer equal to this fixed text is treated as a failed POST, not as JSON.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                // Завершаем процесс
                stopProgress();

                // Expects an object with an "Acceptor" array whose entries each have UID, Name and
                // PhotoLink. A missing key or a non-JSON body throws JSONException and lands in
                // the catch below.
                JSONObject bodyData = new JSONObject(itemRequest.answerRequest);

                JSONArray acceptors = bodyData.getJSONArray("Acceptor");

                // Cleared first so the list holds only the masters from this answer.
                itemsWorkers.clear();

                for (int i = 0; i < acceptors.length(); i++) {

                    // Информация по мастерам
                    JSONObject acceptor = acceptors.getJSONObject(i);

                    // UID мастера
                    String uid = acceptor.getString("UID");

                    // Имя мастера
                    String name = acceptor.getString("Name");

                    // Фото мастера
                    String photoLink = acceptor.getString("PhotoLink");

                    // An empty photo link is stored as the text "false".
                    if (photoLink.length() == 0) {
                        photoLink = "false";
                    }

                    // Masters keep the server's order, and list positions in the sheet index into
                    // this list.
                    itemsWorkers.add(new ItemWorker(uid, name, photoLink));
                }

                // Если пришел пустой список мастеров, тогда скрываем прогресс и блок с данными
                if (itemsWorkers.size() == 0) {
                    // With no masters, both blocks are hidden after stopProgress had shown the
                    // data block.
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.GONE);
                }

            } catch (Exception e) {

                e.printStackTrace();

                // Завершаем процесс
                stopProgress();

                // false tells the report flow to hide the data block when it ends, because no
                // master list was loaded.
                reportErrorRequest(false);
            }
        }
    }

    // ============================================================================== основные методы ======================================================================================

    // Список мастеров
    private void bottomSheetAllWorkers(ArrayList<ItemWorker> items) {

        // Объект нижней панели и её содержимое
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        // Builds and shows the master picker. Picking a row or pressing the random button sets
        // itemWorker and the tvWorker text, then closes the sheet.
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_worker_list_view, null);

        // The adapter gets its own list, but the copy is shallow: it holds the same ItemWorker
        // objects, so a bitmap that loadImage stores on an itemsWorkers entry is also seen through
        // itemsShow.
        ArrayList<ItemWorker> itemsShow = new ArrayList<>(items);

        // Кнопка перехода назад
        ImageView ivClose = bottomSheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
                AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Closing the sheet leaves the current master choice unchanged.
                bottomSheetDialog.dismiss();
            }
        });

        // Поиск
        EditText etSearch = bottomSheetView.findViewById(R.id.etSearch);
        // INVISIBLE hides the search field but keeps its space in the layout.
        etSearch.setVisibility(View.INVISIBLE);

        // Кнопка выбора случайного мастера
        Button btnRandomMaster = bottomSheetView.findViewById(R.id.btnRandomMaster);

        // Подготовка списка мастеров (отбор мастеров и адаптер списка мастеров)
        ListView lvWorkers = bottomSheetView.findViewById(R.id.listView);
        // The adapter reports row taps and row displays back through the callback set below.
        AdapterItemWorker adapterWorkers = new AdapterItemWorker(this, itemsShow);

        adapterWorkers.setCallbackListener(new AdapterItemWorker.OnCallbackListener() {

            @Override
            public void onItemClick(int position) {

                // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
                AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                // The position is used to index itemsWorkers directly. It matches the tapped row
                // because itemsShow is an unfiltered copy in the same order.
                itemWorker = itemsWorkers.get(position);

                // Setting the text is what marks a master as chosen for sendRepairRequest and the
                // confirmation sheet.
                tvWorker.setText(itemWorker.name);

                bottomSheetDialog.dismiss();
            }

            // Called for each row the adapter shows. A photo download starts only while isLoadLink
            // is "false", and loadImage sets it to "true" before downloading, so a row starts at
            // most one download under normal scrolling.
            @Override
            public void onShow(int position) {

                // Если загрузка фотографии ещё не начиналась
                if (itemsShow.get(position).isLoadLink.equals("false")) {

                    // Если фотография уже была загружена
                    if (itemsShow.get(position).bitmap != null) {

                        // Перерисовываем элемент списка
                        adapterWorkers.notifyDataSetChanged();
                        // The bitmap is already present, so the list is only redrawn to display
                        // it.
                        lvWorkers.invalidateViews();

                    } else {

                        // Запускаем поток на загрузку изображения
                        new Thread(new Runnable() {
                            // One thread per shown row. loadImage also skips a link that another
                            // thread is already downloading.
                            @Override
                            public void run() {

                                // Загрузим изображение
                                loadImage(position);

                                // Перейдем в основной поток
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Перерисовываем элемент списка
                                        adapterWorkers.notifyDataSetChanged();
                                        // Redraw on the UI thread so the row picks up the newly
                                        // stored bitmap.
                                        lvWorkers.invalidateViews();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        });

        // Adapter and callbacks must be set before the sheet is shown.
        lvWorkers.setAdapter(adapterWorkers);

        // Обработчик нажатия на кнопку выбора случайного мастера
        btnRandomMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
                AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                // The random pick needs a non-empty list. nextInt rejects a bound of 0, so with an
                // empty list nothing is picked.
                if (itemsWorkers.size() == 0) {
                    return;
                }
                // For example, with 3 masters, nextInt(3) returns 0, 1 or 2, which is always a
                // valid index.
                itemWorker = itemsWorkers.get(new Random().nextInt(itemsWorkers.size()));

                tvWorker.setText(itemWorker.name);

                bottomSheetDialog.dismiss();
            }
        });

        // Настройка нижней панели и её показ
        bottomSheetDialog.setContentView(bottomSheetView);
        // The content view must be set before show; the sheet uses R.style.BottomSheetDialogTheme.
        bottomSheetDialog.show();
    }

    /**
     * Runs on a background thread. The shared loading list, guarded by its own monitor, holds
     * links currently downloading. A link already in it, compared case-insensitively, makes this
     * call return at once; otherwise the link is claimed, the image is fetched outside the lock,
     * and the claim is released afterwards.
     */
    public void loadImage(final int position) {

        synchronized (loading) {
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemsWorkers.get(position).link)) {
                    return;
                }
            }

            // The link is claimed inside the same synchronized block as the check, so two threads
            // cannot both see it as free.
            loading.add(itemsWorkers.get(position).link);
        }
        // Set before the slow download so later onShow calls for this row skip starting another
        // thread.
        itemsWorkers.get(position).isLoadLink = "true";
        // A blocking network call. The result is stored on the shared ItemWorker and read by the
        // adapter after the redraw.
        itemsWorkers.get(position).bitmap = Request.loadImage(itemsWorkers.get(position).link);

        // Releases the claim under the lock so other threads can download the link again later.
        synchronized (loading) {
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemsWorkers.get(position).link)) {
                    loading.remove(i);
                }
            }
        }
    }

    // Отправка заявки на ремонт на сервер
    private void sendRepairRequest() {

        // Sends the basket item at currentSendCount. When currentSendCount has reached the basket
        // size, it instead finishes with result 100. Each OK answer increments the counter and
        // calls this method again, so the items go out strictly one after another.
        Log.w("ActivityDopWorker", "sendRepairRequest(): Отправление заявки на ремонт");

        // Проверяем интернет
        if (checkInternet()) {

            // Проверка на количество отправок
            if (currentSendCount < itemsDopInBasket.size()) {

                // Начинаем процесс отправки заявки на ремонт
                startProgress("Отправление заявки на ремонт " + currentSendCount);

                // Создание отдельного потока
                new Thread(new Runnable() {
                    // Runs off the UI thread and rebuilds itemRequest's fields for the current
                    // item before posting.
                    @Override
                    public void run() {

                        // URL и данные запроса
                        itemRequest.requestName = "sendRepairRequest()";
                        itemRequest.requestLog = "Отправление заявки на ремонт";
                        itemRequest.requestUrl = "https://app.repair-service.example/api.php";

                        // Параметры запроса, токен считается по списку параметров
                        ArrayList<ItemParam> itemParams = new ArrayList<ItemParam>();
                        itemParams.add(new ItemParam("service_request", ""));
                        itemParams.add(new ItemParam("TypeServiceRequest", ""));
                        // Name, last name and phone are read from SaveData at send time, not
                        // loaded in getData.
                        itemParams.add(new ItemParam("Name", SaveData.load(ActivityDopWorker.this, "eurorepar_key_name")));

                        itemParams.add(new ItemParam("LastName", SaveData.load(ActivityDopWorker.this, "eurorepar_key_lastname")));
                        itemParams.add(new ItemParam("CardNumber", itemBonusCard.number));
                        itemParams.add(new ItemParam("VIN", itemCar.vin));
                        itemParams.add(new ItemParam("CarMark", itemCar.markUid));
                        itemParams.add(new ItemParam("CarModel", itemCar.modelUid));

                        // Date and time are joined with "T", giving the form yyyy-MM-ddTHH:mm:ss
                        // from the two stored values.
                        itemParams.add(new ItemParam("DateTime", chooseDate + "T" + chooseTime));
                        itemParams.add(new ItemParam("Place", itemAddressPlace));
                        itemParams.add(new ItemParam("Reason", ""));
                        itemParams.add(new ItemParam("PhoneNumber", SaveData.load(ActivityDopWorker.this, "eurorepar_key_phone")));
                        // An empty master label means no master was picked, so an empty UID is
                        // sent instead of the placeholder id.
                        if (tvWorker.getText().toString().length() == 0) {
                            itemParams.add(new ItemParam("UIDMasterReceptionist", ""));
                        } else {
                            itemParams.add(new ItemParam("UIDMasterReceptionist", itemWorker.id));
                        }
                        itemParams.add(new ItemParam("Source", "MOBILE"));

                        // The only parameter that changes between the requests of one
                        // confirmation: the uid of the current basket item.
                        itemParams.add(new ItemParam("UIDTemplate", itemsDopInBasket.get(currentSendCount).uid));
                        // Appended last so the token covers every parameter above it.
                        itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));

                        itemRequest.requestParams = itemParams;

                        // Выполняем POST запрос
                        itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                        // Переходим в основной поток
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Проверяем данные, полученные в результате запроса
                                parseSendRepairRequest();
                            }
                        });
                    }
                }).start();

            } else {

                // Выход из окна
                setResult(100);
                // All items accepted: result 100 is set before finish so the calling activity
                // receives it.
                finish();
                // Exit animation for the finishing activity.
                CustomIntent.customType(this, "right-to-left");
            }
        }
    }

    /**
     * Checks the answer to one repair request. On OK it moves on to the next item; on a failed
     * POST or a non-OK result it stops with a dialog, and currentSendCount keeps pointing at the
     * item that was not accepted.
     */
    private void parseSendRepairRequest() {

        Log.w("ActivityDopWorker", "parseSendRepairRequest(): Отправление заявки на ремонт");

        Log.w("ActivityDopWorker", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                // Завершаем процесс
                stopProgress();

                // Expects an object with a "ResultRequest" string. Anything else throws into the
                // catch.
                JSONObject bodyData = new JSONObject(itemRequest.answerRequest);

                String resultRequest = bodyData.getString("ResultRequest");

                // The comparison ignores case. For example, with 3 items, OK answers move the
                // counter from 0 to 3, and the fourth call to sendRepairRequest finishes the
                // activity.
                if (resultRequest.equalsIgnoreCase("OK")) {

                    currentSendCount++;

                    sendRepairRequest();

                } else {

                    // Завершаем процесс
                    stopProgress();

                    // The counter is left unchanged, so pressing confirm again resends starting
                    // from this item.
                    showMessageBtn(1, "Проблемы при отправлении заявки, попробуйте повторить запрос через несколько минут");
                }

            } catch (Exception e) {

                e.printStackTrace();

                // Завершаем процесс
                stopProgress();

                // true keeps the data block visible after the report, because this screen's data
                // is still valid.
                reportErrorRequest(true);
            }
        }
    }

    // Отчет об ошибках выполнения запроса
    private void reportErrorRequest(boolean isShowComplete) {

        // Posts the details of the failed itemRequest to the error endpoint.
        // parseReportErrorRequest then shows the outcome. isShowComplete false means the data
        // block is hidden afterwards.
        Log.w("ActivityDopWorker", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        // Проверяем интернет
        if (checkInternet()) {

            // Начинаем процесс отправки отчета об ошибке
            startProgress("Отчет об ошибке выполнения запроса");

            // Создание отдельного потока
            new Thread(new Runnable() {
                // Fills itemErrorReportRequest only, so itemRequest keeps the failed request's
                // data for the message shown afterwards.
                @Override
                public void run() {

                    // URL и данные запроса
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.repair-service.example/errors_clients/";

                    // Параметры запроса, токен считается по списку параметров
                    ArrayList<ItemParam> itemParams = new ArrayList<ItemParam>();
                    // Every report field comes from itemRequest, the request that failed,
                    // including its answer.
                    itemParams.add(new ItemParam("application_name", itemRequest.appName));
                    itemParams.add(new ItemParam("window_name", itemRequest.activityName));
                    itemParams.add(new ItemParam("info", itemRequest.requestLog));
                    itemParams.add(new ItemParam("method", itemRequest.requestName));
                    itemParams.add(new ItemParam("url", itemRequest.requestUrl));
                    itemParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    itemParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    itemParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // Appended last so the token covers all eight report fields.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));

                    itemErrorReportRequest.requestParams = itemParams;

                    // Выполняем POST запрос
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    // Переходим в основной поток
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Проверяем данные, полученные в результате запроса
                            parseReportErrorRequest(isShowComplete);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Chooses the dialog after an error report. A failed POST and a report rejected by the server
     * both show a contact message. Only success "1" shows the message saying a report was sent.
     */
    private void parseReportErrorRequest(boolean isShowComplete) {

        Log.w("ActivityDopWorker", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");

        Log.w("ActivityDopWorker", itemErrorReportRequest.getAllData());

        // A failed report POST shows a general error.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            // The failed-POST branch hides the data block here because the block at the end of the
            // else branch does not run for it.
            if (isShowComplete == false) {
                llData.setVisibility(View.GONE);
            }
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                // Завершаем процесс
                stopProgress();

                JSONObject bodyData = new JSONObject(itemErrorReportRequest.answerRequest);

                // Expects an object with a "success" string; only the exact text "1" counts as
                // accepted.
                String success = bodyData.getString("success");

                if (success.equals("1")) {

                    // This message names the failed operation through itemRequest.requestLog. The
                    // other two messages name the report operation itself through
                    // itemErrorReportRequest.requestLog.
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен " +
                            "отчет, попробуйте повторить действие через некоторое время");

                } else {

                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке " +
                            "выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }

            } catch (Exception e) {

                e.printStackTrace();

                // Завершаем процесс
                stopProgress();

                // Same message as a rejected report, used when the report answer does not parse.
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке" +
                        " выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }

            // This runs in every outcome of the report except a failed POST, which hides the data
            // block in its own branch.
            if (isShowComplete == false) {

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }

    //
    // Нижнее окно - Подтверждение отправки заявки на ремонт
    //
    private void bottomSheetAcceptRequest() {

        // Объект нижней панели и её содержимое
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        // Fills a read-only summary from the fields loaded in getData and the chosen master. Only
        // its OK button starts sending.
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_accept_work_dop, null);

        // Кнопка перехода назад
        ImageView ivClose = bottomSheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
                AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        // Все представления с данными для проверки пользователем
        TextView tvBonusCard = bottomSheetView.findViewById(R.id.tvBonusCard);
        // Each summary view is looked up in the sheet's own layout, not in the activity.
        TextView tvCar = bottomSheetView.findViewById(R.id.tvCar);
        TextView tvAddress = bottomSheetView.findViewById(R.id.tvAddress);

        TextView tvWork = bottomSheetView.findViewById(R.id.tvWork);
        TextView tvDate = bottomSheetView.findViewById(R.id.tvDate);
        // This local tvWorker shadows the field. The check below uses this.tvWorker to read the
        // activity's master label.
        TextView tvWorker = bottomSheetView.findViewById(R.id.tvWorkerAccept);

        // Скидочная карта
        tvBonusCard.setText("№ " + itemBonusCard.number);

        // Автомобиль
        tvCar.setText(itemCar.mark + ", " + itemCar.model);

        // Адрес
        tvAddress.setText(city + ", " + itemAddress.name);

        // Дополнительные работы
        String text = "Суммарная стоимость: " + resultCost + " руб.\n\n";

        // The total comes first, then the item list. For example, a total of 1550 gives "Суммарная
        // стоимость: 1550 руб." followed by a blank line and the items.
        text += stringBuilderDopList.toString();

        tvWork.setText(text);

        // Дата и время
        String[] temp = chooseDate.toString().split("-");
        // The stored yyyy-MM-dd date is split on "-" and reordered as dd.MM.yyyy. A value with
        // fewer than three parts throws ArrayIndexOutOfBoundsException.
        tvDate.setText(temp[2] + "." + temp[1] + "." + temp[0] + ", " + chooseTime);

        // Мастер
        if (this.tvWorker.getText().toString().length() == 0) {
            // Shown when no master was picked, matching the empty UID sent in that case.
            tvWorker.setText("Мастер не указан");
        } else {
            tvWorker.setText(itemWorker.name);
        }

        // Нажатие пользователем на кнопку подтверждения отправки заявки на ремонт
        Button btnOk = bottomSheetView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
                AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                // The OK click is counted before the phone check, whatever its result.
                AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Проверка по тестовому номеру телефона для отключения отправки данных на сервер
                if (SaveData.load(ActivityDopWorker.this, "eurorepar_key_phone").contains("0123456789") == false) {

                    // Событие DOP_304
                    AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.DOP_304);
                    // DOP_304 and CLICK_TO_ORDER are recorded only when sending actually starts.
                    AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_DOP_304);

                    MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.DOP_304);
                    MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_DOP_304);

                    // Событие CLICK_TO_ORDER
                    AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_ORDER);
                    AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_ORDER);

                    MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_ORDER);
                    MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_ORDER);

                    // Отправление запроса на сервер, начиная с первой ещё не принятой заявки
                    sendRepairRequest();

                } else {

                    // Mode 2 is the warning style. Nothing is sent while the stored phone contains
                    // "0123456789".
                    showMessageBtn(2, "Вами был выполнен вход в аккаунт по тестовому номеру телефона, поэтому отправка данных в рабочую базу для вас недоступна");
                }

                // The sheet closes in both branches, so a progress block or dialog is what remains
                // on screen.
                bottomSheetDialog.dismiss();
            }
        });

        // Настройка нижней панели и её показ
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    // Установка стартовых значений даты и времени, типа интернета
    private void setStartDate() {

        // Дата или время на устройстве
        long date_current = System.currentTimeMillis();
        // Fills time, date and internetTypeName once, from the device clock and connection at
        // onCreate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date_current);

        String day;
        // Two-digit padding; for example, day 5 becomes "05" and day 17 stays "17".
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        String month;
        // Calendar months start at 0, so January is 0 and becomes "01" after the +1.
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (calendar.get(Calendar.MONTH) + 1);
        }

        String year = "" + calendar.get(Calendar.YEAR);

        String hour;
        // One variable is reused for hour, minute and second. getHours gives the 24-hour hour in
        // the device's time zone.
        int energy = calendar.getTime().getHours();
        if (energy < 10) {
            hour = "0" + energy;
        } else {
            hour = "" + energy;
        }

        String minute;
        energy = calendar.getTime().getMinutes();
        if (energy < 10) {
            minute = "0" + energy;
        } else {
            minute = "" + energy;
        }

        String second;
        energy = calendar.getTime().getSeconds();
        if (energy < 10) {
            second = "0" + energy;
        } else {
            second = "" + energy;
        }

        // For example, 9, 5 and 3 give "09:05:03"; the date is joined in year-month-day order.
        time = hour + ":" + minute + ":" + second;
        date = year + "-" + month + "-" + day;

        Log.w("ActivityDopWorker", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);

        // Тип интернет соединения
        internetTypeName = Request.getInternetTypeName(this);
        // Saved by saveChooseData along with the time and date.
        Log.w("ActivityDopWorker", "Тип сети интернет: " + internetTypeName);
    }

    /**
     * Stores the device time, date, network type and chosen master under this screen's keys.
     * Without a pick, the placeholder master is stored. The loads below only echo the saved values
     * to the log.
     */
    private void saveChooseData() {

        SaveData.save(this, "eurorepar_key_activity_dop_worker_time", time);
        SaveData.save(this, "eurorepar_key_activity_dop_worker_date", date);
        SaveData.save(this, "eurorepar_key_activity_dop_worker_internet_type_name", internetTypeName);
        SaveData.save(this, "eurorepar_key_activity_dop_worker_worker", this.itemWorker.itemToString());

        Log.w("ActivityDopWorker", "*** Проверка после сохранения");
        Log.w("ActivityDopWorker", "KEY_ACTIVITY_DOP_WORKER_TIME: " + SaveData.load(this, "eurorepar_key_activity_dop_worker_time"));
        Log.w("ActivityDopWorker", "KEY_ACTIVITY_DOP_WORKER_DATE: " + SaveData.load(this, "eurorepar_key_activity_dop_worker_date"));
        Log.w("ActivityDopWorker", "KEY_ACTIVITY_DOP_WORKER_INTERNET_TYPE_NAME: " + SaveData.load(this, "eurorepar_key_activity_dop_worker_internet_type_name"));
        Log.w("ActivityDopWorker", "KEY_ACTIVITY_DOP_WORKER_WORKER: " + SaveData.load(this, "eurorepar_key_activity_dop_worker_worker"));
    }

    /**
     * Shows a non-cancelable dialog whose title and button style depend on mode: 0 success, 1
     * error, 2 warning, 3 internet. Any other mode keeps the layout's defaults. Only the OK button
     * closes it.
     */
    private void showMessageBtn(int mode, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View view = layoutInflaterAndroid.inflate(R.layout.alert_dialog_btn, null);
        alertDialogBuilder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (mode) {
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

            case 3:

                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));

                break;
        }

        // The message is set the same way for every mode.
        tvMessage.setText(message);
        alertDialogBuilder.setView(view);

        // The dialog is created before the OK listener is attached so the listener can cancel it.
        AlertDialog alert = alertDialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
                AppMetricaRequest.addEvent0(ActivityDopWorker.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityDopWorker.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(ActivityDopWorker.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityDopWorker.this, MyTarget.ALL_CLICK_TO_VIEW);

                // cancel is the only way out, since setCancelable(false) blocks back presses and
                // outside taps.
                alert.cancel();
            }
        });

        if (alert.getWindow() != null) {
            // A transparent window background lets the layout's own drawables form the dialog's
            // look.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alert.show();
    }

    // ============================================================================== интернет ======================================================================================

    private boolean checkInternet() {

        // Besides returning the result, shows the mode 3 dialog when offline, so callers only need
        // to skip their work.
        if (Request.isOnline(ActivityDopWorker.this)) {
            return true;
        } else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    // ============================================================================== кнопка перехода назад ======================================================================================

    @Override
    public void onBackPressed() {

        // Нажатие пользователем на какое-то событие было (учитывается в AppMetrica и MyTarget)
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Every back action is counted in both AppMetricaRequest and MyTarget before leaving.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        super.onBackPressed();
        // The right-to-left transition runs after super.onBackPressed has started closing the
        // activity.
        CustomIntent.customType(this, "right-to-left");
    }
}
