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

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityDopList;
import com.sydalor.eurorepar.activities.ActivityMainMenu2;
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
import com.sydalor.eurorepar.items.ItemDop;
import com.sydalor.eurorepar.items.ItemDopRequest;
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

public class FragmentDop extends Fragment implements View.OnClickListener
{

    private final int ACTIVITY_REPAIR_WORK_FOR_RESULT = 8492;  // Константа, идентифицирующая переход в активность

    private Context context;
    private Application application;

    private TextView tvProgress;
    private LinearLayout llProgress,
            llData,
            llAllEt,
            llOpenGarage;

    private Button btnNext;

    public TextView tvCarCount;

    // Главный список с данными
    private ArrayList<ItemCar> itemsCar = new ArrayList<>();
    ArrayList<ItemCar> itemsCarShow = new ArrayList<>();

    // Переменная для хранения выбранного
    private ItemCar itemCarChoose = new ItemCar("Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию", "Значение по умолчанию",
            "Значение по умолчанию");

    private EditText etSearch;  // Поисковое EditText
    private ListView listView;  // ListView для отображения всех автомобилей пользователя

    private String time = "Значение по умолчанию";  // Текущее время
    private String date = "Значение по умолчанию";  // Текущия дата
    private String internetTypeName = "Значение по умолчанию";  // Тип интернета

    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");  // Переменная для всего запроса

    // Переменная для хранения порядка последовательности всех заявок
    private ArrayList<ItemDopRequest> itemsAllToRequest = new ArrayList<>();

