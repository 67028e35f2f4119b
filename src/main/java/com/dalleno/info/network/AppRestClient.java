/*
 * Sends the app's HTTP requests through two clients held in static fields. An AsyncHttpClient
 * handles GET and POST calls whose URLs are built from BASE_URL. An OkHttpClient handles JSON
 * posts and multipart image uploads. The async paths reapply a 120-second timeout and add headers
 * to the one shared client before each call; those headers stay on that client for later requests.
 * The OkHttp paths wrap the caller's JsonHttpResponseHandler in a ResultJsonDataListner, run the
 * call on OkHttp's own thread and pass the outcome back on the activity's UI thread.
 */
package com.dalleno.info.network;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dalleno.info.listener.ResultJsonDataListner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AppRestClient {

    // The API and upload addresses can be pointed elsewhere (e.g. a local server) through system
    // properties; the defaults are the live ones.
    public static final String API_SCHEME = System.getProperty("dalleno.api.scheme", "https");
    /**
     * Used as the encoded authority in postOkHttp, so it holds a host, optionally with a port, and
     * no scheme.
     */
    public static final String MAIN_URL = System.getProperty("dalleno.api.host", "www.service.example");
    public static final String BASE_WEB_SERVICE_URL = "api";
    /**
     * Includes the scheme. Async calls prepend it to relative URLs, and the image uploads append
     * /api/imageupload.php to it.
     */
    public static final String DEVELOPMENT_URL = System.getProperty("dalleno.upload.base", "https://service.example");
    private static final String BASE_URL = DEVELOPMENT_URL;
    /**
     * One client for every async call, so a timeout or header set on it carries over to later
     * requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * 1000 * 120 = 120000 milliseconds, that is, two minutes.
     */
    private static final int DEFAULT_TIMEOUT = 1000 * 120;
    /**
     * Built with default settings, so the two-minute timeout above does not apply to it.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    public static void setTimeOutTime() {
        client.setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Relative GET carrying the language and Authorization headers. An exception thrown while
     * starting the request is only printed, and then no handler callback follows.
     */
    public static void get(Context context, String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        setTimeOutTime();
        Log.d("request-get", getAbsoluteUrl(url) + "|" + ((params != null) ? params.toString() : ""));
        try {
            addHeader(client,context);
            client.get(context, getAbsoluteUrl(url), params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only Accept-Language here. An Authorization header added earlier by get or post is
     * still on the shared client, so it also goes out on this request.
     */
    public static void getApi(Context context, String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        setTimeOutTime();
        Log.d("request-get", getAbsoluteUrl(url) + "|" + ((params != null) ? params.toString() : ""));
        try {
            addLanguageHeader(client,context);
            client.get(context, getAbsoluteUrl(url), params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Sends the JSON text as a UTF-8 body with the caller's content type. The log line shows the
     * relative url, not the full one.
     */
    public static void post(Context context, String url, JSONObject params, String contentType,
                            AsyncHttpResponseHandler responseHandler) {
        setTimeOutTime();
        Log.d("request-post", url + "|" + params.toString());
        try {
            StringEntity entity = null;
            entity = new StringEntity(params.toString(), "UTF-8");
            addHeader(client,context);
            client.post(context, getAbsoluteUrl(url), entity, contentType, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Form-encoded POST of the RequestParams. Headers and timeout both only change the shared
     * client, so their order before the call does not matter.
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.e("requestResponseV", getAbsoluteUrl(url) + "|" + params);
        addHeader(client,context);
        setTimeOutTime();
        client.post(context, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Any device language other than Arabic gets "en". French, for example, sends "en". The token
     * from UserHelper then goes out as Authorization. The same client is returned for chaining.
     */
    public static AsyncHttpClient addHeader(AsyncHttpClient client,Context context) {
        if (Locale.getDefault().getLanguage().equals("ar")) {
            client.addHeader("Accept-Language", "ar");
        } else {
            client.addHeader("Accept-Language", "en");
        }
        client.addHeader("Authorization", UserHelper.getToken());
        return client;
    }

    /**
     * Same language choice as addHeader, but no Authorization header is added here.
     */
    public static AsyncHttpClient addLanguageHeader(AsyncHttpClient client,Context context) {
        if (Locale.getDefault().getLanguage().equals("ar")) {
            client.addHeader("Accept-Language", "ar");
        } else {
            client.addHeader("Accept-Language", "en");
        }
        return client;
    }


    //----------------------------------------------------------------------------------
    public static void getAbsolute(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The url is used exactly as given, without BASE_URL, and no header is added by this call.
        // Any header already on the shared client is still sent.
        setTimeOutTime();
        Log.d("request-get", url + "|" + ((params != null) ? params.toString() : ""));
        try {
            client.get(context, url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Request.Builder addOkHttpHeader(Request.Builder builder, Context context) {
        // The request body created in postOkHttp also carries the application/json media type.
        builder.addHeader("Content-Type", "application/json");
        return builder;
    }

    public static void postOkHttp(final Activity context, final String url, JSONObject params,final JsonHttpResponseHandler listner) {
        MediaType json = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(json, params.toString());
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_SCHEME);
        builder.encodedAuthority(MAIN_URL);
        builder.appendPath(BASE_WEB_SERVICE_URL);
        builder.appendPath(url);
        Request.Builder request = addOkHttpHeader(new Request.Builder(), context);
        request.url(builder.build().toString());
        request.post(body);
        apiCall(request, context, new ResultJsonDataListner() {
            @Override
            public void returnSuccess(JSONObject object) {
                listner.onSuccess(1,null,object);
            }

            @Override
            public void returnFailed(String msg) {
                listner.onFailure(0,null,msg,null);
            }
        });
    }

    /**
     * Enqueues the call so it runs off the main thread. Both outcomes are posted through
     * runOnUiThread, which is why an Activity is needed, so listner can update views directly.
     */
    public static void apiCall(final Request.Builder builder, final Activity context, final ResultJsonDataListner listner) {
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call request, final IOException exception) {
                // Reached only for transport problems such as no connection or a timeout. An HTTP
                // error status goes to onResponse instead.
                final String mMessage = exception.getMessage().toString();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listner.returnFailed(mMessage);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Reads the whole body on the background thread; string() also closes it. It is
                // read before the status check so the raw text can be passed to returnFailed.
                final String resString = response.body().string();
                JSONObject respObj = null;
                if (response.isSuccessful()) {
                    try {
                        // Throws for malformed text or a top-level JSON array. The exception is
                        // printed and respObj stays null.
                        respObj = new JSONObject(resString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // respObj is reassigned above, so a final copy is needed for the Runnable to
                // capture it. A non-2xx status or a body that is no JSON object is a failure,
                // reported with the body text.
                final JSONObject finalJson = respObj;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalJson != null) {
                            listner.returnSuccess(finalJson);
                        } else {
                            listner.returnFailed(resString);
                        }
                    }
                });
            }
        });
    }





    /**
     * Multipart form sent as action upload_feture_image with userid, postid and the file. The file
     * part is always named "logo-square.png", whatever the local file name; only its media type
     * follows the path.
     */
    public static void uploadImage(final Activity context, String userid, String postid, String filepath,final JsonHttpResponseHandler listner) {
        File file = new File(filepath);
        // Chosen by suffix alone and case-sensitive. "a.png" gives image/png, while "a.gif" or
        // "A.PNG" give image/jpeg.
        MediaType mediaType = MediaType.parse(filepath.endsWith("png") ? "image/png" : "image/jpeg");
        // The file is read only when the request is written, so a missing file shows up later
        // through returnFailed, not here.
        RequestBody requestFile = RequestBody.create(mediaType, file);

        MultipartBody.Builder multpart = new MultipartBody.Builder();
        multpart.setType(MultipartBody.FORM);
        multpart.addFormDataPart("action", "upload_feture_image" );

        multpart.addFormDataPart("userid", userid);
        multpart.addFormDataPart("postid", postid);

        multpart.addFormDataPart("image", "logo-square.png", requestFile);

        MultipartBody requestBody = multpart.build();

        Request.Builder re = new Request.Builder();
        re.header("Content-Type", "application/x-www-form-urlencoded");
        // Upload endpoint built from DEVELOPMENT_URL, not from MAIN_URL and API_SCHEME.
        re.url(DEVELOPMENT_URL + "/api/imageupload.php");
        re.post(requestBody);
        apiCallImage(re.build(), context, new ResultJsonDataListner() {
            @Override
            public void returnSuccess(JSONObject object) {
                listner.onSuccess(1,null,object);
            }

            @Override
            public void returnFailed(String msg) {
                listner.onFailure(0,null,msg,null);
            }
        });
    }

    /**
     * Multipart form sent as action upload_multiple_image with postid, imagetype and the file.
     * Unlike uploadImage it sends no userid, and it keeps the file's own name for the part.
     */
    public static void uploadMultiImage(final Activity context, String userid, String postid, String imageType,String filepath,final JsonHttpResponseHandler listner) {
        File file = new File(filepath);
        MediaType mediaType = MediaType.parse(filepath.endsWith("png") ? "image/png" : "image/jpeg");
        RequestBody requestFile = RequestBody.create(mediaType, file);

        MultipartBody.Builder multpart = new MultipartBody.Builder();
        multpart.setType(MultipartBody.FORM);
        multpart.addFormDataPart("action", "upload_multiple_image");
        multpart.addFormDataPart("postid", postid);
        multpart.addFormDataPart("imagetype", imageType);
        multpart.addFormDataPart("image", file.getName(), requestFile);

        MultipartBody requestBody = multpart.build();
        Request.Builder re = new Request.Builder();
        re.header("Content-Type", "application/x-www-form-urlencoded");
        re.url(DEVELOPMENT_URL + "/api/imageupload.php");
        re.post(requestBody);
        apiCallImage(re.build(), context, new ResultJsonDataListner() {
            @Override
            public void returnSuccess(JSONObject object) {
                listner.onSuccess(1,null,object);
            }

            @Override
            public void returnFailed(String msg) {
                listner.onFailure(0,null,msg,null);
            }
        });
    }

    /**
     * Same flow as apiCall but takes a built Request. Success needs a 2xx status and a body that
     * parses as a JSON object; anything else reaches returnFailed with the body text.
     */
    public static void apiCallImage(final Request request, final Activity context, final ResultJsonDataListner listner) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call request, final IOException exception) {
                final String mMessage = exception.getMessage().toString();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listner.returnFailed(mMessage);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String resString = response.body().string();
                JSONObject respObj = null;
                if (response.isSuccessful()) {
                    try {
                        respObj = new JSONObject(resString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Final copy so the Runnable can capture it, as in apiCall.
                final JSONObject finalJson = respObj;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalJson != null) {
                            listner.returnSuccess(finalJson);
                        } else {
                            listner.returnFailed(resString);
                        }
                    }
                });
            }
        });
    }


}
