/*
 * Holds one repair request as twenty public string fields and turns it into one flat string and
 * back. itemToString joins the fields in a fixed order with the text "ItemRepairRequest" between
 * them. The single-string constructor splits that text and reads the fields back by position, so
 * the field order in both must stay the same. The field-by-field constructor sets isLogSend to
 * "false" itself. The parsing constructor reads it from the last part and falls back to the
 * placeholder text for every field if parsing fails.
 */
package com.sydalor.eurorepar.items;

public class ItemToRequest {
    /**
     * Every field starts with the same placeholder text, and the parsing constructor's catch block
     * restores it. A field still holding it came from the initializer or from a failed parse.
     */
    public String bonusCard = "Значение по умолчанию";

    public String fragmentRepairTime = "Значение по умолчанию";
    public String fragmentRepairDate = "Значение по умолчанию";
    public String fragmentRepairInternetTypeName = "Значение по умолчанию";
    public String fragmentRepairCar = "Значение по умолчанию";

    public String activityRepairWorkTime = "Значение по умолчанию";
    public String activityRepairWorkDate = "Значение по умолчанию";
    public String activityRepairWorkInternetTypeName = "Значение по умолчанию";
    public String activityRepairWorkWork = "Значение по умолчанию";
    public String activityRepairWorkDescription = "Значение по умолчанию";
    public String activityRepairWorkDateChoose = "Значение по умолчанию";
    public String activityRepairWorkTimeChoose = "Значение по умолчанию";
    public String activityRepairWorkCity = "Значение по умолчанию";
    public String activityRepairWorkAddress = "Значение по умолчанию";
    public String activityRepairWorkAddressPlace = "Значение по умолчанию";

    public String activityRepairWorkerTime = "Значение по умолчанию";
    public String activityRepairWorkerDate = "Значение по умолчанию";
    public String activityRepairWorkerInternetTypeName = "Значение по умолчанию";
    public String activityRepairWorkerWorker = "Значение по умолчанию";

    /**
     * Kept as text, not a boolean, so it round-trips through itemToString like the other fields.
     * Callers compare it as a string, such as "false".
     */
    public String isLogSend = "Значение по умолчанию";


    /**
     * A null itemStr throws inside the try and is caught. Input with more than twenty parts parses
     * without error, and the extra parts are ignored.
     */
    public ItemToRequest(String itemStr){
        try {
            // split takes a regex; the delimiter has no metacharacters, so it matches as plain
            // text. The negative limit keeps trailing empty parts, so an empty isLogSend still
            // comes back as parts[19]. A value that contains the delimiter shifts every later
            // field.
            String[] parts = itemStr.split("ItemRepairRequest", -1);

            // Indices 0 to 19 follow the order itemToString writes. Moving a field in one place
            // without the other silently swaps values on the next parse.
            this.bonusCard = parts[0];

            this.fragmentRepairTime = parts[1];
            this.fragmentRepairDate = parts[2];
            this.fragmentRepairInternetTypeName = parts[3];
            this.fragmentRepairCar = parts[4];

            this.activityRepairWorkTime = parts[5];
            this.activityRepairWorkDate = parts[6];
            this.activityRepairWorkInternetTypeName = parts[7];
            this.activityRepairWorkWork = parts[8];
            this.activityRepairWorkDescription = parts[9];
            this.activityRepairWorkDateChoose = parts[10];
            this.activityRepairWorkTimeChoose = parts[11];
            this.activityRepairWorkCity = parts[12];
            this.activityRepairWorkAddress = parts[13];
            this.activityRepairWorkAddressPlace = parts[14];

            this.activityRepairWorkerTime = parts[15];
            this.activityRepairWorkerDate = parts[16];
            this.activityRepairWorkerInternetTypeName = parts[17];
            this.activityRepairWorkerWorker = parts[18];

            this.isLogSend = parts[19];

        } catch (Exception e){
            // Some fields may already hold parsed values when the exception is thrown. Resetting
            // all of them here keeps the object from mixing parsed and placeholder data. For
            // example, with only 19 parts, parts[19] throws after 19 assignments, and those 19 are
            // overwritten.
            e.printStackTrace();
            this.bonusCard = "Значение по умолчанию";

            this.fragmentRepairTime = "Значение по умолчанию";
            this.fragmentRepairDate = "Значение по умолчанию";
            this.fragmentRepairInternetTypeName = "Значение по умолчанию";
            this.fragmentRepairCar = "Значение по умолчанию";

            this.activityRepairWorkTime = "Значение по умолчанию";
            this.activityRepairWorkDate = "Значение по умолчанию";
            this.activityRepairWorkInternetTypeName = "Значение по умолчанию";
            this.activityRepairWorkWork = "Значение по умолчанию";
            this.activityRepairWorkDescription = "Значение по умолчанию";
            this.activityRepairWorkDateChoose = "Значение по умолчанию";
            this.activityRepairWorkTimeChoose = "Значение по умолчанию";
            this.activityRepairWorkCity = "Значение по умолчанию";
            this.activityRepairWorkAddress = "Значение по умолчанию";
            this.activityRepairWorkAddressPlace = "Значение по умолчанию";

            this.activityRepairWorkerTime = "Значение по умолчанию";
            this.activityRepairWorkerDate = "Значение по умолчанию";
            this.activityRepairWorkerInternetTypeName = "Значение по умолчанию";
            this.activityRepairWorkerWorker = "Значение по умолчанию";

            // After a failed parse this holds the placeholder text, not "false", so a check for
            // "false" does not match it.
            this.isLogSend = "Значение по умолчанию";
        }
    }

