/*
 * Stores a bonus card's number, balance and default-use flag as text, packing them with
 * itemToString into one string split by "ItemBonusCard" and unpacking it in the string
 * constructor.
 */
package com.sydalor.eurorepar.items;

public class ItemBonusCard {

    public String number = "Значение по умолчанию";
    public String balance = "Значение по умолчанию";
    public String isDefaultUse = "Значение по умолчанию";

    public ItemBonusCard(String s){

        try{
            // A value holding the word "ItemBonusCard" adds a part and shifts later fields; parts
            // past the third are ignored.
            String[] ss = s.split("ItemBonusCard", -1);

            number = ss[0];
            balance = ss[1];
            isDefaultUse = ss[2];
        }
        catch (Exception e){
            e.printStackTrace();

            number = "Значение по умолчанию";
            balance = "Значение по умолчанию";
            isDefaultUse = "Значение по умолчанию";
        }

    }

    public ItemBonusCard(String number, String balance, String isDefaultUse){

        this.number = number;
        this.balance = balance;
        this.isDefaultUse = isDefaultUse;

    }

    public String itemToString(){
        return number + "ItemBonusCard" + balance + "ItemBonusCard" + isDefaultUse;
    }

}
