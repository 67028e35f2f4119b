/*
 * Turns each app operation into a JSON body of named fields and posts it through
 * AppRestClient.postOkHttp to user.php, addpost.php or post.php, or passes a file path to
 * AppRestClient's upload methods. Each request method takes a string resource id, the calling
 * activity and one JsonHttpResponseHandler. It tests isOnline first and only then builds and
 * sends, so the same handler object is passed on when online and called directly when offline.
 * getID reads the Android ID fresh on each call, stores it in a shared static field, and its value
 * is attached by signup and login. LIMIT is the shared page size for the store, bank and
 * restaurant lists when no latitude is supplied.
 */
package com.dalleno.info.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dalleno.info.ApplicationClass;
import com.dalleno.info.support.Constants;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Static request builders. Each method posts a JSON body whose "action" field selects the server
 * operation. When there is no network, the handler's onFailure is called at once with status 400,
 * and the message comes from the string resource id passed as messageId.
 */
public class ServerManager {
    /**
     * Page size used by getStore, getBankList and getRestaurantList when lat is empty. It is
     * concatenated into a string, so the body carries "50" rather than the number 50. Being static
     * and non-final, a change from anywhere in the package affects every later request.
     */
    static int LIMIT=50;
    /**
     * Holds the last value read by getID and is overwritten on each call; the request builders use
     * getID's return value rather than this field.
     */
    static String androidID = "";

