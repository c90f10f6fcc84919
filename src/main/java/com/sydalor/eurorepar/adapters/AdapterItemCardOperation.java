/*
 * Shows each card operation as a fresh item_card_operation row with its date and a signed amount
 * in rubles; it keeps no listener and reports no taps to other code.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemCardOperation;

import java.util.ArrayList;

public class AdapterItemCardOperation extends ArrayAdapter<ItemCardOperation> {


    private Context context;
    private ArrayList<ItemCardOperation> items;


    public AdapterItemCardOperation(Context context, ArrayList<ItemCardOperation> items) {
        super(context, R.layout.item_card_operation, items);

        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_card_operation, null);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((TextView)view.findViewById(R.id.tvDate)).setText(items.get(position).date);

        TextView tvMoney = ((TextView)view.findViewById(R.id.tvMoney));

        // income and spent are compared as text against "0". A non-"0" income wins and prints with
        // a plus; otherwise a non-"0" spent prints with a minus. When both are "0", tvMoney keeps
        // the layout's own text. For example, income "0" and spent "150" give "-150 руб.", and
        // "0.00" counts as non-zero because it is not the string "0".
        if (!items.get(position).income.equals("0")){
            tvMoney.setText("+"+items.get(position).income+" руб.");
        }else {
            if (!items.get(position).spent.equals("0")){
                tvMoney.setText("-"+items.get(position).spent+" руб.");
            }
        }




        return view;
    }



}
