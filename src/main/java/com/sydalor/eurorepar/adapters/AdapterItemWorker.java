/*
 * Shows ItemWorker entries as item_worker rows with a name and a photo, and reports taps and photo
 * requests to the callback set through setCallbackListener. A link equal to the string "false"
 * means the worker has no photo. Otherwise, while the bitmap is null and isLoadLink is "false",
 * the adapter asks for the photo through onShow, and it draws the bitmap once it is set on the
 * entry.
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
import com.sydalor.eurorepar.items.ItemWorker;

import java.util.ArrayList;

public class AdapterItemWorker extends ArrayAdapter<ItemWorker> {

    private Context context;
    private ArrayList<ItemWorker> items;
    private OnCallbackListener listener;

    public interface OnCallbackListener {
        void onItemClick(int pos);

        /**
         * Called from getView with the position whose photo should be fetched; the row shows the
         * bitmap only when getView runs again after the bitmap is stored.
         */
        void onShow(int position);
    }


    public AdapterItemWorker(Context context, ArrayList<ItemWorker> items) {
        super(context, R.layout.item_worker, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater myInflater = LayoutInflater.from(context);
        if (view == null) {
            view = myInflater.inflate(R.layout.item_worker, null);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        TextView tvWorkerName = (TextView) view.findViewById(R.id.tvWorkerName);
        tvWorkerName.setText( items.get(position).name );

        ImageView iv = (ImageView) view.findViewById(R.id.ivWorkerPhoto);

        // Photo link present but not loaded yet: ask the listener to load it
        if (!items.get(position).link.equals("false") && items.get(position).bitmap==null && items.get(position).isLoadLink.equals("false")) {
            listener.onShow(position);
        }
        else if (items.get(position).link.equals("false") && items.get(position).bitmap==null) {
            iv.setImageResource(R.drawable.image_master);
        }
        else if (!items.get(position).link.equals("false") && items.get(position).bitmap!=null) {
            iv.setImageBitmap( items.get(position).bitmap );
        }

        return view;
    }

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }
}
