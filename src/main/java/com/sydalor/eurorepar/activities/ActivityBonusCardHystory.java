/*
 * Shows one bonus card's balance and lets the user fetch and browse the card's operations for a
 * chosen date range. On creation the activity reads the card number from the intent extras, binds
 * its views and posts a balance request on a background thread; each answer is parsed back on the
 * UI thread. The two date fields open a date picker whose result is written as dd.MM.yyyy, and the
 * Next button checks both dates and then requests the history, which opens in a searchable bottom
 * sheet. When an answer cannot be parsed, a second request sends the details of the failed call,
 * held in the shared itemRequest, to an error endpoint and tells the user how that went.
 */
package com.sydalor.eurorepar.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemCardOperation;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.items.ItemCardOperation;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two date fields and the Next button, and as the date
 * picker's callback, so one onClick and one onDateSet handle all of them.
 */
public class ActivityBonusCardHystory extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //Web
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that sending an error report does not overwrite the name,
     * parameters and answer of the failed request that the report describes; itemRequest itself is
     * reused by both the balance and the history request, so it always holds whichever of them ran
     * last.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    //AppMetrica
    private Context context;
    /**
     * Both context and application must be non-null before the analytics helpers are initialised
     * in onCreate.
     */
    private Application application;

    //Param
    private String cardNumber = "Значение по умолчанию";
    /**
     * Full result of the last history request; it is cleared before each refill, so a repeated
     * search replaces the previous operations instead of adding to them.
     */
    private ArrayList<ItemCardOperation> itemCardOperations = new ArrayList<>();
    /**
     * Records which date field opened the picker: -1 until either is tapped, 0 for the start field
     * and 1 for the end field; onDateSet writes only to the field this selects.
     */
    private int dateStartOrEnd = -1;

    //UI
    private LinearLayout llProgress;
    /**
     * llProgress with tvProgress and llData form two panels that are shown one at a time:
     * startProgress shows the progress panel and hides the data, and stopProgress does the
     * reverse.
     */
    private TextView tvProgress;
    private LinearLayout llData;
    private TextView tvCardBalance, tvCardNumber;
    private TextView tvDateStart, tvDateEnd;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_card_hystory);

        addToolbar();
        //AppMetrica
        context = getApplicationContext();
        // The analytics setup runs only when both the application context and the Application
        // object are available.
        application = getApplication();
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }
        //Style
        getSupportActionBar().setElevation(0);
        // Keeps the screen on while this activity is in the foreground, so it does not turn off
        // during a slow request.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Val
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "История операций (ActivityBonusCardHystory)");
        // Both request holders get the app name and this screen's label; reportErrorRequest later
        // reads them from itemRequest as application_name and window_name.
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "История операций (ActivityBonusCardHystory)");
        //Method
        getIntentData();
        // getIntentData must run before initializeUi, because initializeUi copies cardNumber into
        // tvCardNumber; with no extras the field keeps its default text.
        initializeUi();
        // Runs last because it calls startProgress, which needs the views that initializeUi has
        // just bound.
        checkBalance();
    }

    private void addToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        //Method
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Set
        tvTitle.setText("История операций");
    }

    private void getIntentData() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                cardNumber = extras.getString("cardNumber");
            }
        }
    }

    private void initializeUi() {
        Log.w("ActivityBonusCardHystory", "initializeUi(): Инициализация пользовательского интерфейса");
        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
        tvCardBalance = findViewById(R.id.tvCardBalance);
        tvCardNumber = findViewById(R.id.tvCardNumber);
        tvCardNumber.setText("№ " + cardNumber);
        tvDateStart = findViewById(R.id.tvDateStart);
        tvDateEnd = findViewById(R.id.tvDateEnd);
        btnNext = findViewById(R.id.btnNext);
        //Method
        tvDateStart.setOnClickListener(this);
        tvDateEnd.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }


    private void startProgress(String descriptionText) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(descriptionText + "...");
        llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        //AppMetrica
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);
        //DataPicker
        Calendar now = Calendar.getInstance();
        // A picker is built for every click, Next included, but it is shown only for the two date
        // fields; it opens on today's date.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                ActivityBonusCardHystory.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(getResources().getColor(R.color.colorBtn));
        switch (view.getId()) {
            case R.id.btnNext:
                // The length 10 check matches the dd.MM.yyyy text that onDateSet writes, so an
                // empty or unset field fails here before the stricter check in isDateValid runs.
                if (tvDateStart.getText().toString().length() == 10 && tvDateEnd.getText().toString().length() == 10) {
                    if (isDateValid(tvDateStart.getText().toString()) && isDateValid(tvDateEnd.getText().toString())) {
                        getHystory();
                    } else {
                        showMessageBtn(1, "Ошибка ввода дат, одна из введенных дат указана некорректно");
                    }
                } else {
                    showMessageBtn(1, "Ошибка ввода дат, проверьте что указаны две даты периода за который вы ходите просмотреть историю операций вашей карты премий");
                }
                break;
            case R.id.tvDateStart:
                dateStartOrEnd = 0;
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                break;
            case R.id.tvDateEnd:
                dateStartOrEnd = 1;
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Pads the day and the month to two digits, and adds 1 to the month because the picker's
        // month counts from zero; for example, day 5 and monthOfYear 2 give "05.03." followed by
        // the four-digit year, exactly 10 characters.
        String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
        int monthInt = monthOfYear + 1;
        String month = monthInt < 10 ? "0" + monthInt : "" + monthInt;
        if (dateStartOrEnd == 0) {
            tvDateStart.setText(day + "." + month + "." + year);
        } else if (dateStartOrEnd == 1) {
            tvDateEnd.setText(day + "." + month + "." + year);
        }
    }

    private void checkBalance() {
        Log.w("ActivityBonusCardHystory", "checkBalance(): Проверка баланса карты премий");
        if (checkInternet()) {
            startProgress("Проверка баланса карты премий");
            // The network call runs off the main thread, and parsing is posted back to the UI
            // thread because it touches views. It is skipped once the screen is closing or
            // destroyed (the phone turned): its window is gone, and a dialog there would crash.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request name, log text and URL are stored on itemRequest so that a later
                    // error report can send them as method, info and url.
                    itemRequest.requestName = "checkBalance()";
                    itemRequest.requestLog = "Проверка баланса карты премий";
                    itemRequest.requestUrl = "https://app.backend.example/api.php";
                    //Params
                    final ArrayList<ItemParam> arrayListParam = new ArrayList<>();
                    // The card number is sent under card_number; the balance_request key is sent
                    // with an empty value.
                    arrayListParam.add(new ItemParam("balance_request", ""));
                    arrayListParam.add(new ItemParam("card_number", cardNumber));
                    // findMD5 is called before the token entry is appended, so the list it
                    // receives holds only the parameters added above it; a parameter added after
                    // this line would not be part of what it is given.
                    arrayListParam.add(new ItemParam("token", Request.findMD5(arrayListParam)));
                    itemRequest.requestParams = arrayListParam;
                    // The blocking POST runs here, off the main thread, and its raw text is stored
                    // in answerRequest for the parse step and for any error report.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    //Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same guard against a closing or destroyed activity is repeated
                            // for each request below.
                            if (!isFinishing() && !isDestroyed()) parseCheckBalance();
                        }
                    });
                }
            });
            thread.start();
        } else {
            // Without a connection checkInternet has already shown its dialog, so both panels stay
            // hidden and no balance request is made.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    private void parseCheckBalance() {
        Log.w("ActivityBonusCardHystory", "parseCheckBalance(): Проверка баланса карты премий");
        Log.w("ActivityBonusCardHystory", itemRequest.getAllData());
        // postRequest reports failure by returning this fixed text rather than throwing, so it is
        // compared before any JSON parsing is tried.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();
                // Expects an object with a string Balance field; a missing key or text that is not
                // JSON throws and falls into the catch below.
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String balance = jsonObject.getString("Balance");
                tvCardBalance.setText(balance + " руб.");
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                // After a balance failure both panels are hidden, so no balance or date fields
                // appear on screen.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
                // false tells parseReportErrorRequest to hide both panels again after its
                // stopProgress, so the screen stays empty once the report dialog appears.
                reportErrorRequest(false);
            }
        }
    }

    private void getHystory() {
        Log.w("ActivityBonusCardHystory", "getHystory(): История операций");
        if (checkInternet()) {
            startProgress("История операций");
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getHystory()";
                    itemRequest.requestLog = "История операций";
                    itemRequest.requestUrl = "https://app.backend.example/api.php";
                    //Params
                    final ArrayList<ItemParam> arrayListParam = new ArrayList<>();
                    // Only operation_request changes against the balance request; the card number
                    // and the two dates go with it, and the token is again appended last.
                    arrayListParam.add(new ItemParam("operation_request", ""));
                    arrayListParam.add(new ItemParam("card_number", cardNumber));
                    //AddDate
                    String dateStart = tvDateStart.getText().toString();
                    // split takes a regular expression, so the dot is escaped; without the escape
                    // every character would match and the array would be empty.
                    String[] splitDateStart = dateStart.split("\\.");
                    // Turns dd.MM.yyyy into yyyy-MM-dd: parts [dd, MM, yyyy] are rejoined in
                    // reverse order with hyphens.
                    arrayListParam.add(new ItemParam("date_start", splitDateStart[2] + "-" + splitDateStart[1] + "-" + splitDateStart[0]));
                    //AddDate
                    String dateEnd = tvDateEnd.getText().toString();
                    String[] splitDateEnd = dateEnd.split("\\.");
                    arrayListParam.add(new ItemParam("date_end", splitDateEnd[2] + "-" + splitDateEnd[1] + "-" + splitDateEnd[0]));
                    //Token
                    arrayListParam.add(new ItemParam("token", Request.findMD5(arrayListParam)));
                    // The parameters and answer are written into the shared itemRequest, replacing
                    // those of the balance request.
                    itemRequest.requestParams = arrayListParam;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    //Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing waits for the UI thread, because it fills views and can open
                            // the bottom sheet or a dialog.
                            if (!isFinishing() && !isDestroyed()) parseGetHystory();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    private void parseGetHystory() {
        Log.w("ActivityBonusCardHystory", "parseGetHystory(): История операций");
        Log.w("ActivityBonusCardHystory", itemRequest.getAllData());
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();
                // A plain text check: an answer without the word Transaction is treated as a range
                // with no operations, and no JSON is parsed.
                if (!itemRequest.answerRequest.contains("Transaction")) {
                    showMessageBtn(1, "В указанный вами промежуток дат отсутствуют операций");
                } else {
                    JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                    // The same key can hold one object or an array; searchInJson looks at the
                    // character after the key to choose which accessor to use, since calling the
                    // wrong one would throw.
                    if (searchInJson(itemRequest.answerRequest, "\"Transaction\":")) {
                        JSONObject transactionObject = jsonObject.getJSONObject("Transaction");
                        String operationName = transactionObject.getString("OperationName");
                        String income = transactionObject.getString("Income");
                        String spent = transactionObject.getString("Spent");
                        String date = transactionObject.getString("Data");
                        String srokeBalance = transactionObject.getString("SrokeBalance");
                        // A single transaction comes back as an object, so the list is rebuilt
                        // with that one entry.
                        itemCardOperations.clear();
                        itemCardOperations.add(new ItemCardOperation(operationName, income, spent, date, srokeBalance));
                    } else {
                        // getJSONArray throws if the value is not an array, and that exception
                        // leads to the error report in the catch.
                        JSONArray transactionArray = jsonObject.getJSONArray("Transaction");
                        itemCardOperations.clear();
                        // Walks the array from its end to its start, so the list shows the array's
                        // last element first.
                        for (int i = transactionArray.length() - 1; i >= 0; i--) {
                            JSONObject transactionObject = transactionArray.getJSONObject(i);
                            String operationName = transactionObject.getString("OperationName");
                            String income = transactionObject.getString("Income");
                            String spent = transactionObject.getString("Spent");
                            String date = transactionObject.getString("Data");
                            String srokeBalance = transactionObject.getString("SrokeBalance");
                            itemCardOperations.add(new ItemCardOperation(operationName, income, spent, date, srokeBalance));
                        }
                    }
                    // The bottom sheet is opened only when at least one transaction was read; the
                    // list is passed in as its full source for searching.
                    bottomSheetAddBonusCard(itemCardOperations);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                // true leaves the data panel visible after the report, since the balance was
                // loaded earlier and is still valid.
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Sends the details of the request that failed to an error endpoint, then tells the user
     * whether the report was accepted; showUi is only passed on to the parse step.
     */
    private void reportErrorRequest(boolean showUi) {
        Log.w("ActivityBonusCardHystory", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");
            // Unlike checkBalance, with no connection nothing is hidden or reset here; the dialog
            // from checkInternet is the only result.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only itemErrorReportRequest is written here; every field of the failed
                    // request is read from itemRequest, which this method leaves unchanged.
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.backend.example/errors_clients/";
                    //Params
                    final ArrayList<ItemParam> arrayListParam = new ArrayList<>();
                    // Parameters sent: app name, screen label, log text, method name, URL, the
                    // parameters as text, the full link, and the raw answer that could not be
                    // parsed.
                    arrayListParam.add(new ItemParam("application_name", itemRequest.appName));
                    arrayListParam.add(new ItemParam("window_name", itemRequest.activityName));
                    arrayListParam.add(new ItemParam("info", itemRequest.requestLog));
                    arrayListParam.add(new ItemParam("method", itemRequest.requestName));
                    arrayListParam.add(new ItemParam("url", itemRequest.requestUrl));
                    arrayListParam.add(new ItemParam("params", itemRequest.getRequestParams()));
                    arrayListParam.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    arrayListParam.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in the other requests, the token is computed after all other parameters
                    // are in place and appended last.
                    arrayListParam.add(new ItemParam("token", Request.findMD5(arrayListParam)));
                    itemErrorReportRequest.requestParams = arrayListParam;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    //Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showUi is captured from the enclosing call and passed on to the
                            // parse step.
                            if (!isFinishing() && !isDestroyed()) parseReportErrorRequest(showUi);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    private void parseReportErrorRequest(boolean showUi) {
        Log.w("ActivityBonusCardHystory", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityBonusCardHystory", itemErrorReportRequest.getAllData());
        // Failure to send the report is shown with the same generic retry message as any other
        // failed request.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                stopProgress();
                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String success = jsonObject.getString("success");
                // Only a success value of exactly "1" counts as a stored report; any other value,
                // or an answer that is not JSON, gives the message asking the user to retry or
                // contact the operators.
                if (success.equals("1")) {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
            // Runs after stopProgress in both branches, so when showUi is false the data panel
            // that stopProgress made visible is hidden again.
            if (!showUi) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a bottom sheet that lists the operations and filters them as the user types in the
     * search field.
     */
    private void bottomSheetAddBonusCard(final ArrayList<ItemCardOperation> itemCardOperations) {
        //BottomSheetDialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        //BottomSheet
        View viewBottomSheet = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_list_view, null);
        // The adapter is given this copy, not the full list; searching refills the copy from the
        // full list and so never loses entries.
        final ArrayList<ItemCardOperation> itemCardOperationsShow = new ArrayList<>(itemCardOperations);
        //UI
        ImageView ivClose = viewBottomSheet.findViewById(R.id.ivClose);
        final EditText etSearch = viewBottomSheet.findViewById(R.id.etSearch);
        ListView listView = viewBottomSheet.findViewById(R.id.listView);
        //FindData
        final AdapterItemCardOperation adapterItemCardOperation = new AdapterItemCardOperation(ActivityBonusCardHystory.this, itemCardOperationsShow);
        listView.setAdapter(adapterItemCardOperation);
        //Method
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //AppMetrica
                AppMetricaRequest.addEvent0(ActivityBonusCardHystory.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityBonusCardHystory.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityBonusCardHystory.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityBonusCardHystory.this, MyTarget.ALL_CLICK_TO_VIEW);
                //Method
                bottomSheetDialog.dismiss();
            }
        });
        //Search
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit rebuilds the visible list from scratch: it is cleared, then filled either
            // with every operation or with those that match.
            @Override
            public void afterTextChanged(Editable s) {
                String searchQuery = s.toString();
                itemCardOperationsShow.clear();
                //FindItems
                if (searchQuery.length() == 0) {
                    // An empty query brings back every operation, in the same order as before.
                    itemCardOperationsShow.addAll(itemCardOperations);
                } else {
                    // A case-insensitive substring match on date, then income, then spent; the
                    // else-if chain adds each operation at most once even when several fields
                    // match.
                    for (int i = 0; i < itemCardOperations.size(); i++) {
                        // The operation name and SrokeBalance are not searched; for example, the
                        // query "12" keeps any operation whose date, income or spent text contains
                        // "12".
                        if (itemCardOperations.get(i).date.toLowerCase().contains(searchQuery.toLowerCase())) {
                            itemCardOperationsShow.add(itemCardOperations.get(i));
                        } else if (itemCardOperations.get(i).income.toLowerCase().contains(searchQuery.toLowerCase())) {
                            itemCardOperationsShow.add(itemCardOperations.get(i));
                        } else if (itemCardOperations.get(i).spent.toLowerCase().contains(searchQuery.toLowerCase())) {
                            itemCardOperationsShow.add(itemCardOperations.get(i));
                        }
                    }
                }
                // Without this call the ListView would keep showing the rows from before the list
                // changed.
                adapterItemCardOperation.notifyDataSetChanged();
            }
        });
        bottomSheetDialog.setContentView(viewBottomSheet);
        bottomSheetDialog.show();
    }

    // Returns true when the searched key is followed by an object, false when followed by an array
    private boolean searchInJson(String json, String search) {
        // Builds a candidate match one character at a time, discarding it whenever its text, while
        // still shorter than the key, stops being part of the key.
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < json.length(); y++) {
            sb.append("" + json.charAt(y));
            // For the key "Transaction": a run of characters such as "Tra" is kept because the key
            // contains it, while a text that the key does not contain is thrown away and the
            // search starts again.
            if (sb.length() < search.length()) {
                if (!search.contains(sb.toString())) {
                    sb = new StringBuilder();
                }
            }
            // Once the buffer reaches the key's length, the character right after it decides the
            // result; for an input of the form "Transaction":{ the next character is { and the
            // method returns true.
            if (sb.length() == search.length()) {
                // If the next character is neither { nor [, neither branch returns and the loop
                // goes on scanning.
                if (("" + json.charAt(y + 1)).equalsIgnoreCase("{")) {
                    return true;
                } else if (("" + json.charAt(y + 1)).equalsIgnoreCase("[")) {
                    return false;
                }
            }
        }
        // Also reached when the key never appears, which the caller then treats as an array.
        return false;
    }

    /**
     * Returns true only when the text parses as dd.MM.yyyy; any parse exception gives false.
     */
    public static boolean isDateValid(String date) {
        String DATE_FORMAT = "dd.MM.yyyy";
        try {
            DateFormat df = new SimpleDateFormat(DATE_FORMAT);
            // With leniency off, out-of-range parts are rejected; for example, day 31 in month 02
            // fails instead of rolling over into the next month.
            df.setLenient(false);
            // parse(String) may stop before the end of the text, so the exact length check in
            // onClick is what makes sure the whole string follows the pattern.
            df.parse(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a modal message: typeDialog 0 is success, 1 error, 2 warning and 3 no internet; it
     * sets the title and the colours, and any other value keeps the layout's defaults.
     */
    private void showMessageBtn(int typeDialog, String textDialog) {
        //Alert
        AlertDialog.Builder formDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        //View
        View alertDialog = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog cannot be dismissed with back or an outside tap; only btnOk closes it.
        formDialog.setCancelable(false);
        //UI
        ConstraintLayout layoutDialog = alertDialog.findViewById(R.id.layoutDialog);
        final TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
        TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
        ImageView ivIcon = alertDialog.findViewById(R.id.ivIcon);
        Button btnOk = alertDialog.findViewById(R.id.btnOk);
        //Set
        switch (typeDialog) {
            // Each case sets the title text, the title background and the button background
            // together, so the three always match.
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
        //TextDialog
        tvMessage.setText(textDialog);
        //Dialog
        formDialog.setView(alertDialog);
        // The dialog is created before the button listener is attached, because the listener needs
        // finalAlert to cancel it.
        final AlertDialog finalAlert = formDialog.create();
        //Method
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //AppMetrica
                AppMetricaRequest.addEvent0(ActivityBonusCardHystory.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityBonusCardHystory.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityBonusCardHystory.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityBonusCardHystory.this, MyTarget.ALL_CLICK_TO_VIEW);
                //Method
                finalAlert.cancel();
            }
        });
        //Show
        if (finalAlert.getWindow() != null) {
            // Replaces the window's default background with a transparent one, so the inflated
            // layout's own background is what shows.
            finalAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Every caller reaches this only from the UI thread, either directly or from a parse step
        // posted with runOnUiThread.
        finalAlert.show();
    }

    /**
     * Callers use this as a gate: true means go ahead with the request, and false means the
     * no-internet dialog has already been shown.
     */
    private boolean checkInternet() {
        if (Request.isOnline(ActivityBonusCardHystory.this)) {
            return true;
        } else {
            // Type 3 picks the internet-styled title and colours.
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Logs the click events and leaves through the default back handling; the toolbar's back icon
     * calls this too, so both paths behave the same.
     */
    @Override
    public void onBackPressed() {
        //AppMetrica
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        // The events are recorded before super.onBackPressed, and the transition is applied after
        // it, while the activity is finishing.
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);
        //Method
        super.onBackPressed();
        //Anim
        CustomIntent.customType(ActivityBonusCardHystory.this, "right-to-left");
    }
}
