package com.sydalor.eurorepar.authorization;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.classes.CustomTypefaceSpan;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

// Экран авторизации (3/4). Заполнение персональных данных
public class ActivityAuthorization3PersonalData extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    // Параметры
    private Context context;
    /**
     * context is the application context and is used only for the metrics init. Dialogs, SaveData
     * and the next Intent use the activity itself.
     */
    private Application application;

    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;

    private LinearLayout llAllEt;

    private EditText etLastname;
    private EditText etName;
    private EditText etFathername;
    private EditText etMail;
    private TextView tvBirthday;
    private TextView tvGender;

    private Button btnNext;

    /**
     * Placeholders until onCreate can read the app name. itemRequest is reused by both the load
     * and the save request. Its fields describe the last request and are what reportErrorRequest
     * sends, so it must not be reused between a failure and its report.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so sending a report does not overwrite the details of the
     * request being reported.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Holds the "male" or "female" value sent as Gender. Until the user picks from the menu or a
     * profile loads, it keeps the placeholder. The btnNext check tests tvGender's text, not this
     * field.
     */
    private String manOrWoman = "Значение по умолчанию";



    // Жизненный цикл
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        // Скрытие панели действий
        getSupportActionBar().hide();



        // Разметка
        setContentView(R.layout.activity_authorization_3_personal_data);



        // Постоянное свечение экрана
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        // Инициализация контекста
        context = this.getApplicationContext();



        // Инициализация приложения
        application = this.getApplication();



        // Проверка инициализации контекста и приложения
        if(context != null && application != null)
        {
            // Инициализация метрики приложения для статистики
            AppMetricaRequest.init(context, application);

            // Инициализация MyTarget для статистики
            MyTarget.init(this);
        }



        // Предварительная инициализация переменных для работы с запросами
        itemRequest = new ItemRequest(this.getResources().getString(R.string.app_name), "Профиль (" + "ActivityAuthorization3PersonalData" + ")");
        itemErrorReportRequest = new ItemRequest(this.getResources().getString(R.string.app_name), "Профиль (" + "ActivityAuthorization3PersonalData" + ")");



        // Инициализация пользовательского интерфейса
        initializeUi();



        // Проверка регистрации на аккаунт пользователя
        if(SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_registered").equals("1"))
        {
            // Загрузка персональных данных
            loadPersonalData();



            // Вывод информационного сообщения пользователю
            showMessageBtn(2, "Вы уже регистрировались ранее, поэтому проверьте данные о себе и измените их если в этом есть необходимость прежде чем продолжить");
        }
    }



    // Инициализация пользовательского интерфейса
    private void initializeUi()
    {
        Log.w("ActivityAuthorization3PersonalData", "initializeUi(): Инициализация пользовательского интерфейса");



        // Инициализация Ui
        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
        llAllEt = findViewById(R.id.llAllEt);
        etLastname = findViewById(R.id.etLastname);
        etName = findViewById(R.id.etName);
        etFathername = findViewById(R.id.etFathername);
        etMail = findViewById(R.id.etMail);
        tvBirthday = findViewById(R.id.tvBirthday);
        tvGender = findViewById(R.id.tvGender);
        btnNext = findViewById(R.id.btnNext);



        // Локализация для почты
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Hints the keyboard toward an English layout for the email field. setImeHintLocales
            // exists only from API 24, hence the version check.
            Locale locale = new Locale("en", "USA");
            LocaleList localeList = new LocaleList(locale);
            etMail.setImeHintLocales(localeList);
        }



        // Нажатия по элементам
        tvBirthday.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }



    // Задание экрана загрузки
    private void startProgress(String text)
    {
        // Активация экрана загрузки
        llProgress.setVisibility(View.VISIBLE);



        // Вывод текста загрузки
        tvProgress.setText(text + "...");



        // Скрытие экрана данных
        llData.setVisibility(View.GONE);
    }



    // Убрать экран загрузки
    private void stopProgress()
    {
        // Скрытие экрана загрузки
        llProgress.setVisibility(View.GONE);



        // Отображение экрана данных
        llData.setVisibility(View.VISIBLE);
    }



    // Нажатия по элементам
    @Override
    public void onClick(View view)
    {
        // Добавление события в статистику приложения
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Every click is counted, including clicks on views the switch ignores.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);



        // Добавление события в статистику MyTarget
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);



        // Проверка на нажатие по элементу
        switch (view.getId())
        {
            // Нажатие по Ui - Дата рождения
            case R.id.tvBirthday:

                // Получение календаря с текущей датой
                Calendar calendarMaxDate = Calendar.getInstance();



                // Получение календаря с данными в поле
                Calendar calendarInitialDate = Calendar.getInstance();
                // With an empty field the picker opens on today's date, which is also the latest
                // date it allows.
                if(tvBirthday.getText().toString().length() != 0)
                {
                    String[] arrTime = tvBirthday.getText().toString().split("\\.");
                    // The field always holds dd.MM.yyyy, written by onDateSet or loadPersonalData,
                    // so index 2 is the year and index 0 the day. Calendar months are zero-based,
                    // so "05.03.1990" becomes set(1990, 2, 5).
                    calendarInitialDate.set(Integer.valueOf(arrTime[2]), Integer.valueOf(arrTime[1]) - 1, Integer.valueOf(arrTime[0]));
                }



                // Создание интерфейса для выбора даты
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendarInitialDate.get(Calendar.YEAR), calendarInitialDate.get(Calendar.MONTH), calendarInitialDate.get(Calendar.DAY_OF_MONTH));



                // Ограничение на выбор даты: не позже сегодняшнего дня
                datePickerDialog.setMaxDate(calendarMaxDate);


                // Цвет интерфейса для выбора даты
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBtn));



                // Вызов интерфейса выбора даты
                datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");



                // Выход с нажатия по действию
                break;



            // Нажатие по Ui - Пол
            case R.id.tvGender:

                // Создание выпадающего списка
                PopupMenu popupMenu = new PopupMenu(this, tvGender);



                // Создание разметки выпадающего списка
                popupMenu.getMenuInflater().inflate(R.menu.menu_gender, popupMenu.getMenu());



                // Задание поддержки иконок в элементах меню
                Menu menu = popupMenu.getMenu();
                // The cast assumes the popup's menu is a MenuBuilder. setOptionalIconsVisible is
                // needed because popup menus otherwise leave item icons hidden.
                MenuBuilder menuBuilder = (MenuBuilder) menu;
                menuBuilder.setOptionalIconsVisible(true);



                // Установка шрифта для выпадающего списка
                for (int i = 0; i < menu.size(); i++)
                {
                    MenuItem menuItem = menu.getItem(i);
                    SubMenu subMenu = menuItem.getSubMenu();

                    // Submenu items are restyled separately, since the font is applied per item
                    // and does not reach them through the parent.
                    if (subMenu != null && subMenu.size() > 0)
                    {
                        for (int j = 0; j < subMenu.size(); j++)
                        {
                            MenuItem subMenuItem = subMenu.getItem(j);
                            applyFontToMenuItem(subMenuItem);
                        }
                    }

                    applyFontToMenuItem(menuItem);
                }



                // Нажатие по пункту в выпадающем меню
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Вывод названия пола на экран
                        tvGender.setText(item.getTitle().toString());



                        // Сохранение пола пользователя
                        if(tvGender.getText().toString().equals("Мужской"))
                        {
                            // The mapping works only while the titles in menu_gender are exactly
                            // these two strings. Any other title leaves manOrWoman at its previous
                            // value while tvGender shows the new title, and btnNext then rejects
                            // it.
                            manOrWoman = "male";
                        }
                        else if(tvGender.getText().toString().equals("Женский"))
                        {
                            manOrWoman = "female";
                        }



                        // Выход с действия
                        return true;
                    }
                });



                // Отображение выпадающего списка
                popupMenu.show();



                // Выход с нажатия
                break;



            // Нажатие по кнопке далее
            case R.id.btnNext:

                // Проверка заполненности полей
                if(
                        etLastname.getText().toString().length() == 0 ||
                        etName.getText().toString().length() == 0 ||
                        etFathername.getText().toString().length() == 0 ||
                        etMail.getText().toString().length() == 0 ||
                        tvBirthday.getText().toString().length() == 0 ||
                        tvGender.getText().toString().length() == 0
                )
                {
                    // Вывод сообщения о том что поля не заполнены
                    showMessageBtn(1, "Указаны не все данные, проверьте поля для ввода и заполните их");
                    return;
                }



                // Формат даты
                if(!isDateValid(tvBirthday.getText().toString()))
                {
                    // Вывод сообщения о том что дата рождения указана не корректно
                    showMessageBtn(1, "Некорректно указана дата рождения");



                    // Прокрутка и фокус на дату рождения
                    llAllEt.requestChildFocus(tvBirthday, tvBirthday);
                    // requestChildFocus above passes the field up the parent chain, so a scrolling
                    // ancestor can bring it into view; focus is then requested on the field
                    // itself.
                    tvBirthday.requestFocus();



                    // Выход с действия
                    return;
                }



                // Пол
                if(!tvGender.getText().toString().equals("Мужской") && !tvGender.getText().toString().equals("Женский"))
                {
                    // Вывод сообщения о том что пол пользователя указан не корректно
                    showMessageBtn(1, "Некорректно указан пол");



                    // Прокрутка и фокус на пол
                    llAllEt.requestChildFocus(tvGender, tvGender);
                    tvGender.requestFocus();



                    // Выход с действия
                    return;
                }



                // Добавление события в статистику приложения
                AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.REGISTRATION_001);
                // Counted only after all three checks pass, just before the save request starts.
                AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_REGISTRATION_001);



                // Добавление события в статистику MyTarget
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.REGISTRATION_001);
                MyTarget.addOneEvent(this, MyTarget.ALL_REGISTRATION_001);



                // Сохранение персональных данных на сервере
                savePersonalData();



                // Выход с нажатия
                break;



            // Нажатие по умолчанию
            default:

                // Выход с нажатия по действию
                break;
        }
    }



    // Задание даты рождения
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // Формирование значения даты
        String day, month;
        // Padding keeps day and month two digits wide, matching the dd.MM.yyyy text
        // loadPersonalData writes.
        if (dayOfMonth < 10)
        {
            day = "0" + dayOfMonth;
        }
        else
        {
            day = "" + dayOfMonth;
        }
        // monthOfYear is zero-based, so 1 is added before padding. Year 1990, month 2, day 5 gives
        // "05.03.1990", the shape isDateValid and the split in onClick expect.
        if ((monthOfYear + 1) < 10)
        {
            month = "0" +(monthOfYear + 1);
        }
        else
        {
            month = "" +(monthOfYear + 1);
        }



        // Дата
        String date = day + "." + month + "." + year;



        // Задание даты рождения
        tvBirthday.setText(date);
    }



    // Загрузка персональных данных
    private void loadPersonalData()
    {
        // Runs only when the account is marked as registered. Offline, checkInternet shows its
        // dialog and both panels are hidden, so only that dialog remains.
        Log.w("ActivityAuthorization3PersonalData", "loadPersonalData(): Загрузка персональных данных");



        // Проверка подключения к интернету
        if(checkInternet() == true)
        {
            // Экран загрузки
            startProgress("Загрузка персональных данных");



            // Новый поток
            Thread thread = new Thread(new Runnable()
            {
                // Runs off the main thread. The response is stored in itemRequest and parsing is
                // handed back through runOnUiThread, because views may be touched only on the main
                // thread.
                @Override
                public void run()
                {
                    // Заголовок запроса
                    itemRequest.requestName = "loadPersonalData()";
                    itemRequest.requestLog = "Загрузка персональных данных";



                    // Сервер
                    itemRequest.requestUrl = "https://app.backend.example/api.php";



                    // Массив параметров
                    ArrayList<ItemParam> arrayList = new ArrayList<>();
                    // The first, empty-valued parameter names the server action. The phone number
                    // comes from SaveData under eurorepar_key_phone.
                    arrayList.add(new ItemParam("import_appuserdata_profile", ""));
                    arrayList.add(new ItemParam("phone_number", SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_phone")));
                    // The token is computed over every parameter added so far, so it must stay the
                    // last entry. A parameter added after this line would not be covered by it.
                    arrayList.add(new ItemParam("token", Request.findMD5(arrayList)));
                    itemRequest.requestParams = arrayList;



                    // Выполнение запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);



                    // Вызов метода для основного потока
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Совершение действий для основного потока
                            parseLoadPersonalData();
                        }
                    });
                }
            });



            // Запуск потока
            thread.start();
        }
        else
        {
            // Скрытие загрузки
            llProgress.setVisibility(View.GONE);



            // Скрытие данных
            llData.setVisibility(View.GONE);
        }
    }



    // Совершение действий для основного потока
    private void parseLoadPersonalData()
    {
        Log.w("ActivityAuthorization3PersonalData", "parseLoadPersonalData(): Загрузка персональных данных");



        // Вывод в лог ответа запроса
        Log.w("ActivityAuthorization3PersonalData", itemRequest.getAllData());



        // Проверка на ошибку выполнения запроса
        if(itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие экрана загрузки
            stopProgress();



            // Вывод сообщения об ошибке
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");



            // Выход из метода обработки запроса
            return;
        }



        // JSON
        JSONObject jsonObject;



        // The progress screen is removed before parsing, so the form is visible whether or not the
        // response parses.
        try
        {
            // Скрытие экрана загрузки
            stopProgress();



            // Инициализация JSON
            jsonObject = new JSONObject(itemRequest.answerRequest);



            // Инициализация данных
            jsonObject.getString("PhoneNumber");
            // PhoneNumber above and Blocked below are read only for their exception. getString
            // throws when a key is missing, so a response lacking any of these keys falls into the
            // catch.
            String loadName = jsonObject.getString("Name");
            String loadMiddleName = jsonObject.getString("MiddleName");
            String loadLastName = jsonObject.getString("LastName");
            String loadBirthday = jsonObject.getString("Birthday");
            String loadGender = jsonObject.getString("Gender");
            String loadEmail = jsonObject.getString("Email");
            jsonObject.getString("Blocked");



            // Задание данных в поля
            etLastname.setText(loadLastName);
            etName.setText(loadName);
            etFathername.setText(loadMiddleName);
            etMail.setText(loadEmail);



            // Форматирование даты рождения
            String[] arrTime = loadBirthday.split("-");
            // An empty or null birthday leaves the field blank.
            if(loadBirthday.length() > 0 && !loadBirthday.equals("null"))
            {
                // Server dates arrive as yyyy-MM-dd and are shown reversed, e.g. "1990-03-05"
                // becomes "05.03.1990". The split runs before the check, but indexing happens only
                // inside it, because an empty string splits to a single element. The literal
                // "null" is what JSONObject.getString returns for a JSON null.
                String date = arrTime[2] + "." + arrTime[1] + "." + arrTime[0];



                // Задание даты рождения пользователю
                tvBirthday.setText(date);
            }



            // Сохранение пола пользователя
            manOrWoman = loadGender;



            // Задание пола пользователю
            if(loadGender.equals("male"))
            {
                // manOrWoman was already set to the raw server value, so a value other than male
                // or female is kept for the next save while tvGender stays unchanged.
                tvGender.setText("Мужской");
            }
            else if(manOrWoman.equals("female"))
            {
                tvGender.setText("Женский");
            }
        }
        catch (Exception exception)
        {
            // After a load failure both panels are hidden. reportErrorRequest(false) hides them
            // again once the report finishes, so only dialogs are left on screen.
            exception.printStackTrace();



            // Скрытие экрана загрузки
            stopProgress();



            // Скрытие прогресса
            llProgress.setVisibility(View.GONE);



            // Скрытие данных
            llData.setVisibility(View.GONE);



            // Отчет об ошибке выполнения запроса
            reportErrorRequest(false);
        }
    }



    // Сохранение персональных данных на сервере
    private void savePersonalData()
    {
        // Called only after the checks in onClick pass. Offline, checkInternet shows its dialog
        // and the form stays as it is, so Next can be pressed again.
        Log.w("ActivityAuthorization3PersonalData", "savePersonalData(): Сохранение персональных данных");



        // Проверка подключения к интернету
        if(checkInternet() == true)
        {
            // Экран загрузки
            startProgress("Сохранение персональных данных");



            // Новый поток
            Thread thread = new Thread(new Runnable()
            {
                // Field values are read from the views on this worker thread at the moment it
                // runs, not at the moment Next was pressed.
                @Override
                public void run()
                {
                    // Заголовок запроса
                    itemRequest.requestName = "savePersonalData()";
                    itemRequest.requestLog = "Сохранение персональных данных";



                    // Сервер
                    itemRequest.requestUrl = "https://app.backend.example/api.php";



                    // Массив параметров
                    ArrayList<ItemParam> arrayList = new ArrayList<>();
                    // As with the load request, the empty-valued first entry names the action.
                    // TypeRequest "0" is sent unchanged.
                    arrayList.add(new ItemParam("export_appuserdata_profile", ""));
                    arrayList.add(new ItemParam("TypeRequest", "0"));
                    arrayList.add(new ItemParam("PhoneNumber", SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_phone")));

                    // Names are sent exactly as typed. The only check in onClick is that each
                    // field is not empty.
                    arrayList.add(new ItemParam("Name", etName.getText().toString()));
                    arrayList.add(new ItemParam("LastName", etLastname.getText().toString()));
                    arrayList.add(new ItemParam("MiddleName", etFathername.getText().toString()));

                    String[] arrTime = tvBirthday.getText().toString().split("\\.");
                    // Converts the displayed dd.MM.yyyy back to the yyyy-MM-dd order the server
                    // returns, e.g. "05.03.1990" becomes "1990-03-05". It relies on onClick having
                    // already passed isDateValid, so the split always yields three parts.
                    arrayList.add(new ItemParam("Birthday", arrTime[2] + "-" + arrTime[1] + "-" + arrTime[0]));
                    arrayList.add(new ItemParam("Gender", manOrWoman));
                    arrayList.add(new ItemParam("Email", etMail.getText().toString()));

                    // Blocked is sent back as stored locally; it is not edited on this screen.
                    arrayList.add(new ItemParam("Blocked", SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_blocked")));

                    // Same ordering rule as in loadPersonalData: every field sent has to be in the
                    // list before the token is computed from it.
                    arrayList.add(new ItemParam("token", Request.findMD5(arrayList)));
                    itemRequest.requestParams = arrayList;



                    // Выполнение запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);



                    // Вызов метода для основного потока
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Совершение действий для основного потока
                            parseSavePersonalData();
                        }
                    });
                }
            });



            // Запуск потока
            thread.start();
        }
    }



    // Совершение действий для основного потока
    private void parseSavePersonalData()
    {
        Log.w("ActivityAuthorization3PersonalData", "parseSavePersonalData(): Сохранение персональных данных");



        // Вывод в лог ответа запроса
        Log.w("ActivityAuthorization3PersonalData", itemRequest.getAllData());



        // Проверка на ошибку выполнения запроса
        if(itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие экрана загрузки
            stopProgress();



            // Вывод сообщения об ошибке
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");



            // Выход из метода обработки запроса
            return;
        }



        // JSON
        JSONObject jsonObject;



        // Unlike loading, the progress screen stays up on success because the activity moves on at
        // once. It is removed only on the failure paths.
        try
        {
            // Инициализация JSON
            jsonObject = new JSONObject(itemRequest.answerRequest);



            // Инициализация данных
            jsonObject.getString("phone_number");
            // As on loading, every key is required, but this response uses lower-case snake_case
            // names, unlike the load response. If any key is missing, nothing is stored locally
            // and the screen does not advance.
            String loadName = jsonObject.getString("name");
            String loadMiddleName = jsonObject.getString("middle_name");
            String loadLastName = jsonObject.getString("last_name");
            String loadBirthday = jsonObject.getString("birthday");
            String loadGender = jsonObject.getString("gender");
            String loadEmail = jsonObject.getString("email");
            jsonObject.getString("blocked");



            // Запись авторизации - Персональные данные - Прошел
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_has_authorization_3_personal_data", "true");



            // Задание данных в настройки
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_name", loadName);
            // The completion flag and these values are written only after all seven keys were
            // read, so a response that fails to parse leaves them untouched.
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_lastname", loadLastName);
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_fathername", loadMiddleName);
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_birthday", loadBirthday);
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_gender", loadGender);
            SaveData.save(ActivityAuthorization3PersonalData.this, "eurorepar_key_mail", loadEmail);



            // Вывод регистрационных данных
            Log.w("ActivityAuthorization3PersonalData", "KEY_DEVICE_NAME: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_device_name"));
            // Dumps every stored authorization key to the log, read back after the saves above.
            Log.w("ActivityAuthorization3PersonalData", "***");
            Log.w("ActivityAuthorization3PersonalData", "KEY_HAS_AUTHORIZATION_1_PHONE: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_has_authorization_1_phone"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_PHONE: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_phone"));
            Log.w("ActivityAuthorization3PersonalData", "***");
            Log.w("ActivityAuthorization3PersonalData", "KEY_HAS_AUTHORIZATION_2_ACCEPT_PHONE: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_has_authorization_2_accept_phone"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_REGISTERED: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_registered"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_BLOCKED: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_blocked"));
            Log.w("ActivityAuthorization3PersonalData", "***");
            Log.w("ActivityAuthorization3PersonalData", "KEY_HAS_AUTHORIZATION_3_PERSONAL_DATA: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_has_authorization_3_personal_data"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_LASTNAME: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_lastname"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_NAME: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_name"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_FATHERNAME: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_fathername"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_MAIL: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_mail"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_BIRTHDAY: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_birthday"));
            Log.w("ActivityAuthorization3PersonalData", "KEY_GENDER: " + SaveData.load(ActivityAuthorization3PersonalData.this, "eurorepar_key_gender"));



            // Переход на следующий активити
            startNextActivity();
        }
        catch (Exception exception)
        {
            // On a save failure the form is shown again with the user's input intact. The report
            // is sent with isShowUi true, so the form stays visible afterwards.
            exception.printStackTrace();



            // Скрытие экрана загрузки
            stopProgress();



            // Отчет об ошибке выполнения запроса
            reportErrorRequest(true);
        }
    }



    // Отчет об ошибке выполнения запроса
    private void reportErrorRequest(boolean isShowUi)
    {
        // isShowUi true keeps the form visible after the report; false hides both panels. Offline,
        // only checkInternet's dialog appears and the isShowUi handling never runs.
        Log.w("ActivityAuthorization3PersonalData", "reportErrorRequest(): Отчет об ошибке выполнения запроса");



        // Проверка подключения к интернету
        if(checkInternet() == true)
        {
            // Экран загрузки
            startProgress("Отчет об ошибке выполнения запроса");



            // Новый поток
            Thread thread = new Thread(new Runnable()
            {
                // Fills itemErrorReportRequest only, leaving itemRequest as the record of the
                // failed request.
                @Override
                public void run()
                {
                    // Заголовок запроса
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";



                    // Сервер
                    itemErrorReportRequest.requestUrl = "https://app.backend.example/errors_clients/";



                    // Массив параметров
                    ArrayList<ItemParam> arrayList = new ArrayList<>();
                    // Every value here is taken from itemRequest, the request that failed, not
                    // from the report request itself.
                    arrayList.add(new ItemParam("application_name", itemRequest.appName));
                    arrayList.add(new ItemParam("window_name", itemRequest.activityName));
                    arrayList.add(new ItemParam("info", itemRequest.requestLog));
                    arrayList.add(new ItemParam("method", itemRequest.requestName));
                    arrayList.add(new ItemParam("url", itemRequest.requestUrl));
                    arrayList.add(new ItemParam("params", itemRequest.getRequestParams()));
                    arrayList.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    arrayList.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token again covers only the entries above it, so new report fields go
                    // before this line.
                    arrayList.add(new ItemParam("token", Request.findMD5(arrayList)));
                    itemErrorReportRequest.requestParams = arrayList;



                    // Выполнение запроса
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);



                    // Вызов метода для основного потока
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Совершение действий для основного потока
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            });



            // Запуск потока
            thread.start();
        }
    }



    // Совершение действий для основного потока
    private void parseReportErrorRequest(boolean isShowUi)
    {
        Log.w("ActivityAuthorization3PersonalData", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");



        // Вывод в лог ответа запроса
        Log.w("ActivityAuthorization3PersonalData", itemErrorReportRequest.getAllData());



        // Проверка на ошибку выполнения запроса
        if(itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие экрана загрузки
            stopProgress();



            // Вывод сообщения об ошибке
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");



            // Выход из метода обработки запроса
            return;
        }



        // JSON
        JSONObject jsonObject;



        // The report endpoint answers with a "success" field compared as the string "1"; any other
        // value, or an answer that does not parse, produces the failure message. The early return
        // on a request error above skips the isShowUi handling at the end.
        try
        {
            // Скрытие экрана загрузки
            stopProgress();



            // Инициализация JSON
            jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);



            // Информация об успехе операции
            String loadSuccess = jsonObject.getString("success");



            // Проверка на успех операции
            if(loadSuccess.equals("1"))
            {
                // Сообщение об успешной отправке отчета
                showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
            }
            else
            {
                // Сообщение об неудаче
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }
        catch (Exception exception)
        {
            // Both failure messages name the report request's own log label, not the failed
            // request's.
            exception.printStackTrace();



            // Скрытие экрана загрузки
            stopProgress();



            // Вывод сообщения о том что запрос не выполнен
            showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
        }


        // Скрытие интерфейса если необходимо
        if(isShowUi == false)
        {
            // Скрытие прогресса
            llProgress.setVisibility(View.GONE);



            // Скрытие данных
            llData.setVisibility(View.GONE);
        }
    }



    // Проверка даты
    public static boolean isDateValid(String date)
    {
        // Формат даты
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");


        // Попытка перевода строки в дату
        try
        {
            // With leniency off, an impossible date such as "31.02.1990" is rejected instead of
            // rolling over into March. Any parse failure, including a null argument, ends in the
            // catch and returns false.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(date);
            return true;
        }
        catch (Exception exception)
        {
            return false;
        }
    }



    // Шрифт для меню
    private void applyFontToMenuItem(MenuItem mi)
    {
        // Шрифт из ресурсов
        Typeface typeface = ResourcesCompat.getFont(this, R.font.roboto_regular);



        // Шрифт для пункта меню
        SpannableString spannableString = new SpannableString(mi.getTitle());
        // The span covers the whole title. Titles are re-wrapped on every popup, since the menu is
        // inflated fresh on each click.
        spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(spannableString);
    }



    // Диалоговое окно кнопками
    private void showMessageBtn(int type, String message)
    {
        // Создание диалогового окна
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);



        // Разметка диалогового окна
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so back presses and outside touches do not close it; only btnOk does.
        builder.setCancelable(false);



        // Инициализация разметки
        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);



        // Задание параметров
        switch (type)
        {
            // Инициализация
            case 0: // Успех

                // type 0 is success, 1 error, 2 warning, 3 no internet. Any other value leaves the
                // layout's default title and backgrounds.
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));

                break;



            // Инициализация
            case 1: // Ошибка

                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));

                break;



            // Инициализация
            case 2: // Внимание

                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));

                break;



            // Инициализация
            case 3: // Интернет

                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));

                break;



            // Инициализация по умолчанию
            default:



                break;
        }



        // Задание текста диалогового окна
        tvMessage.setText(message);



        // Добавление разметки к диалоговому окну
        builder.setView(view);



        // Создание выходного диалогового окна
        final AlertDialog alert = builder.create();



        // Нажатие по кнопке OK
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            // Counts the press like any other click in onClick, then closes the dialog.
            @Override
            public void onClick(View v)
            {
                // Добавление события в статистику приложения
                AppMetricaRequest.addEvent0(ActivityAuthorization3PersonalData.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization3PersonalData.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);



                // Добавление события в статистику MyTarget
                MyTarget.addEvent(ActivityAuthorization3PersonalData.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization3PersonalData.this, MyTarget.ALL_CLICK_TO_VIEW);



                // Закрытие диалогового окна
                alert.cancel();
            }
        });



        // Задание прозрачного фона для окна
        if(alert.getWindow() != null)
        {
            // A transparent window background keeps the dialog window's own background from
            // showing around the custom layout.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }



        // Отображение диалогового окна
        alert.show();
    }



    // Проверка наличия интернета
    private boolean checkInternet()
    {
        // Переменная возврата
        boolean back;



        // Проверка подключения к интернету
        if(Request.isOnline(this) == true)
        {
            // Задание переменной возврата
            back = true;
        }
        else
        {
            // Вывод сообщения о том что отсутствует подключение к интернету
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");



            // Задание переменной возврата
            back = false;
        }



        // Возврат из метода
        return back;
    }



    // Следующий активити
    private void startNextActivity()
    {
        // Переход на новый активити
        startActivity(new Intent(this, ActivityAuthorization4BonusCard.class));



        // Анимация переключения между активити
        CustomIntent.customType(this, "left-to-right");



        // Завершение текущего активити
        finish();
    }
}
