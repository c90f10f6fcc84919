/*
 * Lists ItemMarkModel entries as item_mark_model rows, putting each name in tvMark. A tap reports
 * the row index through onItemClickMark on the listener from setCallbackListener, which must be
 * set before the first tap.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemMarkModel;

import java.util.ArrayList;

public class AdapterItemMarkModel extends ArrayAdapter<ItemMarkModel> {

    Context context;
    ArrayList<ItemMarkModel> items;



    public AdapterItemMarkModel(Context context, ArrayList<ItemMarkModel> items) {
        super(context, R.layout.item_mark_model, items);
        this.context = context;
        this.items = items;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A recycled row is reused when ListView offers one, so the text and listener below are
        // rewritten each time to match the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mark_model, null);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the adapter index, so it points into the same list that was
                // handed to the constructor.
                listener.onItemClickMark(position);

            }
        });

        ((TextView)convertView.findViewById(R.id.tvMark)).
                setText(items.get(position).name);




        return convertView;
    }


    OnCallbackListener listener;


    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{
        void onItemClickMark(int position);
    }

}
