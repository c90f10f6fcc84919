/*
 * Lists the user's saved cars, lets them filter the list and pick one, and then opens
 * ActivityToWork to continue a service booking. The chosen car and the time, date and network type
 * taken when the view was created are written to SaveData before the next screen opens. When that
 * screen returns result code 100, the fragment gathers a snapshot of many saved keys into an
 * ItemToRequest and appends it to a list persisted in SaveData. Each entry carries an isLogSend
 * flag, and entries not yet sent are posted one at a time on a worker thread, with each success
 * leading to the next send. A failed post leads to a separate error-report post. The itemRequest
 * and itemErrorReportRequest fields are written on the worker threads and read back on the UI
 * thread once each post finishes.
 */
package com.sydalor.eurorepar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.activities.ActivityToWork;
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
import com.sydalor.eurorepar.items.ItemTo;
import com.sydalor.eurorepar.items.ItemToRequest;
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

/**
 * Acts as the click listener for the garage link and the Next button. All other work starts from
 * onCreateView and onActivityResult.
 */
public class FragmentTo extends Fragment implements View.OnClickListener {

    public TextView tvCarCount;
    private Button btnNext;
    private ListView listView;
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData, llAllEt, llOpenGarage;
    private EditText etSearch;
    private Context context;
    private Application application;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int ACTIVITY_REPAIR_WORK_FOR_RESULT = 8492;
    /**
     * Placeholder that onCreateView replaces. It holds the most recent log request, so
     * reportErrorRequest can copy its name, URL, params and answer into the error report.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that sending an error report never overwrites the request
     * being reported.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Full car list parsed from storage, and the source the search filter reads from.
     */
    private ArrayList<ItemCar> itemsCar = new ArrayList<ItemCar>();
    /**
     * Filtered view of itemsCar that the adapter displays. The filter clears and refills this same
     * instance, so the adapter sees the changes without being rebuilt.
     */
    ArrayList<ItemCar> itemsCarShow = new ArrayList<ItemCar>();
    /**
     * Set by the adapter's row callback. On Next, the code checks whether this car is still in the
     * filtered list.
     */
    private ItemCar itemCarChoose = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");
    /**
     * Filled by setStartDate when the view is created, and saved with the chosen car on Next.
     */
    private String time = "Значение по умолчанию", date = "Значение по умолчанию", internetTypeName = "Значение по умолчанию";

    /**
     * Booking snapshots persisted under eurorepar_key_all_to_request. An entry whose isLogSend is
     * "false" still has to be posted.
     */
    private ArrayList<ItemToRequest> itemsAllToRequest = new ArrayList<ItemToRequest>();

    public FragmentTo() {
    }

