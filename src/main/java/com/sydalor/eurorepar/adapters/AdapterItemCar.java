/*
 * Builds a fresh item_car row for each car. It shows the model, the full number and region, the
 * number split into three parts, and either the car's photo or a placeholder block. The split
 * scans the number once: digits go to the middle part, and other characters go to the first or
 * last part depending on whether a digit has already been seen. Row taps, the change icon and the
 * delete icon pass the index to the listener from setCallbackListener, which has to be set before
 * any tap.
 */
package com.sydalor.eurorepar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.eurorepar.R;
import com.sydalor.eurorepar.items.ItemCar;

import java.io.InputStream;
import java.util.ArrayList;

public class AdapterItemCar extends ArrayAdapter<ItemCar> {


    private Context context;
    private ArrayList<ItemCar> items;

    public AdapterItemCar(Context context, ArrayList<ItemCar> items) {
        super(context, R.layout.item_car, items);

        this.context = context;
        this.items = items;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_car, null);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.onChooseItemClick(position);
            }
        });

        ImageView ivPhoto = (ImageView)view.findViewById(R.id.ivCarPhoto);
        LinearLayout llPhoto = (LinearLayout)view.findViewById(R.id.llCarPhoto);

        ((TextView)view.findViewById(R.id.tvCarMarkModel)).setText(items.get(position).model);


        ((ImageView)view.findViewById(R.id.ivCarChange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChangeItemClick(position);
            }
        });

        ((ImageView)view.findViewById(R.id.ivCarDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteItemClick(position);
            }
        });




        View base = view.findViewById(R.id.itemCarNumber);

        ((TextView)base.findViewById(R.id.tvCarNumber)).setText(items.get(position).number);
        ((TextView)base.findViewById(R.id.tvCarRegion)).setText(items.get(position).region);

        TextView tv0 = (TextView)base.findViewById(R.id.tv0);
        TextView tv1 = (TextView)base.findViewById(R.id.tv1);
        TextView tv2 = (TextView)base.findViewById(R.id.tv2);



        String str0 = "";
        String str1 = "";
        String str2 = "";

        // For example, "A123BC" gives str0 "A", str1 "123" and str2 "BC". Every digit lands in
        // str1 even when letters sit between digits, so "A1B2" gives "A", "12" and "B". Only ASCII
        // 0-9 count as digits, and an empty number leaves all three parts empty.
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


        // photoUri must be non-null. Only the exact placeholder text selects the llCarPhoto block;
        // any other value is treated as a content URI.
        if (items.get(position).photoUri.equals("Значение по умолчанию")){


            ivPhoto.setVisibility(View.GONE);
            llPhoto.setVisibility(View.VISIBLE);

        }else {

            ivPhoto.setVisibility(View.VISIBLE);
            llPhoto.setVisibility(View.GONE);

            try {
                // Nothing is cached, so the file is reopened and decoded on every getView call. A
                // URI that cannot be opened lands in the catch and leaves ivPhoto visible with
                // whatever the layout gave it. If the data cannot be decoded, decodeStream returns
                // null and setImageBitmap(null) leaves the view empty.
                InputStream inputStream = context.getContentResolver().
                        openInputStream(Uri.parse(items.get(position).photoUri));
                //Параметры декодирования: уменьшение изображения в 4 раза
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 keeps every fourth pixel in each direction. A 4000x3000 photo
                // therefore decodes to 1000x750, which at ARGB_8888 is about 3 MB instead of 48
                // MB.
                options.inSampleSize = 4;
                options.inJustDecodeBounds = false;
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                //Если все прошло удачно, microImage будет содержать уменьшенную версию исходного изображения.
                Bitmap microImage = BitmapFactory.decodeStream(inputStream, null, options);
                //Закрываем поток данных
                inputStream.close();
                //Загружаем изображение в ImageView
                ivPhoto.setImageBitmap(microImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return view;
    }


    private OnCallbackListener listener;

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

    public interface OnCallbackListener{

        void onChooseItemClick(int position);
        void onChangeItemClick(int position);
        void onDeleteItemClick(int position);
    }
}
