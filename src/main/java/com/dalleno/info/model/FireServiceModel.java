package com.dalleno.info.model;

import java.io.Serializable;

/**
 * A fire station of the fire service list; control_room holds comma-separated numbers.
 * Gson fills these fields by matching JSON keys to field names. distance is not sent by the
 * server: the screens set it from the device location, in km.
 */
public class FireServiceModel implements Serializable {
    int id;
    String title;
    String fire_address;
    String station_contact;
    String control_room;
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

    public String getFire_address() {
        return fire_address;
    }

    public String getStation_contact() {
        return station_contact;
    }

    public String getControl_room() {
        return control_room;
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
