package com.sydalor.eurorepar.items;

import android.graphics.Bitmap;

/**
 * A worker stored as id, name and link. isLoadLink and bitmap are never written by itemToString,
 * so a parsed worker always gets "false" and null for them.
 */
public class ItemWorker {
    public String id = "Значение по умолчанию";
    public String name = "Значение по умолчанию";
    public String link = "Значение по умолчанию";
    public String isLoadLink = "false";
    public Bitmap bitmap = null;

    /**
     * An empty link is kept by split as a trailing empty part; with fewer than three parts
     * parts[2] throws and all three fields reset to the default.
     */
    public ItemWorker(String itemStr){
        try {
            String[] parts = itemStr.split("ItemWorker", -1);
            this.id = parts[0];
            this.name = parts[1];
            this.link = parts[2];
        } catch (Exception e){
            e.printStackTrace();
            this.id = "Значение по умолчанию";
            this.name = "Значение по умолчанию";
            this.link = "Значение по умолчанию";
        }
    }

    public ItemWorker(String id, String name, String link) {
        this.id = id;
        this.name = name;
        this.link = link;
    }

    public String itemToString(){
        // The order must stay id, name, link to match the indices read by the String constructor.
        return id + "ItemWorker" + name + "ItemWorker" + link;
    }
}
