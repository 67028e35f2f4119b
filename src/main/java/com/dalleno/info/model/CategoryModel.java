package com.dalleno.info.model;

/**
 * One category tile: cat_img is a drawable resource id, cat_key a tag kept with it.
 */
public class CategoryModel {
    int id;
    String cat_name;
    int cat_img;
    String cat_key;

    public CategoryModel(int id, String cat_name, int cat_img, String cat_key) {
        this.id = id;
        this.cat_name = cat_name;
        this.cat_img = cat_img;
        this.cat_key = cat_key;
    }

    public String getCat_name() {
        return cat_name;
    }

    public int getCat_img() {
        return cat_img;
    }
}
