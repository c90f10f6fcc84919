/*
 * Shows a list of ItemWork entries as item_work rows carrying each entry's name. A row tap is
 * reported to the callback set through setCallbackListener with the row's position, so that
 * callback must be set before any tap.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemWork;

import java.util.ArrayList;

public class AdapterItemWork extends ArrayAdapter<ItemWork> {

    Context context;
    ArrayList<ItemWork> items;
    OnCallbackListener listener;

    public interface OnCallbackListener {
        void onItemClickWork(int pos);
    }

    public AdapterItemWork(Context context, ArrayList<ItemWork> actionItemList) {
        super(context, R.layout.item_work, actionItemList);
        this.context = context;
        this.items = actionItemList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater myInflater = LayoutInflater.from(context);
        // A recycled row is reused, and a new one is inflated only when the list has none to give.
        if (view == null) {
            view = myInflater.inflate(R.layout.item_work, null);
        }

        // The click handler is replaced on every bind, so a reused row reports its current
        // position and not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickWork(position);
            }
        });


        TextView tvWork = (TextView) view.findViewById(R.id.tvWork);
        tvWork.setText( items.get(position).name );

        return view;
    }

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

}
