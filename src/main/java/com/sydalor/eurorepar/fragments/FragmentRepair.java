/*
 * Runs the first step of booking a repair: it lets the user pick one of the cars saved on the
 * device, then opens the next booking screen and keeps a log of each finished booking. When the
 * view is created, it records the current date, time and network type, then registers the device
 * for push messages. Only after that chain finishes are the cars loaded into a filterable list.
 * Each completed booking is rebuilt from values stored under fixed keys, appended to a persisted
 * list and sent to a log endpoint one at a time. A failed log request is followed by a second
 * request that reports the failure. Network work runs on plain threads and returns to the UI
 * thread before any view is touched, and the progress panel and data panel are swapped while each
 * request is in flight.
 */
package com.sydalor.eurorepar.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.activities.ActivityRepairWork;
import com.sydalor.eurorepar.adapters.AdapterItemCarListView;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemAddress;
import com.sydalor.eurorepar.items.ItemBonusCard;
import com.sydalor.eurorepar.items.ItemCar;
import com.sydalor.eurorepar.items.ItemRepairRequest;
import com.sydalor.eurorepar.items.ItemWork;
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

/**
 * Every click, including the dialog's OK button, is counted in both analytics trackers before its
 * own action runs.
 */
public class FragmentRepair extends Fragment implements View.OnClickListener {
    private Context context;
    private Application application;

    /**
     * The text is set in initializeUi, but nothing in this class assigns the view itself, so it
     * must be assigned before onCreateView runs.
     */
    public TextView tvCarCount;
    /**
     * llProgress and llData are shown one at a time by startProgress and stopProgress; llAllEt is
     * looked up but not used afterwards.
     */
    private LinearLayout llProgress, llData, llAllEt, llOpenGarage;
    private TextView tvProgress;
    private EditText etSearch;
    private ListView listView;
    private Button btnNext;

    /**
     * Both request holders are rebuilt in onCreateView with the app name and screen name, so these
     * defaults are only seen before the view exists.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that an error report can read the failed request's name, URL,
     * parameters and answer without overwriting them.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * itemsCar holds every stored car; itemsCarShow holds the filtered subset that the list
     * adapter displays.
     */
    private ArrayList<ItemCar> itemsCar = new ArrayList<>();
    /**
     * The adapter keeps this same list object, so the filter must change its contents in place
     * rather than assigning a new list once the adapter exists.
     */
    ArrayList<ItemCar> itemsCarShow = new ArrayList<>();

    /**
     * This placeholder is never an element of itemsCarShow, so the contains check in onClick stays
     * false until a row has been chosen.
     */
    private ItemCar itemCarChoose = new ItemCar("Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию");

    /**
     * These three values are captured once by setStartDate when the view is created, and saved by
     * saveChooseData when Next is pressed.
     */
    private String time = "Значение по умолчанию";
    private String date = "Значение по умолчанию";
    private String internetTypeName = "Значение по умолчанию";

    /**
     * Only results that carry this request code are handled in onActivityResult.
     */
    private final int ACTIVITY_REPAIR_WORK_FOR_RESULT = 8492;

    /**
     * The in-memory copy of all finished bookings; each entry carries an isLogSend flag, and the
     * whole list is persisted under one key.
     */
    private ArrayList<ItemRepairRequest> itemsAllRepairRequest = new ArrayList<>();

    /**
     * Filled by getDidAndToken and sent by sendDidAndToken; both stay empty strings if the device
     * ID or token cannot be obtained.
     */
    private String did = "", token = "";

    public FragmentRepair() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order below matters: the request holders and views must exist before
        // getDidAndToken starts the chain that ends in loadAllCar.
        View view = inflater.inflate(R.layout.fragment_repair, container, false);

        setHasOptionsMenu(true);

