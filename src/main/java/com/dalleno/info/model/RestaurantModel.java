/*
 * Holds one restaurant as parsed from the restaurant list reply, plus a distance the screens
 * compute afterwards. Every field is package-private and read through a getter. Only the rating
 * fields and distance have setters, so they are the only values changed after parsing.
 * Serializable lets a restaurant travel whole in an Intent extra between screens.
 */
package com.dalleno.info.model;

import java.io.Serializable;

/**
 * A restaurant of the restaurant list; its menu images come as cart_image.
 * Gson fills these fields by matching JSON keys to field names. distance is not sent by the
 * server: the screens set it from the device location, in km.
 */
public class RestaurantModel implements Serializable {
    int id;
    String title;
    String image;
    /**
     * One string, not a list; splitting it into separate categories is left to the caller.
     */
    String post_categories;
    String address;
    String location;
    /**
     * Opening and closing times each come as an hour plus a separate type string, and nothing here
     * combines them.
     */
    String open_hour;
    String open_hour_type;
    String close_hour;
    String close_hour_type;
    String contact;
    String close_day;
    String email;
    String social_link;
    String website;
    /**
     * more_images and cart_image are each held as one string; this class does no splitting into
     * separate pictures.
     */
    String more_images;
    String cart_image;
    /**
     * Ratings stay strings, so callers parse them before comparing or averaging.
     */
    String ratings_average;
    String ratings_users;
    /**
     * 0 until setDistance runs, so a list sorted before the location fix sees every restaurant at
     * the same distance.
     */
    float distance;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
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

    public String getContact() {
        return contact;
    }

    public String getClose_day() {
        return close_day;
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

    public String getCart_image() {
        return cart_image;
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
