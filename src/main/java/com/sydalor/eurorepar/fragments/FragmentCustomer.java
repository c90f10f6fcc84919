/*
 * Shows the list of customer records tied to the phone number stored under eurorepar_key_phone,
 * loads it from a server, and lets the user add a customer by tax number (INN) or delete one,
 * sending the whole list back after each change. Each network action runs the same way:
 * checkInternet gates it, and startProgress swaps in the progress panel. A background Thread then
 * fills the shared itemRequest and posts it, and a parse method on the UI thread reads
 * itemRequest.answerRequest and restores the screen through stopProgress or updateCarState. When a
 * reply cannot be parsed, reportErrorRequest posts the failed request's details using a separate
 * request object. Adding takes two sheets: the INN sheet calls checkCustomer, whose parser fills
 * the new* fields and opens a confirmation sheet that appends the item and calls saveCustomers.
 */
package com.sydalor.eurorepar.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemCustomer;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemCustomer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the add row and as the adapter's callback for row actions. Of
 * the two adapter callbacks, only the delete one does anything.
 */
public class FragmentCustomer extends Fragment implements View.OnClickListener, AdapterItemCustomer.OnCallbackListener {

    /**
     * Application context and Application are both taken from the host activity in onCreateView
     * and used only to initialise AppMetricaRequest.
     */
    private Context context;
    private Application application;
    /**
     * Shared by loadCustomers, saveCustomers and checkCustomer. Each background thread overwrites
     * its name, URL, params and answer, and the matching parse method later reads answerRequest. A
     * request started before an earlier one is parsed therefore replaces the earlier answer.
     * reportErrorRequest also reads this object to describe the call that failed. The initial
     * value is replaced in onCreateView.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that sending an error report does not overwrite the details
     * of the failed request that the report describes.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Backing list handed to the adapter. It is cleared, appended to and removed from in place and
     * never reassigned, so the adapter and this fragment always see the same instance.
     */
    private ArrayList<ItemCustomer> itemsCustomer = new ArrayList<>();
    /**
     * Created in onCreateView over itemsCustomer; updateCarState calls notifyDataSetChanged on it
     * after every change to the list.
     */
    private AdapterItemCustomer adapterItemCustomer;
    /**
     * llProgress and llData are shown alternately: startProgress shows the first and hides the
     * second, and stopProgress does the reverse. When loading is impossible, both are hidden.
     */
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    /**
     * Shows the customer count in the form "(n)" and is rewritten by updateCarState after each
     * list change.
     */
    public TextView tvCustomerCount;
    private ListView listView;
    /**
     * Tapping this row opens the INN entry sheet through onClick.
     */
    private LinearLayout llAddCustomer;

    /**
     * INN typed in the first sheet. checkEqualsInn compares it against the list, checkCustomer
     * sends it to the server, and parseСheckCustomer uses its length to pick the customer type.
     */
    private String checkInn = "Значение по умолчанию";
    /**
     * The new* fields carry one pending customer from parseСheckCustomer into bottomSheetCustomer
     * and then into a new ItemCustomer. Each successful check overwrites all of them except
     * newExemptFromVAT, which the confirmation sheet manages.
     */
    private String newLegalForm = "Значение по умолчанию";
    private String newTypeCutomer = "Значение по умолчанию";
    private String newNameCustomer = "Значение по умолчанию";
    private String newInn = "Значение по умолчанию";
    private String newKpp = "Значение по умолчанию";
    private String newName = "Значение по умолчанию";
    private String newLastName = "Значение по умолчанию";
    private String newMiddleName = "Значение по умолчанию";
    private String newBirthday = "Значение по умолчанию";
    private String newGender = "Значение по умолчанию";
    private String newEmail = "Значение по умолчанию";
    private String newPhoneNumber = "Значение по умолчанию";
    /**
     * Set to empty each time the confirmation sheet opens and to "0" or "1" by its radio group.
     * While it is empty, the OK button refuses to add the customer.
     */
    private String newExemptFromVAT = "Значение по умолчанию";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to container, as a Fragment's onCreateView
        // requires; the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_customer, container, false);
        setHasOptionsMenu(true);