        // Uses the application context for the analytics setup; the null check guards that
        // initialisation only.
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();

        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }

        // Both request holders get the same app name and screen name, which the error report later
        // sends as application_name and window_name.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Записаться на ремонт (FragmentRepair)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Записаться на ремонт (FragmentRepair)");

        initializeUi(view);

        setStartDate();

        // Starts the asynchronous chain getDidAndToken, then sendDidAndToken, then
        // parseDidAndToken, then loadAllCar, then the log sending; the car list is filled only at
        // the end of it.
        getDidAndToken();

        return view;
    }

    private void initializeUi(View view) {
        Log.w("FragmentRepair", "initializeUi(): Инициализация пользовательского интерфейса");

        // Shows that this screen is step 1 of 3.
        tvCarCount.setText("1/3");

        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);
        llData = view.findViewById(R.id.llData);
        llAllEt = view.findViewById(R.id.llAllEt);
        etSearch = view.findViewById(R.id.etSearch);
        listView = view.findViewById(R.id.listView);
        llOpenGarage = view.findViewById(R.id.llOpenGarage);
        btnNext = view.findViewById(R.id.btnNext);

        // setImeHintLocales and LocaleList need API level 24 (N), so older devices skip the
        // Russian keyboard hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            etSearch.setImeHintLocales(new LocaleList(new Locale("ru", "RU")));
        }

        llOpenGarage.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Hides the data panel while a request runs; the text gets "..." appended, so "Отправление
     * логов" is shown as "Отправление логов...".
     */
    private void startProgress(String progressText) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(progressText + "...");
        llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Counted for every click before the switch, so the Next button is counted both here and
        // again with the REPAIR_100 events below.
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        switch (view.getId()) {
            // The cast assumes the host activity is ActivityMainMenu2; openGarage is a method of
            // that activity.
            case R.id.llOpenGarage:
                ((ActivityMainMenu2)getActivity()).openGarage();
                break;
            case R.id.btnNext:
                    AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.REPAIR_100);
                    AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_REPAIR_100);

                    MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.REPAIR_100);
                    MyTarget.addOneEvent(getActivity(), MyTarget.ALL_REPAIR_100);

                    // A car counts as selected if the remembered choice is still in the filtered
                    // list, or if any visible radio button is checked.
                    boolean checkSelect = itemsCarShow.contains(itemCarChoose);

                    // Only the row views that currently exist are scanned, since ListView creates
                    // and reuses views only for the rows on screen.
                    for(int i = 0; i < listView.getChildCount(); i++) {
                        RadioButton radioButton = listView.getChildAt(i).findViewById(R.id.rbtn);
                        if (radioButton.isChecked()) {
                            checkSelect = true;
                            break;
                        }
                    }

                    // The selected car and timestamps are stored before the next activity starts,
                    // because the booking is later rebuilt from those stored keys.
                    if (checkSelect) {
                        saveChooseData();
                        startNextActivity();
                    } else {
                        showMessageBtn(1, "Выберите автомобиль из списка");
                    }
                break;
        }
    }

    /**
     * Builds one booking record from 19 stored values in the order the ItemRepairRequest
     * constructor expects. Four of them (time, date, network type, car) are written by
     * saveChooseData; the rest are read here as stored and are not written by this class.
     */
    private void addNewRepairRequest() {
        itemsAllRepairRequest.add(new ItemRepairRequest(
                SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_repair_time"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_repair_date"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_repair_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_repair_car"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_work"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_description"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_date_choose"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_time_choose"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_city"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_address"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_work_address_place"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_worker_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_worker_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_worker_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_repair_worker_worker")
        ));
    }

    /**
     * The whole list is written as one string under a single key; an empty list removes that key
     * instead.
     */
    private void saveAllRepairRequest() {
        if (itemsAllRepairRequest.size() > 0) {
            StringBuilder serializeText = new StringBuilder();

            // Requests are stored as one string joined by a separator word
            for(int i = 0; i < itemsAllRepairRequest.size(); i++) {
                // Because the joined text is later split on "itemsAllRepairRequest", each
                // itemToString result must not contain that word. Example: records A and B are
                // stored as "AitemsAllRepairRequestB" and split back into A and B.
                serializeText.append(itemsAllRepairRequest.get(i).itemToString());

                // The separator goes only between records, so no empty piece appears at the end
                // when the text is split.
                if (i != (itemsAllRepairRequest.size() - 1))
                    serializeText.append("itemsAllRepairRequest");
            }

            SaveData.save(getActivity(), "eurorepar_key_all_repair_request", serializeText.toString());
        } else {
            SaveData.clear(getActivity(), "eurorepar_key_all_repair_request");
        }
    }

    /**
     * Rebuilds the in-memory list from storage; the clear keeps repeated loads from duplicating
     * records.
     */
    private void loadAllRepairRequest() {
        itemsAllRepairRequest.clear();

        // The code treats the stored value "false" as meaning no list is saved. The value is
        // loaded twice: once for this check and once to split it.
        if (!SaveData.load(getActivity(), "eurorepar_key_all_repair_request").equals("false")) {
            String[] loadText = SaveData.load(getActivity(), "eurorepar_key_all_repair_request").split("itemsAllRepairRequest");

            for (int i = 0; i < loadText.length; i++) {
                itemsAllRepairRequest.add(new ItemRepairRequest(loadText[i]));

                Log.w("FragmentRepair", i + ") " + loadText[i]);
            }
        }
    }

    /**
     * Sends at most one pending log per call: it starts sendLog for the first record whose
     * isLogSend is "false" and returns. parseSendLog calls this method again after a success, so
     * the records are sent one after another. The progress panel is hidden only when no unsent
     * record is left.
     */
    private void checkAllRepairRequestForSendLog() {
        if (itemsAllRepairRequest.size() > 0) {
            for (int i = 0; i < itemsAllRepairRequest.size(); i++) {
                if (itemsAllRepairRequest.get(i).isLogSend.equals("false")) {
                    sendLog(i);
                    return;
                }
            }
        }

        stopProgress();
    }

    /**
     * When there is no connection, checkInternet shows the no-internet dialog and nothing is sent;
     * the record stays unsent until the next pass.
     */
    private void sendLog(final int itemsShowPosition) {
        Log.w("FragmentRepair", "sendLog(): Отправление логов");

        if (checkInternet()) {
            startProgress("Отправление логов");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The stored booking fields are serialized item strings, so they are parsed
                    // back into objects here to get named fields such as number, mark or uid.
                    ItemBonusCard bonusCard = new ItemBonusCard(itemsAllRepairRequest.get(itemsShowPosition).bonusCard);
                    ItemCar itemCar = new ItemCar(itemsAllRepairRequest.get(itemsShowPosition).fragmentRepairCar);

                    ItemWork itemWork = new ItemWork(itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkWork);
                    ItemAddress itemAddress = new ItemAddress(itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkAddress);
                    ItemWorker itemWorker = new ItemWorker(itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkerWorker);

                    // Writes into the shared itemRequest, so that a later error report describes
                    // this request.
                    itemRequest.requestName = "sendLog()";
                    itemRequest.requestLog = "Отправление логов";
                    itemRequest.requestUrl = "https://app.repair-service.example/api.php";

                    ArrayList<ItemParam> itemsRequestParams = new ArrayList<>();

                    // Parameters are sent in this order. screen[0] to screen[2] describe, in turn,
                    // this screen, the repair type screen and the master screen. Each has a name,
                    // a date and time, a network type, and readable text made from the stored
                    // fields.
                    itemsRequestParams.add(new ItemParam("log_clients", ""));
                    itemsRequestParams.add(new ItemParam("application_name", getResources().getString(R.string.app_name) + " 1.25"));
                    itemsRequestParams.add(new ItemParam("event_number", "Заявка на ремонт"));
                    // person_name joins the phone with the lastname, name and fathername values,
                    // for example "phone, lastname name fathername".
                    itemsRequestParams.add(new ItemParam("person_name", SaveData.load(getActivity(), "eurorepar_key_phone") + ", " + SaveData.load(getActivity(), "eurorepar_key_lastname") + " " + SaveData.load(getActivity(), "eurorepar_key_name") + " " + SaveData.load(getActivity(), "eurorepar_key_fathername")));
                    itemsRequestParams.add(new ItemParam("device_name", SaveData.load(getActivity(), "eurorepar_key_device_name")));

                    itemsRequestParams.add(new ItemParam("screen[0][screen_name]", "Записаться на ремонт (FragmentRepair)"));
                    itemsRequestParams.add(new ItemParam("screen[0][screen_date_time]", itemsAllRepairRequest.get(itemsShowPosition).fragmentRepairDate + ", " + itemsAllRepairRequest.get(itemsShowPosition).fragmentRepairTime));
                    itemsRequestParams.add(new ItemParam("screen[0][screen_internet_type]", itemsAllRepairRequest.get(itemsShowPosition).fragmentRepairInternetTypeName));
                    itemsRequestParams.add(new ItemParam("screen[0][screen_data]", "Карта премий: " + bonusCard.number + "\nБаланс карты премий: " + bonusCard.balance + "\n\nМарка автомобиля: " + itemCar.mark + "\nМарка uid: " + itemCar.markUid + "\n\nМодель автомобиля: " + itemCar.model + "\nМодель uid: " + itemCar.modelUid + "\n\nVin автомобиля: " + itemCar.vin));

                    itemsRequestParams.add(new ItemParam("screen[1][screen_name]", "Вид ремонта (ActivityRepairWork)"));
                    itemsRequestParams.add(new ItemParam("screen[1][screen_date_time]", itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkDate + ", " + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkTime));
                    itemsRequestParams.add(new ItemParam("screen[1][screen_internet_type]", itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkInternetTypeName));
                    itemsRequestParams.add(new ItemParam("screen[1][screen_data]", "Вид ремонта: " + itemWork.name + "\nВид ремонта uid: " + itemWork.uid + "\n\nОписание неисправности: "  + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkDescription + "\n\nДата записи: " + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkDateChoose + ", " + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkTimeChoose + "\n\nГород визита: " + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkCity + "\n\nАдрес визита: " + itemAddress.name + "\nАдрес визита uid: " + itemAddress.uid + "\nАдрес визита place: " + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkAddressPlace));

                    itemsRequestParams.add(new ItemParam("screen[2][screen_name]", "Мастера (ActivityRepairWorker)"));
                    itemsRequestParams.add(new ItemParam("screen[2][screen_date_time]", itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkerDate + ", " + itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkerTime));
                    itemsRequestParams.add(new ItemParam("screen[2][screen_internet_type]", itemsAllRepairRequest.get(itemsShowPosition).activityRepairWorkerInternetTypeName));
                    itemsRequestParams.add(new ItemParam("screen[2][screen_data]", "Мастер: " + itemWorker.name + "\nМастер uid: " + itemWorker.id));

                    // Signature over all previous parameters
                    itemsRequestParams.add(new ItemParam("token", Request.findMD5(itemsRequestParams)));

                    itemRequest.requestParams = itemsRequestParams;
                    // postRequest runs synchronously on this worker thread; its result string is
                    // parsed only after returning to the UI thread.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // If the fragment is no longer attached to an activity, the answer is dropped
                    // and the record stays marked unsent.
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSendLog(itemsShowPosition);
                        }
                    });
                }
            });

            thread.start();
        }
    }

    private void parseSendLog(int itemsShowPosition) {
        Log.w("FragmentRepair", "parseSendLog(): Отправление логов");
        Log.w("FragmentRepair", itemRequest.getAllData());

        // Request.postRequest returns this exact text on failure, so it is compared literally
        // before the answer is parsed as JSON.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                // A missing "success" key throws, which is handled in the catch block in the same
                // way as a failure answer.
                String success = jsonObject.getString("success");

                if (success.equals("1")) {
                    // The flag is changed in memory and then saved, reloaded and checked again.
                    // This chains to the next unsent record, or ends with stopProgress when none
                    // is left.
                    itemsAllRepairRequest.get(itemsShowPosition).isLogSend = "true";
                    saveAllRepairRequest();

                    loadAllRepairRequest();

                    checkAllRepairRequestForSendLog();
                } else {
                    // Any answer other than "1" is reported through a second request. The progress
                    // panel stays up here until parseReportErrorRequest hides it.
                    reportErrorRequest(true);
                }
            } catch (Exception e) {
                e.printStackTrace();

                stopProgress();
                reportErrorRequest(true);
            }
        }
    }

    /**
     * The ID, token and topic subscription run as separate Firebase tasks. The token callback and
     * the subscription callback finish independently, and only the subscription callback, on
     * success or failure, moves on to sendDidAndToken.
     */
    public void getDidAndToken() {
        startProgress("Настройка уведомлений");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                did = FirebaseInstanceId.getInstance().getId();

                Log.w("Firebase Did", did);

                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // On failure the token keeps its previous value, which is an empty
                                // string on first use.
                                if (!task.isSuccessful()) {
                                    Log.w("Firebace Error", "getInstanceId failed", task.getException());
                                    return;
                                }

                                token = task.getResult().getToken();

                                Log.w("Firebase Token", token);
                            }
                        });

                FirebaseMessaging.getInstance().subscribeToTopic("Eurorepar")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "Выполнена подписка устройства на Eurorepar";

                                // The subscription result changes only the logged message; the
                                // chain continues either way.
                                if (!task.isSuccessful()) {
                                    msg = "Ошибка подписи устройства на Eurorepar";
                                }

                                Log.w("FragmentRepair", msg);

                                // If the fragment is detached, the chain stops here, so loadAllCar
                                // is never reached for this view.
                                if (getActivity() == null) {
                                    return;
                                }

                                // Views may be touched only on the UI thread, and Task callbacks
                                // are not assumed to run there, so the next step is posted to it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgress();
                                        sendDidAndToken();
                                    }
                                });
                            }
                        });
            }
        });

        thread.start();
    }

    /**
     * Registers did, token and the stored phone for the Eurorepar topic on the push endpoint,
     * signed in the same way as the other requests.
     */
    private void sendDidAndToken() {
        startProgress("Настройка уведомлений");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItemParam> itemsRequestParams = new ArrayList<>();

                String url = "https://app.repair-service.example/push/push_all.php";

                itemsRequestParams.add(new ItemParam("action", "register-device"));
                itemsRequestParams.add(new ItemParam("did", did));
                itemsRequestParams.add(new ItemParam("phone_token", token));
                itemsRequestParams.add(new ItemParam("phone", SaveData.load(getActivity(), "eurorepar_key_phone")));
                itemsRequestParams.add(new ItemParam("topic", "Eurorepar"));
                // The signature covers the five parameters before it, so it must be added last.
                itemsRequestParams.add(new ItemParam("token", Request.findMD5(itemsRequestParams)));

                Log.w("action", "register-device");
                Log.w("did", did);
                Log.w("phone_token", token);
                Log.w("phone", SaveData.load(getActivity(), "eurorepar_key_phone"));
                Log.w("topic", "Eurorepar");

                final String answerJson = Request.postRequest(url, itemsRequestParams);

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseDidAndToken("sendDidAndToken()", answerJson);
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * The server answer is only logged; the car list is loaded whatever it contains. The catch
     * shows an error dialog if loadAllCar throws.
     */
    private void parseDidAndToken(String methodName, String answerRequest) {
        Log.w("FragmentRepair - parseDidAndToken(), " + methodName, answerRequest);

        try {
            stopProgress();

            loadAllCar();
        } catch (Exception e) {
            stopProgress();

            e.printStackTrace();

            showMessageBtn(1, "Проблемы при проверке данных отвечающих за полуение уведомлений");
        }
    }

    /**
     * Reports the failed request held in itemRequest: its app and screen names, log text, method
     * name, URL, parameters, full link and raw answer. All calls in this class pass true.
     */
    private void reportErrorRequest(boolean isShowUi) {
        Log.w("FragmentRepair", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.repair-service.example/errors_clients/";

                    final ArrayList<ItemParam> itemsRequestParams = new ArrayList<>();

                    // Reads itemRequest on the worker thread while itemErrorReportRequest receives
                    // the report's own parameters and answer, so the two holders do not overwrite
                    // each other.
                    itemsRequestParams.add(new ItemParam("application_name", itemRequest.appName));
                    itemsRequestParams.add(new ItemParam("window_name", itemRequest.activityName));
                    itemsRequestParams.add(new ItemParam("info", itemRequest.requestLog));
                    itemsRequestParams.add(new ItemParam("method", itemRequest.requestName));
                    itemsRequestParams.add(new ItemParam("url", itemRequest.requestUrl));
                    itemsRequestParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    itemsRequestParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    itemsRequestParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    itemsRequestParams.add(new ItemParam("token", Request.findMD5(itemsRequestParams)));

                    itemErrorReportRequest.requestParams = itemsRequestParams;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            });

            thread.start();
        }
    }

    /**
     * Shows one of three dialogs: the post failed; the report was accepted and the user is told
     * the developer was notified; or the report itself failed or could not be parsed.
     */
    private void parseReportErrorRequest(boolean isShowUi) {
        Log.w("FragmentRepair", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("FragmentRepair", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();

            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);

                String success = jsonObject.getString("success");

                if (success.equals("1")) {
                    // This message names the failed request through itemRequest.requestLog, while
                    // the two failure messages below name the report request itself.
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

        // With isShowUi false, both panels are hidden after the dialog, leaving only the dialog on
        // an empty screen.
        if (!isShowUi) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Cars are stored as one string joined by "itemsCar". When nothing is stored, both panels are
     * hidden and a warning asks the user to fill the garage; in that case the booking logs are
     * neither loaded nor sent.
     */
    private void loadAllCar() {
        if (!SaveData.load(getActivity(), "eurorepar_key_all_cars").equals("false")) {
            String[] loadText = SaveData.load(getActivity(), "eurorepar_key_all_cars").split("itemsCar");

            itemsCar.clear();

            for (int i = 0; i < loadText.length; i++) {
                itemsCar.add(new ItemCar(loadText[i]));
            }

            itemsCarShow.clear();
            // The clear has no effect on the new list. This assignment must happen before the
            // adapter is created, because the adapter and the text filter share the list object
            // that is set here.
            itemsCarShow = new ArrayList<>(itemsCar);

            final AdapterItemCarListView adapterItemCarListView = new AdapterItemCarListView(getActivity(), itemsCarShow);
            adapterItemCarListView.setCallbackListener(new AdapterItemCarListView.OnCallbackListener() {
                @Override
                public void onChooseItemClick(int position) {
                    // Stores the chosen car object itself, so onClick can find it again with
                    // contains while it is still shown after filtering.
                    itemCarChoose = itemsCarShow.get(position);

                    for(int i = 0; i < listView.getChildCount(); i++) {
                        RadioButton radioButton = listView.getChildAt(i).findViewById(R.id.rbtn);

                        radioButton.setChecked(false);

                        // The callback position is an adapter position, but child views exist only
                        // for the rows on screen, so the first visible position is subtracted.
                        // Example: with row 3 at the top, choosing position 5 checks child 2.
                        if (i == position - listView.getFirstVisiblePosition())
                            radioButton.setChecked(true);
                    }
                }
            });
            listView.setAdapter(adapterItemCarListView);

            // A new watcher is added each time loadAllCar runs; it refilters on every edit.
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();

                    // Filters in place, for the same reason the list is shared with the adapter,
                    // and then notifies the adapter.
                    itemsCarShow.clear();

                    if (str.length() == 0) {
                        itemsCarShow.addAll(itemsCar);
                    } else {
                        for (int i = 0; i < itemsCar.size(); i++) {
                            // The match is a case-insensitive substring search on number followed
                            // by region. Example: number "A123BC" and region "77" give "a123bc77",
                            // so typing "C77" keeps this car.
                            String carInfo = itemsCar.get(i).number + itemsCar.get(i).region;

                            if (carInfo.toLowerCase().contains(str.toLowerCase())) {
                                itemsCarShow.add(itemsCar.get(i));
                            }
                        }
                    }

                    // Next is hidden while the filter matches no car, so a selection cannot be
                    // submitted from an empty list.
                    if (itemsCarShow.size() > 0) {
                        btnNext.setVisibility(View.VISIBLE);
                    } else {
                        btnNext.setVisibility(View.GONE);
                    }

                    adapterItemCarListView.notifyDataSetChanged();
                }
            });

            // Booking logs are loaded and pending ones sent only after the car list is set up; the
            // last step of that chain hides the progress panel.
            loadAllRepairRequest();

            checkAllRepairRequestForSendLog();
        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
            
            showMessageBtn(2, "Зайдите в гараж в боковом меню приложения и проверьте наличие в нем автомобилей, а так же проверьте данные у каждого автомобиля, без этого не получится воспользоваться приложением");
        }
    }

    /**
     * Stores this screen's part of the booking under the fragment_repair keys that
     * addNewRepairRequest later reads back. The car is saved as its serialized text.
     */
    private void saveChooseData() {
        SaveData.save(getActivity(), "eurorepar_key_fragment_repair_time", time);
        SaveData.save(getActivity(), "eurorepar_key_fragment_repair_date", date);
        SaveData.save(getActivity(), "eurorepar_key_fragment_repair_internet_type_name", internetTypeName);
        SaveData.save(getActivity(), "eurorepar_key_fragment_repair_car", itemCarChoose.itemToString());

        Log.w("FragmentRepair", "*** Проверка после сохранения");
        Log.w("FragmentRepair", "KEY_FRAGMENT_REPAIR_TIME: " + SaveData.load(getActivity(), "eurorepar_key_fragment_repair_time"));
        Log.w("FragmentRepair", "KEY_FRAGMENT_REPAIR_DATE: " + SaveData.load(getActivity(), "eurorepar_key_fragment_repair_date"));
        Log.w("FragmentRepair", "KEY_FRAGMENT_REPAIR_INTERNET_TYPE_NAME: " + SaveData.load(getActivity(), "eurorepar_key_fragment_repair_internet_type_name"));
        Log.w("FragmentRepair", "KEY_FRAGMENT_REPAIR_CAR: " + SaveData.load(getActivity(), "eurorepar_key_fragment_repair_car"));
    }

    private void startNextActivity() {
        Intent intent = new Intent(getActivity(), ActivityRepairWork.class);

        // The result comes back to onActivityResult, where resultCode 100 marks a booking as
        // submitted.
        startActivityForResult(intent, ACTIVITY_REPAIR_WORK_FOR_RESULT);

        CustomIntent.customType(getActivity(), "left-to-right");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the stored data and the booking list unchanged.
        if (requestCode == ACTIVITY_REPAIR_WORK_FOR_RESULT && resultCode == 100) {
            // After a successful booking, the stored promotion state is reset so that no promotion
            // counts as active.
            SaveData.save(getActivity(), "eurorepar_key_is_promotion_use", "false");
            SaveData.save(getActivity(), "eurorepar_key_promotion_text", "Ни одна акция не активирована");
            SaveData.save(getActivity(), "eurorepar_key_promotion_text_1\u0441", "Ни одна акция не активирована");

            showMessageBtn(0, "Заявка успешно отправлена, в ближайшее время с вами свяжутся наши операторы для подтверждения визита");

            // The success dialog is shown first. The record is then built from the stored keys,
            // appended, persisted and reloaded, and its log is sent through the same chain as at
            // startup.
            addNewRepairRequest();

            saveAllRepairRequest();

            loadAllRepairRequest();

            checkAllRepairRequestForSendLog();
        }
    }

    /**
     * Builds date as yyyy-MM-dd and time as HH:mm:ss from the device clock, padding each field
     * below 10 with a zero. Example: 7 March 2024, 9:05:03 gives "2024-03-07" and "09:05:03".
     */
    private void setStartDate() {
        long currentTimeMillis = System.currentTimeMillis();
        String day, monthString;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (currentDay < 10)
            day = "0" + currentDay;
        else
            day = "" + currentDay;

        // Calendar.MONTH counts from 0, so 1 is added; March is 2 and becomes "03".
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        if (currentMonth < 10)
            monthString = "0" + currentMonth;
        else
            monthString = "" + currentMonth;

        int currentYear = calendar.get(Calendar.YEAR);

        // getHours returns 0 to 23, so the time is in 24-hour form.
        int currentHour = calendar.getTime().getHours();
        String hour;

        if (currentHour < 10)
            hour = "0" + currentHour;
        else
            hour = "" + currentHour;

        int currentMinute = calendar.getTime().getMinutes();
        String minute;

        if (currentMinute < 10)
            minute = "0" + currentMinute;
        else
            minute = "" + currentMinute;

        int currentSecond = calendar.getTime().getSeconds();
        String second;

        if (currentSecond < 10)
            second = "0" + currentSecond;
        else
            second = "" + currentSecond;

        this.time = hour + ":" + minute + ":" + second;

        this.date = currentYear + "-" + monthString + "-" + day;

        Log.w("FragmentRepair", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + FragmentRepair.this.time + ", дата " + FragmentRepair.this.date);

        // The network type is recorded together with the timestamp and saved with this screen's
        // part of the booking.
        internetTypeName = Request.getInternetTypeName(getActivity());

        Log.w("FragmentRepair", "Тип сети интернет: " + internetTypeName);
    }

    /**
     * The dialog cannot be dismissed with back or by touching outside it; only the OK button
     * closes it.
     */
    private void showMessageBtn(int MESSAGE_TYPE, String message) {
        AlertDialog.Builder builder;
        AlertDialog alert;

        builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View layout_dialog = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ConstraintLayout layoutDialog = layout_dialog.findViewById(R.id.layoutDialog);
        TextView tvTitle = layout_dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = layout_dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        final ImageView ivIcon = layout_dialog.findViewById(R.id.ivIcon);
        Button btnOk = layout_dialog.findViewById(R.id.btnOk);

        // 0 - success, 1 - error, 2 - warning, 3 - no internet
        switch(MESSAGE_TYPE) {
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

        builder.setView(layout_dialog);
        alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();
            }
        });

        // The transparent window lets the rounded drawables of the custom layout show without the
        // default dialog frame.
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alert.show();
    }

    /**
     * Returns false and shows the no-internet dialog when offline. Callers then skip their request
     * without changing the progress panel.
     */
    private boolean checkInternet () {
        boolean check = false;

        if (Request.isOnline(getActivity())) {
            check = true;
        } else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
        }

        return check;
    }
}
