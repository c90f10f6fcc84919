/*
 * Shows a three-page onboarding carousel in a ViewPager2 backed by ScreenSlidePagerAdapter.
 * btnNext advances the pages and Back steps backwards. A page callback moves the highlighted
 * indicator dot and relabels the button. Leaving the last page saves
 * eurorepar_key_is_show_start_screen as "true", the value ActivityStart checks, and opens
 * ActivityAuthorization0Main.
 */
package com.sydalor.eurorepar.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.SaveData;

import java.util.ArrayList;

import maes.tech.intentanim.CustomIntent;

public class ActivityStartViewPager extends AppCompatActivity {
	private ViewPager2 viewPager;
	private static final int NUM_PAGES = 3;
	private FragmentStateAdapter pagerAdapter;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_view_pager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		btnNext = findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				// Past the last index (2), the flag is stored and the activity is replaced by
				// ActivityAuthorization0Main; finish() keeps the carousel off the back stack.
				int next = viewPager.getCurrentItem() + 1;
				if (next < NUM_PAGES) {
					viewPager.setCurrentItem(next);
				} else {
					SaveData.save(ActivityStartViewPager.this, "eurorepar_key_is_show_start_screen", "true");

					final Intent mainIntent;
					mainIntent = new Intent(ActivityStartViewPager.this, ActivityAuthorization0Main.class);
					startActivity(mainIntent);
					CustomIntent.customType(ActivityStartViewPager.this, "left-to-right");
					finish();
				}
			}
		});

		// Create imageViews
		imageViews = new ArrayList<>();
		// Order must match page positions, so iv0 is the dot for page 0 and so on; the list is
		// filled before the page callback is registered because that callback reads it.
		imageViews.add((ImageView)findViewById(R.id.iv0));
		imageViews.add((ImageView)findViewById(R.id.iv1));
		imageViews.add((ImageView)findViewById(R.id.iv2));

		// Instantiate a ViewPager2 and a PagerAdapter.
		viewPager = findViewById(R.id.viewPager);
		pagerAdapter = new ScreenSlidePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected (int position) {
				super.onPageSelected(position);
				// Every dot is reset to the inactive drawable and only the one at position gets
				// the active one, so selecting page 1 leaves iv0 and iv2 inactive.
				for (int i = 0; i < imageViews.size(); i++) {
					imageViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.view_pager_view_0));
					if (i == position) {
						imageViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.view_pager_view_1));
					}

					// Page 2 is the last, so the button reads "Начать" there and "Далее"
					// elsewhere; the label is set inside the loop, once per dot, with the same
					// result each time.
					if (position == 2) {
						btnNext.setText("Начать");
					} else {
						btnNext.setText("Далее");
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// On the first page Back behaves normally and closes the screen; on later pages it goes to
		// the previous page.
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}

	private ArrayList<ImageView> imageViews;

	private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
		public ScreenSlidePagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		@Override
		public Fragment createFragment(int position) {
			// Positions 0 to 2 each map to their own fragment. getItemCount limits positions to
			// NUM_PAGES, and any other value falls back to the first page's fragment.
			if (position == 0) {
				return new FragmentStartViewPager0();
			} else if (position == 1) {
				return new FragmentStartViewPager1();
			} else if (position == 2) {
				return new FragmentStartViewPager2();
			}
			return new FragmentStartViewPager0();
		}

		@Override
		public int getItemCount() {
			return NUM_PAGES;
		}
	}
}
