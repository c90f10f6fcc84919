package com.sydalor.eurorepar.items;

/**
 * One row of name, quantity, price and sum, kept as strings and joined with "ItemOneRow".
 */
public class ItemOneRow {

    public String Name = "Значение по умолчанию";
    public String Quantity = "Значение по умолчанию";
    public String Price = "Значение по умолчанию";
    public String Sum = "Значение по умолчанию";

    public ItemOneRow(String viewToString){
        try{
            // An empty trailing Sum is kept as an empty part. With fewer than four parts index 3
            // throws, and the catch then resets all four fields, including any already assigned.
            String[] splitViewToString  = viewToString.split("ItemOneRow", -1);

            this.Name = splitViewToString [0];
            this.Quantity = splitViewToString [1];
            this.Price = splitViewToString [2];
            this.Sum = splitViewToString [3];
        } catch (Exception e){
            e.printStackTrace();
            Name = "Значение по умолчанию";
            Quantity = "Значение по умолчанию";
            Price = "Значение по умолчанию";
            Sum = "Значение по умолчанию";
        }
    }

    /**
     * Values are stored unchanged. No check ties Sum to Quantity and Price.
     */
    public ItemOneRow(String name, String quantity, String price, String sum) {
        Name = name;
        Quantity = quantity;
        Price = price;
        Sum = sum;
    }

    public String itemToString() {
        return Name + "ItemOneRow" + Quantity + "ItemOneRow" + Price + "ItemOneRow" + Sum;
    }

}
