/*
 * Collects a phone number as ten digits after a fixed "+7" prefix, formats it live as
 * "+7(XXX)XXXXXXX", stores it and then opens ActivityAuthorization0Main. A TextWatcher on etPhone
 * rewrites the field after each edit. It uses lastPhoneStrCount to tell typing from deleting, and
 * it keeps a digit counter in etPhoneHelp. The next button accepts only the full 14-character
 * form, strips the brackets and saves the number with SaveData along with step flags. Errors
 * appear in a custom non-cancelable dialog, and the policy row opens a web page.
 */
package com.sydalor.eurorepar.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.SaveData;

import maes.tech.intentanim.CustomIntent;

public class ActivityAuthorization1Phone extends AppCompatActivity implements View.OnClickListener {
	private LinearLayout llProgress;
	private TextView tvProgress;
	private LinearLayout llData;
	private EditText etPhone;
	private TextView etPhoneHelp;
	private LinearLayout llPolitics;
	private Button btnNext;

	/**
	 * Length of the field text at the end of the previous afterTextChanged call; comparing it with
	 * the current length is how the watcher tells whether a character was just added or removed.
	 */
	private int lastPhoneStrCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_authorization_1_phone);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initializeUi();
	}

	private void initializeUi () {
		Log.w("ActivityAuthorization1Phone", "initializeUi(): Инициализация пользовательского интерфейса");

		llProgress = findViewById(R.id.llProgress);
		llProgress.setVisibility(View.GONE);
		tvProgress = findViewById(R.id.tvProgress);
		llData = findViewById(R.id.llData);
		llData.setVisibility(View.VISIBLE);
		etPhone = findViewById(R.id.etPhone);
		etPhoneHelp = findViewById(R.id.etPhoneHelp);
		llPolitics = findViewById(R.id.llPolitics);
		btnNext = findViewById(R.id.btnNext);

		// The hint under the field turns orange while the number is being edited and grey
		// otherwise.
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					ActivityAuthorization1Phone.this.etPhoneHelp.setTextColor(Color.parseColor("#FF4400"));
				else
					ActivityAuthorization1Phone.this.etPhoneHelp.setTextColor(Color.parseColor("#A8A8A8"));
			}
		});
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged (Editable s) {
				String phoneStr = s.toString();
				// The first typed character gets the prefix: typing "9" into an empty field
				// becomes "+79", and the bracket step below then turns it into "+7(9".
				if (phoneStr.length() == 1 && !phoneStr.contains("+7")) {
					etPhone.setText("+7" + phoneStr);
					Selection.setSelection(etPhone.getText(), etPhone.getText().length());
				} else if (phoneStr.length() == 3 && lastPhoneStrCount == 4) {
					etPhone.setText("");
					Selection.setSelection(etPhone.getText(), etPhone.getText().length());
				}
				// This runs only on growth from 5 to 6 chars, that is after the third digit:
				// "+7(912" becomes "+7(912)". Deleting back down to 6 does not re-add the bracket.
				if (phoneStr.length() == 6 && lastPhoneStrCount == 5) {
					StringBuilder phoneSb = new StringBuilder();
					for(int i = 0; i < phoneStr.length(); i++) {
						phoneSb.append(phoneStr.charAt(i));
						if (i == 5)
							phoneSb.append(")");
					}
					etPhone.setText(phoneSb.toString());
					Selection.setSelection(etPhone.getText(), etPhone.getText().length());
				}

				// Keeps "(" at index 2. Any other character there means the bracket is missing or
				// displaced, so every "(" is removed and one is inserted before index 2, with the
				// cursor placed right after it.
				String s1 = etPhone.getText().toString();
				if (s1.length() >= 3 && !("" + s1.charAt(2)).equals("(")) {
					s1 = s1.replace("(", "");
					StringBuilder s1Sb = new StringBuilder();
					for(int i = 0; i < s1.length(); i++) {
						if (i == 2) {
							s1Sb.append("(");
						}
						s1Sb.append(s1.charAt(i));
					}
					etPhone.setText(s1Sb.toString());
					Selection.setSelection(etPhone.getText(), 3);
				}

				// Same rule for ")" at index 6: "+7(9123" becomes "+7(912)3", and the cursor is
				// placed at index 6.
				String s2 = etPhone.getText().toString();
				if (s2.length() >= 7 && !("" + s2.charAt(6)).equals(")")) {
					s2 = s2.replace(")", "");
					StringBuilder s2Sb = new StringBuilder();
					for(int i = 0; i < s2.length(); i++) {
						if (i == 6)
							s2Sb.append(")");
						s2Sb.append(s2.charAt(i));
					}
					etPhone.setText(s2Sb.toString());
					Selection.setSelection(etPhone.getText(), 6);
				}

				// 14 characters is the complete "+7(XXX)XXXXXXX" form, so the soft keyboard is
				// toggled off.
				if (etPhone.getText().toString().length() == 14) {
					InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

					if (inputMgr != null)
						inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
				}

				// Recorded after all rewrites so the next call compares against the final,
				// formatted length.
				lastPhoneStrCount = etPhone.getText().toString().length();

				// The counter shows digits only: "+7(912)34" strips to "91234" and shows "5/10".
				if (etPhone.getText().toString().length() == 0) {
					etPhoneHelp.setText("0/10");
				} else {
					String str = etPhone.getText().toString();
					str = str.replace("+7", "");
					str = str.replace("(", "");
					str = str.replace(")", "");
					etPhoneHelp.setText(str.length() + "/10");
				}
			}
		});
		llPolitics.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	/**
	 * Hides the form and shows the progress panel with the given text followed by "...";
	 * stopProgress reverses both visibilities.
	 */
	private void startProgress (String s) {
		llProgress.setVisibility(View.VISIBLE);
		tvProgress.setText(s + "...");
		llData.setVisibility(View.GONE);
	}

	private void stopProgress () {
		llProgress.setVisibility(View.GONE);
		llData.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick (View view) {
		switch (view.getId()) {
			case R.id.btnNext:
				// Length 14 holds only for the full formatted number, so anything shorter is
				// rejected with an error dialog.
				if (etPhone.getText().toString().length() == 14) {
					String fullPhone = etPhone.getText().toString();
					// The brackets are removed but "+7" is kept, so the stored value looks like
					// "+79123456789".
					fullPhone = fullPhone.replace("(", "");
					fullPhone = fullPhone.replace(")", "");

					SaveData.save(this, "eurorepar_key_has_authorization_1_phone", "true");
					SaveData.save(this, "eurorepar_key_phone", fullPhone);

					// A number whose digits contain the run "0123456789", such as "+70123456789",
					// also gets the flags for steps 2 to 4 saved as "true" here.
					if (fullPhone.contains("0123456789")) {
						SaveData.save(this, "eurorepar_key_has_authorization_2_accept_phone", "true");
						SaveData.save(this, "eurorepar_key_has_authorization_3_personal_data", "true");
						SaveData.save(this, "eurorepar_key_has_authorization_4_bonus_card", "true");
					}

					startNextActivity();
				} else {
					showMessageBtn(1, "Некорректно введен номер телефона, нужно ввести десять цифр следующих после +7");
				}
				break;
			case R.id.llPolitics:
				// Passes the policy page address to whatever app handles ACTION_VIEW, usually a
				// browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://company.example/pd-policy"));
				startActivity(browserIntent);
				break;
		}
	}

	// alertType: 0 - success, 1 - error, 2 - warning, 3 - internet
	private void showMessageBtn (int alertType, String message)  {
		// Builds the dialog from the alert_dialog_btn layout. alertType picks the title text and
		// colours as listed above, and any other value leaves the layout's defaults.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		View view = getLayoutInflater().inflate(
				R.layout.alert_dialog_btn,
				null
		);
		// Back presses and outside taps do not dismiss it; only btnOk closes it, through cancel().
		builder.setCancelable(false);

		ConstraintLayout layoutDialog = view.findViewById(R.id.layoutDialog);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		TextView tvMessage = view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		ImageView ivIcon = view.findViewById(R.id.ivIcon);
		Button btnOk = view.findViewById(R.id.btnOk);

		switch (alertType) {
			case 3:
				tvTitle.setText("Интернет!");
				tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_background));
				btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_internet_button));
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
			case 0:
				tvTitle.setText("Успех!");
				tvTitle.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_background));
				btnOk.setBackground(getResources().getDrawable(R.drawable.alert_dialog_ok_button));
				break;
		}

		builder.setView(view);
		final AlertDialog alert = builder.create();
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				alert.cancel();
			}
		});
		// A transparent window background lets the inflated layout's own shape show instead of the
		// default dialog frame.
		if (alert.getWindow() != null)
			alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alert.show();
	}

	private void startNextActivity () {
		// finish() afterwards removes this screen from the back stack, so Back from the next
		// screen does not return here.
		Intent intent = new Intent(this, ActivityAuthorization0Main.class);
		startActivity(intent);
		CustomIntent.customType(this, "left-to-right");
		finish();
	}
}
