package com.sydalor.eurorepar.items;

public class ItemCar {

    public String mark = "Значение по умолчанию";
    public String markUid = "Значение по умолчанию";
    public String model = "Значение по умолчанию";
    public String modelUid = "Значение по умолчанию";
    public String year = "Значение по умолчанию";
    public String vin = "Значение по умолчанию";
    public String number = "Значение по умолчанию";
    public String region = "Значение по умолчанию";
    public String photoUri = "Значение по умолчанию";

    /**
     * Expects exactly the nine-part layout written by itemToString, split on "ItemCar".
     * The split keeps trailing empty parts, so an empty photoUri or other empty tail still parses;
     * fewer than nine parts resets the whole car to defaults. A null argument also lands in
     * the catch.
     */
    public ItemCar(String s){

        try{
            String[] ss = s.split("ItemCar", -1);

            mark = ss[0];
            markUid = ss[1];
            model = ss[2];
            modelUid = ss[3];
            year = ss[4];
            vin = ss[5];
            number = ss[6];
            region = ss[7];
            photoUri = ss[8];
        }
        catch (Exception e){
            e.printStackTrace();

            mark = "Значение по умолчанию";
            markUid = "Значение по умолчанию";
            model = "Значение по умолчанию";
            modelUid = "Значение по умолчанию";
            year = "Значение по умолчанию";
            vin = "Значение по умолчанию";
            number = "Значение по умолчанию";
            region = "Значение по умолчанию";
            photoUri = "Значение по умолчанию";

        }

    }

    public ItemCar(String mark, String markUid, String model, String modelUid, String year, String vin, String number, String region, String photoUri){
            this.mark = mark;
            this.markUid = markUid;
            this.model = model;
            this.modelUid = modelUid;
            this.year = year;
            this.vin = vin;
            this.number = number;
            this.region = region;
            this.photoUri = photoUri;
    }

    /**
     * Adding or reordering a field here needs the same change to the indexes in the string
     * constructor, or stored strings will no longer parse.
     */
    public String itemToString(){
        return mark + "ItemCar" + markUid + "ItemCar" + model + "ItemCar" + modelUid + "ItemCar" + year + "ItemCar" + vin + "ItemCar" + number + "ItemCar" + region  + "ItemCar" + photoUri ;
    }
}