    // Переменная для отчета об ошибке выполнения запроса
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dop, container, false);

        setHasOptionsMenu(true);  // Установка булеана на Fragment для корректной работы с меню

        // Инициализация переменных context и application
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();

        // Инициализация метрики и таргета
        if (context != null && application != null)
        {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }

        // Инициализация новых объектов, для использования с методом getAllData()
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name),
                "Записаться на доп. оборудование (FragmentDop)");

        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name),
                "Записаться на доп. оборудование (FragmentDop)");

        initializeUi(view);  // Инициализация всех UI (User Interface) компонентов экрана
        // Records the time this screen opened, not the time of submission. That value is what gets
        // saved and logged for this step.
        setStartDate();     // Получение текущих времени, даты и типа интернета
        loadAllCar();       // Загрузка всех автомобилей

        return view;
    }

    // Инициализация всех UI (User Interface) компонентов экрана
    private void initializeUi(View view)
    {
        Log.w("FragmentDop", "initializeUi(): Инициализация пользовательского интерфейса");

        // Установка значений в TextView
        tvCarCount.setText("1/4");

        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);
        llData = view.findViewById(R.id.llData);
        llAllEt = view.findViewById(R.id.llAllEt);
        etSearch = view.findViewById(R.id.etSearch);
        listView = view.findViewById(R.id.listView);
        llOpenGarage = view.findViewById(R.id.llOpenGarage);
        btnNext = view.findViewById(R.id.btnNext);

        // Установка русской клавиатуры в EditText
        if (Build.VERSION.SDK_INT >= 24) etSearch.setImeHintLocales(new LocaleList(new Locale("ru", "RU")));

        // Установка слушателей на кнопки и View
        llOpenGarage.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    // Показ состояния загрузки с сообщением
    private void startProgress(String message)
    {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(message + "...");
        llData.setVisibility(View.GONE);
    }

    // Скрытие состояния загрузки и показ данных
    private void stopProgress()
    {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    // Прослушиватель кликов по View
    @Override
    public void onClick(View view)
    {
        // Метрика и таргет клика
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        int id = view.getId();
        if (id == R.id.btnNext)  // Дальше
        {
            // Метрика и таргет дошли до доп. оборудования
            AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.DOP_300);
            AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_DOP_300);
            MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.DOP_300);
            MyTarget.addOneEvent(getActivity(), MyTarget.ALL_DOP_300);

            // Проверка на то, был ли сделан выбор автомобиля в списке
            boolean isCheck = itemsCarShow.contains(itemCarChoose);

            // Проверка на то, был ли сделан выбор автомобиля в списке
            for (int i = 0; i < listView.getChildCount(); i++)
            {
                if (((RadioButton) listView.getChildAt(i).findViewById(R.id.rbtn)).isChecked())
                {
                    isCheck = true;
                    break;
                }
            }

            // Проверка isCheck, если автомобиль выбран, начать следующее активити
            if (isCheck)
            {
                // Saves this screen's time, date, network type and car first, because
                // addNewDopRequest() later reads them back from storage.
                saveChooseData();  // Сохранение выборных данных для последующей отправки
                startNextActivity();

            } else showMessageBtn(1, "Выберите автомобиль из списка");

        } else if (id == R.id.llOpenGarage)  // Гараж
        {
            ((ActivityMainMenu2) getActivity()).openGarage();
        }
    }

    // Создание новой заявки из сохранённых данных и добавление её в список
    private void addNewDopRequest()
    {
        // The argument order must match the ItemDopRequest constructor. The keys are written by
        // this fragment (saveChooseData) and by the following activities. Any key never written
        // loads as "false".
        ItemDopRequest itemDopRequest = new ItemDopRequest(
                SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_dop_time"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_dop_date"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_dop_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_fragment_dop_car"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_date_choose"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_time_choose"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_city"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_address"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_work_address_place"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_list_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_list_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_list_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_list_items"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_worker_time"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_worker_date"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_worker_internet_type_name"),
                SaveData.load(getActivity(), "eurorepar_key_activity_dop_worker_worker")
        );

        // Добавить заявку в список
        itemsAllToRequest.add(itemDopRequest);
    }

    // Сохранение всех заявок на доп. оборудование
    private void saveAllDopRequest()
    {
        // Проверка на то, что есть заявки пользователя на доп. оборудование
        if (itemsAllToRequest.size() > 0)
        {
            // Вспомогательная переменная для сохранения всего
            StringBuilder stringBuilder = new StringBuilder();

            // Цикл по всем заявкам
            for (int i = 0; i < itemsAllToRequest.size(); i++)
            {
                stringBuilder.append(itemsAllToRequest.get(i).itemToString());

                // Если позиция i соответствует длине списка, то "разделитель" вносить не нужно
                if (i != itemsAllToRequest.size() - 1) stringBuilder.append("itemsAllToRequest");
            }

            // Сохранить все заявки
            SaveData.save(getActivity(), "eurorepar_key_all_dop_request", stringBuilder.toString());

        } else SaveData.clear(getActivity(), "eurorepar_key_all_dop_request");  // Очистить все заявки
    }

    // Загрузка всех заявок на доп. оборудование
    private void loadAllDopRequest()
    {
        // Очистка всех элементов в списке
        itemsAllToRequest.clear();

        // Cleared first so a reload replaces the list, and an absent key leaves it empty.
        String[] items;  // Вспомогательный массив для разделения строки на объекты

        // Проверка на то, что заявки были сохранены ранее
        if (!SaveData.load(getActivity(), "eurorepar_key_all_dop_request").equals("false"))
        {
            // Разделение сохранённой строки на отдельные заявки
            items = SaveData.load(getActivity(), "eurorepar_key_all_dop_request").split(
                    "itemsAllToRequest");

            // Добавление всех заявок в список
            for (int i = 0; i < items.length; i++)
            {
                itemsAllToRequest.add(new ItemDopRequest(items[i]));
                Log.w("FragmentDop", i + ") " + items[i]);
            }
        }
    }

    // Проверка списка всех заявок на отправку в лог
    private void checkAllDopRequestForSendLog()
    {
        // Проверка на то, что есть заявки
        if (itemsAllToRequest.size() > 0)
        {
            // Цикл по всем заявкам
            for (int i = 0; i < itemsAllToRequest.size(); i++)
            {
                // Если лог по заявке ещё не был отправлен, то отправить лог инфомацию о заявке
                if (itemsAllToRequest.get(i).isLogSend.equals("false"))
                {
                    sendLog(i);
                    return;
                }
            }
        }

        // Неотправленных заявок нет, скрыть состояние загрузки
        stopProgress();
    }

    // Отправка логов, инфы по заявкам на доп. оборудование
    private void sendLog(final int itemsShowPosition)
    {
        Log.w("FragmentDop", "sendLog(): Отправление логов");

        // Проверка на подключение к интернету, если интернет присутствует, то начать отправку запроса
        if (checkInternet())
        {
            startProgress("Отправление логов");  // Показ состояния загрузки

            // Отправка HTTP запроса в другом потоке, т.к. это сетевая операция
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Загрузка информации о карте премий для отправки в лог
                    ItemBonusCard itemBonusCard = new ItemBonusCard(
                            itemsAllToRequest.get(itemsShowPosition).bonusCard);

                    // Загрузка информации об автомобиле для отправки в лог
                    ItemCar itemCar = new ItemCar(
                            itemsAllToRequest.get(itemsShowPosition).fragmentRepairCar);

                    // Загрузка информации об адресе для отправки в лог
                    ItemAddress itemAddress = new ItemAddress(
                            itemsAllToRequest.get(itemsShowPosition).activityRepairWorkAddress);

                    // Загрузка информации о мастере для отправке в лог
                    ItemWorker itemWorker = new ItemWorker(
                            itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerWorker);

                    // Массив ItemDop для того, чтобы восстановить список всех заказанных работ
                    String[] itemsDop = itemsAllToRequest.get(itemsShowPosition).activityRepairDopListItems.split("itemsDopInBasket");

                    StringBuilder itemDopToLog = new StringBuilder();  // Переменная с данными для лога
                    int totalCost = 0;  // Итоговая стоимость всех работ

                    // Получение данных из списка itemsDopInBasket
                    for (int i = 0; i < itemsDop.length; i++)
                    {
                        ItemDop itemDop = new ItemDop(itemsDop[i]);

                        // Заполнение логов данными работами
                        itemDopToLog.append("- UID: " + itemDop.uid + "\n");
                        itemDopToLog.append("- Название: " + itemDop.name + "\n");
                        itemDopToLog.append("- Стоимость: " + itemDop.cost + " руб.\n");

                        // Если позиция i соответствует длине списка, то "разделитель" вносить не нужно
                        if (i != itemsDop.length - 1) itemDopToLog.append("\n");

                        // Подсчет итоговой стоимости услуг
                        totalCost += Integer.valueOf(itemDop.cost);
                    }

                    // Отправка лога инфы по заказнным работам
                    itemRequest.requestName = "sendLog()";
                    itemRequest.requestLog = "Отправление логов";
                    itemRequest.requestUrl = "https://app.server.example/api.php";
                    ArrayList<ItemParam> paramsLog = new ArrayList<>();
                    paramsLog.add(new ItemParam("log_clients", ""));
                    paramsLog.add(new ItemParam("application_name", getResources().getString(R.string.app_name) + " 1.25"));
                    paramsLog.add(new ItemParam("event_number", "Заявка на доп. оборудование"));
                    paramsLog.add(new ItemParam("person_name", SaveData.load(getActivity(), "eurorepar_key_phone") + ", " + SaveData.load(getActivity(), "eurorepar_key_lastname") + " " + SaveData.load(getActivity(), "eurorepar_key_name") + " " + SaveData.load(getActivity(), "eurorepar_key_fathername")));
                    paramsLog.add(new ItemParam("device_name", SaveData.load(getActivity(), "eurorepar_key_device_name")));
                    paramsLog.add(new ItemParam("screen[0][screen_name]", "Записаться на доп. оборудование (FragmentDop)"));
                    paramsLog.add(new ItemParam("screen[0][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).fragmentRepairDate + ", " + itemsAllToRequest.get(itemsShowPosition).fragmentRepairTime));
                    paramsLog.add(new ItemParam("screen[0][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).fragmentRepairInternetTypeName));
                    paramsLog.add(new ItemParam("screen[0][screen_data]", "Карта премий: " + itemBonusCard.number + "\nБаланс карты премий: " + itemBonusCard.balance + "\n\nМарка автомобиля: " + itemCar.mark + "\nМарка uid: " + itemCar.markUid + "\n\nМодель автомобиля: " + itemCar.model + "\nМодель uid: " + itemCar.modelUid + "\n\nVin автомобиля: " + itemCar.vin));
                    paramsLog.add(new ItemParam("screen[1][screen_name]", "Заезд на доп. оборудование (ActivityDopWork)"));
                    paramsLog.add(new ItemParam("screen[1][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkDate + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkTime));
                    paramsLog.add(new ItemParam("screen[1][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkInternetTypeName));
                    paramsLog.add(new ItemParam("screen[1][screen_data]", "Дата записи: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkDateChoose + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkTimeChoose + "\n\nГород визита: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkCity + "\n\nАдрес визита: " + itemAddress.name + "\nАдрес визита uid: " + itemAddress.uid + "\nАдрес визита place: " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkAddressPlace));
                    paramsLog.add(new ItemParam("screen[2][screen_name]", "Список доп. оборудования (ActivityDopList)"));
                    paramsLog.add(new ItemParam("screen[2][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).activityRepairDopListDate + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairDopListTime));
                    paramsLog.add(new ItemParam("screen[2][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).activityRepairDopListInternetTypeName));
                    paramsLog.add(new ItemParam("screen[2][screen_data]", "Доп. оборудование: \n\nСуммарная стоимость: " + totalCost + " руб.\n\n" + itemDopToLog.toString()));
                    paramsLog.add(new ItemParam("screen[3][screen_name]", "Мастера (ActivityDopWorker)"));
                    // The "screen[n][...]" keys form indexed groups, one per step of the booking
                    // flow in order (0 this fragment, 1 work, 2 list, 3 worker); each step's name,
                    // time, network type and data must share the same index.
                    paramsLog.add(new ItemParam("screen[3][screen_date_time]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerDate + ", " + itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerTime));
                    paramsLog.add(new ItemParam("screen[3][screen_internet_type]", itemsAllToRequest.get(itemsShowPosition).activityRepairWorkerInternetTypeName));
                    paramsLog.add(new ItemParam("screen[3][screen_data]", "Мастер: " + itemWorker.name + "\nМастер uid: " + itemWorker.id));
                    // The token is computed over every parameter added so far, so it must stay the
                    // last one added; any parameter added after it is not covered by the token.
                    paramsLog.add(new ItemParam("token", Request.findMD5(paramsLog)));
                    itemRequest.requestParams = paramsLog;

                    // Запрос
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Фрагмент уже отсоединён от активности
                    if (getActivity() == null) return;

                    // Вернуться в UI (User Interface) поток
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parseSendLog(itemsShowPosition);  // Обработка данных полученных с сервера
                        }
                    });
                }
            }).start();
        }
    }

    // Обработка данных полученных с сервера
    private void parseSendLog(int position)
    {
        Log.w("FragmentDop", "parseSendLog(): Отправление логов");
        Log.w("FragmentDop", itemRequest.getAllData());

        // Если в process пришла строка ошибка с сервера, то это означает, что возникли ошибки обработчика
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие состояния загрузки
            stopProgress();

            // Повторить действие
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

            // Если обработчик отработал без ошибок, то обработайте данные с сервера
        } else
        {
            try
            {
                // Парсинг полученной строки
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                // Если success равен "1", то отметить лог как отправленный, иначе отправить отчет об ошибке
                if (jsonObject.getString("success").equals("1"))
                {
                    // Установка лога по заявке как отправленный
                    itemsAllToRequest.get(position).isLogSend = "true";

                    // Сохранение всех заявок в памяти телефона
                    saveAllDopRequest();

                    // Загрузка всех заявок
                    loadAllDopRequest();

                    // Проверка списка всех заявок на отправку в лог
                    checkAllDopRequestForSendLog();

                } else reportErrorRequest(true);  // Отчет об ошибке выполнения запроса

                // Если возникла ошибка при парсинге, то
            } catch (Exception e)
            {
                e.printStackTrace();

                // Скрытие состояния загрузки
                stopProgress();

                // Отчет об ошибке выполнения запроса
                reportErrorRequest(true);
            }
        }
    }

    // Отчет об ошибке выполнения запроса
    private void reportErrorRequest(final boolean isShowUi)
    {
        Log.w("FragmentDop", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        // Проверка на подключение к интернету, если интернет присутствует, то начать отправку запроса
        if (checkInternet())
        {
            // Показ состояния загрузки
            startProgress("Отчет об ошибке выполнения запроса");

            // Отправка HTTP запроса в другом потоке, т.к. это сетевая операция
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.server.example/errors_clients/";
                    ArrayList<ItemParam> paramsLog = new ArrayList<>();
                    // The report describes the failed main request (itemRequest), not this report
                    // request. It carries its URL, params, full link and raw answer.
                    paramsLog.add(new ItemParam("application_name", itemRequest.appName));
                    paramsLog.add(new ItemParam("window_name", itemRequest.activityName));
                    paramsLog.add(new ItemParam("info", itemRequest.requestLog));
                    paramsLog.add(new ItemParam("method", itemRequest.requestName));
                    paramsLog.add(new ItemParam("url", itemRequest.requestUrl));
                    paramsLog.add(new ItemParam("params", itemRequest.getRequestParams()));
                    paramsLog.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    paramsLog.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token covers only the parameters above it, so it must be added after all
                    // of them, as in sendLog().
                    paramsLog.add(new ItemParam("token", Request.findMD5(paramsLog)));
                    itemErrorReportRequest.requestParams = paramsLog;

                    // Запрос
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    // Фрагмент уже отсоединён от активности
                    if (getActivity() == null) return;

                    // Вернуться в UI (User Interface) поток
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parseReportErrorRequest(isShowUi);  // Обработка данных полученных с сервера
                        }
                    });
                }
            }).start();
        }
    }

    // Обработка данных полученных с сервера
    private void parseReportErrorRequest(boolean isShowUi)
    {
        Log.w("FragmentDop", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("FragmentDop", itemErrorReportRequest.getAllData());

        // Если в process пришла строка ошибка с сервера, то это означает, что возникли ошибки обработчика
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие состояния загрузки
            stopProgress();

            // Повторить действие
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
            // The return skips the isShowUi handling at the end of the method. On a transport
            // failure the data panel is always left visible.
            return;

            // Если обработчик отработал без ошибок, то обработайте данные с сервера
        } else
        {
            try
            {
                // Скрытие состояния загрузки
                stopProgress();

                // Парсинг полученной строки
                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);

                // Если success равен "1", то отчет был принят сервером, иначе сообщить о проблеме с отчетом
                if (jsonObject.getString("success").equals("1"))
                {
                    // Повторить действие
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");

                } else
                {
                    // Возникли проблемы при создании отчета об ошибки выполнения запроса, повторить действие с нуля
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }

                // Если возникла ошибка при парсинге, то
            } catch (Exception e)
            {
                e.printStackTrace();

                // Скрытие состояния загрузки
                stopProgress();

                // Возникли проблемы при создании отчета об ошибки выполнения запроса, повторить действие с нуля
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }

        // Если isShowUi равен false, то невидимое состояние установить
        if (!isShowUi)
        {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    // Метод загрузки всех автомобилей
    private void loadAllCar()
    {
        // Проверка на то, что пришли данные об автомобиле
        if (!SaveData.load(getActivity(), "eurorepar_key_all_cars").equals("false"))
        {
            // Массив с автомобилями пользователя
            String[] cars = SaveData.load(getActivity(), "eurorepar_key_all_cars").split("itemsCar");

            // Чистим список
            itemsCar.clear();

            // Добавление автомобилей в список
            for (int i = 0; i < cars.length; i++) itemsCar.add(new ItemCar(cars[i]));

            // Чистим список
            itemsCarShow.clear();

            // Автомобили которые будем показывать, то есть основной список автомобилей
            itemsCarShow = new ArrayList<>(itemsCar);

            // Подключение адаптера
            final AdapterItemCarListView adapterItemCarListView = new AdapterItemCarListView(getActivity(),
                    itemsCarShow);

            // Установка слушателя на RadioButton в AdapterItemCarListView
            adapterItemCarListView.setCallbackListener(new AdapterItemCarListView.OnCallbackListener()
            {
                @Override
                public void onChooseItemClick(int position)
                {
                    // The position indexes itemsCarShow, the filtered list, not itemsCar. The
                    // chosen car therefore follows the current search results.
                    itemCarChoose = itemsCarShow.get(position);

                    // Only the attached child views are walked. The child index i is offset by
                    // the first visible position to get the adapter position.
                    for (int i = 0; i < listView.getChildCount(); i++)
                    {
                        RadioButton rbtnChoose = listView.getChildAt(i).findViewById(R.id.rbtn);

                        rbtnChoose.setChecked(false);  // Снятие выделения с RadioButton

                        // Выбранный RadioButton выделить
                        if (listView.getFirstVisiblePosition() + i == position) rbtnChoose.setChecked(true);
                    }
                }
            });

            // Установка адаптера
            listView.setAdapter(adapterItemCarListView);

            // Слушатель для главной строки поиска
            etSearch.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void afterTextChanged(Editable s)
                {
                    String buffer = s.toString();  // Буфер строки

                    // Временный список, в который будут попадать только совпадения по определённому критерию
                    itemsCarShow.clear();

                    // Если строка имеет длинну ноль (пустая), то поместить в itemsCarShow весь список itemsCar
                    if (buffer.length() == 0) itemsCarShow.addAll(itemsCar);

                        // Фильтрация автомобилей по номеру и региону на предмет совпадения с буфером
                    else for (int i = 0; i < itemsCar.size(); i++)
                    {
                        // Matching is a case-insensitive substring test on number and region
                        // joined together. With number "A123BC" and region "77", the text "bc77"
                        // matches.
                        if ((itemsCar.get(i).number + itemsCar.get(i).region)
                                .toLowerCase().contains(buffer.toLowerCase()))
                            itemsCarShow.add(itemsCar.get(i));
                    }

                    // Если размер itemsCarShow нулевой, то скрыть btnNext, иначе он будет отображаться
                    if (itemsCarShow.size() > 0)
                    {
                        btnNext.setVisibility(View.VISIBLE);
                    } else btnNext.setVisibility(View.GONE);

                    // Уведомление адаптера о том, что были изменения
                    adapterItemCarListView.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // Загрузка всех заявок на доп. оборудование
            loadAllDopRequest();

            // Проверка списка всех заявок на отправку в лог
            checkAllDopRequestForSendLog();

            // Если автомобили не были добавлены, то
        } else
        {
            // Скрытие состояния загрузки и данных
            llProgress.setVisibility(View.GONE);
            // Both panels are hidden, so only the dialog is visible until the user goes to the
            // garage.
            llData.setVisibility(View.GONE);

            // Перейти в гараж
            showMessageBtn(2, "Зайдите в гараж в боковом меню приложения и проверьте наличие в нем автомобилей, а так же проверьте данные у каждого автомобиля, без этого не получится воспользоваться приложением");
        }
    }

    // Сохранение выборных данных пользователя
    private void saveChooseData()
    {
        SaveData.save(getActivity(), "eurorepar_key_fragment_dop_time", time);
        SaveData.save(getActivity(), "eurorepar_key_fragment_dop_date", date);
        SaveData.save(getActivity(), "eurorepar_key_fragment_dop_internet_type_name", internetTypeName);
        // The car is stored serialized. ItemCar(String) in sendLog() parses it back, so both
        // formats must stay in step.
        SaveData.save(getActivity(), "eurorepar_key_fragment_dop_car", itemCarChoose.itemToString());

        Log.w("FragmentDop", "*** Проверка после сохранения");
        Log.w("FragmentDop", "KEY_FRAGMENT_DOP_TIME: " + SaveData.load(getActivity(), "eurorepar_key_fragment_dop_time"));
        Log.w("FragmentDop", "KEY_FRAGMENT_DOP_DATE: " + SaveData.load(getActivity(), "eurorepar_key_fragment_dop_date"));
        Log.w("FragmentDop", "KEY_FRAGMENT_DOP_INTERNET_TYPE_NAME: " + SaveData.load(getActivity(), "eurorepar_key_fragment_dop_internet_type_name"));
        Log.w("FragmentDop", "KEY_FRAGMENT_DOP_CAR: " + SaveData.load(getActivity(), "eurorepar_key_fragment_dop_car"));
    }

    // Начало следующего активити
    private void startNextActivity()
    {
        // Переход на следующие активити
        Intent nextIntent = new Intent(getActivity(), ActivityDopList.class);
        // The request code ties the result in onActivityResult() back to this start.
        startActivityForResult(nextIntent, ACTIVITY_REPAIR_WORK_FOR_RESULT);
        CustomIntent.customType(getActivity(), "left-to-right");
    }

    // Обработчик завершения активити
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Если requestCode соответствует ACTIVITY_REPAIR_WORK_FOR_RESULT и resultCode равен 100, то заявка была отправлена
        if (requestCode == ACTIVITY_REPAIR_WORK_FOR_RESULT && resultCode == 100)
        {
            // Добавление официального сообщения об успехе регистрации
            showMessageBtn(0, "Заявка успешно отправлена, в ближайшее время с вами свяжутся наши операторы для подтверждения визита");

            // Добавить заявку в список
            addNewDopRequest();

            // Сохранение всех заявок на доп. оборудование в памяти телефона
            saveAllDopRequest();

            // Загрузка всех заявок на доп. оборудование
            loadAllDopRequest();

            // Проверка списка всех заявок на отправку в лог
            checkAllDopRequestForSendLog();
        }
    }

    // Получение текущих времени, даты и типа интернета
    private void setStartDate()
    {
        // Получить текущую дату
        long nowDate = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();  // Возьмем текущую дату с устройства
        nowCalendar.setTimeInMillis(nowDate);  // Помещаем её в объект

        // Установка даты
        int day = nowCalendar.get(Calendar.DATE);
        // Zero-padded to two digits, so 3 May gives "2024-05-03"-style dates of fixed width.
        // Calendar.MONTH is 0-based, hence the +1.
        String dayString = day < 10 ? "0" + day : "" + day;
        int month = nowCalendar.get(Calendar.MONTH) + 1;
        String monthString = month < 10 ? "0" + month : "" + month;
        int year = nowCalendar.get(Calendar.YEAR);

        // Установка времени
        int hoursInt = nowCalendar.getTime().getHours();
        String hoursString = hoursInt < 10 ? "0" + hoursInt : "" + hoursInt;
        int minutesInt = nowCalendar.getTime().getMinutes();
        String minutesString = minutesInt < 10 ? "0" + minutesInt : "" + minutesInt;
        int secondsInt = nowCalendar.getTime().getSeconds();
        String secondsString = secondsInt < 10 ? "0" + secondsInt : "" + secondsInt;

        // Сохраняем время
        time = hoursString + ":" + minutesString + ":" + secondsString;
        date = year + "-" + monthString + "-" + dayString;

        Log.w("FragmentDop", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + time + ", дата " + date);

        // Инициализация типа интернет соединения
        internetTypeName = Request.getInternetTypeName(getActivity());
        Log.w("FragmentDop", "Тип сети интернет: " + internetTypeName);
    }

    // Окно с одной кнопкой
    private void showMessageBtn(int codeDialog, String message)
    {
        // Подключение диалогового окна
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View viewDialog = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog cannot be dismissed by back or an outside tap. Only btnOk closes it.
        alertDialog.setCancelable(false);

        // Исходный макет
        ConstraintLayout layoutDialog = viewDialog.findViewById(R.id.layoutDialog);
        final TextView tvTitle = viewDialog.findViewById(R.id.tvTitle);
        TextView tvMessage = viewDialog.findViewById(R.id.tvMessage);
        ImageView ivIcon = viewDialog.findViewById(R.id.ivIcon);
        final Button btnOk = viewDialog.findViewById(R.id.btnOk);

        // Заполнение данными всех View (изображения, текст, цвет текста)
        switch (codeDialog)
        {
            case 0:  // Офицальное сообщение об усехе

                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;

            case 1:  // Официальное сообщение об ошибке

                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;

            case 2:  // Официальное сообщение предупреждения

                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;

            case 3: // Проблемы с интернет подключением

                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // Установка текста сообщения и макета окна
        tvMessage.setText(message);
        alertDialog.setView(viewDialog);
        final AlertDialog finalAlert = alertDialog.create();

        // Слушатель кнопки, закрывающей диалоговое окно
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Метрика и таргет клика
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                finalAlert.cancel();  // Отменяем диалоговое окно
            }
        });

        // Установка заднего фона диалогового окна на прозрачный
        if (finalAlert.getWindow() != null)
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        finalAlert.show();  // Открытие диалогового окна
    }

    // Проверка интернет подключения, если интернет присутствует, то вернуть значение true, иначе false
    private boolean checkInternet()
    {
        // Если интернет присутствует, вернуть true
        if (Request.isOnline(getActivity())) return true;

            // Интернет отсутстувет, отобразить диалоговое окно с предупреждением
        else
        {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }
}
