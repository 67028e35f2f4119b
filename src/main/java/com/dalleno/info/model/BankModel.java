package com.dalleno.info.model;

import java.io.Serializable;

/**
 * A bank of the bank list.
 * Gson fills these fields by matching JSON keys to field names. distance is not sent by the
 * server: the screens set it from the device location, in km.
 */
public class BankModel implements Serializable {
    int id;
    String title;
    String bank_address;
    String bank_help_line_no;
    String post_categories;
    String location;
    String ratings_average;
    String ratings_users;
    float distance;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBank_address() {
        return bank_address;
    }

    public String getBank_help_line_no() {
        return bank_help_line_no;
    }

    public String getPost_categories() {
        return post_categories;
    }

    public String getLocation() {
        return location;
    }

    public String getRatings_average() {
        return ratings_average;
    }

    public void setRatings_average(String ratings_average) {
        this.ratings_average = ratings_average;
    }

    public String getRatings_users() {
        return ratings_users;
    }

    public void setRatings_users(String ratings_users) {
        this.ratings_users = ratings_users;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
