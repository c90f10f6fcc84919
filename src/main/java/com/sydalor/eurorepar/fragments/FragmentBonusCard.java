package com.sydalor.eurorepar.fragments;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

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
 * Screen listing the user's bonus cards. After every parse, row 0 of itemsBonusCard is an
 * "Добавить карту" placeholder and real cards start at index 1. So card loops start at 1, and the
 * count shown is size minus one. The adapter holds this same list object, so the list is changed
 * in place with clear, add and remove, and never reassigned.
 */
public class FragmentBonusCard extends Fragment implements
    View.OnClickListener, AdapterItemBonusCard.OnCallbackListener
{
    // Массивы для хранения данных
    private ArrayList<ItemBonusCard> itemsBonusCard = new ArrayList<>();

    // Элементы интерфейса пользователя
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;
    public TextView tvBonusCardCount;
    private ListView listView;

    private Context context;
    private Application application;

    // Адаптер
    private AdapterItemBonusCard adapterItemBonusCard;

    // Объекты для обмена данными с сервером
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept separate from itemRequest, so sending an error report does not overwrite the data of
     * the request that failed. The report reads that data from itemRequest.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Holds the card number typed in the add sheet. The addBonusCards thread reads it when
     * building the card[...] parameters.
     */
    private String addNewCard = "Значение по умолчанию";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The ItemRequest objects are rebuilt below with the app name from resources.
        // getResources() needs an attached fragment, so this cannot be done in the field
        // initializers.
        View view = inflater.inflate(R.layout.fragment_bonus_card, container, false);

        // Разрешение на добавление элементов в меню
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();

        if (context != null && application != null)
        {
            // Создание API . AppMetrica
            AppMetricaRequest.init(context, application);

            // Создание API . MyTarget
            MyTarget.init(getActivity());
        }

        // Объект для обмена данными с сервером
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Карты премий (FragmentBonusCard)");
        // Объект для обмена данными с сервером об ошибках
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Карты премий (FragmentBonusCard)");

        // Подготовка пользовательского интерфейса
        initializeUi(view);

        // Создание адаптера
        adapterItemBonusCard = new AdapterItemBonusCard(getActivity(), itemsBonusCard);
        // The adapter reports row taps for choose, delete, history and default through this
        // listener.
        adapterItemBonusCard.setCallbackListener(this);
        // Передача адаптера списку
        listView.setAdapter(adapterItemBonusCard);

        // Запрос на загрузку данных
        loadBonusCards();

        // Лог
        Log.w("FragmentBonusCard", "KEY_LAST_BONUS_CARD_USE" + SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"));

        return view;
    }

    // Инициализация пользовательского интерфейса
    private void initializeUi(View view)
    {
        // Лог
        Log.w("FragmentBonusCard", "initializeUi(): Инициализация пользовательского интерфейса");

        llProgress = view.findViewById(R.id.llProgress);
        tvProgress = view.findViewById(R.id.tvProgress);

        llData = view.findViewById(R.id.llData);
        tvBonusCardCount.setText("(" + "0" + ")");
        listView = view.findViewById(R.id.listView);
    }

    // Показать индикатор загрузки и информационное сообщение
    private void startProgress(String progressMessage)
    {
        llProgress.setVisibility(View.VISIBLE);
        // "Загрузка карт премий" is shown as "Загрузка карт премий...".
        tvProgress.setText(progressMessage + "...");

        // The progress and data panels are toggled as a pair, one visible at a time. Several error
        // paths hide both afterwards.
        llData.setVisibility(View.GONE);
    }

    // Скрыть индикатор загрузки и информационное сообщение
    private void stopProgress()
    {
        llProgress.setVisibility(View.GONE);

        llData.setVisibility(View.VISIBLE);
    }

    // Обработка событий нажатий на элементы интерфейса пользователя
    @Override
    public void onClick(View v)
    {
        // Отправка события в AppMetrica
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // Отправка события в MyTarget
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        v.getId();
    }

    // Обработка событий выбора элемента под позицией position
    @Override
    public void onChooseItemClick(int position)
    {
        // Position 0 is the placeholder row, so only it opens the add sheet. Taps on real cards go
        // through the other callbacks.
        if (position == 0)
        {
            // Отправка события в AppMetrica
            AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
            AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

            // Отправка события в MyTarget
            MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
            MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

            // Показать окно добавления новой карты премий
            bottomSheetAddBonusCard();
        }
    }

    // Обработка событий удаления элемента под позицией position
    @Override
    public void onDeleteItemClick(int position)
    {
        // Отправка события в AppMetrica
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // Отправка события в MyTarget
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        // The size counts the placeholder, so more than 2 means at least two real cards. Deleting
        // is allowed only while at least one real card would remain. Example: placeholder plus one
        // card is size 2, which shows the warning instead.
        if (itemsBonusCard.size() > 2)
        {
            // Показать диалоговое окно с удалением
            showMessageDeleteBonusCard(2, "Вы действительно хотите удалить карту премий № " + itemsBonusCard.get(position).number + "?", position);
        }
        else
        {
            // Показать диалоговое окно
            showMessageBtn(2, "Список карт премий не может оставаться пустым");
        }
    }

    // Обработка событий выбора элемента под позицией position
    @Override
    public void onChooseItemClickHistory(int position)
    {
        // Отправка события в AppMetrica
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // Отправка события в MyTarget
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        // Row 0 has no card number, so history opens only for real cards. The number is passed as
        // the "cardNumber" extra.
        if (position != 0)
        {
            // Переход к окну с историей использования карты премий
            Intent intentBonusCardDetail = new Intent(getActivity(), ActivityBonusCardHystory.class);
            intentBonusCardDetail.putExtra("cardNumber", itemsBonusCard.get(position).number);
            startActivity(intentBonusCardDetail);
            // Изменение анимации перехода
            CustomIntent.customType(getActivity(), "left-to-right");
        }
    }

    // Обработка событий выбора элемента под позицией position
    @Override
    public void onChooseItemClickDefaultUse(int position)
    {
        // Отправка события в AppMetrica
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // Отправка события в MyTarget
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        // Exactly the tapped row is marked "true" and every other real card "false". If position
        // is 0, no row is marked; saveBonusCards then writes the list but leaves the previously
        // stored default unchanged. The flags are the strings "true" and "false", compared with
        // equals.
        if (itemsBonusCard.size() > 1)
        {
            // В цикле перебираем все элементы бонусных карт
            for (int i = 1; i < itemsBonusCard.size(); i++)
            {
                itemsBonusCard.get(i).isDefaultUse = "false";
                if (i == position)
                {
                    itemsBonusCard.get(i).isDefaultUse = "true";
                }
            }
        }
        adapterItemBonusCard.notifyDataSetChanged();

        // Сохраняем измененный список карт премий
        saveBonusCards();
    }

    // Определяем карту премий, которая будет использоваться по умолчанию
    private void setDefaultBonusCardUse()
    {
        // Если данные о последней использованной карте сохранены, то отмечаем ее в списке
        if (!SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use").equals("false"))
        {
            // Проверка на то, имеется ли на аккаунте бонусная карта
            if (itemsBonusCard.size() > 1)
            {
                // В цикле перебираем все элементы бонусных карт
                for (int i = 1; i < itemsBonusCard.size(); i++)
                {
                    // Сохраняем данные из памяти программы в переменную
                    ItemBonusCard itemBonusCardInRam = new ItemBonusCard(SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"));

                    // Изначально снимаем отметку использования карты по умолчанию
                    itemsBonusCard.get(i).isDefaultUse = "false";

                    // The stored default is the itemToString text written by saveBonusCards, read
                    // back through the one-argument constructor. Cards are matched by number only.
                    // If no listed card matches, every real card ends up unmarked.
                    if (itemBonusCardInRam.number.equals(itemsBonusCard.get(i).number))
                    {
                        itemsBonusCard.get(i).isDefaultUse = "true";
                    }
                }
            }
        }
        // Если данные о последней использованной карте не сохранены, то используем первую карту
        else
        {
            // Проверка на то, имеется ли на аккаунте бонусная карта
            if (itemsBonusCard.size() > 1)
            {
                // Очистить память программы от информации о бонусной карте
                SaveData.clear(getActivity(), "eurorepar_key_last_bonus_card_use");

                // Reached when the stored value reads "false". The first real card, index 1,
                // becomes the default. updateBonusCardState then persists it through
                // saveBonusCards.
                itemsBonusCard.get(1).isDefaultUse = "true";
            }
        }
    }

    // Загрузить карты премий
    private void loadBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "loadBonusCards(): Загрузка карт премий");

        // checkInternet shows its own dialog when offline, so the else branch only hides the
        // panels.
        if (checkInternet())
        {
            // Запуск индикатора прогресса и информационного сообщения
            startProgress("Загрузка карт премий");

            // Отдельный поток для запроса
            new Thread(new Runnable()
            {
                // The network call runs here, off the main thread, as Android requires. Views are
                // touched only inside the runOnUiThread callback.
                public void run()
                {
                    // Название запроса
                    itemRequest.requestName = "loadBonusCards()";
                    // Описание запроса
                    itemRequest.requestLog = "Загрузка карт премий";

                    // Постоянная часть ссылки на запрос
                    itemRequest.requestUrl = "https://app.vendor.example/api.php";

                    // Параметры запроса
                    final ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Параметры запроса
                    requestParams.add(new ItemParam("import_appuserdata_profile", ""));
                    requestParams.add(new ItemParam("phone_number", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    // Контрольная сумма запроса. Собираем ее из значений отправленных параметров запроса
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));

                    // The token is computed from the parameters added before it, so it must stay
                    // the last one added. Any parameter appended after it is not part of the
                    // checksum input.
                    itemRequest.requestParams = requestParams;

                    // Ответ пришедший от сервера после выполнения запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // The fragment may be detached while the request runs. getActivity() is then
                    // null, and the answer is dropped without touching any view.
                    if (getActivity() == null)
                    {
                        return;
                    }

                    // Обработка ответа в потоке интерфейса
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Парсинг загрузки данных об аккаунте
                            parseLoadBonusCards();
                        }
                    });
                }
            }).start();
        }
        else
        {
            // Скрытие индикатора прогресса и информационного сообщения
            llProgress.setVisibility(View.GONE);

            // Offline at load time leaves both panels hidden.
            llData.setVisibility(View.GONE);
        }
    }

    // Парсинг загрузки данных об аккаунте
    private void parseLoadBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "parseLoadBonusCards(): Загрузка карт премий");

        Log.w("FragmentBonusCard", itemRequest.getAllData());

        // Проверка на ошибку выполнения post запроса
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие индикатора прогресса и информационного сообщения
            stopProgress();

            // Показать диалоговое окно
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            // Only the exact text "Ошибка при выполнении пост запроса" counts as a transport
            // failure. Any other answer goes to the JSON parser, and text that does not parse ends
            // in the catch block.
            try
            {
                // Преобразуем ответ от сервера в JSON объект
                final JSONObject jsonObjectAll = new JSONObject(itemRequest.answerRequest);

                // Подготовка массива для хранения всех карт премий
                itemsBonusCard.clear();
                // Rebuilt from scratch on every answer: the placeholder first, then server cards
                // in server order. Adapter positions therefore match list indices.
                itemsBonusCard.add(new ItemBonusCard("Добавить карту", "Добавить карту", "Добавить карту"));

                // Проверка на то, что на аккаунте имеется бонусная карта
                if (searchInJson(itemRequest.answerRequest, "\"CardList\":"))
                {
                    // searchInJson tells an object from an array after a key. A filled "CardList"
                    // is an object that holds cards under "Card". An empty one arrives as an array
                    // and falls to the else-if below. "Card" is an object for a single card and an
                    // array for several, e.g. {"CardList":{"Card":{"CardNumber":..}}} versus
                    // {"CardList":{"Card":[{..},{..}]}}. The "Card" check scans the whole answer
                    // text, not only the CardList part. If "CardList" is missing entirely,
                    // getJSONArray in the else-if throws, and the catch sends an error report.
                    final JSONObject jsonObjectCardList = jsonObjectAll.getJSONObject("CardList");

                    // Проверка на то, что на аккаунте одна бонусная карта
                    if (searchInJson(itemRequest.answerRequest, "\"Card\":"))
                    {
                        // Номер бонусной карты
                        String cardNumber = jsonObjectCardList.getJSONObject("Card").getString("CardNumber");

                        // Добавить карту премий
                        itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));

                        // Узнаем, на каких картах данные об остатке не загружены
                        checkAllCardBalance();
                    }
                    // На аккаунте имеется более 1 бонусной карты
                    else
                    {
                        // Получаем сами карты
                        final JSONArray jsonArrayCard = jsonObjectCardList.getJSONArray("Card");
                        // Собираем лист карт премий
                        for (int i = 0; i < jsonArrayCard.length(); i++)
                        {
                            // Номер бонусной карты
                            String cardNumber = jsonArrayCard.getJSONObject(i).getString("CardNumber");

                            // Добавить карту премий
                            itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));
                        }

                        // Узнаем, на каких картах данные об остатке не загружены
                        checkAllCardBalance();
                    }
                }
                // На аккаунте не имеется бонусных карт
                else if (jsonObjectAll.getJSONArray("CardList").length() == 0)
                {
                    // Обновление списка бонусных карт и передачи их адаптеру
                    updateBonusCardState();

                    // Проверка на то, вносил ли пользователь данные о себе
                    if (!SaveData.load(getActivity(), "eurorepar_key_phone").contains("0123456789"))
                    {
                        // Показать диалоговое окно
                        showMessageCreateBonusCard(2, "Ваш список карт премий пуст. Желаете завести новую карту премий, ее номер будет такой же как номер вашего телефона?");
                    }
                }
            }
            catch (Exception error)
            {
                // getJSONObject, getJSONArray and getString throw on a missing key or wrong type,
                // so any unexpected answer shape lands here. stopProgress shows the data panel and
                // the next lines hide it again. After a failed load, both panels end hidden, and
                // reportErrorRequest(false) keeps them hidden after its dialog.
                error.printStackTrace();
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Скрытие индикатора прогресса и информационного сообщения
                llProgress.setVisibility(View.GONE);

                llData.setVisibility(View.GONE);

                // Отправка отчета об ошибке разработчикам
                reportErrorRequest(false);
            }
        }
    }

    // Добавить карты премий
    private void addBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "addBonusCards(): Добавление карты премий");

        // Offline, only the dialog from checkInternet appears. addNewCard keeps the typed number,
        // but nothing is sent.
        if (checkInternet())
        {
            // Запуск индикатора прогресса и информационного сообщения
            startProgress("Добавление карты премий");

            // Отдельный поток для запроса
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Название запроса
                    itemRequest.requestName = "addBonusCards()";
                    // Описание запроса
                    itemRequest.requestLog = "Добавление карты премий";

                    // Постоянная часть ссылки на запрос
                    itemRequest.requestUrl = "https://app.vendor.example/api.php";

                    // Параметры запроса
                    final ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Параметры запроса
                    requestParams.add(new ItemParam("export_appuserdata_card", ""));
                    // Adding and deleting both use the action "export_appuserdata_card" and both
                    // send the whole card list. They differ only in what the list contains.
                    requestParams.add(new ItemParam("PhoneNumber", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    requestParams.add(new ItemParam("Name", SaveData.load(getActivity(), "eurorepar_key_name")));
                    requestParams.add(new ItemParam("LastName", SaveData.load(getActivity(), "eurorepar_key_lastname")));

                    // Если имеются уже карты в массиве, то передаем их для сохранения
                    if (itemsBonusCard.size() > 1)
                    {
                        // В цикле перебираем все найденные карты
                        for (int i = 1; i < itemsBonusCard.size(); i++)
                        {
                            // Existing cards go to card[0]..card[n-1], list index minus one for
                            // the placeholder. The new number is appended once, on the last
                            // iteration, as card[n]. Example: placeholder plus cards A and B (size
                            // 3) gives card[0]=A, card[1]=B, card[2]=the new number.
                            requestParams.add(new ItemParam("card[" + (i - 1) + "]", itemsBonusCard.get(i).number));

                            // Если достигли конца массива карт
                            if (i == itemsBonusCard.size() - 1)
                            {
                                // Добавление на сервер еще одной карты
                                requestParams.add(new ItemParam("card[" + i + "]", addNewCard));
                            }
                        }
                    }
                    // Передаем только номер добавляемой карты
                    else
                    {
                        // With no existing card, the new number is the only entry, card[0].
                        requestParams.add(new ItemParam("card[" + 0 + "]", addNewCard));
                    }
                    // Контрольная сумма запроса. Собираем ее из значений отправленных параметров запроса
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));

                    itemRequest.requestParams = requestParams;

                    // Ответ пришедший от сервера после выполнения запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    if (getActivity() == null)
                    {
                        return;
                    }

                    // Обработка ответа в потоке интерфейса
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Парсинг добавления карты премий
                            parseAddBonusCards();
                        }
                    });
                }
            }).start();
        }
    }

    // Парсинг добавления карты премий
    private void parseAddBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "parseAddBonusCards(): Добавление карты премий");

        Log.w("FragmentBonusCard", itemRequest.getAllData());

        // Проверка на ошибку выполнения post запроса
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие индикатора прогресса и информационного сообщения
            stopProgress();

            // Показать диалоговое окно
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            try
            {
                // Преобразуем ответ от сервера в JSON объект
                final JSONObject jsonObjectAll = new JSONObject(itemRequest.answerRequest);

                // Подготовка массива для хранения всех карт премий
                itemsBonusCard.clear();
                // The add answer is parsed like the load answer and replaces the local list. After
                // adding, the screen shows what the server returned, not the local list plus
                // addNewCard.
                itemsBonusCard.add(new ItemBonusCard("Добавить карту", "Добавить карту", "Добавить карту"));

                // Проверка на то, что на аккаунте имеется бонусная карта
                if (searchInJson(itemRequest.answerRequest, "\"CardList\":"))
                {
                    final JSONObject jsonObjectCardList = jsonObjectAll.getJSONObject("CardList");

                    // Проверка на то, что на аккаунте одна бонусная карта
                    if (searchInJson(itemRequest.answerRequest, "\"Card\":"))
                    {
                        // Номер бонусной карты
                        String cardNumber = jsonObjectCardList.getJSONObject("Card").getString("CardNumber");

                        // Добавить карту премий
                        itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));

                        // Узнаем, на каких картах данные об остатке не загружены
                        checkAllCardBalance();
                    }
                    // На аккаунте имеется более 1 бонусной карты
                    else
                    {
                        // Получаем сами карты
                        final JSONArray jsonArrayCard = jsonObjectCardList.getJSONArray("Card");
                        // Собираем лист карт премий
                        for (int i = 0; i < jsonArrayCard.length(); i++)
                        {
                            // Номер бонусной карты
                            String cardNumber = jsonArrayCard.getJSONObject(i).getString("CardNumber");

                            // Добавить карту премий
                            itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));
                        }

                        // Узнаем, на каких картах данные об остатке не загружены
                        checkAllCardBalance();
                    }
                }
                // На аккаунте не имеется бонусных карт
                else if (jsonObjectAll.getJSONArray("CardList").length() == 0)
                {
                    // Обновление списка бонусных карт и передачи их адаптеру
                    updateBonusCardState();
                }
            }
            catch (Exception error)
            {
                // Unlike the load path, reportErrorRequest(true) leaves the data panel visible
                // after the report dialog.
                error.printStackTrace();
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Отправка отчета об ошибке разработчикам
                reportErrorRequest(true);
            }
        }
    }

    // Удаление карты премий
    private void deleteBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "deleteBonusCards(): Удаление карты премий");

        // Expects the card to be removed from itemsBonusCard already by the confirm dialog, and
        // sends the remaining list. Example: from A, B, C with B removed it sends card[0]=A,
        // card[1]=C.
        if (checkInternet())
        {
            // Запуск индикатора прогресса и информационного сообщения
            startProgress("Удаление карты премий");

            // Отдельный поток для запроса
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Название запроса
                    itemRequest.requestName = "deleteBonusCards()";
                    // Описание запроса
                    itemRequest.requestLog = "Удаление карты премий";

                    // Постоянная часть ссылки на запрос
                    itemRequest.requestUrl = "https://app.vendor.example/api.php";

                    // Параметры запроса
                    final ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Параметры запроса
                    requestParams.add(new ItemParam("export_appuserdata_card", ""));
                    requestParams.add(new ItemParam("PhoneNumber", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    requestParams.add(new ItemParam("Name", SaveData.load(getActivity(), "eurorepar_key_name")));
                    requestParams.add(new ItemParam("LastName", SaveData.load(getActivity(), "eurorepar_key_lastname")));

                    // Если имеются уже карты в массиве, то передаем их для сохранения
                    if (itemsBonusCard.size() > 0)
                    {
                        // В цикле перебираем все найденные карты
                        for (int i = 1; i < itemsBonusCard.size(); i++)
                        {
                            // Same index shift as adding: list index i goes to card[i-1], so the
                            // placeholder is never sent.
                            requestParams.add(new ItemParam("card[" + (i - 1) + "]", itemsBonusCard.get(i).number));
                        }
                    }

                    // Контрольная сумма запроса. Собираем ее из значений отправленных параметров запроса
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));

                    itemRequest.requestParams = requestParams;

                    // Ответ пришедший от сервера после выполнения запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    if (getActivity() == null)
                    {
                        return;
                    }

                    // Обработка ответа в потоке интерфейса
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Парсинг удаления карты премий
                            parseDeleteBonusCards();
                        }
                    });
                }
            }).start();
        }
    }

    // Парсинг удаления карты премий
    private void parseDeleteBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "parseDeleteBonusCards(): Удаление карты премий");

        Log.w("FragmentBonusCard", itemRequest.getAllData());

        // Проверка на ошибку выполнения post запроса
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие индикатора прогресса и информационного сообщения
            stopProgress();

            // Показать диалоговое окно
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            try
            {
                // Преобразуем ответ от сервера в JSON объект
                final JSONObject jsonObjectAll = new JSONObject(itemRequest.answerRequest);

                // Подготовка массива для хранения всех карт премий
                itemsBonusCard.clear();
                itemsBonusCard.add(new ItemBonusCard("Добавить карту", "Добавить карту", "Добавить карту"));

                // Проверка на то, что на аккаунте имеется бонусная карта
                if (searchInJson(itemRequest.answerRequest, "\"CardList\":"))
                {
                    final JSONObject jsonObjectCardList = jsonObjectAll.getJSONObject("CardList");

                    // Проверка на то, что на аккаунте одна бонусная карта
                    if (searchInJson(itemRequest.answerRequest, "\"Card\":"))
                    {
                        // Номер бонусной карты
                        String cardNumber = jsonObjectCardList.getJSONObject("Card").getString("CardNumber");

                        // Добавить карту премий
                        itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));

                        // Узнаем, на каких картах данные об остатке не загружены
                        checkAllCardBalance();
                    }
                    // На аккаунте имеется более 1 бонусной карты
                    else
                    {
                        // Получаем сами карты
                        final JSONArray jsonArrayCard = jsonObjectCardList.getJSONArray("Card");
                        // Собираем лист карт премий
                        for (int i = 0; i < jsonArrayCard.length(); i++)
                        {
                            // Номер бонусной карты
                            String cardNumber = jsonArrayCard.getJSONObject(i).getString("CardNumber");

                            // Добавить карту премий
                            itemsBonusCard.add(new ItemBonusCard(cardNumber, "Значение по умолчанию", "Значение по умолчанию"));
                        }

                        // Узнаем, на каких картах данные об остатке не загружены
                        checkAllCardBalance();
                    }
                }
                // На аккаунте не имеется бонусных карт
                else if (jsonObjectAll.getJSONArray("CardList").length() == 0)
                {
                    // Обновление списка бонусных карт и передачи их адаптеру
                    updateBonusCardState();
                }
            }
            catch (Exception error)
            {
                error.printStackTrace();
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Отправка отчета об ошибке разработчикам
                reportErrorRequest(true);
            }
        }
    }

    // Создание новой карты премий
    private void createBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "createBonusCards(): Создание карты премий");

        if (checkInternet())
        {
            // Запуск индикатора прогресса и информационного сообщения
            startProgress("Создание карты премий");

            // Отдельный поток для запроса
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Название запроса
                    itemRequest.requestName = "createBonusCards()";
                    // Описание запроса
                    itemRequest.requestLog = "Создание карты премий";

                    // Постоянная часть ссылки на запрос
                    itemRequest.requestUrl = "https://app.vendor.example/api.php";

                    // Параметры запроса
                    final ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Параметры запроса
                    requestParams.add(new ItemParam("add_card_byphonenumber", ""));
                    // No card number is sent. The request carries only the stored profile fields.
                    requestParams.add(new ItemParam("PhoneNumber", SaveData.load(getActivity(), "eurorepar_key_phone")));
                    requestParams.add(new ItemParam("Name", SaveData.load(getActivity(), "eurorepar_key_name")));
                    requestParams.add(new ItemParam("LastName", SaveData.load(getActivity(), "eurorepar_key_lastname")));
                    requestParams.add(new ItemParam("MiddleName", SaveData.load(getActivity(), "eurorepar_key_fathername")));
                    requestParams.add(new ItemParam("Birthday", SaveData.load(getActivity(), "eurorepar_key_birthday")));

                    // Контрольная сумма запроса. Собираем ее из значений отправленных параметров запроса
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));

                    itemRequest.requestParams = requestParams;

                    // Ответ пришедший от сервера после выполнения запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    if (getActivity() == null)
                    {
                        return;
                    }

                    // Обработка ответа в потоке интерфейса
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Парсинг создания карты премий
                            parseCreateBonusCards();
                        }
                    });
                }
            }).start();
        }
    }

    // Парсинг создания карты премий
    private void parseCreateBonusCards()
    {
        // Лог
        Log.w("FragmentBonusCard", "parseCreateBonusCards(): Создание карты премий");

        Log.w("FragmentBonusCard", itemRequest.getAllData());

        // Проверка на ошибку выполнения post запроса
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие индикатора прогресса и информационного сообщения
            stopProgress();

            // Показать диалоговое окно
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            // A successful creation answers with the plain text "true", in any case. That is not
            // JSON, so it is checked before parsing, and success reloads the full list. Any other
            // answer must be JSON with an "error_code" string; otherwise the catch sends a report.
            try
            {
                // Проверка на то, что бонусная карта создана
                if (itemRequest.answerRequest.equalsIgnoreCase("true"))
                {
                    // Загрузить карты премий
                    loadBonusCards();
                }
                else
                {
                    // Скрытие индикатора прогресса и информационного сообщения
                    stopProgress();

                    // Преобразуем ответ от сервера в JSON объект
                    final JSONObject jsonObjectAll = new JSONObject(itemRequest.answerRequest);

                    // Показать диалоговое окно
                    showMessageBtn(1, "Ошибка при добавлении новой карты премий. " + jsonObjectAll.getString("error_code"));
                }
            }
            catch (Exception error)
            {
                error.printStackTrace();
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Отправка отчета об ошибке разработчикам
                reportErrorRequest(true);
            }
        }
    }

    // Проверка баланса карты
    private void checkBalance(int bonusCardPosition)
    {
        // Лог
        Log.w("FragmentBonusCard", "checkBalance(): Проверка баланса карты премий");

        // bonusCardPosition is captured by the thread and by the UI callback. parseCheckBalance
        // looks the row up again, so the row must still sit at the same index when the answer
        // arrives.
        if (checkInternet())
        {
            // Запуск индикатора прогресса и информационного сообщения
            startProgress("Проверка баланса карты премий");

            // Отдельный поток для запроса
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Название запроса
                    itemRequest.requestName = "checkBalance()";
                    // Описание запроса
                    itemRequest.requestLog = "Проверка баланса карты премий";

                    // Постоянная часть ссылки на запрос
                    itemRequest.requestUrl = "https://app.vendor.example/api.php";

                    // Параметры запроса
                    final ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Параметры запроса
                    requestParams.add(new ItemParam("balance_request", ""));

                    // Index into itemsBonusCard, counting the placeholder at 0.
                    requestParams.add(new ItemParam("card_number", itemsBonusCard.get(bonusCardPosition).number));

                    // Контрольная сумма запроса. Собираем ее из значений отправленных параметров запроса
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));

                    itemRequest.requestParams = requestParams;

                    // Ответ пришедший от сервера после выполнения запроса
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    if (getActivity() == null)
                    {
                        return;
                    }

                    // Обработка ответа в потоке интерфейса
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Парсинг проверки баланса карты премий
                            parseCheckBalance(bonusCardPosition);
                        }
                    });
                }
            }).start();
        }
        else
        {
            // Скрытие индикатора прогресса и информационного сообщения
            llProgress.setVisibility(View.GONE);

            llData.setVisibility(View.GONE);
        }
    }

    // Парсинг проверки баланса карты премий
    private void parseCheckBalance(int itemBonusCardPosition)
    {
        // Лог
        Log.w("FragmentBonusCard", "parseCheckBalance(): Проверка баланса карты премий");

        Log.w("FragmentBonusCard", itemRequest.getAllData());

        // Проверка на ошибку выполнения post запроса
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие индикатора прогресса и информационного сообщения
            stopProgress();

            // Показать диалоговое окно
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
        }
        else
        {
            try
            {
                // Преобразуем ответ от сервера в JSON объект
                final JSONObject jsonObjectAll = new JSONObject(itemRequest.answerRequest);

                // Получаем строку с балансом на карте
                String balance = jsonObjectAll.getString("Balance");

                // Stores the balance text as received. Once it differs from the default marker,
                // checkAllCardBalance no longer picks this row.
                itemsBonusCard.get(itemBonusCardPosition).balance = balance;

                // Узнаем, на каких картах данные об остатке не загружены
                checkAllCardBalance();
            }
            catch (Exception error)
            {
                // Same outcome as a failed load: both panels end hidden, and balance requests for
                // the remaining cards are not sent.
                error.printStackTrace();
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Скрытие индикатора прогресса и информационного сообщения
                llProgress.setVisibility(View.GONE);

                llData.setVisibility(View.GONE);

                // Отправка отчета об ошибке разработчикам
                reportErrorRequest(false);
            }
        }
    }

    // Узнаем, на каких картах данные об остатке не загружены
    private void checkAllCardBalance()
    {
        // Проверка на то, загружен ли баланс по всем картам
        for (int i = 0; i < itemsBonusCard.size(); i++)
        {
            // Balances load one request at a time. This picks the first row that still holds the
            // "Значение по умолчанию" marker, requests its balance and returns. parseCheckBalance
            // stores the balance and calls back here. Example with cards at rows 1 and 2:
            // checkBalance(1), parse, checkBalance(2), parse, then updateBonusCardState. Run this
            // way, only one request uses the shared itemRequest at any moment.
            if (itemsBonusCard.get(i).balance.equals("Значение по умолчанию"))
            {
                // Проверка баланса карты премий
                checkBalance(i);
                // This return keeps the chain sequential. Without it, the loop would start one
                // thread per card, and all of them would write the shared itemRequest.
                return;
            }
        }

        // Обновление списка бонусных карт и передачи их адаптеру
        updateBonusCardState();
    }

    // Обновление списка бонусных карт и передачи их адаптеру
    private void updateBonusCardState()
    {
        // Скрытие индикатора прогресса и информационного сообщения
        stopProgress();

        // Определяем карту премий, которая будет использоваться по умолчанию
        setDefaultBonusCardUse();

        // Обновление данных в адаптере
        adapterItemBonusCard.notifyDataSetChanged();

        // Указание количества карт
        tvBonusCardCount.setText("(" + (itemsBonusCard.size() - 1) + ")");

        // The size includes the placeholder, so this means at least one real card; 3 rows are
        // shown as "(2)". setDefaultBonusCardUse runs before the adapter refresh and the save, so
        // the displayed mark and the stored default agree. With no real card, the stored list and
        // default are left as they were.
        if (itemsBonusCard.size() >= 2)
        {
            // Сохранить карты премий
            saveBonusCards();

            Log.w("FragmentBonusCard", "KEY_HAS_AUTHORIZATION_4_BONUS_CARD: " + SaveData.load(getActivity(), "eurorepar_key_has_authorization_4_bonus_card"));
            Log.w("FragmentBonusCard", "KEY_ALL_BONUS_CARDS: " + SaveData.load(getActivity(), "eurorepar_key_all_bonus_cards"));

            Log.w("FragmentBonusCard", "KEY_LAST_BONUS_CARD_USE: " + SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"));
        }
    }

    // Отправка отчета об ошибке запроса разработчикам
    private void reportErrorRequest(boolean isShowUi)
    {
        // Лог
        Log.w("FragmentBonusCard", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        // When offline, nothing is sent and the panels stay as the caller left them.
        if (checkInternet())
        {
            // Запуск индикатора прогресса и информационного сообщения
            startProgress("Отчет об ошибке выполнения запроса");

            // Отдельный поток для запроса
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Название запроса
                    itemErrorReportRequest.requestName = "reportErrorRequest()";
                    // Описание запроса
                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";

                    // Постоянная часть ссылки на запрос
                    itemErrorReportRequest.requestUrl = "https://app.vendor.example/errors_clients/";

                    // Параметры запроса
                    final ArrayList<ItemParam> requestParams = new ArrayList<>();
                    // Параметры запроса
                    requestParams.add(new ItemParam("application_name", itemRequest.appName));
                    // The report describes the failed request from itemRequest, not from
                    // itemErrorReportRequest. At this point itemRequest must still hold that
                    // request's name, URL, parameters and answer.
                    requestParams.add(new ItemParam("window_name", itemRequest.activityName));
                    requestParams.add(new ItemParam("info", itemRequest.requestLog));
                    requestParams.add(new ItemParam("method", itemRequest.requestName));
                    requestParams.add(new ItemParam("url", itemRequest.requestUrl));
                    requestParams.add(new ItemParam("params", itemRequest.getRequestParams()));
                    requestParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    requestParams.add(new ItemParam("answer", itemRequest.answerRequest));
                    // Контрольная сумма запроса. Собираем ее из значений отправленных параметров запроса
                    requestParams.add(new ItemParam("token", Request.findMD5(requestParams)));

                    itemErrorReportRequest.requestParams = requestParams;

                    // Ответ пришедший от сервера после выполнения запроса
                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    if (getActivity() == null)
                    {
                        return;
                    }

                    // Обработка ответа в потоке интерфейса
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Парсинг отправки отчета об ошибке запроса разработчикам
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            }).start();
        }
    }

    // Парсинг отправки отчета об ошибке запроса разработчикам
    private void parseReportErrorRequest(boolean isShowUi)
    {
        // Лог
        Log.w("FragmentBonusCard", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");

        Log.w("FragmentBonusCard", itemErrorReportRequest.getAllData());

        // Проверка на ошибку выполнения post запроса
        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса"))
        {
            // Скрытие индикатора прогресса и информационного сообщения
            stopProgress();

            // Показать диалоговое окно
            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

            // This return skips the isShowUi block below. After a failed report transport, the
            // data panel stays as stopProgress left it, visible.
            return;
        }
        else
        {
            try
            {
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Преобразуем ответ от сервера в JSON объект
                final JSONObject jsonObjectAll = new JSONObject(itemErrorReportRequest.answerRequest);

                // "success" is read as a string and compared with "1". Any other value means the
                // report was not accepted.
                if (jsonObjectAll.getString("success").equals("1"))
                {
                    showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
                }
                else
                {
                    showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
                }
            }
            catch (Exception error)
            {
                error.printStackTrace();
                // Скрытие индикатора прогресса и информационного сообщения
                stopProgress();

                // Показать диалоговое окно
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        }

        // false comes from the load and balance paths. Both panels are hidden after the dialog,
        // leaving the screen empty.
        if (!isShowUi)
        {
            llProgress.setVisibility(View.GONE);

            llData.setVisibility(View.GONE);
        }
    }

    // Добавление новой карты премий
    private void bottomSheetAddBonusCard()
    {
        // Для отображения BottomSheet используем BottomSheetDialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);

        // Находим и определяем дизайн BottomSheet
        final View bottomSheetDialogSlots = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.bottom_sheet_add_bonus_card, null);

        // Кнопка закрытия
        ImageView ivClose = bottomSheetDialogSlots.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        // Поле ввода номера карты
        final EditText etAddBonusCard = bottomSheetDialogSlots.findViewById(R.id.etAddBonusCard);
        etAddBonusCard.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            // Runs after every edit. At exactly 13 characters the keyboard state flips, and
            // deleting and retyping the 13th character flips it again.
            @Override
            public void afterTextChanged(Editable s)
            {
                // Если номер карты введен полностью, переключить клавиатуру
                if (etAddBonusCard.getText().toString().length() == 13)
                {
                    // Для управлениями клавиатурой используем InputMethodManager
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (inputMethodManager != null)
                    {
                        // Изменение состояния клавиатуры если она скрыта то мы ее отобразим, если она отображена то мы ее скроем
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });

        // Кнопка добавления карты
        Button btnOk = bottomSheetDialogSlots.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            // Accepts only 12 or 13 characters; no other format check is made. On success,
            // addNewCard is set before addBonusCards starts its thread, which reads it.
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Если номер карты введен корректно
                if (etAddBonusCard.getText().toString().length() == 12 || etAddBonusCard.getText().toString().length() == 13)
                {
                    // Отправка события в AppMetrica
                    AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CARDS_PR_601);
                    AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CARDS_PR_601);

                    // Отправка события в MyTarget
                    MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CARDS_PR_601);
                    MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CARDS_PR_601);

                    // Закрыть bottomSheetDialog
                    bottomSheetDialog.dismiss();

                    // Сохраняем новый номер карты
                    addNewCard = etAddBonusCard.getText().toString();
                    // Добавить карту премий
                    addBonusCards();
                }

                else
                {
                    // Показать диалоговое окно
                    showMessageBtn(1, "Некорректно указана добавляемая карта премий");
                }
            }
        });

        // Установка контента BottomSheet
        bottomSheetDialog.setContentView(bottomSheetDialogSlots);

        bottomSheetDialog.show();
    }

    // Проверяет, следует ли за искомой строкой в JSON символ { (true) или [ (false)
    private boolean searchInJson(String fullSourceText, String searchString)
    {
        // Строка состоящая из символов найденных в общем тексте
        StringBuilder stringFromSource = new StringBuilder();

        // Перебираем все символы в общем тексте
        for (int i = 0; i < fullSourceText.length(); i++)
        {
            // Каждый символ добавляем в строку состоящую из символов найденных в общем тексте
            stringFromSource.append(fullSourceText.charAt(i) + "");

            // Если строка состоящая из символов найденных в общем тексте меньше искомого результата
            // и искомый результат не содержит искомую последовательность символов
            if (stringFromSource.length() < searchString.length() && !searchString.contains(stringFromSource.toString()))
            {
                // Очищаем строку состоящую из символов найденных в общем тексте
                stringFromSource = new StringBuilder();
            }

            // Если результат совпал с искомой последовательностью
            if (stringFromSource.length() == searchString.length())
            {
                // Если после искомого результата следует символ {
                if ((fullSourceText.charAt(i + 1) + "").equalsIgnoreCase("{"))
                {
                    // То возвращаем True
                    return true;
                }

                // Если после искомого результата следует символ [
                else if ((fullSourceText.charAt(i + 1) + "").equalsIgnoreCase("["))
                {
                    // То возвращаем False
                    return false;
                }
            }
        }

        // Returns true when '{' follows the key, false when '[' follows, and false when the key is
        // never found. Characters accumulate while the collected text occurs inside the key;
        // otherwise the buffer resets. Example: in {"CardList":{"Card":[ a search for "\"Card\":"
        // collects "\"Card", resets at 'L', resets again at ":{", then collects "\"Card\":" to
        // full length, sees '[' and returns false.
        return false;
    }

    // Показать диалоговое окно с одной кнопкой
    // 0 - Успех
    // 1 - Ошибка
    // 2 - Внимание
    // 3 - Интернет
    private void showMessageBtn(int colorMessage, String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Указываем к какому UI будет привязано диалоговое окно
        View viewMessageIssuesSendingMessage = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so only the OK button closes the dialog.
        dialogBuilder.setCancelable(false);

        // Элементы диалогового окна
        final ConstraintLayout clAlertDialog = viewMessageIssuesSendingMessage.findViewById(R.id.layoutDialog);
        final TextView tvTitle = viewMessageIssuesSendingMessage.findViewById(R.id.tvTitle);
        final TextView tvMessage = viewMessageIssuesSendingMessage.findViewById(R.id.tvMessage);

        tvMessage.setText(message);
        final ImageView ivIcon = viewMessageIssuesSendingMessage.findViewById(R.id.ivIcon);
        final Button btnOk = viewMessageIssuesSendingMessage.findViewById(R.id.btnOk);

        // Values outside 0..3 leave the layout's default title and button background.
        switch (colorMessage)
        {
            case 0:
            {
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));

                break;
            }

            case 1:
            {
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));

                break;
            }

            case 2:
            {
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));

                break;
            }

            case 3:
            {
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));

                break;
            }
        }

        // Устанавливаем диалоговое окно
        dialogBuilder.setView(viewMessageIssuesSendingMessage);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Если нажата кнопка Ок
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Закрыть диалоговое окно
                alertDialog.cancel();
            }
        });

        // Если у диалогового окна есть окно
        if (alertDialog.getWindow() != null)
        {
            // То делаем его фон прозрачным
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //Показываем диалоговое окно
        alertDialog.show();
    }

    // Диалоговое окно для создания новой карты премий
    private void showMessageCreateBonusCard(int colorMessage, String message)
    {
        // Same setup as showMessageBtn but with two buttons. The colour applies to the Yes button
        // only.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Указываем к какому UI будет привязано диалоговое окно
        View viewMessageIssuesSendingMessage = getLayoutInflater().inflate(R.layout.alert_dialog_two_btn, null);
        dialogBuilder.setCancelable(false);

        // Элементы диалогового окна
        final ConstraintLayout clAlertDialog = viewMessageIssuesSendingMessage.findViewById(R.id.layoutDialog);
        final TextView tvTitle = viewMessageIssuesSendingMessage.findViewById(R.id.tvTitle);
        final TextView tvMessage = viewMessageIssuesSendingMessage.findViewById(R.id.tvMessage);

        tvMessage.setText(message);
        final ImageView ivIcon = viewMessageIssuesSendingMessage.findViewById(R.id.ivIcon);
        final Button btnNo = viewMessageIssuesSendingMessage.findViewById(R.id.btnNo);
        final Button btnYes = viewMessageIssuesSendingMessage.findViewById(R.id.btnYes);

        // Указываем какого цвета будет диалоговое окно
        switch (colorMessage)
        {
            case 0:
            {
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));

                break;
            }

            case 1:
            {
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));

                break;
            }

            case 2:
            {
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));

                break;
            }

            case 3:
            {
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));

                break;
            }
        }

        // Устанавливаем диалоговое окно
        dialogBuilder.setView(viewMessageIssuesSendingMessage);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Если нажата кнопка Нет
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Закрыть диалоговое окно
                alertDialog.cancel();
            }
        });

        // Если нажата кнопка Да
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CARDS_PR_601);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CARDS_PR_601);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CARDS_PR_601);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CARDS_PR_601);

                // Создание новой карты премий
                createBonusCards();
                // Закрыть диалоговое окно
                alertDialog.cancel();
            }
        });

        // Если у диалогового окна есть окно
        if (alertDialog.getWindow() != null)
        {
            // То делаем его фон прозрачным
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //Показываем диалоговое окно
        alertDialog.show();
    }

    // Диалоговое окно для удаления карты премий
    private void showMessageDeleteBonusCard(int colorMessage, String message, int deletePosition)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Указываем к какому UI будет привязано диалоговое окно
        View viewMessageIssuesSendingMessage = getLayoutInflater().inflate(R.layout.alert_dialog_two_btn, null);
        dialogBuilder.setCancelable(false);

        // Элементы диалогового окна
        final ConstraintLayout clAlertDialog = viewMessageIssuesSendingMessage.findViewById(R.id.layoutDialog);
        final TextView tvTitle = viewMessageIssuesSendingMessage.findViewById(R.id.tvTitle);
        final TextView tvMessage = viewMessageIssuesSendingMessage.findViewById(R.id.tvMessage);

        tvMessage.setText(message);
        final ImageView ivIcon = viewMessageIssuesSendingMessage.findViewById(R.id.ivIcon);
        final Button btnNo = viewMessageIssuesSendingMessage.findViewById(R.id.btnNo);
        final Button btnYes = viewMessageIssuesSendingMessage.findViewById(R.id.btnYes);

        // Указываем какого цвета будет диалоговое окно
        switch (colorMessage)
        {
            case 0:
            {
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));

                break;
            }

            case 1:
            {
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));

                break;
            }

            case 2:
            {
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));

                break;
            }

            case 3:
            {
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));

                break;
            }
        }

        // Устанавливаем диалоговое окно
        dialogBuilder.setView(viewMessageIssuesSendingMessage);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Если нажата кнопка Нет
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Закрыть диалоговое окно
                alertDialog.cancel();
            }
        });

        // Если нажата кнопка Да
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Отправка события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                // Отправка события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Checked before the list is touched. When offline, the card is not removed
                // locally, because deleteBonusCards would send nothing. If the removed card is the
                // stored default, the stored key is cleared below so it no longer names a deleted
                // card.
                if (!checkInternet())
                {
                    // Закрыть диалоговое окно
                    alertDialog.cancel();
                    return;
                }

                // Карта по умолчанию, сохраненная в памяти программы
                ItemBonusCard itemBonusCardInRam = new ItemBonusCard(SaveData.load(getActivity(), "eurorepar_key_last_bonus_card_use"));

                // Если удаляемая карта по умолчанию
                if (itemsBonusCard.get(deletePosition).number.equals(itemBonusCardInRam.number))
                {
                    // Указание о том, что ни одна карта премий не привязана к списку выбора "Использовать карту по умолчанию"
                    SaveData.clear(getActivity(), "eurorepar_key_last_bonus_card_use");
                }

                // Удаление карты премий из списка
                itemsBonusCard.remove(deletePosition);

                // Удаление карты премий на сервере
                deleteBonusCards();
                // Закрыть диалоговое окно
                alertDialog.cancel();
            }
        });

        // Если у диалогового окна есть окно
        if (alertDialog.getWindow() != null)
        {
            // То делаем его фон прозрачным
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //Показываем диалоговое окно
        alertDialog.show();
    }

    // Метод проверяющий доступность сети
    private boolean checkInternet()
    {
        // Если нет интернета
        if (!Request.isOnline(getActivity()))
        {
            // Показать диалоговое окно
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");

            // The dialog is shown here, so callers only need to react to false.
            return false;
        }

        return true;
    }

    // Сохранить карты премий
    private void saveBonusCards()
    {
        // Если на аккаунте имеется бонусная карта
        if (itemsBonusCard.size() > 1)
        {
            // String для хранения всех карт
            final StringBuilder stringBuilderAllBonusCards = new StringBuilder();

            // В цикле перебираем все элементы бонусных карт
            for (int i = 1; i < itemsBonusCard.size(); i++)
            {
                // Добавляем строку с информацией по карте
                stringBuilderAllBonusCards.append(itemsBonusCard.get(i).itemToString());
                // Если текущий элемент не последний
                if (i != itemsBonusCard.size() - 1)
                {
                    // Разделить элементы магическим словом
                    stringBuilderAllBonusCards.append("itemsBonusCard");
                }
            }

            // Сохранение всех карт в память устройства
            SaveData.save(getActivity(), "eurorepar_key_all_bonus_cards", stringBuilderAllBonusCards.toString());

            // В цикле перебираем все элементы бонусных карт
            for (int i = 1; i < itemsBonusCard.size(); i++)
            {
                // Если карта по умолчанию
                if (itemsBonusCard.get(i).isDefaultUse.equals("true"))
                {
                    // Сохранение карты по умолчанию
                    SaveData.save(getActivity(), "eurorepar_key_last_bonus_card_use", itemsBonusCard.get(i).itemToString());

                    // Only the first marked card is saved as the default. The card list is saved
                    // before this loop, so it is written even when no card is marked. Cards are
                    // joined with the literal word "itemsBonusCard": cards A and B are stored as A
                    // + "itemsBonusCard" + B, so readers must split on the same word.
                    return;
                }
            }
        }
    }
}
