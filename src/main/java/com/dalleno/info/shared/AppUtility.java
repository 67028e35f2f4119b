/*
 * Static helpers the screens call around picking and uploading pictures and typing. Permission
 * checks come first: requestCameraStoragePermission returns true only when both camera and storage
 * are granted. Otherwise it starts the system request, whose answer reaches the activity later
 * under code 50004. The picker methods each start an activity for result under their own request
 * code. The activity then passes the returned Uri to getPath to get a file path. No state is kept
 * between calls.
 */
package com.dalleno.info.shared;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Permission, image picker and keyboard helpers shared by the screens.
 */
public class AppUtility {

    /**
     * Request codes tell the results apart in the calling activity, so each picker needs a
     * distinct value and the activity must compare against the same numbers.
     */
    private static final int REQUEST_CAMERA_STORAGE_PERMISSION = 50004;
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_DOCUMENT = 6;
    private static final int REQUEST_NEW_GALLERY = 234;
    private static final int REQUEST_EXTRA_GALLERY = 210;

    /**
     * True when camera and storage are both granted; else asks for both with code 50004.
     */
    public static boolean requestCameraStoragePermission(Activity activity) {
        if (checkForCameraPermission(activity) && checkForStoragePermission(activity)) {
            return true;
        }
        // The system answers asynchronously, so a false return means the caller must wait for the
        // permission result rather than go on.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_STORAGE_PERMISSION);
        return false;
    }

    public static boolean checkForCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkForStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Main picture: the document picker (code 6) from KitKat on, else the gallery (code 1).
     */
    public static void openGallery(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // ACTION_OPEN_DOCUMENT returns a document Uri, which getPath resolves through its
            // DocumentsContract branch.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_DOCUMENT);
        } else {
            pickImage(activity, REQUEST_GALLERY);
        }
    }

    /**
     * Menu pictures of a restaurant, extra pictures of a store.
     */
    public static void openNewGallery(Activity activity) {
        pickImage(activity, REQUEST_NEW_GALLERY);
    }

    /**
     * Extra pictures of a restaurant.
     */
    public static void openExtraGallery(Activity activity) {
        pickImage(activity, REQUEST_EXTRA_GALLERY);
    }

    /**
     * ACTION_PICK on the media store returns a content Uri, which getPath resolves by querying its
     * data column.
     */
    private static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Type 1: storage was not granted when the camera was asked for, so ask again.
     */
    public static void showMenu(int type, Activity activity) {
        // Any other type does nothing.
        if (type == 1) {
            requestCameraStoragePermission(activity);
        }
    }

    /**
     * The file path behind a file, document or content Uri, or null when there is none.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no lookup is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // For "primary:DCIM/a.jpg" split[1] is "DCIM/a.jpg", giving the external storage
            // directory plus "/DCIM/a.jpg"; the length check guards ids with no colon.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // For "image:42" the media store is queried with _id=42 to read that image's file
                // path.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            // Document Uris from any other authority give no path.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the DATA column of the first matching row; no row, a null cursor or any exception
     * gives null.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the cursor on every path, including the early return and
            // the exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void hideKeyBoardIfItOpened(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
