/*
 * Runs the bonus-card step of sign-up. It fetches the cards for the stored phone number from one
 * POST endpoint, lets the user add, delete, create or pick a default card, and on "next" stores
 * the list locally and moves on. Every server call has the same shape: a background thread fills
 * the shared itemRequest and posts it, then hands the answer to a matching parse method on the UI
 * thread. After a list refresh, checkAllCardBalance and checkBalance call each other to fetch
 * balances one card at a time before updateBonusCardState redraws the screen. A parse failure
 * calls reportErrorRequest, which describes the failed itemRequest through a second request
 * object.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityBonusCardHystory;
import com.sydalor.eurorepar.adapters.AdapterItemBonusCard;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.items.ItemBonusCard;

import java.util.ArrayList;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the click listener for btnNext and as the adapter's callback target, so every row
 * action in the list arrives at one of the four on...Click methods below with the row position.
 * Index 0 of the list is always the "add card" row once a parse has run, so real cards start at
 * index 1 in every loop here.
 */
public class ActivityAuthorization4BonusCard extends AppCompatActivity implements View.OnClickListener, AdapterItemBonusCard.OnCallbackListener {

    private Application application;
    /**
     * The application context and the application object are kept only so that onCreate can pass
     * them to AppMetricaRequest.init.
     */
    private Context context;

    // LinearLayout
    private LinearLayout llProgress, llData;

    // TextView
    private TextView tvProgress, tvBonusCardCount;

    // ListView
    private ListView listView;

    // Button
    private Button btnNext;

    // Request
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * itemRequest above is reused by every card and balance request, so it always holds the
     * request sent last. This second object is used only by reportErrorRequest. The report can
     * then read the failed request's fields from itemRequest without overwriting them. onCreate
     * replaces both objects.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    // AdapterItemBonusCard
    private ArrayList<ItemBonusCard> itemsBonusCard = new ArrayList<>();
    /**
     * itemsBonusCard above backs the list: after each parse, index 0 is the "Добавить карту" row
     * and real cards follow in server order. The adapter is built over that same list object in
     * onCreate, and the parse methods clear and refill it in place before calling
     * notifyDataSetChanged.
     */
    private AdapterItemBonusCard adapterItemBonusCard;

    // Add new card global value
    private String addNewCard = "Значение по умолчанию";

    /**
     * Sets up the screen and starts the first load. The order matters: loadBonusCards and its
     * parse methods touch the view fields and the adapter, so initializeUi and the adapter wiring
     * must run before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_4_bonus_card);
        // Keeps the display awake while this window is visible, including during the network round
        // trips.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialisation data
        context = this.getApplicationContext();
        application = this.getApplication();

        // Analytics setup runs only when both objects are available. The event calls elsewhere in
        // this class do not repeat this check.
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // Request init
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Карты премий (ActivityAuthorization4BonusCard)");
        // Both request objects are rebuilt with the app name from resources and this screen's
        // label, replacing the field defaults. reportErrorRequest later sends itemRequest.appName
        // and itemRequest.activityName as the application and window names of a report.
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Карты премий (ActivityAuthorization4BonusCard)");

        // Initialisation UI
        initializeUi();

        // AdapterItemBonusCard
        adapterItemBonusCard = new AdapterItemBonusCard(this, itemsBonusCard);
        // Registers this activity so that taps inside list rows reach the callback methods below.
        adapterItemBonusCard.setCallbackListener(this);
        listView.setAdapter(adapterItemBonusCard);

        // Get item bonus cards
        loadBonusCards();

    }


    /* Initialisation */
    private void initializeUi() {
        // Looks up the views that every other method uses. It must run before any of them, because
        // they dereference these fields directly.
        Log.w("ActivityAuthorization4BonusCard", "initializeUi(): Инициализация пользовательского интерфейса");

        // LinearLayout
        llProgress = (LinearLayout) this.findViewById(R.id.llProgress);
        // llProgress with tvProgress and llData are the two panels swapped by startProgress and
        // stopProgress. Several failure paths hide both of them.
        tvProgress = (TextView) this.findViewById(R.id.tvProgress);
        llData = (LinearLayout) this.findViewById(R.id.llData);

        // TextView
        tvBonusCardCount = (TextView) this.findViewById(R.id.tvBonusCardCount);
        // The count starts at zero. updateBonusCardState later writes the number of real cards,
        // which is the list size minus the add row.
        tvBonusCardCount.setText(" (0)");

        // ListView
        listView = (ListView) findViewById(R.id.listView);

        // Button
        btnNext = (Button) this.findViewById(R.id.btnNext);
        // btnNext is the only view wired to this activity's onClick, which is why onClick handles
        // a single id.
        btnNext.setOnClickListener(this);

    }


    /* Start and Stop UI Progress */
    private void startProgress(String text) {
        // Shows the progress panel with the given text plus an ellipsis and hides the list panel.
        // Each request method calls this before starting its worker thread.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        // Reverses startProgress. The parse methods call it directly or through
        // updateBonusCardState once they have an answer to show.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /* onClick */
    @Override
    public void onClick(View view) {
        // Every tap handled here first logs a generic click to both analytics helpers, before any
        // button-specific events.
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        switch (view.getId()) {

            case R.id.btnNext:

                // Registration events for this button, sent in addition to the generic click
                // events above.
                AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.REGISTRATION_002);
                AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_REGISTRATION_002);
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.REGISTRATION_002);
                MyTarget.addOneEvent(this, MyTarget.ALL_REGISTRATION_002);

