/*
 * Shows a list of polls fetched from a backend, lets the user answer one or propose a new one, and
 * reports failed requests to a separate error endpoint. Each network call follows the same path. A
 * send method checks connectivity and shows the progress panel. It then builds a parameter list
 * ending in a token on a new thread, posts it, and hands the raw answer back to a matching parse
 * method on the UI thread. The send and parse pairs share the itemRequest field, which holds the
 * last request's name, log text, URL, params and answer. After a failed parse, reportErrorRequest
 * reads that same field to describe the failure. Results and errors reach the user through custom
 * dialogs chosen by a reason code.
 */
package com.sydalor.eurorepar.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemQuestion;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemBonusCard;
import com.sydalor.eurorepar.items.ItemQuestion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives clicks from the info and add panels through onClick, and poll taps from the list
 * adapter through onChooseItemClick.
 */
public class FragmentQuestions extends Fragment implements View.OnClickListener, AdapterItemQuestion.OnCallbackListener {

    /**
     * Set in onCreateView together with application; the two are only used to initialise the
     * analytics helper.
     */
    private Context context;
    private Application application;

    /**
     * Describes the current poll request and its answer. The placeholder values are replaced in
     * onCreateView, and each send method overwrites name, log, URL, params and answer before
     * posting. A worker thread writes it, and the parse method reads it later on the UI thread.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that sending an error report does not overwrite the failed
     * request it is describing.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * The progress panel and the data panel are normally shown alternately by startProgress and
     * stopProgress; on some failures both are hidden.
     */
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;

    /**
     * Shows the number of polls kept after filtering, in parentheses, for example "(3)".
     */
    public TextView tvCustomerCount;

    private ListView listView;
    private AdapterItemQuestion adapterItemQuestion;
    /**
     * Backing list handed to the adapter. parseGetQuestions clears and refills it in place, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<ItemQuestion> itemsQuestion = new ArrayList<>();

    /**
     * Indices of the answers picked in the answer sheet, stored as strings. The confirm button
     * replaces it with a new list each time, and the worker thread in sendQuestionsAnswer reads it
     * when building params.
     */
    private ArrayList<String> chooseAnswers = new ArrayList<>();

