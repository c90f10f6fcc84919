/*
 * Builds a fresh item_car_list_view row per car with its model, number and region, plus the number
 * split into three parts. A row tap passes the index to onChooseItemClick on the listener from
 * setCallbackListener, which must be set before the first tap.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemCar;

import java.util.ArrayList;

public class AdapterItemCarListView extends ArrayAdapter<ItemCar> {


    private Context context;
    private ArrayList<ItemCar> items;

    public AdapterItemCarListView(Context context, ArrayList<ItemCar> items) {
        super(context, R.layout.item_car_list_view, items);

        this.context = context;
        this.items = items;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Nothing is recycled; each call inflates a new row, so no state carries over between
        // positions.
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_list_view, null);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseItemClick(position);
            }
        });

        ((TextView)view.findViewById(R.id.tvCarMarkModel)).setText(items.get(position).model);

        View base = view.findViewById(R.id.itemCarNumber);

        ((TextView)base.findViewById(R.id.tvCarNumber)).setText(items.get(position).number);
        ((TextView)base.findViewById(R.id.tvCarRegion)).setText(items.get(position).region);

        TextView tv0 = (TextView)base.findViewById(R.id.tv0);
        TextView tv1 = (TextView)base.findViewById(R.id.tv1);
        TextView tv2 = (TextView)base.findViewById(R.id.tv2);



        String str0 = "";
        String str1 = "";
        String str2 = "";

        // Characters before the first digit fill str0, all digits fill str1, and non-digits after
        // the first digit fill str2. For "AB77" that gives "AB", "77" and "", and for "A1B2" it
        // gives "A", "12" and "B". A number with no ASCII digit ends up entirely in str0.
        for (int i = 0; i< items.get(position).number.length(); i++){
            String s = ""+items.get(position).number.charAt(i);

            if ("0123456789".contains(s)) {

                str1 += items.get(position).number.charAt(i);

            }else {
                if (str1.length()==0) str0 += items.get(position).number.charAt(i);
                else str2 += items.get(position).number.charAt(i);
            }

        }
        tv0.setText(str0);
        tv1.setText(str1);
        tv2.setText(str2);

        RadioButton radioButton = (RadioButton)view.findViewById(R.id.rbtn);




        return view;
    }


    private OnCallbackListener listener;

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{

        void onChooseItemClick(int position);
    }
}
