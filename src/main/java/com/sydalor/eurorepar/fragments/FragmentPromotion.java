/*
 * Shows one promotion: a header image fetched over the network, the title and end date, an
 * optional details sheet, an optional site link and an accept button. The host fills the public
 * promotion fields, which onCreateView reads into the layout before loadImage swaps the data block
 * for a progress block until a worker thread returns the bitmap. Every click in the fragment and
 * in each dialog it opens first logs the same pair of events to AppMetricaRequest and the same
 * pair to MyTarget. Confirming participation stores the accept text and template through SaveData
 * and asks the host ActivityPromotion to end itself.
 */
package com.sydalor.eurorepar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.activities.ActivityPromotion;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;

/**
 * Acts as its own click listener for the details row, the site row and the accept button, so
 * onClick tells them apart by view id.
 */
public class FragmentPromotion extends Fragment implements View.OnClickListener {

    /**
     * Taken from the activity's application context in onCreateView and passed, together with
     * application, to AppMetricaRequest.init.
     */
    private Context context;
    private Application application;
    /**
     * Both request items start with placeholder values and are rebuilt in onCreateView once
     * resources and the title are available.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * Bound in initializeUi; startProgress and stopProgress switch llBack, llProgress and llData
     * between the loading and the loaded state.
     */
    private LinearLayout llBack, llProgress, llData, llInfo, llSite;
    private TextView tvProgress, tvTitle, tvDate;
    private ImageView iv;
    private Button btnAccept;

    // Данные акции
    public String dateStart = "Значение по умолчанию";
    /**
     * Put into tvDate under the title by initializeUi.
     */
    public String dateEnd = "Значение по умолчанию";
    /**
     * Read when the view is created, for tvTitle and for both request item labels, so it has to be
     * assigned before onCreateView runs to appear anywhere.
     */
    public String title = "Значение по умолчанию";
    /**
     * An empty string hides the details row; otherwise the text is shown in the bottom sheet. It
     * must not be null, because initializeUi calls equals on it.
     */
    public String message = "Значение по умолчанию";
    /**
     * Written through SaveData under the promotion text key when the user presses Yes in the
     * confirmation dialog.
     */
    public String textAccept = "Значение по умолчанию";
    /**
     * An empty string hides the site row; otherwise a click parses it as a Uri and opens it with
     * ACTION_VIEW. Like message, it must not be null.
     */
    public String siteLink = "Значение по умолчанию";
    /**
     * Handed unchanged to Request.loadImage on the worker thread started by loadImage.
     */
    public String imageLink = "Значение по умолчанию";

    // Данные для 1С
    public String template1С = "Значение по умолчанию";

    /**
     * Sets up analytics, then fills the views and starts the image download; initializeUi must run
     * before loadImage because startProgress and stopProgress use the view fields it binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_promotion, container, false);

        // Включение меню в фрагменте
        setHasOptionsMenu(true);

        // Инициализация контекста
        context = getActivity().getApplicationContext();

        // Инициализация приложения
        application = getActivity().getApplication();

        // Проверка контекста и приложения
        if (context != null && application != null) {
            // Подключение AppMetrica
            AppMetricaRequest.init(context, application);
            // Подключение MyTarget
            MyTarget.init(getActivity());
        }

        // The label joins a fixed prefix, the current title and the class name, so a title of
        // "Winter" gives "Акция - Winter (FragmentPromotion)".
        itemRequest = new ItemRequest(
                getResources().getString(R.string.app_name),
                "Акция - " + title + " (FragmentPromotion)");
        itemErrorReportRequest = new ItemRequest(
                getResources().getString(R.string.app_name),
                "Акция - " + title + " (FragmentPromotion)");

        initializeUi(root);

        // When the device is offline, loadImage only shows the internet dialog and returns without
        // starting progress.
        loadImage();

        return root;
    }

    /**
     * Binds every view field and copies the promotion fields into them; the steps below call
     * methods on these views, so every id must be present in the layout.
     */
    private void initializeUi(View root) {
        Log.w("FragmentPromotion", "initializeUi(): Инициализация пользовательского интерфейса");

        // Вёрстка
        llBack = root.findViewById(R.id.llBack);
        llProgress = root.findViewById(R.id.llProgress);
        tvProgress = root.findViewById(R.id.tvProgress);
        llData = root.findViewById(R.id.llData);
        iv = root.findViewById(R.id.iv);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvDate = root.findViewById(R.id.tvDate);
        llInfo = root.findViewById(R.id.llInfo);
        llSite = root.findViewById(R.id.llSite);
        btnAccept = root.findViewById(R.id.btnAccept);

        tvTitle.setText(title);
        tvDate.setText(dateEnd);

        // Видимость блоков и установка слушателей
        llInfo.setVisibility(View.GONE);
        // Each row is hidden first and shown again only when its text is non-empty, so a promotion
        // without details or a link shows neither row.
        if (!message.equals("")) llInfo.setVisibility(View.VISIBLE);
        llSite.setVisibility(View.GONE);
        if (!siteLink.equals("")) llSite.setVisibility(View.VISIBLE);
        // Listeners are set even on rows that stay hidden; a view with GONE visibility receives no
        // clicks, so those handlers simply never fire.
        llInfo.setOnClickListener(this);
        llSite.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
    }

