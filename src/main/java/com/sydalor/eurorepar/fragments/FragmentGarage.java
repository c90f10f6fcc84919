/*
 * Shows the user's cars from a server in a list and lets the user add, edit and delete them,
 * keeping the server, the list and two locally stored strings in step. loadCars and saveCars each
 * send a POST on a worker thread, then pass the reply to parseLoadCars or parseSaveCars on the UI
 * thread. Those parsers rebuild itemsCar and call updateCarState, which refreshes the adapter and
 * the counter and stores a copy of the list. Adding and editing go through activities started for
 * a result; the returned car is applied to itemsCar, a photo snapshot is stored, and the whole
 * list is uploaded. When a reply cannot be parsed, reportErrorRequest posts the details held in
 * itemRequest. Both requests share itemRequest, so a report describes whichever request last wrote
 * to it.
 */
package com.sydalor.eurorepar.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityAddCar;
import com.sydalor.eurorepar.activities.ActivityOpenCar;
import com.sydalor.eurorepar.adapters.AdapterItemCar;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemCar;

import java.util.ArrayList;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the add-car row and as the adapter's callback for the per-item
 * buttons, so all user actions in the screen arrive through this class.
 */
public class FragmentGarage extends Fragment implements View.OnClickListener, AdapterItemCar.OnCallbackListener {
    /**
     * Both are set in onCreateView and used there only to initialise AppMetricaRequest.
     */
    private Context context;
    private Application application;

    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    /**
     * Shows the number of cars as "(n)", for example "(3)"; updateCarState rewrites it after each
     * refresh.
     */
    public  TextView tvCarCount;
    private ListView listView;
    private LinearLayout llAddCar;

    /**
     * Wraps itemsCar itself, so changes to the list appear only after notifyDataSetChanged.
     */
    private AdapterItemCar adapterItemCar;
    /**
     * The two request codes only tell the two kinds of result apart in onActivityResult; their
     * values have no other use here.
     */
    private final int START_ACTIVITY_FOR_RESULT_ADD_CAR = 5839;
    private final int START_ACTIVITY_FOR_RESULT_OPEN_CAR = 1240;

    /**
     * Placeholder until onCreateView rebuilds it. loadCars and saveCars both write their name,
     * log, URL, parameters and answer here, and reportErrorRequest reads them back.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that sending an error report does not overwrite the data of
     * the failed request being reported.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * The single list shared by the adapter, the parsers, the upload code and the local snapshots;
     * every parse clears it and fills it again.
     */
    private ArrayList<ItemCar> itemsCar = new ArrayList<>();
    /**
     * Position of the car sent to ActivityOpenCar, kept so that onActivityResult replaces the same
     * entry.
     */
    private int indexOpenItemCar = 0;

