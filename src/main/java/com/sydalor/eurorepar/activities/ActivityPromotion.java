/*
 * Shows a swipeable set of promotions fetched from a server, with a row of page-indicator dots
 * under the slider. onCreate sets up the analytics helpers and the two request records, binds the
 * views, then calls loadPromotion. That method runs a GET on a worker thread and hands the answer
 * to parseLoadPromotion on the UI thread, which fills items, inflates one big and one small
 * indicator per item and calls setSlider. If parsing throws, reportErrorRequest posts the failed
 * request's details and parseReportErrorRequest shows the outcome in a dialog. The shared
 * itemRequest and itemErrorReportRequest objects carry data from worker threads to the UI
 * callbacks, and the close icon stores "no promotion active" values before returning to the main
 * menu.
 */
package com.sydalor.eurorepar.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.fragments.FragmentPromotion;
import com.sydalor.eurorepar.items.ItemPromotion;

import java.util.ArrayList;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>{@code ActivityPromotion}</b> - <b>Активность для просмотра информации об акциях</b>.
 *
 * Класс в котором в активности представлена информация об акциях, полученных
 * через запрос к серверу.
 *
 */
public class ActivityPromotion extends AppCompatActivity implements View.OnClickListener {

    /**
     * Контекст приложения
     */
    private Context context;

    /**
     * Приложение
     */
    private Application application;

    /**
     * Данные запроса
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Данные запроса отчета об ошибки выполнения
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /*Элементы формы*/
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    private ImageView ivClose;
    private LinearLayout llIv;

    /*Элементы для слайдера*/
    private ViewPager2 viewPager;
    /**
     * Set in setSlider; its page count comes from NUM_PAGES and its page contents from items, so
     * both must be filled before the adapter is attached.
     */
    private FragmentStateAdapter pagerAdapter;

    /**
     * Количество страниц в слайдере
     */
    private static int NUM_PAGES;

    /**
     * Список изображений заглушек для отображения активной акции
     */
    private ArrayList<ImageView> imageViewBig;

    /**
     * Список изображений заглушек для отображения не активной акции
     */
    private ArrayList<ImageView> imageViewSmall;

    /**
     * Список акций и их параметров для отображения
     */
    private ArrayList<ItemPromotion> items = new ArrayList<>();

    /**
     * The order of steps matters: setContentView must come before initializeUi, because
     * findViewById needs the layout. initializeUi must come before loadPromotion, because
     * startProgress and checkInternet's dialog rely on the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        //Не позволяет экрану устро́йства переходить в спящий режим во время работы программы
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /*Инициализация вспомогательных классов*/
        this.context = getApplicationContext();
        this.application = getApplication();
        // The analytics helpers are initialized only when both the application context and the
        // application are non-null; otherwise this step is skipped.
        if (this.context != null && this.application != null) {
            AppMetricaRequest.init(this.context, this.application);
            MyTarget.init(this);
        }

        // Rebuilds both request records with the app name from resources and this screen's label,
        // replacing the placeholder values set when the fields were initialized.
        itemRequest = new ItemRequest(
                getResources().getString(R.string.app_name),
                "Акции (ActivityPromotion)");
        itemErrorReportRequest = new ItemRequest(
                getResources().getString(R.string.app_name),
                "Акции (ActivityPromotion)");

        /*Инициализация пользовательского интерфейса*/
        initializeUi();

