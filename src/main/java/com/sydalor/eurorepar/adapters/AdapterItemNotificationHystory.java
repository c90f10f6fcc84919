/*
 * Shows notification history entries in recycled item_notification_hystory rows. Each row has a
 * running number, the message, the date and a "new" badge driven by isSeen; rows take no
 * callbacks, and no listener is kept.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemNotificationHystory;

import java.util.ArrayList;

public class AdapterItemNotificationHystory extends ArrayAdapter<ItemNotificationHystory> {

    private ArrayList<ItemNotificationHystory> items;
    private Context context;



    public AdapterItemNotificationHystory(Context context, ArrayList<ItemNotificationHystory> items) {
        super(context, R.layout.item_notification_hystory, items);
        this.items = items;
        this.context = context;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The element is fetched once up front, and the message and date are read from this
        // reference.
        final ItemNotificationHystory item = items.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_hystory, null);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });

        ((TextView)convertView.findViewById(R.id.tvTitle)).setText("№ "+(position+1));
        TextView tvNew = ((TextView)convertView.findViewById(R.id.tvNew));
        // Hiding the badge first matters because convertView may come from a row that showed it.
        // isSeen must not be null.
        tvNew.setVisibility(View.GONE);
        // The badge is shown when isSeen is the string "false", and hidden for any other value.
        if (items.get(position).isSeen.equals("false"))
        {
            tvNew.setVisibility(View.VISIBLE);
        }

        ((TextView)convertView.findViewById(R.id.tvMessage)).setText(item.message);

        ((TextView)convertView.findViewById(R.id.tvDate)).setText(item.date);

        return convertView;
    }


}
