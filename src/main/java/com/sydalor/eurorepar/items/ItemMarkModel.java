package com.sydalor.eurorepar.items;

/**
 * A uid and name pair stored as one string, with "ItemMarkModel" as the separator.
 */
public class ItemMarkModel {

    public String uid = "Значение по умолчанию";
    public String name = "Значение по умолчанию";

    public ItemMarkModel(String viewToString){
        try{
            // An input without the separator yields a single part. Index 1 then throws, and both
            // fields fall back to the default. An empty name is kept as an empty part.
            String[] splitViewToString  = viewToString.split("ItemMarkModel", -1);

            this.uid = splitViewToString [0];
            this.name = splitViewToString [1];
        } catch (Exception e){
            e.printStackTrace();
            uid = "Значение по умолчанию";
            name = "Значение по умолчанию";
        }
    }

    public ItemMarkModel(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String itemToString() {
        return uid + "ItemMarkModel" + name;
    }

}
