/*
 * Binds each ItemAddress to a row built from the item_work layout and shows its name in tvWork. A
 * tap passes the row's index to the listener given to setCallbackListener, so that listener must
 * be set before the first tap.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemAddress;

import java.util.ArrayList;

public class AdapterItemAddress extends ArrayAdapter<ItemAddress> {

    Context context;
    ArrayList<ItemAddress> items;



    public AdapterItemAddress(Context context, ArrayList<ItemAddress> items) {
        super(context, R.layout.item_work, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated only when ListView offers no recycled one, so each bind below must
        // overwrite whatever an earlier position left in the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work, null);
        }


        // The listener is set again on every bind so that a recycled row reports its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickAddress(position);

            }
        });

        ((TextView)convertView.findViewById(R.id.tvWork)).
                setText(items.get(position).name);




        return convertView;
    }

    OnCallbackListener listener;


    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{
        void onItemClickAddress(int position);
    }

}