        /*Загрузка акций*/
        loadPromotion();
    }

    /**
     * Инициализация пользовательского интерфейса
     */
    private void initializeUi(){
        // Binds every view that the progress, click and slider code later use; the slider itself
        // is filled only after promotions are parsed.
        Log.w("ActivityPromotion", "initializeUi(): Инициализация пользовательского интерфейса");
        //LinearLayout для progress bar
        llProgress = (LinearLayout) findViewById(R.id.llProgress);

        //TextView для progress bar
        tvProgress = (TextView) findViewById(R.id.tvProgress);

        //LinearLayout с данными
        llData = (LinearLayout) findViewById(R.id.llData);

        //Кнопка закрыть
        ivClose = (ImageView) findViewById(R.id.ivClose);
        // The activity is its own click listener, so onClick must tell sources apart by view id.
        ivClose.setOnClickListener(this);

        //Индикаторы страниц
        llIv = (LinearLayout) findViewById(R.id.llIv);

        //Для слайдера
        viewPager = (ViewPager2) findViewById(R.id.viewPager);
    }

    /**
     * Запускает процесс загрузки
     *
     * @param text новый текст для процесса загрузки
     */
    private void startProgress(String text){
        // Hides the data area while loading and appends an ellipsis to the label, so "Загрузка
        // акций" is shown as "Загрузка акций...".
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Остановка процесса загрузки
     */
    private void stopProgress(){
        // Reverses startProgress; every outcome of both parse methods calls it first, so the
        // spinner never stays up once an answer arrives.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * The four analytics events are recorded for any click routed here, before the view id is
     * checked.
     */
    @Override
    public void onClick(View v) {
        //Записываем события в библиотеки метрики
        AppMetricaRequest.addEvent0(this,
                AppMetricaRequest.EVENTS,
                AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this,
                AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this,
                MyTarget.EVENTS,
                MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this,
                MyTarget.ALL_CLICK_TO_VIEW);

        if (v.getId()==R.id.ivClose){
            // Stores values marking that no promotion is in use, then leaves through endActivity.
            SaveData.save(this, "eurorepar_key_is_promotion_use", "false");
            SaveData.save(this, "eurorepar_key_promotion_text", "Ни одна акция не активирована");
            SaveData.save(this, "eurorepar_key_promotion_text_1\u0441", "Ни одна акция не активирована");
            endActivity();
        }

    }

    /**
     * Загрузка акций. Отправляет запрос get_actions на сервер.
     * Результатом должен быть массив данных в формате JSON, в виде:
     * [{“date_start”:”22.06.21”,”date_end”:”31.06.21”,”title”:”Тестовая акция”,”content”:”Подробная информация об акции.”,
     * ”involvement”:”Приглашаю всех стать участником акции! Для активации нажмите Участвовать.”,“picture”:”...”,
     * “link”:”...”, “1c_template”:”Ссылка”}]
     */
    private void loadPromotion() {
        // When checkInternet returns false, it has already shown the internet dialog, and nothing
        // is loaded or shown as in progress.
        Log.w("ActivityPromotion", "loadPromotion(): Загрузка акций");
        if (checkInternet()) {
            startProgress("Загрузка акций");
            // The request runs on its own thread because Android forbids network access on the
            // main thread; the result is handed back through runOnUiThread.
            Thread threadLoadPromotion = new Thread(new Runnable() {
                public void run() {
                    // Fills in the name, log text, URL and parameters of itemRequest so that
                    // reportErrorRequest can later describe this exact request if its answer
                    // cannot be parsed.
                    itemRequest.requestName = "loadPromotion()";
                    itemRequest.requestLog = "Загрузка акций";
                    itemRequest.requestUrl = "https://mobile.promo-service.example/api.php";
                    ArrayList<ItemParam> arrayListRequestParams = new ArrayList<>();
                    arrayListRequestParams.add(new ItemParam("get_actions", ""));
                    // The token is computed from the parameter list as it stands at this point,
                    // which holds only get_actions, so the token is not part of its own input.
                    arrayListRequestParams.add(new ItemParam("token", Request.findMD5(arrayListRequestParams)));
                    itemRequest.requestParams = arrayListRequestParams;
                    // The answer is stored in the shared field and read only after the UI-thread
                    // callback below runs.
                    itemRequest.answerRequest = Request.getRequest("https://mobile.promo-service.example/api.php?get_actions");

                    // Parsing is posted to the UI thread because it changes views and shows
                    // dialogs.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseLoadPromotion();
                        }
                    });
                }
            });
            threadLoadPromotion.start();
        }
    }

    /**
     * Разбор полученных от сервера данных. Загрузка акций. Определяются все параметры акций. Информация отображается на экране.
     * Return:
     * [{“date_start”:”22.06.21”,”date_end”:”31.06.21”,”title”:”Тестовая акция”,”content”:”Подробная информация об акции.”,
     * ”involvement”:”Приглашаю всех стать участником акции! Для активации нажмите Участвовать.”,“picture”:”...”,
     * “link”:”...”, “1c_template”:”Ссылка”}]
     */
    private void parseLoadPromotion(){
        Log.w("ActivityPromotion", "parseLoadPromotion(): Загрузка акций");
        Log.w("ActivityPromotion", itemRequest.getAllData());
        // This is an exact match against the failure text returned by Request.getRequest; in that
        // case a dialog is shown and no error report is sent.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении гет запроса")){
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
            return;
        }

        try{
            stopProgress();
            String sPromotion = itemRequest.answerRequest;
            // Only the exact text "[]" counts as an empty list; any other text, including
            // malformed text, goes to JSONArray and may throw into the catch below.
            if (!sPromotion.equals("[]")) {
                JSONArray array = new JSONArray(sPromotion);
                // A fresh list replaces any earlier one, so a repeated load does not duplicate
                // promotions.
                items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);
                    // Each getString throws when its key is missing. A single incomplete object
                    // therefore aborts the loop before setSlider runs and leads to an error
                    // report.
                    String dateStart = object.getString("date_start");
                    String dateEnd = object.getString("date_end");
                    String title = object.getString("title");
                    String message = object.getString("content");
                    String textAccept = object.getString("involvement");
                    String linkImage = object.getString("picture");
                    String linkSite = object.getString("link");
                    String template1С = object.getString("1c_template");

                    items.add(new ItemPromotion(dateStart, dateEnd, title, message, textAccept, linkSite, linkImage, template1С));
                }

                //Количество страниц слайдера
                NUM_PAGES = items.size();

                //Создание заглушек для отображения активной
                imageViewBig = new ArrayList<>();
                //Создание заглушек для отображения не активной
                imageViewSmall = new ArrayList<>();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Builds one big and one small indicator per promotion, so every index has both
                // views; for 3 promotions that makes 3 of each, and the page callback picks one
                // per index.
                for(int i = 0; i < items.size(); i++){
                    imageViewBig.add((ImageView) inflater.inflate(R.layout.one_view_pager_index_big,null));
                    imageViewSmall.add((ImageView) inflater.inflate(R.layout.one_view_pager_index_small,null));
                }

                setSlider();
            } else {
                showMessageBtn(1, "Список акций пуст");
            }

        } catch (Exception e){
            e.printStackTrace();
            stopProgress();
            reportErrorRequest(true);
        }
    }

    /**
     * Отчет об ошибки выполнения запроса разработчику.
     *
     * @param isShowUi выводить ли сообщения о статусе выполнения отчета об ошибки выполнения запроса
     */
    private void reportErrorRequest(boolean isShowUi){
        // Reports the failure of the last promotions request; it runs only when checkInternet
        // confirms a connection, and that check shows its own dialog otherwise.
        Log.w("ActivityPromotion", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");
            Thread threadReportErrorRequest = new Thread(new Runnable() {
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.promo-service.example/errors_clients/";
                    ArrayList<ItemParam> arrayListRequestParams = new ArrayList<>();
                    // These parameters are copied from itemRequest, the request that failed, not
                    // from the report's own record.
                    arrayListRequestParams.add(new ItemParam("application_name", itemRequest.appName));
                    arrayListRequestParams.add(new ItemParam("window_name", itemRequest.activityName));
                    arrayListRequestParams.add(new ItemParam("info", itemRequest.requestLog));
                    arrayListRequestParams.add(new ItemParam("method", itemRequest.requestName));
                    arrayListRequestParams.add(new ItemParam("url", itemRequest.requestUrl));
                    arrayListRequestParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    arrayListRequestParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    arrayListRequestParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // The token covers all eight parameters added above, in their insertion order.
                    arrayListRequestParams.add(new ItemParam("token", Request.findMD5(arrayListRequestParams)));
                    itemErrorReportRequest.requestParams = arrayListRequestParams;
                    // Sends a POST to the report URL and keeps the raw answer for
                    // parseReportErrorRequest.
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // isShowUi is captured by the inner runnable and passed through
                            // unchanged to the parse step.
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            });
            threadReportErrorRequest.start();
        }
    }

    /**
     * Разбор полученных от сервера данных. Отчет об ошибки выполнения запроса разработчику.
     *
     * @param isShowUi выводить ли сообщения о статусе выполнения отчета об ошибки выполнения запроса
     */
    private void parseReportErrorRequest(boolean isShowUi){
        Log.w("ActivityPromotion", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityPromotion", itemErrorReportRequest.getAllData());
        // This is an exact match against the failure text returned by Request.postRequest; if the
        // POST failed, a dialog says so and parsing is skipped.
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")){
            stopProgress();
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
            return;
        }

        try{
            stopProgress();
            // The answer must be a JSON object with a "success" key. A missing key or non-JSON
            // text throws into the catch, which shows the same message as a non-"1" value.
            JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
            String success = jsonObject.getString("success");
            if (success.equals("1")) {
                // A value of "1" means the report was accepted, and the message names the log text
                // of the original failed request.
                showMessageBtn(1,
                        "Ошибка при \"" + itemRequest.requestLog +"\". " +
                                "О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
            } else {
                // Any other value means the report itself failed, so the message names the
                // report's own log text instead.
                showMessageBtn(1,
                        "Ошибка при \"" + itemErrorReportRequest.requestLog +"\". " +
                                "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через " +
                                "некоторое время или свяжитесь с нашими операторами");
            }
        }
        catch (Exception e){
            e.printStackTrace();
            stopProgress();
            showMessageBtn(1,
                    "Ошибка при \"" + itemErrorReportRequest.requestLog +"\". " +
                            "Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через " +
                            "некоторое время или свяжитесь с нашими операторами");
        }

        // When isShowUi is false, both the progress and the data areas end hidden; the single call
        // in this class passes true, which leaves the data area visible through stopProgress.
        if (!isShowUi){
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Показать AlertDialog с сообщением
     *
     * @param typeMessage тип сообщения: 0 - успех, 1 - ошибка, 2 - внимание, 3 - интернет
     * @param messageBody текст сообщения
     */
    private void showMessageBtn(int typeMessage, String messageBody) {
        // Builds a dialog from alert_dialog_btn; typeMessage picks the title and the drawables, so
        // 3 gives "Интернет!" with the internet styling, and any value outside 0 to 3 keeps the
        // layout's defaults.
        ConstraintLayout layoutDialog;
        TextView tvTitle;
        TextView tvMessage;
        ImageView ivIcon;
        Button btnOk;
        AlertDialog alertDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPromotion.this,R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(
                R.layout.alert_dialog_btn,
                null
        );
        // Because the dialog cannot be cancelled, the OK button is the only way to close it.
        builder.setCancelable(false);
        layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(messageBody);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        btnOk = (Button) view.findViewById(R.id.btnOk);

        switch (typeMessage){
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
        alertDialog = builder.create();

        // Pressing OK records the same analytics events as other clicks, then cancels this dialog
        // only.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Записываем события в библиотеки метрики
                AppMetricaRequest.addEvent0(ActivityPromotion.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityPromotion.this,
                        AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityPromotion.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityPromotion.this,
                        MyTarget.ALL_CLICK_TO_VIEW);

                alertDialog.cancel();
            }
        });

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (alertDialog.getWindow() != null){
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Проверка интернета. Проверяет есть ли интернет.
     * Если интернет недоступен, выводит сообщения.
     *
     * Return: {@code true} - интернет доступен
     *         {@code false} - интернет не доступен
     */
    private boolean checkInternet() {
        // Returns the result of Request.isOnline. Showing the dialog on false is a side effect, so
        // callers only need to return.
        if (Request.isOnline(ActivityPromotion.this)) {
            return true;
        } else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Адаптер слайдера
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        /**
         * Bound to the activity, so the page fragments are managed by its fragment manager.
         */
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * Finds the item whose index equals position and copies its fields into a new fragment;
         * the "" + concatenation turns a null field into the text "null". A position with no
         * matching item gets an empty FragmentPromotion.
         */
        @Override
        public Fragment createFragment(int position) {
            //Страницы слайдера
            for (int i = 0; i < items.size(); i++){
                if (position == i){
                    Fragment fragment = new FragmentPromotion();
                    ((FragmentPromotion)fragment).dateStart = "" + items.get(i).dateStart;
                    ((FragmentPromotion)fragment).dateEnd = "" + items.get(i).dateEnd;
                    ((FragmentPromotion)fragment).title = "" + items.get(i).title;
                    ((FragmentPromotion)fragment).message = "" + items.get(i).message;
                    ((FragmentPromotion)fragment).textAccept = "" + items.get(i).acceptText;
                    ((FragmentPromotion)fragment).siteLink = "" + items.get(i).siteLink;
                    ((FragmentPromotion)fragment).imageLink = "" + items.get(i).imageLink;
                    ((FragmentPromotion)fragment).template1С = "" + items.get(i).template1С;
                    return fragment;
                }
            }
            return new FragmentPromotion();
        }

        @Override
        public int getItemCount() {
            // NUM_PAGES equals items.size() after a successful parse, so the page count matches
            // the indicator count.
            return NUM_PAGES;
        }
    }

    /**
     * Установка слайдера
     */
    private void setSlider() {
        //Индикаторы страниц
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each dot gets 5 px of space on the left and right.
        params.setMargins(5, 0, 5, 0);
        // Clears the old dots so a repeated setSlider does not add them twice, and so no inflated
        // view is added to a second parent.
        llIv.removeAllViews();

        for(int i = 0 ; i < items.size() ; i++){
            // The first page starts out selected, so index 0 shows its big indicator and every
            // other index shows its small one.
            if (i == 0) {
                llIv.addView(imageViewBig.get(i), params);
            } else {
                llIv.addView(imageViewSmall.get(i), params);
            }
        }

        //Инициализация слайдера
        pagerAdapter = new ScreenSlidePagerAdapter(ActivityPromotion.this);
        // Attaching the adapter triggers page creation through createFragment; the callback
        // registered next keeps the dots in step with swipes.
        viewPager.setAdapter(pagerAdapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Adds no behaviour beyond the base callback; only onPageSelected updates the
                // indicators.
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the whole dot row for the new page; with 3 promotions and position 1
                // the row becomes small, big, small. removeAllViews comes first because each
                // ImageView can have only one parent.
                super.onPageSelected(position);

                //Индикаторы страниц При переключении
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                llIv.removeAllViews();

                for(int i = 0 ; i < items.size() ; i++){
                    if (i == position) {
                        llIv.addView(imageViewBig.get(i), params);
                    } else {
                        llIv.addView(imageViewSmall.get(i), params);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Like onPageScrolled, this only calls the base method.
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Завершение данной Activity
     */
    public void endActivity(){
        // Opens the main menu, applies a left-to-right transition through CustomIntent, then
        // finishes this activity so Back does not return to it.
        startActivity(new Intent(ActivityPromotion.this, ActivityMainMenu2.class));
        CustomIntent.customType(ActivityPromotion.this,"left-to-right");
        finish();
    }
}
