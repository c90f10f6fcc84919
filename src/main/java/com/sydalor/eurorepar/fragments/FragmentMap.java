/*
 * Shows a driving route from the user's position to a chosen service station in an embedded
 * WebView. onCreateView runs statusCheck, which requires the GPS provider and both location
 * permissions before getAddress fetches the station list on a worker thread. parseGetAddress then
 * fills itemsAddress on the UI thread and resolves the user's position, from a location listener
 * or manual entry. Picking a station or entering an address calls showWebView, which builds the
 * route URL from the shared fields city, street, addressFromDolgShir and the station text. A
 * failed or unparsable request is reported to a second endpoint, and the outcome is shown in a
 * dialog.
 */
package com.sydalor.eurorepar.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemAddress;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyLocationListener;
import com.sydalor.eurorepar.api.MyLocationListener2;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.items.ItemAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one request of each kind should be in flight at a time, because worker threads write into
 * the shared itemRequest and itemErrorReportRequest objects before the UI thread reads them.
 */
public class FragmentMap extends Fragment {

    /**
     * Application context from the host activity; it is passed only to AppMetricaRequest.init.
     */
    private Context context;
    private Application application;

    private LinearLayout llAll;
    private LinearLayout llProgress;
    private TextView tvProgress;
    private LinearLayout llData;

    /**
     * Placeholder values that onCreateView replaces. getAddress fills this object with the
     * territory request and its answer, and reportErrorRequest later reads those fields to
     * describe the failure.
     */
    private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
    /**
     * Kept apart from itemRequest so that sending an error report does not overwrite the failed
     * request it describes.
     */
    private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

    /**
     * initializeUi attaches a click listener to this view, so it must be assigned before
     * onCreateView runs. getAddressFromDolgShir hides it when reverse geocoding succeeds and shows
     * it when geocoding throws IOException.
     */
    public ImageView ivToolbar;

    private TextView tvAdressSto;
    /**
     * Replaced in place by parseGetAddress. Each entry's name is the server name with a fixed city
     * prefix.
     */
    private ArrayList<ItemAddress> itemsAddress = new ArrayList<>();
    private ItemAddress itemAddressChoose = new ItemAddress("Значение по умолчанию", "Значение по умолчанию");

