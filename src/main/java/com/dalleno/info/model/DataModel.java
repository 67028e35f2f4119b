package com.dalleno.info.model;

/**
 * One drawer entry: an icon resource id and its label.
 */
public class DataModel {
    public int icon;
    public String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
