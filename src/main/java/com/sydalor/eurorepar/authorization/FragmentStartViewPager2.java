/*
 * A fragment with no logic of its own: its whole view is one inflated layout.
 */
package com.sydalor.eurorepar.authorization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydalor.eurorepar.R;

/**
 * Slide 3 of the intro shown by ActivityStartViewPager.
 */
public class FragmentStartViewPager2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_start_view_pager_2, container, false);
    }
}
