/*
 * Converts an address uid and name to one string joined by "ItemAddress" and back; the string
 * constructor reverses itemToString.
 */
package com.sydalor.eurorepar.items;

public class ItemAddress {

    public String uid = "Значение по умолчанию";
    public String name = "Значение по умолчанию";

    public ItemAddress(String s){

        try{
            String[] ss = s.split("ItemAddress", -1);

            uid = ss[0];
            name = ss[1];
        }
        catch (Exception e){
            e.printStackTrace();

            // Resets uid too, since it may already hold ss[0] when ss[1] throws.
            uid = "Значение по умолчанию";
            name = "Значение по умолчанию";
        }

    }

    public ItemAddress(String uid, String name){
        this.uid = uid;
        this.name = name;
    }

    public String itemToString(){
        return uid + "ItemAddress" + name;
    }

}
