/*
 * Turns server JSON replies into app objects. parseResponse reads the status and an optional
 * message into a Response. The other methods take the value under "data", turn it back into text
 * and let Gson map it onto model classes by field name. Each catches JSONException, prints it and
 * returns null. Callers must therefore check for null when "data" is missing or of the wrong kind,
 * such as an object where an array is expected.
 */
package com.dalleno.info.network;

import com.dalleno.info.model.BankModel;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FillingStationModel;
import com.dalleno.info.model.FilterModel;
import com.dalleno.info.model.FireServiceModel;
import com.dalleno.info.model.RateModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.StoreModel;
import com.dalleno.info.model.UserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static final String API_REQUEST_METHOD_TYPE = "application/x-www-form-urlencoded";
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;
    public static final String ATTRIBUTE_KEY_ERROR_DETAILS = "error_details";
    public static final String ATTRIBUTE_KEY_STATUS = "status";
    /**
     * Same "status" key as ATTRIBUTE_KEY_STATUS under another name.
     */
    public static final String ATTRIBUTE_KEY_SUCCESS = "status";
    public static final String ATTRIBUTE_KEY_MESSAGE = "message";
    public static final String ATTRIBUTE_KEY_TOKEN = "token";
    public static final String ATTRIBUTE_CART_ID = "cart_id";
    public static final String ATTRIBUTE_KEY_DATA = "data";
    public static final String ATTRIBUTE_KEY_IMAGE_DATA = "imgData";
    public static final String ATTRIBUTE_KEY_LAST_MESSAGE = "lastMsg";
    public static final String ATTRIBUTE_TOTAL_COUNTS = "total";
    public static final int STATUS_STOP = 0;
    public static final int STATUS_MORE = 1;


    /**
     * getInt also accepts a numeric string such as "1". If status is missing or not numeric, the
     * exception skips the message line, since it sits in the same try. The Response is then
     * returned as it was constructed. A reply without a message gets "" rather than null.
     */
    public static Response parseResponse(JSONObject responseObj) {
        Response response = new Response();
        try {
            response.setSuccess(responseObj.getInt(ATTRIBUTE_KEY_STATUS));
            response.setMessage((responseObj.has(ATTRIBUTE_KEY_MESSAGE)) ? responseObj.getString(ATTRIBUTE_KEY_MESSAGE) : "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * "data" must be a JSON object here. An array or a missing key gives null.
     */
    public static UserModel userModel(JSONObject userObject) {
        try {
            String json = userObject.getJSONObject(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<UserModel>() {
            }.getType();
            UserModel model = new Gson().fromJson(json, type);
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "data" must be an array. For example, {"status":1,"data":[{...},{...}]} gives a two-element
     * list, while "data":[] gives an empty list, not null.
     */
    public static ArrayList<FeturedModel> feturedModelList(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            // The anonymous subclass keeps the generic type at runtime. Without it, Gson would
            // fill the list with maps instead of FeturedModel objects.
            Type type = new TypeToken<ArrayList<FeturedModel>>() {
            }.getType();
            ArrayList<FeturedModel> models = new Gson().fromJson(json, type);
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as feturedModelList, declared as List; Gson builds an ArrayList for a List
     * type.
     */
    public static List<FillingStationModel> fillingStationModels(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<List<FillingStationModel>>() {
            }.getType();
            List<FillingStationModel> models = new Gson().fromJson(json, type);
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same pattern, returning the ArrayList type directly for callers that need it.
     */
    public static ArrayList<StoreModel> storeModels(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<ArrayList<StoreModel>>() {
            }.getType();
            ArrayList<StoreModel> models = new Gson().fromJson(json, type);
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern for banks; a wrong or missing "data" array yields null.
     */
    public static List<BankModel> bankModels(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<List<BankModel>>() {
            }.getType();
            List<BankModel> models = new Gson().fromJson(json, type);
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern for fire services; a wrong or missing "data" array yields null.
     */
    public static List<FireServiceModel> fireServiceModels(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<List<FireServiceModel>>() {
            }.getType();
            List<FireServiceModel> models = new Gson().fromJson(json, type);
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern for restaurants; a wrong or missing "data" array yields null.
     */
    public static ArrayList<RestaurantModel> restaurantModels(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<ArrayList<RestaurantModel>>() {
            }.getType();
            ArrayList<RestaurantModel> models = new Gson().fromJson(json, type);
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same pattern for filter entries; a wrong or missing "data" array yields null.
     */
    public static List<FilterModel> filterModelList(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<List<FilterModel>>() {}.getType();

            List<FilterModel> models = new Gson().fromJson(json, type);
            return models;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * RateModel fields are strings, and Gson turns a JSON number into its text. For example,
     * "ratings_average":4.5 becomes "4.5".
     */
    public static List<RateModel> getRateList(JSONObject userObject) {
        try {
            String json = userObject.getJSONArray(ATTRIBUTE_KEY_DATA).toString();
            Type type = new TypeToken<List<RateModel>>() {}.getType();

            List<RateModel> models = new Gson().fromJson(json, type);
            return models;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }
}
