/*
 * Keeps the login state in SharedPreferencesHelper under four keys: a registered flag, a one-time
 * refresh flag for user details, a user token and a refreshed token. Each is read with a default
 * of false or the empty string, and logout writes those same defaults back, so afterwards every
 * getter returns what it returned before any login.
 */
package com.dalleno.info.network;

import com.dalleno.info.shared.SharedPreferencesHelper;

public class UserHelper {

    public static boolean isRegistered(){
        return SharedPreferencesHelper.getInstance().getBoolean("is_user_login",false);
    }

    public static void setRegistered(boolean isRegistered){
        SharedPreferencesHelper.getInstance().setBoolean("is_user_login",isRegistered);
    }
    public static boolean isRefreshUserDetailsOnce(){
        return SharedPreferencesHelper.getInstance().getBoolean("refresh_details_user",false);
    }

    public static void refreshUserDetailsOnce(boolean isDataRefresh){
        SharedPreferencesHelper.getInstance().setBoolean("refresh_details_user",isDataRefresh);
    }

    public static String getToken(){
        return SharedPreferencesHelper.getInstance().getString("user_token","");
    }

    public static void setToken(String token){
        SharedPreferencesHelper.getInstance().setString("user_token",token);
    }

    /**
     * The preference key contains a colon and a trailing space; the getter and the setter must
     * keep the identical string.
     */
    public static String getRefreshToken(){
        return SharedPreferencesHelper.getInstance().getString("Refreshed token: ","");
    }

    public static void setRefreshToken(String refreshToken){
        SharedPreferencesHelper.getInstance().setString("Refreshed token: ",refreshToken);
    }

    public static void logout(){
        setToken("");
        setRegistered(false);
        refreshUserDetailsOnce(false);
        setRefreshToken("");

    }

}
