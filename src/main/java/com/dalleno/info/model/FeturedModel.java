/*
 * Carries one post of any type as a flat set of fields, most of them strings, filled by Gson.
 * Fields that a post's JSON lacks stay at Java defaults: null for strings, and 0 for id and
 * distance. Only distance and the two rating fields can be changed afterwards. Because it is
 * Serializable, the whole object can travel in an Intent extra or a Bundle.
 */
package com.dalleno.info.model;

import java.io.Serializable;

/**
 * A post of any type, as the featured, ad, search and dashboard lists return it.
 * Gson fills these fields by matching JSON keys to field names. distance is not sent by the
 * server: the screens set it from the device location, in km.
 */
public class FeturedModel implements Serializable {
    /**
     * 0 when the JSON has no id key, since an int cannot be null.
     */
    int id;
    String post_type;
    String title;
    String post_categories;
    String address;
    String location;
    String image;
    /**
     * Stays 0 until a screen calls setDistance, so a 0 here can mean either a distance not yet set
     * or a post at the device's position.
     */
    float distance;
    /**
     * Kept as a String, so a missing average stays null and can be told apart from a zero rating.
     */
    String ratings_average;
    String ratings_users;
    String service;
    String bank_help_line_no;
    String contact;
    String control_room;
    String open_hour;
    String open_hour_type;
    String close_hour;
    String close_hour_type;
    String close_day;
    String store_parking;
    String product_type;
    String email;
    String social_link;
    String website;
    String more_images;
    String card_image;

    public int getId() {
        return id;
    }

    public String getPost_type() {
        return post_type;
    }

    public String getTitle() {
        return title;
    }

    public String getPost_categories() {
        return post_categories;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getImage() {
        return image;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Overwrites without any check, so a negative or NaN value passes through to whatever displays
     * it.
     */
    public void setDistance(float distance) {
        this.distance = distance;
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

    public String getService() {
        return service;
    }

    public String getBank_help_line_no() {
        return bank_help_line_no;
    }

    public String getContact() {
        return contact;
    }

    public String getControl_room() {
        return control_room;
    }

    public String getOpen_hour() {
        return open_hour;
    }

    public String getOpen_hour_type() {
        return open_hour_type;
    }

    public String getClose_hour() {
        return close_hour;
    }

    public String getClose_hour_type() {
        return close_hour_type;
    }

    public String getClose_day() {
        return close_day;
    }

    public String getStore_parking() {
        return store_parking;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getEmail() {
        return email;
    }

    public String getSocial_link() {
        return social_link;
    }

    public String getWebsite() {
        return website;
    }

    public String getMore_images() {
        return more_images;
    }

    public String getCard_image() {
        return card_image;
    }
}
