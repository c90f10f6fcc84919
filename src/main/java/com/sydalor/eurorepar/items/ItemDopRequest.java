/*
 * Holds one record of 22 text fields and turns it into a single delimited string and back.
 * itemToString joins the fields, in declaration order, with the literal separator
 * "ItemDopRequest", and the one-argument constructor splits such a string back by position. The
 * 21-argument constructor builds a fresh record whose isLogSend is "false". A round trip keeps
 * every value only when no field contains the separator text, because an embedded separator adds a
 * part and shifts every later field by one index.
 */
package com.sydalor.eurorepar.items;

public class ItemDopRequest {

    /**
     * Every field starts from the same placeholder text, and the parsing constructor puts it back
     * in all 22 fields on any failure. A field holding this text can therefore mean either a
     * failed parse or a value that was never set.
     */
    public String bonusCard = "Значение по умолчанию";
    public String fragmentRepairTime = "Значение по умолчанию";
    public String fragmentRepairDate = "Значение по умолчанию";
    public String fragmentRepairInternetTypeName = "Значение по умолчанию";
    public String fragmentRepairCar = "Значение по умолчанию";
    public String activityRepairWorkTime = "Значение по умолчанию";
    public String activityRepairWorkDate = "Значение по умолчанию";
    public String activityRepairWorkInternetTypeName = "Значение по умолчанию";
    public String activityRepairWorkDateChoose = "Значение по умолчанию";
    public String activityRepairWorkTimeChoose = "Значение по умолчанию";
    public String activityRepairWorkCity = "Значение по умолчанию";
    public String activityRepairWorkAddress = "Значение по умолчанию";
    public String activityRepairWorkAddressPlace = "Значение по умолчанию";
    public String activityRepairDopListTime = "Значение по умолчанию";
    public String activityRepairDopListDate = "Значение по умолчанию";
    public String activityRepairDopListInternetTypeName = "Значение по умолчанию";
    public String activityRepairDopListItems = "Значение по умолчанию";
    public String activityRepairWorkerTime = "Значение по умолчанию";
    public String activityRepairWorkerDate = "Значение по умолчанию";
    public String activityRepairWorkerInternetTypeName = "Значение по умолчанию";
    public String activityRepairWorkerWorker = "Значение по умолчанию";
    /**
     * This flag is kept as text, not as a boolean. The 21-argument constructor sets it to "false",
     * while a parsed record holds whatever text was stored in the last position, which may be
     * empty.
     */
    public String isLogSend = "Значение по умолчанию";

    /**
     * Expects exactly the layout that itemToString produces: 22 parts, so 21 separators. The split
     * takes a regular expression, but "ItemDopRequest" has no special characters, so it matches as
     * plain text.
     */
    public ItemDopRequest(String viewToString){
        try{
            // The negative limit keeps trailing empty strings, so empty last fields such as
            // isLogSend still come back as parts. Extra parts beyond index 21 are silently
            // ignored.
            String[] splitViewToString  = viewToString.split("ItemDopRequest", -1);

            // These indices must follow the concatenation order in itemToString exactly. For
            // example, the fifth value written, fragmentRepairCar, is read back from index 4;
            // reordering either side silently swaps fields instead of failing.
            bonusCard = splitViewToString [0];
            fragmentRepairTime = splitViewToString [1];
            fragmentRepairDate = splitViewToString [2];
            fragmentRepairInternetTypeName = splitViewToString [3];
            fragmentRepairCar = splitViewToString [4];
            activityRepairWorkTime = splitViewToString [5];
            activityRepairWorkDate = splitViewToString [6];
            activityRepairWorkInternetTypeName = splitViewToString [7];
            activityRepairWorkDateChoose = splitViewToString [8];
            activityRepairWorkTimeChoose = splitViewToString [9];
            activityRepairWorkCity = splitViewToString [10];
            activityRepairWorkAddress = splitViewToString [11];
            activityRepairWorkAddressPlace = splitViewToString [12];
            activityRepairDopListTime = splitViewToString [13];
            activityRepairDopListDate = splitViewToString [14];
            activityRepairDopListInternetTypeName = splitViewToString [15];
            activityRepairDopListItems = splitViewToString [16];
            activityRepairWorkerTime = splitViewToString [17];
            activityRepairWorkerDate = splitViewToString [18];
            activityRepairWorkerInternetTypeName = splitViewToString [19];
            activityRepairWorkerWorker = splitViewToString [20];
            isLogSend = splitViewToString [21];
        } catch (Exception e){
            e.printStackTrace();
            bonusCard = "Значение по умолчанию";
            fragmentRepairTime = "Значение по умолчанию";
            fragmentRepairDate = "Значение по умолчанию";
            fragmentRepairInternetTypeName = "Значение по умолчанию";
            fragmentRepairCar = "Значение по умолчанию";
            activityRepairWorkTime = "Значение по умолчанию";
            activityRepairWorkDate = "Значение по умолчанию";
            activityRepairWorkInternetTypeName = "Значение по умолчанию";
            activityRepairWorkDateChoose = "Значение по умолчанию";
            activityRepairWorkTimeChoose = "Значение по умолчанию";
            activityRepairWorkCity = "Значение по умолчанию";
            activityRepairWorkAddress = "Значение по умолчанию";
            activityRepairWorkAddressPlace = "Значение по умолчанию";
            activityRepairDopListTime = "Значение по умолчанию";
            activityRepairDopListDate = "Значение по умолчанию";
            activityRepairDopListInternetTypeName = "Значение по умолчанию";
            activityRepairDopListItems = "Значение по умолчанию";
            activityRepairWorkerTime = "Значение по умолчанию";
            activityRepairWorkerDate = "Значение по умолчанию";
            activityRepairWorkerInternetTypeName = "Значение по умолчанию";
            activityRepairWorkerWorker = "Значение по умолчанию";
            isLogSend = "Значение по умолчанию";
        }
    }