        // Both values come from the host activity. The null check below only decides whether the
        // two event helpers are initialised; setup continues either way.
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();

        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }

        //Устанавливаем название и активити
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Контрагенты (FragmentCustomer)");
        // Both request objects get the same application and screen names. reportErrorRequest later
        // sends these names from itemRequest as application_name and window_name.
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Контрагенты (FragmentCustomer)");
        // Views must be bound before listView receives the adapter and before loadCustomers calls
        // startProgress, because both use the bound fields.
        initializeUi(view);
        // The adapter holds the same itemsCustomer instance and reports row actions back to this
        // fragment through onChooseItemClick and onDeleteItemClick.
        adapterItemCustomer = new AdapterItemCustomer(getActivity(),itemsCustomer);
        adapterItemCustomer.setCallbackListener(this);
        listView.setAdapter(adapterItemCustomer);
        // Starts the first load as soon as the view exists. Nothing else in this class calls
        // loadCustomers, so the list is fetched once per created view.
        loadCustomers();
        return view;
    }

    /*Уинициализация пользовательского интерфейса*/
    private void initializeUi(View view) {
        // Binds the progress and data views and registers this fragment as the listener of the add
        // row.
        Log.w("FragmentCustomer", "initializeUi(): Инициализация пользовательского интерфейса");
        //Progress
        llProgress = (LinearLayout) view.findViewById(R.id.llProgress);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        //Data
        llData = (LinearLayout) view.findViewById(R.id.llData);
        tvCustomerCount.setText("(0)");
        listView = (ListView) view.findViewById(R.id.listView);
        llAddCustomer = (LinearLayout) view.findViewById(R.id.llAddCustomer);
        llAddCustomer.setOnClickListener(this);
    }

    /*Вывод интерфейса в режиме ожидания выполнения задачи*/
    private void startProgress(String text){
        // Enters progress mode. The text gets an ellipsis appended, so "Сохранение контрагентов"
        // is shown followed by "...", while the data panel is hidden.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    /*Вывод интерфейса в нормальном режиме для взаимодействия пользователя с UI*/
    private void stopProgress(){
        // Leaves progress mode by restoring the data panel. tvProgress keeps its last text, which
        // the next startProgress replaces.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /*Переход по кнопкам*/
    @Override
    public void onClick(View v) {
        // Records the click through the four AppMetricaRequest and MyTarget calls before acting on
        // it. The same four calls open every click handler in this class.
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
        // Only llAddCustomer is registered with this listener, so the switch has a single case,
        // which opens the INN entry sheet.
        switch (v.getId()) {
            case R.id.llAddCustomer :
                bottomSheetAddBonusCard();
                break;
        }
    }

    /*Всплывающее меню из адаптера, здесь нам не нужно поэтому пусотое*/
    @Override
    public void onChooseItemClick(int position) { }

    /*Нажатие на удаление контрагента в списке*/
    @Override
    public void onDeleteItemClick(int position) {
        // Handles the adapter's delete action for the row at position, which indexes itemsCustomer
        // directly.
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
        // Deletion is offered only while more than one customer exists. With a single customer,
        // the user gets a warning instead of the confirmation, so this path never sends an empty
        // list to the server.
        if (itemsCustomer.size() > 1) {
            showMessageDeleteCustomer(2,"Вы действительно хотите удалить контрагента " + itemsCustomer.get(position).CustomerName, position);
        } else {
            showMessageBtn(2,"Список контрагентов не может оставаться пустым");
        }
    }

    /*Загрузка контрагентов*/
    private void loadCustomers(){
        // Fetches the customer list for the stored phone number and hands the reply to
        // parseLoadCustomers on the UI thread.
        Log.w("FragmentCustomer", "loadCustomers(): Загрузка контрагентов");

        //Выполняем если пользователь в сети
        if(checkInternet()){

            //Отображаем интерфейс для пользователя
            startProgress("Загрузка контрагентов");

            //Создаем новый поток
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //Указываем название запроса
                    itemRequest.requestName = "loadCustomers()";

                    //Добавляем описание запроса
                    itemRequest.requestLog = "Загрузка контрагентов";

                    //Адрес по которому будет выполняться запрос
                    itemRequest.requestUrl = "https://app-host.example/api.php";

                    //Добавляем параметры
                    ArrayList<ItemParam> params = new ArrayList<>();
                    // The first parameter names the server action with an empty value. The phone
                    // number stored under eurorepar_key_phone selects whose customers are
                    // returned.
                    params.add(new ItemParam("import_appuserdata_profile",""));
                    params.add(new ItemParam("phone_number", SaveData.load(getActivity(),"eurorepar_key_phone")));
                    // findMD5 receives the list before the token itself is appended, so the token
                    // is computed from the entries above and must stay the last one added.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemRequest.requestParams = params;

                    //Выполнение запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl,itemRequest.requestParams);

                    //Обрабатываем ответ в главном потоке, если текущая активити отключена выходим из метода
                    if(getActivity() == null) return;

                    // The fragment may be detached while the request runs; in that case the null
                    // check above drops the answer. Otherwise parsing is posted to the UI thread
                    // because it touches views and the adapter.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseLoadCustomers();
                        }
                    });
                }
            }).start();

            //в противном случае блокируем пользовательский интерфейс
        } else {
            // Offline, checkInternet has already shown its dialog, and both panels are hidden,
            // leaving the screen empty because this load is not retried anywhere in this class.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /*Анализ полученных данных*/
    private void parseLoadCustomers(){
        // Turns the load reply into itemsCustomer. The list is cleared only after the reply is
        // known to be a JSON object, so a failed POST leaves the previous contents in place.
        Log.w("FragmentCustomer", "parseLoadCustomers(): Загрузка контрагентов");

        //Выводим все параметры полученные с сервера в лог для отладки
        Log.w("FragmentCustomer", itemRequest.getAllData());

        //если при запросе возникла ошибка
        if(itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){

            //возвращаемся к управлению пользовательского интерфейса
            stopProgress();

            //выводим сообщение для пользователя об ошибке
            showMessageBtn(1,"Возникли проблемы при выполнении запроса, повторите действие еще раз");
            // On a failed POST the data panel returns with an error message, and the list keeps
            // whatever it held before the request.
            return;
        }

        //если позволяет возможность парсинга идем дальше
        try {

            //анализируем ответ сервера
            JSONObject mainObject = new JSONObject(itemRequest.answerRequest);

            //очищаем все данные
            itemsCustomer.clear();

            //если присутствуют данные
            if(searchInJson(itemRequest.answerRequest, "\"CustomerList\":")){

                //заносим их в отедельную переменную
                JSONObject customer = mainObject.getJSONObject("CustomerList");
                // searchInJson tells whether the first "Customer": key is followed by { or [. An
                // object is parsed as one customer, and an array as several. The enclosing
                // CustomerList object was already chosen the same way.
                if(searchInJson(itemRequest.answerRequest, "\"Customer\":")){
                    //парсим единственного контрагента
                    JSONObject profile = customer.getJSONObject("Customer");
                    // getString throws when any of these twelve keys is missing, which sends the
                    // whole reply to the catch block and the error report.
                    String mainTypeCustomer = profile.getString("TypeCustomer");
                    String mainCustomerName = profile.getString("CustomerName");
                    String mainINN = profile.getString("INN");
                    String mainKPP = profile.getString("KPP");
                    String mainExemptFromVAT = profile.getString("ExemptFromVAT");
                    String mainName = profile.getString("Name");
                    String mainMiddleName = profile.getString("MiddleName");
                    String mainLastName = profile.getString("LastName");
                    String mainBirthday = profile.getString("Birthday");
                    String mainGender = profile.getString("Gender");
                    String mainEmail = profile.getString("Email");
                    String mainPhoneNumber = profile.getString("PhoneNumber");

                    //заносим распарсенные данные в массив
                    itemsCustomer.add(new ItemCustomer(mainTypeCustomer,mainCustomerName,mainINN,mainKPP,mainExemptFromVAT,mainName,mainMiddleName,mainLastName,mainBirthday,mainGender,mainEmail,mainPhoneNumber));
                    // updateCarState leaves progress mode, refreshes the adapter and the count,
                    // and rewrites the locally stored copy of the list.
                    updateCarState();
                } else {
                    // The array branch reads every element with the same twelve keys as the
                    // single-object branch.
                    JSONArray customerArray = customer.getJSONArray("Customer");
                    //парсим всех контрагентов, если их несколько
                    for (int i = 0; i < customerArray.length(); i++) {
                        JSONObject client = customerArray.getJSONObject(i);
                        String mainTypeCustomer = client.getString("TypeCustomer");
                        String mainCustomerName = client.getString("CustomerName");
                        String mainINN = client.getString("INN");
                        String mainKPP = client.getString("KPP");
                        String mainExemptFromVAT = client.getString("ExemptFromVAT");
                        String mainName = client.getString("Name");
                        String mainMiddleName = client.getString("MiddleName");
                        String mainLastName = client.getString("LastName");
                        String mainBirthday = client.getString("Birthday");
                        String mainGender = client.getString("Gender");
                        String mainEmail = client.getString("Email");
                        String mainPhoneNumber = client.getString("PhoneNumber");

                        //заносим распарсенные данные в массив
                        itemsCustomer.add(new ItemCustomer(mainTypeCustomer,mainCustomerName,mainINN,mainKPP,mainExemptFromVAT,mainName,mainMiddleName,mainLastName,mainBirthday,mainGender,mainEmail,mainPhoneNumber));
                        // Called once per element, so with three customers the adapter, count and
                        // stored copy are refreshed three times, and only the last call reflects
                        // the full list.
                        updateCarState();
                    }
                }

                //в противном случае проверяем, есть ли массив списка клиентов
            } else {
                // Reached when CustomerList is not followed by {, for example when it is an empty
                // array []. Only a zero-length array updates the screen here. If CustomerList is
                // absent, getJSONArray throws and the catch block runs.
                if (mainObject.getJSONArray("CustomerList").length() == 0) {
                    updateCarState();
                }
            }

            //обрабатываем возможную ошибку
        } catch (Exception e) {
            // This load runs by itself with nothing for the user to retry, so the screen is left
            // empty. The report is sent with isShowUi false, so parseReportErrorRequest hides both
            // panels again after its own progress display.
            e.printStackTrace();

            //возвращаемся к управлению пользовательского интерфейса
            stopProgress();

            //блокируем пользовательский интерфейс, потому что данный запрос загружает данные автоматически
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
            reportErrorRequest(false);
        }
    }

    /*Обновление количества контрагентов*/
    private void updateCarState(){
        //возвращаемся к управлению пользовательского интерфейса
        stopProgress();

        //обновляем список
        adapterItemCustomer.notifyDataSetChanged();

        // Shows the list size in the counter; for five customers the label reads "(5)".
        tvCustomerCount.setText("(" + itemsCustomer.size() + ")");

        //если клиенты есть
        if(itemsCustomer.size() > 0){
            // A non-empty list is serialised into eurorepar_key_all_customers. An empty list
            // removes the key, so the stored copy never outlives the list it came from.
            saveAllCustomers();
            Log.w("FragmentCustomer", "KEY_ALL_CUSTOMERS: " + SaveData.load(getActivity(),"eurorepar_key_all_customers"));

            //в противном случае очищаем ключ
        } else {
            SaveData.clear(getActivity(),"eurorepar_key_all_customers");
            Log.w("FragmentCustomer", "KEY_ALL_CUSTOMERS: " + SaveData.load(getActivity(),"eurorepar_key_all_customers"));
        }
    }

    /*Сохранение контрагентов*/
    private void saveCustomers(){
        // Sends the whole current list, not a single change. Callers therefore edit itemsCustomer
        // first, appending in bottomSheetCustomer or removing in the delete dialog, and then call
        // this method.
        Log.w("FragmentCustomer", "saveCustomers(): Сохранение контрагентов");

        //Выполняем если пользователь в сети
        if(checkInternet()){

            //Отображаем интерфейс для пользователя
            startProgress("Сохранение контрагентов");

            //Создаем новый поток
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //Указываем название запроса
                    itemRequest.requestName = "saveCustomers()";

                    //Устанавливаем описание запроса
                    itemRequest.requestLog = "Сохранение контрагентов";

                    //Адрес по которому будет выполняться запрос
                    itemRequest.requestUrl = "https://app-host.example/api.php";

                    //Добавляем параметры
                    ArrayList<ItemParam> params = new ArrayList<>();
                    // The phone parameter is named PhoneNumber here, while loadCustomers sends it
                    // as phone_number; the two requests use different action names as well.
                    params.add(new ItemParam("export_appuserdata_customer",""));
                    params.add(new ItemParam("PhoneNumber",SaveData.load(getActivity(),"eurorepar_key_phone")));
                    if (itemsCustomer.size() > 0) {
                        // Each customer becomes twelve indexed fields named customer[i][Key]. With
                        // two customers, the fields run from customer[0][TypeCustomer] to
                        // customer[1][PhoneNumber], 24 in all, placed between the phone number and
                        // the token.
                        for (int i = 0; i < itemsCustomer.size(); i++) {
                            params.add(new ItemParam("customer["+i+"][TypeCustomer]",itemsCustomer.get(i).TypeCustomer));
                            params.add(new ItemParam("customer["+i+"][CustomerName]",itemsCustomer.get(i).CustomerName));
                            params.add(new ItemParam("customer["+i+"][INN]",itemsCustomer.get(i).INN));
                            params.add(new ItemParam("customer["+i+"][KPP]",itemsCustomer.get(i).KPP));
                            params.add(new ItemParam("customer["+i+"][ExemptFromVAT]",itemsCustomer.get(i).ExemptFromVAT));
                            params.add(new ItemParam("customer["+i+"][Name]",itemsCustomer.get(i).Name));
                            params.add(new ItemParam("customer["+i+"][MiddleName]",itemsCustomer.get(i).MiddleName));
                            params.add(new ItemParam("customer["+i+"][LastName]",itemsCustomer.get(i).LastName));
                            params.add(new ItemParam("customer["+i+"][Birthday]",itemsCustomer.get(i).Birthday));
                            params.add(new ItemParam("customer["+i+"][Gender]",itemsCustomer.get(i).Gender));
                            params.add(new ItemParam("customer["+i+"][Email]",itemsCustomer.get(i).Email));
                            params.add(new ItemParam("customer["+i+"][PhoneNumber]",itemsCustomer.get(i).PhoneNumber));
                        }
                    }
                    // As in loadCustomers, the token is built from every entry added before it,
                    // including all customer fields, so it is appended last.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemRequest.requestParams = params;

                    //Выполнение запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl,itemRequest.requestParams);

                    //Обрабатываем ответ в главном потоке, если текущая активити отключена выходим из метода
                    if(getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs on the UI thread because it edits itemsCustomer, which
                            // the adapter reads while drawing.
                            parseSaveCustomers();
                        }
                    });
                }
            }).start();
        }
    }

    /*Анализ полученных данных*/
    private void parseSaveCustomers(){
        // Reads the save reply as the updated customer list, in the same shape as the load reply,
        // and replaces itemsCustomer with it.
        Log.w("FragmentCustomer", "parseSaveCustomers(): Сохранение контрагентов");

        //Выводим все параметры полученные с сервера в лог для отладки
        Log.w("FragmentCustomer", itemRequest.getAllData());

        //Если при выполнении запроса произошла ошибка
        if(itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){

            //Возвращаемся к управлению пользовательским интерфейсом
            stopProgress();

            //Сообщаем пользователю об ошибке
            showMessageBtn(1,"Возникли проблемы при выполнении запроса, повторите действие еще раз");
            // On a failed POST the list stays as the caller edited it, with the added or removed
            // entry already applied locally, and only the error message is shown.
            return;
        }

        // Snapshot taken before the list is cleared, so a parse failure can put back the edited
        // list instead of leaving it empty. The ArrayList copy constructor makes a shallow copy,
        // so both lists share the same ItemCustomer objects.
        final ArrayList<ItemCustomer> savedCustomers = new ArrayList<>(itemsCustomer);

        //если позволяет возможность парсинга идем дальше
        try {

            //анализируем ответ сервера
            JSONObject mainObject = new JSONObject(itemRequest.answerRequest);

            //очищаем все данные
            itemsCustomer.clear();

            //если присутствуют данные
            if(searchInJson(itemRequest.answerRequest, "\"CustomerList\":")){

                //заносим их в отедельную переменную
                JSONObject customer = mainObject.getJSONObject("CustomerList");
                // Uses the same object-or-array choice as parseLoadCustomers: { after "Customer":
                // means one customer, and [ means several.
                if(searchInJson(itemRequest.answerRequest, "\"Customer\":")){
                    //парсим единственного контрагента
                    JSONObject profile = customer.getJSONObject("Customer");
                    String mainTypeCustomer = profile.getString("TypeCustomer");
                    String mainCustomerName = profile.getString("CustomerName");
                    String mainINN = profile.getString("INN");
                    String mainKPP = profile.getString("KPP");
                    String mainExemptFromVAT = profile.getString("ExemptFromVAT");
                    String mainName = profile.getString("Name");
                    String mainMiddleName = profile.getString("MiddleName");
                    String mainLastName = profile.getString("LastName");
                    String mainBirthday = profile.getString("Birthday");
                    String mainGender = profile.getString("Gender");
                    String mainEmail = profile.getString("Email");
                    String mainPhoneNumber = profile.getString("PhoneNumber");

                    //заносим распарсенные данные в массив
                    itemsCustomer.add(new ItemCustomer(mainTypeCustomer,mainCustomerName,mainINN,mainKPP,mainExemptFromVAT,mainName,mainMiddleName,mainLastName,mainBirthday,mainGender,mainEmail,mainPhoneNumber));
                    // Refreshes the screen and the stored copy with the single customer returned
                    // by the server.
                    updateCarState();
                } else {
                    JSONArray customerArray = customer.getJSONArray("Customer");
                    //парсим всех контрагентов, если их несколько
                    for (int i = 0; i < customerArray.length(); i++) {
                        JSONObject client = customerArray.getJSONObject(i);
                        String mainTypeCustomer = client.getString("TypeCustomer");
                        String mainCustomerName = client.getString("CustomerName");
                        String mainINN = client.getString("INN");
                        String mainKPP = client.getString("KPP");
                        String mainExemptFromVAT = client.getString("ExemptFromVAT");
                        String mainName = client.getString("Name");
                        String mainMiddleName = client.getString("MiddleName");
                        String mainLastName = client.getString("LastName");
                        String mainBirthday = client.getString("Birthday");
                        String mainGender = client.getString("Gender");
                        String mainEmail = client.getString("Email");
                        String mainPhoneNumber = client.getString("PhoneNumber");

                        //заносим распарсенные данные в массив
                        itemsCustomer.add(new ItemCustomer(mainTypeCustomer,mainCustomerName,mainINN,mainKPP,mainExemptFromVAT,mainName,mainMiddleName,mainLastName,mainBirthday,mainGender,mainEmail,mainPhoneNumber));
                        // Refreshes after each element, as in parseLoadCustomers, so only the last
                        // pass reflects the complete reply.
                        updateCarState();
                    }
                }

                //в противном случае проверяем, есть ли массив списка клиентов
            } else {
                // An empty CustomerList array refreshes the screen with an empty list and removes
                // the stored key through updateCarState.
                if (mainObject.getJSONArray("CustomerList").length() == 0) {
                    updateCarState();
                }
            }

        } catch (Exception e) {
            // Any parse error ends here. The list is restored from the snapshot, so the edit made
            // before saving stays visible locally.
            e.printStackTrace();

            //Возвращаемся к управлению пользовательским интерфейсом
            stopProgress();

            itemsCustomer.clear();
            itemsCustomer.addAll(savedCustomers);
            // This refresh re-displays the restored list and its count. The report below uses
            // isShowUi true, so the data panel stays visible after the report's own progress
            // display.
            updateCarState();

            //Отправляем отчет об ошибке
            reportErrorRequest(true);
        }
    }

    /*Проверяем Иинформацию по ИНН*/
    public void checkCustomer(){
        // Public entry point. In this class it is called from the INN sheet only after checkInn
        // has been set and found absent from the list.
        Log.w("FragmentCustomer", "checkCustomer(): Проверка ИНН");

        //Выполняем если пользователь в сети
        if(checkInternet()){

            //Отображаем интерфейс для пользователя
            startProgress("Проверка ИНН");

            //Создаем новый поток
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //Устанавливаем название запроса
                    itemRequest.requestName = "checkCustomer()";

                    //Устанавливаем описание запроса
                    itemRequest.requestLog = "Проверка ИНН";

                    //Устанавливаем адрес запроса
                    itemRequest.requestUrl = "https://app-host.example/api.php";

                    //Устанавливаем параметры запроса
                    ArrayList<ItemParam> params = new ArrayList<>();
                    // Sends only the action name and the INN. The token again covers just these
                    // two entries because it is appended last.
                    params.add(new ItemParam("get_requisites_oninn",""));
                    params.add(new ItemParam("INN",checkInn));
                    params.add(new ItemParam("token",Request.findMD5(params)));
                    itemRequest.requestParams = params;

                    //Выполняем запрос
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl,itemRequest.requestParams);

                    //проверка сохранилась ли активити, в случае закрытия выходим из метода
                    if(getActivity() == null) return;

                    //Анализ ответа в главном потоке
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply fills the new* fields on the UI thread, because the
                            // confirmation sheet it opens must be created there.
                            parseСheckCustomer();
                        }
                    });
                }
            }).start();
        }
    }

    /*Анализ полученных данных*/
    private void parseСheckCustomer(){
        // Interprets the INN lookup reply. Progress mode ends before parsing, so the data panel is
        // back even when a message or a sheet follows.
        Log.w("FragmentCustomer", "parseСheckCustomer(): Проверка ИНН");

        //Выводим все параметры полученные с сервера в лог для отладки
        Log.w("FragmentCustomer", itemRequest.getAllData());

        //Если при выполнении запроса произошла ошибка
        if(itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){

            //Возвращаемся к управлению пользовательским интерфейсом
            stopProgress();

            //Сообщаем пользователю об ошибке
            showMessageBtn(1,"Возникли проблемы при выполнении запроса, повторите действие еще раз");
            // A failed POST leaves the new* fields from any earlier check untouched and opens no
            // sheet.
            return;
        }

        //Разбираем ответ сервера
        try {
            //Возвращаемся к управлению пользовательским интерфейсом
            stopProgress();

            //анализируем ответ сервера
            JSONObject mainObject = new JSONObject(itemRequest.answerRequest);

            //Проверяем ответ от сервера
            if(itemRequest.answerRequest.contains("BadResponce")){
                // The BadResponce test searches the raw reply text, not a parsed key. A matching
                // reply is shown as an error using its Comment field, and no sheet opens.
                showMessageBtn(1,mainObject.getString("Comment"));
            } else {
                //тип контрагента определяется по длине ИНН
                if(checkInn.length() == 10){
                    // The type follows the INN length: 10 characters give "1" and 12 give "2". For
                    // input from the first sheet, which accepts only those two lengths, one branch
                    // always applies.
                    newTypeCutomer = "1";
                } else if(checkInn.length() == 12){
                    newTypeCutomer = "2";
                }
                // Only LegalForm, FullName, INN, Name, LastName and MiddleName come from the
                // reply. KPP, birthday, gender, email and phone get fixed values. A missing key
                // throws before the sheet opens, leaving the earlier assignments in place.
                newLegalForm = mainObject.getString("LegalForm");
                newNameCustomer = mainObject.getString("FullName");
                newInn = mainObject.getString("INN");
                newKpp = "0";
                newName = mainObject.getString("Name");
                newLastName = mainObject.getString("LastName");
                newMiddleName = mainObject.getString("MiddleName");
                newBirthday = "0001-01-01";
                newGender = "";
                newEmail = "";
                newPhoneNumber = "0";

                // Opens the confirmation sheet, which reads the new* fields just set.
                bottomSheetCustomer();
            }
        } catch (Exception e) {
            // The report is sent with isShowUi true, so the data panel stays visible once the
            // report's result is shown.
            e.printStackTrace();

            //возвращаемся к управлению пользовательского интерфейса
            stopProgress();

            //отправляем отчет об ошибке
            reportErrorRequest(true);
        }
    }

    /*Проверка ИНН в списке контрагентов*/
    private boolean checkEqualsInn(){
        // Linear scan that returns true on the first customer whose INN equals checkInn exactly.
        // No trimming or other normalisation is done, so only identical strings count as
        // duplicates.
        for (int i = 0; i < itemsCustomer.size(); i++) {
            if (itemsCustomer.get(i).INN.equals(checkInn)) {
                return true;
            }
        }
        return false;
    }

    /*Отчет об ошибке выполнения запроса*/
    private void reportErrorRequest(boolean isShowUi) {
        // Posts the failed request's details to a separate endpoint and passes isShowUi on to the
        // parser, which decides whether the screen is hidden afterwards. Offline, only the
        // connectivity dialog appears.
        Log.w("FragmentCustomer", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        //проверяем есть ли интернет
        if(checkInternet()) {

            //объявляем пользовательский интерфейс
            startProgress("Отчет об ошибке выполнения запроса");

            //создаем новых поток
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //объявляем тему запроса
                    itemErrorReportRequest.requestName = "reportErrorRequest()";

                    //добавляем в лог информацию по запросу
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";

                    //объявляем url запроса
                    itemErrorReportRequest.requestUrl = "https://app-host.example/errors_clients/";

                    //объявляем параметры запроса
                    ArrayList<ItemParam> params = new ArrayList<>();
                    // Every field describes the failed call held in itemRequest, not the report
                    // itself. The values are read on this thread when it runs, so a request
                    // started in between would change them.
                    params.add(new ItemParam("application_name", itemRequest.appName));
                    params.add(new ItemParam("window_name", itemRequest.activityName));
                    params.add(new ItemParam("info", itemRequest.requestLog));
                    params.add(new ItemParam("method", itemRequest.requestName));
                    params.add(new ItemParam("url", itemRequest.requestUrl));
                    params.add(new ItemParam("params", itemRequest.getRequestParams()));
                    params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    params.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in the other requests, the token is appended after all report fields so
                    // that findMD5 sees the complete list without the token.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemErrorReportRequest.requestParams = params;

                    //выполняем запрос
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    //транформировать в главный поток
                    if(getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isShowUi comes from the method parameter and reaches the parser
                            // unchanged.
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            }).start();
        }
    }

    /*Разбор отчета об ошибке выполнения запроса*/
    private void parseReportErrorRequest(boolean isShowUi){
        // Tells the user whether the report was accepted and then restores or blanks the screen
        // according to isShowUi.
        Log.w("FragmentCustomer", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");

        //выводим все данные запроса в лог
        Log.w("FragmentCustomer", itemErrorReportRequest.getAllData());

        //если при выполнении запроса произошла ошибка
        if(itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){
            // A failed report POST shows a generic error, and the method returns before the
            // isShowUi check, so the panel state set by stopProgress remains.
            stopProgress();
            showMessageBtn(1,"Возникли проблемы при выполнении запроса, повторите действие еще раз");
            return;
        }

        //читаем ответ
        try {
            stopProgress();
            JSONObject mainObject = new JSONObject(itemErrorReportRequest.answerRequest);
            //если параметр удачного выполнения отчета
            if (mainObject.getString("success").equals("1")){
                // A success value of "1" tells the user a report was sent and names the failed
                // action from itemRequest.requestLog. Any other value, or a parse failure, names
                // the report itself from itemErrorReportRequest.requestLog.
                showMessageBtn(1,"Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
            } else {
                showMessageBtn(1,"Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        } catch (Exception e) {
            e.printStackTrace();
            //возвращение к нормальному режиму
            stopProgress();
            //сообщаем пользователю об ошибке и то, что отчет не был создан
            showMessageBtn(1,"Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
        }

        //блокируем интерфейс, если это автоматический запрос
        if(isShowUi == false){
            // With isShowUi false, which is the automatic load, both panels are hidden again after
            // the message, matching the empty state parseLoadCustomers set before reporting. With
            // true, the data panel stays visible.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    //********************************BOTTOM SHEET********************************
    //ввод ИНН нового контрагента
    private void bottomSheetAddBonusCard(){
        // Opens the INN entry sheet. Its OK button validates the length, rejects INNs already in
        // the list, and otherwise starts checkCustomer.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(),R.style.BottomSheetDialogTheme);
        final View v = LayoutInflater.from(getActivity()
                .getApplicationContext()).inflate(R.layout.bottom_sheet_inn,null);

        ImageView ivClose = v.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                bottomSheetDialog.dismiss();
            }
        });

        final EditText etInn = v.findViewById(R.id.etInn);
        etInn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text reaches 12 characters the keyboard is toggled. toggleSoftInput
                // flips the current keyboard state rather than forcing it open, and a 10-character
                // entry leaves it alone.
                if (etInn.getText().toString().length() == 12) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });

        Button btnOk = v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                // Only lengths 10 and 12 pass, and the characters are not checked. For example, a
                // 9-character entry gets the "incorrect INN" error and the sheet stays open.
                if (etInn.getText().toString().length() == 10 || etInn.getText().toString().length() == 12) {
                    bottomSheetDialog.dismiss();
                    // checkInn is set before the duplicate check because checkEqualsInn and
                    // checkCustomer both read the field rather than a parameter.
                    checkInn = etInn.getText().toString();
                    // The sheet has already closed, so a duplicate ends on the warning dialog and
                    // the user must reopen the sheet to enter another number.
                    if (!checkEqualsInn()) {
                        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.PARTNER_701);
                        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_PARTNER_701);
                        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.PARTNER_701);
                        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_PARTNER_701);
                        checkCustomer();
                    } else {
                        showMessageBtn(2,"Контрагент с таким ИНН уже есть в вашем списке");
                    }
                } else {
                    showMessageBtn(1,"Некорректно указан ИНН");
                }
            }
        });

        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.show();
    }
    //добавить нового клиента
    private void bottomSheetCustomer(){
        // Shows the looked-up INN, legal form and full name, asks whether the customer is
        // VAT-exempt, and on OK adds the pending customer and saves the list.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(),R.style.BottomSheetDialogTheme);
        final View v = LayoutInflater.from(getActivity()
                .getApplicationContext()).inflate(R.layout.bottom_sheet_customer,null);

        ImageView ivClose = v.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                bottomSheetDialog.dismiss();
            }
        });

        final TextView tvInn = v.findViewById(R.id.tvInn);
        // The three text views only display the new* fields and are not editable through this
        // code. Their contents are what the OK check below tests.
        tvInn.setText(newInn);

        final TextView tvLegalFrom = v.findViewById(R.id.tvLegalFrom);
        tvLegalFrom.setText(newLegalForm);

        final TextView tvFullName = v.findViewById(R.id.tvFullName);
        tvFullName.setText(newNameCustomer);

        RadioGroup radioGroup = v.findViewById(R.id.radioGroup);
        // Cleared on every opening so a choice made in an earlier sheet cannot carry over; the
        // user must pick an answer again.
        newExemptFromVAT = "";

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other checked id leaves newExemptFromVAT unchanged.
                switch (i) {
                    case R.id.rbNo:
                        newExemptFromVAT = "0";
                        break;
                    case R.id.rbYes:
                        newExemptFromVAT = "1";
                        break;
                }
            }
        });

        Button btnOk = v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                // All three displayed texts and the VAT answer must be non-empty. Otherwise an
                // error appears and the sheet stays open so the user can still answer.
                if (tvLegalFrom.getText().toString().length() > 0 && tvFullName.getText().toString().length() > 0 && tvInn.getText().toString().length() > 0 && newExemptFromVAT.length() > 0) {
                    AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.PARTNER_702);
                    AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_PARTNER_702);
                    MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.PARTNER_702);
                    MyTarget.addOneEvent(getActivity(), MyTarget.ALL_PARTNER_702);
                    bottomSheetDialog.dismiss();
                    // Offline, the sheet is already closed and the customer is not added.
                    // checkInternet shows its dialog, and the whole add flow must be repeated.
                    if (checkInternet()) {
                        // The item is appended before saving because saveCustomers sends
                        // itemsCustomer exactly as it stands.
                        itemsCustomer.add(new ItemCustomer(newTypeCutomer,newNameCustomer,newInn,newKpp,newExemptFromVAT,newName,newMiddleName,newLastName,newBirthday,newGender,newEmail,newPhoneNumber));
                        saveCustomers();
                    }
                } else {
                    showMessageBtn(1,"Введены не все данные, возможно пропущен ответ на вопрос об уплате НДС в самом низу");
                }
            }
        });
        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.show();
    }
    //********************************END BOTTOM SHEETS********************************

    //Поиск в JSON
    private boolean searchInJson(String response, String whatSearch) {
        // Scans response one character at a time, growing encode while it stays a substring of
        // whatSearch and resetting it otherwise. Once encode reaches the pattern's length, the
        // following character decides the result: { returns true and [ returns false.
        StringBuilder encode = new StringBuilder();
        for (int i = 0; i < response.length(); i++) {
            String word = response.charAt(i) + "";
            encode.append(word);
            // Example with whatSearch "Customer": and the text {"CustomerList":{"Customer":[...:
            // the { resets the buffer, the quote and letters grow it to "Customer, and L resets it
            // because "CustomerL is not in the pattern. The later "Customer": fills all 11
            // characters, then [ yields false.
            if (encode.length() < whatSearch.length() && !whatSearch.contains(encode)) {
                encode = new StringBuilder();
            }
            // Once the buffer reaches the pattern length it is never reset, because the reset test
            // needs it to be shorter. If the next character is neither brace, later text is never
            // matched and the method ends with false.
            if (encode.length() == whatSearch.length()) {
                if ((response.charAt(i + 1) + "").equalsIgnoreCase("{")) {
                    return true;
                } else if ((response.charAt(i + 1) + "").equalsIgnoreCase("[")) {
                    return false;
                }
            }
        }
        // Also false when the pattern never fills the buffer, for example when the key is absent
        // from response.
        return false;
    }

    //Алерт диалоговое окно с кнопкой
    private void showMessageBtn(int alertStyle, String alertMessage) {
        // Builds a one-button, non-cancelable alert. alertStyle picks the title and colours, and
        // the OK button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.alert_dialog_btn,null
        );
        // Back-press and outside taps do not close the dialog, so the OK button is the only way
        // out.
        builder.setCancelable(false);
        final ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        final TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(alertMessage);
        final ImageView ivIcon = view.findViewById(R.id.ivIcon);
        final Button btnOk = view.findViewById(R.id.btnOk);
        // Values 0 to 3 choose the title and colour pair. This class passes 1 for errors, 2 for
        // warnings and 3 for connectivity. Any other value keeps the layout's default title and
        // button background.
        switch (alertStyle){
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
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null){
            // ColorDrawable(0) is fully transparent, so the inflated layout's own shapes replace
            // the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        alertDialog.show();
    }

    //Окно с подтверждением
    private void showMessageDeleteCustomer(int alertStyle, String alertMessage, final int number) {
        // Confirmation dialog for deleting the customer at index number. The style recolours only
        // the title and the Yes button, while btnNo keeps its layout styling.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.alert_dialog_two_btn,null
        );
        builder.setCancelable(false);
        final ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        final TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(alertMessage);
        final ImageView ivIcon = view.findViewById(R.id.ivIcon);
        final Button btnNo = view.findViewById(R.id.btnNo);
        final Button btnYes = view.findViewById(R.id.btnYes);
        switch (alertStyle){
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                alertDialog.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);
                // The item is removed locally before saving. Without a connection nothing is
                // removed and only a message is shown.
                if (checkInternet()) {
                    // remove is called with an int, so it removes by position; number is the index
                    // captured when the dialog was built.
                    itemsCustomer.remove(number);
                    saveCustomers();
                }
                // The dialog closes whether or not the removal ran.
                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null){
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        alertDialog.show();
    }

    //проверка на подключение к интернету
    private boolean checkInternet() {
        // Besides returning the state, this shows the style-3 connectivity dialog whenever the
        // device is offline. Every network action in this class relies on that dialog for the
        // offline message.
        if(Request.isOnline(getActivity())){
            return true;
        } else {
            showMessageBtn(3,"Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    //сохранение всех контрагентов одной строкой в локальные данные
    private void saveAllCustomers(){
        //если список больше нуля
        if (itemsCustomer.size() > 0){
            //создаем строку
            StringBuilder all = new StringBuilder();
            //заносим все данные в строку
            for (int i = 0; i < itemsCustomer.size(); i++){
                // Joins each item's itemToString with the literal text itemsCustomer as separator,
                // with none after the last item. Three items A, B and C are stored as A, then
                // itemsCustomer, then B, then itemsCustomer, then C, so any reader of the key must
                // split on that same text.
                all.append(itemsCustomer.get(i).itemToString());
                if (i != itemsCustomer.size() - 1) {
                    all.append("itemsCustomer");
                }
            }
            //сохраняем сроку в переменную
            SaveData.save(getActivity(),"eurorepar_key_all_customers", all.toString());
        }
    }

}
