/*
 * Shows a list of push notifications fetched from a server and marks each one by whether it was
 * already stored on the device. onCreateView builds the list and calls loadNotifications. That
 * method posts the request on a background thread and hands the answer to parseLoadNotifications
 * on the UI thread. The parse fills the shared list, then checkNotificationHystory marks each item
 * against the saved history, and saveNotificationHystory overwrites that history with the current
 * list. When the answer can't be parsed, reportErrorRequest sends the details of the failed
 * request to an error endpoint, and parseReportErrorRequest tells the user the outcome in a
 * dialog.
 */
package com.sydalor.eurorepar.fragments;

import android.app.AlertDialog;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemNotificationHystory;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemNotificationHystory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotificationHystory extends Fragment {

    private LinearLayout llProgress; // Блок
    private TextView tvProgress; // Текст
    private LinearLayout llData; // Блок

    public TextView tvCustomerCount; // Текст
    private ListView lvNotificationHystory; // Список

    /**
     * Both request holders start with placeholder names and get real ones in onCreateView, where
     * resources are reachable. The background threads write their fields, and the UI-thread parse
     * methods read them afterwards.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию"); // Данные запроса
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию"); // Данные запроса

    private AdapterItemNotificationHystory adapterItemNotificationHystory; // Адаптер
    /**
     * The adapter is given this same list instance, so the code clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<ItemNotificationHystory> itemsNotificationHystory = new ArrayList<>(); // Данные списка

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification_hystory, container, false); // Основное окно

        setHasOptionsMenu(true); // Настройка справочного меню

        // Both holders get the same app and window names. reportErrorRequest reads appName and
        // activityName from itemRequest, not from itemErrorReportRequest.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Уведомления (FragmentNotificationHystory)"); // Данные запроса
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Уведомления (FragmentNotificationHystory)"); // Данные запроса

        initializeUi(root); // Инициализация пользовательского интерфейса

        // Настройка списка
        adapterItemNotificationHystory = new AdapterItemNotificationHystory(getActivity(), itemsNotificationHystory); // Создание
        // The adapter must be attached before loadNotifications, because checkNotificationHystory
        // calls notifyDataSetChanged on it once the answer is parsed.
        lvNotificationHystory.setAdapter(adapterItemNotificationHystory); // Установка

        loadNotifications(); // Загрузка уведомлений

        return root; // Возврат
    }

    private void initializeUi(View root) {
        Log.w("FragmentNotificationHystory", "initializeUi(): Инициализация пользовательского интерфейса"); // Уведомление в консоль

        // Инициализация
        llProgress = root.findViewById(R.id.llProgress); // Блок
        tvProgress = root.findViewById(R.id.tvProgress); // Текст
        llData = root.findViewById(R.id.llData); // Блок

        tvCustomerCount.setText("(0)"); // Текст
        lvNotificationHystory = root.findViewById(R.id.lvNotificationHystory); // Список
    }

    /**
     * Hides the data block while a request runs and shows the given text with three dots appended,
     * so a text X appears as "X...".
     */
    private void startProgress(String textProgress){
        // Управление
        llProgress.setVisibility(View.VISIBLE); // Блок
        tvProgress.setText(textProgress + "..."); // Текст
        llData.setVisibility(View.GONE); // Блок
    }

    /**
     * Reverses startProgress; each parse method calls it before filling the list or showing a
     * dialog.
     */
    private void stopProgress(){
        // Управление
        llProgress.setVisibility(View.GONE); // Блок
        llData.setVisibility(View.VISIBLE); // Блок
    }

    /**
     * Sends the request only when checkInternet passes. Otherwise that check has already shown the
     * internet dialog, and both blocks are hidden, leaving an empty screen behind it.
     */
    private void loadNotifications(){
        Log.w("FragmentNotificationHystory", "loadNotifications(): Загрузка уведомлений"); // Уведомление в консоль

        if(checkInternet()){
            startProgress("Загрузка уведомлений"); // Прогресс

            // Загрузка
            Thread threadRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "loadNotifications()"; // Имя запроса
                    itemRequest.requestLog = "Загрузка уведомлений"; // Лог запроса
                    // The name, log text and URL are stored on itemRequest so that a later error
                    // report can quote exactly this request.
                    itemRequest.requestUrl = "https://app.company.example/push/push_get.php"; // Ссылка запроса

                    // Настройка параметров
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("topic", "Eurorepar"));
                    itemParams.add(new ItemParam("date", "01.10.2024"));
                    itemParams.add(new ItemParam("phone", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    // The token is computed by Request.findMD5 from the list as filled so far, so
                    // it has to be added last; a parameter added after it would not be passed to
                    // findMD5.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams;

                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams); // Ответ запроса

                    // If the fragment was detached while the request ran, getActivity returns
                    // null, and the answer is dropped instead of touching views.
                    if(getActivity() == null){ return; } // Проверка null

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseLoadNotifications();
                        }
                    });
                }
            });
            threadRequest.start(); // Запуск
        } else {
            // Управление
            llProgress.setVisibility(View.GONE); // Блок
            llData.setVisibility(View.GONE); // Блок
        }
    }

    /**
     * There are three outcomes. An answer equal to the fixed POST error string shows a retry
     * dialog. An empty JSON array "[]" leaves the list and counter as they were. Anything else is
     * parsed as an array of objects with ID, DateTime and MessageText keys.
     */
    private void parseLoadNotifications(){
        Log.w("FragmentNotificationHystory", "parseLoadNotifications(): Загрузка уведомлений"); // Уведомление в консоль
        Log.w("FragmentNotificationHystory", itemRequest.getAllData()); // Уведомление в консоль

        // Проверка
        if(itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){
            stopProgress(); // Остановка прогресса
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            if(itemRequest.answerRequest.equals("[]")){
                stopProgress(); // Остановка прогресса
            } else {
                // Обработка ответа запроса
                try {
                    stopProgress(); // Остановка прогресса

                    JSONArray jsonArray = new JSONArray(itemRequest.answerRequest);
                    Log.w("parseNotificationHystory() ", jsonArray.toString());

                    // Clearing first makes each successful parse replace the previous content
                    // instead of appending to it.
                    itemsNotificationHystory.clear(); // Удаление данных
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonDataItem = jsonArray.getJSONObject(i); // Данные
                        Log.w("parseNotificationHystory() " + i, jsonDataItem.toString());

                        // Парсинг
                        String id = jsonDataItem.getString("ID");
                        String dateTime = jsonDataItem.getString("DateTime");
                        String messageText = jsonDataItem.getString("MessageText");

                        // Every item starts with isSeen "false"; checkNotificationHystory sets the
                        // real value afterwards.
                        itemsNotificationHystory.add(new ItemNotificationHystory(id, dateTime, messageText, "false"));
                    }

                    // Настройка
                    tvCustomerCount.setText("(" + String.valueOf(itemsNotificationHystory.size()) + ")"); // Текст
                    // The counter shows how many objects were parsed; for example, three objects
                    // give "(3)". Marking and saving then happen in checkNotificationHystory.
                    checkNotificationHystory(); // Проверка уведомлений
                } catch (Exception e) {
                    e.printStackTrace();
                    stopProgress(); // Остановка прогресса

                    llProgress.setVisibility(View.GONE); // Блок
                    llData.setVisibility(View.GONE); // Блок

                    reportErrorRequest(false); // Отчет об ошибке выполнения запроса
                }
            }
        }
    }

    /**
     * Compares the freshly parsed ids with the ids stored from the previous load and sets isSeen
     * on each item. It then refreshes the adapter and stores the current list, which becomes the
     * reference for the next load.
     */
    private void checkNotificationHystory(){
        ArrayList<ItemNotificationHystory> itemsSavedNotificationHystory = new ArrayList<>();

        // Проверка сохраненного
        if(!SaveData.load(getActivity(), "eurorepar_key_save_all_notification_hystory").equals("false")){
            // The stored string is split on the literal separator word. String.split drops
            // trailing empty pieces, so a value ending with the separator gives no empty last
            // entry. Each piece is rebuilt by the ItemNotificationHystory string constructor, and
            // only its id is used below.
            String[] itemsSave = SaveData.load(getActivity(), "eurorepar_key_save_all_notification_hystory").split("itemsNotificationHystory");
            for(int i = 0; i < itemsSave.length; i++){
                itemsSavedNotificationHystory.add(new ItemNotificationHystory(itemsSave[i]));
            }

            if(itemsNotificationHystory.size() > 0){
                for(int i = 0; i < itemsNotificationHystory.size(); i++){
                    boolean isSeen = false;
                    // This is a linear search over the saved items for each loaded item, so n
                    // loaded and m saved items cost up to n times m comparisons. For example,
                    // loaded ids A, B, C against saved A, C mark A and C as seen and B as not
                    // seen. The break stops at the first match.
                    for(int j = 0; j < itemsSavedNotificationHystory.size(); j++){
                        if(itemsNotificationHystory.get(i).id.equals(itemsSavedNotificationHystory.get(j).id)){
                            isSeen = true;
                            break;
                        } else {
                            isSeen = false;
                        }
                    }

                    // An id found among the saved items gets isSeen "true"; an id not found gets
                    // "false". With no saved history at all, every item keeps the "false" it got
                    // while parsing.
                    if(!isSeen){
                        itemsNotificationHystory.get(i).isSeen = "false"; // Нет в сохраненных
                    } else {
                        itemsNotificationHystory.get(i).isSeen = "true"; // Есть в сохраненных
                    }
                }
            }
        }

        // Runs whether or not saved history existed, so the adapter picks up the items added
        // during parsing in both cases.
        adapterItemNotificationHystory.notifyDataSetChanged(); // Обновление данных

        // Продолжение работы
        saveNotificationHystory(); // Сохранение уведомлений
    }

    /**
     * Writes the whole current list under the same key that checkNotificationHystory reads, each
     * item as its itemToString text followed by the separator word. An empty list leaves the
     * stored value unchanged.
     */
    private void saveNotificationHystory(){
        // Проверка наличия уведомлений
        if(itemsNotificationHystory.size() > 0){
            // Сохранение данных
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < itemsNotificationHystory.size(); i++){
                builder.append(itemsNotificationHystory.get(i).itemToString());
                if(i < itemsNotificationHystory.size()){ builder.append("itemsNotificationHystory"); }
            }
            SaveData.save(getActivity(), "eurorepar_key_save_all_notification_hystory", builder.toString()); // Сохранение данных
        }
    }

    /**
     * Copies itemRequest's names, URL, parameters, full link and raw answer into a separate
     * holder, so reporting does not overwrite the fields being reported. If checkInternet fails,
     * nothing is sent, and the internet dialog is the only feedback.
     */
    private void reportErrorRequest(boolean isShowUi){
        Log.w("FragmentNotificationHystory", "reportErrorRequest(): Отчет об ошибке выполнения запроса"); // Уведомление в консоль

        if(checkInternet()){
            startProgress("Отчет об ошибке выполнения запроса"); // Прогресс

            // Отправка запроса
            Thread threadRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Основное
                    itemErrorReportRequest.requestName = "reportErrorRequest()"; // Имя запроса
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса"; // Лог запроса
                    itemErrorReportRequest.requestUrl = "https://app.company.example/errors_clients/"; // Ссылка запроса

                    // Настройка параметров
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("application_name", itemRequest.appName));
                    itemParams.add(new ItemParam("window_name", itemRequest.activityName));
                    itemParams.add(new ItemParam("info", itemRequest.requestLog));
                    itemParams.add(new ItemParam("method", itemRequest.requestName));
                    itemParams.add(new ItemParam("url", itemRequest.requestUrl));
                    itemParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    itemParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    itemParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in loadNotifications, the token goes last because findMD5 receives only
                    // the parameters added before it.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemErrorReportRequest.requestParams = itemParams;

                    // parseReportErrorRequest compares this answer with the same fixed error
                    // string to detect a failed POST.
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams); // Ответ запроса

                    if(getActivity() == null){ return; } // Проверка null

                    // Продолжение работы в ui потоке
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            });
            threadRequest.start(); // Запуск
        }
    }

    /**
     * A JSON reply whose success field is "1" confirms the report, and the message quotes the
     * failed load's log text. Any other value, a reply that is not JSON, or a missing key gives a
     * message that quotes the report's own log text and asks the user to retry or contact
     * operators.
     */
    private void parseReportErrorRequest(boolean isShowUi){
        Log.w("FragmentNotificationHystory", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса"); // Уведомление в консоль
        Log.w("FragmentNotificationHystory", itemErrorReportRequest.getAllData()); // Уведомление в консоль

        // Проверка
        if(itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){
            stopProgress(); // Остановка прогресса

            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress(); // Остановка прогресса

                // Обработка ответа запроса
                JSONObject jsonDataItem = new JSONObject(itemErrorReportRequest.answerRequest);
                if(jsonDataItem.getString("success").equals("1")){
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress(); // Остановка прогресса

                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }

            // With isShowUi false, as passed by parseLoadNotifications, both blocks are hidden, so
            // only the dialog remains over an empty screen. The POST-error branch above does not
            // reach this step.
            if(!isShowUi){
                llProgress.setVisibility(View.GONE); // Блок
                llData.setVisibility(View.GONE); // Блок
            }
        }
    }

    /**
     * The type argument selects the title and colours: 0 success, 1 error, 2 warning, 3 internet.
     * Any other value keeps the layout's default title and backgrounds.
     */
    private void showMessageBtn(int type, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.alert_dialog_btn, null);
        // A non-cancelable dialog ignores back presses and outside touches, so only the OK button
        // below closes it.
        builder.setCancelable(false);

        // Инициализация
        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        // Настройка
        switch (type){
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
        tvMessage.setText(message);

        builder.setView(view);

        final AlertDialog alert = builder.create();

        // Нажатие кнопок
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        // A transparent window background lets only the inflated layout's own drawables show
        // around the content.
        if(alert.getWindow() != null){
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alert.show();
    }

    /**
     * Has a side effect: on failure it shows the internet dialog itself, so callers only decide
     * whether to go on.
     */
    private boolean checkInternet(){
        if(Request.isOnline(getActivity())){
            return true;
        } else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }
}
