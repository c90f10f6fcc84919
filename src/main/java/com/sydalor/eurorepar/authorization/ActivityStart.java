/*
 * Routes app launch on the saved flag eurorepar_key_is_show_start_screen. When it reads exactly
 * "false", the start screen stays up for 3000 ms and then opens the onboarding pager; any other
 * value opens ActivityAuthorization0Main at once.
 */
package com.sydalor.eurorepar.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.SaveData;

import maes.tech.intentanim.CustomIntent;

public class ActivityStart extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_start);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (SaveData.load(this, "eurorepar_key_is_show_start_screen").equals("false")) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run () {
					startActivity();
				}
			}, 3000);
		} else {
			startActivity();
		}
	}

	/**
	 * Re-reads the flag rather than taking it from onCreate, and finishes so Back cannot return to
	 * the splash.
	 */
	private void startActivity () {
		Intent mainIntent;
		mainIntent = new Intent(this, ActivityAuthorization0Main.class);
		if (SaveData.load(this, "eurorepar_key_is_show_start_screen").equals("false")) {
			mainIntent = new Intent(this, ActivityStartViewPager.class);
		}
		startActivity(mainIntent);
		CustomIntent.customType(this, "left-to-right");
		finish();
	}
}
