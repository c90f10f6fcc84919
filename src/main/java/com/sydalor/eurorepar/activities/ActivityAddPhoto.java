/*
 * Lets the user take a camera photo or pick a gallery image through ImagePicker, checks the
 * image's size and orientation, may shrink it and save it again as JPEG on a worker thread, shows
 * it, and returns its URI string to the calling screen. onCreate sets up the toolbar and views and
 * then opens the camera-or-gallery dialog. onActivityResult stores the result in chooseUri.
 * checkBitmapOrientation must run before changeBitmapResolutions, because it sets isYgatie and
 * inSampleSize, which decide whether changeBitmapResolutions downsamples and saveBitmap overwrites
 * the file. Each click handler and the back press first record the same four events with
 * AppMetricaRequest and MyTarget.
 */
package com.sydalor.eurorepar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.SaveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import maes.tech.intentanim.CustomIntent;

/**
 * Implements View.OnClickListener itself, so the Rephoto and Next buttons share the single onClick
 * below, which chooses the action by view id.
 */
public class ActivityAddPhoto extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled in onCreate; used only to decide whether AppMetricaRequest and MyTarget get
     * initialised.
     */
    private Context context;
    private Application application;

    /**
     * llProgress and llData are shown one at a time: startProgress and stopProgress swap their
     * visibility, so the buttons inside llData are hidden while a photo is processed.
     */
    private LinearLayout llProgress, llData;
    private TextView tvProgress;
    private ImageView ivPhoto;
    /**
     * checkBitmapOrientation hides llBtnNext when a check fails and shows both buttons when all
     * checks pass.
     */
    private Button llBtnRephoto, llBtnNext;

    // Фотокамера
    private static final int REQUEST_TAKE_PHOTO = 1943;
    /**
     * Set only by createImageFile; onActivityResult treats an empty string as "no camera file was
     * created" and leaves the screen.
     */
    private String mCurrentPhotoPath = "";
    // Выбранная фотография
    private String chooseUri = "Значение по умолчанию";
    // Переменные для дополнительной обработки фотографий
    private boolean isYgatie = false;
    /**
     * Holds 1, 2 or 4 as chosen by checkBitmapOrientation; it is written on the UI thread and read
     * later by the worker thread in changeBitmapResolutions.
     */
    private int inSampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before addToolbar and initializeUi run, because both look up
        // views with findViewById and would get null otherwise.
        setContentView(R.layout.activity_add_photo);

        // Добавление toolbar
        addToolbar();

        // Контекст приложения
        context = getApplicationContext();
        // Экземпляр, представляющий базовый класс Android, который поддерживает и управляет другими компонентами приложения
        application = getApplication();

        // Проверка на наличие контекста и базового класса
        if (context != null && application != null) {
            // Инициализация AppMetrica
            AppMetricaRequest.init(context, application);
            // Инициализация MyTarget
            MyTarget.init(this);
        }

        // getSupportActionBar returns the toolbar only because addToolbar already called
        // setSupportActionBar; moving this line above addToolbar would make it null.
        getSupportActionBar().setElevation(0);
        // Позволяем оставаться экрану всегда включенным
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Инициализация пользовательского интерфейса
        initializeUi();

        // Сообщение для сдеоать фото, по умолчанию
        showMessagephotogalleryBtn(2, "Сделайте фото или выберите изображение из галереи");
    }

    /**
     * Installs the layout's Toolbar as the action bar, routes its back icon through onBackPressed
     * so that exit also records the click events, and sets the fixed screen title.
     */
    private void addToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Устанавливаем toolbar в качестве панели действий
        setSupportActionBar(toolbar);

        // Кнопка назад
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Остановка текущей Activity
                onBackPressed();
            }
        });

        // Название раздела
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        // The title is hard-coded here rather than taken from a string resource.
        tvTitle.setText("Предпросмотр фото");
    }

    /**
     *  Метод инициализации пользовательского интерфейса
     */
    private void initializeUi() {
        Log.w("ActivityAddPhoto", "initializeUi(): Инициализация пользовательского интерфейса");

        // Основной layout загрузки
        llProgress = findViewById(R.id.llProgress);
        // По умолчанию статус загрузки отключен
        llProgress.setVisibility(View.GONE);

        // TextView для отображения progressBar
        tvProgress = findViewById(R.id.tvProgress);

        // llData holds the preview image and the buttons; it starts visible and llProgress starts
        // hidden.
        llData = findViewById(R.id.llData);
        llData.setVisibility(View.VISIBLE);

        // Для задания изображения
        ivPhoto = findViewById(R.id.ivPhoto);

        // Сделать новую фотографию
        llBtnRephoto = findViewById(R.id.btnRephoto);
        // Перейти к следующему окну каталога
        llBtnNext = findViewById(R.id.btnNext);

        // Both buttons go to this activity's onClick, which dispatches on v.getId().
        llBtnRephoto.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);
    }

    /**
     *  Метод для запуска progressBar
     * @param text        - текст progressBar
     */
    private void startProgress(String text) {
        // Appends "..." to the given text and hides the data area, so the user cannot press Next
        // while the file is still being rewritten.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(text + "...");
        llData.setVisibility(View.GONE);
    }

    /**
     *  Метод для остановки progressBar
     */
    private void stopProgress() {
        // Restores the state set up in initializeUi: progress hidden, preview and buttons visible.
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * Обработчик события нажатия
     * @param v - внутренняя информация об объекте
     */
    @Override
    public void onClick(View v) {
        // Своя метрика added
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Records the same four events as every other handler in this class, before the switch, so
        // clicks on any view id are counted.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        // Получаем информацию по нажатию
        switch (v.getId()) {
            // Перейти на следующую страницу
            case R.id.btnNext:
                finishActivity();
                break;
            // Сделать фотографию или выбрать изображение из галереи
            case R.id.btnRephoto:
                // Opens the same camera-or-gallery dialog that onCreate shows, so the user can
                // replace the current image.
                showMessagephotogalleryBtn(2, "Сделайте фото или выберите изображение из галереи");
                break;
        }
    }

    /**
     *  Метод для отображения диалогового окна с кнопкой (Вариант с одной кнопкой)
     * @param type        - тип диалогового окна 0 - Успешно, 1 - Ошибка, 2 - Внимание, 3 - Интернет
     * @param message     - сообщение
     */
    private void showMessageBtn(int type, String message) {
        // Builds a dialog that cannot be dismissed by back or an outside touch, from
        // alert_dialog_btn. type picks the title text and the title and button drawables; a value
        // outside 0–3 leaves the layout's defaults. The only way out is the OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn,null);
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (type) {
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
        // The dialog is created before the listener is attached so the final local can be captured
        // and cancelled from inside onClick.
        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Своя метрика added
                AppMetricaRequest.addEvent0(ActivityAddPhoto.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAddPhoto.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAddPhoto.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAddPhoto.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Closes the dialog; nothing else happens, so the screen state set by the caller,
                // such as a hidden Next button, stays as it is.
                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null) {
            // A transparent window background lets only the inflated layout's own background show
            // around the dialog content.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();

    }

    /**
     * Метод для отображения диалогового окна с кнопкой (Сделать фотo или выбрать изображение из галереи)
     * @param type       - тип диалогового окна 0 - Успешно, 1 - Ошибка, 2 - Внимание, 3 - Интернет
     * @param message    - сообщение
     */
    private void showMessagephotogalleryBtn(int type, String message) {
        // Same construction as showMessageBtn, using the alert_dialog_gallery_photo_btn layout,
        // plus two clickable rows: one launches ImagePicker in camera-only mode and one in
        // gallery-only mode. The chosen image comes back through onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_gallery_photo_btn,null);
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        LinearLayout doPhotolinearLayout = view.findViewById(R.id.llDoPhoto);
        LinearLayout doGalerylinearLayout = view.findViewById(R.id.llDoGalary);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (type) {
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
        final AlertDialog alertDialog = builder.create();

        // Each row starts the picker and then cancels the dialog; the picker screen opens over
        // this activity, and its result is what drives the rest of the flow.
        doPhotolinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Своя метрика added
                AppMetricaRequest.addEvent0(ActivityAddPhoto.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAddPhoto.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAddPhoto.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAddPhoto.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Сделать фотографию
                ImagePicker.with(ActivityAddPhoto.this)
                        .cameraOnly()
                        .start();

                // The dialog is cancelled after start() so it is gone when the user returns from
                // the camera.
                alertDialog.cancel();
            }
        });

        // Gallery-only mode of the same picker; its result is handled by the same onActivityResult
        // branch as the camera row.
        doGalerylinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Своя метрика added
                AppMetricaRequest.addEvent0(ActivityAddPhoto.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAddPhoto.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAddPhoto.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAddPhoto.this, MyTarget.ALL_CLICK_TO_VIEW);

                // Выбор картинки из галереи
                ImagePicker.with(ActivityAddPhoto.this)
                        .galleryOnly()	//User can only select image from Gallery
                        .start();

                alertDialog.cancel();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Своя метрика added
                AppMetricaRequest.addEvent0(ActivityAddPhoto.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityAddPhoto.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityAddPhoto.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityAddPhoto.this, MyTarget.ALL_CLICK_TO_VIEW);

                // If no image has ever been chosen, chooseUri still holds its initial value, and
                // OK leaves the screen. After a successful pick, OK only closes the dialog and
                // keeps the current photo.
                if (chooseUri.equals("Значение по умолчанию")) {
                    onBackPressed();
                }
                alertDialog.cancel();
            }
        });
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();

    }

    /**
     *  Обработчик события нажатия на кнопку назад
     */
    @Override
    public void onBackPressed() {
        // Своя метрика added
        AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // The toolbar back icon, the system back key and the failure paths in onActivityResult and
        // the dialog all come through here, so each of those exits records these events. The slide
        // animation is applied after super.onBackPressed has started finishing the activity.
        AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);

        // Вызов нажатия кнопки в super
        super.onBackPressed();
        // Анимация Intent
        CustomIntent.customType(ActivityAddPhoto.this, "right-to-left");

    }

    /**
     * Метод для возвращения данных в предыдущий Activity
     */
    public void finishActivity() {
        // The caller receives result code 100, not RESULT_OK, with the URI string under the extra
        // key "chooseUri". Code that reads this result must check for 100.
        Intent intent = new Intent();
        intent.putExtra("chooseUri", chooseUri);
        setResult(100, intent);
        finish();

        // The transition animation is set after finish() so it applies to the closing of this
        // activity.
        CustomIntent.customType(ActivityAddPhoto.this, "right-to-left");
    }

    /*
     * Метод для создания фотографии камерой телефона
     */
    private void dispatchTakePictureIntent() {
        // Launches the system camera with EXTRA_OUTPUT pointing at a FileProvider URI for a new
        // file, so the camera writes the full-size image there. If no camera app resolves or the
        // file cannot be created, nothing is launched.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Убедимся, что есть камера, чтобы обработать намерение
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Файл, в который должна идти фотография
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Ошибка при создании файла
            }
            // Продолжите только в том случае, если файл был успешно создан
            if (photoFile != null) {
                // The authority string must match the FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.sydalor.eurorepar.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result returns to onActivityResult with REQUEST_TAKE_PHOTO and is read from
                // mCurrentPhotoPath, not from the returned Intent.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }

    }

    /*
     * Метод, который создает файл для фотографии
     */
    private File createImageFile() throws IOException {
        // Создаем имя файла изображения
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp has one-second resolution; createTempFile still inserts its own unique
        // part between prefix and suffix, so two photos in the same second get different names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app-specific external Pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Сохраняем файл: путь для использования с намерениями ACTION_VIEW
        mCurrentPhotoPath = image.getAbsolutePath();
        // mCurrentPhotoPath has already been set to this file's absolute path, which the
        // REQUEST_TAKE_PHOTO branch of onActivityResult later checks.
        return image;
    }

    /**
     * Обработчик события создания Интента для получения фотографии
     * @param requestCode - код запроса
     * @param resultCode - код результата
     * @param data - выбранный Uri
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request-code branches run the same pipeline: store chooseUri, run
        // checkBitmapOrientation on the UI thread, then changeBitmapResolutions on a new thread,
        // then stopProgress and show the image back on the UI thread.
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than REQUEST_TAKE_PHOTO, including the ImagePicker results, is
        // read as a picked image whose URI is in data.getData().
        if (requestCode != REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                chooseUri = uri.toString();
                // Обновляем загруженную картинку
                if (checkBitmapOrientation(chooseUri)) {
                    // The image is processed and shown whether or not the checks pass; on failure
                    // checkBitmapOrientation has already hidden Next and opened the error dialog.
                    startProgress("Обработка фото");
                    // Decoding and re-encoding run off the main thread; runOnUiThread is needed
                    // because views may only be changed on the UI thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            changeBitmapResolutions(chooseUri);
                            // Обновляем UI внутри потока
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopProgress();
                                    ivPhoto.setImageURI(Uri.parse(chooseUri));
                                }
                            });
                        }
                    });
                    thread.start();
                    Log.w("Через гугл метод, новый chooseUri", chooseUri);
                } else {
                    startProgress("Обработка фото");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            changeBitmapResolutions(chooseUri);
                            // Обновляем UI внутри потока
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopProgress();
                                    ivPhoto.setImageURI(Uri.parse(chooseUri));
                                }
                            });
                        }
                    });
                    thread.start();
                }
            } else {
                // A cancelled picker closes the screen only when nothing has been chosen before;
                // otherwise the previous photo stays on screen.
                if (chooseUri.equals("Значение по умолчанию")) {
                    onBackPressed();
                }
            }
        }
        // This is a separate if, not an else; the two conditions exclude each other, so only one
        // branch runs per result.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // Проверка результата
            if (resultCode == Activity.RESULT_OK) {
                // Если результата нет или они равны нулю. Значит что-то пошло не 
                // так, видимо неожиданно закрылась камера или проблемы на уровне телефона.
                if (mCurrentPhotoPath.equals("")) {
                    // An empty path means createImageFile never ran, so there is no file to read.
                    onBackPressed();
                } else {
                    // A missing or empty file means the camera returned OK without writing the
                    // image, and both cases leave the screen.
                    File file = (new File(mCurrentPhotoPath));
                    if (file.exists()) {
                        Log.w("ActivityAddPhoto", "File to bytes: " + getFileSizeBytes(file));
                        
                        // getFileSizeBytes returns a decimal string, so "0" matches only a
                        // zero-length file.
                        if (getFileSizeBytes(file).equals("0")) {
                            onBackPressed();
                        } else {
                            File file2 = new File(mCurrentPhotoPath);
                            Uri uri = Uri.fromFile(file2);
                            chooseUri = uri.toString();
                            // Обновляем загруженную картинку
                            if (checkBitmapOrientation(chooseUri)) {
                                startProgress("Обработка фото");
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeBitmapResolutions(chooseUri);
                                        // Обновляем UI внутри потока
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                stopProgress();
                                                ivPhoto.setImageURI(Uri.parse(chooseUri));
                                            }
                                        });
                                    }
                                });
                                thread.start();
                                Log.w("Через гугл метод, новый chooseUri", chooseUri);
                            } else {
                                startProgress("Обработка фото");
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeBitmapResolutions(chooseUri);
                                        // Обновляем UI внутри потока
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                stopProgress();
                                                ivPhoto.setImageURI(Uri.parse(chooseUri));
                                            }
                                        });
                                    }
                                });
                                thread.start();
                            }
                        }
                    } else {
                        onBackPressed();
                    }
                }
            } else {
                // Same rule as the picker branch: a cancelled camera closes the screen only if no
                // image was chosen earlier.
                if (chooseUri.equals("Значение по умолчанию")) {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Метод получения размера файла в мегабайтах
     * @param file - файл изображения
     */
    private static String getFileSizeMegaBytes(File file) {
        // Divides as a double, so 3145728 bytes gives "3.0 mb".
        return (double) file.length() / (1024 * 1024) + " mb";
    }

    /**
     * Метод получения размера файла в килобайтах
     * @param file - файл изображения
     */
    private static String getFileSizeKiloBytes(File file) {
        // Example: 1536 bytes gives "1.5 kb".
        return (double) file.length() / 1024 + " kb";
    }

    /**
     * Метод получения размера файла в байтах
     * @param file - файл изображения
     */
    private static String getFileSizeBytes(File file) {
        // File.length() returns 0 for a file that does not exist, so "0" here covers both a
        // missing file and an empty one.
        return file.length() + "";
    }

    /**
     * Метод проверки ориентации изображения. Если картинка будет слишко большой, нужно пользователю об этом сказать
     * @param path - путь
     */
    private boolean checkBitmapOrientation(String path) {
        // Reads only the image header and sets the downsampling fields, then checks the image. It
        // returns false for portrait images (height greater than width), for images under 1000 px
        // wide or 500 px high, and on IOException; otherwise it returns true. The fields are set
        // before these checks, so they change even when false is returned.
        try {
            InputStream input = getContentResolver().openInputStream(Uri.parse(path));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels. If
            // decoding fails, both stay -1, so the minimum-size check below rejects the image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input , null, options);
            input.close();

            int width = options.outWidth;
            int height = options.outHeight;
            Log.w("ActivityAddPhoto", "Width = " + width);
            Log.w("ActivityAddPhoto", "Height = " + height );

            // Examples: 4608x3456 gives inSampleSize 4, because a side exceeds 4000. 3000x2000
            // gives 2, because it is not over 4000 and not within 2000 on both sides. 1920x1080
            // gives 1, and changeBitmapResolutions leaves the file untouched.
            if (width > 4000 || height > 4000) {
                // Если разрешение больше 4000, уменьшаем в 4 раза
                isYgatie = true;
                inSampleSize = 4;
            } else if (width <= 2000 && height <= 2000) {
                // Иначе оставляем изображение с исходным разрешением
                isYgatie = false;
                inSampleSize = 1;
            } else {
                // Если разрешение больше 2000, уменьшаем в 2 раза
                isYgatie = true;
                inSampleSize = 2;
            }

            // Only height strictly greater than width is rejected, so a square image passes this
            // check.
            if (height > width) {
                llBtnNext.setVisibility(View.GONE);
                showMessageBtn(1, "Все фотографии должны быть выполнены в горизонтальной ориентации камеры");
                return false;
            }

            // Example: 1200x400 fails on height; 1000x600 fails because the width must be at least
            // 1000.
            if (width < 1000 || height < 500) {
                llBtnNext.setVisibility(View.GONE);
                showMessageBtn(1, "Изображение маленького разрешения, нужно что бы было больше 1000 пикселей по ширине и больше 500 пикселей по высоте");
                return false;
            } else {
                llBtnRephoto.setVisibility(View.VISIBLE);
                llBtnNext.setVisibility(View.VISIBLE);
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
            llBtnNext.setVisibility(View.GONE);
            showMessageBtn(1, "Возникли проблемы при фотографировании, сделайте фотографию еще раз");
            return false;
        }
    }

    /**
     * Метод для изменения разрешения изображения, становлее будет отображаться
     * @param saveUri - сохраняемый uri
     */
    private void changeBitmapResolutions(String saveUri) {
        // Режим уменьшения разрешений изображения,
        //  становлее будет отображаться
        if (isYgatie) {
            // Runs only when checkBitmapOrientation set isYgatie. A 4608x3456 source with
            // inSampleSize 4 decodes to about 1152x864. It is called from a worker thread and
            // reads the two fields set earlier on the UI thread.
            Bitmap bitmap = null;
            try {
                InputStream input = getContentResolver().openInputStream(Uri.parse(saveUri));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeStream returns null if decoding fails; getWidth then throws, the catch
                // below handles it, and nothing is saved.
                bitmap = BitmapFactory.decodeStream(input , null, options);
                input.close();

                // Проверка выходного изображения
                Log.w("ActivityAddPhoto", "*** Итоговое разрешение изображения");
                Log.w("ActivityAddPhoto", "Ширина: " + bitmap.getWidth() + " пикселей");
                Log.w("ActivityAddPhoto", "Высота: " + bitmap.getHeight() + " пикселей");

                // Сохранение загруженного изображения
                saveBitmap(saveUri, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Метод для сохранения Bitmap
     * @param saveUri - сохраняемый uri
     * @param photo   - фотография
     */
    private void saveBitmap(String saveUri, Bitmap photo) {
        // Does nothing when either argument is null, so chooseUri stays unchanged.
        if (saveUri != null && photo != null) {
            Log.w("ActivityAddPhoto", "saveBitmap(): Сохранение картинки saveBitmap");
            Log.w("ActivityAddPhoto", "Uri.parse(saveUri): " + Uri.parse(saveUri));
            Log.w("ActivityAddPhoto", "Uri.parse(saveUri).getPath(): " + Uri.parse(saveUri).getPath());

            Log.w("ActivityAddPhoto", "Ширина saveBitmap: " + photo.getWidth() + " пикселей");
            Log.w("ActivityAddPhoto", "Высота saveBitmap: " + photo.getHeight() + " пикселей");
            try {
                // Перезаписываем файл по пути из uri в формате JPEG
                File file = (new File(String.valueOf(Uri.parse(saveUri).getPath())));
                Uri uri = Uri.fromFile(file);
                FileOutputStream fOut = new FileOutputStream(String.valueOf(file));
                photo.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                fOut.flush();
                fOut.close();

                // This assignment runs on the worker thread before runOnUiThread is posted, so the
                // UI callback that shows the image sees the new value. If writing throws,
                // chooseUri keeps its previous value.
                chooseUri = uri.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Метод для обдъединения изображения и текста в 1 изображение
     */
    private Bitmap obedenitBitmap() {
        // Loads the whole image, stacks the text strip from createBlackBitmap beneath it with
        // mergeMultiple, and overwrites the image through saveBitmap. It returns null if loading
        // fails or if the merge throws, for example when the strip could not be built.
        Bitmap bitmap = null;
        try {
            Bitmap stamp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(chooseUri));

            if (stamp != null) {
                bitmap = mergeMultiple(new Bitmap[]{stamp, createBlackBitmap()});
                saveBitmap(chooseUri, bitmap);
                return bitmap;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Метод для создания черного фона для текста
     */
    private Bitmap createBlackBitmap() {
        Bitmap bitmap = null;
        try {
            InputStream input = getContentResolver().openInputStream(Uri.parse(chooseUri));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input , null, options);
            input.close();

            int width = options.outWidth;
            int height = options.outHeight;

            // The strip is as wide as the image and a quarter of its height, using integer
            // division: a 2000x1500 image gives a 2000x375 strip. Only the header is decoded to
            // get these sizes.
            bitmap = Bitmap.createBitmap(width, height / 4, Bitmap.Config.ARGB_8888);
            // Черный фон
            bitmap.eraseColor(Color.BLACK);

            ArrayList<String> list = new ArrayList<>();
            // Both values come from SaveData.load.
            list.add(SaveData.load(this, "eurorepar_key_device_name") + ", " +
                     SaveData.load(this, "eurorepar_key_device_name"));

            return drawTextToBitmap(bitmap, list);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Метод для записи текста в картинку
     * @param mBitmap исходное изображение
     * @param list    строки текста, которые будут нарисованы
     */
    private Bitmap drawTextToBitmap(Bitmap mBitmap, ArrayList<String> list) {
        Resources resources = getApplicationContext().getResources();
        float scale = resources.getDisplayMetrics().density;

        // A bitmap can report a null config; ARGB_8888 is used then, because Bitmap.copy needs a
        // non-null config.
        Bitmap.Config bitmapConfig = mBitmap.getConfig();
        // Установка конфигурации растрового изображения как null, результаты в ошибке времени выполнения
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Возьмите mutable растровой копии растровой картинки, как растровая карта невозможно
        // рисовать на
        mBitmap = mBitmap.copy(bitmapConfig, true);

        // The Canvas draws on the mutable copy made just above, so the bitmap that was passed in
        // stays unchanged.
        Canvas canvas = new Canvas(mBitmap);

        // The text size scales with width: 1600 px wide gives 60 px text, and 2000 px gives 75.
        int pixels = (int) ((float) mBitmap.getWidth() / 1600f * 60f);

        Typeface typeface = ResourcesCompat.getFont(this, R.font.roboto_regular);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(Color.GRAY);
        paint.setTextSize(pixels);
        // Draws a white shadow 3 px right and 3 px down under the gray text.
        paint.setShadowLayer(1f, 3f, 3f, Color.WHITE);

        for (int i = 0; i < list.size(); i++) {

            // Получить ограничительную рамку
            Rect bounds = new Rect();
            paint.getTextBounds(list.get(i), 0, list.get(i).length(), bounds);

            // Получите данные
            int x = (mBitmap.getWidth() - bounds.width()) / 2;
            int y = (mBitmap.getHeight() + bounds.height()) / 4 * (i + 2);

            canvas.drawText(list.get(i), x, y, paint);

        }

        return mBitmap;
    }

    /**
     * Метод для соединения двух изображений
     * @param bitmaps - массив растровых изображений
     */
    private Bitmap mergeMultiple(Bitmap[] bitmaps) {
        // Stacks the first bitmap above the second: the result is as wide as the first bitmap and
        // as tall as both together. 2000x1500 plus 2000x375 gives 2000x1875. The array needs at
        // least two elements, and any part of the second bitmap wider than the first is cut off.
        Bitmap result = Bitmap.createBitmap(bitmaps[0].getWidth(), bitmaps[0].getHeight() + bitmaps[1].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmaps[0], 0, 0, paint);
        // The second bitmap starts at y equal to the first bitmap's height, directly under it with
        // no gap.
        canvas.drawBitmap(bitmaps[1], 0f, bitmaps[0].getHeight(), paint);

        return result;
    }
}
