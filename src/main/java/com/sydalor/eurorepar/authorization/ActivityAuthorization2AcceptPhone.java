/*
 * Verifies a phone number during registration by texting a four-digit code, checking the user's
 * entry against it, and then fetching the account status before moving to the next registration
 * screen. onCreate builds the UI and sends the first SMS at once. Each network call follows the
 * same path: show the progress panel, fill a shared request object and POST it on a worker thread,
 * then parse the answer on the UI thread. A parse failure is reported to the server through a
 * separate request object. A one-second countdown gates SMS resends, and every problem is shown in
 * a modal dialog.
 */
package com.sydalor.eurorepar.authorization;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONObject;

/**
 * Single screen that owns the code-entry boxes, the resend countdown and the network round trips;
 * all UI changes happen on the main thread via runOnUiThread.
 */
public class ActivityAuthorization2AcceptPhone extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Application application;

    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;

    private LinearLayout llAllEt;
    private TextView tvSmsMessage;
    private EditText et0;
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private LinearLayout llSendCode;
    private TextView tvTimerTitle;
    private TextView tvTimerMessagee;
    private Button btnNext;

    /**
     * Holds the last SMS or registration request and its raw answer; sendSmsCode and getRegistered
     * both overwrite it, and reportErrorRequest reads it to describe the failure.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept separate from itemRequest so that sending an error report does not overwrite the
     * details of the request being reported.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Placeholder until sendSmsCode generates a real code; btnNext compares the typed digits
     * against whatever value this holds at that moment.
     */
    private String activationCode = "Значение по умолчанию";

    /**
     * Never null: cancelled in onDestroy and replaced by startTimer on each successful SMS send.
     */
    private Timer timer = new Timer();
    private int timerMaxCount = 60;
    /**
     * Starts equal to timerMaxCount, so a resend tap is accepted before any countdown has run;
     * startTimer resets it to 0 and each tick adds one.
     */
    private int timerCurrentCount = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_2_accept_phone);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Analytics helpers are initialised only when both the application context and the
        // application object are available.
        this.context = getApplicationContext();
        this.application = getApplication();
        if (this.context != null && this.application != null) {
            AppMetricaRequest.init(this.context, this.application);
            MyTarget.init(this);
        }
        // Both request objects get the app name and this screen's label, which end up in any error
        // report.
        this.itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Подтверждение регистрации (ActivityAuthorization2AcceptPhone)");
        this.itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Подтверждение регистрации (ActivityAuthorization2AcceptPhone)");

        initializeUi();
        // The first SMS goes out as soon as the screen opens, with no user action needed.
        sendSmsCode();
    }

    private void initializeUi() {
        Log.w("ActivityAuthorization2AcceptPhone", "initializeUi(): Инициализация пользовательского интерфейса");

        this.llProgress = findViewById(R.id.llProgress);
        this.tvProgress = findViewById(R.id.tvProgress);
        this.llData = findViewById(R.id.llData);

        this.llAllEt = findViewById(R.id.llAllEt);
        this.tvSmsMessage = findViewById(R.id.tvSmsMessage);
        this.et0 = findViewById(R.id.et0);
        this.et1 = findViewById(R.id.et1);
        this.et2 = findViewById(R.id.et2);
        this.et3 = findViewById(R.id.et3);
        this.llSendCode = findViewById(R.id.llSendCode);
        this.tvTimerTitle = findViewById(R.id.tvTimerTitle);
        this.tvTimerMessagee = findViewById(R.id.tvTimerMessagee);
        this.btnNext = findViewById(R.id.btnNext);

        // Recolours the single character at indices 71 to 72 of the layout's message text; setSpan
        // throws IndexOutOfBoundsException if that text is shorter than 72 characters.
        String string = this.tvSmsMessage.getText().toString();
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBtn)), 71, 72, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.tvSmsMessage.setText(spannableString);

        // The four watchers chain the boxes: typing one character moves focus to the next box, and
        // emptying a box moves focus back to the previous one.
        et0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // et0 only moves focus forward because there is no earlier box to return to when
                // it is cleared.
                if (string.length() == 1) {
                    llAllEt.requestChildFocus(et1, et1);
                    et1.requestFocus();
                    et1.requestFocusFromTouch();
                }
            }
        });

        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                if (string.length() == 1) {
                    llAllEt.requestChildFocus(et2, et2);
                    et2.requestFocus();
                    et2.requestFocusFromTouch();
                } else if (string.length() == 0) {
                    llAllEt.requestChildFocus(et0, et0);
                    et0.requestFocus();
                    et0.requestFocusFromTouch();
                }
            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                if (string.length() == 1) {
                    llAllEt.requestChildFocus(et3, et3);
                    et3.requestFocus();
                    et3.requestFocusFromTouch();
                } else if (string.length() == 0) {
                    llAllEt.requestChildFocus(et1, et1);
                    et1.requestFocus();
                    et1.requestFocusFromTouch();
                }
            }
        });

        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // The last box has no next box, so filling it toggles the soft keyboard instead of
                // moving focus.
                if (string.length() == 1) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                } else if (string.length() == 0) {
                    llAllEt.requestChildFocus(et2, et2);
                    et2.requestFocus();
                    et2.requestFocusFromTouch();
                }
            }
        });

        // Both clickable views share this activity's onClick, which tells them apart by view id.
        this.llSendCode.setOnClickListener(this);
        this.btnNext.setOnClickListener(this);

    }

    /**
     * Hides the data panel and shows the given label with "..." appended; stopProgress reverses
     * this.
     */
    private void startProgress(String string) {
        this.llProgress.setVisibility(View.VISIBLE);
        this.tvProgress.setText(string + "...");
        this.llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        this.llProgress.setVisibility(View.GONE);
        this.llData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Every click is logged to both analytics helpers before the id switch, including taps
        // that are then rejected.
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);
        switch (view.getId()) {
            case R.id.llSendCode:
                // Resending is allowed only when no countdown is running. After 15 ticks of a
                // 60-second countdown, for example, the toast says a resend is possible in 60 - 15
                // = 45 seconds.
                if (timerMaxCount == timerCurrentCount) {
                    sendSmsCode();
                } else {
                    Toast.makeText(this, "Повторное отправление СМС возможно через " + (timerMaxCount - timerCurrentCount) + " секунд", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnNext:

                // Rejects the entry if any of the four boxes is empty, before the digits are
                // joined.
                if (et0.getText().toString().length() == 0 || et1.getText().toString().length() == 0 || et2.getText().toString().length() == 0 || et3.getText().toString().length() == 0) {
                    showMessageBtn(1, "Некорректно введен код из СМС сообщения, введите 4-значный код, который пришел на указанный Вами номер телефона");
                } else {
                    String otherActivationCode = et0.getText().toString() + et1.getText().toString() + et2.getText().toString() + et3.getText().toString();
                    // The four box texts are joined in order. For boxes 1, 2, 3 and 4 the
                    // candidate is "1234", which must equal the code generated in sendSmsCode.
                    if (otherActivationCode.equals(this.activationCode)) {
                        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.REGISTRATION_000);
                        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_REGISTRATION_000);
                        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.REGISTRATION_000);
                        MyTarget.addOneEvent(this, MyTarget.ALL_REGISTRATION_000);
                        // A correct code only logs the registration events here; the account
                        // status is fetched next, and moving on depends on that answer.
                        getRegistered();
                    } else {
                        showMessageBtn(1, "Введенный код из СМС сообщения неверен, повторите ввод еще раз");
                        // Clearing the boxes fires each box's watcher in turn, so focus moves back
                        // as they empty; the et3 watcher runs last and requests focus on et2.
                        et0.setText("");
                        et1.setText("");
                        et2.setText("");
                        et3.setText("");
                    }
                }
                break;
        }
    }

    private void sendSmsCode() {
        Log.w("ActivityAuthorization2AcceptPhone", "sendSmsCode(): Отправка смс с кодом подтверждения регистрации");
        // When offline, checkInternet has already shown a dialog, so nothing is sent and the
        // progress panel is not shown.
        if (checkInternet()) {
            startProgress("Отправка смс с кодом подтверждения регистрации");
            SecureRandom rand = new SecureRandom();
            // nextInt(8999) returns 0 to 8998, so the code ranges from "1000" to "9998" and always
            // has exactly four digits.
            activationCode = String.valueOf(1000 + rand.nextInt(9000 - 1));

            String sendMessage = "Ваш код подтверждения регистрации " + activationCode + ", его ввод в приложении является подтверждением вашего согласия с политикой обработки персональных данных, опубликованной на сайте http://repairshop.example/pd-policy";
            // Drops the first character of the saved phone before sending the SMS, while
            // getRegistered sends the saved value whole.
            String sendPhone = SaveData.load(this, "eurorepar_key_phone").substring(1);
            // The POST runs off the main thread; the answer is stored on itemRequest and parsed
            // back on the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "sendSmsCode()";
                    itemRequest.requestLog = "Отправка смс с кодом подтверждения регистрации";
                    itemRequest.requestUrl = "https://app.repairshop.example/api.php";
                    ArrayList<ItemParam> arrayList = new ArrayList<>();
                    arrayList.add(new ItemParam("send", ""));
                    arrayList.add(new ItemParam("smsnum", sendPhone));
                    arrayList.add(new ItemParam("Memo", sendMessage));
                    // The token is computed over the parameters added so far, so it must be
                    // appended last; any parameter added after it would not be covered.
                    arrayList.add(new ItemParam("token", Request.findMD5(arrayList)));
                    itemRequest.requestParams = arrayList;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSendSmsCode();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    private void parseSendSmsCode() {
        Log.w("ActivityAuthorization2AcceptPhone", "parseSendSmsCode(): Отправка смс с кодом подтверждения регистрации");
        Log.w("ActivityAuthorization2AcceptPhone", itemRequest.getAllData());
        // This fixed error text is treated as a failed POST, as opposed to a server answer that
        // needs parsing.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                // разбираем описание результата
                stopProgress();
                JSONObject jsonObjectMain = new JSONObject(itemRequest.answerRequest);
                // Expects the answer shape result.status.description; a missing key or non-JSON
                // text throws and goes to the catch branch.
                String description = jsonObjectMain
                        .getJSONObject("result")
                        .getJSONObject("status")
                        .getString("description");
                // Only an "ok" description starts the resend countdown; any other description is
                // shown to the user as part of the error message.
                if (description.equals("ok")) {
                    startTimer();
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". " + description);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                // A malformed answer is reported to the server rather than shown raw; itemRequest
                // still holds the failing request for the report.
                reportErrorRequest(true);
            }
        }
    }

    private void getRegistered() {
        Log.w("ActivityAuthorization2AcceptPhone", "getRegistered(): Получение данных о регистрации");
        // Called only after the entered code matched; the saved phone is sent unchanged to ask the
        // server for the account's registered and blocked flags.
        if (checkInternet()) {
            startProgress("Получение данных о регистрации");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getRegistered()";
                    itemRequest.requestLog = "Получение данных о регистрации";
                    itemRequest.requestUrl = "https://app.repairshop.example/api.php";
                    ArrayList<ItemParam> arrayList = new ArrayList<>();
                    arrayList.add(new ItemParam("check_status_app_user", ""));
                    arrayList.add(new ItemParam("phone", SaveData.load(ActivityAuthorization2AcceptPhone.this, "eurorepar_key_phone")));
                    // As in sendSmsCode, the token covers only the parameters placed before it.
                    arrayList.add(new ItemParam("token", Request.findMD5(arrayList)));
                    itemRequest.requestParams = arrayList;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseGetRegistered();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    private void parseGetRegistered() {
        Log.w("ActivityAuthorization2AcceptPhone", "parseGetRegistered(): Получение данных о регистрации");
        Log.w("ActivityAuthorization2AcceptPhone", itemRequest.getAllData());
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                JSONObject jsonObjectMain = new JSONObject(itemRequest.answerRequest);
                // Both keys are read before any branch, so an answer missing either one is handled
                // as a parse failure and reported.
                String registered = jsonObjectMain.getString("registered");
                String blocked = jsonObjectMain.getString("blocked");
                // The blocked flag is compared as text. "0" saves the completion flag and both
                // server values, then leaves the screen; the progress panel is not hidden because
                // the activity finishes.
                if (blocked.equalsIgnoreCase("0")) {
                    // Не заблокирован
                    SaveData.save(this, "eurorepar_key_has_authorization_2_accept_phone", "true");
                    SaveData.save(this, "eurorepar_key_registered", registered);
                    SaveData.save(this, "eurorepar_key_blocked", blocked);
                    startNextActivity();
                } else if (blocked.equalsIgnoreCase("1")) {
                    // Заблокирован
                    stopProgress();
                    String string = "Ваш аккаунт был заблокирован, чтобы узнать подробности " +
                            "и разблокировать аккаунт свяжитесь с нашими операторами";
                    showMessageBtn(1, string);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                // Same error-report path as in parseSendSmsCode.
                reportErrorRequest(true);
            }
        }
    }

    /**
     * Sends a description of the failed itemRequest (its names, URL, params, full link and raw
     * answer) to a separate endpoint, using its own request object.
     */
    private void reportErrorRequest(final boolean isShowUi) {
        Log.w("ActivityAuthorization2AcceptPhone", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.repairshop.example/errors_clients/";
                    ArrayList<ItemParam> arrayList = new ArrayList<>();
                    arrayList.add(new ItemParam("application_name", itemRequest.appName));
                    arrayList.add(new ItemParam("window_name", itemRequest.activityName));
                    arrayList.add(new ItemParam("info", itemRequest.requestLog));
                    arrayList.add(new ItemParam("method", itemRequest.requestName));
                    arrayList.add(new ItemParam("url", itemRequest.requestUrl));
                    arrayList.add(new ItemParam("params", itemRequest.getRequestParams()));
                    arrayList.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    arrayList.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token is computed over all eight descriptive parameters added above it.
                    arrayList.add(new ItemParam("token", Request.findMD5(arrayList)));
                    itemErrorReportRequest.requestParams = arrayList;
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Shows one of three messages: a send failure, a report the server accepted ("success" equal
     * to "1"), or a report the server did not accept.
     */
    private void parseReportErrorRequest(boolean isShowUi) {
        Log.w("ActivityAuthorization2AcceptPhone", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityAuthorization2AcceptPhone", itemErrorReportRequest.getAllData());
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        } else {
            try {
                // разбираем описание результата
                stopProgress();
                JSONObject mainObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String resultAnswer = mainObject.getString("success");
                if (resultAnswer.equals("1")) {
                    // Quotes itemRequest's log text, so the user sees which original action
                    // failed, not the reporting step.
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }

        // With isShowUi false, both the progress and data panels stay hidden after the dialog; the
        // callers in this class pass true.
        if (!isShowUi) {
            this.llProgress.setVisibility(View.GONE);
            this.llData.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the countdown and schedules a tick every 1000 ms with no initial delay, so the first
     * tick runs at once and the display starts at 59.
     */
    private void startTimer() {
        this.timerMaxCount = 60;
        this.timerCurrentCount = 0;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the label update is posted to the UI thread, because
                // views may only be changed there.
                timerCurrentCount++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSecond();
                    }
                });
                // Cancelling at 60 leaves timerCurrentCount equal to timerMaxCount, which is the
                // condition onClick checks before allowing a resend.
                if (timerCurrentCount >= timerMaxCount) {
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    private void setSecond() {
        // Shows the seconds left. At tick 60 it reads "через 0 секунд", the last value before the
        // timer is cancelled.
        tvTimerMessagee.setText("через " + (timerMaxCount - timerCurrentCount) + " секунд");
    }

    @Override
    public void onDestroy() {
        // Stops any pending ticks so they do not post UI updates to a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The type picks the title and colour scheme: 0 success, 1 error, 2 warning, 3 connection. Any
     * other value leaves the layout's default title. The callers here use 1 or 3.
     */
    private void showMessageBtn(int type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog cannot be dismissed by back or outside taps; only its OK button closes it,
        // and that tap is logged like any other click.
        builder.setCancelable(false);
        ConstraintLayout layout = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        ImageView imageView = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        if (type == 0) {
            tvTitle.setText("Успех!");
            tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
            btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
        } else if (type == 1) {
            tvTitle.setText("Ошибка!");
            tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
            btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
        } else if (type == 2) {
            tvTitle.setText("Внимание!");
            tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
            btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
        } else if (type == 3) {
            tvTitle.setText("Интернет!");
            tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
            btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
        }

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization2AcceptPhone.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization2AcceptPhone.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization2AcceptPhone.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization2AcceptPhone.this, MyTarget.ALL_CLICK_TO_VIEW);
                alertDialog.cancel();
            }
        });

        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background shape show
            // through.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();
    }

    /**
     * Returns true when Request.isOnline reports a connection; otherwise it shows the connection
     * dialog itself, so callers only have to skip their work.
     */
    private boolean checkInternet() {
        boolean answer = false;
        if(Request.isOnline(this)) {
            answer = true;
        } else {
            String string = "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз";
            showMessageBtn(3, string);
        }
        return answer;
    }

    private void startNextActivity() {
        Intent intent = new Intent(this, ActivityAuthorization3PersonalData.class);
        startActivity(intent);
        CustomIntent.customType(ActivityAuthorization2AcceptPhone.this, "left-to-right");
        // finish() removes this screen from the back stack, so back from the next screen does not
        // return to code entry.
        finish();
    }

}
