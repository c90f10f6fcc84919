/*
 * Holds one name/value pair that ItemRequest joins into parameter lists and query strings.
 */
package com.sydalor.eurorepar.api;

public class ItemParam {

    public String name = "Значение по умолчанию";
    public String value = "Значение по умолчанию";

    public ItemParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