    /**
     * Queries the secure settings on every call through the application context, so it needs no
     * activity and always refreshes the cached field.
     */
    public static String getID() {
        androidID = Settings.Secure.getString(ApplicationClass.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        return androidID;
    }
    /**
     * Reports whether the active network is connected or still connecting; every request method
     * calls it with its activity before doing any other work.
     */
    public static boolean isOnline(Context context1)
    {
        Context context=context1;
        // A null context falls back to the application context, so callers without an activity can
        // still test connectivity.
        if(context1==null)
        {
            context=ApplicationClass.getContext();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which is treated as
        // offline. A network that is only connecting counts as online, so a request may be sent
        // before the link is fully up.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;
        }
        return false;
    }


    /**
     * Registers a user through user.php with the device ID and type attached. The server receives
     * store_name under "name" and mobile_number under "password".
     */
    public static void signup(final int messageId, Activity activity, String store_name, String e_mail, String mobile_number, final JsonHttpResponseHandler handler) {

        if(isOnline(activity)) {
            JSONObject obj = new JSONObject();
            // JSONObject.put declares a checked JSONException, so each builder wraps its puts in a
            // try. Anything thrown is ignored, and the request still goes out with the keys put
            // before the throw.
            try {
                obj.put("action", "signup");
                obj.put("email", e_mail);
                obj.put("name", store_name);
                obj.put("password", mobile_number);
                obj.put("device_id", getID());
                obj.put("device_type", Constants.device_type);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "user.php", obj, handler);

        }
        else {
            // The offline result is delivered synchronously, before this method returns, through
            // the four-argument onFailure with no headers. activity is dereferenced here, so it
            // must not be null even though isOnline accepts null.
            handler.onFailure(400,null,activity.getString(messageId),new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Shares the user.php endpoint with signup; only the "action" value tells the server which
     * operation to run, and both attach the device ID and type.
     */
    public static void login(final int messageId, Activity activity, String username, String password, final JsonHttpResponseHandler handler) {

        if(isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "login");
                obj.put("username", username);
                obj.put("password", password);
                obj.put("device_id", getID());
                obj.put("device_type", Constants.device_type);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "user.php", obj, handler);

        }
        else {
            handler.onFailure(400,null,activity.getString(messageId),new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Posts a rating to addpost.php, the endpoint also used by the Add methods. The rating string
     * is sent under "give_ratings" together with the user and post it belongs to.
     */
    public static void rating(final int messageId, Activity activity, String rating, String username, String userid, String postid, final JsonHttpResponseHandler handler) {

        if(isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "add_rating");
                obj.put("username", username);
                obj.put("userid", userid);
                obj.put("postid", postid);
                obj.put("give_ratings", rating);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "addpost.php", obj, handler);

        }
        else {
            handler.onFailure(400,null,activity.getString(messageId),new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Differs from popularProduct only in the taxonomy value, "featured" versus "popular". The
     * page argument is sent as "post_name", not as a page number.
     */
    public static void feturedProduct(final int messageId, Activity activity, String page, final JsonHttpResponseHandler handler) {

        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_featured_and_popular_collection");
                obj.put("post_name", page);
                obj.put("taxonomy", "featured");


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Sends the search text as "post_title" with no page or limit keys, so the size of the result
     * is left to the server.
     */
    public static void searchData(final int messageId, Activity activity, String data, final JsonHttpResponseHandler handler) {

        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_search_post_data");
                obj.put("post_title", data);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }


    public static void popularProduct(final int messageId, Activity activity, String page, final JsonHttpResponseHandler handler) {

        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_featured_and_popular_collection");
                obj.put("post_name", page);
                obj.put("taxonomy", "popular");


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Reuses the featured and popular action with taxonomy "ad", narrowed by "cat_id" and the
     * given post_name.
     */
    public static void adsProduct(final int messageId, Activity activity, String post_name, String cat_id, final JsonHttpResponseHandler handler) {

        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_featured_and_popular_collection");
                obj.put("post_name", post_name);
                obj.put("taxonomy", "ad");
                obj.put("cat_id", cat_id);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Uses its own action, "get_universal_add", with taxonomy "ad" and the given cat_id.
     */
    public static void adsUnivarsalProduct(final int messageId, Activity activity, String post_name, String cat_id, final JsonHttpResponseHandler handler) {

        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_universal_add");
                obj.put("taxonomy", "ad");
                obj.put("cat_id", cat_id);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Lists one user's posts. page is sent as "post_type" and page_no as "page", with a fixed
     * "limit" of "20" that does not follow LIMIT.
     */
    public static void userProduct(final int messageId, Activity activity, String page,String user_id,String page_no, final JsonHttpResponseHandler handler) {

        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_user_post_list");
                obj.put("post_type", page);
                obj.put("userid",  user_id);
                obj.put("page", page_no);
                obj.put("limit", "20");


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * "limit" is always the number -1 here, and the coordinates go under "latitud" and "longitude"
     * as given, even when they are empty.
     */
    public static void getFillingStation(final int messageId, Activity activity, String page, String categories, String lat,String longg, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_gas_filling_station");
                obj.put("post_name", "gas-filling-station");
                obj.put("page", page);
                obj.put("cat_id", categories);
                obj.put("limit", -1);
                obj.put("latitud", lat);
                obj.put("longitude", longg);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Requests store posts, sending the coordinates when known and choosing the limit from whether
     * a latitude was given.
     */
    public static void getStore(final int messageId, Activity activity, String page, String categories, String lat,String longg, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_store_post_data");
                obj.put("post_name", "store");
                obj.put("page", page);
                obj.put("cat_id", categories);
                // An empty lat selects paging: lat "" gives "limit" "50" from LIMIT, while lat
                // "27.7" gives the number -1. If lat is null, equalsIgnoreCase throws inside the
                // try, so the body goes out without limit, latitud and longitude.
                if(!lat.equalsIgnoreCase(""))
                {
                    obj.put("limit", -1);
                }
                else
                {
                    obj.put("limit",""+LIMIT);
                }
                obj.put("latitud", lat);
                obj.put("longitude", longg);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Follows the same limit rule as getStore and also sends postname as "name"; "post_name" is
     * the fixed value "banks".
     */
    public static void getBankList(final int messageId, Activity activity, String page, String categories,String postname, String lat,String longg, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_bank_post_data");
                obj.put("post_name", "banks");
                obj.put("page", page);
                obj.put("cat_id", categories);
                // Same choice as in getStore: only an empty latitude falls back to LIMIT, and a
                // null one skips the rest of the body.
                if(!lat.equalsIgnoreCase(""))
                {
                    obj.put("limit", -1);
                }
                else
                {
                    obj.put("limit",""+LIMIT);
                }
                obj.put("latitud", lat);
                obj.put("longitude", longg);
                obj.put("name", postname);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Same shape as getStore, with the action and "post_name" set for restaurants.
     */
    public static void getRestaurantList(final int messageId, Activity activity, String page, String categories, String lat,String longg, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_restaurant_post_data");
                obj.put("post_name", "restaurant");
                obj.put("page", page);
                obj.put("cat_id", categories);
                if(!lat.equalsIgnoreCase(""))
                {
                    obj.put("limit", -1);
                }
                else
                {
                    obj.put("limit",""+LIMIT);
                }
                obj.put("latitud", lat);
                obj.put("longitude", longg);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Fetches the categories for the given post_type from post.php; no paging keys are sent.
     */
    public static void getFilters(final int messageId, Activity activity, String post_type, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_post_type_categories");
                obj.put("post_type", post_type);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Takes no category: "cat_id" is always the empty string and "limit" the number -1.
     */
    public static void getFireServiceList(final int messageId, Activity activity, String page, String lat,String longg, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "get_fire_service_post_data");
                obj.put("post_name", "fire-service");
                obj.put("page", page);
                obj.put("cat_id", "");
                obj.put("limit", -1);
                obj.put("latitud", lat);
                obj.put("longitude", longg);

            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "post.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Creates a bank post through addpost.php; bank_helpline goes under "bank_help_line" and
     * categories under "categories".
     */
    public static void AddBank(final int messageId, Activity activity, String user_id, String title, String location, String address,String bank_helpline,String bank_name, String categories, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "add_post_bank");
                obj.put("userid", user_id);
                obj.put("post_title", title);
                obj.put("location",location);
                obj.put("address",address);
                obj.put("bank_help_line",bank_helpline);
                obj.put("bank_name",bank_name);
                obj.put("categories",categories);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "addpost.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Creates a fire service post carrying the contact and control_room values as given.
     */
    public static void AddFire(final int messageId, Activity activity, String user_id, String title, String location, String address,String contact,String control_room, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "add_fire_service");
                obj.put("userid", user_id);
                obj.put("post_title", title);
                obj.put("location",location);
                obj.put("address",address);
                obj.put("contact",contact);
                obj.put("control_room",control_room);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "addpost.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Creates a store post. Several parameters go under other keys: description as "post_content",
     * other_details as "website", socilal_link as "sociallink" and send_data as "product_type".
     */
    public static void AddStore(final int messageId, Activity activity, String user_id, String title, String description,String location,String parking,String address,String contact,String open_hour,String open_hour_type,String close_hour,String close_hour_type,String category,String close_day,String socilal_link ,String email,String other_details , String send_data, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "add_store");
                obj.put("userid", user_id);
                obj.put("post_title", title);
                obj.put("post_content",description);
                obj.put("location",location);
                obj.put("address",address);
                obj.put("contact",contact);
                obj.put("open_hour",open_hour);
                obj.put("open_hour_type",open_hour_type);
                obj.put("close_hour",close_hour);
                obj.put("close_hour_type",close_hour_type);
                obj.put("close_day",close_day);
                obj.put("sociallink",socilal_link);
                obj.put("email",email);
                obj.put("website",other_details);
                obj.put("parking",parking);
                obj.put("category",category);
                obj.put("product_type",send_data);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "addpost.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Creates a filling station post whose key names differ from AddStore: description keeps
     * "description", parking goes as "service_des", socilal_link as "special_day" and category as
     * "categories". The order of the puts has no effect, since JSON object keys are unordered.
     */
    public static void AddStation(final int messageId, Activity activity, String user_id, String title, String description,String location,String parking,String address,String contact,String open_hour,String open_hour_type,String close_hour,String close_hour_type,String category,String close_day,String socilal_link ,String email,String other_details, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "add_post_filling_station");
                obj.put("userid",user_id);
                obj.put("post_title",title);
                obj.put("location",location);
                obj.put("description",description);
                obj.put("close_day",close_day);
                obj.put("service_des",parking);
                obj.put("open_hour",open_hour);
                obj.put("open_hour_type",open_hour_type);
                obj.put("close_hour",close_hour);
                obj.put("close_hour_type",close_hour_type);
                obj.put("address",address);
                obj.put("categories",category);
                obj.put("email",email);
                obj.put("website",other_details);
                obj.put("contact",contact);
                obj.put("special_day",socilal_link);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "addpost.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }
    /**
     * Creates a restaurant post; description becomes "post_content", while the parameter named
     * post_content is sent as "menu".
     */
    public static void AddResto(final int messageId, Activity activity, String user_id, String title, String description,String location,String parking,String address,String contact,String open_hour,String open_hour_type,String close_hour,String close_hour_type,String category,String close_day,String socilal_link ,String email,String other_details,String post_content, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "add_restaurant");
                obj.put("userid",user_id);
                obj.put("post_content",description);
                obj.put("post_title",title);
                obj.put("location",location);
                obj.put("address",address);
                obj.put("contact",contact);
                obj.put("open_hour",open_hour);
                obj.put("open_hour_type",open_hour_type);
                obj.put("close_hour",close_hour);
                obj.put("close_day",close_day);
                obj.put("close_hour_type",close_hour_type);
                obj.put("parking",parking);
                obj.put("sociallink",socilal_link);
                obj.put("email",email);
                obj.put("website",other_details);
                obj.put("category",category);
                obj.put("menu",post_content);


            } catch (Exception e) {

            }

            AppRestClient.postOkHttp(activity, "addpost.php", obj, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Uploads one image file by path for a user's post. No JSON body or action is built here; the
     * request is left to AppRestClient.uploadImage.
     */
    public static void uploadImage(final int messageId, Activity activity, String path, String user_id, String post_id, final JsonHttpResponseHandler handler) {
        if (isOnline(activity)) {

            // The argument order differs from this method's own: path moves after post_id.
            AppRestClient.uploadImage(activity, user_id, post_id, path, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

    /**
     * Multi-image variant whose image_type is handed through unchanged to
     * AppRestClient.uploadMultiImage.
     */
    public static void uploadMultiImage(final int messageId, Activity activity, String path, String user_id, String post_id,String image_type, final JsonHttpResponseHandler handler) {
        // Same offline handling as uploadImage. image_type is passed between post_id and path.
        if (isOnline(activity)) {

            AppRestClient.uploadMultiImage(activity, user_id, post_id,image_type, path, handler);

        } else {
            handler.onFailure(400, null, activity.getString(messageId), new Throwable(activity.getString(messageId)));

        }

    }

}
