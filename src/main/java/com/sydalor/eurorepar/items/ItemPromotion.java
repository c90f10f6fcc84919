/*
 * Holds the eight text fields of a promotion, all set through one constructor. Unlike the other
 * item classes, it has no string parsing and no itemToString method, so it cannot be stored in the
 * separator format.
 */
package com.sydalor.eurorepar.items;

public class ItemPromotion {

    /**
     * The one constructor assigns every field, so these placeholders are always replaced, possibly
     * by null.
     */
    public String dateStart = "Значение по умолчанию";
    public String dateEnd = "Значение по умолчанию";
    public String title = "Значение по умолчанию";
    public String message = "Значение по умолчанию";
    public String acceptText = "Значение по умолчанию";
    public String siteLink = "Значение по умолчанию";
    public String imageLink = "Значение по умолчанию";
    public String template1С = "Значение по умолчанию";

    public ItemPromotion(String dateStart, String dateEnd, String title, String message, String acceptText, String siteLink, String imageLink, String template1С) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.title = title;
        this.message = message;
        this.acceptText = acceptText;
        this.siteLink = siteLink;
        this.imageLink = imageLink;
        this.template1С = template1С;
    }
}
