/*
 * Models one card operation as five text fields: itemToString writes them joined by
 * "ItemCardOperation", and the string constructor reads that layout back by position. No value is
 * parsed as a number or date; all stay strings.
 */
package com.sydalor.eurorepar.items;

public class ItemCardOperation {

    public String operationName = "Значение по умолчанию";
    public String income = "Значение по умолчанию";
    public String spent = "Значение по умолчанию";
    public String date = "Значение по умолчанию";
    public String srokeBalance = "Значение по умолчанию";

    /**
     * Needs five parts split on "ItemCardOperation". Empty parts are kept; if fewer than five are
     * found, ss[4] throws and every field resets to the default text.
     */
    public ItemCardOperation(String s){

        try{
            // The pattern has no regex metacharacters, so it splits on the literal word; a null s
            // throws here and also lands in the catch.
            String[] ss = s.split("ItemCardOperation", -1);

            operationName = ss[0];
            income = ss[1];
            spent = ss[2];
            date = ss[3];
            srokeBalance = ss[4];
        }
        catch (Exception e){
            e.printStackTrace();

            // Fields set before the failing index are reset here too, so a short string never
            // leaves a half-filled object.
            operationName = "Значение по умолчанию";
            income = "Значение по умолчанию";
            spent = "Значение по умолчанию";
            date = "Значение по умолчанию";
            srokeBalance = "Значение по умолчанию";
        }

    }

    public ItemCardOperation(String operationName, String income, String spent, String date, String srokeBalance){
        this.operationName = operationName;
        this.income = income;
        this.spent = spent;
        this.date = date;
        this.srokeBalance = srokeBalance;
    }

    public String itemToString(){
        return operationName + "ItemCardOperation" + income + "ItemCardOperation" + spent + "ItemCardOperation"
                + date + "ItemCardOperation" + srokeBalance;
    }

}