    /**
     * Takes nineteen values. isLogSend is not a parameter and is always set below. Null arguments
     * are stored as they are; string concatenation in itemToString writes them as the text "null",
     * and parsing brings them back as that four-letter string rather than as null.
     */
    public ItemToRequest(String bonusCard, String fragmentRepairTime, String fragmentRepairDate, String fragmentRepairInternetTypeName, String fragmentRepairCar, String activityRepairWorkTime, String activityRepairWorkDate, String activityRepairWorkInternetTypeName, String activityRepairWorkWork, String activityRepairWorkDescription, String activityRepairWorkDateChoose, String activityRepairWorkTimeChoose, String activityRepairWorkCity, String activityRepairWorkAddress, String activityRepairWorkAddressPlace, String activityRepairWorkerTime, String activityRepairWorkerDate, String activityRepairWorkerInternetTypeName, String activityRepairWorkerWorker) {
        this.bonusCard = bonusCard;

        this.fragmentRepairTime = fragmentRepairTime;
        this.fragmentRepairDate = fragmentRepairDate;
        this.fragmentRepairInternetTypeName = fragmentRepairInternetTypeName;
        this.fragmentRepairCar = fragmentRepairCar;

        this.activityRepairWorkTime = activityRepairWorkTime;
        this.activityRepairWorkDate = activityRepairWorkDate;
        this.activityRepairWorkInternetTypeName = activityRepairWorkInternetTypeName;
        this.activityRepairWorkWork = activityRepairWorkWork;
        this.activityRepairWorkDescription = activityRepairWorkDescription;
        this.activityRepairWorkDateChoose = activityRepairWorkDateChoose;
        this.activityRepairWorkTimeChoose = activityRepairWorkTimeChoose;
        this.activityRepairWorkCity = activityRepairWorkCity;
        this.activityRepairWorkAddress = activityRepairWorkAddress;
        this.activityRepairWorkAddressPlace = activityRepairWorkAddressPlace;

        this.activityRepairWorkerTime = activityRepairWorkerTime;
        this.activityRepairWorkerDate = activityRepairWorkerDate;
        this.activityRepairWorkerInternetTypeName = activityRepairWorkerInternetTypeName;
        this.activityRepairWorkerWorker = activityRepairWorkerWorker;

        // A request built from its parts always starts with this flag as the text "false".
        this.isLogSend = "false";
    }

    public String itemToString(){
        // The twenty fields get nineteen delimiters and no trailing delimiter after isLogSend. If
        // every field is empty, the result is nineteen delimiters back to back, which the parsing
        // constructor splits into twenty empty parts.
        String itemStr =
                bonusCard + "ItemRepairRequest" +
                        fragmentRepairTime + "ItemRepairRequest" +
                        fragmentRepairDate + "ItemRepairRequest" +
                        fragmentRepairInternetTypeName + "ItemRepairRequest" +
                        fragmentRepairCar + "ItemRepairRequest" +
                        activityRepairWorkTime + "ItemRepairRequest" +
                        activityRepairWorkDate + "ItemRepairRequest" +
                        activityRepairWorkInternetTypeName + "ItemRepairRequest" +
                        activityRepairWorkWork + "ItemRepairRequest" +
                        activityRepairWorkDescription + "ItemRepairRequest" +
                        activityRepairWorkDateChoose + "ItemRepairRequest" +
                        activityRepairWorkTimeChoose + "ItemRepairRequest" +
                        activityRepairWorkCity + "ItemRepairRequest" +
                        activityRepairWorkAddress + "ItemRepairRequest" +
                        activityRepairWorkAddressPlace + "ItemRepairRequest" +
                        activityRepairWorkerTime + "ItemRepairRequest" +
                        activityRepairWorkerDate + "ItemRepairRequest" +
                        activityRepairWorkerInternetTypeName + "ItemRepairRequest" +
                        activityRepairWorkerWorker + "ItemRepairRequest" +
                        isLogSend;

        return itemStr;
    }
}
