/*
 * Shows and edits the user's profile (last name, first name, middle name, e-mail, birthday and
 * gender) and syncs it with a backend over HTTP POST. When the view is created, loadPersonalData
 * starts a background thread that posts the stored phone number. It then passes the raw reply to
 * parseLoadPersonalData on the UI thread, which fills the fields. The Next button validates the
 * form and calls savePersonalData, whose reply parseSavePersonalData copies into SaveData. Both
 * flows share the itemRequest field, which reportErrorRequest reads when a reply cannot be parsed;
 * every failure ends in a showMessageBtn dialog.
 */
package com.sydalor.eurorepar.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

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

import org.json.JSONObject;

/**
 * The fragment is the click listener for the birthday, gender and Next views and also the date
 * picker's callback, so onClick and onDateSet both arrive on this instance.
 */
@SuppressLint("NonConstantResourceId")
public class FragmentPersonalData extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Captured in onCreateView and used only to initialise the analytics helpers.
     */
    private Context context;
    private Application application;

    // Создание класса обработки запросов
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * A separate holder for the error report, so that sending the report does not overwrite
     * itemRequest, whose name, log text, URL, params and answer the report describes. onCreateView
     * replaces both holders, so these defaults exist only until then.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * llProgress and llData are toggled as a pair: while the progress panel is visible the data
     * panel is hidden, and the reverse. llAllEt is the container asked to give focus to an invalid
     * field.
     */
    private LinearLayout llProgress, llData, llAllEt;
    private TextView tvProgress;
    private EditText etLastname, etName, etFathername, etMail;
    private TextView tvBirthday, tvGender;
    private Button btnNext;

    /**
     * The gender code sent on save. Validation in onClick passes only when tvGender shows one of
     * the two gender labels, and both paths that set those labels (the popup and the loaded
     * profile) also set this field to the matching code.
     */
    private String manOrWoman = "Значение по умолчанию";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_data, container, false);
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();
        // Аналитика
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }
        // The holders are rebuilt here because getResources() needs an attached fragment, which
        // the field initialisers do not have.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Профиль (FragmentPersonalData)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Профиль (FragmentPersonalData)");
        // initializeUi must run first, because loadPersonalData calls startProgress and later the
        // parse step, and both use the views bound there.
        initializeUi(view);
        loadPersonalData();
        return view;
    }

    // Инициализация UI
    private void initializeUi(View view) {
        Log.w("FragmentPersonalData", "initializeUi(): Инициализация пользовательского интерфейса");
        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);
        llData = view.findViewById(R.id.llData);

        llAllEt = view.findViewById(R.id.llAllEt);
        etLastname = view.findViewById(R.id.etLastname);
        etName = view.findViewById(R.id.etName);
        etFathername = view.findViewById(R.id.etFathername);
        etMail = view.findViewById(R.id.etMail);

        tvBirthday = view.findViewById(R.id.tvBirthday);
        tvGender = view.findViewById(R.id.tvGender);
        btnNext = view.findViewById(R.id.btnNext);

        // setImeHintLocales exists only from API 24 (N); it hints the keyboard toward an English
        // layout for the e-mail field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            etMail.setImeHintLocales(new LocaleList(new Locale("en", "USA")));
        }

        tvBirthday.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    // Полоса загрузки
    private void startProgress(String text) {
        // Appends an ellipsis to the label, so "Загрузка" becomes "Загрузка...", and hides the
        // form while a request runs.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }
    private void stopProgress() {
        // Reverses startProgress by showing the form and hiding the progress panel.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * Analytics events are logged for every click before the switch dispatches on the view id.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        // Аналитика
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        switch (v.getId()) {
            case R.id.btnNext:
                // Проверка на наличие данных
                if (etLastname.getText().toString().length() == 0 || etName.getText().toString().length() == 0 || etFathername.getText().toString().length() == 0 || etMail.getText().toString().length() == 0 || tvBirthday.getText().toString().length() == 0 || tvGender.getText().toString().length() == 0) {
                    // Only length is checked, so a field holding just spaces passes this step.
                    showMessageBtn(1, "Указаны не все данные, проверьте поля для ввода и заполните их");
                } else {
                    // The date format is checked first and the gender label second; each failure
                    // shows an error dialog and moves focus to the field at fault.
                    if (isDateValid(tvBirthday.getText().toString())) {
                        // Проверка на наличие пола
                        if (tvGender.getText().toString().equals("Мужской") || tvGender.getText().toString().equals("Женский")) {
                            // Аналитика
                            AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.PROFILE_501);
                            AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_PROFILE_501);
                            MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.PROFILE_501);
                            MyTarget.addOneEvent(getActivity(), MyTarget.ALL_PROFILE_501);
                            savePersonalData();
                        } else {
                            showMessageBtn(1, "Некорректно указан пол");
                            // Asks the form container to bring the gender field into focus, then
                            // focuses it.
                            llAllEt.requestChildFocus(tvGender, tvGender);
                            tvGender.requestFocus();
                        }
                    } else {
                        showMessageBtn(1, "Некорректно указана дата рождения");
                        llAllEt.requestChildFocus(tvBirthday, tvBirthday);
                        tvBirthday.requestFocus();
                    }
                }
                break;
            // minDate holds the current moment and is passed to setMaxDate, so no future birthday
            // can be picked. currentDate starts at today and moves to the shown birthday if there
            // is one.
            case R.id.tvBirthday:
                // Получаем текущую дату
                final Calendar minDate = Calendar.getInstance();
                // Создаем выбранную дату
                final Calendar currentDate = Calendar.getInstance();
                if (tvBirthday.getText().toString().length() != 0) {
                    String[] splitBirthday = tvBirthday.getText().toString().split("\\.");
                    int splitBirthdayYear = Integer.valueOf(splitBirthday[2]);
                    int splitBirthdayMonth = Integer.valueOf(splitBirthday[1]);
                    int splitBirthdayDay = Integer.valueOf(splitBirthday[0]);
                    // Calendar months are zero-based, so "05.03.1990" splits to ["05","03","1990"]
                    // and becomes set(1990, 2, 5).
                    currentDate.set(splitBirthdayYear, (splitBirthdayMonth - 1), splitBirthdayDay);
                }
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMaxDate(minDate);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBtn));
                // The picker reports back through onDateSet, because this fragment is the listener
                // passed to newInstance.
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                break;
            case R.id.tvGender:
                // Anchors the gender menu to the gender field and applies the Roboto font to each
                // item title and to the items of any submenu.
                PopupMenu popupMenu = new PopupMenu(getActivity(), tvGender);
                popupMenu.getMenuInflater().inflate(R.menu.menu_gender, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    SubMenu subMenu = item.getSubMenu();
                    // Вставить шрифт в подменю
                    if (subMenu != null && subMenu.size() > 0) {
                        for (int j = 0; j < subMenu.size(); j++) {
                            MenuItem subMenuItem = subMenu.getItem(j);
                            applyFontToMenuItem(subMenuItem);
                        }
                    }
                    // Вставить шрифт в основные заголовки
                    applyFontToMenuItem(item);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen title becomes the field text and is mapped to the code sent
                        // on save. A title other than the two gender labels leaves manOrWoman
                        // unchanged and later fails validation.
                        tvGender.setText(item.getTitle().toString());
                        if (tvGender.getText().toString().equals("Мужской")) {
                            manOrWoman = "male";
                        } else if (tvGender.getText().toString().equals("Женский")) {
                            manOrWoman = "female";
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String day, month;
        if (dayOfMonth < 10) {
            day = "0" + String.valueOf(dayOfMonth);
        } else {
            day = String.valueOf(dayOfMonth);
        }
        if ((monthOfYear + 1) < 10) {
            month = "0" + String.valueOf((monthOfYear + 1));
        } else {
            month = String.valueOf((monthOfYear + 1));
        }
        String stringDate = day + "." + month + "." + year;
        tvBirthday.setText(stringDate);
    }

    // Загрузка персональных данных
    private void loadPersonalData() {
        Log.w("FragmentPersonalData", "loadPersonalData(): Загрузка персональных данных");
        // Проверка интернета
        if (checkInternet()) {
            startProgress("Загрузка персональных данных");
            Thread loadPersonalData = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "loadPersonalData()";
                    itemRequest.requestLog = "Загрузка персональных данных";
                    itemRequest.requestUrl = "https://api.backend.example/api.php";
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("import_appuserdata_profile", ""));
                    itemParams.add(new ItemParam("phone_number", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    // The token is computed by Request.findMD5 from the params already in the
                    // list, so it is added last; any param appended after it would not be part of
                    // the token input.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    itemRequest.requestParams = itemParams;
                    // postRequest runs on this background thread, so the UI thread is not held up
                    // while it waits.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    // Вызов - отображение результата в основном потоке
                    if (getActivity() == null) {
                        return;
                    }
                    // Parsing touches views, so it is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseLoadPersonalData();
                        }
                    });
                }
            });
            loadPersonalData.start();
        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    // Парсинг загрузки персональных данных
    private void parseLoadPersonalData() {
        // The code treats this exact error text as the failure marker from postRequest; any other
        // reply is parsed as JSON.
        Log.w("FragmentPersonalData", "parseLoadPersonalData(): Загрузка персональных данных");
        Log.w("FragmentPersonalData", itemRequest.getAllData());
        if (!itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            try {
                stopProgress();
                // The load reply uses capitalised keys. getString throws a JSONException if a key
                // is absent, and that sends control to the catch block below.
                JSONObject object = new JSONObject(itemRequest.answerRequest);
                // Парсинг данных (поля PhoneNumber и Blocked обязательны, но не используются)
                object.getString("PhoneNumber");
                String name = object.getString("Name");
                String middle_name = object.getString("MiddleName");
                String last_name = object.getString("LastName");
                String birthday = object.getString("Birthday");
                String gender = object.getString("Gender");
                String email = object.getString("Email");
                object.getString("Blocked");
                // Отображение данных пользователю
                etLastname.setText(last_name);
                etName.setText(name);
                etFathername.setText(middle_name);
                etMail.setText(email);
                // The server sends the birthday as yyyy-MM-dd: "1990-03-05" becomes "05.03.1990".
                // A JSON null comes back from getString as the text null, so that case is skipped
                // as well as an empty value.
                String[] splitBirthday = birthday.split("-");
                // An empty or null birthday leaves the field blank.
                if (birthday.length() > 0 && !birthday.equals("null")) {
                    String date = splitBirthday[2] + "." + splitBirthday[1] + "." + splitBirthday[0];
                    tvBirthday.setText(date);
                }
                // Отображение пола
                manOrWoman = gender;
                if (gender.equals("male")) {
                    tvGender.setText("Мужской");
                } else if (manOrWoman.equals("female")) {
                    tvGender.setText("Женский");
                }
            } catch (Exception e) {
                // Если неуспешно
                e.printStackTrace();
                // Both panels end up hidden, and reportErrorRequest then shows the progress panel
                // again while the report is sent.
                stopProgress();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
                reportErrorRequest();
            }
        } else {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
    }

    // Сохранение персональных данных
    private void savePersonalData() {
        // Called only from onClick after validation, so the birthday text is known to be in
        // dd.MM.yyyy form when it is split below.
        Log.w("FragmentPersonalData", "savePersonalData(): Сохранение персональных данных");
        // Проверка интернета
        if (checkInternet()) {
            // Полоса загрузки
            startProgress("Сохранение персональных данных");
            Thread savePersonalData = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reuses itemRequest and overwrites the load request's name, URL, params and
                    // answer; a later error report therefore describes this save.
                    itemRequest.requestName = "savePersonalData()";
                    itemRequest.requestLog = "Сохранение персональных данных";
                    itemRequest.requestUrl = "https://api.backend.example/api.php";
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("export_appuserdata_profile", ""));
                    itemParams.add(new ItemParam("TypeRequest", "0"));
                    itemParams.add(new ItemParam("PhoneNumber", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    itemParams.add(new ItemParam("Name", etName.getText().toString()));
                    itemParams.add(new ItemParam("LastName", etLastname.getText().toString()));
                    itemParams.add(new ItemParam("MiddleName", etFathername.getText().toString()));
                    String[] splitBirthday = tvBirthday.getText().toString().split("\\.");
                    // The date is converted back to the server form: "05.03.1990" becomes
                    // "1990-03-05".
                    String date = splitBirthday[2] + "-" + splitBirthday[1] + "-" + splitBirthday[0];
                    itemParams.add(new ItemParam("Birthday", date));
                    itemParams.add(new ItemParam("Gender", manOrWoman));
                    itemParams.add(new ItemParam("Email", etMail.getText().toString()));
                    // The blocked flag is read from storage, not from the form.
                    itemParams.add(new ItemParam("Blocked", SaveData.load(getActivity(), "eurorepar_key_blocked")));
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    // Вставка параметров
                    itemRequest.requestParams = itemParams;
                    // Вставка ответа
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    // Вызов - отображение результата в основном потоке
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSavePersonalData();
                        }
                    });
                }
            });
            savePersonalData.start();
        }
    }

    // Парсинг сохранения персональных данных
    private void parseSavePersonalData() {
        // The save reply uses lower-case, snake_case keys, unlike the capitalised keys of the load
        // reply.
        Log.w("FragmentPersonalData", "parseSavePersonalData(): Сохранение персональных данных");
        Log.w("FragmentPersonalData", itemRequest.getAllData());
        if (!itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            try {
                stopProgress();
                JSONObject object = new JSONObject(itemRequest.answerRequest);
                // Поля phone_number и blocked обязательны, но не используются
                object.getString("phone_number");
                String name = object.getString("name");
                String middle_name = object.getString("middle_name");
                String last_name = object.getString("last_name");
                String birthday = object.getString("birthday");
                String gender = object.getString("gender");
                String email = object.getString("email");
                object.getString("blocked");
                // Сохранение данных
                SaveData.save(getActivity(), "eurorepar_key_name", name);
                SaveData.save(getActivity(), "eurorepar_key_lastname", last_name);
                SaveData.save(getActivity(), "eurorepar_key_fathername", middle_name);
                SaveData.save(getActivity(), "eurorepar_key_birthday", birthday);
                SaveData.save(getActivity(), "eurorepar_key_gender", gender);
                SaveData.save(getActivity(), "eurorepar_key_mail", email);

                // Dumps the stored session values to the log for debugging; they have no effect on
                // the flow.
                Log.w("FragmentPersonalData", "KEY_DEVICE_NAME: " + SaveData.load(getActivity(), "eurorepar_key_device_name"));
                Log.w("FragmentPersonalData", "***");
                Log.w("FragmentPersonalData", "KEY_HAS_AUTHORIZATION_1_PHONE: " + SaveData.load(getActivity(), "eurorepar_key_has_authorization_1_phone"));
                Log.w("FragmentPersonalData", "KEY_PHONE: " + SaveData.load(getActivity(), "eurorepar_key_phone"));
                Log.w("FragmentPersonalData", "***");
                Log.w("FragmentPersonalData", "KEY_HAS_AUTHORIZATION_2_ACCEPT_PHONE: " + SaveData.load(getActivity(), "eurorepar_key_has_authorization_2_accept_phone"));
                Log.w("FragmentPersonalData", "KEY_REGISTERED: " + SaveData.load(getActivity(), "eurorepar_key_registered"));
                Log.w("FragmentPersonalData", "KEY_BLOCKED: " + SaveData.load(getActivity(), "eurorepar_key_blocked"));
                Log.w("FragmentPersonalData", "***");
                Log.w("FragmentPersonalData", "KEY_HAS_AUTHORIZATION_3_PERSONAL_DATA: " + SaveData.load(getActivity(), "eurorepar_key_has_authorization_3_personal_data"));
                Log.w("FragmentPersonalData", "KEY_LASTNAME: " + SaveData.load(getActivity(), "eurorepar_key_lastname"));
                Log.w("FragmentPersonalData", "KEY_NAME: " + SaveData.load(getActivity(), "eurorepar_key_name"));
                Log.w("FragmentPersonalData", "KEY_FATHERNAME: " + SaveData.load(getActivity(), "eurorepar_key_fathername"));
                Log.w("FragmentPersonalData", "KEY_MAIL: " + SaveData.load(getActivity(), "eurorepar_key_mail"));
                Log.w("FragmentPersonalData", "KEY_BIRTHDAY: " + SaveData.load(getActivity(), "eurorepar_key_birthday"));
                Log.w("FragmentPersonalData", "KEY_GENDER: " + SaveData.load(getActivity(), "eurorepar_key_gender"));
            } catch (Exception e) {
                // Unlike the load path, the form is left visible here before the report is sent.
                e.printStackTrace();
                stopProgress();
                reportErrorRequest();
            }
        } else {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
    }

    // Отчет об ошибке выполнения запроса
    private void reportErrorRequest() {
        // Sends a description of the last itemRequest (screen, method, URL, params, full link and
        // answer) to a separate error-report endpoint. When offline, nothing is sent apart from
        // the dialog that checkInternet shows.
        Log.w("FragmentPersonalData", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        // Проверка интернета
        if (checkInternet()) {
            // Полоса загрузки
            startProgress("Отчет об ошибке выполнения запроса");
            Thread reportErrorRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only itemErrorReportRequest is written, so the itemRequest fields that
                    // describe the failure stay intact for the message in parseReportErrorRequest.
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://api.backend.example/errors_clients/";
                    // Создание запроса
                    ArrayList<ItemParam> itemParams = new ArrayList<>();
                    itemParams.add(new ItemParam("application_name", itemRequest.appName));
                    itemParams.add(new ItemParam("window_name", itemRequest.activityName));
                    itemParams.add(new ItemParam("info", itemRequest.requestLog));
                    itemParams.add(new ItemParam("method", itemRequest.requestName));
                    itemParams.add(new ItemParam("url", itemRequest.requestUrl));
                    itemParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    itemParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    itemParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in the other requests, the token covers only the params added before it.
                    itemParams.add(new ItemParam("token", Request.findMD5(itemParams)));
                    // Вставка параметров
                    itemErrorReportRequest.requestParams = itemParams;
                    // Вставка ответа
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    // Вызов - отображение результата в основном потоке
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest();
                        }
                    });
                }
            });
            reportErrorRequest.start();
        }

    }

    // Парсинг отчета об ошибке выполнения запроса
    private void parseReportErrorRequest() {
        Log.w("FragmentPersonalData", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("FragmentPersonalData", itemErrorReportRequest.getAllData());
        // Each outcome ends in an error dialog. It names the failed request's log text when the
        // server confirms the report with success "1", and names the report request itself
        // otherwise.
        if (!itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            try {
                stopProgress();
                JSONObject object = new JSONObject(itemErrorReportRequest.answerRequest);
                String success = object.getString("success");
                // success is compared as text, so a reply without the key throws and reaches the
                // catch block instead.
                if (success.equals("1")) {
                    // Если успешно
                    String error = "Ошибка при \"" + itemRequest.requestLog + "\". " +
                            "О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время";
                    showMessageBtn(1, error);
                } else {
                    // Если не успешно
                    String error = "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                            "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами";
                    showMessageBtn(1, error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                // Если ошибка
                String error = "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                        "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами";
                showMessageBtn(1, error);
            }
        } else {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
    }

    // Валидация даты
    public static boolean isDateValid(String date) {
        // setLenient(false) rejects impossible dates: "31.02.1990" fails instead of rolling over
        // into March. Any parse exception returns false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(date);
            return true;
        } catch (Exception pe) {
            return false;
        }
    }

    // Кастомизация pupup menu
    private void applyFontToMenuItem(MenuItem item) {
        // Wraps the whole title in a span that uses the Roboto font, from index 0 to the title
        // length.
        Typeface font = ResourcesCompat.getFont(getActivity(), R.font.roboto_regular);
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    /**
     * error picks the dialog style: 0 success, 1 error, 2 warning, 3 no internet. Any other value
     * leaves the layout's default title and backgrounds.
     */
    private void showMessageBtn(int error, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // The dialog cannot be dismissed by back or an outside tap; only the OK button closes it.
        alert.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (error) {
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

        alert.setView(view);

        final AlertDialog alertDialog = alert.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Аналитика
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                alertDialog.cancel();
            }
        });

        // A transparent window background lets the layout's own shaped background show; getWindow
        // can be null, so it is checked first.
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();

    }

    // Проверка интернета
    private boolean checkInternet() {
        boolean result;
        if (Request.isOnline(getActivity())) {
            result = true;
        } else {
            showMessageBtn(3,"Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            result = false;
        }
        return result;
    }

}
