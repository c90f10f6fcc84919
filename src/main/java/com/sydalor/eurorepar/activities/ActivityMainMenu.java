/*
 * Runs the main screen: a custom toolbar, a navigation drawer and a fragment container that shows
 * one section at a time. onCreate builds the toolbar first and the drawer second, because the
 * drawer setup selects the first menu item straight away, and that selection writes to the
 * toolbar's text views. Every section change goes through onNavigationItemSelected. It sets the
 * toolbar title and message, hides the subtitle and repaints the menu titles. For the bonus card,
 * garage and customer sections it also hands the toolbar subtitle view to the new fragment, then
 * swaps that fragment into the container. After setup, the activity requests its permission list
 * if any of them is missing.
 */
package com.sydalor.eurorepar.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.classes.CustomTypefaceSpan;
import com.sydalor.eurorepar.fragments.FragmentAboutAs;
import com.sydalor.eurorepar.fragments.FragmentBonusCard;
import com.sydalor.eurorepar.fragments.FragmentCustomer;
import com.sydalor.eurorepar.fragments.FragmentGarage;
import com.sydalor.eurorepar.fragments.FragmentPersonalData;
import com.sydalor.eurorepar.fragments.FragmentRepair;

public class ActivityMainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    /**
     * The menu items are cached once in createNavigationView, so resetAllMenuItemTextColor can
     * restyle them without looking them up on every selection.
     */
    private MenuItem repair;
    private MenuItem personalData;
    private MenuItem bonusCards;
    private MenuItem garage;
    private MenuItem customer;
    private MenuItem sos;
    private MenuItem aboutAs;

    /**
     * Assigned in addToolbar and rewritten on each section change; tvToolbarSubTitle is shared
     * with some fragments, which write their counts into it.
     */
    private TextView tvToolbarTitle;
    private TextView tvToolbarSubTitle;
    private TextView tvToolbarMessage;

    /**
     * Identifies this activity's permission request when the system reports the result back.
     */
    private final int REQUEST_CODE_PERMISSION = 5634;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // Must run before resetUiOnFragment and createNavigationView, since both use the toolbar
        // text views assigned here; calling them first would hit null fields.
        addToolbar();
        resetUiOnFragment();
        // setSupportActionBar in addToolbar has already installed the toolbar, so the action bar
        // is available here.
        getSupportActionBar().setElevation(0);// Убираю тень от action bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// Чтобы не выключался экран
        createNavigationView();
        // Asks for all ten permissions, including any already granted, as soon as at least one of
        // them is not granted.
        if (!checkAllPermission()) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, REQUEST_CODE_PERMISSION);
        }
    }

    private void addToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvToolbarSubTitle = (TextView) toolbar.findViewById(R.id.tvToolbarSubTitle);
        tvToolbarMessage = (TextView) toolbar.findViewById(R.id.tvToolbarMessage);
        // The message view starts hidden, so the text each section writes into it stays invisible
        // unless something shows the view.
        tvToolbarMessage.setVisibility(View.GONE);

        ImageView ivShowDrawerLayout = toolbar.findViewById(R.id.ivShowDrawerLayout);
        // The drawer is opened from this custom image; drawerLayout is only assigned later in
        // createNavigationView, but a click can only arrive after onCreate has finished.
        ivShowDrawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the subtitle's space in the toolbar layout. Sections that
     * show a count make it visible again after calling this.
     */
    private void resetUiOnFragment() {
        tvToolbarSubTitle.setVisibility(View.INVISIBLE);
    }

    private void createNavigationView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);// Pane с навигацией
        // A null tint list keeps each menu icon in its own drawable colors instead of the default
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.bringToFront();
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);// Toggle button
        drawerLayout.addDrawerListener(toggle);// Подключаю слушатель к drawerLayout
        toggle.syncState();// Вызываю метод для синхронизации
        navigationView.setNavigationItemSelectedListener(this);// Обработчик нажатий на пункт меню

        Menu menu = navigationView.getMenu();
        repair = menu.findItem(R.id.repair);
        personalData = menu.findItem(R.id.personalData);
        bonusCards = menu.findItem(R.id.bonusCards);
        garage = menu.findItem(R.id.garage);
        customer = menu.findItem(R.id.customer);
        sos = menu.findItem(R.id.sos);
        aboutAs = menu.findItem(R.id.aboutAs);
        // Checks the first item and calls the selection handler directly, so the first section's
        // fragment and title appear at startup without a tap.
        navigationView.getMenu().getItem(0).setChecked(true);
        onNavigationItemSelected(navigationView.getMenu().getItem(0));
        setTextColorForMenuItem(navigationView.getMenu().getItem(0), R.color.colorBlack);
    }

    /**
     * Covers the whole title with a span in the roboto_black font; only the sos item gets this
     * styling.
     */
    private void applyFontToMenuItem(MenuItem menuItem) {
        Typeface font = ResourcesCompat.getFont(this, R.font.roboto_black);
        SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    /**
     * The title is turned into a plain string before the new span is added, so any earlier spans
     * on it are dropped. The color argument is a color resource id, resolved here through
     * ContextCompat.getColor.
     */
    private void setTextColorForMenuItem(MenuItem menuItem, int color) {
        SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    /**
     * Repaints every item's title black, except sos, which gets colorBtn plus the bold font. The
     * font must be applied after the color: the color step rebuilds the title from plain text and
     * would otherwise drop the font.
     */
    private void resetAllMenuItemTextColor() {
        setTextColorForMenuItem(repair, R.color.colorBlack);
        setTextColorForMenuItem(personalData, R.color.colorBlack);
        setTextColorForMenuItem(bonusCards, R.color.colorBlack);
        setTextColorForMenuItem(garage, R.color.colorBlack);
        setTextColorForMenuItem(customer, R.color.colorBlack);
        setTextColorForMenuItem(sos, R.color.colorBtn);
        applyFontToMenuItem(sos);

        setTextColorForMenuItem(aboutAs, R.color.colorBlack);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.repair:
                tvToolbarTitle.setText("Ремонт");
                tvToolbarMessage.setText("Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт Ремонт");
                fragment = new FragmentRepair();
                resetUiOnFragment();
                resetAllMenuItemTextColor();
                setTextColorForMenuItem(item, R.color.colorBlack);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.personalData:
                tvToolbarTitle.setText("Профиль");
                tvToolbarMessage.setText("Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль Профиль");
                fragment = new FragmentPersonalData();
                resetUiOnFragment();
                resetAllMenuItemTextColor();
                setTextColorForMenuItem(item, R.color.colorBlack);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.bonusCards:
                tvToolbarTitle.setText("Карты премий");
                tvToolbarMessage.setText("Карты премий Карты премий Карты премий Карты премий Карты премий Карты премий Карты премий");
                fragment = new FragmentBonusCard();
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                ((FragmentBonusCard) fragment).tvBonusCardCount = tvToolbarSubTitle;
                resetAllMenuItemTextColor();
                setTextColorForMenuItem(item, R.color.colorBlack);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.garage:
                tvToolbarTitle.setText("Гараж");
                tvToolbarMessage.setText("Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж Гараж");
                fragment = new FragmentGarage();
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                ((FragmentGarage) fragment).tvCarCount = tvToolbarSubTitle;
                resetAllMenuItemTextColor();
                setTextColorForMenuItem(item, R.color.colorBlack);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.customer:
                tvToolbarTitle.setText("Контрагенты");
                tvToolbarMessage.setText("Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты Контрагенты");
                fragment = new FragmentCustomer();
                resetUiOnFragment();
                tvToolbarSubTitle.setVisibility(View.VISIBLE);
                ((FragmentCustomer) fragment).tvCustomerCount = tvToolbarSubTitle;
                resetAllMenuItemTextColor();
                setTextColorForMenuItem(item, R.color.colorBlack);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.sos:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so the user still has to confirm.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000"));
                startActivity(i);
                break;
            case R.id.aboutAs:
                tvToolbarTitle.setText("О нас");
                tvToolbarMessage.setText("О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас О нас");
                fragment = new FragmentAboutAs();
                resetUiOnFragment();
                resetAllMenuItemTextColor();
                setTextColorForMenuItem(item, R.color.colorBlack);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
        }
        // fragment stays null for sos and for any id not matched above, and the current section is
        // kept. replace removes whatever is in the container. The transaction is not put on the
        // back stack, so Back does not return to the previous section.
        if (fragment != null)
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Defers entirely to the superclass; the drawer toggle is not consulted here, because the
        // drawer is opened through the toolbar image.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when all ten permissions, the same list requested in onCreate, are
     * granted; one denial makes it false.
     */
    private boolean checkAllPermission() {
        int wakeLock = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int accessNetworkState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int accessWifiState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int accessCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int accessFinedLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (wakeLock == PackageManager.PERMISSION_GRANTED &&
                readPhoneState == PackageManager.PERMISSION_GRANTED &&
                camera == PackageManager.PERMISSION_GRANTED &&
                readExternalStorage == PackageManager.PERMISSION_GRANTED &&
                writeExternalStorage == PackageManager.PERMISSION_GRANTED &&
                accessNetworkState == PackageManager.PERMISSION_GRANTED &&
                accessWifiState == PackageManager.PERMISSION_GRANTED &&
                internet == PackageManager.PERMISSION_GRANTED &&
                accessCoarseLocation == PackageManager.PERMISSION_GRANTED &&
                accessFinedLocation == PackageManager.PERMISSION_GRANTED)
            return true;
        else return false;
    }

    /**
     * If the drawer is open, Back only closes it; otherwise it falls through to the default
     * behavior.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