    public WebView myWebView;
    /**
     * city and street hold a manually entered start address. showWebView prefers them over
     * addressFromDolgShir, which holds the geocoded address line of the device position.
     */
    private String city = "";
    private String street = "";
    private String addressFromDolgShir = "";
    /**
     * shir holds the latitude and dolg the longitude, both as String.valueOf(double) text, so
     * getAddressFromDolgShir can parse them back with Double.valueOf without loss.
     */
    private String shir = "";
    private String dolg = "";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map, container, false);

        setHasOptionsMenu(true);
        // getActivity() must be non-null here because it is dereferenced directly. The null check
        // below guards only the results of the two getters.
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();
        if (context != null && application != null) {
            AppMetricaRequest.init(context, application);
            MyTarget.init(getActivity());
        }

        // The app name and this screen label become the application_name and window_name fields of
        // any error report built from itemRequest.
        itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Маршрут до СТО (FragmentMap)");
        itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Маршрут до СТО (FragmentMap)");

        initializeUi(v);

        // Starts the whole flow. Nothing is fetched unless the GPS provider is on and both
        // permissions are granted.
        statusCheck();

        return v;
    }

    private void initializeUi(View v) {
        Log.w("FragmentMap", "initializeUi(): Инициализация пользовательского интерфейса");

        llAll = (LinearLayout) v.findViewById(R.id.llAll);

        llProgress = (LinearLayout) v.findViewById(R.id.llProgress);
        tvProgress = (TextView) v.findViewById(R.id.tvProgress);

        llData = (LinearLayout) v.findViewById(R.id.llData);

        tvAdressSto = (TextView) v.findViewById(R.id.tvAdressSto);

        myWebView = (WebView) v.findViewById(R.id.webview);
        // JavaScript, DOM storage and geolocation are switched on so the maps page loaded by
        // showWebView can run and read the position.
        WebSettings websettings = myWebView.getSettings();
        websettings.setJavaScriptEnabled(true);

        websettings.setAllowContentAccess(true);

        websettings.setDatabaseEnabled(true);
        websettings.setDomStorageEnabled(true);

        websettings.setGeolocationEnabled(true);

        websettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Geolocation permission state for the WebView is stored under the app's private files
        // directory.
        myWebView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants every origin geolocation access without showing a prompt. The final false
                // means the grant is not kept for later page loads.
                callback.invoke(origin, true, false);
            }
        });

        // The toolbar icon opens manual entry of the start address. Every click handler in this
        // class first sends the same AppMetricaRequest and MyTarget event pair.
        ivToolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetAddAddress();
            }
        });
        tvAdressSto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Opens the station picker with whatever itemsAddress holds at click time, which
                // is an empty list if the fetch has not finished.
                bottomSheetAllAddress(itemsAddress);
            }
        });

    }

    /**
     * Swaps the data pane for the progress pane. For example, "Получение списка адресов" is shown
     * as "Получение списка адресов...".
     */
    private void startProgress(String txt) {
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(txt + "...");

        llData.setVisibility(View.GONE);
    }

    private void stopProgress() {
        llProgress.setVisibility(View.GONE);

        llData.setVisibility(View.VISIBLE);
    }

    private void getAddress() {
        Log.w("FragmentMap", "getAddress(): Получение списка адресов");

        // checkInternet shows its own dialog when offline. The else branch then hides both the
        // progress and data panes, so only that dialog remains.
        if (checkInternet()) {
            startProgress("Получение списка адресов");

            new Thread(new Runnable() {
                public void run() {
                    itemRequest.requestName = "getAddress()";

                    itemRequest.requestLog = "Получение списка адресов";

                    itemRequest.requestUrl = "https://app.autoservice.example/api.php";

                    ArrayList<ItemParam> params = new ArrayList<ItemParam>();
                    // The token must be added last, because Request.findMD5 is computed over the
                    // parameters already in the list.
                    params.add(new ItemParam("get_territories", ""));
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemRequest.requestParams = params;

                    // Blocking network call, which is why it runs on this background thread rather
                    // than the UI thread.
                    itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);

                    // The fragment may have been detached while the request was running. In that
                    // case the result is dropped instead of touching views.
                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            parseGetAddress();
                        }
                    });
                }
            }).start();
        } else {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    private void parseGetAddress() {
        Log.w("FragmentMap", "parseGetAddress(): Получение списка адресов");

        Log.w("FragmentMap", itemRequest.getAllData());

        // Request.postRequest signals a failed POST by returning this exact text, not by throwing.
        // It is therefore compared before any JSON parsing.
        if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();

            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

            return;
        }

        try {
            stopProgress();

            // Expected shape: {"Territory":[{"UID":...,"Name":...}, ...]}. A missing key or a
            // non-JSON body throws, and the request is then reported as an error.
            JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
            JSONArray jsonArray = jsonObject.getJSONArray("Territory");

            // Cleared first so that a repeated fetch does not append duplicates.
            itemsAddress.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItems = jsonArray.getJSONObject(i);
                String uid = jsonObjectItems.getString("UID");
                String name = jsonObjectItems.getString("Name");
                itemsAddress.add(new ItemAddress(uid, "Екатеринбург " + name));
            }

            // Position lookup starts only after the station list has loaded. The String returned
            // by getLocation is not used here.
            setupLocation(getActivity());
            getLocation();
        } catch (Exception e) {
            e.printStackTrace();

            stopProgress();

            // false means both panes are hidden once the report finishes, because there is no
            // station data to show.
            reportErrorRequest(false);
        }
    }

    private void bottomSheetAllAddress(ArrayList<ItemAddress> items) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.bottom_sheet_list_view, null);

        // The adapter and the click positions work on this snapshot, so a later clear of
        // itemsAddress cannot shift the indexes while the sheet is open.
        ArrayList<ItemAddress> itemsShow = new ArrayList<>(items);

        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        EditText etSearch = (EditText) view.findViewById(R.id.etSearch);
        // INVISIBLE, not GONE, so the hidden search field still keeps its space in the sheet
        // layout.
        etSearch.setVisibility(View.INVISIBLE);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        AdapterItemAddress adapter = new AdapterItemAddress(getActivity(), itemsShow);
        adapter.setCallbackListener(new AdapterItemAddress.OnCallbackListener() {
            public void onItemClickAddress(int position) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // position indexes the snapshot that the adapter shows. The chosen station name
                // then becomes the route destination that showWebView reads from tvAdressSto.
                itemAddressChoose = itemsShow.get(position);
                tvAdressSto.setText(itemAddressChoose.name);

                showWebView();

                bottomSheetDialog.dismiss();
            }
        });
        listView.setAdapter(adapter);

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * isShowUi controls whether the panes stay hidden after the report. While offline, nothing is
     * sent and only the connectivity dialog appears.
     */
    private void reportErrorRequest(final boolean isShowUi) {
        Log.w("FragmentMap", "reportErrorRequest(): Отчет об ошибке выполнения запроса");

        if (checkInternet()) {
            startProgress("Отчет об ошибке выполнения запроса");

            new Thread(new Runnable() {
                public void run() {
                    itemErrorReportRequest.requestName = "reportErrorRequest()";

                    itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";

                    itemErrorReportRequest.requestUrl = "https://app.autoservice.example/errors_clients/";

                    ArrayList<ItemParam> params = new ArrayList<ItemParam>();
                    // Every field describes the failed itemRequest, not this report, so the server
                    // receives that request's URL, parameters, full link and raw answer.
                    params.add(new ItemParam("application_name", itemRequest.appName));
                    params.add(new ItemParam("window_name", itemRequest.activityName));
                    params.add(new ItemParam("info", itemRequest.requestLog));
                    params.add(new ItemParam("method", itemRequest.requestName));
                    params.add(new ItemParam("url", itemRequest.requestUrl));
                    params.add(new ItemParam("params", itemRequest.getRequestParams()));
                    params.add(new ItemParam("link", itemRequest.getFullRequestLink()));
                    params.add(new ItemParam("answer", itemRequest.answerRequest));
                    // As in getAddress, the token is appended last so it covers all preceding
                    // parameters.
                    params.add(new ItemParam("token", Request.findMD5(params)));
                    itemErrorReportRequest.requestParams = params;

                    itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);

                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            parseReportErrorRequest(isShowUi);
                        }
                    });
                }
            }).start();
        }
    }

    private void parseReportErrorRequest(boolean isShowUi) {
        Log.w("FragmentMap", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");

        Log.w("FragmentMap", itemErrorReportRequest.getAllData());

        if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
            stopProgress();

            showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");

            return;
        }

        try {
            stopProgress();

            JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
            String success = jsonObject.getString("success");

            // The server reports success through a "success" string field. Any value other than
            // "1" is treated as a failed report.
            if (success.equals("1")) {
                showMessageBtn(1, "Ошибка при \"" + itemRequest.requestLog + "\". О данной ошибке разработчику был отправлен отчет, попробуйте повторить действие через некоторое время");
            } else {
                showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
            }
        } catch (Exception e) {
            e.printStackTrace();

            stopProgress();

            showMessageBtn(1, "Ошибка при \"" + itemErrorReportRequest.requestLog + "\". Возникли проблемы при создании отчета об ошибке выполнения запроса, попробуйте повторить действие через некоторое время или свяжитесь с нашими операторами");
        }

        // Runs after the dialog is shown and overrides the stopProgress calls above, leaving both
        // panes hidden when isShowUi is false.
        if (!isShowUi) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Manual start-address entry, opened from the toolbar icon or when no position can be found.
     * The fields are prefilled with the last accepted city and street.
     */
    private void bottomSheetAddAddress() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.bottom_sheet_add_address, null);

        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                bottomSheetDialog.dismiss();
            }
        });

        EditText etCity = (EditText) view.findViewById(R.id.etCity);
        etCity.setText(city);

        EditText etAddress = (EditText) view.findViewById(R.id.etAddress);
        etAddress.setText(street);

        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // Both fields must be non-empty. Otherwise the sheet stays open and an error
                // dialog appears, leaving city and street unchanged.
                if (etCity.getText().toString().length() > 0 && etAddress.getText().toString().length() > 0) {
                    city = etCity.getText().toString();
                    street = etAddress.getText().toString();

                    showWebView();

                    bottomSheetDialog.dismiss();
                } else {
                    showMessageBtn(1, "Указаны не все данные");
                }
            }
        });

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Does nothing until a destination station is chosen and some start address is known. A manual
     * address takes precedence over the geocoded one.
     */
    private void showWebView() {
        if (city.length() > 0 && street.length() > 0 && tvAdressSto.getText().toString().length() > 0) {
            // Start and destination are joined with "~" in the rtext parameter, with no URL
            // encoding. For example, city "A", street "B 1" and station "X" give rtext=A B
            // 1~X&rtt=auto.
            myWebView.loadUrl("https://yandex.ru/maps/?rtext=" + city + " " + street + "~" + tvAdressSto.getText().toString() + "&rtt=auto");
        } else if (addressFromDolgShir.length() > 0 && tvAdressSto.getText().toString().length() > 0) {
            myWebView.loadUrl("https://yandex.ru/maps/?rtext=" + addressFromDolgShir + "~" + tvAdressSto.getText().toString() + "&rtt=auto");
        }
    }

    /**
     * Each listener is set up in its own try block, so a failure in the first still lets the
     * second be registered.
     */
    public void setupLocation(Context context) {
        try {
            MyLocationListener.SetUpLocationListener(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MyLocationListener2.SetUpLocationListener(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "lat,lon" text, for example "56.8,60.6", or "0,0" when no fix exists.
     * MyLocationListener.imHere is checked before MyLocationListener2.imHere, and when neither has
     * a fix the manual address sheet opens.
     */
    public String getLocation() {
        StringBuilder out = new StringBuilder();

        try {
            if (MyLocationListener.imHere != null) {
                out.append(String.valueOf(MyLocationListener.imHere.getLatitude()));
                out.append(",");
                out.append(String.valueOf(MyLocationListener.imHere.getLongitude()));

                Log.w("FragmentMap", "Геолок " + out.toString());

                shir = String.valueOf(MyLocationListener.imHere.getLatitude());
                dolg = String.valueOf(MyLocationListener.imHere.getLongitude());

                // Called inside this try block, so an unchecked exception from geocoding, such as
                // an empty result list, lands in the catch below and opens the manual address
                // sheet.
                getAddressFromDolgShir();
            } else if (MyLocationListener2.imHere != null) {
                out.append(String.valueOf(MyLocationListener2.imHere.getLatitude()));
                out.append(",");
                out.append(String.valueOf(MyLocationListener2.imHere.getLongitude()));

                Log.w("FragmentMap", "Инет " + out.toString());

                shir = String.valueOf(MyLocationListener2.imHere.getLatitude());
                dolg = String.valueOf(MyLocationListener2.imHere.getLongitude());

                getAddressFromDolgShir();
            } else {
                out.append("0");
                out.append(",");
                out.append("0");

                Log.w("FragmentMap", "Пусто " + out.toString());

                bottomSheetAddAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();

            out.append("0");
            out.append(",");
            out.append("0");

            Log.w("FragmentMap", "Пусто " + out.toString());

            bottomSheetAddAddress();
        }

        return out.toString();
    }

    private void getAddressFromDolgShir() {
        Geocoder geocoder;
        List<Address> addresses;
        // Reverse geocodes the stored coordinates with the device locale. Only the first address
        // line of the first result is kept as the route start.
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        try {
            // At most one result is requested. This call blocks, and getLocation invokes it on the
            // UI thread.
            addresses = geocoder.getFromLocation(Double.valueOf(shir), Double.valueOf(dolg), 1);

            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();
            String knownName = addresses.get(0).getFeatureName();

            // Once a geocoded start address exists, the manual entry icon is hidden.
            ivToolbar.setVisibility(View.INVISIBLE);

            addressFromDolgShir = address;
        } catch (IOException e) {
            e.printStackTrace();

            ivToolbar.setVisibility(View.VISIBLE);

            bottomSheetAddAddress();
        }
    }

    /**
     * Gate for the map screen. The GPS provider must be enabled first, and then both location
     * permissions are needed. Either failure hides the whole layout and shows a warning whose
     * button leads to the fix.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            llAll.setVisibility(View.GONE);

            // After location settings are opened, this check does not run again by itself. The
            // message tells the user to reopen the screen.
            showMessageBtnGeo(2, "Для работы с картой нужно включить геолокацию на вашем устройстве, после нажатия кнопки Ок откроется окно на котором ее можно включить, затем перезайдите в пункт карт СТО в приложении");
        } else {
            if (checkAllPermission()) {
                llAll.setVisibility(View.VISIBLE);

                getAddress();
            } else {
                llAll.setVisibility(View.GONE);

                showMessageBtnLocation(2, "Для работы с картой нужно выдать разрешения для приложения, после нажатия кнопки Ок появится запрос на которм нужно разрешить приложению работу с местоположением, затем перезайдите в пункт карт СТО в приложении");
            }
        }
    }

    private boolean checkAllPermission() {
        // Both checks must pass. A device that grants only coarse location still fails this test.
        int coarsePermission = ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION");
        int finePermission = ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION");

        return (coarsePermission == PackageManager.PERMISSION_GRANTED && finePermission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same dialog as showMessageBtn, except that its button opens the system location settings
     * before closing.
     */
    private void showMessageBtnGeo(int type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // Not cancelable, so the dialog can only be closed with its button.
        builder.setCancelable(false);

        ConstraintLayout layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        // type selects the title and colors: 0 for success, 1 for error, 2 for warning and 3 for
        // connectivity. Any other value leaves the layout defaults in place.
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

        final AlertDialog alert =  builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                alert.cancel();
            }
        });

        if (alert.getWindow() != null) {
            // A transparent window background lets the rounded shapes of the custom layout show
            // instead of the default dialog frame.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alert.show();
    }

    /**
     * Same dialog as showMessageBtn, except that its button asks for both location permissions
     * with request code 100 before closing.
     */
    private void showMessageBtnLocation(int type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        builder.setCancelable(false);

        ConstraintLayout layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        Button btnOk = (Button) view.findViewById(R.id.btnOk);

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

        final AlertDialog alert =  builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                // The permission result is not read in this class. statusCheck runs again only
                // when the screen is recreated.
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 100);

                alert.cancel();
            }
        });

        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alert.show();
    }

    /**
     * Plain message dialog whose button only closes it. It is used for request errors, validation
     * messages and the connectivity warning.
     */
    private void showMessageBtn(int type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        builder.setCancelable(false);

        ConstraintLayout layoutDialog = (ConstraintLayout) view.findViewById(R.id.layoutDialog);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

        Button btnOk = (Button) view.findViewById(R.id.btnOk);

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

        final AlertDialog alert =  builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

                MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

                alert.cancel();
            }
        });

        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alert.show();
    }

    /**
     * Has a side effect: when offline it shows a type 3 dialog before returning false, so callers
     * need not show their own message.
     */
    private boolean checkInternet() {
        if (Request.isOnline(getActivity())) {
            return true;
        } else {
            showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");

            return false;
        }
    }

}
