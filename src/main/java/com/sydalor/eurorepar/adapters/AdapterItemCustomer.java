/*
 * Builds a fresh item_customer row per customer, showing the name, the INN after an "ИНН: "
 * prefix, and a logo chosen from TypeCustomer. Row taps and the delete icon pass the row index to
 * onChooseItemClick or onDeleteItemClick on the listener from setCallbackListener, which must be
 * set before the first tap.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemCustomer;

import java.util.ArrayList;

public class AdapterItemCustomer extends ArrayAdapter<ItemCustomer> {


    private Context context;
    private ArrayList<ItemCustomer> items;

    public AdapterItemCustomer(Context context, ArrayList<ItemCustomer> items) {
        super(context, R.layout.item_customer, items);

        this.context = context;
        this.items = items;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_customer, null);


        // Each handler captures the final position, so a tap always reports the index this view
        // was built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.onChooseItemClick(position);
            }
        });


        ((TextView)view.findViewById(R.id.tvCustomer)).setText(items.get(position).CustomerName);
        ((TextView)view.findViewById(R.id.tvInn)).setText("ИНН: "+items.get(position).INN);


        ImageView ivLogo = (ImageView)view.findViewById(R.id.ivImage);

        // Only the exact string "1" picks image_ooo; every other value falls to image_ip.
        // TypeCustomer must not be null.
        if (items.get(position).TypeCustomer.equals("1")) {

            ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.image_ooo));
        }
        else{
            ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.image_ip));
        }

        ((ImageView)view.findViewById(R.id.ivCustomerDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               listener.onDeleteItemClick(position);
            }
        });



        return view;
    }


    private OnCallbackListener listener;

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{

        void onChooseItemClick(int position);
        void onDeleteItemClick(int position);
    }
}
