/*
 * Provides two static helpers. One maps a numeric weight code to a Montserrat typeface loaded from
 * the app's assets. The other reports whether the system has an active network.
 */
package com.dalleno.info.support;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

public class SupportedClass {
    /**
     * Codes 0 to 3 select Light, Regular, SemiBold (an .otf file) and ExtraBold. Any other code
     * falls back to Regular. Each call loads the font from assets again.
     */
    public static Typeface getTypeFace(Context context, int fontType) {
        Typeface tf = Typeface.DEFAULT;
        switch (fontType) {
            case 0:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Montserrat-Light.ttf");
                break;

            case 1:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Montserrat-Regular.ttf");
                break;

            case 2:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Montserrat-SemiBold.otf");
                break;

            case 3:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Montserrat-ExtraBold.ttf");
                break;
            default:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Montserrat-Regular.ttf");
                break;
        }
        return tf;
    }

    public static boolean checkConnection(final Context mContext) {
        ConnectivityManager
                connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true whenever the system reports an active network, without checking that
        // network's connection state.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