    /**
     * Hides the back row and the data block and shows the progress text with an ellipsis added, so
     * "Загрузка картинки" is displayed as "Загрузка картинки...".
     */
    private void startProgress(String text) {
        llBack.setVisibility(View.GONE);
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     * Reverses startProgress; tvProgress keeps its last text, which is replaced the next time
     * startProgress runs.
     */
    private void stopProgress() {
        llBack.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * The events are logged before the dispatch below, so every click reaching this listener is
     * counted, and an id not matched by the switch is counted but does nothing else.
     */
    @Override
    public void onClick(View v) {
        // Запись события в AppMetrica
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
        // Запись события в MyTarget
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        switch (v.getId()) {
            case R.id.llInfo:
                bottomSheetAddBonusCard();
                break;

            case R.id.llSite:
                // Whatever activity handles ACTION_VIEW for this Uri is started; startActivity
                // throws ActivityNotFoundException when none is installed.
                String url = siteLink;
                // Открытие ссылки на сайт
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(url));
                startActivity(urlIntent);
                break;

            case R.id.btnAccept:
                // Type 2 selects the warning styling; participation is stored only if the user
                // then presses Yes in that dialog.
                showMessageTwoBtns(2, "Для подтверждения участия в акции нажмите кнопку Да, в ином случае нажмите кнопку Нет");
                break;
        }
    }

    /**
     * Starts progress only after checkInternet succeeds; when it fails, the progress block is
     * never shown and the views keep the visibility set by the layout.
     */
    private void loadImage() {
        Log.w("FragmentPromotion", "loadImage(): Загрузка картинки");

        // Проверка сети на доступность
        if (checkInternet()) {
            // Запуск запроса на загрузку картинки
            startProgress("Загрузка картинки");
            // Request.loadImage runs on this worker thread, and its result is applied only through
            // runOnUiThread because views may be changed only on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final Bitmap bitmap = Request.loadImage(imageLink);

                    // getActivity returns null once the fragment is detached, so a download that
                    // finishes after the user has left drops its bitmap and touches no views.
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    // Обновление интерфейса в главном потоке
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread; progress is stopped and the data block
                            // shown again before the bitmap is placed into iv.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Остановка прогрессбара
                                    stopProgress();
                                    // Загрузка в ImageView
                                    iv.setImageBitmap(bitmap);
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Builds a bottom sheet that shows the promotion message; its close icon and its OK button
     * behave the same way, logging the click and dismissing the sheet.
     */
    private void bottomSheetAddBonusCard() {
        // Инициализация BottomSheetDialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        // Вёрстка
        View bottomSheetView = LayoutInflater.from(getActivity().getApplicationContext())
                .inflate(R.layout.bottom_sheet_promotion, null);

        ImageView ivClose = bottomSheetView.findViewById(R.id.ivClose);
        // Установка слушателей
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Запись события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Запись события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Скрытие диалогового окна
                bottomSheetDialog.dismiss();
            }
        });

        // Receives the same message whose emptiness decided in initializeUi whether the details
        // row, and therefore this sheet, can be reached.
        TextView tvDesc = bottomSheetView.findViewById(R.id.tvDesc);
        // Загрузка данных
        tvDesc.setText(message);

        Button btnOk = bottomSheetView.findViewById(R.id.btnOk);
        // Установка слушателей
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Запись события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Запись события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Скрытие диалогового окна
                bottomSheetDialog.dismiss();
            }
        });

        // Отображение диалогового окна
        bottomSheetDialog.setContentView(bottomSheetView);
        // The content view is attached before show, so the sheet opens with this layout.
        bottomSheetDialog.show();
    }

    /**
     * Функция вывода сообщения с двумя кнопками
     *
     * @param type    тип сообщения: 0 - сообщение об успешном выполнении действии, 1 - сообщение об ошибке, 2 - сообщение о предупреждении, 3 - сообщение об ошибке интернет-соединения
     * @param message сообщение
     */
    private void showMessageTwoBtns(int type, String message) {
        // Инициализация AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Вёрстка
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_two_btn, null);

        // Блокировка закрытия диалогового окна
        builder.setCancelable(false);

        final ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);

        // The title text and the Yes button background are chosen by type below; any type outside
        // 0 to 3 leaves the title and backgrounds defined in the layout.
        TextView tvTitle = view.findViewById(R.id.tvTitle);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // Загрузка данных
        tvMessage.setText(message);

        ImageView ivIcon = view.findViewById(R.id.ivIcon);

        Button btnNo = view.findViewById(R.id.btnNo);

        Button btnYes = view.findViewById(R.id.btnYes);

        // Определение типа сообщения
        switch (type) {
            // Сообщение об успешном выполнении действии
            case 0:
                // Each case pairs a title with a matching background for the title and for the Yes
                // button, so the two always share one color scheme.
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;

            // Сообщение об ошибке
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;

            // Сообщение о предупреждении
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;

            // Сообщение об ошибке интернет-соединения
            case 3:
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnYes.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // Установка вёрстки диалогового окна
        builder.setView(view);

        // Создание AlertDialog
        final AlertDialog alert = builder.create();

        // Установка слушателей
        btnNo.setOnClickListener(new View.OnClickListener() {
            // No only logs the click and cancels the dialog; nothing is saved, so the promotion
            // stays unaccepted and the screen stays open.
            @Override
            public void onClick(View v) {
                // Запись события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Запись события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Скрытие диалогового окна
                alert.cancel();
            }
        });

        // Yes records participation under three keys, ends the host activity and then cancels the
        // dialog.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Запись события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Запись события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Сохранение данных об участии в акции
                SaveData.save(getActivity(), "eurorepar_key_is_promotion_use", "true");
                // The flag, the accept text and the template are all written before endActivity is
                // called.
                SaveData.save(getActivity(), "eurorepar_key_promotion_text", textAccept);
                // The cast below requires the host activity to be an ActivityPromotion; any other
                // host throws ClassCastException at that point.
                SaveData.save(getActivity(), "eurorepar_key_promotion_text_1\u0441", template1С);

                // Завершение активности
                ((ActivityPromotion) getActivity()).endActivity();

                // Скрытие диалогового окна
                alert.cancel();
            }
        });

        // Установка прозрачного фона для диалогового окна
        if (alert.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own drawing
            // visible around the dialog.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Отображение диалогового окна
        alert.show();
    }

    /**
     * Функция вывода сообщения
     *
     * @param type    тип сообщения: 0 - сообщение об успешном выполнении действии, 1 - сообщение об ошибке, 2 - сообщение о предупреждении, 3 - сообщение об ошибке интернет-соединения
     * @param message сообщение
     */
    private void showMessageBtn(int type, String message) {
        // Инициализация AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Вёрстка
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // Блокировка закрытия диалогового окна
        builder.setCancelable(false);

        final ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);

        // Follows the same type rules as showMessageTwoBtns but with a single OK button, and
        // because the builder is not cancelable, that button is the only way to close it.
        TextView tvTitle = view.findViewById(R.id.tvTitle);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // Загрузка данных
        tvMessage.setText(message);

        ImageView ivIcon = view.findViewById(R.id.ivIcon);

        Button btnOk = view.findViewById(R.id.btnOk);

        // Определение типа сообщения
        switch (type) {
            // Сообщение об успешном выполнении действии
            case 0:
                // Title and OK button styling are paired per type in the same way as in the
                // two-button dialog.
                tvTitle.setText("Успех!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
                break;

            // Сообщение об ошибке
            case 1:
                tvTitle.setText("Ошибка!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_error_button));
                break;

            // Сообщение о предупреждении
            case 2:
                tvTitle.setText("Внимание!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_warning_button));
                break;

            // Сообщение об ошибке интернет-соединения
            case 3:
                tvTitle.setText("Интернет!");
                tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
                btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
                break;
        }

        // Установка вёрстки диалогового окна
        builder.setView(view);

        // Создание AlertDialog
        final AlertDialog alert = builder.create();

        // Установка слушателей
        btnOk.setOnClickListener(new View.OnClickListener() {
            // OK logs the click and cancels; it reports nothing back, so a caller such as
            // checkInternet has already returned by the time the user presses it.
            @Override
            public void onClick(View v) {
                // Запись события в AppMetrica
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);
                // Запись события в MyTarget
                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Скрытие диалогового окна
                alert.cancel();
            }
        });

        // Установка прозрачного фона для диалогового окна
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Отображение диалогового окна
        alert.show();
    }

    /**
     * Returns what Request.isOnline reports for the hosting activity; on false it also shows the
     * type 3 internet dialog, so callers only need to stop on a false result.
     */
    private boolean checkInternet() {
        if (Request.isOnline(getActivity())) return true;
        else {
            // Запуск диалогового окна с сообщением об отсутствии интернета
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
            // loadImage is called only from onCreateView, so after a false result the image is
            // requested again only when the fragment's view is created anew.
            return false;
        }
    }
}
