/*
 * Lists ItemWork entries as item_dop_category rows, writing each name into tvWork. A tap sends the
 * row index to onItemDopClick on the listener set through setCallbackListener, which must be in
 * place before the first tap.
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

public class AdapterItemDopCategory extends ArrayAdapter<ItemWork> {

    Context context;
    ArrayList<ItemWork> items;



    public AdapterItemDopCategory(Context context, ArrayList<ItemWork> items) {
        super(context, R.layout.item_dop_category, items);
        this.context = context;
        this.items = items;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Recycled rows are reused, so the name and click listener are rewritten on every bind to
        // match the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dop_category, null);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDopClick(position);

            }
        });

        ((TextView)convertView.findViewById(R.id.tvWork)).
                setText(items.get(position).name);




        return convertView;
    }


    /**
     * All rows share this one field, and the handlers read it at tap time, so replacing it later
     * redirects taps on rows already shown.
     */
    OnCallbackListener listener;


    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{
        void onItemDopClick(int position);
    }

}
