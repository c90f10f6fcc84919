/*
 * Collects the data for a new car (VIN, registration number, region code, mark, model, year and an
 * optional photo) and returns it to the calling screen as one string. Mark and model lists come
 * from the server: a background thread fills the shared itemRequest, and the parse step runs on
 * the UI thread and shows the list in a searchable bottom sheet that writes the picked name and
 * uid into the choose* fields. The year list is built locally. A model can only be fetched after a
 * mark is picked, and picking a new mark clears both. A failed parse sends an error report built
 * from itemRequest, so the report must run before any other request overwrites it.
 */
package com.sydalor.eurorepar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.adapters.AdapterItemMarkModel;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.ItemParam;
import com.sydalor.eurorepar.api.ItemRequest;
import com.sydalor.eurorepar.api.MyTarget;
import com.sydalor.eurorepar.api.Request;
import com.sydalor.eurorepar.items.ItemCar;
import com.sydalor.eurorepar.items.ItemMarkModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAddCar extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Request code given to startActivityForResult; onActivityResult only accepts a photo whose
	 * requestCode matches this value and whose resultCode is 100.
	 */
	private final int START_ACTIVITY_FOR_RESULT_ADD_PHOTO = 2923;
	private Context context;
	private Application application;
	private Button btnNext;

	private LinearLayout llProgress, llData, llAllEt, llCarPhoto;
	private ScrollView scrollView;
	private ImageView ivCarPhoto;
	private TextView tvProgress, etVinHelp;
	private EditText etVin, etGosNumber, etNumberRegion;
	private TextView tvMark, tvModel, tvYear;

	/**
	 * Shared by importMark and importModel: each background thread overwrites its name, log, URL,
	 * params and answer, and reportErrorRequest later reads these fields to describe the failed
	 * call. Error reports use the separate itemErrorReportRequest, so sending one leaves the
	 * failing request's data intact.
	 */
	private ItemRequest itemRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");
	private ItemRequest itemErrorReportRequest = new ItemRequest("Значение по умолчанию", "Значение по умолчанию");

	/**
	 * Each parse replaces this list with a new one, so the sheet always shows only the latest
	 * server answer.
	 */
	private ArrayList<ItemMarkModel> itemsMark = new ArrayList<>();
	/**
	 * The sentinel string marks a value the user has not picked yet; btnNext refuses to save while
	 * any choose* field still equals it.
	 */
	private String chooseMark = "Значение по умолчанию";
	private String chooseMarkUid = "Значение по умолчанию";

	private ArrayList<ItemMarkModel> itemsModel = new ArrayList<>();
	private String chooseModel = "Значение по умолчанию";
	private String chooseModelUid = "Значение по умолчанию";

	private ArrayList<ItemMarkModel> itemsYear = new ArrayList<>();
	private String chooseYear = "Значение по умолчанию";

	/**
	 * Unlike the other choose* fields, btnNext never checks this one, so a car can be saved
	 * without a photo and then carries the sentinel string.
	 */
	private String choosePhoto = "Значение по умолчанию";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		addToolbar();
		context = getApplicationContext();
		application = getApplication();
		// Both initialisers run only when the application context and application objects are
		// available; the rest of onCreate runs either way.
		if (context != null && application != null) {
			AppMetricaRequest.init(context, application);
			MyTarget.init(this);
		}

		getSupportActionBar().setElevation(0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Rebuilt here because getResources() is not ready when the field initialisers run.
		// reportErrorRequest sends appName and activityName from itemRequest as the application
		// and window names.
		itemRequest = new ItemRequest(getResources().getString(R.string.app_name), "Добавление авто (ActivityAddCar)");
		itemErrorReportRequest = new ItemRequest(getResources().getString(R.string.app_name), "Добавление авто (ActivityAddCar)");

		initializeUi();
		setStartDate();
	}

	//Добавляем Toolbar
	private void addToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ImageView ivBack = toolbar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
		tvTitle.setText("Добавление авто");
	}

	//Инициализируем пользовательский интерфейс
	private void initializeUi() {
		Log.w("ActivityAddCar", "initializeUi(): Инициализация пользовательского интерфейса");
		llProgress = findViewById(R.id.llProgress);
		tvProgress = findViewById(R.id.tvProgress);
		llData = findViewById(R.id.llData);
		llAllEt = findViewById(R.id.llAllEt);
		scrollView = findViewById(R.id.scrollView);
		ivCarPhoto = findViewById(R.id.ivCarPhoto);
		llCarPhoto = findViewById(R.id.llCarPhoto);
		etVin = findViewById(R.id.etVin);
		etVinHelp = findViewById(R.id.etVinHelp);
		etGosNumber = findViewById(R.id.etGosNumber);
		etNumberRegion = findViewById(R.id.etNumberRegion);
		tvMark = findViewById(R.id.tvMark);
		tvModel = findViewById(R.id.tvModel);
		tvYear = findViewById(R.id.tvYear);
		btnNext = findViewById(R.id.btnNext);

		// setImeHintLocales exists only from API 24 (N). It asks the keyboard for an English
		// layout for the VIN and a Russian one for the plate; older devices skip the hint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			etVin.setImeHintLocales(new LocaleList(new Locale("en", "USA")));
			etGosNumber.setImeHintLocales(new LocaleList(new Locale("ru", "RU")));
		}

		ivCarPhoto.setVisibility(View.GONE);
		llCarPhoto.setVisibility(View.VISIBLE);

		// The counter below the VIN field is drawn in the accent colour only while the field has
		// focus, and turns grey when focus leaves.
		etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etVinHelp.setTextColor(Color.parseColor("#DC3510"));
				} else {
					etVinHelp.setTextColor(Color.parseColor("#707070"));
				}
			}
		});
		etVin.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The scroll is posted so it runs after the layout pass; at that point
				// etVinHelp.getBottom() reflects the current layout, which keeps the counter in
				// view while the keyboard is open.
				scrollView.post(new Runnable() {
					@Override
					public void run()
					{
						scrollView.scrollTo(0, etVinHelp.getBottom());
					}
				});
				String itemEtVin = s.toString();

				// Запрещаем ввод русских букв, строчных букв и пробелов при указании вина автомобиля
				for (int i=0; i<itemEtVin.length(); i++) {
					if ("АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя".contains("" + itemEtVin.charAt(i))) {
						Toast.makeText(ActivityAddCar.this, "Недопустим ввод русских букв при указании вина автомобиля", Toast.LENGTH_LONG).show();
						// String.replace removes every occurrence of that character, not just the
						// one at index i. The cursor is then moved to the end, because setText
						// would otherwise put it at the start.
						String itemChangeEtVin = itemEtVin.replace("" + itemEtVin.charAt(i),"");
						etVin.setText(itemChangeEtVin);
						etVin.setSelection(etVin.getText().length());
						break;
					} else if ("abcdefghijklmnopqrstuvwxyz".contains("" + itemEtVin.charAt(i))) {
						Toast.makeText(ActivityAddCar.this, "Недопустим ввод незаглавных букв при указании вина автомобиля", Toast.LENGTH_LONG).show();
						String itemChangeEtVin = itemEtVin.replace("" + itemEtVin.charAt(i),"");
						etVin.setText(itemChangeEtVin);
						etVin.setSelection(etVin.getText().length());
						break;
					} else if ((itemEtVin.charAt(i) + "").equalsIgnoreCase(" ")) {
						Toast.makeText(ActivityAddCar.this, "Недопустим ввод пробелов при указании вина автомобиля", Toast.LENGTH_LONG).show();
						String itemChangeEtVin = itemEtVin.replace("" + itemEtVin.charAt(i),"");
						etVin.setText(itemChangeEtVin);
						etVin.setSelection(etVin.getText().length());
						break;
					}
				}

				// Each pass drops only the last character, and setText starts the next pass.
				// Pasting 20 characters therefore goes 20 → 19 → 18 → 17 through nested calls, and
				// each call shows a Toast.
				if (itemEtVin.length() > 17) {
					Toast.makeText(ActivityAddCar.this, "Вы пытаетесь ввести больше 17 символов при указании вина автомобиля", Toast.LENGTH_LONG).show();
					String itemChangeEtVin = itemEtVin.substring(0, itemEtVin.length()-1);
					etVin.setText(itemChangeEtVin);
					etVin.setSelection(etVin.getText().length());
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counter text such as "5/17". It also runs after every nested setText above, so
				// it shows the length left after filtering.
				etVinHelp.setText(etVin.getText().toString().length() + "/17");
			}
		});

		ivCarPhoto.setOnClickListener(this);
		llCarPhoto.setOnClickListener(this);
		tvMark.setOnClickListener(this);
		tvModel.setOnClickListener(this);
		tvYear.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	// отображаем анимацию загрузки
	private void startProgress(String textProgress) {
		// Hiding llData takes away every clickable form view, so the user cannot start a second
		// request that would overwrite the shared itemRequest while one is running.
		llProgress.setVisibility(View.VISIBLE);
		tvProgress.setText(textProgress + "...");
		llData.setVisibility(View.GONE);
	}

	// убираем анимацию загрузки
	private void stopProgress() {
		llProgress.setVisibility(View.GONE);
		llData.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
		AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
		MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
		MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);
		// Every click is recorded by the four event calls before it is dispatched. The photo
		// placeholder and the shown photo share one case, so tapping the photo lets the user pick
		// it again.
		switch (v.getId()) {
			case R.id.ivCarPhoto:
			case R.id.llCarPhoto:
				// The camera permission is only checked here, never requested. If it is missing,
				// the user is sent to the system settings with a message.
				if (checkAllPermission()) {
					startActivityResultAddPhoto();
				} else {
					showMessageBtn(1, "Вы не дали разрешения на использование камеры в приложении, это можно изменить в настройках приложения на Вашем устройстве");
				}
				break;
			case R.id.tvMark:
				// importMark only starts the background request, so the fields below are cleared
				// before the list arrives. The model is reset too, because its uid belongs to the
				// old mark. If the request fails or the sheet is closed without a pick, the mark
				// stays empty and btnNext rejects the form.
				importMark();
				tvMark.setText("");
				tvModel.setText("");
				chooseMark = "Значение по умолчанию";
				chooseMarkUid = "Значение по умолчанию";
				chooseModel = "Значение по умолчанию";
				chooseModelUid = "Значение по умолчанию";
				break;
			case R.id.tvModel:
                // The model request needs chooseMarkUid, and tvMark is only filled together with
                // that uid from the sheet, so empty mark text means no uid yet.
                if (tvMark.getText().toString().length() > 0) {
                    importModel();
                } else {
                    showMessageBtn(1, "Для получения списка моделей автомобиля нужно сначала указать его марку");
                }
				break;
			case R.id.tvYear:
				// Years need no network: setStartDate has already filled itemsYear in onCreate.
				bottomSheetAddBonusCard(2, itemsYear);
				break;
			case R.id.btnNext:
				// The checks run in this order: all six fields must be non-empty; then no picked
				// value may still be the sentinel string; then the VIN must be exactly 17
				// characters, and the region and year must parse as int. Each failed format check
				// shows an error and moves focus to the field at fault.
				if (etVin.getText().toString().length() == 0
						|| etGosNumber.getText().toString().length() == 0
						|| etNumberRegion.getText().toString().length() == 0
						|| tvMark.getText().toString().length() == 0
						|| tvModel.getText().toString().length() == 0
						|| tvYear.getText().toString().length() == 0) {
					showMessageBtn(1, "Указаны не все данные, проверьте поля для ввода и заполните их");
				} else if (!chooseMark.equals("Значение по умолчанию")
						&& !chooseMarkUid.equals("Значение по умолчанию")
						&& !chooseModel.equals("Значение по умолчанию")
						&& !chooseModelUid.equals("Значение по умолчанию")
						&& !chooseYear.equals("Значение по умолчанию")
						&& !etVin.getText().toString().equals("Значение по умолчанию")
						&& !etGosNumber.getText().toString().equals("Значение по умолчанию")
						&& !etNumberRegion.getText().toString().equals("Значение по умолчанию")) {
					if (etVin.getText().toString().length() == 17) {
						// isNumber accepts anything Integer.parseInt accepts, so "-5" and "+77"
						// pass, while "77 " and an empty string fail.
						if (isNumber(etNumberRegion.getText().toString())) {
							if (isNumber(tvYear.getText().toString())) {
								AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.GARAGE_401);
								AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_GARAGE_401);
								MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.GARAGE_401);
								MyTarget.addOneEvent(this, MyTarget.ALL_GARAGE_401);
								// The year passed is chooseYear rather than the tvYear text; the
								// sheet always sets the two together.
								ItemCar newItemCar = new ItemCar(chooseMark, chooseMarkUid, chooseModel, chooseModelUid,
										chooseYear, etVin.getText().toString(), etGosNumber.getText().toString(),
										etNumberRegion.getText().toString(), choosePhoto);
                                Log.w("ActivityAddCar", "addItemCar: " + newItemCar.itemToString());
                                Intent intent = new Intent();
                                intent.putExtra("addItemCar", newItemCar.itemToString());
                                // The car goes back as the string from itemToString() under
                                // "addItemCar", with result code 100. The same code is what this
                                // screen expects back from the photo activity.
                                setResult(100, intent);
                                finish();
                                // The transition is applied after finish() so it animates the
                                // return to the previous screen.
                                CustomIntent.customType(this, "right-to-left");
							} else {
								showMessageBtn(1, "Некорректно указан год, это должно быть число");
                                llAllEt.requestChildFocus(tvYear, tvYear);
                                tvYear.requestFocus();
							}
						} else {
							showMessageBtn(1, "Некорректно указан номер региона, это должно быть число");
                            llAllEt.requestChildFocus(etNumberRegion, etNumberRegion);
                            etNumberRegion.requestFocus();
						}
					} else {
						showMessageBtn(1, "Некорректно указан вин номер, он должен состоять из 17 символов");
                        llAllEt.requestChildFocus(etVin, etVin);
                        etVin.requestFocus();
					}
				} else {
					showMessageBtn(1, "В каком-то из полей данные указаны некорректно, проверьте поля и если автомобиль всеравно неполучится сохранить, то лучше вернитесь на шаг назад и добавьте автомобиль заново");
				}
				break;
		}
	}

	//С помощью аинтента для резуьтата запускаем активити для добавления фото
	private void startActivityResultAddPhoto() {
		Intent intent = new Intent(this, ActivityAddPhoto.class);
		startActivityForResult(intent, START_ACTIVITY_FOR_RESULT_ADD_PHOTO);
		CustomIntent.customType(this, "left-to-right");
	}

	//Ответ от результата активити
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The URI string arrives as the "chooseUri" extra. Once it is stored, the image view
		// replaces the placeholder layout, and btnNext later saves the same string.
		if (requestCode == START_ACTIVITY_FOR_RESULT_ADD_PHOTO && resultCode == 100) {
			choosePhoto = data.getExtras().getString("chooseUri");
			ivCarPhoto.setImageURI(Uri.parse(choosePhoto));
			ivCarPhoto.setVisibility(View.VISIBLE);
			llCarPhoto.setVisibility(View.GONE);
		}
	}

	//Импортируем фозможность выбора различных марок машин из нашей программы
	private void importMark() {
		Log.w("ActivityAddCar", "importMark(): Импорт марок автомобилей");
		if (checkInternet()) {
			startProgress("Импорт марок автомобилей");
			// The network call runs off the UI thread; the parse step is posted back with
			// runOnUiThread because it touches views and opens dialogs, and is skipped once the
			// screen is closing or destroyed (the phone turned): its window is gone, and a dialog
			// there would crash.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// These writes happen on the worker thread. parseImportMark reads them only
					// after runOnUiThread, so the order write → post → read holds.
					itemRequest.requestName = "importMark()";
					itemRequest.requestLog = "Импорт марок автомобилей";
					itemRequest.requestUrl = "https://app.autoservice.example/api.php";
					ArrayList<ItemParam> itemsParams = new ArrayList<>();
					itemsParams.add(new ItemParam("getmarks", ""));
					// The token is computed from the list before it is added, so it covers only
					// the parameters before it. It must stay the last entry.
					itemsParams.add(new ItemParam("token", Request.findMD5(itemsParams)));
					itemRequest.requestParams = itemsParams;
					// postRequest runs the call synchronously on this worker thread and returns
					// either the body or the fixed error string that the parse method checks for.
					itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && !isDestroyed()) parseImportMark();
						}
					});
				}
			}).start();
		}
	}

	private void parseImportMark() {
		Log.w("ActivityAddCar", "parseImportMark(): Импорт марок автомобилей");
		Log.w("ActivityAddCar", itemRequest.getAllData());
		// This exact string is the failure value from Request.postRequest. It is answered with a
		// plain retry message, while a body that cannot be parsed triggers an error report
		// instead.
		if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
			stopProgress();
			showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
		} else {
			try {
				stopProgress();
				itemsMark = new ArrayList<>();
				// A '[' as the first character means an array of {UID, Name} objects; anything
				// else is parsed as a single object. On an empty answer charAt(0) throws, and the
				// catch below sends the error report.
				if (isJsonArray("" + itemRequest.answerRequest.charAt(0))) {
					JSONArray jsonArray = new JSONArray(itemRequest.answerRequest);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						itemsMark.add(new ItemMarkModel(jsonObject.getString("UID"), jsonObject.getString("Name")));
					}
				} else {
					// A single object still gives a one-entry list, so the sheet shows one choice.
					JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
					itemsMark.add(new ItemMarkModel(jsonObject.getString("UID"), jsonObject.getString("Name")));
				}
				bottomSheetAddBonusCard(0, itemsMark);
			} catch (Exception e) {
				// Any parse failure, such as invalid JSON, a missing "UID" or "Name" key or an
				// empty answer, ends here. stopProgress is called again because the exception may
				// come before the earlier call.
				e.printStackTrace();
				stopProgress();
				reportErrorRequest(true);
			}
		}
	}


	//Импортируем фозможность выбора различных моделей машин из нашей программы
	private void importModel() {
		Log.w("ActivityAddCar", "importModel(): Импорт моделей автомобилей");
		if (checkInternet()) {
			startProgress("Импорт моделей автомобилей");
			new Thread(new Runnable() {
				@Override
				public void run() {
					itemRequest.requestName = "importModel()";
					itemRequest.requestLog = "Импорт моделей автомобилей";
					itemRequest.requestUrl = "https://app.autoservice.example/api.php";
					ArrayList<ItemParam> itemsParams = new ArrayList<>();
					itemsParams.add(new ItemParam("getmodels", ""));
					itemsParams.add(new ItemParam("uid", chooseMarkUid));
					itemsParams.add(new ItemParam("token", Request.findMD5(itemsParams)));
					itemRequest.requestParams = itemsParams;
					itemRequest.answerRequest = Request.postRequest(itemRequest.requestUrl, itemRequest.requestParams);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && !isDestroyed()) parseImportModel();
						}
					});
				}
			}).start();
		}
	}

	private void parseImportModel() {
		Log.w("ActivityAddCar", "parseImportModel(): Импорт моделей автомобилей");
		Log.w("ActivityAddCar", itemRequest.getAllData());
		if (itemRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
			stopProgress();
			showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
		} else {
			try {
				stopProgress();
				itemsModel = new ArrayList<>();
				boolean isJsonArray = isJsonArray("" + itemRequest.answerRequest.charAt(0));
				// The answer "0" means the mark has no models. The check is on the whole body, so
				// it runs after the first-character test but before any JSON parsing.
				if (itemRequest.answerRequest.equals("0")) {
					showMessageBtn(1, "Ошибка поиска моделей так как у данной марки они отсутствует");
				} else {
					if (isJsonArray) {
						JSONArray jsonArray = new JSONArray(itemRequest.answerRequest);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							itemsModel.add(new ItemMarkModel(jsonObject.getString("UID"), jsonObject.getString("Name")));
						}
					} else {
						JSONObject jsonObject = new JSONObject(itemRequest.answerRequest);
						itemsModel.add(new ItemMarkModel(jsonObject.getString("UID"), jsonObject.getString("Name")));
					}
					bottomSheetAddBonusCard(1, itemsModel);
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopProgress();
				reportErrorRequest(true);
			}
		}
	}

	//Отчет об ошибке выполнения реквеста
	private void reportErrorRequest(final boolean isShowUi) {
		Log.w("ActivityAddCar", "reportErrorRequest(): Отчет об ошибке выполнения запроса");
		if (checkInternet()) {
			startProgress("Отчет об ошибке выполнения запроса");
			new Thread(new Runnable() {
				@Override
				public void run() {
					itemErrorReportRequest.requestName = "reportErrorRequest()";
					itemErrorReportRequest.requestLog = "Отчет об ошибке выполнения запроса";
					itemErrorReportRequest.requestUrl = "https://app.autoservice.example/errors_clients/";
					ArrayList<ItemParam> itemsParams = new ArrayList<>();
					// The report describes the last call stored in itemRequest: its purpose,
					// method name, URL, params, full link and raw answer.
					itemsParams.add(new ItemParam("application_name", itemRequest.appName));
					itemsParams.add(new ItemParam("window_name", itemRequest.activityName));
					itemsParams.add(new ItemParam("info", itemRequest.requestLog));
					itemsParams.add(new ItemParam("method", itemRequest.requestName));
					itemsParams.add(new ItemParam("url", itemRequest.requestUrl));
					itemsParams.add(new ItemParam("params", itemRequest.getRequestParams()));
					itemsParams.add(new ItemParam("link", itemRequest.getFullRequestLink()));
					itemsParams.add(new ItemParam("answer", itemRequest.answerRequest));
					// As with the other requests, the token is added last, computed over the eight
					// fields above.
					itemsParams.add(new ItemParam("token", Request.findMD5(itemsParams)));
					itemErrorReportRequest.requestParams = itemsParams;
					// Only itemErrorReportRequest is written here, so the failed request's data in
					// itemRequest stays available for the user message.
					itemErrorReportRequest.answerRequest = Request.postRequest(itemErrorReportRequest.requestUrl, itemErrorReportRequest.requestParams);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && !isDestroyed()) parseReportErrorRequest(isShowUi);
						}
					});
				}
			}).start();
		}
	}

	private void parseReportErrorRequest(boolean isShowUi) {
		Log.w("ActivityAddCar", "parseReportErrorRequest(): Отчет об ошибке выполнения запроса");
		Log.w("ActivityAddCar", itemErrorReportRequest.getAllData());
		if (itemErrorReportRequest.answerRequest.equals("Ошибка при выполнении пост запроса")) {
			stopProgress();
			showMessageBtn(1, "Возникли проблемы при выполнении запроса, повторите действие еще раз");
			return;
		} else {
			try {
				stopProgress();
				JSONObject jsonObject = new JSONObject(itemErrorReportRequest.answerRequest);
				// A "success" value of "1" confirms the report was stored. Any other value, or a
				// body that is not JSON, leads to the message that the report could not be
				// created.
				if (jsonObject.getString("success").equals("1")) {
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
		// When isShowUi is false, both the progress and data layouts are hidden, which leaves the
		// screen blank. The early return above skips this step.
		if (!isShowUi) {
			llProgress.setVisibility(View.GONE);
			llData.setVisibility(View.GONE);
		}
	}

	//Отображаем всплывающее окно со списком для выбора и поиском по нему
	private void bottomSheetAddBonusCard(final int typeShow, final ArrayList<ItemMarkModel> items) {
		// typeShow selects which fields a pick fills: 0 is mark, 1 is model and 2 is year.
		final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
		View sheetView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.bottom_sheet_list_view, null);

		// The adapter works on this copy, so filtering never changes the caller's list. The
		// original list is kept as the source for each new search.
		final ArrayList<ItemMarkModel> itemsShow = new ArrayList<>(items);
		ImageView ivClose = sheetView.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppMetricaRequest.addEvent0(ActivityAddCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
				AppMetricaRequest.addOneEvent(ActivityAddCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
				MyTarget.addEvent(ActivityAddCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
				MyTarget.addOneEvent(ActivityAddCar.this, MyTarget.ALL_CLICK_TO_VIEW);
				bottomSheetDialog.dismiss();
			}
		});
		final EditText etSearch = sheetView.findViewById(R.id.etSearch);

		final ListView listView = sheetView.findViewById(R.id.listView);
		final AdapterItemMarkModel adapterItemMarkModel = new AdapterItemMarkModel(this, itemsShow);
		adapterItemMarkModel.setCallbackListener(new AdapterItemMarkModel.OnCallbackListener() {
			@Override
			public void onItemClickMark(int position) {
				AppMetricaRequest.addEvent0(ActivityAddCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
				AppMetricaRequest.addOneEvent(ActivityAddCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
				MyTarget.addEvent(ActivityAddCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
				MyTarget.addOneEvent(ActivityAddCar.this, MyTarget.ALL_CLICK_TO_VIEW);
				// For a year the uid is empty and not stored; only the name goes into tvYear and
				// chooseYear.
				if (typeShow == 0) {
					tvMark.setText(itemsShow.get(position).name);
					chooseMark = itemsShow.get(position).name;
					chooseMarkUid = itemsShow.get(position).uid;
				} else if (typeShow == 1) {
					tvModel.setText(itemsShow.get(position).name);
					chooseModel = itemsShow.get(position).name;
					chooseModelUid = itemsShow.get(position).uid;
				} else if (typeShow == 2) {
					tvYear.setText(itemsShow.get(position).name);
					chooseYear = itemsShow.get(position).name;
				}
				bottomSheetDialog.dismiss();
			}
		});
		listView.setAdapter(adapterItemMarkModel);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
								   int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// The copy is cleared and refilled in place, because the adapter holds a reference
				// to this exact list. An empty search restores the full list.
				itemsShow.clear();
				if (text.length() == 0) {
					itemsShow.addAll(items);
				} else {
					for (int i = 0; i < items.size(); i++) {
						// Case-insensitive substring match. For example, "al" matches both "Alpha"
						// and "Royal".
						if (items.get(i).name.toLowerCase().contains(text.toLowerCase())) {
							itemsShow.add(items.get(i));
						}
					}
				}
				adapterItemMarkModel.notifyDataSetChanged();
			}
		});

		bottomSheetDialog.setContentView(sheetView);
		bottomSheetDialog.show();
	}

	private void setStartDate() {
		// Reads the device clock. The formatted time and date are only logged; the year is what
		// fills the year list.
		long itemTimeStamp = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(itemTimeStamp);

		int itemDay = calendar.get(Calendar.DAY_OF_MONTH);
		String day = itemDay < 10 ? "0" + itemDay : "" + itemDay;
		int itemMonth = calendar.get(Calendar.MONTH) + 1;
		String month = itemMonth < 10 ? "0" + itemMonth : "" + itemMonth;
		int itemYear = calendar.get(Calendar.YEAR);
		String year = "" + itemYear;

		int itemHour = calendar.getTime().getHours();
		String hour = itemHour < 10 ? "0" + itemHour : "" + itemHour;
		int itemMinute = calendar.getTime().getMinutes();
		String minute = itemMinute < 10 ? "0" + itemMinute : "" + itemMinute;
		int itemSecond = calendar.getTime().getSeconds();
		String second = itemSecond < 10 ? "0" + itemSecond : "" + itemSecond;

		String timeStart = hour + ":" + minute + ":" + second;
		String dateStart = year + "-" + month + "-" + day;

		itemsYear = new ArrayList<>();
		// Lists years from the current year down to 1990, newest first, with an empty uid. A
		// current year Y gives Y − 1989 entries.
		for (int i=Integer.valueOf(itemYear); i>=1990; i--) {
			itemsYear.add(new ItemMarkModel("", "" + i));
		}

		Log.w("ActivityAddCar", "Полученные время и дата с устройства ПО УМОЛЧАНИЮ: время " + timeStart + ", дата " + dateStart);
	}

	public boolean isJsonArray(String check) {
		boolean isJsonArray = false;
		// Receives only the first character of an answer, so a body with leading whitespace is
		// treated as an object.
		if (check.equalsIgnoreCase("[")) {
			isJsonArray = true;
		}
		return isJsonArray;
	}

	// Является ли текст числом
	private boolean isNumber(String itemNumber) {
		boolean isNumber;
		try {
			// The exception is the test: any string parseInt rejects, including values outside the
			// int range, returns false.
			Integer.parseInt(itemNumber);
			isNumber = true;
		} catch (NumberFormatException e) {
			isNumber = false;
		}
		return isNumber;
	}

	//Проверяем разрешение на использование камеры
	private boolean checkAllPermission() {
		int permissionCamera0k = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

		if (permissionCamera0k == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//Показываем информацию пользователю
	private void showMessageBtn(int type, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
		// The dialog cannot be closed with back or an outside tap; only the OK button closes it.
		builder.setCancelable(false);
		ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		TextView tvMessage = view.findViewById(R.id.tvMessage);
		tvMessage.setText(text);
		ImageView ivIcon = view.findViewById(R.id.ivIcon);
		Button btnOk = view.findViewById(R.id.btnOk);
		// Type 0 is success, 1 is error, 2 is warning and 3 is the connection message. Any other
		// value keeps the layout's default title and backgrounds.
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
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppMetricaRequest.addEvent0(ActivityAddCar.this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
				AppMetricaRequest.addOneEvent(ActivityAddCar.this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
				MyTarget.addEvent(ActivityAddCar.this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
				MyTarget.addOneEvent(ActivityAddCar.this, MyTarget.ALL_CLICK_TO_VIEW);
				alertDialog.cancel();
			}
		});
		// The transparent window background lets the custom layout's own shape show instead of the
		// default dialog frame.
		if (alertDialog.getWindow() != null) {
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		alertDialog.show();
	}

	//Проверка доступа к интернету
	private boolean checkInternet() {
		// When offline this method shows the dialog itself, so callers just skip their request and
		// show nothing more.
		if (Request.isOnline(this)) {
			return true;
		} else {
			showMessageBtn(3, "Отсутствует подключение к интернету, восстановите соединение и повторите действие еще раз");
			return false;
		}
	}

	//При нажатии на кнопку "Назад"
	@Override
	public void onBackPressed() {
		AppMetricaRequest.addEvent0(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
		AppMetricaRequest.addOneEvent(this, AppMetricaRequest.ALL_CLICK_TO_VIEW);
		MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
		MyTarget.addOneEvent(this, MyTarget.ALL_CLICK_TO_VIEW);
		// The transition is applied after super.onBackPressed() so it animates the screen closing.
		super.onBackPressed();
		CustomIntent.customType(this, "right-to-left");
	}
}
