/*
 * Shows an about screen: it inflates the layout, starts the two analytics helpers, sets a fixed
 * version label and makes three rows open web pages. Every tap on a row first logs the same click
 * events through both helpers. It then switches on the tapped view's id to launch an ACTION_VIEW
 * intent with that row's address.
 */
package com.sydalor.eurorepar.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.api.AppMetricaRequest;
import com.sydalor.eurorepar.api.MyTarget;

public class FragmentAboutAs extends Fragment implements View.OnClickListener {

    private TextView tvVersion;
    private LinearLayout llVk, llSite, llTg;
    private Application application;
    private Context context;

    public FragmentAboutAs() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_as, container, false);
        setHasOptionsMenu(true);

        // getActivity() is dereferenced directly, so the fragment must already be attached here;
        // the check below only guards the returned context and application.
        context = getActivity().getApplicationContext();
        application = getActivity().getApplication();

        if (context != null && application != null) {
            // Инициализация АппМетрики и МайТаргета
            AppMetricaRequest.init(context, application);
            // This helper receives the activity itself, while the other helper is given the
            // application context and the application.
            MyTarget.init(getActivity());
        }

        tvVersion = (TextView)  view.findViewById(R.id.tvVersion);
        // The version text is a fixed string, not read from the package info.
        tvVersion.setText("Версия приложения: 1.25");

        llSite = (LinearLayout) view.findViewById(R.id.llSite);
        llVk = (LinearLayout) view.findViewById(R.id.llVk);
        llTg = (LinearLayout) view.findViewById(R.id.llTg);

        llSite.setOnClickListener(this);
        llVk.setOnClickListener(this);
        llTg.setOnClickListener(this);

        return view;
    }

    /**
     * Logging runs before the id switch, so events are recorded for any view using this listener,
     * even one matching no case.
     */
    @Override
    public void onClick(View view) {

        // АппМетрика
        AppMetricaRequest.addEvent0(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        // Всего кликов
        AppMetricaRequest.addOneEvent(getActivity(), AppMetricaRequest.ALL_CLICK_TO_VIEW);

        // МайТаргет
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        // Всего кликов
        MyTarget.addOneEvent(getActivity(), MyTarget.ALL_CLICK_TO_VIEW);

        Intent intent;
        // An id matching none of the cases leaves the intent unset and starts nothing.
        switch (view.getId()) {
            case R.id.llVk:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://vk.com/example"));
                startActivity(intent);
                break;

            case R.id.llTg:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://t.me/example"));
                startActivity(intent);
                break;

            case R.id.llSite:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://site.example/"));
                startActivity(intent);
                break;
        }
    }
}
