/*
 * Decodes an image file at reduced size, turns it upright using its EXIF orientation, and writes
 * bitmaps out as PNG. decodeFile first reads only the image bounds and picks a power-of-two sample
 * size. It then decodes the pixels and passes the result to rotatedBitmap, which calls rotateImage
 * when the orientation calls for it.
 */
package com.dalleno.info.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private File DirName;
    public String foldername;


    /**
     * DESIREDWIDTH is compared against both height and width, so it acts as a minimum size for
     * both sides.
     */
    public static Bitmap decodeFile(String path, int DESIREDWIDTH) {
        int scale = 1;
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With bounds-only decoding, only outWidth and outHeight are filled in and no pixel memory
        // is allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int MAXHEIGHT = o.outHeight;
        int MAXWIDTH = o.outWidth;


        if (MAXHEIGHT > DESIREDWIDTH || MAXWIDTH > DESIREDWIDTH) {
            final int halfHeight = o.outHeight / 2;
            final int halfWidth = o.outWidth / 2;
            scale = 1;
            // For a 4000x3000 image and DESIREDWIDTH 1000, the halves are 2000 and 1500. At scale
            // 1 both are at least 1000, so scale becomes 2. At scale 2 they are 1000 and 750, and
            // the loop stops. The image is decoded at 2000x1500.
            while ((halfHeight / scale) >= DESIREDWIDTH && (halfWidth / scale) >= DESIREDWIDTH) {
                scale *= 2;
            }
        }
        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        /*Call the following method here for image rotation*/
        return rotatedBitmap(BitmapFactory.decodeFile(path, o2), path);
    }




    /**
     * Flip and transpose orientations fall to the default case and return the bitmap unchanged.
     * Any exception, such as an unreadable EXIF block, is logged and the input bitmap is returned
     * as it is.
     */
    public static Bitmap rotatedBitmap(Bitmap bitmap, String path) {
        try {
            ExifInterface ei = null;
            ei = new ExifInterface(path);//PATH mention the path of the image

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("orientation", orientation + "");


            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.d("orientation bmp", "90");
                    bitmap = rotateImage(bitmap, 90);

                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.d("orientation bmp", "180");

                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    Log.d("orientation bmp", "270");

                    bitmap = rotateImage(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    Log.d("orientation bmp", "0");

                    bitmap = rotateImage(bitmap, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true applies filtering during rotation. For 90 and 270 degrees the result has
        // width and height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * A null bmp is replaced by the DefaultImage resource. PNG is lossless, so the quality value
     * 100 has no effect. A file that cannot be opened or written throws to the caller.
     */
    public static void writeFile(Activity activity, File imagePathFileName, Bitmap bmp, int DefaultImage) throws IOException {
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(imagePathFileName);
        } catch(FileNotFoundException ex) {
            ex.printStackTrace();
            // The exception is logged and then rethrown, so the caller still sees the failure.
            throw ex;
        }
        if(bmp == null) {
            bmp = BitmapFactory.decodeResource(activity.getResources(), DefaultImage);
        }
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } finally {
            // The finally block closes the stream even if compress throws.
            outStream.close();
        }
    }


}