    /**
     * Setup order matters: context and analytics come first, then the requests and views.
     * loadAllCar runs last because it uses listView, etSearch, btnNext and the progress views
     * found by initializeUi.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_to, container, false);
        setHasOptionsMenu(true);
        // Assumes the fragment is attached, because getActivity() is dereferenced with no null
        // check.
        context = getActivity().getApplicationContext();
        this.application = getActivity().getApplication();
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }
        // Rebuilt here because getResources() needs an attached fragment, which the field
        // initializers cannot rely on.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Записаться на ТО (FragmentTo)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Записаться на ТО (FragmentTo)");
        initializeUi(view);
        setStartDate();
        loadAllCar();
        return view;
    }

    /**
     * Must run before loadAllCar, which sets the adapter and the search watcher on the views found
     * here.
     */
    private void initializeUi(View view) {
        Log.w("FragmentTo", "initializeUi(): Инициализация пользовательского интерфейса");
        tvCarCount.setText("1/3");
        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);
        llData = view.findViewById(R.id.llData);
        llAllEt = view.findViewById(R.id.llAllEt);
        etSearch = view.findViewById(R.id.etSearch);
        listView = view.findViewById(R.id.listView);
        llOpenGarage = view.findViewById(R.id.llOpenGarage);
        btnNext = view.findViewById(R.id.btnNext);
        // setImeHintLocales exists only from API 24 (N), so older devices skip the Russian
        // keyboard hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            etSearch.setImeHintLocales(new LocaleList(new Locale("ru", "RU")));
        }
        // Only these two views route to onClick, and the switch below handles exactly these ids.
        llOpenGarage.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Shows the progress overlay with the given text plus "..." and hides the data area.
     * stopProgress reverses both.
     */
    private void startProgress(String text) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * Every click first records the generic click events, and only then acts on the view id.
     */
    @Override
    public void onClick(View v) {
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); //AppMetrica
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); //MyTarget
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
        switch (v.getId()) {
            // Casts the host activity, so this only works while the fragment sits inside
            // ActivityMainMenu2.
            case R.id.llOpenGarage: {
                ((ActivityMainMenu2) getActivity()).openGarage();
            }
            break;
            case R.id.btnNext: {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.TO_200); //AppMetrica
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_TO_200);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.TO_200); //MyTarget
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_TO_200);
                // A selection counts if the chosen car is still in the filtered list, or if any
                // inflated row's radio button is checked. Only rows currently on screen are
                // scanned. For example, if the filter hides the chosen car and no visible row is
                // checked, the error dialog is shown instead of moving on.
                boolean isChoose = itemsCarShow.contains(itemCarChoose);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    RadioButton rbtn = (RadioButton) listView.getChildAt(i).findViewById(R.id.rbtn);
                    if (rbtn.isChecked()) {
                        isChoose = true;
                        break;
                    }
                }
                if (isChoose) {
                    // The fragment_to keys are written before the next screen opens.
                    // addNewToRequest later reads the same keys when that screen returns.
                    saveChooseData();
                    startNextActivity();
                } else {
                    String text = "Выберите автомобиль из списка";
                    showMessageBtn(1, text);
                }
            }
            break;
        }
    }

    /**
     * Builds one ItemToRequest from nineteen SaveData keys, passed by position. This order must
     * match the ItemToRequest constructor's parameters. Four of the keys are written by
     * saveChooseData, and the rest by keys this fragment only reads.
     */
    private void addNewToRequest() {
        itemsAllToRequest.add(new ItemToRequest(
                SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_to_time"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_to_date"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_to_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_to_car"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_work"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_description"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_date_choose"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_time_choose"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_city"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_address"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_work_address_place"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_worker_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_worker_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_worker_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_to_worker_worker")
        ));
    }

    /**
     * Joins each entry's itemToString output with the literal separator "itemsAllToRequest".
     * Entries A and B are stored as A + "itemsAllToRequest" + B. An empty list clears the key
     * instead of storing an empty string.
     */
    private void saveAllToRequest() {
        if (itemsAllToRequest.size() > 0) {
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < itemsAllToRequest.size(); i++) {
                temp.append(itemsAllToRequest.get(i).itemToString());
                if (i != itemsAllToRequest.size() - 1) {
                    // The separator must never occur inside an entry's text, or loadAllToRequest
                    // would split that entry into pieces.
                    temp.append("itemsAllToRequest");
                }
            }
            SaveData.save(getActivity(), "eurorepar_key_all_to_request", temp.toString());
        } else {
            SaveData.clear(getActivity(), "eurorepar_key_all_to_request");
        }
    }

    /**
     * Rebuilds the list from storage, so every entry becomes a fresh ItemToRequest parsed from its
     * string.
     */
    private void loadAllToRequest() {
        itemsAllToRequest.clear();
        // A stored value of "false" is treated as no saved list.
        if (!SaveData.load(getActivity(), "eurorepar_key_all_to_request").equals("false")) {
            String[] mas = SaveData.load(getActivity(), "eurorepar_key_all_to_request").split("itemsAllToRequest");
            for (int i = 0; i < mas.length; i++) {
                itemsAllToRequest.add(new ItemToRequest(mas[i]));
                Log.w("FragmentTo", i + ") " + mas[i]);
            }
        }
    }

    /**
     * Sends only the first entry whose flag is "false" and then stops. parseSendLog calls back
     * here after each success, so only one post is in flight at a time. Flags [true,false,false]
     * send index 1; after that succeeds, index 2 is sent; then stopProgress runs. The progress
     * stays visible while a send is pending.
     */
    private void checkAllToRequestForSendLog() {
        boolean isSendAll = true;
        if (itemsAllToRequest.size() > 0) {
            for (int i = 0; i < itemsAllToRequest.size(); i++) {
                // Only the exact text "false" marks an entry as pending. Any other value counts as
                // already sent.
                if (itemsAllToRequest.get(i).isLogSend.equals("false")) {
                    sendLog(i);
                    isSendAll = false;
                    break;
                }
            }
        }
        if (isSendAll) {
            stopProgress();
        }
    }

    /**
     * When offline, checkInternet shows its dialog and nothing is sent. The entry stays pending
     * until the next time this chain runs. Otherwise, building and posting run on a new thread,
     * and the reply is parsed back on the UI thread.
     */
    private void sendLog(final int itemsShowPosition) {
        Log.w("FragmentTo", "sendLog(): Отправление логов");
        if (checkInternet()) {
            startProgress("Отправление логов");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each stored field is a serialized string, turned back into its item type
                    // here so its fields can be read.
                    ItemBonusCard card = new ItemBonusCard(itemsAllToRequest.get(itemsShowPosition).bonusCard);
                    ItemCar item = new ItemCar(itemsAllToRequest.get(itemsShowPosition).fragmentRepairCar);
                    ItemAddress address = new ItemAddress(itemsAllToRequest.get(itemsShowPosition).activityRepairWorkAddress);
                    ItemWorker worker = new ItemWorker(itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerWorker);
                    ItemTo to = new ItemTo(itemsAllToRequest.get(itemsShowPosition).activityRepairWorkWork);

                    itemRequest.requestName = "sendLog()";
                    itemRequest.requestLog = "Отправление логов";
                    itemRequest.requestUrl = "https://api.service.example/api.php";
                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("log_clients", ""));
                    params.add(new ItemParam("application_name", getResources().getString(R.string.app_name) + " 1.25"));
                    params.add(new ItemParam("event_number", "Заявка на ТО"));
                    // Combines the phone, last name, first name and father's name stored in
                    // SaveData into one field.
                    params.add(new ItemParam("person_name", SaveData.load(getActivity(), "eurorepar_key_phone") + ", " + SaveData.load(getActivity(), "eurorepar_key_lastname") + " " + SaveData.load(getActivity(), "eurorepar_key_name") + " " + SaveData.load(getActivity(), "eurorepar_key_fathername")));
                    params.add(new ItemParam("device_name", SaveData.load(getActivity(), "eurorepar_key_device_name")));
                    // The screen[n] fields describe the three booking steps in order: 0 is this
                    // fragment, 1 is the work screen and 2 is the worker screen. Each step has a
                    // name, a date and time, a network type and a data text.
                    params.add(new ItemParam("screen[0][screen_name]", "Записаться на ТО (FragmentTo)"));
                    params.add(new ItemParam("screen[0][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).fragmentRepairDate + ", " + itemsAllToRequest.get(itemsShowPosition).fragmentRepairTime));
                    params.add(new ItemParam("screen[0][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).fragmentRepairInternetTypeName));
                    params.add(new ItemParam("screen[0][screen_data]",
                            "Карта премий: " + card.number +
                            "\nБаланс карты премий: " + card.balance +
                            "\n\nМарка автомобиля: " + item.mark +
                            "\nМарка uid: " + item.markUid +
                            "\n\nМодель автомобиля: " + item.model +
                            "\nМодель uid: " + item.modelUid +
                            "\n\nVin автомобиля: " + item.vin));
                    params.add(new ItemParam("screen[1][screen_name]", "Вид ТО (ActivityToWork)"));
                    params.add(new ItemParam("screen[1][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkDate + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkTime));
                    params.add(new ItemParam("screen[1][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkInternetTypeName));
                    params.add(new ItemParam("screen[1][screen_data]",
                            "Пробег: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkDescription + " км."
                                    + "\n\nДата записи: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkDateChoose + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkTimeChoose
                                    + "\n\nГород визита: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkCity
                                    + "\n\nАдрес визита: " + address.name
                                    + "\nАдрес визита uid: " + address.uid
                                    + "\nАдрес визита place: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkAddressPlace
                                    + "\n\nTemplateUID ТО: " + to.TemplateUID
                                    + "\nСтоимость ТО - " + to.TotalSum + " руб.\n"
                                    + "\nЗапчасти:" + "\n" + to.itemToStringNormal0()
                                    + "\n"
                                    + "\nСервис:" + "\n" + to.itemToStringNormal1()));
                    params.add(new ItemParam("screen[2][screen_name]", "Мастера (ActivityToWorker)"));
                    params.add(new ItemParam("screen[2][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerDate + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerTime));
                    params.add(new ItemParam("screen[2][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerInternetTypeName));
                    params.add(new ItemParam("screen[2][screen_data]",
                            "Мастер: " + worker.name
                                    + "\nМастер uid: " + worker.id));
                    // The token is computed over the params added so far, so it must stay the last
                    // param. Anything added after it would be left out of the hash.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemRequest.requestParams = params;
                    // Blocking post on the worker thread. The reply string is stored in the shared
                    // itemRequest for parseSendLog to read.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    final Activity activity = getActivity();
                    // If the fragment has been detached, the reply is dropped and the entry keeps
                    // its "false" flag, so it is sent again on a later run.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSendLog(itemsShowPosition);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Reads itemRequest.answerRequest, which sendLog has just filled in.
     */
    private void parseSendLog(int itemsShowPosition) {
        Log.w("FragmentTo", "parseSendLog(): Отправление логов");
        Log.w("FragmentTo", itemRequest.getAllData());
        // Compares the reply against a fixed failure text. A match shows a retry dialog and leaves
        // the entry pending.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            String text = "Возникли проблемы при выполнении запроса, повторите действие еще раз";
            showMessageBtn(1, text);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                // getString throws if "success" is missing, and a reply that is not JSON throws in
                // the constructor. Both cases end in the catch below.
                if (jsonObject.getString("success").equals("1")) {
                    // Marks the entry sent, persists it, and reloads before the chain continues. A
                    // crash after this point will not post the same entry again.
                    itemsAllToRequest.get(itemsShowPosition).isLogSend = "true";
                    saveAllToRequest();
                    loadAllToRequest();
                    checkAllToRequestForSendLog();
                } else {
                    // Any value other than "1" sends an error report. reportErrorRequest restarts
                    // the progress with its own text.
                    reportErrorRequest(true);
                }
            } catch (Exception error) {
                error.printStackTrace();
                stopProgress();
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Copies the failed itemRequest's app name, window, log text, method, URL, params, link and
     * answer into a new post sent on a worker thread. The reply is parsed on the UI thread. When
     * offline, only the internet dialog is shown.
     */
    private void reportErrorRequest(final boolean isShowUi) {
        Log.w("FragmentTo", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://api.service.example/errors_clients/";
                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("application_name", itemRequest.appName));
                    params.add(new ItemParam("window_name", itemRequest.activityName));
                    params.add(new ItemParam("info", itemRequest.requestLog));
                    params.add(new ItemParam("method", itemRequest.requestName));
                    params.add(new ItemParam("url", itemRequest.requestUrl));
                    params.add(new ItemParam("params", itemRequest.getRequestParams()));
                    params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    params.add(new ItemParam("answer", itemRequest.answerRequest));
                    // Again the token is added last, so it covers every field above.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemErrorReportRequest.requestParams = params;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    // A detached fragment drops the reply, and no dialog appears.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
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
     * Every path that parses a reply ends with the progress hidden and an error dialog. The text
     * depends on whether the report itself was accepted.
     */
    private void parseReportErrorRequest(boolean isShowUi) {
        Log.w("FragmentTo", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("FragmentTo", itemErrorReportRequest.getAllData());
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            String text = "Возникли проблемы при выполнении запроса, повторите действие еще раз";
            showMessageBtn(1, text);
        } else {
            try {
                stopProgress();
                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                if (jsonObject.getString("success").equals("1")) {
                    // Names the action that originally failed, taken from itemRequest, not the
                    // report's own log text.
                    String text = "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время";
                    showMessageBtn(1, text);
                } else {
                    String text = "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами";
                    showMessageBtn(1, text);
                }
            } catch (Exception error) {
                error.printStackTrace();
                stopProgress();
                String text = "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами";
                showMessageBtn(1, text);
            }
        }
        // When isShowUi is false, both the progress and the data area stay hidden after the
        // dialog.
        if (!isShowUi) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);

        }
    }


    /**
     * Parses the cars stored under eurorepar_key_all_cars, split on "itemsCar". It then sets up
     * the adapter, the row callback and the search filter, and starts sending any pending booking
     * logs. With no stored cars, it hides everything and asks the user to check the garage, and
     * pending logs are not sent in that case.
     */
    private void loadAllCar() {
        if (!SaveData.load(getActivity(), "eurorepar_key_all_cars").equals("false")) {
            String[] mas = SaveData.load(getActivity(), "eurorepar_key_all_cars").split("itemsCar");
            itemsCar.clear();
            for (int i = 0; i < mas.length; i++) {
                itemsCar.add(new ItemCar(mas[i]));
            }
            itemsCarShow.clear();
            // The adapter and the search watcher must share this exact instance. Reassigning
            // itemsCarShow after this point would leave the adapter showing a stale list.
            itemsCarShow = new ArrayList<>(itemsCar);
            AdapterItemCarListView adapter = new AdapterItemCarListView(getActivity(), itemsCarShow);
            adapter.setCallbackListener(new AdapterItemCarListView.OnCallbackListener() {
                @Override
                public void onChooseItemClick(int position) {
                    // position is an index into itemsCarShow as the adapter reported it.
                    itemCarChoose = itemsCarShow.get(position);
                    // Unchecks every existing row and checks only the row that shows the reported
                    // position.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        RadioButton rbtn = (RadioButton) listView.getChildAt(i).findViewById(R.id.rbtn);
                        rbtn.setChecked(false);
                        // ListView children cover only the visible rows, so the child index is the
                        // adapter position minus the first visible position. If the first visible
                        // row is 3 and position 5 was tapped, child 2 gets checked.
                        if (i == position - listView.getFirstVisiblePosition()) {
                            rbtn.setChecked(true);
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Matches case-insensitively against number and region joined with no gap. A
                    // car with number "A123BC" and region "77" matches the text "c77", because
                    // that text spans the join.
                    String text = editable.toString();
                    // Clears and refills in place so the adapter, which holds this same list, sees
                    // the result.
                    itemsCarShow.clear();
                    if (text.length() == 0) {
                        itemsCarShow.addAll(itemsCar);
                    } else {
                        for (int i = 0; i < itemsCar.size(); i++) {
                            if ((itemsCar.get(i).number + itemsCar.get(i).region).toLowerCase().contains(text.toLowerCase())) {
                                itemsCarShow.add(itemsCar.get(i));
                            }
                        }
                    }
                    // Hides Next when the filter leaves no cars to pick from.
                    if (itemsCarShow.size() > 0) {
                        btnNext.setVisibility(View.VISIBLE);
                    } else {
                        btnNext.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            // Pending entries from earlier sessions start sending as soon as the car list is in
            // place.
            loadAllToRequest();
            checkAllToRequestForSendLog();
        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
            showMessageBtn(2, "Зайдите в гараж в боковом меню приложения и проверьте наличие в нем автомобилей, а так же проверьте данные у каждого автомобиля, без этого не получится воспользоваться приложением");
        }
    }

    /**
     * Writes the four fragment_to keys that addNewToRequest later reads, then reads them back and
     * logs them.
     */
    private void saveChooseData() {
        SaveData.save(getActivity(), "eurorepar_key_fragment_to_time", time);
        SaveData.save(getActivity(), "eurorepar_key_fragment_to_date", date);
        SaveData.save(getActivity(), "eurorepar_key_fragment_to_internet_type_name", internetTypeName);
        // Stored in its itemToString form. sendLog turns it back into an ItemCar with the string
        // constructor.
        SaveData.save(getActivity(), "eurorepar_key_fragment_to_car", itemCarChoose.itemToString());
        Log.w("FragmentTo", "*** Проверка после сохранения");
        Log.w("FragmentTo", "KEY_FRAGMENT_TO_TIME: " + SaveData.load(getActivity(), "eurorepar_key_fragment_to_time"));
        Log.w("FragmentTo", "KEY_FRAGMENT_TO_DATE: " + SaveData.load(getActivity(), "eurorepar_key_fragment_to_date"));
        Log.w("FragmentTo", "KEY_FRAGMENT_TO_INTERNET_TYPE_NAME: " + SaveData.load(getActivity(), "eurorepar_key_fragment_to_internet_type_name"));
        Log.w("FragmentTo", "KEY_FRAGMENT_TO_CAR: " + SaveData.load(getActivity(), "eurorepar_key_fragment_to_car"));
    }

    /**
     * Started from the fragment rather than the activity, so the result comes back to this
     * fragment's onActivityResult.
     */
    private void startNextActivity() {
        Intent intent = new Intent(getActivity(), ActivityToWork.class);
        startActivityForResult(intent, ACTIVITY_REPAIR_WORK_FOR_RESULT);
        CustomIntent.customType(getActivity(), "left-to-right");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 is handled. Any other return records nothing and shows no dialog.
        if (requestCode == ACTIVITY_REPAIR_WORK_FOR_RESULT && resultCode == 100) { // Возврат из ACTIVITY_REPAIR_WORK_FOR_RESULT
            String text = "Заявка успешно отправлена, в ближайшее время с вами свяжутся наши операторы для подтверждения визита";
            showMessageBtn(0, text);
            // The new snapshot is persisted before it is posted, so it survives if the app stops
            // while the post is in flight.
            addNewToRequest();
            saveAllToRequest();
            loadAllToRequest();
            checkAllToRequestForSendLog();
        }
    }

    /**
     * Formats the current moment by hand, padding single digits with a zero. The date comes out as
     * year-month-day and the time as hour:minute:second. For example, day 5 with Calendar.MONTH 2
     * becomes "05" and "03", and 9 hours 7 minutes 3 seconds becomes "09:07:03".
     */
    private void setStartDate() {
        //  Дата
        long mills = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        String sDay = "", sMonth = "", sYear = "";
        if (iDay < 10) {
            sDay = "0" + iDay;
        } else {
            sDay = "" + iDay;
        }
        // Calendar.MONTH counts from zero, so 1 is added to get the calendar month number.
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        if (iMonth < 10) {
            sMonth = "0" + iMonth;
        } else {
            sMonth = "" + iMonth;
        }
        sYear = "" + calendar.get(Calendar.YEAR);
        //  Время
        String sHour = "", sMinute = "", sSecond = "";
        // Date.getHours gives 0 to 23 in the default time zone, the same clock the calendar above
        // uses.
        int iHour = calendar.getTime().getHours();
        if (iHour < 10) {
            sHour = "0" + iHour;
        } else {
            sHour = "" + iHour;
        }
        int iMinute = calendar.getTime().getMinutes();
        if (iMinute < 10) {
            sMinute = "0" + iMinute;
        } else {
            sMinute = "" + iMinute;
        }
        int iSecond = calendar.getTime().getSeconds();
        if (iSecond < 10) {
            sSecond = "0" + iSecond;
        } else {
            sSecond = "" + iSecond;
        }
        time = sHour + ":" + sMinute + ":" + sSecond;
        date = sYear + "-" + sMonth + "-" + sDay;
        Log.w("FragmentTo", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);
        // The network type is taken once, when the view is created, not at the moment Next is
        // pressed.
        internetTypeName = Request.getInternetTypeName(getActivity());
        Log.w("FragmentTo", "Тип сети интернет: " + internetTypeName);
    }

    /**
     * typeShow picks the title and colours: 0 is success, 1 is error, 2 is warning and 3 is
     * internet. Any other value leaves the layout's default title. The dialog cannot be cancelled,
     * so only OK closes it, and OK also records the click events.
     */
    private void showMessageBtn(int typeShow, String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);
        switch (typeShow) {
            case 0: {
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
            }
            break;
            case 1: {
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
            }
            break;
            case 2: {
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
            }
            break;
            case 3: {
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
            }
            break;
        }
        builder.setView(view);
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); //AppMetrica
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); //MyTarget
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                alert.cancel();
            }
        });
        // A transparent window background lets the layout's own drawables form the visible dialog
        // shape.
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        alert.show();
    }

    /**
     * When offline, shows the internet dialog before returning false, so callers only need to
     * stop.
     */
    private boolean checkInternet() {
        boolean b = Request.isOnline(getActivity());
        if (b) {
            return true;
        } else {
            String text = "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз";
            showMessageBtn(3, text);
            return false;
        }
    }
}
