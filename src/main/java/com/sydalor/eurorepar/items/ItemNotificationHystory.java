package com.sydalor.eurorepar.items;

/**
 * Notification record stored as one string, with "ItemNotificationHystory" between its four
 * fields.
 */
public class ItemNotificationHystory {

    public String id = "Значение по умолчанию";
    public String date = "Значение по умолчанию";
    public String message = "Значение по умолчанию";
    public String isSeen = "Значение по умолчанию";

    /**
     * This parser has no try/catch. Null input, or fewer than four parts, throws out of the
     * constructor. An empty trailing isSeen is kept as an empty part.
     */
    public ItemNotificationHystory(String viewToString){
        String[] splitViewToString  = viewToString.split("ItemNotificationHystory", -1);

        id = splitViewToString[0];
        date = splitViewToString[1];
        message = splitViewToString[2];
        isSeen = splitViewToString[3];
    }

    public ItemNotificationHystory(String id, String date, String message, String isSeen) {
        this.id = id;
        this.date = date;
        this.message = message;
        this.isSeen = isSeen;
    }


    public String itemToString() {
        return id + "ItemNotificationHystory" + date + "ItemNotificationHystory" + message + "ItemNotificationHystory" + isSeen;
    }
}