                // Marks this step as done by storing the string "true". It is written before the
                // card data is saved and before the next screen opens.
                SaveData.save(this, "eurorepar_key_has_authorization_4_bonus_card", "true");

                // Stores the card list and the default card. saveBonusCards writes nothing when
                // the list holds only the add row.
                saveBonusCards();

                // Reads back the three stored keys, only to log them.
                Log.w("ActivityAuthorization4BonusCard", "KEY_HAS_AUTHORIZATION_4_BONUS_CARD: " + SaveData.load(this, "eurorepar_key_has_authorization_4_bonus_card"));
                Log.w("ActivityAuthorization4BonusCard", "KEY_ALL_BONUS_CARDS: " + SaveData.load(this, "eurorepar_key_all_bonus_cards"));
                Log.w("ActivityAuthorization4BonusCard", "KEY_LAST_BONUS_CARD_USE: " + SaveData.load(this, "eurorepar_key_last_bonus_card_use"));

                // Opens the main authorization screen and finishes this one, so it has to stay the
                // last step, after the data has been saved.
                startNextActivity();

                break;

        }

    }


    /* AdapterItemBonusCard onChooseItemClick() */
    @Override
    public void onChooseItemClick(int position) {
        // Only the add row at position 0 reacts to a choose tap, and it opens the add-card sheet.
        // Choose taps on real card rows fall through without effect.
        switch (position) {
            case 0:
                AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetAddBonusCard();
                break;
        }
    }


    /* AdapterItemBonusCard onDeleteItemClick() */
    @Override
    public void onDeleteItemClick(int position) {
        // Deletion goes through a confirmation dialog. The row position is passed on so that the
        // dialog's yes button removes the same index. The card number in the message is read now,
        // while the position still refers to the current list.
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        showMessageDeleteBonusCard(2, "Вы действительно хотите удалить карту премий № " + itemsBonusCard.get(position).number + "?", position);
    }


    /* AdapterItemBonusCard onChooseItemClickHistory() */
    @Override
    public void onChooseItemClickHistory(int position) {
        // Position 0 is the add row, so only real cards open the history screen.
        switch (position) {
            case 0:
                // Item "add card" has no history
                break;
            default:
                AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

                Intent activityBonusCardHystory = new Intent(ActivityAuthorization4BonusCard.this, ActivityBonusCardHystory.class);
                // The history screen receives the card number under the extra key "cardNumber".
                activityBonusCardHystory.putExtra("cardNumber", itemsBonusCard.get(position).number);
                startActivity(activityBonusCardHystory);
                CustomIntent.customType(ActivityAuthorization4BonusCard.this, "left-to-right");

                break;
        }
    }


    /* AdapterItemBonusCard onChooseItemClickDefaultUse() */
    @Override
    public void onChooseItemClickDefaultUse(int position) {
        // Item 0 is "add card", real cards start at 1
        if (itemsBonusCard.size() > 1) {
            AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
            AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
            MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
            MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

            // Clears the flag on every real card and sets it only on the tapped one, so at most
            // one card is marked. Example: with rows [add, A, B] and position 2, A ends with
            // "false" and B with "true". Position 0 would leave every real card at "false".
            for (int i = 1; i < itemsBonusCard.size(); i++) {
                itemsBonusCard.get(i).isDefaultUse = "false";
                if (i == position) {
                    itemsBonusCard.get(i).isDefaultUse = "true";
                }
            }
        }
        // Redraws even when there are no real cards. The choice lasts only until the next
        // updateBonusCardState, which moves the default back to the first card.
        adapterItemBonusCard.notifyDataSetChanged();
    }

    // Установить чекбокс по умолчанию
    private void setDefaultBonusCardUse() {
        // Makes the first real card, at index 1, the default and clears the rest. Example: rows
        // [add, A, B] give A "true" and B "false". updateBonusCardState calls this on every
        // refresh, so it overrides any earlier pick made through onChooseItemClickDefaultUse.
        if (itemsBonusCard.size() > 1) {
            for (int i = 1; i < itemsBonusCard.size(); i++) {
                itemsBonusCard.get(i).isDefaultUse = "false";
                if (i == 1) {
                    itemsBonusCard.get(i).isDefaultUse = "true";
                }
            }
        }
    }


    /* Post Methode - Загрузить список карт премий */
    private void loadBonusCards() {
        // Fetches the card list for the stored phone number. Without a connection, checkInternet
        // shows the internet dialog and both panels are hidden, so neither the progress panel nor
        // the list is visible.
        Log.w("ActivityAuthorization4BonusCard", "loadBonusCards(): Загрузка карт премий");

        if (checkInternet()) {
            // Start progress
            startProgress("Загрузка карт премий");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // These fields are written on the worker thread and read later by
                    // parseLoadBonusCards and, after a failure, by reportErrorRequest. That is why
                    // each request writes its own name and log text here before posting.
                    itemRequest.requestName = "loadBonusCards()";
                    itemRequest.requestLog = "Загрузка карт премий";
                    itemRequest.requestUrl = "https://app.service-host.example/api.php";

                    // Params Request
                    ArrayList<ItemParam> listParams = new ArrayList<ItemParam>();
                    // Every request method in this class posts to the same URL. They differ in
                    // this first parameter's name, which is sent with an empty value.
                    listParams.add(new ItemParam("import_appuserdata_profile", ""));
                    listParams.add(new ItemParam("phone_number", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_phone")));
                    // The token is computed by Request.findMD5 from the parameters added so far,
                    // so it must be appended last. Anything added after it would not be part of
                    // that computation.
                    listParams.add(new ItemParam("token", Request.findMD5(listParams)));
                    itemRequest.requestParams = listParams;

                    // Request
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseLoadBonusCards();
                        }
                    });

                }
            });
            thread.start();

        } else {

            // Offline case: checkInternet has already shown its dialog, and both panels are
            // hidden.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);

        }
    }

    /**
     * Turns the card-list answer into rows. A CardList object holding one Card object gives one
     * card. A CardList object holding a Card array gives one card per element. In both cases
     * checkAllCardBalance then fetches the balances before the redraw. An empty CardList array
     * hides btnNext and offers to create a card. Any parse exception reports the request with
     * showUi false.
     */
    private void parseLoadBonusCards() {
        Log.w("ActivityAuthorization4BonusCard", "parseLoadBonusCards(): Загрузка карт премий");
        Log.w("ActivityAuthorization4BonusCard", itemRequest.getAllData());

        // An exact match against the text treated as a failed post. Any other answer, including an
        // empty one, goes on to JSON parsing, where a non-JSON answer throws into the catch below.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Stop progress
            stopProgress();
            // Error message
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {
            try {
                // JSON
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                // The list is cleared and the add row is re-added before the answer's shape is
                // checked. An exception further down therefore leaves the list holding only the
                // add row.
                JSONArray jsonArray;

                // Delete old datas
                itemsBonusCard.clear();
                // Add first item add bonus card
                itemsBonusCard.add(new ItemBonusCard("Добавить карту", "Добавить карту", "Добавить карту"));

                // Получаем обьект шаблон
                if (searchInJson(itemRequest.answerRequest, "\"CardList\":")) {
                    // searchInJson tells the shape from the character that follows the key, so
                    // "CardList": followed by { counts as an object. It scans the whole answer
                    // text, so the "Card": test below also looks anywhere in the response, not
                    // only inside CardList.
                    JSONObject jsonObjectCardList = jsonObject.getJSONObject("CardList");
                    // Если в обьекте существует шаблон карты
                    if (searchInJson(itemRequest.answerRequest, "\"Card\":")) {
                        // Если карта одна
                        JSONObject jsonObjectCard = jsonObjectCardList.getJSONObject("Card");
                        // One card, as in {"CardList":{"Card":{"CardNumber":"..."}}}. The other
                        // two constructor values are the default sentinel, and checkAllCardBalance
                        // treats a balance equal to that sentinel as not yet fetched.
                        String cardNumber = jsonObjectCard.getString("CardNumber");
                        itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));

                        // Проверка баланса
                        checkAllCardBalance();
                    } else {
                        // Если карт больше одной
                        jsonArray = jsonObjectCardList.getJSONArray("Card");
                        // Циклом собираем данные
                        for (int positionArray = 0; positionArray < jsonArray.length(); positionArray++) {
                            // Several cards: "Card" is an array, and each element's CardNumber
                            // becomes a row, in array order, after the add row.
                            JSONObject jsonInObject = jsonArray.getJSONObject(positionArray);
                            String cardNumber = jsonInObject.getString("CardNumber");
                            itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));
                        }

                        // Проверка баланса
                        checkAllCardBalance();
                    }
                } else {
                    // Reached when "CardList": is not followed by {. getJSONArray throws if
                    // CardList is not an array, which lands in the catch. With an empty array,
                    // updateBonusCardState sets the count to (0) and shows the list. btnNext is
                    // then hidden, and a yes/no dialog offers createBonusCards.
                    if (jsonObject.getJSONArray("CardList").length() == 0) {

                        // Обновление интерфейса
                        updateBonusCardState();

                        // Set visibility button next
                        btnNext.setVisibility(View.GONE);

                        // Message create card
                        showMessageCreateBonusCard(2, "Ваш список карт премий пуст. Желаете завести новую карту премий, ее номер будет такой же как номер вашего телефона?");

                    }
                }

            } catch (Exception exception) {
                // The panels are hidden entirely and the error is reported with showUi false.
                // reportErrorRequest shows the progress panel again while the report is sent, and
                // parseReportErrorRequest hides both panels once it is done.
                exception.printStackTrace();
                // Stop progress
                stopProgress();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
                // Отправка сообщения о не возможности выполнить код
                reportErrorRequest(false);
            }
        }
    }


    /* Post Methode - Доабавить карту премий */
    private void addBonusCards() {
        // Sends the whole current card list plus the card typed into the add sheet, which is held
        // in addNewCard. There is no offline branch here, so without a connection the internet
        // dialog is the only effect.
        Log.w("ActivityAuthorization4BonusCard", "addBonusCards(): Добавление карты премий");

        if (checkInternet()) {
            // Start progress
            startProgress("Добавление карты премий");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "addBonusCards()";
                    itemRequest.requestLog = "Добавление карты премий";
                    itemRequest.requestUrl = "https://app.service-host.example/api.php";

                    // Params Request
                    ArrayList<ItemParam> listParams = new ArrayList<ItemParam>();
                    listParams.add(new ItemParam("export_appuserdata_card", ""));
                    listParams.add(new ItemParam("PhoneNumber", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_phone")));
                    listParams.add(new ItemParam("Name", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_name")));
                    listParams.add(new ItemParam("LastName", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_lastname")));
                    // Если в массиве есть карты (кроме пункта "Добавить карту"), от собираем его содержимое
                    if (itemsBonusCard.size() > 1) {
                        // For a list of size n, existing cards go out as card[0] to card[n-2], and
                        // the new card is appended at index n-1 during the last pass. Example:
                        // rows [add, A, B] give card[0]=A, card[1]=B and card[2]=new. With only
                        // the add row, the else branch sends card[0]=new.
                        for (int i = 1; i < itemsBonusCard.size(); i++) {
                            listParams.add(new ItemParam("card[" + (i - 1) + "]", itemsBonusCard.get(i).number));
                            if (i == (itemsBonusCard.size() - 1)) {
                                listParams.add(new ItemParam("card[" + i + "]", addNewCard));
                            }
                        }
                    } else {
                        listParams.add(new ItemParam("card[0]", addNewCard));
                    }
                    listParams.add(new ItemParam("token", Request.findMD5(listParams)));
                    itemRequest.requestParams = listParams;

                    // Request
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseAddBonusCards();
                        }
                    });

                }
            });
            thread.start();

        }
    }

    /**
     * Reads the answer as a card list, exactly like parseLoadBonusCards. There are two
     * differences: an empty list shows no create dialog, and failures report with showUi true, so
     * the list panel comes back after the error message.
     */
    private void parseAddBonusCards() {
        Log.w("ActivityAuthorization4BonusCard", "parseAddBonusCards(): Добавление карты премий");
        Log.w("ActivityAuthorization4BonusCard", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Stop progress
            stopProgress();
            // Error message
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {
            try {
                // JSON
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                JSONArray jsonArray;

                // Delete old datas
                itemsBonusCard.clear();
                // Add first item add bonus card
                itemsBonusCard.add(new ItemBonusCard("Добавить карту", "Добавить карту", "Добавить карту"));

                // Получаем обьект шаблон
                if (searchInJson(itemRequest.answerRequest, "\"CardList\":")) {
                    JSONObject jsonObjectCardList = jsonObject.getJSONObject("CardList");
                    // Если в обьекте существует шаблон карты
                    if (searchInJson(itemRequest.answerRequest, "\"Card\":")) {
                        // Если карта одна
                        JSONObject jsonObjectCard = jsonObjectCardList.getJSONObject("Card");
                        String cardNumber = jsonObjectCard.getString("CardNumber");
                        itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));

                        // Проверка баланса
                        checkAllCardBalance();
                    } else {
                        // Если карт больше одной
                        jsonArray = jsonObjectCardList.getJSONArray("Card");
                        // Циклом собираем данные
                        for (int positionArray = 0; positionArray < jsonArray.length(); positionArray++) {
                            JSONObject jsonInObject = jsonArray.getJSONObject(positionArray);
                            String cardNumber = jsonInObject.getString("CardNumber");
                            itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));
                        }

                        // Проверка баланса
                        checkAllCardBalance();
                    }
                } else {
                    if (jsonObject.getJSONArray("CardList").length() == 0) {

                        // Обновление интерфейса
                        updateBonusCardState();

                        // Set visibility button next
                        btnNext.setVisibility(View.GONE);

                    }
                }

            } catch (Exception exception) {
                // stopProgress restores the list panel before the report is sent. With showUi
                // true, parseReportErrorRequest leaves that panel visible afterwards.
                exception.printStackTrace();
                // Stop progress
                stopProgress();
                // Отправка сообщения о не возможности выполнить код
                reportErrorRequest(true);
            }
        }
    }


    /* Post Methode - Удалить карту премий */
    private void deleteBonusCards() {
        // Posts the same export action as addBonusCards, but only with the cards still in the
        // list. The delete dialog removes the row before this runs, so the removed card is simply
        // absent from the card parameters.
        Log.w("ActivityAuthorization4BonusCard", "deleteBonusCards(): Удаление карты премий");

        if (checkInternet()) {
            // Start progress
            startProgress("Удаление карты премий");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "deleteBonusCards()";
                    itemRequest.requestLog = "Удаление карты премий";
                    itemRequest.requestUrl = "https://app.service-host.example/api.php";

                    // Params Request
                    ArrayList<ItemParam> listParams = new ArrayList<ItemParam>();
                    listParams.add(new ItemParam("export_appuserdata_card", ""));
                    listParams.add(new ItemParam("PhoneNumber", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_phone")));
                    listParams.add(new ItemParam("Name", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_name")));
                    listParams.add(new ItemParam("LastName", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_lastname")));

                    // Если в массиве есть карты (кроме пункта "Добавить карту"), от собираем его содержимое
                    if (itemsBonusCard.size() > 1) {
                        // Example: after removing A from [add, A, B], this sends only card[0]=B.
                        // With no real cards left, no card parameter is sent at all.
                        for (int i = 1; i < itemsBonusCard.size(); i++) {
                            listParams.add(new ItemParam("card[" + (i - 1) + "]", itemsBonusCard.get(i).number));
                        }
                    }
                    listParams.add(new ItemParam("token", Request.findMD5(listParams)));
                    itemRequest.requestParams = listParams;

                    // Request
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseDeleteBonusCards();
                        }
                    });

                }
            });
            thread.start();

        }
    }

    /**
     * Same parsing as parseAddBonusCards. The list is rebuilt from the answer, so whatever the
     * server returns replaces the local removal.
     */
    private void parseDeleteBonusCards() {
        Log.w("ActivityAuthorization4BonusCard", "parseDeleteBonusCards(): Удаление карты премий");
        Log.w("ActivityAuthorization4BonusCard", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Stop progress
            stopProgress();
            // Error message
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {
            try {
                // JSON
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                JSONArray jsonArray;

                // Delete old datas
                itemsBonusCard.clear();
                // Add first item add bonus card
                itemsBonusCard.add(new ItemBonusCard("Добавить карту", "Добавить карту", "Добавить карту"));

                // Получаем обьект шаблон
                if (searchInJson(itemRequest.answerRequest, "\"CardList\":")) {
                    JSONObject jsonObjectCardList = jsonObject.getJSONObject("CardList");
                    // Если в обьекте существует шаблон карты
                    if (searchInJson(itemRequest.answerRequest, "\"Card\":")) {
                        // Если карта одна
                        JSONObject jsonObjectCard = jsonObjectCardList.getJSONObject("Card");
                        String cardNumber = jsonObjectCard.getString("CardNumber");
                        itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));

                        // Проверка баланса
                        checkAllCardBalance();
                    } else {
                        // Если карт больше одной
                        jsonArray = jsonObjectCardList.getJSONArray("Card");
                        // Циклом собираем данные
                        for (int positionArray = 0; positionArray < jsonArray.length(); positionArray++) {
                            JSONObject jsonInObject = jsonArray.getJSONObject(positionArray);
                            String cardNumber = jsonInObject.getString("CardNumber");
                            itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));
                        }

                        // Проверка баланса
                        checkAllCardBalance();
                    }
                } else {
                    if (jsonObject.getJSONArray("CardList").length() == 0) {

                        // Обновление интерфейса
                        updateBonusCardState();

                        // Set visibility button next
                        btnNext.setVisibility(View.GONE);

                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // Stop progress
                stopProgress();
                // Отправка сообщения о не возможности выполнить код
                reportErrorRequest(true);
            }
        }
    }


    /* Post Methode - Создать карту премий */
    private void createBonusCards() {
        // Asks the server to open a new card for the stored phone number, sending the name, last
        // name, middle name and birthday from SaveData. It is reached only from the yes button of
        // the empty-list dialog.
        Log.w("ActivityAuthorization4BonusCard", "createBonusCards(): Создание карты премий");

        if (checkInternet()) {
            // Start progress
            startProgress("Создание карты премий");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "createBonusCards()";
                    itemRequest.requestLog = "Создание карты премий";
                    itemRequest.requestUrl = "https://app.service-host.example/api.php";

                    // Params Request
                    ArrayList<ItemParam> listParams = new ArrayList<ItemParam>();
                    listParams.add(new ItemParam("add_card_byphonenumber", ""));
                    listParams.add(new ItemParam("PhoneNumber", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_phone")));
                    listParams.add(new ItemParam("Name", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_name")));
                    listParams.add(new ItemParam("LastName", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_lastname")));
                    listParams.add(new ItemParam("MiddleName", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_fathername")));
                    listParams.add(new ItemParam("Birthday", SaveData.load(ActivityAuthorization4BonusCard.this, "eurorepar_key_birthday")));
                    listParams.add(new ItemParam("token", Request.findMD5(listParams)));
                    itemRequest.requestParams = listParams;

                    // Request
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCreateBonusCards();
                        }
                    });

                }
            });
            thread.start();

        }
    }

    /**
     * A plain "true" answer, in any letter case, counts as success and reloads the list through
     * loadBonusCards, which shows its own progress. Any other answer must be JSON carrying
     * error_code, which is shown in an error dialog. If it is not, the exception path reports the
     * request with showUi true.
     */
    private void parseCreateBonusCards() {
        Log.w("ActivityAuthorization4BonusCard", "parseCreateBonusCards(): Создание карты премий");
        Log.w("ActivityAuthorization4BonusCard", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Stop progress
            stopProgress();
            // Error message
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {
            try {
                // Получение данных
                if (itemRequest.answerRequest.equalsIgnoreCase("true")) {
                    // Загрузка карт премий
                    loadBonusCards();
                } else {
                    // JSON
                    JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);

                    // Stop progress
                    stopProgress();
                    // Вывод сообщения с ошибкой
                    showMessageBtn(1, "Ошибка при добавлении новой карты премий. " + jsonObject.getString("error_code"));
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // Stop progress
                stopProgress();
                // Отправка сообщения о не возможности выполнить код
                reportErrorRequest(true);
            }
        }
    }


    /* Post Methode - Проверить баланс */
    private void checkBalance(int position) {
        // Fetches the balance of the card at the given index, looked up by its number. The worker
        // and parseCheckBalance both use that captured index, so the list must not be rebuilt
        // while this request is in flight, or the balance would be read and stored for another
        // row.
        Log.w("ActivityAuthorization4BonusCard", "checkBalance(): Проверка баланса карты премий");

        if (checkInternet()) {
            // Start progress
            startProgress("Проверка баланса карты премий");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemRequest.requestName = "checkBalance()";
                    itemRequest.requestLog = "Проверка баланса карты премий";
                    itemRequest.requestUrl = "https://app.service-host.example/api.php";

                    // Params Request
                    ArrayList<ItemParam> listParams = new ArrayList<ItemParam>();
                    listParams.add(new ItemParam("balance_request", ""));
                    listParams.add(new ItemParam("card_number", itemsBonusCard.get(position).number));
                    listParams.add(new ItemParam("token", Request.findMD5(listParams)));
                    itemRequest.requestParams = listParams;

                    // Request
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckBalance(position);
                        }
                    });

                }
            });
            thread.start();

        } else {

            // Offline in the middle of the chain: the balance loop stops here with both panels
            // hidden, and the remaining cards keep the sentinel balance.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);

        }
    }

    /**
     * Stores the "Balance" string on the card and resumes checkAllCardBalance, which either starts
     * the next card's request or redraws the list. A missing Balance key throws, which stops the
     * chain and reports with showUi false.
     */
    private void parseCheckBalance(int position) {
        Log.w("ActivityAuthorization4BonusCard", "parseCheckBalance(): Проверка баланса карты премий");
        Log.w("ActivityAuthorization4BonusCard", itemRequest.getAllData());

        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Stop progress
            stopProgress();
            // Error message
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {
            try {
                // JSON
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String balance = jsonObject.getString("Balance");

                // Записываем полученные данные
                itemsBonusCard.get(position).balance = balance;

                // Проверяем весь лист карт на наличие проверки баланса
                checkAllCardBalance();

            } catch (Exception exception) {
                exception.printStackTrace();
                // Stop progress
                stopProgress();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
                // Отправка сообщения о не возможности выполнить код
                reportErrorRequest(false);
            }
        }
    }

    // Проверяем весь лист карт на наличие проверки баланса
    private void checkAllCardBalance() {
        // Drives the balance chain one request at a time. It finds the first row whose balance is
        // still the sentinel, starts checkBalance for it and returns, and parseCheckBalance calls
        // back here after filling that balance. Example with rows [add, A, B]: check A, parse,
        // check B, parse, then no sentinel is left and updateBonusCardState runs. The loop starts
        // at index 0, so the add row is tested as well.
        for (int i = 0; i < itemsBonusCard.size(); i++) {
            // При нахождении карты без баланса, мы начинает запрос проверки баланса
            if (itemsBonusCard.get(i).balance.equals("Значение по умолчанию")) {
                // Проверить баланс
                checkBalance(i);
                // Returning at once keeps a single balance request running. The redraw waits until
                // no row still holds the sentinel.
                return;
            }
        }

        // Обновление интерфейса
        updateBonusCardState();
    }

    /**
     * Final redraw after a list change. It shows the list panel, resets the default to the first
     * real card, refreshes the adapter and writes the count of real cards, for example " (2)" for
     * rows [add, A, B]. btnNext is only ever shown here, never hidden, so the empty-list paths
     * hide it themselves after calling this.
     */
    private void updateBonusCardState() {

        // Set progress and data visible
        stopProgress();
        // Set default bonus card use
        setDefaultBonusCardUse();
        // Notify AdapterItemBonusCard
        adapterItemBonusCard.notifyDataSetChanged();
        // Set title
        tvBonusCardCount.setText(" (" + (itemsBonusCard.size() - 1) + ")");
        // Set visibility button next
        if (itemsBonusCard.size() >= 2) {
            btnNext.setVisibility(View.VISIBLE);
        }

    }


    /* Post Methode - Отчет о выполнении запроса */
    private void reportErrorRequest(boolean showUi) {
        // Sends a description of itemRequest (its name, log text, URL, parameters, full link and
        // raw answer) to the error endpoint, using itemErrorReportRequest so those fields are not
        // overwritten. showUi is passed through to parseReportErrorRequest, and false leaves both
        // panels hidden afterwards. Offline, nothing is sent and only the internet dialog appears.
        Log.w("ActivityAuthorization4BonusCard", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        if (checkInternet()) {
            // Start progress
            startProgress("Отчет об ошибке выполнения запроса");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
                    itemErrorReportRequest.requestUrl = "https://app.service-host.example/errors_clients/";

                    // Params request
                    ArrayList<ItemParam> params = new ArrayList<ItemParam>();
                    // Every value from here to the token is read from itemRequest, not from the
                    // report object, at the moment the worker thread runs.
                    params.add(new ItemParam("application_name", itemRequest.appName));
                    params.add(new ItemParam("window_name", itemRequest.activityName));
                    params.add(new ItemParam("info", itemRequest.requestLog));
                    params.add(new ItemParam("method", itemRequest.requestName));
                    params.add(new ItemParam("url", itemRequest.requestUrl));
                    params.add(new ItemParam("params", itemRequest.getRequestParams()));
                    params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    params.add(new ItemParam("answer", itemRequest.answerRequest));
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemErrorReportRequest.requestParams = params;

                    // Request
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    // Parse
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseReportErrorRequest(showUi);
                        }
                    });

                }
            });
            thread.start();

        }
    }

    /**
     * Always ends with a dialog. A "success" value of "1" tells the user that a report was sent.
     * Any other value, an unparsable answer or a failed post says that the report itself failed.
     * stopProgress runs first on every path, so the list panel is visible unless the showUi step
     * below hides it.
     */
    private void parseReportErrorRequest(boolean showUi) {
        Log.w("ActivityAuthorization4BonusCard", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
        Log.w("ActivityAuthorization4BonusCard", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // Stop progress
            stopProgress();
            // Error message
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

        } else {
            try {
                // Stop progress
                stopProgress();

                // JSON
                JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
                String success = jsonObject.getString("success");

                // The success message names the failed request through itemRequest.requestLog. The
                // failure messages name the report through itemErrorReportRequest.requestLog.
                if (success.equals("1")) {
                    // Error message
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");

                } else {
                    // Error message
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // Stop progress
                stopProgress();
                // Error message
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }

            // Если false
            if (!showUi) {
                // Used for load and balance failures: the list panel that stopProgress has just
                // restored is hidden again. This step sits inside the else branch, so it does not
                // run when the report post itself fails.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.GONE);
            }
        }
    }


    /* Вызов BottomSheetDialog - Добавить карту премий */
    private void bottomSheetAddBonusCard() {
        // Opens the add-card sheet, inflating a new sheet and view on each call. The entered text
        // is accepted only when it is 12 or 13 characters long, and it then reaches addBonusCards
        // through the addNewCard field.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ActivityAuthorization4BonusCard.this, R.style.BottomSheetDialogTheme);
        View bottomSheet = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.bottom_sheet_add_bonus_card, null);

        // ImageView
        ImageView ivClose = (ImageView) bottomSheet.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        // EditText
        EditText etAddBonusCard = (EditText) bottomSheet.findViewById(R.id.etAddBonusCard);
        etAddBonusCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the keyboard once the input reaches 13 characters, the longest accepted
                // length. toggleSoftInput switches the keyboard's state, and this runs on every
                // edit that leaves the text at exactly 13 characters.
                if (etAddBonusCard.getText().toString().length() == 13) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }
                }
            }
        });

        // Button
        Button btnOk = (Button) bottomSheet.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Accepts only lengths 12 and 13: a 12-character entry passes, while an
                // 11-character one shows an error and keeps the sheet open. The sheet is dismissed
                // and addNewCard is set before addBonusCards runs, whose worker thread reads
                // addNewCard.
                if (etAddBonusCard.getText().toString().length() == 12 || etAddBonusCard.getText().toString().length() == 13) {
                    bottomSheetDialog.dismiss();
                    addNewCard = etAddBonusCard.getText().toString();

                    // Add bonus card
                    addBonusCards();
                } else {
                    // Length is the only check, so any 12- or 13-character text is sent as a card.
                    showMessageBtn(1, "Некорректно указана добавляемая карта премий");
                }
            }
        });

        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
    }


    /* // Поиск элемента по тексту в JSON */
    private boolean searchInJson(String stringWithElement, String elementForFound) {
        // Looks for the key in the text and reports what follows it: true when the next character
        // is {, and false when it is [ or when the key is never found. The buffer collects
        // characters while it is still a substring of the key and is emptied as soon as it is not.
        // A buffer that reaches the key's full length while still a substring must be the key
        // itself.
        String elementInsideWhile = "";
        for (int i = 0; i < stringWithElement.length(); i++) {

            elementInsideWhile = elementInsideWhile + stringWithElement.charAt(i);

            // Example with the 7-character key "Card": and the text {"CardList":{"Card":{ . The
            // buffer grows to "Card, resets at L, later holds ": and resets at {. It then rebuilds
            // "Card": to 7 characters, and the { that follows returns true.
            if (elementInsideWhile.length() < elementForFound.length()) {
                if (!elementForFound.contains(elementInsideWhile)) {
                    elementInsideWhile = "";
                }
            }

            // Once the key has been built, the next character decides the result. If it is neither
            // { nor [, the buffer keeps growing past the key's length, is never reset or compared
            // again, and the method ends with false.
            if (elementInsideWhile.length() == elementForFound.length()) {
                if((stringWithElement.charAt(i+1) + "").equalsIgnoreCase("{")) {
                    return true;
                } else if ((stringWithElement.charAt(i+1) + "").equalsIgnoreCase("[")) {
                    return false;
                }
            }

        }
        return false;
    }


    /* // Вывод сообщений */
    // Аллерт с кнопкой
    // message = сообщение на диалоговом окне
    // type = 0 = ок, 1 = ошибка, 2 = внимание, 3 = интернет
    private void showMessageBtn(int type, String message) {
        // Builds a one-button dialog from alert_dialog_btn. It cannot be cancelled, so the OK
        // button is the only way to close it. The type picks the title text and the title and
        // button backgrounds: 0 success, 1 error, 2 warning, 3 internet. Any other value keeps the
        // layout's own defaults.
        LayoutInflater layoutInflater;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4BonusCard.this, R.style.AlertDialogTheme);
        layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        // ConstraintLayout
        ConstraintLayout layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);

        // TextView
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // ImageView
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        // Button
        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        switch (type) {
            case 0:
                // tvTitle
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                // btnDialog
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                // tvTitle
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                // btnDialog
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                // tvTitle
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                // btnDialog
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:
                // tvTitle
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                // btnDialog
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // The OK listener is attached after create() because it needs the built dialog in order to
        // cancel it.
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null) {
            // A transparent window background, so only the inflated layout's own background shows.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    // Аллерт с двумя кнопками для создания карты премий ( Нет / Да )
    // message = сообщение на диалоговом окне
    // type = 0 = ок, 1 = ошибка, 2 = внимание, 3 = интернет
    private void showMessageCreateBonusCard(int type, String message) {
        // Uses the same type styling as showMessageBtn with a two-button layout, where the type
        // colours only the yes button. No closes the dialog and leaves the empty list with btnNext
        // hidden.
        LayoutInflater layoutInflater;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4BonusCard.this, R.style.AlertDialogTheme);
        layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.alert_dialog_two_btn, null);
        builder.setCancelable(false);

        // ConstraintLayout
        ConstraintLayout layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);

        // TextView
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // ImageView
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        // Button
        Button btnNo = (Button) view.findViewById(R.id.btnNo);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);

        switch (type) {
            case 0:
                // tvTitle
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                // tvTitle
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                // tvTitle
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:
                // tvTitle
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                alertDialog.cancel();
            }
        });
        // Yes starts createBonusCards and then closes the dialog. The request's own progress panel
        // replaces the empty list while it runs.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Create bonus card
                createBonusCards();

                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    // Аллерт с двумя кнопками для удаления карты премий ( Нет / Да )
    // message = сообщение на диалоговом окне
    // type = 0 = ок, 1 = ошибка, 2 = внимание, 3 = интернет
    // position = значение позиции в ListView для удаления карты
    private void showMessageDeleteBonusCard(int type, String message, int position) {
        // Confirmation for deleting the row at the given position. Nothing in the list changes
        // until yes is pressed.
        LayoutInflater layoutInflater;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4BonusCard.this, R.style.AlertDialogTheme);
        layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.alert_dialog_two_btn, null);
        builder.setCancelable(false);

        // ConstraintLayout
        ConstraintLayout layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);

        // TextView
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // ImageView
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        // Button
        Button btnNo = (Button) view.findViewById(R.id.btnNo);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);

        switch (type) {
            case 0:
                // tvTitle
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;
            case 1:
                // tvTitle
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;
            case 2:
                // tvTitle
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;
            case 3:
                // tvTitle
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                // btnDialog
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                alertDialog.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityAuthorization4BonusCard.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAuthorization4BonusCard.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAuthorization4BonusCard.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAuthorization4BonusCard.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Checked before the removal so that an offline tap leaves the list untouched.
                // Otherwise the row would disappear locally while deleteBonusCards, seeing no
                // connection, sent nothing. The removal comes before deleteBonusCards because its
                // worker builds the card parameters from the list as it stands.
                if (!checkInternet()) {
                    alertDialog.cancel();
                    return;
                }

                // Remove item
                itemsBonusCard.remove(position);

                // Delete bonus card
                deleteBonusCards();

                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }


    /* // Проверка подключения к интернету */
    private boolean checkInternet() {
        // Returns whether Request.isOnline reports a connection. On false it also shows the
        // internet dialog, so callers only need to adjust the panels.
        if (!Request.isOnline(this)) {
            // message = сообщение на диалоговом окне
            // type = 0 = ок, 1 = ошибка, 2 = внимание, 3 = интернет
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            return false;
        } else {
            return true;
        }
    }


    /***** Saved Data *****/
    // Сохранение заданных данных при нажатии на кнопку Далее
    private void saveBonusCards() {
        // Writes each real card's itemToString joined by the literal separator "itemsBonusCard",
        // with no separator after the last card. For example, rows [add, A, B] store A, then
        // "itemsBonusCard", then B. With only the add row nothing is written, so any value stored
        // earlier under these keys stays.
        if (itemsBonusCard.size() > 1) {
            // Add all bonus cards
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 1; i < itemsBonusCard.size(); i++) {
                stringBuilder.append(itemsBonusCard.get(i).itemToString());

                if (i != (itemsBonusCard.size() - 1)) {
                    stringBuilder.append("itemsBonusCard");
                }
            }

            // Save bonus cards
            SaveData.save(this, "eurorepar_key_all_bonus_cards", stringBuilder.toString());

            // Add last bonus in save last use
            for (int i = 1; i < itemsBonusCard.size(); i++) {
                // Если хоть в одном проверяемом ярлыке будет состояние использования по умолчанию
                if (itemsBonusCard.get(i).isDefaultUse.equals("true")) {
                    // Save last bonus card
                    SaveData.save(this, "eurorepar_key_last_bonus_card_use", itemsBonusCard.get(i).itemToString());
                    // Only the first card flagged "true" is stored. Normally one card is flagged,
                    // but choosing position 0 in onChooseItemClickDefaultUse clears them all, and
                    // then this key is not written.
                    break;
                }
            }
        }
    }


    /* Start Next Activity */
    private void startNextActivity() {
        // Opens the main authorization screen. finish() then removes this screen, so pressing back
        // there does not return to the card step.
        Intent activityMain = new Intent(ActivityAuthorization4BonusCard.this, ActivityAuthorization0Main.class);
        startActivity(activityMain);
        CustomIntent.customType(ActivityAuthorization4BonusCard.this, "left-to-right");
        finish();
    }

}
