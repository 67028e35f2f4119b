/*
 * Holds one selectable category term; the screen flips isSelect between 0 and 1 as the user taps,
 * and reads the selected ids back from these objects.
 */
package com.dalleno.info.model;

/**
 * A category term of get_post_type_categories. isSelect (0/1) is screen state only.
 */
public class FilterModel {
    int id;
    String name;
    String taxonomy;
    int isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
