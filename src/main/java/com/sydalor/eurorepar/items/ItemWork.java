package com.sydalor.eurorepar.items;

/**
 * A work entry stored as "uid" + delimiter + "name".
 */
public class ItemWork {
    public String uid = "Значение по умолчанию";
    public String name = "Значение по умолчанию";

    /**
     * A null input or a missing delimiter leaves one part; parts[1] then throws and both fields
     * reset to the default. An empty name is kept as an empty part.
     */
    public ItemWork(String itemStr){
        try {
            String[] parts = itemStr.split("ItemWork", -1);
            this.uid = parts[0];
            this.name = parts[1];
        } catch (Exception e){
            e.printStackTrace();
            this.uid = "Значение по умолчанию";
            this.name = "Значение по умолчанию";
        }
    }

    public ItemWork(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String itemToString(){
        return uid + "ItemWork" + name;
    }
}
