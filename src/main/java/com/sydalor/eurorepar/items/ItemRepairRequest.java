/*
 * Carries the twenty text fields of one repair request and turns them into a single string and
 * back. itemToString joins the fields in a fixed order with the class's simple name between them.
 * The one-argument constructor splits such a string and assigns the pieces by position, so the two
 * must keep the same field order. The nineteen-argument constructor builds a new request and marks
 * isLogSend as "false". If parsing fails, every field falls back to the default string.
 */
package com.sydalor.eurorepar.items;

import java.util.Objects;

public class ItemRepairRequest {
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
     * isLogSend is kept as text, not as a boolean. The field constructor sets it to "false", and
     * the parsing constructor copies whatever the twentieth piece holds.
     */
    public String isLogSend = "Значение по умолчанию";

    /**
     * Precondition: input is a string produced by itemToString that holds at least 20 pieces;
     * pieces beyond the twentieth are ignored. split takes a regular expression, and the class
     * name has no special characters, so it matches literally. A field value that itself contains
     * the class name adds a split point and shifts every later field by one.
     */
    public ItemRepairRequest(String input){
        try {
            // The delimiter is the class's simple name, so renaming the class changes the format
            // and older strings stop parsing. The negative limit keeps trailing empty pieces, so
            // empty last fields such as isLogSend still come back as entries.
            String[] inputArr = input.split(ItemRepairRequest.class.getSimpleName(), -1);

            // Pieces are assigned by index in the same order itemToString writes them; reordering
            // either side silently swaps values between fields.
            bonusCard = inputArr[0];
            fragmentRepairTime = inputArr[1];
            fragmentRepairDate = inputArr[2];
            fragmentRepairInternetTypeName = inputArr[3];
            fragmentRepairCar = inputArr[4];
            activityRepairWorkTime = inputArr[5];
            activityRepairWorkDate = inputArr[6];
            activityRepairWorkInternetTypeName = inputArr[7];
            activityRepairWorkWork = inputArr[8];
            activityRepairWorkDescription = inputArr[9];
            activityRepairWorkDateChoose = inputArr[10];
            activityRepairWorkTimeChoose = inputArr[11];
            activityRepairWorkCity = inputArr[12];
            activityRepairWorkAddress = inputArr[13];
            activityRepairWorkAddressPlace = inputArr[14];
            activityRepairWorkerTime = inputArr[15];
            activityRepairWorkerDate = inputArr[16];
            activityRepairWorkerInternetTypeName = inputArr[17];
            activityRepairWorkerWorker = inputArr[18];
            // With only 19 pieces, reading index 19 throws ArrayIndexOutOfBoundsException and
            // control jumps to the catch.
            isLogSend = inputArr[19];
        }catch (Exception e){
            // Reached on the index error from short input or the NullPointerException from a null
            // input. The reset below is needed because fields assigned before the failure already
            // hold parsed pieces. With 5 pieces, bonusCard through fragmentRepairCar are set
            // before index 5 throws, and without the reset the object would mix parsed and default
            // values.
            e.printStackTrace();

            bonusCard = "Значение по умолчанию";
            fragmentRepairTime = "Значение по умолчанию";
            fragmentRepairDate = "Значение по умолчанию";
            fragmentRepairInternetTypeName = "Значение по умолчанию";
            fragmentRepairCar = "Значение по умолчанию";
            activityRepairWorkTime = "Значение по умолчанию";
            activityRepairWorkDate = "Значение по умолчанию";
            activityRepairWorkInternetTypeName = "Значение по умолчанию";
            activityRepairWorkWork = "Значение по умолчанию";
            activityRepairWorkDescription = "Значение по умолчанию";
            activityRepairWorkDateChoose = "Значение по умолчанию";
            activityRepairWorkTimeChoose = "Значение по умолчанию";
            activityRepairWorkCity = "Значение по умолчанию";
            activityRepairWorkAddress = "Значение по умолчанию";
            activityRepairWorkAddressPlace = "Значение по умолчанию";
            activityRepairWorkerTime = "Значение по умолчанию";
            activityRepairWorkerDate = "Значение по умолчанию";
            activityRepairWorkerInternetTypeName = "Значение по умолчанию";
            activityRepairWorkerWorker = "Значение по умолчанию";
            isLogSend = "Значение по умолчанию";
        }
    }
    /**
     * Builds a request from individual values with no conversion or checking, so null arguments
     * are stored as null.
     */
    public ItemRepairRequest(String bonusCard, String fragmentRepairTime, String fragmentRepairDate,
                             String fragmentRepairInternetTypeName, String fragmentRepairCar,
                             String activityRepairWorkTime, String activityRepairWorkDate,
                             String activityRepairWorkInternetTypeName, String activityRepairWorkWork,
                             String activityRepairWorkDescription, String activityRepairWorkDateChoose,
                             String activityRepairWorkTimeChoose, String activityRepairWorkCity,
                             String activityRepairWorkAddress, String activityRepairWorkAddressPlace,
                             String activityRepairWorkerTime, String activityRepairWorkerDate,
                             String activityRepairWorkerInternetTypeName, String activityRepairWorkerWorker) {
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
        // isLogSend has no parameter, so a newly built request always starts as "false".
        this.isLogSend = "false";
    }
    /**
     * Writes the 20 fields with 19 separators and no trailing one, which matches the 20 indices
     * the parsing constructor reads. Objects.toString turns a null field into the text "null", and
     * that text, not null, comes back after parsing. Example: if every field is empty, the result
     * is 19 copies of the class name back to back; splitting that with limit -1 yields 20 empty
     * strings, so every field round-trips as empty.
     */
    public String itemToString(){
        return   Objects.toString(bonusCard) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(fragmentRepairTime) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(fragmentRepairDate) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(fragmentRepairInternetTypeName) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(fragmentRepairCar) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkTime) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkDate) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkInternetTypeName) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkWork) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkDescription) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkDateChoose) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkTimeChoose) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkCity) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkAddress) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkAddressPlace) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkerTime) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkerDate) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkerInternetTypeName) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(activityRepairWorkerWorker) + ItemRepairRequest.class.getSimpleName()
                +Objects.toString(isLogSend);
    }
}
