package com.dalleno.info.model;

/**
 * The logged-in user, from the login or sign-up reply; user_id 0 means nobody is saved.
 */
public class UserModel {
    int user_id;
    String username;
    String first_name;

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirst_name() {
        return first_name;
    }
}