    /**
     * Order matters: initializeUi must run before the adapter is attached to listView, and
     * loadCars comes last because it touches the progress views and later the adapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_garage, viewGroup, false);
        setHasOptionsMenu(true);

        // The application context and application are taken from the hosting activity, which must
        // be attached at this point.
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }

        // Rebuilt here rather than in the field initialiser because getResources needs an attached
        // fragment.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name) ,"Гараж (FragmentGarage)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name) ,"Гараж (FragmentGarage)");

        initializeUi(view);

        adapterItemCar = new AdapterItemCar(getActivity(), itemsCar);
        adapterItemCar.setCallbackListener(this);
        listView.setAdapter(adapterItemCar);

        loadCars();

        return view;
    }

    /**
     * Looks up the views from the inflated layout and registers this fragment as the listener of
     * the add-car row.
     */
    private void initializeUi(View view) {
        Log.w("FragmentGarage", "initializeUi(): Инициализация пользовательского интерфейса");

        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);
        llData = view.findViewById(R.id.llData);
        tvCarCount.setText("(0)");
        listView = view.findViewById(R.id.listView);
        llAddCar = view.findViewById(R.id.llAddCar);
        llAddCar.setOnClickListener(this);
    }

    /**
     * Hides the data area and shows the progress block with the operation text plus "...", so
     * "Загрузка автомобилей" is shown with three trailing dots; stopProgress reverses this.
     */
    private void startProgress(String operation) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(operation+"...");
        llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    // Событие нажатия на кнопку
    @Override
    public void onClick(View view) {
        // Each click handler in this class records the same four events before doing its own work.
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // EventActionAppMetrica
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW); // EventsAppMetrica
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // EventActionMyTarget
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW); // EventsMyTarget

        // llAddCar is the only view that registers this listener, and the id check selects it.
        if (view.getId() == R.id.llAddCar) { startActivityResultAddCar(); }
    }

    /**
     * Selecting an item has no effect in this screen.
     */
    @Override
    public void onChooseItemClick(int index) {}

    @Override
    public void onChangeItemClick(int index) {
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // EventActionAppMetrica
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW); // EventsAppMetrica
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // EventActionMyTarget
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW); // EventsMyTarget

        // Stored in a field because the result arrives later in onActivityResult, which has no
        // other way to know which car was edited.
        indexOpenItemCar = index;
        startActivityResultOpenCar();
    }

    @Override
    public void onDeleteItemClick(int index) {
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // EventActionAppMetrica
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW); // EventsAppMetrica
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // EventActionMyTarget
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW); // EventsMyTarget

        // At least one car must remain. With one car a warning dialog is shown; with two or more a
        // confirmation dialog is shown, and only its Yes button deletes.
        if (itemsCar.size() > 1) {
            showMessageDeleteCar(2, "Вы действительно хотите удалить автомобиль "+ itemsCar.get(index).model, index);
        } else { showMessageBtn(2, "Список автомобилей не может оставаться пустым"); }
    }

    private void startActivityResultAddCar() {
        // CustomIntent is called after starting the activity to set the transition animation for
        // that launch.
        startActivityForResult(new Intent(getActivity(), ActivityAddCar.class), START_ACTIVITY_FOR_RESULT_ADD_CAR);
        CustomIntent.customType(getActivity(), "left-to-right");
    }

    private void startActivityResultOpenCar() {
        Intent intent = new Intent(getActivity(), ActivityOpenCar.class);
        // The car travels as its itemToString text; the result comes back under the key
        // "addItemCar" and is parsed by the ItemCar(String) constructor.
        intent.putExtra("openItemCar", itemsCar.get(indexOpenItemCar).itemToString());
        startActivityForResult(intent, START_ACTIVITY_FOR_RESULT_OPEN_CAR);
        CustomIntent.customType(getActivity(), "left-to-right");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Only result code 100 is acted on; any other code, such as a cancelled screen,
            // changes nothing. The photo snapshot is saved before saveCars because the server
            // reply replaces itemsCar with items that lack photos, and searchCarPhoto then
            // restores them from this snapshot.
            case START_ACTIVITY_FOR_RESULT_ADD_CAR: { if (resultCode == 100) { itemsCar.add(new ItemCar(data.getExtras().getString("addItemCar"))); saveAllCarsPhoto(); saveCars(); } break; }
            // Same flow as adding, except that the edited car replaces the entry at
            // indexOpenItemCar instead of being appended.
            case START_ACTIVITY_FOR_RESULT_OPEN_CAR: { if (resultCode == 100) { itemsCar.set(indexOpenItemCar, new ItemCar(data.getExtras().getString("addItemCar"))); saveAllCarsPhoto(); saveCars(); } break; }
        }
    }

    // Загрузка автомобилей
    private void loadCars() {
        // Shows progress, sends the profile request on a worker thread and hands the answer to
        // parseLoadCars on the UI thread. When offline, checkInternet has already shown a dialog
        // and only the views are hidden.
        Log.w("FragmentGarage", "loadCars(): Загрузка автомобилей");
        // Проверка подключения к интернету
        if (checkInternet()) {
            // Старт интерфейса
            startProgress("Загрузка автомобилей");

            // Старт потока
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Written from the worker thread into the shared itemRequest; the parser and
                    // any error report read these same fields afterwards.
                    itemRequest.requestName = "loadCars()"; // Имя метода
                    itemRequest.requestLog = "Загрузка автомобилей"; // Лог запроса
                    itemRequest.requestUrl = "https://app.garage-service.example/api.php"; // Ссылка запроса
                    // Заполнение параметров запроса
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    // The first parameter names the action and carries an empty value; the phone
                    // number is read from local storage under its key.
                    itemParams.add(new ItemParam("import_appuserdata_profile", ""));
                    itemParams.add(new ItemParam("phone_number", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    // The token is added last so that findMD5 receives every other parameter in
                    // the list.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams; // Параметры запроса
                    // Blocks the worker thread until the server answers; the answer is kept for
                    // parseLoadCars.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams); // Ответ полученный от сервера
                    // Проверка активити
                    if (getActivity() == null) { return; }
                    // Вызов парсера в основном потоке
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs on the UI thread because it updates views and the
                            // adapter.
                            parseLoadCars();
                        }
                    });
                }
            }).start();
        } else {
            // Both areas are hidden, leaving the screen blank apart from the offline dialog raised
            // by checkInternet.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    // Парсер вывода автомобилей
    private void parseLoadCars() {
        // Accepts the Garage key either as an object or as an array and rebuilds itemsCar from it.
        // Any parse error goes to the catch block, which hides the screen and sends an error
        // report.
        Log.w("FragmentGarage", "parseLoadCars(): Загрузка автомобилей");
        Log.w("FragmentGarage", itemRequest.getAllData());
        // Проверка строки от сервера
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            // Старт парсинга
            try {
                // Parsed before itemsCar is cleared, so a reply that is not JSON throws here and
                // the old list stays unchanged.
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                itemsCar.clear();

                // Парсим как JSONObject
                if (searchInJson(itemRequest.answerRequest, "\"Garage\":")) {
                    JSONObject GarageJSONObject = jsonObject.getJSONObject("Garage");

                    // Парсим как JSONObject
                    if (searchInJson(itemRequest.answerRequest, "\"Car\":")) {
                        JSONObject CarJSONObject = GarageJSONObject.getJSONObject("Car");

                        String mark = CarJSONObject.getString("Mark");
                        String markUid = CarJSONObject.getString("UidMark");
                        String model = CarJSONObject.getString("Model");
                        String modelUid = CarJSONObject.getString("UidModel");
                        String year = CarJSONObject.getString("Year");
                        String vin = CarJSONObject.getString("VIN");
                        String number = CarJSONObject.getString("CarNumber");
                        // The Equipment field is kept in the region member; saveCars sends region
                        // back under the name equipment.
                        String region = CarJSONObject.getString("Equipment");

                        // The last argument is the default text; searchCarPhoto later copies
                        // photoUri into matching cars from the stored snapshot.
                        itemsCar.add(new ItemCar(
                                mark,
                                markUid,
                                model,
                                modelUid,
                                year,
                                vin,
                                number,
                                region,
                                "Значение по умолчанию"));

                        // Refreshes the adapter, the counter and the stored list from the single
                        // car just added.
                        updateCarState();
                    }
                    // Парсим как JSONArray
                    else {
                        JSONArray CarJSONArray = GarageJSONObject.getJSONArray("Car");

                        for (int i = 0; i < CarJSONArray.length(); i++) {
                            JSONObject CarJSONObject = CarJSONArray.getJSONObject(i);

                            String mark = CarJSONObject.getString("Mark");
                            String markUid = CarJSONObject.getString("UidMark");
                            String model = CarJSONObject.getString("Model");
                            String modelUid = CarJSONObject.getString("UidModel");
                            String year = CarJSONObject.getString("Year");
                            String vin = CarJSONObject.getString("VIN");
                            String number = CarJSONObject.getString("CarNumber");
                            String region = CarJSONObject.getString("Equipment");

                            itemsCar.add(new ItemCar(
                                    mark,
                                    markUid,
                                    model,
                                    modelUid,
                                    year,
                                    vin,
                                    number,
                                    region,
                                    "Значение по умолчанию"));

                            // Runs once per car added, so with three cars the count shows (1), (2)
                            // and then (3), and the final call leaves the full list displayed and
                            // stored.
                            updateCarState();
                        }
                    }
                }
                else {
                    // Garage given as an array is handled only when it is empty: updateCarState
                    // then shows (0) and clears the stored list.
                    JSONArray GarageJSONArray = jsonObject.getJSONArray("Garage");

                    if (GarageJSONArray.length() == 0) { updateCarState(); }
                }
            }
            // Обработка ошибки
            catch (Exception e) {
                // A failed load hides both progress and data, and the report is sent with showUI
                // false so the data area stays hidden after the report dialog.
                e.printStackTrace();
                stopProgress();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
                // Отправка отчета об ошибке разработчику
                reportErrorRequest(false);
            }
        }
    }

    /**
     * searchCarPhoto runs before notifyDataSetChanged so that restored photos are drawn in the
     * same refresh. A non-empty list is saved locally, while an empty list removes the stored key
     * instead, because saveAllCars writes nothing for an empty list.
     */
    private void updateCarState() {
        stopProgress();
        searchCarPhoto();
        adapterItemCar.notifyDataSetChanged();
        tvCarCount.setText("(" + itemsCar.size() + ")");
        if (itemsCar.size() > 0) {
            saveAllCars();
            Log.w("FragmentGarage", "KEY_ALL_CARS: " + SaveData.load(getActivity(), "eurorepar_key_all_cars"));
        } else {
            SaveData.clear(getActivity(), "eurorepar_key_all_cars");
            Log.w("FragmentGarage", "KEY_ALL_CARS: " + SaveData.load(getActivity(), "eurorepar_key_all_cars"));
        }
    }

    // Сохранение автомобилей на сервер
    private void saveCars() {
        // Uploads the whole of itemsCar, not a change set, and parses the reply with
        // parseSaveCars. When offline it does nothing beyond the dialog from checkInternet.
        Log.w("FragmentGarage", "saveCars(): Сохранение автомобилей");
        // Проверка подключения к интернету
        if (checkInternet()) {
            // Старт интерфейса
            startProgress("Сохранение автомобилей");

            // Старт потока
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "saveCars()"; // Имя метода
                    itemRequest.requestLog = "Сохранение автомобилей"; // Лог запроса
                    itemRequest.requestUrl = "https://app.garage-service.example/api.php"; // Ссылка запроса
                    // Заполнение параметров запроса
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("export_appuserdata_car", ""));
                    itemParams.add(new ItemParam("PhoneNumber", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    // Each car becomes eight indexed parameters of the form car[i][field]. With
                    // two cars that gives 16 parameters, plus the action, PhoneNumber and token,
                    // 19 in all.
                    if (itemsCar.size() > 0) {
                        for (int i = 0; i < itemsCar.size(); i++) {
                            itemParams.add(new ItemParam("car[" + i + "][mark]", itemsCar.get(i).mark));
                            itemParams.add(new ItemParam("car[" + i + "][uidmark]", itemsCar.get(i).markUid));
                            itemParams.add(new ItemParam("car[" + i + "][model]", itemsCar.get(i).model));
                            itemParams.add(new ItemParam("car[" + i + "][uidmodel]", itemsCar.get(i).modelUid));
                            itemParams.add(new ItemParam("car[" + i + "][equipment]", itemsCar.get(i).region));
                            itemParams.add(new ItemParam("car[" + i + "][year]", itemsCar.get(i).year));
                            itemParams.add(new ItemParam("car[" + i + "][vin]", itemsCar.get(i).vin));
                            itemParams.add(new ItemParam("car[" + i + "][number]", itemsCar.get(i).number));
                        }
                    }
                    // Added last so that the hash covers the action, the phone number and every
                    // car parameter.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams; // Параметры запроса
                    // itemRequest now describes this upload, so a later error report sends the
                    // upload's parameters and answer.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams); // Ответ полученный от сервера
                    // Проверка активити
                    if (getActivity() == null) { return; }
                    // Вызов парсера в основном потоке
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSaveCars();
                        }
                    });
                }
            }).start();
         }
    }

    // Парсер ввода автомобилей
    private void parseSaveCars() {
        // Reads the reply with the same structure as parseLoadCars and replaces itemsCar with it.
        // The catch block differs: it keeps the data area visible and reports with showUI true.
        Log.w("FragmentGarage", "parseSaveCars(): Сохранение автомобилей");
        Log.w("FragmentGarage", itemRequest.getAllData());
        // Проверка строки от сервера
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            // Старт парсинга
            try {
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                // Cleared after the JSON has been parsed, so a reply that is not JSON keeps the
                // list as it was before the upload.
                itemsCar.clear();

                // Парсим как JSONObject
                if (searchInJson(itemRequest.answerRequest, "\"Garage\":")) {
                    JSONObject GarageJSONObject = jsonObject.getJSONObject("Garage");

                    // Парсим как JSONObject
                    if (searchInJson(itemRequest.answerRequest, "\"Car\":")) {
                        JSONObject CarJSONObject = GarageJSONObject.getJSONObject("Car");

                        String mark = CarJSONObject.getString("Mark");
                        String markUid = CarJSONObject.getString("UidMark");
                        String model = CarJSONObject.getString("Model");
                        String modelUid = CarJSONObject.getString("UidModel");
                        String year = CarJSONObject.getString("Year");
                        String vin = CarJSONObject.getString("VIN");
                        String number = CarJSONObject.getString("CarNumber");
                        String region = CarJSONObject.getString("Equipment");

                        itemsCar.add(new ItemCar(
                                mark,
                                markUid,
                                model,
                                modelUid,
                                year,
                                vin,
                                number,
                                region,
                                "Значение по умолчанию"));

                        // Refreshes the adapter, counter and stored list, and restores photos from
                        // the snapshot written before the upload.
                        updateCarState();
                    }
                    // Парсим как JSONArray
                    else {
                        JSONArray CarJSONArray = GarageJSONObject.getJSONArray("Car");

                        for (int i = 0; i < CarJSONArray.length(); i++) {
                            JSONObject CarJSONObject = CarJSONArray.getJSONObject(i);

                            String mark = CarJSONObject.getString("Mark");
                            String markUid = CarJSONObject.getString("UidMark");
                            String model = CarJSONObject.getString("Model");
                            String modelUid = CarJSONObject.getString("UidModel");
                            String year = CarJSONObject.getString("Year");
                            String vin = CarJSONObject.getString("VIN");
                            String number = CarJSONObject.getString("CarNumber");
                            String region = CarJSONObject.getString("Equipment");

                            itemsCar.add(new ItemCar(
                                    mark,
                                    markUid,
                                    model,
                                    modelUid,
                                    year,
                                    vin,
                                    number,
                                    region,
                                    "Значение по умолчанию"));

                            // As in parseLoadCars, this runs once per car, and the last call
                            // leaves the whole list shown and stored.
                            updateCarState();
                        }
                    }
                }
                else {
                    JSONArray GarageJSONArray = jsonObject.getJSONArray("Garage");

                    if (GarageJSONArray.length() == 0) { updateCarState(); }
                }
            }
            // Обработка ошибки
            catch (Exception e) {
                e.printStackTrace();
                // The list stays visible; the report only adds a dialog over it.
                stopProgress();
                // Отправка отчета об ошибке разработчику
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Reports the request last recorded in itemRequest to the error endpoint. Only the outgoing
     * fields use itemErrorReportRequest, so the failed request's answer survives while the report
     * is sent.
     */
    private void reportErrorRequest(boolean showUI) {
        Log.w("FragmentGarage", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        // Проверка подключения к интернету
        if (checkInternet()) {
            // Старт интерфейса
            startProgress("Отчет об ошибке выполнения запроса");

            // Старт потока
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()"; // Имя метода
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса"; // Лог запроса
                    itemErrorReportRequest.requestUrl = "https://app.garage-service.example/errors_clients/"; // Ссылка запроса
                    // Заполнение параметров запроса
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    // The eight values copy the failed request's app name, screen name, log text,
                    // method, URL, parameters, full link and raw answer, in that order.
                    itemParams.add(new ItemParam("application_name", itemRequest.appName));
                    itemParams.add(new ItemParam("window_name", itemRequest.activityName));
                    itemParams.add(new ItemParam("info", itemRequest.requestLog));
                    itemParams.add(new ItemParam("method", itemRequest.requestName));
                    itemParams.add(new ItemParam("url", itemRequest.requestUrl));
                    itemParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    itemParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    itemParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token is computed over the eight report fields above.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemErrorReportRequest.requestParams = itemParams; // Параметры запроса
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams); // Ответ полученный от сервера
                    // Проверка активити
                    if (getActivity() == null) { return; }
                    // Вызов парсера в основном потоке
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showUI is passed through so the parser knows whether to leave the
                            // data area visible.
                            parseReportErrorRequest(showUI);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Shows one of three dialogs: a POST failure, a report the server accepted, or a report that
     * failed. When showUI is false the screen is then hidden as after a failed load.
     */
    private void parseReportErrorRequest(boolean showUI) {
        Log.w("FragmentGarage","parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("FragmentGarage", itemErrorReportRequest.getAllData());
        // Проверка строки от сервера
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            // Старт парсинга
            try {
                // Progress is stopped before parsing so that every outcome below ends with the
                // progress block hidden.
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);

                // A reply without a success field throws and reaches the catch block, which shows
                // the same dialog as a success value other than "1".
                if (jsonObject.getString("success").equals("1")) {
                    showMessageBtn(1,"Ошибка при \""+ itemRequest.requestLog +"\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1,"Ошибка при \""+ itemErrorReportRequest.requestLog +"\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            }
            // Обработка ошибки
            catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1,"Ошибка при \""+ itemErrorReportRequest.requestLog +"\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }

            // Applies to every reply other than the POST failure text. After a failed load there
            // is no valid list, so both areas are hidden again after stopProgress showed the data
            // area.
            if (!showUI) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }

    // Поиск в json обьекта и массива
    // Возвращает результат - true || false
    private boolean searchInJson(String jsonText, String searchText) {
        // Scans the text with a buffer that is emptied whenever its content is not part of
        // searchText; when the buffer reaches searchText's length, the next character decides the
        // result. For example, with {"Garage":{ and "Garage":, the first { is discarded and the
        // buffer grows to "Garage": at index 9. The next character is {, so the result is true,
        // while [ would give false.
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < jsonText.length(); i++) {
            stringBuilder.append("" + jsonText.charAt(i));

            // The check uses contains, not a prefix match, so any fragment found anywhere inside
            // searchText keeps the buffer.
            if (stringBuilder.length() < searchText.length()) { if (!searchText.contains(stringBuilder.toString())) { stringBuilder = new StringBuilder(); } }

            // Once the buffer is longer than searchText, neither this check nor the reset above
            // applies again, so the scan runs to the end and returns false.
            if (stringBuilder.length() == searchText.length()) {
                // Значит json обьект
                if (("" + jsonText.charAt(i + 1)).equalsIgnoreCase("{")) { return true; }
                    // Значит json массив
                else if (("" + jsonText.charAt(i + 1)).equalsIgnoreCase("[")) { return false; }
            }
        }
        // Also the result when the key is never found.
        return false;
    }

    // Сообщение с 1 кнопкой
    // 0 - успех, 1 - ошибка, 2 - внимание, 3 - интернет
    private void showMessageBtn(int type, String text) {
        // Shows a dialog that cannot be dismissed by tapping outside it; only the OK button closes
        // it. The type from 0 to 3 picks the title and colours, and any other value keeps the
        // layout's defaults.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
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

        // The view must be set before create so that the dialog contains it.
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // EventActionAppMetrica
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW); // EventsAppMetrica
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // EventActionMyTarget
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW); // EventsMyTarget

                // Records the same click events as the other handlers before closing the dialog.
                alertDialog.cancel();
            }
        });

        if (alertDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    // Сообщение с 2 кнопками
    // 0 - успех, 1 - ошибка, 2 - внимание, 3 - интернет
    private void showMessageDeleteCar(int type, String text, int index) {
        // Same layout rules as showMessageBtn, but with two buttons. No closes the dialog and Yes
        // deletes the car at index; the type colours only the Yes button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_two_btn, null);
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnNo = view.findViewById(R.id.btnNo);
        Button btnYes = view.findViewById(R.id.btnYes);

        switch (type) {
            case 0: {
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            }
            case 1: {
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            }
            case 2: {
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            }
            case 3: {
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
            }
        }

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // EventActionAppMetrica
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW); // EventsAppMetrica
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // EventActionMyTarget
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW); // EventsMyTarget

                alertDialog.cancel();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // EventActionAppMetrica
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW); // EventsAppMetrica
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // EventActionMyTarget
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW); // EventsMyTarget

                // The car is removed only when online, so the list never shrinks locally without
                // an upload being started. When offline, checkInternet shows its dialog and the
                // car stays.
                if (checkInternet()) {
                    // Removed before saveCars because the upload sends the current list; the
                    // server reply then rebuilds itemsCar.
                    itemsCar.remove(index);
                    saveCars();
                }

                alertDialog.cancel();
            }
        });

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();
    }

    // Проверка подключения к интернету
    private boolean checkInternet() {
        // Has a side effect: when offline it shows the internet dialog itself, so callers only
        // need to stop.
        if (Request.isOnline(getActivity())) { return true; }
        else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Joins the itemToString form of every car with the text itemsCar between entries; three cars
     * A, B and C give A itemsCar B itemsCar C. An empty list writes nothing, and updateCarState
     * clears the key in that case.
     */
    private void saveAllCars() {
        if (itemsCar.size() > 0) {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < itemsCar.size(); i++) {
                value.append(itemsCar.get(i).itemToString());
                if (i != itemsCar.size() - 1) { value.append("itemsCar"); }
            }
            SaveData.save(getActivity(), "eurorepar_key_all_cars", value.toString());
        }
    }

    /**
     * Same format as saveAllCars but under a separate key. onActivityResult writes it before each
     * upload so that searchCarPhoto can bring photos back after the server reply.
     */
    private void saveAllCarsPhoto() {
        if (itemsCar.size() > 0) {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < itemsCar.size(); i++) {
                value.append(itemsCar.get(i).itemToString());
                if (i != itemsCar.size() - 1) { value.append("itemsCar"); }
            }
            SaveData.save(getActivity(), "eurorepar_key_all_cars_photo", value.toString());
        }
    }

    /**
     * The stored snapshot is skipped when its value is the text false. Otherwise it is split on
     * the same separator that saveAllCarsPhoto uses, and each car takes photoUri from the first
     * stored entry with equal model, VIN, number, region and year; mark is not compared.
     */
    private void searchCarPhoto() {
        if (!SaveData.load(getActivity(), "eurorepar_key_all_cars_photo").equals("false")) {
            String[] array = SaveData.load(getActivity(), "eurorepar_key_all_cars_photo").split("itemsCar");
            for (int i = 0; i < itemsCar.size(); i++) {
                for (int i2 = 0; i2 < array.length; i2++) {
                    // Each stored entry is parsed again for every car in itemsCar, so the work
                    // grows with the number of cars times the number of stored entries.
                    ItemCar item = new ItemCar(array[i2]);
                    if (itemsCar.get(i).model.equals(item.model) &&
                            itemsCar.get(i).vin.equals(item.vin) &&
                            itemsCar.get(i).number.equals(item.number) &&
                            itemsCar.get(i).region.equals(item.region) &&
                            itemsCar.get(i).year.equals(item.year)) {
                        itemsCar.get(i).photoUri = item.photoUri;
                        break;
                    }
                }
            }
        }
    }
}
