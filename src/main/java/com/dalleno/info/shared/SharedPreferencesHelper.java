/*
 * Keeps the app's settings in one private SharedPreferences file named by Constants.AppName,
 * reached through a single instance that is created on first use. Getters read from settings.
 * Setters write through one shared editor, commit right away, and return the instance so calls can
 * be chained. getSavedUserModel turns the JSON stored under "attrLoginUser" back into a UserModel
 * with Gson.
 */
package com.dalleno.info.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalleno.info.ApplicationClass;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.support.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SharedPreferencesHelper {
    /**
     * An absent or empty stored value yields a new UserModel. Any other value is parsed by Gson as
     * JSON.
     */
    public UserModel getSavedUserModel() {
        String userString = getString("attrLoginUser", "");
        Gson gson = new Gson();
        Type type = new TypeToken<UserModel>() {
        }.getType();
        if (userString.isEmpty()) {
            return new UserModel();
        } else {
            UserModel userModel = gson.fromJson(userString, type);
            return userModel;
        }
    }

    private static SharedPreferencesHelper instance;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private SharedPreferencesHelper() {
        // ApplicationClass.getContext() must already return a context when getInstance is first
        // called, because the file is opened here.
        settings = ApplicationClass.getContext().getSharedPreferences(Constants.AppName, Context.MODE_PRIVATE);
        editor = settings.edit();

    }

    /**
     * Later calls return the same object, so every caller shares one settings object and one
     * editor.
     */
    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public void clear() {
        // Removes every key in the file, including the saved login user.
        editor.clear();
        editor.commit();
    }

    public SharedPreferencesHelper setString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread before the instance is returned.
        editor.commit();
        return this;
    }
    public SharedPreferencesHelper setStatus(String key, boolean status ) {
        editor.putBoolean(key,status);
        editor.commit();
        return this;
    }
    public int getInt(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    public SharedPreferencesHelper setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public SharedPreferencesHelper setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

    /**
     * Reads the same store and key space as getBoolean; tooltip flags have no separate namespace.
     */
    public boolean getTooltipBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public SharedPreferencesHelper setTooltipBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

    public SharedPreferencesHelper setLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
        return this;
    }


    public long getLong(String key, long defaultValue) {
        return settings.getLong(key, defaultValue);
    }

    /**
     * getLat, setLat, getLng and setLng are plain string reads and writes on the shared key space,
     * the same as getString and setString.
     */
    public String getLat(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public SharedPreferencesHelper setLat(String key, String value) {
        editor.putString(key, value);
        editor.commit();
        return this;
    }

    public String getLng(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public SharedPreferencesHelper setLng(String key, String value) {
        editor.putString(key, value);
        editor.commit();
        return this;
    }

}
