/*
 * Stores an item's uid, name and cost and round-trips them through one string joined by "ItemDop";
 * inShopping and count are not part of that string.
 */
package com.sydalor.eurorepar.items;

public class ItemDop {

    public String uid = "Значение по умолчанию";
    public String name = "Значение по умолчанию";
    public String cost = "Значение по умолчанию";

    public String inShopping = "Значение по умолчанию";
    public int count = 0;

    public ItemDop(String s){

        try{
            String[] ss = s.split("ItemDop", -1);

            uid = ss[0];
            name = ss[1];
            cost = ss[2];
        }
        catch (Exception e){
            e.printStackTrace();

            uid = "Значение по умолчанию";
            name = "Значение по умолчанию";
            cost = "Значение по умолчанию";
        }

    }

    public ItemDop(String uid, String name, String cost){
        this.uid = uid;
        this.name = name;
        this.cost = cost;

        // Only this constructor sets inShopping to "0"; one built from a string keeps the default
        // text there, and count stays 0 either way.
        this.inShopping = "0";
        this.count = 0;
    }

    public String itemToString(){
        return uid + "ItemDop" + name + "ItemDop" + cost;
    }

}
