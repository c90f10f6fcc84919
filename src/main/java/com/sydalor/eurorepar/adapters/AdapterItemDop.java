/*
 * Binds ItemDop entries to item_dop rows showing the name, the cost in rubles, a count between
 * minus and plus buttons, and a shopping icon. The minus and plus buttons pass the row index to
 * onItemClickDopSub and onItemClickDopAdd on the listener from setCallbackListener, which must be
 * set before any tap. This adapter only displays the count, so a changed count appears only after
 * the list is redrawn.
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

public class AdapterItemDop extends ArrayAdapter<ItemDop> {

    Context context;
    ArrayList<ItemDop> items;



    public AdapterItemDop(Context context, ArrayList<ItemDop> items) {
        super(context, R.layout.item_dop, items);
        this.context = context;
        this.items = items;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Rows are recycled, so every text, icon and listener below is reassigned on each bind;
        // otherwise a reused row would keep another item's count, icon or position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dop, null);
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

        ImageView ivDop = (ImageView)convertView.findViewById(R.id.ivDop);

        ivDop.setImageDrawable(context.getResources().getDrawable(R.drawable.svg_shoping_disable));
        // inShopping is compared as text: only "1" shows svg_shoping_enable, and any other value
        // shows the disabled icon. Because both branches set the icon, a recycled row never keeps
        // the previous item's icon.
        if (items.get(position).inShopping.equals("1")) {
                    ivDop.setImageDrawable(context.getResources().getDrawable(R.drawable.svg_shoping_enable));
                }else
                    ivDop.setImageDrawable(context.getResources().getDrawable(R.drawable.svg_shoping_disable));



        return convertView;
    }


    OnCallbackListener listener;


    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{

        void onItemClickDop(int position);
        void onItemClickDopSub(int position);
        void onItemClickDopAdd(int position);
    }

}
