/*
 * Second step of a repair booking flow. The screen loads a list of repair operations for the
 * stored car, then a list of service addresses, from a web API. The user then picks an operation,
 * an address, a date and a time, and everything is saved to persistent storage before the next
 * step opens. Each network call runs on a plain background thread that fills the shared
 * ItemRequest fields, then posts back to the UI thread through runOnUiThread, where a parse method
 * fills a list or falls into an error-report request. The chosen slot is kept twice: as display
 * text in tvDate and tvTime, and as yyyy-MM-dd and HH:mm:ss strings in dateChoose and timeChoose,
 * with the time dialogs clamping the hour to 8..19.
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
import com.sydalor.eurorepar.items.ItemWork;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every form view and as the set-listener of the
 * material date and time pickers, so onClick, onDateSet and onTimeSet all land here and write the
 * same fields.
 */
public class ActivityRepairWork extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
    private Context context;
    private Application application;

    // Веб запросы, проверка и вывод данных
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that an error report can read the failed request's name, URL,
     * params and answer from itemRequest while writing its own request state here.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * time and date record the moment the screen was opened, filled by setStartDate; they are not
     * the booking slot and are saved next to it.
     */
    private String time = "Значение по умолчанию", date = "Значение по умолчанию", internetTypeName = "Значение по умолчанию";

    // Визуальная прорисовка
    private LinearLayout llProgress, llData, llInfo;
    /**
     * etRepairDescriptionHelp is a TextView that shows the description's character counter.
     */
    private TextView tvProgress, tvWork, etRepairDescriptionHelp, tvDate, tvTime, tvCity, tvAdress;
    private EditText etRepairDescription;
    private Button btnBack, btnNext;

    /**
     * Full lists as parsed from the server; the bottom sheets show and filter copies, so these
     * lists stay complete between openings.
     */
    private ArrayList<ItemWork> itemsWork = new ArrayList<>();
    /**
     * Hold placeholder items until the user taps a row in a sheet; saveChooseData stores whatever
     * is held here at the time Next is pressed.
     */
    private ItemWork itemWorkChoose = new ItemWork("Значение по умолчанию", "Значение по умолчанию");
    private ArrayList<ItemAddress> itemsAddress = new ArrayList<>();
    private ItemAddress itemAddressChoose = new ItemAddress("Значение по умолчанию", "Значение по умолчанию");
    /**
     * place is a numeric code string derived from the chosen address name and defaults to 0.
     * dateChoose is yyyy-MM-dd and timeChoose is HH:mm:ss; setStartDateChoose overwrites both in
     * onCreate.
     */
    private String place = "0", dateChoose = "Значение по умолчанию", timeChoose = "Значение по умолчанию";

    // Для перехода на следующую активити
    private final int ACTIVITY_REPAIR_WORKER_FOR_RESULT = 3921;
    /**
     * Replaced in getData from storage; its modelUid is sent with the repair operations request,
     * so it must be loaded before that request starts.
     */
    private ItemCar itemCar = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must come first because addToolbar and initializeUi look up views in this
        // layout, and getSupportActionBar below relies on the toolbar that addToolbar installs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_work);

        // Глобальный контекст и приложение, для аналитики
        addToolbar();
        context = getApplicationContext();
        application = getApplication();
        if (context != null && application != null)
        {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // Настройки
        getSupportActionBar().setElevation(0);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Веб запросы, проверка и вывод данных
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Вид ремонта (ActivityRepairWork)");
        // The app name and screen title given here are what reportErrorRequest sends as
        // application_name and window_name.
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Вид ремонта (ActivityRepairWork)");

        // Запуск активити ремонта автомобиля
        initializeUi();
        // Order matters here. initializeUi binds tvDate and tvTime before setStartDateChoose
        // writes to them, and getData loads itemCar before the getRepairList thread reads
        // itemCar.modelUid.
        setStartDate();
        setStartDateChoose();
        getData();
        getRepairList();
    }

    // Получение данных с прошлой активити
    private void getData()
    {
        // The previous step stores the car as a single string under this key; ItemCar's
        // constructor rebuilds the fields from it.
        itemCar = new ItemCar(SaveData.load(this, "eurorepar_key_fragment_repair_car"));
        Log.w("ActivityRepairWork", "itemCar: " + itemCar.itemToString());
    }

    // Добавление Toolbar для активити и его настройка
    private void addToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The back icon goes through onBackPressed, so it gets the same promotion reset and
        // transition animation as the system back key.
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Вид ремонта");

        TextView tvSubTitle = toolbar.findViewById(R.id.tvSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        // Marks this screen as step 2 of 3 in the flow.
        tvSubTitle.setText("2/3");
    }

    // Инициализация пользовательского интерфейса
    private void initializeUi()
    {
        Log.w("ActivityRepairWork", "initializeUi(): Инициализация пользовательского интерфейса");

        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        llData = (LinearLayout) findViewById(R.id.llData);
        llInfo = (LinearLayout) findViewById(R.id.llInfo);
        // The promotion info block starts hidden and is shown only when a promotion is active,
        // further down.
        llInfo.setVisibility(View.GONE);
        tvWork = (TextView) findViewById(R.id.tvWork);
        // Placeholder text, replaced when an item is picked in bottomSheetAllWork.
        tvWork.setText("Значение по умолчанию (убрано для пользователя)");
        etRepairDescription = (EditText) findViewById(R.id.etRepairDescription);
        etRepairDescriptionHelp = (TextView) findViewById(R.id.etRepairDescriptionHelp);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvAdress = (TextView) findViewById(R.id.tvAdress);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnNext = (Button) findViewById(R.id.btnNext);

        // Реализация функции изменения счетчика символов при вводе в поле
        etRepairDescription.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The counter label switches between two colours as the description field gains or
                // loses focus.
                if (hasFocus)
                    etRepairDescriptionHelp.setTextColor(Color.parseColor("#DC3510"));
                else
                    etRepairDescriptionHelp.setTextColor(Color.parseColor("#707070"));
            }
        });
        etRepairDescription.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Recomputed from the field's full text after every edit; for example, 37
                // characters shows 37/200. Nothing here cuts the text.
                etRepairDescriptionHelp.setText(etRepairDescription.getText().toString().length() + "/200");
            }
        });
        // Проверка, идет ли использование акции
        if (SaveData.load(this, "eurorepar_key_is_promotion_use").equals("true"))
        {
            // When the stored flag equals the string true, the description is prefilled with the
            // stored promotion text. onBackPressed resets both keys.
            etRepairDescription.setText(SaveData.load(this, "eurorepar_key_promotion_text"));
            llInfo.setVisibility(View.VISIBLE);
        }


        // Слушатели нажатий на элементы
        tvWork.setOnClickListener(this);
        // tvCity has no case in onClick, so a tap on it only records the click events.
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvAdress.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    // Блок загрузки данных
    private void startProgress(String text)
    {
        // Swaps the form for the progress panel and appends an ellipsis to the label; stopProgress
        // swaps them back.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }
    private void stopProgress()
    {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    // Обработчик нажатий на элементы
    @Override
    public void onClick(View v)
    {
        // Every tap, including taps the switch below ignores, is first recorded through both event
        // helpers.
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        switch (v.getId())
        {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Gate for the next step: each of the six displayed texts must be non-empty,
                // otherwise an error dialog is shown and nothing is saved.
                if (tvWork.getText().toString().length() > 0 && etRepairDescription.getText().toString().length() > 0 && tvDate.getText().toString().length() > 0 && tvTime.getText().toString().length() > 0 && tvCity.getText().toString().length() > 0 && tvAdress.getText().toString().length() > 0)
                {
                    AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.REPAIR_101);
                    AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_REPAIR_101);
                    MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.REPAIR_101);
                    MyTarget.addOneEvent(this, MyTarget.ALL_REPAIR_101);
                    // saveChooseData must run before startNextActivity because the choices are
                    // handed on through storage; the intent carries no extras.
                    saveChooseData();
                    startNextActivity();
                }
                else
                    showMessageBtn(1, "Должны быть заполнены все поля, проверьте что все нужные данные указаны");
            break;
            case R.id.tvWork:
                // The list is filled only by parseGetRepairList, so it is empty while loading is
                // unfinished or after it failed.
                if (itemsWork.size() > 0)
                    bottomSheetAllWork(itemsWork); // Показ нижней панели с элементами
                else
                    showMessageBtn(1, "Список ремонтных работ пуст, возможно произошла какая-то ошибка при загрузке данных, попробуйте повторить действие еще раз или через некоторое время");
            break;
            case R.id.tvDate:
                // Дата начало (стартовая) равна завтрашнему дню
                Calendar today = Calendar.getInstance();
                // Here today holds tomorrow's date and becomes the picker's minimum, so today and
                // earlier days cannot be chosen.
                today.add(Calendar.DATE, 1);
                // Дата, которая будет показана пользователю
                Calendar tomorrow = Calendar.getInstance();
                // The preset date is parsed from tvDate's dd.MM.yyyy text. split takes a regex, so
                // the dot is escaped, and the month is lowered by one because Calendar months
                // start at 0 (month 11 becomes index 10). With an empty text the picker opens on
                // the current date.
                if (!tvDate.getText().toString().toString().equals(""))
                {
                    String[] dateSplit = tvDate.getText().toString().split("\\.");
                    tomorrow.set(Integer.valueOf(dateSplit[2]), Integer.valueOf(dateSplit[1]) - 1, Integer.valueOf(dateSplit[0]));
                }
                // Создаем диалоговое окно выбора даты
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMinDate(today);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBtn));
                datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
            break;
            case R.id.tvTime:
                Calendar todayTimePicker = Calendar.getInstance();
                todayTimePicker.add(Calendar.DATE, 1);

                Calendar tomorrowTimePicker = Calendar.getInstance();
                if (!tvTime.getText().toString().toString().equals(""))
                {
                    String[] dateSplitTime = tvTime.getText().toString().split("\\:");

                    tomorrowTimePicker.set(1,1,2000,Integer.valueOf(dateSplitTime[2]), Integer.valueOf(dateSplitTime[1]), Integer.valueOf(dateSplitTime[0]));

                    // The stored HH:mm:ss text is clamped into 8..19 before presetting the dialog,
                    // and hour 19 also resets the minutes. For example, 21:40:00 opens at 19:00
                    // and 06:15:00 opens at 8:15.
                    if (Integer.valueOf(dateSplitTime[0]) > 19)
                    {
                        dateSplitTime[0] = "19";
                        dateSplitTime[1] = "0";
                    }
                    else if (Integer.valueOf(dateSplitTime[0]) < 8)
                    {
                        dateSplitTime[0] = "8";
                    }

                    // identity 2 selects the warning colours; the dialog then replaces the title
                    // text with its own.
                    showMessageTimeBtn1(2, Integer.valueOf(dateSplitTime[0]), Integer.valueOf(dateSplitTime[1]));
                }
                else
                {
                    // With no stored time, the dialog opens at the picker's default time and
                    // writes nothing until the user moves it.
                    showMessageTimeBtn0(2);
                }

            break;
            case R.id.tvAdress:
                // Filled only by parseGetAddress, which runs after the repair list has loaded, so
                // a failure in either request leaves this list empty.
                if (itemsAddress.size() > 0)
                    bottomSheetAllAddress(itemsAddress); // Показ нижней панели с элементами
                else
                    showMessageBtn(1, "Список адресов пуст, возможно произошла какая-то ошибка при загрузке данных, попробуйте повторить действие еще раз или через некоторое время");
            break;
            default:
                break;
        }
    }

    // Блок получения списка ремонтных работ
    private void getRepairList()
    {
        Log.w("ActivityRepairWork", "getRepairList(): Получение списка ремонтных работ");
        // When offline, checkInternet has already shown its dialog, and both panels are hidden so
        // neither the spinner nor an unfilled form stays on screen.
        if (checkInternet())
        {
            startProgress("Получение списка ремонтных работ");

            // The request runs off the main thread. Its result reaches the UI only through
            // itemRequest's fields, which parseGetRepairList reads after runOnUiThread posts it.
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    itemRequest.requestName = "getRepairList()";
                    itemRequest.requestLog = "Получение списка ремонтных работ";
                    itemRequest.requestUrl = "https://app.service.example/api.php";
                    ArrayList<ItemParam> paramArrayList = new ArrayList<>();
                    // The token is appended last and computed by Request.findMD5 from the params
                    // already in the list, so any param added after it would not be part of that
                    // computation.
                    paramArrayList.add(new ItemParam("get_typical_operations", ""));
                    paramArrayList.add(new ItemParam("UIDModel", itemCar.modelUid));
                    paramArrayList.add(new ItemParam("UIDFolder", "daaa20c3-f60d-11e7-a41b-000c29a3594b"));
                    paramArrayList.add(new ItemParam("token", Request.findMD5(paramArrayList)));
                    itemRequest.requestParams = paramArrayList;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parseGetRepairList();
                        }
                    });
                }
            });
            thread.start();
        }
        else
        {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }
    private void parseGetRepairList()
    {
        Log.w("ActivityRepairWork", "parseGetRepairList(): Получение списка ремонтных работ");
        Log.w("ActivityRepairWork", itemRequest.getAllData());

        // The answer is compared against this fixed error text before any JSON parsing; on a
        // match, the form is shown again with a retry message and no report is sent.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                // Expects a ServiceOperation array of objects, each with UID and Name. Malformed
                // JSON or a missing key jumps to the catch, which files an error report.
                JSONArray array = jsonObject.getJSONArray("ServiceOperation");

                // Cleared first so a repeated load replaces the items instead of appending them;
                // an empty array leaves the list empty, and tapping tvWork then shows the
                // empty-list error.
                itemsWork.clear();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject itemObject = array.getJSONObject(i);
                    String uid = itemObject.getString("UID");
                    String name = itemObject.getString("Name");

                    itemsWork.add(new ItemWork(uid, name));
                }
                // Chains straight into the address request without stopProgress, so the progress
                // panel stays up until parseGetAddress.
                getAddress();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                stopProgress();
                // false tells the report to leave both panels hidden once it finishes, because the
                // data the form needs did not load.
                reportErrorRequest(false);
            }
        }
    }
    private void bottomSheetAllWork(ArrayList<ItemWork> itemsWork)
    {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ActivityRepairWork.this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_list_view, null);

        // Adapter positions index itemsShow, a filtered copy, so a tap after filtering picks the
        // item that is shown, not the one at the same index in itemsWork.
        final ArrayList<ItemWork> itemsShow = new ArrayList<>(itemsWork);

        final EditText etSearch = (EditText) bottomSheetView.findViewById(R.id.etSearch);

        final ListView listView = (ListView) bottomSheetView.findViewById(R.id.listView);
        AdapterItemWork adapterItemWork = new AdapterItemWork(this, itemsShow);
        adapterItemWork.setCallbackListener(new AdapterItemWork.OnCallbackListener()
        {
            @Override
            public void onItemClickWork(int position)
            {
                AppMetricaRequest.addEvent0(ActivityRepairWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Stores the picked item for saveChooseData and shows its name, which also
                // satisfies the non-empty check for Next.
                itemWorkChoose = itemsShow.get(position);
                tvWork.setText(itemWorkChoose.name);

                bottomSheetDialog.dismiss();
            }
        });
        listView.setAdapter(adapterItemWork);

        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Case-insensitive substring match on the name, rebuilt from the full list on each
                // edit. An empty query restores every item; a query matching nothing leaves the
                // sheet empty.
                String query = s.toString();
                itemsShow.clear();

                if (query.length() == 0)
                    itemsShow.addAll(itemsWork);
                else
                {
                    for (int i = 0; i < itemsWork.size(); i++)
                    {
                        if (itemsWork.get(i).name.toLowerCase().contains(query.toLowerCase()))
                        {
                            itemsShow.add(itemsWork.get(i));
                        }
                    }
                }
                adapterItemWork.notifyDataSetChanged();
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    // Блок получения списка адресов
    private void getAddress()
    {
        Log.w("ActivityRepairWork", "getAddress(): Получение списка адресов");
        if (checkInternet())
        {
            // When chained from parseGetRepairList the panel is already visible, so only its label
            // changes.
            startProgress("Получение списка адресов");

            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    itemRequest.requestName = "getAddress()";
                    itemRequest.requestLog = "Получение списка адресов";
                    itemRequest.requestUrl = "https://app.service.example/api.php";
                    ArrayList<ItemParam> paramArrayList = new ArrayList<>();
                    // This request sends no filter params, only the action name and the token
                    // computed over it.
                    paramArrayList.add(new ItemParam("get_territories", ""));
                    paramArrayList.add(new ItemParam("token", Request.findMD5(paramArrayList)));
                    itemRequest.requestParams = paramArrayList;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parseGetAddress();
                        }
                    });
                }
            });
            thread.start();
        }
        else
        {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }
    private void parseGetAddress()
    {
        Log.w("ActivityRepairWork", "parseGetAddress(): Получение списка адресов");
        Log.w("ActivityRepairWork", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            try
            {
                // Progress is stopped before parsing, so the form appears even when parsing then
                // fails into the catch, which stops it again and files a report.
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                // Expects a Territory array of objects with UID and Name, the same shape as the
                // repair operations.
                JSONArray array = jsonObject.getJSONArray("Territory");

                // Cleared before filling, so a repeated load replaces the previous addresses.
                itemsAddress.clear();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject itemObject = array.getJSONObject(i);
                    String uid = itemObject.getString("UID");
                    String name = itemObject.getString("Name");

                    itemsAddress.add(new ItemAddress(uid, name));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                stopProgress();
                reportErrorRequest(false);
            }
        }
    }
    private void bottomSheetAllAddress(ArrayList<ItemAddress> itemsAddress)
    {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ActivityRepairWork.this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_list_view, null);

        // As in the work sheet, positions index this copy; here it is never filtered because the
        // search field is hidden.
        final ArrayList<ItemAddress> itemsShow = new ArrayList<>(itemsAddress);

        final ImageView ivClose = (ImageView) bottomSheetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppMetricaRequest.addEvent0(ActivityRepairWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        final EditText etSearch = (EditText) bottomSheetView.findViewById(R.id.etSearch);
        // INVISIBLE rather than GONE keeps the field's space in the shared sheet layout.
        etSearch.setVisibility(View.INVISIBLE);

        final ListView listView = (ListView) bottomSheetView.findViewById(R.id.listView);
        AdapterItemAddress adapterItemAddress = new AdapterItemAddress(this, itemsShow);
        adapterItemAddress.setCallbackListener(new AdapterItemAddress.OnCallbackListener()
        {
            @Override
            public void onItemClickAddress(int position)
            {
                AppMetricaRequest.addEvent0(ActivityRepairWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                itemAddressChoose = itemsShow.get(position);
                tvAdress.setText(itemAddressChoose.name);
                // place is reset to 0 before matching, so any name outside the four fixed ones
                // keeps code 0. Matching ignores case but not spacing. The codes do not follow
                // branch order: the third name maps to 3 and the fourth to 2.
                place = "0";

                if (itemAddressChoose.name.equalsIgnoreCase("ПОСАДСКАЯ 10"))
                    place = "0";
                else if (itemAddressChoose.name.equalsIgnoreCase("МАНЕВРОВАЯ 45"))
                    place = "1";
                else if (itemAddressChoose.name.equalsIgnoreCase("МАНЕВРОВАЯ 40"))
                    place = "3";
                else if (itemAddressChoose.name.equalsIgnoreCase("КАРЬЕРНАЯ 17"))
                    place = "2";

                bottomSheetDialog.dismiss();
            }
        });
        listView.setAdapter(adapterItemAddress);

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    // Блок отчета об ошибка выполнения запроса
    private void reportErrorRequest(final boolean isShowUI)
    {
        // Sends the details of the last request held in itemRequest to the error endpoint.
        // Offline, checkInternet shows its dialog and nothing else happens, so the caller's panel
        // state is left as it was.
        Log.w("ActivityRepairWork", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet())
        {
            startProgress("Отчет об ошибке выполнения запроса");

            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.service.example/errors_clients/";
                    ArrayList<ItemParam> paramArrayList = new ArrayList<>();
                    // These values describe the failed request (app name, screen, log text,
                    // method, URL, params, full link and raw answer), not the report itself.
                    paramArrayList.add(new ItemParam("application_name", itemRequest.appName));
                    paramArrayList.add(new ItemParam("window_name", itemRequest.activityName));
                    paramArrayList.add(new ItemParam("info", itemRequest.requestLog));
                    paramArrayList.add(new ItemParam("method", itemRequest.requestName));
                    paramArrayList.add(new ItemParam("url", itemRequest.requestUrl));
                    paramArrayList.add(new ItemParam("params", itemRequest.getRequestParams()));
                    paramArrayList.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    paramArrayList.add(new ItemParam("answer", itemRequest.answerRequest));
                    // Token again comes last and is computed from all the report params above it.
                    paramArrayList.add(new ItemParam("token", Request.findMD5(paramArrayList)));
                    itemErrorReportRequest.requestParams = paramArrayList;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // isShowUI is carried through to the parse step, which decides whether
                            // the panels stay hidden.
                            parseReportErrorRequest(isShowUI);
                        }
                    });
                }
            });
            thread.start();
        }
    }
    private void parseReportErrorRequest(boolean isShowUI)
    {
        Log.w("ActivityRepairWork", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityRepairWork", itemErrorReportRequest.getAllData());

        // If the report itself fails to send, the generic request error is shown, and the form is
        // shown again by stopProgress.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            try
            {
                stopProgress();

                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);

                // success equal to the string 1 means the report was accepted. Any other value
                // shows the report-failure text, and a missing key reaches the same text through
                // the catch.
                if (jsonObject.getString("success").equals("1"))
                {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                }
                else
                {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
            // Runs after either message of the parse branch. With isShowUI false, both panels are
            // hidden, leaving only the toolbar and the dialog; the send-failure branch above skips
            // this step.
            if (!isShowUI)
            {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }

    // Установка действий по умолчанию для даты и времени начала
    private void setStartDate()
    {
        // Each part is zero-padded to two digits by hand; for example, day 7 becomes 07, and month
        // index 2 becomes 03 after the +1.
        long currentTimeAndDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeAndDate);

        // Дата ===========================================================================================
        int getDay = calendar.get(Calendar.DAY_OF_MONTH);
        String day;
        if (getDay < 10)
            day = "0" + getDay;
        else
            day = "" + getDay;

        int getMonth = calendar.get(Calendar.MONTH) + 1;
        String month;
        if (getMonth < 10)
            month = "0" + getMonth;
        else
            month = "" + getMonth;

        int getYear = calendar.get(Calendar.YEAR);

        // Время ===========================================================================================
        String hours;
        // Hours come from the device's local time in the range 0..23, so 9 becomes 09.
        int getHours = calendar.getTime().getHours();

        if (getHours < 10)
            hours = "0" + getHours;
        else
            hours = "" + getHours;

        String minutes;
        int getMin = calendar.getTime().getMinutes();

        if (getMin < 10)
            minutes = "0" + getMin;
        else
            minutes = "" + getMin;

        String seconds;
        int getSec = calendar.getTime().getSeconds();

        if (getSec < 10)
            seconds = "0" + getSec;
        else
            seconds = "" + getSec;

        // time becomes HH:mm:ss, and date becomes year-month-day joined with dashes, for example
        // 09:05:03.
        time = hours + ":" + minutes + ":" + seconds;
        date = getYear + "-" + month + "-" + day;

        Log.w("ActivityRepairWork", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);

        // The network type name is read once here and saved with the choices in saveChooseData.
        internetTypeName = Request.getInternetTypeName(this);
        Log.w("ActivityRepairWork", "Тип сети интернет: " + internetTypeName);

    }
    private void setStartDateChoose()
    {
        long currentTimeAndDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeAndDate);
        // Starts from the same clock time one day later, which matches the date picker's minimum;
        // Calendar.add rolls over month and year ends.
        calendar.add(Calendar.DATE, 1);

        // Дата ===========================================================================================
        int getDay = calendar.get(Calendar.DAY_OF_MONTH);
        String day;
        if (getDay < 10)
            day = "0" + getDay;
        else
            day = "" + getDay;

        int getMonth = calendar.get(Calendar.MONTH) + 1;
        String month;
        if (getMonth < 10)
            month = "0" + getMonth;
        else
            month = "" + getMonth;

        int getYear = calendar.get(Calendar.YEAR);

        // Время ===========================================================================================
        String hours;
        int getHours = calendar.getTime().getHours();

        // The hour is clamped into 8..19: earlier hours become 8 and later ones 19, so 06 becomes
        // 08 and 22 becomes 19.
        if (getHours < 10)
        {
            if (getHours < 8)
                getHours = 8;
            hours = "0" + getHours;
        }
        else
        {
            if (getHours > 19)
                getHours = 19;
            hours = "" + getHours;
        }

        String minutes;
        int getMin = calendar.getTime().getMinutes();

        // From hour 19 on the minutes become 00, so the latest default is 19:00. For example,
        // 21:37 gives 19:00:00, 19:37 also gives 19:00:00, and 06:05 gives 08:05:00.
        if (getMin < 10)
        {
            // С 19 часов минуты обнуляются
            if (getHours >= 19)
                getMin = 0;
            minutes = "0" + getMin;
        }
        else
        {
            // С 19 часов минуты обнуляются
            if (getHours >= 19)
                getMin = 0;

            if (getMin < 10)
                minutes = "0" + getMin;
            else
                minutes = "" + getMin;
        }

        String seconds;
        int getSec = calendar.getTime().getSeconds();

        if (getSec < 10)
            seconds = "0" + getSec;
        else
            seconds = "" + getSec;

        // Seconds are fixed at 00 in the chosen time. tvDate shows dd.MM.yyyy, while dateChoose
        // keeps yyyy-MM-dd for saving.
        timeChoose = hours + ":" + minutes + ":00";
        tvTime.setText("" + hours + ":" + minutes + ":00");
        dateChoose = getYear + "-" + month + "-" + day;
        tvDate.setText("" + day + "." + month + "." + getYear);

        Log.w("ActivityRepairWork", "Полученные время и дата Choose с устройства ПО УМОЛЧАНИЮ: время " + timeChoose + ", дата " + dateChoose);
    }

    /**
     * monthOfYear arrives zero-based, hence the +1. dateChoose and the tvDate text are written
     * together, so the saved value matches the display.
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // Дата ===========================================================================================
        String day;
        if (dayOfMonth < 10)
            day = "0" + dayOfMonth;
        else
            day = "" + dayOfMonth;

        int getMonth = monthOfYear + 1;
        String month;
        if (getMonth < 10)
            month = "0" + getMonth;
        else
            month = "" + getMonth;

        dateChoose = year + "-" + month + "-" + day;
        tvDate.setText("" + day + "." + month + "." + year);
    }

    /**
     * Unlike the spinner dialogs, this path applies no 8..19 clamp and keeps the picker's seconds.
     */
    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second)
    {
        // Время ===========================================================================================
        String hours;
        if (hourOfDay < 10)
            hours = "0" + hourOfDay;
        else
            hours = "" + hourOfDay;

        String minutes;
        if (minute < 10)
            minutes = "0" + minute;
        else
            minutes = "" + minute;

        String seconds;
        int getSec = second;

        if (getSec < 10)
            seconds = "0" + getSec;
        else
            seconds = "" + getSec;

        timeChoose = hours + ":" + minutes + ":" + seconds;
        tvTime.setText("" + hours + ":" + minutes + ":" + seconds);
    }

    // Сохраняем значения
    private void saveChooseData()
    {
        // time, date and internetTypeName record when and how the form was opened; the remaining
        // keys are the user's choices. Items are stored through itemToString, while the
        // description and city are stored as their displayed text.
        SaveData.save(this, "eurorepar_key_activity_repair_work_time", time);
        SaveData.save(this, "eurorepar_key_activity_repair_work_date", date);
        SaveData.save(this, "eurorepar_key_activity_repair_work_internet_type_name", internetTypeName);
        SaveData.save(this, "eurorepar_key_activity_repair_work_work", itemWorkChoose.itemToString());
        SaveData.save(this, "eurorepar_key_activity_repair_work_description", etRepairDescription.getText().toString());
        SaveData.save(this, "eurorepar_key_activity_repair_work_date_choose", dateChoose);
        SaveData.save(this, "eurorepar_key_activity_repair_work_time_choose", timeChoose);
        SaveData.save(this, "eurorepar_key_activity_repair_work_city", tvCity.getText().toString());
        SaveData.save(this, "eurorepar_key_activity_repair_work_address", itemAddressChoose.itemToString());
        SaveData.save(this, "eurorepar_key_activity_repair_work_address_place", place);

        // Reads every key back into the log to confirm each save.
        Log.w("ActivityRepairWork", "*** Проверка после сохранения");
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_TIME: " + SaveData.load(this, "eurorepar_key_activity_repair_work_time"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_DATE: " + SaveData.load(this, "eurorepar_key_activity_repair_work_date"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_INTERNET_TYPE_NAME: " + SaveData.load(this, "eurorepar_key_activity_repair_work_internet_type_name"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_WORK: " + SaveData.load(this, "eurorepar_key_activity_repair_work_work"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_DESCRIPTION: " + SaveData.load(this, "eurorepar_key_activity_repair_work_description"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_DATE_CHOOSE: " + SaveData.load(this, "eurorepar_key_activity_repair_work_date_choose"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_TIME_CHOOSE: " + SaveData.load(this, "eurorepar_key_activity_repair_work_time_choose"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_CITY: " + SaveData.load(this, "eurorepar_key_activity_repair_work_city"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_ADDRESS: " + SaveData.load(this, "eurorepar_key_activity_repair_work_address"));
        Log.w("ActivityRepairWork", "KEY_ACTIVITY_REPAIR_WORK_ADDRESS_PLACE: " + SaveData.load(this, "eurorepar_key_activity_repair_work_address_place"));
    }

    private void startNextActivity()
    {
        // The request code lets onActivityResult tell this result apart from others.
        startActivityForResult(new Intent(this, ActivityRepairWorker.class), ACTIVITY_REPAIR_WORKER_FOR_RESULT);
        CustomIntent.customType(this, "left-to-right");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_REPAIR_WORKER_FOR_RESULT)
        {
            // Result 100 from the next step is passed back with the same code and this screen
            // finishes too, so the caller of this screen also receives 100. Any other result keeps
            // this screen open with its choices.
            if (resultCode == 100)
            {
                setResult(100);
                finish();
                CustomIntent.customType(this, "right-to-left");
            }
        }
    }

    // Оповещающие сообщение для вывода пользователю
    private void showMessageBtn(int identity, String message)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // Not cancelable, so back presses and outside taps do not close it; only the OK button
        // does.
        builder.setCancelable(false);

        ConstraintLayout clDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessageDialog = (TextView) view.findViewById(R.id.tvMessage);
        tvMessageDialog.setText(message);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        final Button btnOk = (Button) view.findViewById(R.id.btnOk);

        // identity picks the title and colours: 0 success, 1 error, 2 warning, 3 internet. Any
        // other value leaves the layout's defaults.
        switch (identity)
        {
            // Для успеха
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            // Для ошибки
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            // Для предупреждения
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            // Для интернета
            case 3:
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        builder.setView(view);
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppMetricaRequest.addEvent0(ActivityRepairWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();
            }
        });

        // A transparent window background lets only the inflated layout's own drawable show.
        if (alert.getWindow() != null)
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        alert.show();
    }
    // Окошко с выбором времени
    private void showMessageTimeBtn0(int identity)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_clock_spinner, null);

        builder.setCancelable(false);

        ConstraintLayout clDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        // Each change is clamped and written at once, so the spinner may show a time outside 8..19
        // while tvTime shows the clamped one. For example, 21:45 writes 19:00:00 and 7:30 writes
        // 08:30:00.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                String hours;
                int getHours = hourOfDay;

                if (getHours < 10)
                {
                    if (getHours < 8)
                        getHours = 8;
                    hours = "0" + getHours;
                }
                else
                {
                    if (getHours > 19)
                        getHours = 19;
                    hours = "" + getHours;
                }

                String minutes;
                int getMin = minute;

                if (getMin < 10)
                {
                    // С 19 часов минуты обнуляются
                    if (getHours >= 19)
                        getMin = 0;
                    minutes = "0" + getMin;
                }
                else
                {
                    // С 19 часов минуты обнуляются
                    if (getHours >= 19)
                        getMin = 0;

                    if (getMin < 10)
                        minutes = "0" + getMin;
                    else
                        minutes = "" + getMin;
                }

                String seconds;
                // Seconds are always 00 on this path.
                int getSec = 0;

                if (getSec < 10)
                    seconds = "0" + getSec;
                else
                    seconds = "" + getSec;

                timeChoose = hours + ":" + minutes + ":" + seconds;
                tvTime.setText("" + hours + ":" + minutes + ":" + seconds);
            }
        });
        // 24-hour mode keeps the spinner's hour in the same 0..23 range that the clamp above
        // expects.
        timePicker.setIs24HourView(true);

        final Button btnOk = (Button) view.findViewById(R.id.btnOk);

        switch (identity)
        {
            // Для успеха
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            // Для ошибки
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            // Для предупреждения
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            // Для интернета
            case 3:
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // Overrides the title set by the identity switch; only the colours from that switch
        // remain.
        tvTitle.setText("Время");

        builder.setView(view);
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppMetricaRequest.addEvent0(ActivityRepairWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Closing keeps whatever the listener last wrote; no separate confirm step copies
                // the spinner value.
                alert.cancel();
            }
        });

        if (alert.getWindow() != null)
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        alert.show();
    }
    private void showMessageTimeBtn1(int identity, int h, int m)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_clock_spinner, null);

        builder.setCancelable(false);

        ConstraintLayout clDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        // setHour and setMinute exist only from API 23, so older versions ignore h and m. The
        // preset runs before the listener is attached, so it does not write tvTime itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            timePicker.setHour(h);
            timePicker.setMinute(m);
        }

        // Same clamp and formatting as in showMessageTimeBtn0, with seconds fixed at 00.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                String hours;
                int getHours = hourOfDay;

                if (getHours < 10)
                {
                    if (getHours < 8)
                        getHours = 8;
                    hours = "0" + getHours;
                }
                else
                {
                    if (getHours > 19)
                        getHours = 19;
                    hours = "" + getHours;
                }

                String minutes;
                int getMin = minute;

                if (getMin < 10)
                {
                    // С 19 часов минуты обнуляются
                    if (getHours >= 19)
                        getMin = 0;
                    minutes = "0" + getMin;
                }
                else
                {
                    // С 19 часов минуты обнуляются
                    if (getHours >= 19)
                        getMin = 0;

                    if (getMin < 10)
                        minutes = "0" + getMin;
                    else
                        minutes = "" + getMin;
                }

                String seconds;
                int getSec = 0;

                if (getSec < 10)
                    seconds = "0" + getSec;
                else
                    seconds = "" + getSec;

                timeChoose = hours + ":" + minutes + ":" + seconds;
                tvTime.setText("" + hours + ":" + minutes + ":" + seconds);
            }
        });
        timePicker.setIs24HourView(true);

        final Button btnOk = (Button) view.findViewById(R.id.btnOk);

        switch (identity)
        {
            // Для успеха
            case 0:
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            // Для ошибки
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            // Для предупреждения
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            // Для интернета
            case 3:
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // As in showMessageTimeBtn0, the identity only sets the colours here.
        tvTitle.setText("Время");

        builder.setView(view);
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppMetricaRequest.addEvent0(ActivityRepairWork.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityRepairWork.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityRepairWork.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityRepairWork.this, MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();
            }
        });

        if (alert.getWindow() != null)
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        alert.show();
    }

    // Проверка подключения
    private boolean checkInternet()
    {
        // On the false path it shows the internet-styled dialog (identity 3), so callers add no
        // message of their own.
        if (Request.isOnline(this))
            return true;
        else
        {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // AppMetrica
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);

        // MyTarget
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);

        // Clears the promotion state so a later visit to this screen does not prefill the
        // description; these writes happen before super.onBackPressed finishes the activity.
        SaveData.save(this, "eurorepar_key_is_promotion_use", "false");
        SaveData.save(this, "eurorepar_key_promotion_text", "Ни одна акция не активирована");
        SaveData.save(this, "eurorepar_key_promotion_text_1\u0441", "Ни одна акция не активирована");
        super.onBackPressed();
        // The transition animation follows the finish, in the same order as in onActivityResult.
        CustomIntent.customType(this, "right-to-left");
    }


}
