/*
 * Decides, each time the activity is created, where the user goes next. It reads stored flags in a
 * fixed order and forwards to the first authorization step still marked "false", closing itself.
 * Once every step is done, it records a registration or login analytics event, fetches the
 * promotions list on a background thread, and opens either the promotions screen or the main menu
 * depending on the answer. If that handling throws, it posts an error report on a second
 * background thread and shows the outcome in a custom dialog. Results pass between threads through
 * the two ItemRequest fields, which are read back on the UI thread via runOnUiThread.
 */
package com.sydalor.eurorepar.authorization;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityMainMenu2;
import com.sydalor.eurorepar.activities.ActivityPromotion;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;

import java.util.ArrayList;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

/**
 * Every navigation path in this class starts the next screen with a left-to-right transition and
 * then calls finish, so this activity never stays on the back stack.
 */
public class ActivityAuthorization0Main extends AppCompatActivity {

    private Context context;
    private Application application;

    /**
     * Placeholder records keep these fields non-null until onCreate replaces them. itemRequest
     * carries the promotions request and is also the source of everything sent in an error report,
     * while itemErrorReportRequest carries the report itself.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию",
            "Значение по умолчанию");
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию",
            "Значение по умолчанию");

    /**
     * The progress panel and its caption are shown by startProgress while a request runs; llData
     * is the content area hidden during that time and shown again by stopProgress.
     */
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_authorization_0_main);

        // Keeps the display on while this screen is visible, which covers the network requests
        // started below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = getApplicationContext();
        application = getApplication();

        // The analytics and tracking libraries are initialized here, before any of the events
        // further down in this method are sent.
        if(context != null && application != null) {
            Log.w("ActivityAuthorization0Main", "AppMetrica data send");
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // Both records are rebuilt here because string resources cannot be read in field
        // initializers, which run before the activity has a context.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name),
                getResources().getString(R.string.app_name) + " " + "(ActivityAuthorization0Main)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name),
                getResources().getString(R.string.app_name) + " " + "(ActivityAuthorization0Main)");

        // Views must be looked up before loadPromotion runs, since startProgress and stopProgress
        // dereference them.
        initializeUi();

        // Stores the hardware model name only while the stored value still reads "false", so it is
        // written once and then left alone.
        if(SaveData.load(ActivityAuthorization0Main.this, "eurorepar_key_device_name").equals("false")) {
            SaveData.save(ActivityAuthorization0Main.this, "eurorepar_key_device_name",
                    Build.MODEL);
        }

        // The checks run in order: phone, phone confirmation, personal data, bonus card. The first
        // flag equal to "false" opens that step and finishes this activity, so steps are never
        // skipped. For example, with the phone flag done but confirmation still "false",
        // ActivityAuthorization2AcceptPhone opens.
        if(SaveData.load(ActivityAuthorization0Main.this,
                "eurorepar_key_has_authorization_1_phone").equals("false")) {
            startActivity(new Intent(ActivityAuthorization0Main.this,
                    ActivityAuthorization1Phone.class));
            CustomIntent.customType(ActivityAuthorization0Main.this, "left-to-right");
            finish();
        }
        else {
            if(SaveData.load(ActivityAuthorization0Main.this,
                    "eurorepar_key_has_authorization_2_accept_phone").equals("false")) {
                startActivity(new Intent(ActivityAuthorization0Main.this,
                        ActivityAuthorization2AcceptPhone.class));
                CustomIntent.customType(ActivityAuthorization0Main.this, "left-to-right");
                finish();
            }
            else {
                if(SaveData.load(ActivityAuthorization0Main.this,
                        "eurorepar_key_has_authorization_3_personal_data").equals("false")) {
                    startActivity(new Intent(ActivityAuthorization0Main.this,
                            ActivityAuthorization3PersonalData.class));
                    CustomIntent.customType(ActivityAuthorization0Main.this, "left-to-right");
                    finish();
                }
                else {
                    if(SaveData.load(ActivityAuthorization0Main.this,
                            "eurorepar_key_has_authorization_4_bonus_card").equals("false")) {
                        startActivity(new Intent(ActivityAuthorization0Main.this,
                                ActivityAuthorization4BonusCard.class));
                        CustomIntent.customType(ActivityAuthorization0Main.this, "left-to-right");
                        finish();
                    }
                    else {
                        // All four steps are complete here. The registration-end flag is set to
                        // "true" on the first pass, so that pass sends registration events to both
                        // trackers and every later launch sends login events instead.
                        if(SaveData.load(ActivityAuthorization0Main.this,
                                "eurorepar_key_registration_is_end").equals("false")) {
                            SaveData.save(ActivityAuthorization0Main.this,
                                    "eurorepar_key_registration_is_end", "true");
                            AppMetricaRequest.addEvent0(ActivityAuthorization0Main.this,
                                    AppMetricaRequest.EVENTS, AppMetricaRequest.REGISTRATION);
                            AppMetricaRequest.addOneEvent(ActivityAuthorization0Main.this,
                                    AppMetricaRequest.ALL_REGISTRATION);
                            MyTarget.addEvent(ActivityAuthorization0Main.this, MyTarget.EVENTS,
                                    MyTarget.REGISTRATION);
                            MyTarget.addOneEvent(ActivityAuthorization0Main.this,
                                    MyTarget.ALL_REGISTRATION);
                        }
                        else {
                            AppMetricaRequest.addEvent0(ActivityAuthorization0Main.this,
                                    AppMetricaRequest.EVENTS, AppMetricaRequest.LOGIN);
                            AppMetricaRequest.addOneEvent(ActivityAuthorization0Main.this,
                                    AppMetricaRequest.ALL_LOGIN);
                            MyTarget.addEvent(ActivityAuthorization0Main.this, MyTarget.EVENTS,
                                    MyTarget.LOGIN);
                            MyTarget.addOneEvent(ActivityAuthorization0Main.this,
                                    MyTarget.ALL_LOGIN);
                        }

                        // Runs for both the registration and login branches; no screen is started
                        // here, and navigation happens later from parseLoadPromotion.
                        loadPromotion();
                    }
                }
            }
        }
    }

    /**
     * Must run after setContentView, because the ids are looked up in the inflated layout.
     */
    private void initializeUi() {
        Log.w("ActivityAuthorization0Main",
                "initializeUi(): " + "Инициализация пользовательского интерфейса");

        llProgress = findViewById(R.id.llProgress);
        tvProgress = findViewById(R.id.tvProgress);
        llData = findViewById(R.id.llData);
    }

    /**
     * Shows the panel with the message plus an ellipsis, so "Загрузка акций" becomes "Загрузка
     * акций...", and hides the content area.
     */
    private void startProgress(String message) {
        llProgress.setVisibility(LinearLayout.VISIBLE);
        tvProgress.setText(message + "...");
        llData.setVisibility(LinearLayout.GONE);
    }

    private void stopProgress() {
        llProgress.setVisibility(LinearLayout.GONE);
        llData.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * When offline, checkInternet shows the no-internet dialog and nothing else happens, so the
     * user stays on this screen with no navigation.
     */
    private void loadPromotion() {
        Log.w("ActivityAuthorization0Main", "loadPromotion(): " + "Загрузка акций");

        if(checkInternet()) {
            startProgress("Загрузка акций");

            Thread getThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // These fields describe the request for logging and for any later error
                    // report; the GET itself uses the fixed URL below, not requestParams.
                    itemRequest.requestName = "loadPromotion()";
                    itemRequest.requestLog = "Загрузка акций";
                    itemRequest.requestUrl = "https://mobile.service.example/api.php";

                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("get_actions", ""));
                    // The token is computed while the list holds only the get_actions entry, so it
                    // has to be added last and is not part of its own hash.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemRequest.requestParams = params;

                    // The blocking network call stays off the UI thread. Its answer is stored in
                    // itemRequest.answerRequest and read by parseLoadPromotion once runOnUiThread
                    // hands control back.
                    itemRequest.answerRequest = Request.getRequest("https://mobile.service.example/api.php?get_actions");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseLoadPromotion();
                        }
                    });
                }
            });

            getThread.start();
        }
    }

    private void parseLoadPromotion() {
        Log.w("ActivityAuthorization0Main", "parseLoadPromotion(): " + "Загрузка акций");
        // Logs every field of the promotions request, including the raw answer, before it is
        // interpreted.
        Log.w("ActivityAuthorization0Main", itemRequest.getAllData());

        // getRequest reports failure with this exact text rather than an exception, so the
        // comparison must match it. That case shows an error dialog and leaves the user on this
        // screen.
        if(itemRequest.answerRequest.equals("Ошибка при выполнении гет запроса")) {
            stopProgress();
            showMessageBtn(1,
                    "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                // Progress is hidden before navigating, so it does not remain if starting the next
                // screen throws.
                stopProgress();

                // Only an answer of exactly "[]" counts as no promotions and goes to the main
                // menu. Any other non-error text, even "[ ]", opens the promotions screen.
                if(!itemRequest.answerRequest.equals("[]")) {
                    startActivity(new Intent(ActivityAuthorization0Main.this,
                            ActivityPromotion.class));
                    CustomIntent.customType(ActivityAuthorization0Main.this, "left-to-right");
                    finish();
                }
                else {
                    startActivity(new Intent(ActivityAuthorization0Main.this,
                            ActivityMainMenu2.class));
                    CustomIntent.customType(ActivityAuthorization0Main.this, "left-to-right");
                    finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                // Anything thrown while starting the next screen produces an error report about
                // the promotions request. Passing true keeps the content area visible after the
                // result dialog.
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Posts details of the failed itemRequest to the error endpoint; in this file it is only
     * called with isFirstWork true. When offline, only the no-internet dialog appears.
     */
    private void reportErrorRequest(boolean isFirstWork) {
        Log.w("ActivityAuthorization0Main",
                "reportErrorRequest(): " + "Отчет об ошибке выполнения запроса");

        if(checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            Thread postThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.service.example/errors_clients/";

                    ArrayList<ItemParam> params = new ArrayList<>();
                    // The report copies the application and window names, log text, method name,
                    // URL, parameters, full link and raw answer from itemRequest, so it describes
                    // the failed promotions request rather than this report.
                    params.add(new ItemParam("application_name", itemRequest.appName));
                    params.add(new ItemParam("window_name", itemRequest.activityName));
                    params.add(new ItemParam("info", itemRequest.requestLog));
                    params.add(new ItemParam("method", itemRequest.requestName));
                    params.add(new ItemParam("url", itemRequest.requestUrl));
                    params.add(new ItemParam("params", itemRequest.getRequestParams()));
                    params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    params.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in loadPromotion, the token hashes only the eight entries added before
                    // it.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemErrorReportRequest.requestParams = params;

                    // The POST runs on this background thread; its answer goes to
                    // itemErrorReportRequest.answerRequest and is read in parseReportErrorRequest
                    // on the UI thread.
                    itemErrorReportRequest.answerRequest = Request.postRequest(
                            itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(isFirstWork);
                        }
                    });
                }
            });

            postThread.start();
        }
    }

    private void parseReportErrorRequest(boolean isFirstWork) {
        Log.w("ActivityAuthorization0Main",
                "parseReportErrorRequest(): " + "Отчет об ошибке выполнения запроса");
        Log.w("ActivityAuthorization0Main", itemErrorReportRequest.getAllData());

        // Uses the same sentinel convention as the GET, with the POST error text.
        if(itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1,
                    "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                // Progress is hidden first so every branch below, including the catch, ends with
                // the panel gone before the dialog appears.
                stopProgress();

                // A reply that is not JSON, or that lacks "success", throws and reaches the catch,
                // which shows the same message as a failed report.
                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                if(jsonObject.getString("success").equals("1")) {
                    // A successful report names the failed promotions step from
                    // itemRequest.requestLog. The failure messages below name the reporting step
                    // from itemErrorReportRequest instead.
                    showMessageBtn(1,
                            "Ошибка при \"" + itemRequest.requestLog + "\". " +
                                    "О данной ошибке разработчику был отправлен отчет, " +
                                    "попробуйте повторить действие через некоторое время");
                }
                else {
                    showMessageBtn(1,
                            "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                                    "Возникли проблемы при создании отчета об ошибке выполнения " +
                                    "запроса, попробуйте повторить действие через некоторое время " +
                                    "или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1,
                        "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". " +
                                "Возникли проблемы при создании отчета об ошибке выполнения " +
                                "запроса, попробуйте повторить действие через некоторое время " +
                                "или свяжитесь с нашими операторами");
            }

            // With isFirstWork false, both the progress panel and the content are hidden, leaving
            // only the dialog over an empty screen.
            if(!isFirstWork) {
                llProgress.setVisibility(LinearLayout.GONE);
                llData.setVisibility(LinearLayout.GONE);
            }
        }
    }

    // alert_type: 0 - success, 1 - error, 2 - warning, 3 - no internet
    private void showMessageBtn(int alert_type, String message) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.alert_dialog_btn, null
        );
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the OK button does.
        alertDialogBuilder.setCancelable(false);
        ConstraintLayout llDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        // Values other than 0–3 match no case, so the title keeps the text and background defined
        // in the layout.
        switch (alert_type) {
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

        alertDialogBuilder.setView(view);

        tvMessage.setText(message);

        final android.app.AlertDialog alert = alertDialogBuilder.create();

        // The listener is attached after create() because it needs the built dialog in order to
        // cancel it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        if (alert.getWindow() != null) {
            // A transparent window background means only the custom layout's own drawables are
            // visible around the dialog.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        alert.show();
    }

    /**
     * Returns false after showing the no-internet dialog, so callers only need to skip their
     * request; no retry is scheduled.
     */
    private boolean checkInternet() {
        if(Request.isOnline(ActivityAuthorization0Main.this)) {
            return true;
        } else {
            showMessageBtn(3,
                    "Отсутствует подключение к интернету, восстановите соединение и " +
                            "повторите действие еще раз");
            return false;
        }
    }
}
