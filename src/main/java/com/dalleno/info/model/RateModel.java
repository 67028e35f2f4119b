/*
 * Holds rating figures, all kept as strings. ResponseParser.getRateList fills a list of these with
 * Gson, which matches JSON keys to these field names exactly. Renaming a field therefore stops it
 * from being filled.
 */
package com.dalleno.info.model;

public class RateModel {
    String ratings_average;
    String ratings_users;
    String ratings_score;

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

    public String getRatings_score() {
        return ratings_score;
    }

    public void setRatings_score(String ratings_score) {
        this.ratings_score = ratings_score;
    }
}