    private LinearLayout llQuestionsInfo;
    private LinearLayout llAddQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_questions, container, false);
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();
        // The analytics helpers are initialised only when both the context and the application
        // were obtained.
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }

        // Both request descriptors get the app name from resources, replacing the placeholders set
        // in the field initialisers.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Предложить идею (FragmentQuestions)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Предложить идею (FragmentQuestions)");

        // Must run before the adapter is attached, because it is what assigns listView.
        initializeUi(view);

        adapterItemQuestion = new AdapterItemQuestion(getActivity(), itemsQuestion);
        adapterItemQuestion.setCallbackListener(this);
        listView.setAdapter(adapterItemQuestion);

        // Starts the first load; the list stays empty until parseGetQuestions fills itemsQuestion.
        getQuestions();

        return view;
    }

    private void initializeUi(View view) {
        Log.w("FragmentQuestions", "initializeUi(): Инициализация пользовательского интерфейса");

        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);
        llData = view.findViewById(R.id.llData);

        // Shows "(0)" until the first load finishes.
        tvCustomerCount.setText("(" + 0 + ")");

        listView = view.findViewById(R.id.listView);

        llQuestionsInfo = view.findViewById(R.id.llQuestionsInfo);
        llAddQuestion = view.findViewById(R.id.llAddQuestion);

        // Both panels route to onClick, which tells them apart by view id.
        llQuestionsInfo.setOnClickListener(this);
        llAddQuestion.setOnClickListener(this);
    }

    /**
     * Hides the data panel while a request runs; the text gets three dots appended, so
     * startProgress("Загрузка опросов") shows "Загрузка опросов...".
     */
    private void startProgress(String text) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Always shows the data panel; callers that want both panels hidden must hide them again
     * afterwards.
     */
    private void stopProgress() {
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each click is counted with both analytics helpers before the action runs; the same four
        // calls open every click handler here.
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        // Ids other than these two are counted by the analytics calls above but otherwise ignored.
        switch (view.getId()) {
            case R.id.llQuestionsInfo:
                // Reason 2 gives the help dialog the warning title and colours.
                showMessageHelpBtn(2);
                break;

            case R.id.llAddQuestion:
                bottomSheetCreateQuestion();
                break;
        }
    }

    @Override
    public void onChooseItemClick(int position) {
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        // position is the adapter row, which is also an index into itemsQuestion because the
        // adapter was built on that same list.
        bottomSheetAnswerQuestion(itemsQuestion.get(position));
    }

    //Получение опросов
    private void getQuestions() {
        Log.w("FragmentQuestions", "getQuestions(): Загрузка опросов");

        // When offline, checkInternet has already shown the internet dialog; the else branch hides
        // both panels so that neither a spinner nor a stale list remains.
        if (checkInternet()) {

            startProgress("Загрузка опросов");

            // The POST blocks, so it runs off the main thread; the UI is only touched again
            // through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "getQuestions()";
                    itemRequest.requestLog = "Загрузка опросов";
                    itemRequest.requestUrl = "https://app.backend.example/api.php";

                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("get_polls", ""));
                    // The saved phone value identifies the user for the poll list.
                    params.add(new ItemParam("phone", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    params.add(new ItemParam("tag", getResources().getString(R.string.app_name)));
                    // The token is derived from the params added so far, so it goes last; a param
                    // added after this line would not be part of what the token was computed from.
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemRequest.requestParams = params;

                    // The raw answer is stored on itemRequest, so the parse method and any later
                    // error report can read it.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    // If the fragment was detached while the request ran, the answer is dropped
                    // and nothing is parsed.
                    if (getActivity() == null) {
                        return;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseGetQuestions();
                            }
                        });
                    }
                }
            }).start();

        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the UI thread after getQuestions. It expects either an empty answer, "[]", or a JSON
     * array of poll objects.
     */
    private void parseGetQuestions() {
        Log.w("FragmentQuestions", "parseGetQuestions(): Загрузка опросов");
        Log.w("FragmentQuestions", itemRequest.getAllData());

        // This fixed text is the value the answer is compared against to detect a failed post; in
        // that case JSON parsing is skipped and a retry message is shown with the data panel
        // restored.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                stopProgress();

                // Cleared first so that a reload replaces the list rather than appending to it.
                itemsQuestion.clear();

                // An empty answer or "[]" leaves the list empty, but the adapter and counter are
                // still updated below, so the counter shows "(0)".
                if (!itemRequest.answerRequest.equals("") && !itemRequest.answerRequest.equals("[]")) {
                    JSONArray jsonArray = new JSONArray(itemRequest.answerRequest);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // getString and getJSONArray throw when a key is missing, which sends the
                        // whole load to the catch block below.
                        String tag = jsonObject.getString("tag");
                        String uid = jsonObject.getString("uid");
                        String creator = jsonObject.getString("creator");
                        String creator_phone_number = jsonObject.getString("creator_phone_number");
                        String creator_name = jsonObject.getString("creator_name");
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        // multi is kept as a string; bottomSheetAnswerQuestion treats "0" as
                        // single choice and any other value as multiple choice.
                        String multi = jsonObject.getString("multi");
                        ArrayList<String> answers = new ArrayList<>();
                        JSONArray jsonArrayAnswers = jsonObject.getJSONArray("answers");
                        for (int k = 0; k < jsonArrayAnswers.length(); k++) {
                            String item = jsonArrayAnswers.getString(k);
                            answers.add(item);
                        }

                        // Only polls whose tag equals this app's name are kept; for example, 3
                        // entries of which 2 carry the app name give a counter of "(2)".
                        if (tag.equals(getResources().getString(R.string.app_name))) {
                            itemsQuestion.add(new ItemQuestion(uid, creator, creator_phone_number, creator_name, title, description, multi, answers));
                        }
                    }
                }

                adapterItemQuestion.notifyDataSetChanged();

                tvCustomerCount.setText("(" + itemsQuestion.size() + ")");

            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();

                // Overrides what stopProgress just set, leaving neither the spinner nor the list
                // visible.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);

                // false tells the report's parse step to keep both panels hidden after its dialog.
                reportErrorRequest(false);
            }
        }
    }

    //Отправка опроса
    private void sendNewQuestions(final String title, final String description) {
        Log.w("FragmentQuestions", "sendNewQuestions(): Отправление нового опроса");

        // Offline there is no else branch because checkInternet has already shown the internet
        // dialog.
        if (checkInternet()) {
            startProgress("Отправление нового опроса");

            // Built on the UI thread from the saved last-used card value; only its number is sent.
            final ItemBonusCard itemBonusCard = new ItemBonusCard(SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "sendNewQuestions()";
                    itemRequest.requestLog = "Отправление нового опроса";
                    itemRequest.requestUrl = "https://app.backend.example/api.php";

                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("send_poll", ""));
                    params.add(new ItemParam("title", title));
                    params.add(new ItemParam("description", description));
                    // creator_name joins three saved values with single spaces, in the order
                    // lastname, name, fathername.
                    params.add(new ItemParam("creator_name", SaveData.load(getActivity(), "eurorepar_key_lastname") + " " + SaveData.load(getActivity(), "eurorepar_key_name") + " " + SaveData.load(getActivity(), "eurorepar_key_fathername")));
                    params.add(new ItemParam("creator_phone_number", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    params.add(new ItemParam("creator_card_number", itemBonusCard.number));
                    params.add(new ItemParam("tag", getResources().getString(R.string.app_name)));
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemRequest.requestParams = params;

                    // Overwrites the answer of any earlier request on the same shared descriptor.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    if (getActivity() == null) {
                        return;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseSendNewQuestions();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Expects a JSON object with a "result" string. "true" and "false" each produce a dialog; any
     * other value just closes the progress panel with no message.
     */
    private void parseSendNewQuestions() {
        Log.w("FragmentQuestions", "parseSendNewQuestions(): Отправление нового опроса");
        Log.w("FragmentQuestions", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                stopProgress();

                // A non-object answer or a missing "result" key throws and leads to an error
                // report.
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String result = jsonObject.getString("result");

                if (result.equals("true")) {

                    // Reason 0 selects the success title and colours.
                    showMessageBtn(0, "Ваша идея отправлена на модерацию, если она ее пройдет то станет доступна для голосования, а вы получите об этом уведомление и вознаграждение на карту премий");

                } else if (result.equals("false")) {

                    showMessageBtn(1, "Ошибка при отправлении идеи, попробуйте повторить попытку позже");

                }

            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();

                // true leaves the panels as stopProgress set them, since this failure does not
                // concern the poll list.
                reportErrorRequest(true);
            }
        }
    }

    //Отправка ответа
    private void sendQuestionsAnswer(final String uid) {
        Log.w("FragmentQuestions", "sendQuestionsAnswer(): Отправление ответа на опрос");

        if (checkInternet()) {
            startProgress("Отправление ответа на опрос");

            // As in sendNewQuestions, the card is built on the UI thread and only its number is
            // sent.
            final ItemBonusCard itemBonusCard = new ItemBonusCard(SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "sendQuestionsAnswer()";
                    itemRequest.requestLog = "Отправление ответа на опрос";
                    itemRequest.requestUrl = "https://app.backend.example/api.php";

                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("send_poll_answer", ""));
                    params.add(new ItemParam("uid", uid));
                    params.add(new ItemParam("phone", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    params.add(new ItemParam("card", itemBonusCard.number));
                    // Each chosen index becomes its own numbered param; for example, chooseAnswers
                    // ["0","2"] gives answer[0]=0 and answer[1]=2. These are added before the
                    // token, so the token is computed over them.
                    for (int i = 0; i < chooseAnswers.size(); i++) {
                        params.add(new ItemParam("answer[" + i + "]", chooseAnswers.get(i)));
                    }
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemRequest.requestParams = params;

                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    if (getActivity() == null) {
                        return;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseSendQuestionsAnswer();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Same flow as parseSendNewQuestions, but it reloads the poll list afterwards.
     */
    private void parseSendQuestionsAnswer() {
        Log.w("FragmentQuestions", "parseSendQuestionsAnswer(): Отправление ответа на опрос");
        Log.w("FragmentQuestions", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                stopProgress();

                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String result = jsonObject.getString("result");

                if (result.equals("true")) {

                    showMessageBtn(0, "Ваш ответ на идею отправлен");

                } else if (result.equals("false")) {

                    showMessageBtn(1, "Ошибка при отправлении ответа на идею, попробуйте повторить попытку позже");

                }

                // Reloads the poll list for any non-failure result, including an unknown one, so
                // the list reflects the server state after answering.
                getQuestions();

            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();

                reportErrorRequest(true);
            }
        }
    }

    /**
     * Posts a description of the failed request held in itemRequest to the error endpoint. It uses
     * its own descriptor so the failed one is not overwritten, and passes isHideProgrressBar
     * through to the parse step.
     */
    private void reportErrorRequest(final boolean isHideProgrressBar) {
        Log.w("FragmentQuestions", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        // Offline, no report is sent, and the internet dialog from checkInternet is the only
        // message the user gets.
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    // Error reports go to a different URL from the poll calls.
                    itemErrorReportRequest.requestUrl = "https://app.backend.example/errors_clients/";

                    ArrayList<ItemParam> params = new ArrayList<>();
                    // Every field here is read from itemRequest, meaning the request that failed,
                    // not the report itself.
                    params.add(new ItemParam("application_name", itemRequest.appName));
                    params.add(new ItemParam("window_name", itemRequest.activityName));
                    params.add(new ItemParam("info", itemRequest.requestLog));
                    params.add(new ItemParam("method", itemRequest.requestName));
                    params.add(new ItemParam("url", itemRequest.requestUrl));
                    params.add(new ItemParam("params", itemRequest.getRequestParams()));
                    params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    params.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in the other requests, the token is computed over all params before it
                    // and is appended last.
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemErrorReportRequest.requestParams = params;

                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    if (getActivity() == null) {
                        return;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseReportErrorRequest(isHideProgrressBar);
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Expects a JSON object with a "success" string, where "1" means the report was accepted.
     */
    private void parseReportErrorRequest(boolean isHideProgrressBar) {
        Log.w("FragmentQuestions", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("FragmentQuestions", itemErrorReportRequest.getAllData());

        // If the report itself could not be posted, only the retry message is shown, and the panel
        // handling at the end is skipped.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {

            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {

            try {

                stopProgress();

                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String success = jsonObject.getString("success");

                if (success.equals("1")) {
                    // Names the failed request's log text. The other branches name the report's
                    // own log text, because there it is the report that failed.
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                } else {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }

            } catch (Exception e) {
                e.printStackTrace();
                stopProgress();
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }

            // With false, both panels end hidden, matching the state parseGetQuestions left before
            // reporting.
            if (!isHideProgrressBar) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }

    private void bottomSheetCreateQuestion() {

        // The sheet is built fresh each time, so no text from a previous attempt remains.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.bottom_sheet_create_question, null);

        ImageView ivClose = bottomSheetView.findViewById(R.id.ivClose);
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

        final EditText etQuestionTitle = bottomSheetView.findViewById(R.id.etQuestionTitle);
        final EditText etQuestionDescription = bottomSheetView.findViewById(R.id.etQuestionDescription);
        final TextView etQuestionDescriptionHelp = bottomSheetView.findViewById(R.id.etQuestionDescriptionHelp);
        // The helper text under the description is highlighted in one colour while the field has
        // focus and returns to another when it loses focus.
        etQuestionDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    etQuestionDescriptionHelp.setTextColor(Color.parseColor("#DC3510"));
                } else {
                    etQuestionDescriptionHelp.setTextColor(Color.parseColor("#707070"));
                }
            }
        });
        etQuestionDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 200; for example, 57 characters gives "57/200".
                // It is refreshed after every edit.
                etQuestionDescriptionHelp.setText(etQuestionDescription.getText().toString().length() + "/200");
            }
        });

        Button btnOk = (Button) bottomSheetView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Both fields must be non-empty, and whitespace-only text counts as filled. The
                // sheet closes only when both are filled, so after the "Указаны не все данные"
                // dialog the user still has what they typed.
                if (etQuestionTitle.getText().toString().length() > 0 && etQuestionDescription.getText().toString().length() > 0) {
                    bottomSheetDialog.dismiss();
                    sendNewQuestions(etQuestionTitle.getText().toString(), etQuestionDescription.getText().toString());
                } else {
                    showMessageBtn(1, "Указаны не все данные");
                }
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    private void bottomSheetAnswerQuestion(final ItemQuestion itemQuestion) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.bottom_sheet_answer_question, null);

        ImageView ivClose = bottomSheetView.findViewById(R.id.ivClose);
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

        TextView tvTitle = bottomSheetView.findViewById(R.id.tvTitle);
        TextView tvDescription = bottomSheetView.findViewById(R.id.tvDescription);
        // Answer views are added here in the same order as itemQuestion.answers, which is what
        // makes a child's index the answer index sent later.
        final LinearLayout llAnswers = bottomSheetView.findViewById(R.id.llAnswers);

        tvTitle.setText(itemQuestion.title);
        tvDescription.setText(itemQuestion.description);

        // "0" builds one radio button per answer; any other value builds one check box per answer.
        if (itemQuestion.multi.equals("0")) {
            for (int i = 0; i < itemQuestion.answers.size(); i++) {

                // Inflated with a null parent, so the layout params come from params below rather
                // than from the layout file's root.
                final RadioButton newRbn = (RadioButton) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.one_rbn, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) getResources().getDimension(R.dimen.margin5);
                newRbn.setText(itemQuestion.answers.get(i));
                // The buttons sit in a LinearLayout rather than a RadioGroup, so exclusivity is
                // done by hand: a click unchecks every child whose text differs from the clicked
                // one.
                newRbn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(int j = 0; j < llAnswers.getChildCount(); j++) {
                            RadioButton rb = (RadioButton) llAnswers.getChildAt(j);
                            if (!rb.getText().toString().equals(newRbn.getText().toString())) {
                                rb.setChecked(false);
                            }
                        }
                    }
                });
                llAnswers.addView(newRbn, params);

            }
        } else {
            for (int i = 0; i < itemQuestion.answers.size(); i++) {

                CheckBox newChb = (CheckBox) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.one_chb, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) getResources().getDimension(R.dimen.margin5);
                newChb.setText(itemQuestion.answers.get(i));
                llAnswers.addView(newChb, params);

            }
        }

        Button btnOk = (Button) bottomSheetView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Dismissed before checking the selection, so when nothing is selected the error
                // dialog appears with the sheet already closed.
                bottomSheetDialog.dismiss();

                // A new list is assigned rather than the old one cleared; the worker thread in
                // sendQuestionsAnswer reads the field when it runs.
                chooseAnswers = new ArrayList<>();

                if (itemQuestion.multi.equals("0")) {
                    boolean isChoose = false;
                    // Collects the indices of checked children as strings; for example, only the
                    // second option checked gives ["1"].
                    for(int i = 0; i < llAnswers.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) llAnswers.getChildAt(i);
                        if (rb.isChecked()) {
                            isChoose = true;
                            chooseAnswers.add("" + i);
                        }
                    }
                    // The request is sent only when at least one answer was picked.
                    if (isChoose) {
                        sendQuestionsAnswer(itemQuestion.uid);
                    } else {
                        showMessageBtn(1, "Нужно выбрать ответ");
                    }
                } else {
                    boolean isChoose = false;
                    for(int i = 0; i < llAnswers.getChildCount(); i++) {
                        CheckBox chb = (CheckBox) llAnswers.getChildAt(i);
                        if (chb.isChecked()) {
                            isChoose = true;
                            chooseAnswers.add("" + i);
                        }
                    }
                    if (isChoose) {
                        sendQuestionsAnswer(itemQuestion.uid);
                    } else {
                        showMessageBtn(1, "Нужно выбрать ответ");
                    }
                }
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Builds the same kind of dialog as showMessageBtn but with the help layout, which gets no
     * message text. Reasons 0 to 3 pick the title and colours; any other value leaves the layout's
     * defaults.
     */
    @SuppressLint("ResourceAsColor")
    private void showMessageHelpBtn(int reason) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn_questions_help, null);
        // Not cancelable, so only btnOk closes it.
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = customLayout.findViewById(R.id.layoutDialog);

        TextView tvTitle = customLayout.findViewById(R.id.tvTitle);

        ImageView ivIcon = customLayout.findViewById(R.id.ivIcon);

        Button btnOk = customLayout.findViewById(R.id.btnOk);

        switch (reason) {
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

        builder.setView(customLayout);

        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();

            }
        });

        // A transparent window background lets the custom layout's own drawables show without the
        // default dialog frame behind them.
        if (alert.getWindow() != null) {
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            alert.getWindow().setBackgroundDrawable(background);
        }

        alert.show();
    }

    /**
     * Reason codes: 0 success, 1 error, 2 warning, 3 internet. Any other value keeps the layout's
     * default title and colours, while text always goes into the message view.
     */
    private void showMessageBtn(int reason, String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so the user must press btnOk to close it.
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = customLayout.findViewById(R.id.layoutDialog);

        TextView tvTitle = customLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(text);

        ImageView ivIcon = customLayout.findViewById(R.id.ivIcon);

        Button btnOk = customLayout.findViewById(R.id.btnOk);

        switch (reason) {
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

        builder.setView(customLayout);

        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();

            }
        });

        if (alert.getWindow() != null) {
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            alert.getWindow().setBackgroundDrawable(background);
        }

        alert.show();
    }

    /**
     * Returns whether Request.isOnline reports a connection. When it does not, it also shows the
     * internet dialog, so callers need no message of their own.
     */
    private boolean checkInternet() {
        boolean isInternet;
        boolean connected;
        if (Request.isOnline(getActivity())) {
            connected = true;
        } else {
            connected = false;
        }
        if (connected) {
            isInternet = true;
        } else {
            isInternet = false;
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
        }
        return isInternet;
    }
}
