/*
 * Holds one question record: who created it, its title and description, a multi flag kept as text,
 * and a list of answer strings. Every text field starts as the default string, and the constructor
 * overwrites all eight fields.
 */
package com.sydalor.eurorepar.items;

import java.util.ArrayList;

public class ItemQuestion {
    public String uid = "Значение по умолчанию";
    public String creator = "Значение по умолчанию";
    public String creatorPhoneNumber = "Значение по умолчанию";
    public String creatorName = "Значение по умолчанию";
    public String title = "Значение по умолчанию";
    public String description = "Значение по умолчанию";
    public String multi = "Значение по умолчанию";
    public ArrayList<String> answers = new ArrayList<String>();

    public ItemQuestion(String uid, String creator, String creatorPhoneNumber, String creatorName, String title, String description, String multi, ArrayList<String> answers) {
        this.uid = uid;
        this.creator = creator;
        this.creatorPhoneNumber = creatorPhoneNumber;
        this.creatorName = creatorName;
        this.title = title;
        this.description = description;
        this.multi = multi;
        // The caller's list is stored by reference, so later changes to that list show up in this
        // object.
        this.answers = answers;
    }
}
