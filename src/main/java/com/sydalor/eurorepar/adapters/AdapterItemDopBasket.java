/*
 * Binds ItemDop entries to item_dop_basket rows showing the name, the cost in rubles and the
 * count, with minus, plus and delete controls. Each control passes the row index to its own method
 * on the listener from setCallbackListener, which must be set before any tap; the row itself has
 * no tap handler. Count changes and removal happen in the listener, so the list must be redrawn
 * for them to appear.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemDop;

import java.util.ArrayList;

public class AdapterItemDopBasket extends ArrayAdapter<ItemDop> {

    Context context;
    ArrayList<ItemDop> items;



    public AdapterItemDopBasket(Context context, ArrayList<ItemDop> items) {
        super(context, R.layout.item_dop_basket, items);
        this.context = context;
        this.items = items;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Recycled rows are accepted, which is why the count, the texts and all three listeners
        // are set again on every call, replacing the ones bound for an earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dop_basket, null);
        }


        ((TextView)convertView.findViewById(R.id.tvDopCount)).
                setText(""+items.get(position).count);

        ((Button)convertView.findViewById(R.id.btnSub)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClickDopSub(position);
                    }
                });

        ((Button)convertView.findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickDopAdd(position);
            }
        });

        ((TextView)convertView.findViewById(R.id.tvDop)).
                setText(items.get(position).name);
        ((TextView)convertView.findViewById(R.id.tvCost)).
                setText(items.get(position).cost+" руб.");



        ((ImageView)convertView.findViewById(R.id.ivDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDeleteDop(position);
            }
        });



        return convertView;
    }


    OnCallbackListener listener;


    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{

        void onItemClickDopSub(int position);
        void onItemClickDopAdd(int position);
        void onItemDeleteDop(int position);

    }
}
