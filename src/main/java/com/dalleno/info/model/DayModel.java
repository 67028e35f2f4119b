package com.dalleno.info.model;

/**
 * One entry of the day and AM/PM spinners: id is the code sent to the server, name the label.
 */
public class DayModel {
    int id;
    String name;

    public DayModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
