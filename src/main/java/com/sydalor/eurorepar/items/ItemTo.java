/*
 * Holds a template id, a total and two lists of rows, spare and service, and converts them to and
 * from one string. itemToString joins each list's rows with that list's own marker text, then
 * joins the four sections with the class's simple name. The string constructor reverses both
 * levels and hands each row piece to new ItemOneRow. itemToStringNormal0 and itemToStringNormal1
 * instead build readable text from the rows whose checked fields all differ from the default
 * string.
 */
package com.sydalor.eurorepar.items;

import java.util.ArrayList;
import java.util.Objects;

public class ItemTo {
    public String TemplateUID = "Значение по умолчанию";
    public String TotalSum = "Значение по умолчанию";
    public ArrayList<ItemOneRow> itemsSpareRow = new ArrayList<>();
    public ArrayList<ItemOneRow> itemsServiceRow = new ArrayList<>();

    /**
     * Expects at least four sections; fewer raise an index error that the catch handles. Row
     * pieces use the default split limit, so trailing empty pieces are dropped. An empty section
     * still splits into one empty string, though, so one row is built from "".
     */
    public ItemTo(String input){
        try {
            // If row lists were empty when saved, the text ends in empty sections; the negative
            // limit keeps them, so all four sections are present.
            String[] inputArr = input.split(ItemTo.class.getSimpleName(), -1);

            TemplateUID = inputArr[0];
            TotalSum = inputArr[1];


            String[] itemsSpareRowTemp = inputArr[2].split("itemsSpareRow");
            itemsSpareRow = new ArrayList<>();
            for (int i = 0; i < itemsSpareRowTemp.length; i++) {
                itemsSpareRow.add(new ItemOneRow(itemsSpareRowTemp[i]));
            }

            String[] itemsServiceRowTemp = inputArr[3].split("itemsServiceRow");
            itemsServiceRow = new ArrayList<>();
            for (int i = 0; i < itemsServiceRowTemp.length; i++) {
                itemsServiceRow.add(new ItemOneRow(itemsServiceRowTemp[i]));
            }

        }catch (Exception e){
            // The reset replaces lists that may already be partly filled and fields that may
            // already be parsed, so a failure leaves only defaults.
            e.printStackTrace();

            TemplateUID = "Значение по умолчанию";
            TotalSum = "Значение по умолчанию";
            itemsSpareRow = new ArrayList<>();
            itemsServiceRow = new ArrayList<>();
        }
    }
    public ItemTo(String TemplateUID, String TotalSum, ArrayList<ItemOneRow> itemsSpareRow, ArrayList<ItemOneRow> itemsServiceRow){
        this.TemplateUID = TemplateUID;
        this.TotalSum = TotalSum;
        this.itemsSpareRow = itemsSpareRow;
        this.itemsServiceRow = itemsServiceRow;
    }
    /**
     * A spare row is shown only when none of Name, Quantity, Price and Sum equals the default
     * string; Price is checked even though it is not printed. The blank-line separator depends on
     * the row's index, not on whether a later row is shown. If the last row is skipped, the text
     * therefore ends with that separator.
     */
    public String itemToStringNormal0(){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < itemsSpareRow.size(); i++) {
            if(!itemsSpareRow.get(i).Name.equals("Значение по умолчанию") &&
                    !itemsSpareRow.get(i).Quantity.equals("Значение по умолчанию") &&
                    !itemsSpareRow.get(i).Price.equals("Значение по умолчанию") &&
                    !itemsSpareRow.get(i).Sum.equals("Значение по умолчанию")) {
                stringBuilder.append(itemsSpareRow.get(i).Name + ", " + "\n");
                stringBuilder.append("Количество " + itemsSpareRow.get(i).Quantity +
                                " - " + itemsSpareRow.get(i).Sum + " руб.");
                if(i != itemsSpareRow.size() - 1){
                    stringBuilder.append("\n" +
                            "\n");
                }
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Applies the same filtering as itemToStringNormal0, but to service rows. Each entry shows
     * only the name and the sum, without the quantity.
     */
    public String itemToStringNormal1(){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < itemsServiceRow.size(); i++) {
            if(!itemsServiceRow.get(i).Name.equals("Значение по умолчанию") &&
                    !itemsServiceRow.get(i).Quantity.equals("Значение по умолчанию") &&
                    !itemsServiceRow.get(i).Price.equals("Значение по умолчанию") &&
                    !itemsServiceRow.get(i).Sum.equals("Значение по умолчанию")) {
                stringBuilder.append(itemsServiceRow.get(i).Name+", " + "\n");
                stringBuilder.append(" - " + itemsServiceRow.get(i).Sum+" руб.");
                if(i != itemsServiceRow.size() - 1){
                    stringBuilder.append("\n" +
                            "\n");
                }
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Separators go between rows only, never after the last one. Example: spare rows a and b with
     * no service rows gives TemplateUID, "ItemTo", TotalSum, "ItemTo", then a + "itemsSpareRow" +
     * b, "ItemTo", and finally an empty last section, which the constructor's limit -1 split
     * keeps.
     */
    public String itemToString(){
        StringBuilder sbItemsSpareRow = new StringBuilder();
        for (int i = 0; i < itemsSpareRow.size(); i++) {
            sbItemsSpareRow.append(itemsSpareRow.get(i).itemToString());
            if(i != itemsSpareRow.size() - 1) {
                sbItemsSpareRow.append("itemsSpareRow");
            }
        }

        StringBuilder sbItemsServiceRow = new StringBuilder();
        for (int i = 0; i < itemsServiceRow.size(); i++) {
            sbItemsServiceRow.append(itemsServiceRow.get(i).itemToString());
            if(i != itemsServiceRow.size() - 1) {
                sbItemsServiceRow.append("itemsServiceRow");
            }
        }

        return Objects.toString(TemplateUID) + ItemTo.class.getSimpleName() +
                Objects.toString(TotalSum) + ItemTo.class.getSimpleName() +
                sbItemsSpareRow.toString() + ItemTo.class.getSimpleName() +
                sbItemsServiceRow.toString();
    }
}
