/*
 * Shows a list of ItemQuestion entries as item_question rows, each with the entry's title and
 * description. A row tap is passed to the callback set through setCallbackListener, with the row's
 * position. The click handler calls the listener directly, so setCallbackListener has to run
 * before the list can be tapped.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemQuestion;

import java.util.ArrayList;

public class AdapterItemQuestion extends ArrayAdapter<ItemQuestion> {

    private Context context;
    private ArrayList<ItemQuestion> items;
    private OnCallbackListener listener;

    public interface OnCallbackListener {
        void onChooseItemClick(int pos);
    }

    public AdapterItemQuestion(Context context, ArrayList<ItemQuestion> items) {
        super(context, R.layout.item_question, items);
        this.context = context;
        this.items = items;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater myInflater = LayoutInflater.from(context);
        // A fresh view is inflated every time; the recycled view is not reused
        view = myInflater.inflate(R.layout.item_question, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured per row, so tapping the third row reports 2.
                listener.onChooseItemClick(position);
            }
        });

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // Text is read from the list given to the constructor, which is the list ArrayAdapter
        // holds, so changes to it appear when rows are next drawn.
        tvTitle.setText( items.get(position).title );

        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvDesc.setText( items.get(position).description );

        return view;
    }

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }
}
