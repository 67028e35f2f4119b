/*
 * Holds app-wide values: the preferences file name, preference keys, string keys for messaging
 * events, request codes, and a distance setting. Fields without final, such as AppName and
 * DISTANCE, can be reassigned by any code at runtime.
 */
package com.dalleno.info.support;

public class Constants {
    /**
     * SharedPreferencesHelper uses this as its file name, so changing it makes the app read a
     * different preferences file, which starts out empty.
     */
    public static String AppName = "Qckly";
    public static String device_type = "android";
    public static String IS_NEW = "IS_NEW";
    public static final boolean isDebugMode = true;
    /**
     * Request codes must differ from one another so that results can be matched to the request
     * that started them.
     */
    public static final int REQUEST_OTP = 54;
    public static final String IS_LOGIN_TAG = "is_user_login";

    public static final String API_TOKEN_TAG = "user_token";
    public static final String API_REFRESHTOKEN_TAG = "Refreshed token: ";
    public static final String REFRESH_DETAILS_TAG = "refresh_details_user";

    public static final String KEY_DATA = "DATA";

    public static final String KEY_SEND_MESSAGE = "send_message";
    public static final String KEY_USER_NEW_MESSAGE = "new_message";

    public static final String KEY_SOCKET_DISCONNECT = "socket_disconnect";
    public static final String KEY_OLD_MESSAGE_LIST = "old_messages_list";

    public static final String KEY_USER_TYPING = "typing";
    public static final String KEY_USER_STOP_TYPING = "stop_typing";

    public static final String KEY_USER_JOIN = "add_user";
    public static final String KEY_USER_CONNECTED = "user_connected";
    public static final String KEY_USER_UNMATCHED = "unmatch_connection";
    public static final String KEY_USER_REMOVED = "user_removed";

    /**
     * GALLARY and CAMERA hold distinct values so their results can be told apart.
     */
    public static int GALLARY = 23;
    public static int CAMERA = 44;

    public static final String KEY_IMG = "img";
    public static int REQUEST_LANGUAGE_CHANGE = 111;
    public static int REQUEST_LOGIN = 222;
    public static final String KEY_POSITION = "POSITION";

    public static int DISTANCE = 150;

}