    /**
     * Takes 21 values, leaving out isLogSend, which is set below rather than supplied by the
     * caller. Arguments are stored as given, with no check for null.
     */
    public ItemDopRequest(String bonusCard, String fragmentRepairTime, String fragmentRepairDate, String fragmentRepairInternetTypeName, String fragmentRepairCar, String activityRepairWorkTime, String activityRepairWorkDate, String activityRepairWorkInternetTypeName, String activityRepairWorkDateChoose, String activityRepairWorkTimeChoose, String activityRepairWorkCity, String activityRepairWorkAddress, String activityRepairWorkAddressPlace, String activityRepairDopListTime, String activityRepairDopListDate, String activityRepairDopListInternetTypeName, String activityRepairDopListItems, String activityRepairWorkerTime, String activityRepairWorkerDate, String activityRepairWorkerInternetTypeName, String activityRepairWorkerWorker) {
        this.bonusCard = bonusCard;
        this.fragmentRepairTime = fragmentRepairTime;
        this.fragmentRepairDate = fragmentRepairDate;
        this.fragmentRepairInternetTypeName = fragmentRepairInternetTypeName;
        this.fragmentRepairCar = fragmentRepairCar;
        this.activityRepairWorkTime = activityRepairWorkTime;
        this.activityRepairWorkDate = activityRepairWorkDate;
        this.activityRepairWorkInternetTypeName = activityRepairWorkInternetTypeName;
        this.activityRepairWorkDateChoose = activityRepairWorkDateChoose;
        this.activityRepairWorkTimeChoose = activityRepairWorkTimeChoose;
        this.activityRepairWorkCity = activityRepairWorkCity;
        this.activityRepairWorkAddress = activityRepairWorkAddress;
        this.activityRepairWorkAddressPlace = activityRepairWorkAddressPlace;
        this.activityRepairDopListTime = activityRepairDopListTime;
        this.activityRepairDopListDate = activityRepairDopListDate;
        this.activityRepairDopListInternetTypeName = activityRepairDopListInternetTypeName;
        this.activityRepairDopListItems = activityRepairDopListItems;
        this.activityRepairWorkerTime = activityRepairWorkerTime;
        this.activityRepairWorkerDate = activityRepairWorkerDate;
        this.activityRepairWorkerInternetTypeName = activityRepairWorkerInternetTypeName;
        this.activityRepairWorkerWorker = activityRepairWorkerWorker;
        // A new record always starts with "false" here, as text, so that later serialized output
        // has a value in the last position.
        this.isLogSend = "false";
    }

    /**
     * Produces 22 values joined by 21 separators, matching the indices read by the parsing
     * constructor. A null field is written as the text "null" by string concatenation, and it
     * comes back from a parse as that four-letter text, not as null.
     */
    public String itemToString() {
        return bonusCard + "ItemDopRequest" + fragmentRepairTime + "ItemDopRequest" + fragmentRepairDate + "ItemDopRequest" + fragmentRepairInternetTypeName + "ItemDopRequest" + fragmentRepairCar + "ItemDopRequest" + activityRepairWorkTime + "ItemDopRequest" + activityRepairWorkDate + "ItemDopRequest" + activityRepairWorkInternetTypeName + "ItemDopRequest" + activityRepairWorkDateChoose + "ItemDopRequest" + activityRepairWorkTimeChoose + "ItemDopRequest" + activityRepairWorkCity + "ItemDopRequest" + activityRepairWorkAddress + "ItemDopRequest" + activityRepairWorkAddressPlace + "ItemDopRequest" + activityRepairDopListTime + "ItemDopRequest" + activityRepairDopListDate + "ItemDopRequest" + activityRepairDopListInternetTypeName + "ItemDopRequest" + activityRepairDopListItems + "ItemDopRequest" + activityRepairWorkerTime + "ItemDopRequest" + activityRepairWorkerDate + "ItemDopRequest" + activityRepairWorkerInternetTypeName + "ItemDopRequest" + activityRepairWorkerWorker + "ItemDopRequest" + isLogSend;
    }
}
