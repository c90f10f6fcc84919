/*
 * Builds the bonus-card list rows. Index 0 always gets the item_bonus_card_add layout, and every
 * later index gets a card row with its number, balance, a history link, a delete icon and a
 * default-use checkbox. Taps on the row, the icon, the link and the checkbox each pass the row
 * index to the listener from setCallbackListener, which must be set before any tap. A new view is
 * inflated on every call, and convertView is ignored.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemBonusCard;

import java.util.ArrayList;

public class AdapterItemBonusCard extends ArrayAdapter<ItemBonusCard> {


    public AdapterItemBonusCard(Context context, ArrayList<ItemBonusCard> itemBonusCards) {
        super(context, R.layout.item_bonus_card, itemBonusCards);
        this.context = context;
        this.items = itemBonusCards;
    }

    private OnCallbackListener listener;

    private Context context;
    private ArrayList<ItemBonusCard> items;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        // The element at index 0 is never read, so the list's first entry only holds the place of
        // the add row and real cards start at index 1.
        if (position == 0){

            view = LayoutInflater.from(context).inflate(R.layout.item_bonus_card_add, null);

        }else {

            view = LayoutInflater.from(context).inflate(R.layout.item_bonus_card, null);
            ((TextView)view.findViewById(R.id.tvCardNumber)).
                    setText("№ "+items.get(position).number);
            ((TextView)view.findViewById(R.id.tvCardBalance)).
                    setText(items.get(position).balance+" руб.");

            ((ImageView)view.findViewById(R.id.ivCardDelete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteItemClick(position);
                }
            });
            ((TextView)view.findViewById(R.id.tvHystort)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChooseItemClickHistory(position);
                }
            });

            // setChecked below does not fire an OnClickListener, so restoring the saved state
            // never reports a tap; only a user click reaches onChooseItemClickDefaultUse.
            CheckBox chb = ((CheckBox)view.findViewById(R.id.chbIsDefaultUse));
            chb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChooseItemClickDefaultUse(position);
                }
            });

            // isDefaultUse is compared as text, so only exactly "true" checks the box and values
            // such as "True" or "1" leave it clear; the field must not be null.
            if (items.get(position).isDefaultUse.equals("true")){
                chb.setChecked(true);
            }else {
                chb.setChecked(false);
            }


        }

        // This is attached for index 0 as well, so onChooseItemClick(0) means the add row was
        // tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseItemClick(position);

            }
        });

        return view;
    }


    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{
        void onChooseItemClick(int position);
        void onChooseItemClickDefaultUse(int position);
        void onChooseItemClickHistory(int position);
        void onDeleteItemClick(int position);
    }



}
