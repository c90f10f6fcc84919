/*
 * Hosts the app's main screen: a toolbar, a side drawer of navigation entries, and one fragment
 * container whose content changes with the chosen entry. A drawer click records the clicked view,
 * logs analytics events, retitles the toolbar, shows a FragmentExample placeholder and closes the
 * drawer. The real screen is built in openChooseFragment only once onDrawerClosed fires, gated by
 * isAfterMenuClick. On start the activity asks for permissions and then runs a chain of background
 * requests: version check, then a one-time gift or the notification load, then a count of unseen
 * notifications for the toolbar badge. The steps share one ItemRequest, and each step starts from
 * the previous step's parse.
 */
package com.sydalor.eurorepar.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.api.SaveData;
import com.sydalor.eurorepar.fragments.FragmentAboutAs;
import com.sydalor.eurorepar.fragments.FragmentBonusCard;
import com.sydalor.eurorepar.fragments.FragmentCustomer;
import com.sydalor.eurorepar.fragments.FragmentDop;
import com.sydalor.eurorepar.fragments.FragmentExample;
import com.sydalor.eurorepar.fragments.FragmentGarage;
import com.sydalor.eurorepar.fragments.FragmentMap;
import com.sydalor.eurorepar.fragments.FragmentNotificationHystory;
import com.sydalor.eurorepar.fragments.FragmentPersonalData;
import com.sydalor.eurorepar.fragments.FragmentQuestions;
import com.sydalor.eurorepar.fragments.FragmentRepair;
import com.sydalor.eurorepar.fragments.FragmentTo;
import com.sydalor.eurorepar.items.ItemBonusCard;
import com.sydalor.eurorepar.items.ItemNotificationHystory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMainMenu2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application context and Application object, used only to initialise AppMetricaRequest in
     * onCreate.
     */
    private Context context;
    private Application applicatiion;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private ImageView ivToolbar;
    private TextView tvToolbarSubTitle;
    private RelativeLayout rlNotification;
    private TextView ivNotificationIndicator;
    private TextView tvToolbarMessage;

    private LinearLayout llRepair, llTo, llDop, llProfile, llBonusCard, llGarage, llCustomer, llSos, llNotificationHystory, llMapSto, llQuestions, llAboutUs;
    private ImageView ivTelegram, ivWhatsapp;

    /**
     * The drawer view clicked last. onClick stores it and openChooseFragment reads its id after
     * the drawer has closed, so the two must stay in step.
     */
    private View viewChooseFragment;
    private final int REQUEST_CODE_PERMISSION = 5634;
    /**
     * Time in milliseconds of the last back press made while the drawer was closed. It is static,
     * so every instance of this activity in the process shares it.
     */
    private static long back_pressed;

    /**
     * Shared carrier for the current request's name, URL, parameters and answer. A worker thread
     * fills it and the matching parse method reads it on the UI thread. onCreate replaces this
     * empty instance before any request runs.
     */
    private ItemRequest itemRequest = new ItemRequest("","");
    /**
     * Set by onClick just before it closes the drawer and cleared by openChooseFragment. Drawer
     * closes from other causes, such as a swipe, therefore build no new screen.
     */
    private boolean isAfterMenuClick = false;

    /**
     * Notifications from the last non-empty server answer. checkNotificationHystory marks each one
     * seen or unseen against the saved history.
     */
    private ArrayList<ItemNotificationHystory> itemsNotificationHystory = new ArrayList<>();
    /**
     * Number of fetched notifications whose id is absent from the saved history. It is shown as
     * text on ivNotificationIndicator.
     */
    private int newNotificationCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: each gets the toolbar subtitle from this activity before it
        // is shown, and createNavigationView() opens the first screen anew.
        super.onCreate(null);
        // The layout must be set before addToolbar, because addToolbar looks up the toolbar and
        // its child views in this layout.
        setContentView(R.layout.activity_main_menu_2);

        addToolbar();
        // Must follow addToolbar, since it uses the toolbar views that addToolbar assigns.
        resetUiOnFragment();

        context = getApplicationContext();
        applicatiion = getApplication();
        // The analytics helpers are initialised only when both objects are non-null. Later
        // addEvent calls then run against whatever state those helpers keep.
        if (context != null && applicatiion!=null){
            AppMetricaRequest.init(context, applicatiion);
            MyTarget.init(this);
        }

        // Non-null here because addToolbar has already installed the toolbar with
        // setSupportActionBar.
        getSupportActionBar().setElevation(0f);

        // Keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs after addToolbar because it writes the first screen's title and subtitle into the
        // toolbar views.
        createNavigationView();

        // Label used in the request log that itemRequest.getAllData() returns for every request in
        // the startup chain.
        itemRequest = new ItemRequest("Eurorepar", "Главное меню (ActivityMainMenu2)");

        // The request covers the whole list whenever any single permission is missing. This branch
        // mirrors the two branches of checkAllPermission, so the check and the request agree on
        // each SDK level.
        if (!checkAllPermission()) {
            // Only from SDK level S_V2 upward does the list include POST_NOTIFICATIONS. Below that
            // level the same list is sent without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{
                        WAKE_LOCK,
                        POST_NOTIFICATIONS,
                        READ_PHONE_STATE,
                        CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        ACCESS_NETWORK_STATE,
                        ACCESS_WIFI_STATE,
                        INTERNET,
                        ACCESS_COARSE_LOCATION,
                        ACCESS_FINE_LOCATION
                }, REQUEST_CODE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        WAKE_LOCK,
                        READ_PHONE_STATE,
                        CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        ACCESS_NETWORK_STATE,
                        ACCESS_WIFI_STATE,
                        INTERNET,
                        ACCESS_COARSE_LOCATION,
                        ACCESS_FINE_LOCATION
                }, REQUEST_CODE_PERMISSION);
            }
        }

        // Starts the startup request chain. It runs at the end of onCreate, after itemRequest has
        // been set up.
        checkAppVersion();
    }

    /**
     * Binds the toolbar views into fields and hides the optional ones: the image, the subtitle,
     * the notification bell, the badge and the message line. Each screen later turns its own
     * pieces back on.
     */
    private void addToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        ivToolbar = toolbar.findViewById(R.id.ivToolbar);
        ivToolbar.setVisibility(View.GONE);
        tvToolbarSubTitle = toolbar.findViewById(R.id.tvToolbarSubTitle);
        tvToolbarSubTitle.setVisibility(View.INVISIBLE);
        rlNotification = toolbar.findViewById(R.id.rlNotification);
        rlNotification.setVisibility(View.GONE);
        // Tapping the bell hides the badge first and then swaps in the notification history screen
        // directly, without going through the drawer.
        rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivNotificationIndicator.setVisibility(View.GONE);
                openNotification();
            }
        });
        // Assigned after the listener above is attached. The listener reads the field only when
        // clicked, by which time it has been set.
        ivNotificationIndicator = toolbar.findViewById(R.id.ivNotificationIndicator);
        ivNotificationIndicator.setVisibility(View.GONE);
        tvToolbarMessage = toolbar.findViewById(R.id.tvToolbarMessage);
        // tvToolbarMessage gets new text on every screen change, but only this line sets its
        // visibility in this class, and it sets it to GONE.
        tvToolbarMessage.setVisibility(View.GONE);

        ImageView ivShowDrawerLayout = toolbar.findViewById(R.id.ivShowDrawerLayout);
        // The drawer opens from this toolbar icon. The layout's own hamburger indicator is not
        // used for that here.
        ivShowDrawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Returns the toolbar to a baseline: image gone, subtitle showing ". . ." but invisible, bell
     * gone. Each caller then re-enables what its screen needs. The placeholder text stays until
     * the fragment that received the subtitle view writes its count.
     */
    private void resetUiOnFragment() {
        ivToolbar.setVisibility(View.GONE);
        tvToolbarSubTitle.setText(". . .");
        tvToolbarSubTitle.setVisibility(View.INVISIBLE);
        rlNotification.setVisibility(View.GONE);
    }

    /**
     * Wires the drawer and its entries, then opens the first screen. The entries are views inside
     * the navigation header rather than menu items, which is why each gets a click listener to
     * this activity.
     */
    private void createNavigationView() {
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        // Passing null keeps each icon's own colours instead of tinting them all with one colour.
        navigationView.setItemIconTintList(null);
        // Keeps the navigation view above the content in the drawer layout, so it receives the
        // touches.
        navigationView.bringToFront();

        // onDrawerClosed runs on every close, whether from a swipe, the back key or onClick.
        // openChooseFragment does nothing unless isAfterMenuClick is set.
        toggle = new ActionBarDrawerToggle(ActivityMainMenu2.this, drawerLayout, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                super.onDrawerClosed(drawerView);
                openChooseFragment();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's indicator with whether the drawer is currently open.
        toggle.syncState();

        // Header view index 0 holds every navigation entry, the two messenger icons included.
        View headerView = navigationView.getHeaderView(0);
        llRepair = headerView.findViewById(R.id.llRepair);
        llRepair.setOnClickListener(this);
        llTo = headerView.findViewById(R.id.llTo);
        llTo.setOnClickListener(this);
        llDop = headerView.findViewById(R.id.llDop);
        llDop.setOnClickListener(this);
        llProfile = headerView.findViewById(R.id.llProfile);
        llProfile.setOnClickListener(this);
        llBonusCard = headerView.findViewById(R.id.llBonusCard);
        llBonusCard.setOnClickListener(this);
        llGarage = headerView.findViewById(R.id.llGarage);
        llGarage.setOnClickListener(this);
        llCustomer = headerView.findViewById(R.id.llCustomer);
        llCustomer.setOnClickListener(this);
        llSos = headerView.findViewById(R.id.llSos);
        llSos.setOnClickListener(this);
        ivTelegram = headerView.findViewById(R.id.ivTelegram);
        ivTelegram.setOnClickListener(this);
        ivWhatsapp = headerView.findViewById(R.id.ivWhatsapp);
        ivWhatsapp.setOnClickListener(this);
        llNotificationHystory = headerView.findViewById(R.id.llNotificationHystory);
        llNotificationHystory.setOnClickListener(this);
        llMapSto = headerView.findViewById(R.id.llMapSto);
        llMapSto.setOnClickListener(this);
        llQuestions = headerView.findViewById(R.id.llQuestions);
        llQuestions.setOnClickListener(this);
        llAboutUs = headerView.findViewById(R.id.llAboutUs);
        llAboutUs.setOnClickListener(this);

        // Picks the first screen: the garage when the value saved under "eurorepar_key_all_cars"
        // equals "false", and the repair screen otherwise. The garage path also logs the same
        // garage events that openGarage and the garage drawer entry log.
        if (SaveData.load(this, "eurorepar_key_all_cars").equals("false")) {
            AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.GARAGE_400);
            AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_GARAGE_400);
            MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.GARAGE_400);
            MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_GARAGE_400);

            tvToolbarTitle.setText("Гараж");
            tvToolbarMessage.setText("Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentGarage fragmentGarage = new FragmentGarage();
            resetUiOnFragment();
            tvToolbarSubTitle.setVisibility(View.VISIBLE);
            // The fragment gets the toolbar's subtitle view directly and writes its count into it.
            // resetUiOnFragment must run before this so the view starts at ". . .".
            fragmentGarage.tvCarCount = tvToolbarSubTitle;
            // commit() is asynchronous: the fragment is attached after onCreate returns, not
            // within this line.
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentGarage).commit();
        } else {
            tvToolbarTitle.setText("Записаться на ремонт");
            tvToolbarMessage.setText("Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentRepair fragmentRepair = new FragmentRepair();
            resetUiOnFragment();
            tvToolbarSubTitle.setVisibility(View.VISIBLE);
            // The notification bell is visible only on the repair screen. The other screens leave
            // it hidden through resetUiOnFragment.
            rlNotification.setVisibility(View.VISIBLE);
            fragmentRepair.tvCarCount = tvToolbarSubTitle;
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentRepair).commit();
        }
    }

    /**
     * Shows the notification history screen straight away, with no placeholder step. Its count
     * goes into the subtitle view through the fragment's tvCustomerCount field. Called from the
     * bell's click listener.
     */
    public void openNotification() {
        tvToolbarTitle.setText("Уведомления");
        tvToolbarMessage.setText("Уведомления Уведомления Уведомления Уведомления Уведомления Уведомления");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentNotificationHystory fragmentNotificationHystory = new FragmentNotificationHystory();
        resetUiOnFragment();
        tvToolbarSubTitle.setVisibility(View.VISIBLE);
        fragmentNotificationHystory.tvCustomerCount = tvToolbarSubTitle;
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentNotificationHystory).commit();
    }

    /**
     * Public path to the garage screen. It logs the same four garage events and sets the same
     * toolbar state as the garage branch of createNavigationView, without going through the
     * drawer.
     */
    public void openGarage () {
        AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.GARAGE_400);
        AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_GARAGE_400);
        MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.GARAGE_400);
        MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_GARAGE_400);

        tvToolbarTitle.setText("Гараж");
        tvToolbarMessage.setText("Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentGarage fragmentGarage= new FragmentGarage();
        resetUiOnFragment();
        tvToolbarSubTitle.setVisibility(View.VISIBLE);
        fragmentGarage.tvCarCount = tvToolbarSubTitle;
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentGarage).commit();
    }

    /**
     * Drawer click handler, the first of two steps. It records the view, logs events, sets the
     * toolbar state and shows a placeholder now; the real screen comes later from
     * openChooseFragment. The toolbar texts set here are overwritten there, so the two switch
     * statements should be kept in step.
     */
    @Override
    public void onClick(View view) {
        viewChooseFragment = view;
        boolean isExampleFragment = false;

        // Every drawer click logs the generic view event to both analytics helpers. Some entries
        // then add their own event below.
        AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);

        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (viewChooseFragment.getId()) {
            case R.id.llRepair:
                tvToolbarTitle.setText("Записаться на ремонт");
                tvToolbarMessage.setText("Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт");
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                rlNotification.setVisibility(View.VISIBLE);
                break;
            case R.id.llTo:
                tvToolbarTitle.setText("Записаться на ТО");
                tvToolbarMessage.setText("Записаться на ТО Записаться на ТО Записаться на ТО Записаться на ТО Записаться на ТО Записаться на ТО");
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.llDop:
                tvToolbarTitle.setText("Установка доп. оборудования");
                tvToolbarMessage.setText("Установка доп. оборудования Установка доп. оборудования Установка доп. оборудования Установка доп. оборудования");
                // Same pattern for every screen entry: set the title, choose the placeholder,
                // reset the toolbar, then re-show only the subtitle or image that this screen
                // uses.
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.llProfile:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.PROFILE_500);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_PROFILE_500);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.PROFILE_500);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_PROFILE_500);

                tvToolbarTitle.setText("Профиль");
                tvToolbarMessage.setText("Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль");
                isExampleFragment = true;
                resetUiOnFragment();
                // The profile screen shows no subtitle, so only the reset is applied.
                break;
            case R.id.llBonusCard:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CARDS_PR_600);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CARDS_PR_600);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CARDS_PR_600);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CARDS_PR_600);

                tvToolbarTitle.setText("Карты премий");
                tvToolbarMessage.setText("Карты премий Карты премий Карты премий Карты премий Карты премий Карты премий Карты премий");
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.llGarage:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.GARAGE_400);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_GARAGE_400);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.GARAGE_400);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_GARAGE_400);

                tvToolbarTitle.setText("Гараж");
                tvToolbarMessage.setText("Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж");
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.llCustomer:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.PARTNER_700);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_PARTNER_700);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.PARTNER_700);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_PARTNER_700);

                tvToolbarTitle.setText("Контрагенты");
                tvToolbarMessage.setText("Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты");
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            // The call entry and the two messenger icons below leave isExampleFragment false. The
            // current screen stays in place and openChooseFragment only launches an external
            // intent.
            case R.id.llSos:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_CALL);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_CALL);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_CALL);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_CALL);
                break;
            case R.id.ivTelegram:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_MESSAGE);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_MESSAGE);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_MESSAGE);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_MESSAGE);

                break;
            case R.id.ivWhatsapp:
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_MESSAGE);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_MESSAGE);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_MESSAGE);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_MESSAGE);

                break;
            case R.id.llNotificationHystory:
                tvToolbarTitle.setText("Уведомления");
                tvToolbarMessage.setText("Уведомления Уведомления Уведомления Уведомления Уведомления Уведомления");

                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.llAboutUs:
                tvToolbarTitle.setText("О нас");
                tvToolbarMessage.setText("О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас");
                isExampleFragment = true;
                resetUiOnFragment();
                break;
            case R.id.llMapSto:
                tvToolbarTitle.setText("Маршрут до СТО");
                tvToolbarMessage.setText("Маршрут до СТО Маршрут до СТО Маршрут до СТО Маршрут до СТО");
                isExampleFragment = true;
                resetUiOnFragment();
                // The map screen uses the toolbar image instead of the subtitle. GONE also removes
                // the subtitle's space from the layout, unlike INVISIBLE.
                ivToolbar.setVisibility(View.VISIBLE);
                tvToolbarSubTitle.setVisibility(View.GONE);
                break;
            case R.id.llQuestions:
                tvToolbarTitle.setText("Предложить идею");
                tvToolbarMessage.setText("Предложить идею Предложить идею Предложить идею Предложить идею");
                isExampleFragment = true;
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                break;
            // An unknown id still shows the placeholder. openChooseFragment has no branch for it,
            // so the placeholder then stays on screen.
            default:
                isExampleFragment = true;
                break;
        }
        // Set before the drawer closes, so the onDrawerClosed callback that this click causes
        // builds the chosen screen.
        isAfterMenuClick = true;
        if (isExampleFragment) {
            // Placeholder shown while the drawer animates shut. The chosen fragment replaces it
            // from onDrawerClosed.
            FragmentExample example = new FragmentExample();
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, example).commit();
        }

        // The clicked view is inside the open drawer, so this close triggers onDrawerClosed and
        // from there openChooseFragment.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Second step of a drawer click, run from onDrawerClosed. It builds the fragment for the
     * recorded view, passes it the toolbar view it updates, and replaces the placeholder. For the
     * call and messenger entries it starts an external activity instead and leaves the fragment
     * null.
     */
    private void openChooseFragment() {
        if (isAfterMenuClick) {
            // Cleared before the work, so a later close without a new click, such as a swipe, does
            // nothing.
            isAfterMenuClick = false;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = null;
            switch (viewChooseFragment.getId()) {
                case R.id.llRepair:
                    tvToolbarTitle.setText("Записаться на ремонт");
                    tvToolbarMessage.setText("Записаться на ремонт Записаться на ремонт Записаться на ремонт");
                    fragment =  new FragmentRepair();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    rlNotification.setVisibility(View.VISIBLE);
                    ((FragmentRepair)fragment).tvCarCount = tvToolbarSubTitle;
                    break;
                case R.id.llTo:
                    tvToolbarTitle.setText("Записаться на ТО");
                    tvToolbarMessage.setText("Записаться на ТО Записаться на ТО Записаться на ТО");
                    fragment =  new FragmentTo();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentTo)fragment).tvCarCount = tvToolbarSubTitle;
                    break;
                case R.id.llDop:
                    tvToolbarTitle.setText("Установка доп. оборудования");
                    tvToolbarMessage.setText("Установка доп. оборудования Установка доп. оборудования Установка доп. оборудования");
                    fragment =  new FragmentDop();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentDop)fragment).tvCarCount = tvToolbarSubTitle;
                    break;
                case R.id.llProfile:
                    tvToolbarTitle.setText("Профиль");
                    tvToolbarMessage.setText("Профиль Профиль Профиль Профиль");
                    fragment =  new FragmentPersonalData();
                    resetUiOnFragment();
                    break;
                case R.id.llBonusCard:
                    tvToolbarTitle.setText("Карты премий");
                    tvToolbarMessage.setText("Карты премий Карты премий Карты премий Карты премий");
                    fragment =  new FragmentBonusCard();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentBonusCard)fragment).tvBonusCardCount = tvToolbarSubTitle;
                    break;
                case R.id.llGarage:
                    tvToolbarTitle.setText("Гараж");
                    tvToolbarMessage.setText("Гараж Гараж Гараж Гараж Гараж Гараж");
                    fragment =  new FragmentGarage();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentGarage)fragment).tvCarCount = tvToolbarSubTitle;
                    break;
                case R.id.llCustomer:
                    tvToolbarTitle.setText("Контрагенты");
                    tvToolbarMessage.setText("Контрагенты Контрагенты Контрагенты Контрагенты");
                    fragment =  new FragmentCustomer();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentCustomer)fragment).tvCustomerCount = tvToolbarSubTitle;
                    break;
                case R.id.llSos:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "80000000000"));
                    startActivity(callIntent);
                    break;
                case R.id.ivTelegram:
                    // ACTION_VIEW on a web link is resolved by the system to whichever installed
                    // app handles that link, or to a browser.
                    Intent tlgIntent = new Intent(Intent.ACTION_VIEW);
                    tlgIntent.setData(Uri.parse("https://social.example/autoservice"));
                    startActivity(tlgIntent);
                    break;
                case R.id.ivWhatsapp:
                    Intent waIntent = new Intent(Intent.ACTION_VIEW);
                    waIntent.setData(Uri.parse("https://messenger.example/autoservice_biz"));
                    startActivity(waIntent);
                    break;
                case R.id.llNotificationHystory:
                    tvToolbarTitle.setText("Уведомления");
                    tvToolbarMessage.setText("Уведомления Уведомления Уведомления Уведомления");
                    fragment =  new FragmentNotificationHystory();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentNotificationHystory)fragment).tvCustomerCount = tvToolbarSubTitle;
                    break;
                case R.id.llAboutUs:
                    tvToolbarTitle.setText("О нас");
                    tvToolbarMessage.setText("О нас О нас О нас О нас О нас О нас");
                    fragment =  new FragmentAboutAs();
                    resetUiOnFragment();
                    break;
                case R.id.llMapSto:
                    tvToolbarTitle.setText("Маршрут до СТО");
                    tvToolbarMessage.setText("Маршрут до СТО Маршрут до СТО Маршрут до СТО");
                    fragment =  new FragmentMap();
                    resetUiOnFragment();
                    ivToolbar.setVisibility(View.VISIBLE);
                    tvToolbarSubTitle.setVisibility(View.GONE);
                    ((FragmentMap)fragment).ivToolbar = ivToolbar;
                    break;
                case R.id.llQuestions:
                    tvToolbarTitle.setText("Предложить идею");
                    tvToolbarMessage.setText("Предложить идею Предложить идею Предложить идею");
                    fragment =  new FragmentQuestions();
                    resetUiOnFragment();
                    tvToolbarSubTitle.setVisibility(View.VISIBLE);
                    ((FragmentQuestions)fragment).tvCustomerCount = tvToolbarSubTitle;
                    break;
            }
            // Null for the three intent entries. No transaction runs for them, so the screen that
            // was showing before the click stays.
            if (fragment != null) {
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            }
        }
    }

    /**
     * Returns true only when every permission on the list for this SDK level is granted. One
     * denied entry makes it false, and onCreate then requests the whole list again.
     */
    private boolean checkAllPermission() {
        int resultWakeLock, resultReadState, resultCamera;
        int resultReadExternalStorage, resultWriteExternalStorage, resultAccessNetState, resultAccessWiFiState;
        int resultInternet, resultACL, resultAFL;
        // Same threshold as onCreate, so POST_NOTIFICATIONS is checked exactly where it is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            int resultPostNotif;
            resultWakeLock = ContextCompat.checkSelfPermission(this, WAKE_LOCK);
            resultPostNotif = ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS);
            resultReadState = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);
            resultCamera = ContextCompat.checkSelfPermission(this, CAMERA);
            resultReadExternalStorage = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
            resultWriteExternalStorage = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
            resultAccessNetState = ContextCompat.checkSelfPermission(this, ACCESS_NETWORK_STATE);
            resultAccessWiFiState = ContextCompat.checkSelfPermission(this, ACCESS_WIFI_STATE);
            resultInternet = ContextCompat.checkSelfPermission(this, INTERNET);
            resultACL = ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION);
            resultAFL = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);

            return     resultWakeLock == PackageManager.PERMISSION_GRANTED
                    && resultPostNotif == PackageManager.PERMISSION_GRANTED
                    && resultReadState == PackageManager.PERMISSION_GRANTED
                    && resultCamera == PackageManager.PERMISSION_GRANTED
                    && resultReadExternalStorage == PackageManager.PERMISSION_GRANTED
                    && resultWriteExternalStorage == PackageManager.PERMISSION_GRANTED
                    && resultAccessNetState == PackageManager.PERMISSION_GRANTED
                    && resultAccessWiFiState == PackageManager.PERMISSION_GRANTED
                    && resultInternet == PackageManager.PERMISSION_GRANTED
                    && resultACL == PackageManager.PERMISSION_GRANTED
                    && resultAFL == PackageManager.PERMISSION_GRANTED;
        }else {
            resultWakeLock = ContextCompat.checkSelfPermission(this, WAKE_LOCK);
            resultReadState = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);
            resultCamera = ContextCompat.checkSelfPermission(this, CAMERA);
            resultReadExternalStorage = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
            resultWriteExternalStorage = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
            resultAccessNetState = ContextCompat.checkSelfPermission(this, ACCESS_NETWORK_STATE);
            resultAccessWiFiState = ContextCompat.checkSelfPermission(this, ACCESS_WIFI_STATE);
            resultInternet = ContextCompat.checkSelfPermission(this, INTERNET);
            resultACL = ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION);
            resultAFL = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);

            return resultWakeLock == PackageManager.PERMISSION_GRANTED
                    && resultReadState == PackageManager.PERMISSION_GRANTED
                    && resultCamera == PackageManager.PERMISSION_GRANTED
                    && resultReadExternalStorage == PackageManager.PERMISSION_GRANTED
                    && resultWriteExternalStorage == PackageManager.PERMISSION_GRANTED
                    && resultAccessNetState == PackageManager.PERMISSION_GRANTED
                    && resultAccessWiFiState == PackageManager.PERMISSION_GRANTED
                    && resultInternet == PackageManager.PERMISSION_GRANTED
                    && resultACL == PackageManager.PERMISSION_GRANTED
                    && resultAFL == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Back closes an open drawer first. Otherwise it asks for a second press within one second and
     * then sends the task to the background instead of finishing the activity. The generic view
     * event is logged on every press, including those that only close the drawer.
     */
    @Override
    public void onBackPressed() {
        AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
        MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
        // Closing the drawer with back fires onDrawerClosed as well. openChooseFragment ignores it
        // because isAfterMenuClick is false.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

            // Example: first press at t=5000 with back_pressed 0 gives 1000 > 5000, false, so the
            // toast shows and 5000 is stored. A press at t=5600 gives 6000 > 5600, true, so the
            // task moves back. A press at t=6200 instead would give 6000 > 6200, false, and the
            // toast would show again.
            if (back_pressed + 1000 > System.currentTimeMillis()) {
                back_pressed = 0;
                moveTaskToBack(true);
            } else {
                Toast.makeText(this, "Нажмите дважды для закрытия приложения", Toast.LENGTH_SHORT).show();
            }
            // Runs after both branches, so every press made while the drawer is closed starts a
            // new one-second window.
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * First step of the startup chain. When checkInternet is false nothing is sent, and the rest
     * of the chain does not run for this launch.
     */
    private void checkAppVersion() {
        Log.w(ActivityMainMenu2.this.getClass().getSimpleName(), "checkAppVersion(): Проверка версии приложения");
        if (checkInternet()) {
            // The blocking POST runs on a new thread. Only the parse returns to the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Переменные - чтение
                    itemRequest.requestName = "checkAppVersion()";
                    // requestName, requestLog and requestUrl are written on the worker thread into
                    // the shared itemRequest. Only getAllData() in the parse step reads them back.
                    itemRequest.requestLog = "Проверка версии приложения";
                    itemRequest.requestUrl = "https://app.autoservice.example/api.php";

                    // Параметры запроса и Токен
                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("version_client_0", ""));
                    // The token is computed from the parameters already in the list, so it is
                    // appended last. Adding a parameter after it would leave it out of the token
                    // input.
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemRequest.requestParams = params;
                    // Blocks this worker thread until Request.postRequest returns the answer
                    // string.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    // Parsing is posted to the UI thread because it may show a bottom sheet or a
                    // dialog and start the next request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseCheckAppVersion();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Runs on the UI thread with the version-check answer. When the returned version differs from
     * the fixed value, it offers the update sheet and then moves on to the gift step or the
     * notification step.
     */
    private void parseCheckAppVersion() {
        Log.w(ActivityMainMenu2.this.getClass().getSimpleName(), "parseCheckAppVersion(): Проверка версии приложения");
        Log.w(ActivityMainMenu2.this.getClass().getSimpleName(), itemRequest.getAllData());
        // That fixed text is the answer string this class treats as a failed POST. When it
        // matches, the chain stops here.
        if (!itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            try {
                // A non-JSON answer, or a missing "version_client_0" key, throws into the catch
                // below. Neither the gift step nor the notification step runs then.
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String value = jsonObject.getString("version_client_0");
                // Any value other than "25", compared case-insensitively, opens the update sheet.
                // The chain continues either way.
                if ("25".equalsIgnoreCase(value) == false) {
                    bottomSheetUpdate();
                }

                // Единоразовое вознаграждение
                if (SaveData.load(this, "eurorepar_key_present").equals("false")) {
                    getMoney();
                } else {
                    loadNotifications();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the server to apply a one-time gift code to the saved bonus card. The card is rebuilt
     * from the string saved under "eurorepar_key_last_bonus_card_use".
     */
    private void getMoney() {
        Log.w(ActivityMainMenu2.this.getClass().getSimpleName(), "getMoney(): Единоразовое вознаграждение");

        // Built on the UI thread before the worker starts. The worker then only reads its number
        // field.
        ItemBonusCard itemBonusCard = new ItemBonusCard(SaveData.load(this, "eurorepar_key_last_bonus_card_use"));
        if (checkInternet()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Переменные - чтение
                    itemRequest.requestName = "getMoney()";
                    itemRequest.requestLog = "Единоразовое вознаграждение";
                    itemRequest.requestUrl = "https://app.autoservice.example/api.php";

                    // Параметры запроса и Токен
                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("RepayGiftCodeForCard", ""));
                    params.add(new ItemParam("GiftCode", "1STAPPUSE"));
                    params.add(new ItemParam("CardNumber", itemBonusCard.number));
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemRequest.requestParams = params;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseGetMoney();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Shows a success dialog when ResponceStatus is "OK". Whatever status comes back, it marks the
     * gift as handled and continues to the notification load.
     */
    private void parseGetMoney() {
        Log.w(ActivityMainMenu2.this.getClass().getSimpleName(), "parseGetMoney(): Единоразовое вознаграждение");
        Log.w(ActivityMainMenu2.this.getClass().getSimpleName(), itemRequest.getAllData());
        if (!itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            try {
                JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
                String status = jsonObject.getString("ResponceStatus");
                // The equalsIgnoreCase comparison means "ok" or "Ok" count as success too.
                if ("OK".equalsIgnoreCase(status)) {
                    showMessageBtn(0, "Получен подарок в виде 500 р., успешно зачеслен на вашу карту премий");
                }
                // Чтобы еще раз не пробывать отправлять запрос
                SaveData.save(this, "eurorepar_key_present", "true");
                loadNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the notification list for the saved phone number. The log lines in this method and
     * its parse step use FragmentNotificationHystory's class name as their tag.
     */
    private void loadNotifications() {
        Log.w(FragmentNotificationHystory.class.getSimpleName(), "loadNotifications(): Загрузка уведомлений");
        if (checkInternet()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Переменные - чтение
                    itemRequest.requestName = "loadNotifications()";
                    itemRequest.requestLog = "Загрузка уведомлений";
                    itemRequest.requestUrl = "https://app.autoservice.example/push/push_get.php";

                    // Параметры запроса и Токен
                    ArrayList<ItemParam> params = new ArrayList<>();
                    params.add(new ItemParam("topic", "Eurorepar"));
                    params.add(new ItemParam("date", "01.10.2024"));
                    params.add(new ItemParam("phone", SaveData.load(ActivityMainMenu2.this, "eurorepar_key_phone")));
                    // As in the other requests, the token covers topic, date and phone, so it must
                    // stay the last parameter.
                    params.add(new ItemParam("token", Request.findMD5(params)));

                    itemRequest.requestParams = params;
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseLoadNotifications();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Turns the JSON array answer into ItemNotificationHystory entries, then compares them with
     * the saved history to set the badge.
     */
    private void parseLoadNotifications() {
        Log.w(FragmentNotificationHystory.class.getSimpleName(), "parseLoadNotifications(): Загрузка уведомлений");
        Log.w(FragmentNotificationHystory.class.getSimpleName(), itemRequest.getAllData());
        if (!itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            // An empty array skips the whole update. The previous list and the badge stay as they
            // were.
            if (!itemRequest.answerRequest.equals("[]")) {
                try {
                    JSONArray jsonArray = new JSONArray(itemRequest.answerRequest);
                    Log.w("parseNotificationHystory() ", jsonArray.toString());

                    // Cleared before refilling, so a repeated load replaces the list instead of
                    // appending duplicates.
                    itemsNotificationHystory.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every element needs "ID", "DateTime" and "MessageText". One missing key
                        // aborts the loop through the catch, and checkNotificationHystory does not
                        // run.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.w("parseNotificationHystory() " + i, jsonObject.toString());

                        String id = jsonObject.getString("ID");
                        String datetime = jsonObject.getString("DateTime");
                        String messageText = jsonObject.getString("MessageText");

                        // Each entry starts unseen. checkNotificationHystory sets the final value.
                        itemsNotificationHystory.add(new ItemNotificationHystory(id, datetime, messageText, "false"));
                    }
                    checkNotificationHystory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts fetched notifications whose id is not in the saved history and shows that count on
     * the toolbar badge. If no history has been saved, meaning the stored value equals "false",
     * the method returns at once and the badge stays hidden.
     */
    private void checkNotificationHystory() {
        boolean isOldNotification = false;
        ArrayList<ItemNotificationHystory> itemsSaveNotification = new ArrayList<>();

        if (!SaveData.load(this, "eurorepar_key_save_all_notification_hystory").equals("false")) {
            String allNotification = SaveData.load(this, "eurorepar_key_save_all_notification_hystory");

            // Восстанавливаем массив ItemNotificationHystory
            String[] separatedItemSaveNotification = allNotification.split("itemsNotificationHystory");
            for (int i = 0; i < separatedItemSaveNotification.length; i++) {
                itemsSaveNotification.add(new ItemNotificationHystory(separatedItemSaveNotification[i]));
            }
            // Reset on each run, so the badge shows the count from this fetch only.
            newNotificationCount = 0;
            // An empty fetch leaves the badge in whatever state it already had.
            if (itemsNotificationHystory.size() > 0) {
                for (int i = 0; i < itemsNotificationHystory.size(); i++) {
                    isOldNotification = false;
                    for (int j = 0; j < itemsSaveNotification.size(); j++) {
                        // Matching is by id alone. Example: fetched ids 1, 2 and 3 against saved
                        // id 2 give 2 new items, ids 1 and 3 unseen, id 2 seen, and the badge
                        // reads "2".
                        if (itemsNotificationHystory.get(i).id.equals(itemsSaveNotification.get(j).id)) {
                            isOldNotification = true;
                            break;
                        }
                    }
                    if (!isOldNotification) {
                        newNotificationCount++;
                        itemsNotificationHystory.get(i).isSeen = "false";
                    } else {
                        itemsNotificationHystory.get(i).isSeen = "true";
                    }
                }
                // Zero new items hides the badge even if an earlier fetch had shown it.
                if (newNotificationCount == 0) {
                    ivNotificationIndicator.setVisibility(View.GONE);
                } else {
                    ivNotificationIndicator.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the int into text. Passing the bare int to
                    // setText would be read as a string resource id.
                    ivNotificationIndicator.setText(newNotificationCount + "");
                }
            }
        }
    }

    /**
     * Builds and shows the update bottom sheet. It has close and OK controls that dismiss it, and
     * four store links. Every control logs the generic view event to both analytics helpers before
     * acting.
     */
    private void  bottomSheetUpdate() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ActivityMainMenu2.this, R.style.BottomSheetDialogTheme);
        // Inflated with no parent. The sheet takes the view through setContentView below.
        View rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_update, null);

        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
                // The dialog is an effectively final local, so the listener can capture it and
                // close it.
                bottomSheetDialog.dismiss();
            }
        });

        // Each of these four entries opens its link with ACTION_VIEW and leaves the sheet open.
        // Only ivClose and btnOk dismiss it.
        LinearLayout llGooglePlay = rootView.findViewById(R.id.llGooglePlay);
        LinearLayout llRustor = rootView.findViewById(R.id.llRustor);
        LinearLayout llNashstor = rootView.findViewById(R.id.llNashstor);
        LinearLayout llYandexDisk = rootView.findViewById(R.id.llYandexDisk);
        llGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.eurorepar"));
                startActivity(googlePlayIntent);
            }
        });
        llRustor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
                Intent rustorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru/catalog/app/com.sydalor.eurorepar"));
                startActivity(rustorIntent);
            }
        });
        llNashstor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
                Intent nashstorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.nashstore.ru/store/65575bec0a39b215c05d08f4"));
                startActivity(nashstorIntent);
            }
        });
        llYandexDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
                Intent yandexDiskIntent = new Intent(Intent.ACTION_VIEW);
                yandexDiskIntent.setData(Uri.parse("https://files.example/d/app-update"));
                startActivity(yandexDiskIntent);
            }
        });

        // Behaves like ivClose: it logs the event and dismisses the sheet.
        Button btnOk = rootView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMetricaRequest.addEvent0(ActivityMainMenu2.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(ActivityMainMenu2.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
                MyTarget.addEvent(ActivityMainMenu2.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(ActivityMainMenu2.this, MyTarget.ALL_CLICK_TO_VIEW);
                bottomSheetDialog.dismiss();
            }
        });

        // The content must be set before show(), or the sheet would appear without this layout.
        bottomSheetDialog.setContentView(rootView);
        bottomSheetDialog.show();
    }
    /**
     * Shows a dialog with a fixed message that only its OK button can close. code chooses the
     * title and colours: 0 success, 1 error, 2 warning, 3 network. Any other code keeps the title
     * and colours from the layout.
     */
    private void showMessageBtn(int code, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMainMenu2.this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so back and outside taps are ignored. btnOk is the only way out.
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(strMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnOk = view.findViewById(R.id.btnOk);

        switch (code) {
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
        // The dialog is created before the button listener so the listener can capture it as a
        // final local.
        final AlertDialog alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog, and it also fires any cancel listener. None is
                // set here.
                alert.cancel();
            }
        });
        // A ColorDrawable built from 0 is fully transparent, so only the inflated layout's own
        // background shows. getWindow() is checked for null first.
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        alert.show();
    }
    /**
     * Returns the result of Request.isOnline for this activity. Each network step checks it first
     * and skips sending its request when it is false.
     */
    private boolean checkInternet() {
        if (!Request.isOnline(this)) {
            return false;
        } else {
            return true;
        }
    }
}
