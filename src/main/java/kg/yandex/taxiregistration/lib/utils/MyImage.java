/*
 * Turns image files, MediaStore URIs and Base64 text into bitmaps sized for display or upload, and
 * writes bitmaps back out. The decoders share a two-pass pattern. The first decode, with
 * inJustDecodeBounds, only reads the image size; a sample factor is derived from that size; the
 * second decode loads the pixels at the reduced size. getBitmapNormalized adds an EXIF-based
 * rotation through rotateImageIfRequired and rotateImage. Failures are reported with Toast
 * messages through MyApp._Instance, so those methods need a thread with a Looper, such as the main
 * thread.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyImage {

    private final static String TAG = MyImage.class.getCanonicalName();

    /**
     * setPic
     * @param imageView image
     * @param pUri uri
     * @return Bitmap
     */
    public static Bitmap setPic(ImageView imageView, Uri pUri) {
        // The Uri is first resolved to a file path by MyFile.UriToPath.
        return setPic( imageView, MyFile.UriToPath(pUri));
    }

    /**
     * setPic
     * @param imageView image
     * @param pImagePath image

     * @return Bitmap
     */
    public static Bitmap setPic(ImageView imageView, String pImagePath) {
        Object tag1 = imageView.getTag();
        String tag = ( tag1 != null ? tag1.toString() : "" );

        // A view that hasn't been laid out yet reports 0 by 0, and both branches then use 120 by
        // 120.
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();
        if( targetH == 0 || targetW == 0 ){
            Log.d(TAG," Zero on " + tag );
            if( tag.contains("101")){
                targetW = 120;
                targetH = 120;
            } else{
                targetW = 120;
                targetH = 120;
            }
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(pImagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The smaller ratio keeps both sides at or above the target. A 4000 by 3000 photo into 500
        // by 500 gives min(8, 6) = 6, which the decoder rounds down to the power of two 4, so 1000
        // by 750 is decoded. A photo smaller than the target gives 0, which decodes at full size.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(pImagePath, bmOptions);
        // A null result from an unreadable path leaves the view with no image.
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    public static Bitmap toBitMap( int pWidth, int pHeight, Uri pUri ) {
        return toBitMap( pWidth, pHeight, MyFile.UriToPath(pUri));
    }
    /**
     * Decodes the file at full resolution; no sampling is applied.
     */
    public static Bitmap toBitMapSimple( int pWidth, int pHeight, String pImagePath ) {
        Bitmap resizedBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = pHeight;
        options.outWidth = pWidth;
        resizedBitmap = BitmapFactory.decodeFile(pImagePath, options);

        return resizedBitmap;
    }
    /**
     * Uses the same two-pass scaling as setPic, but for a given target size and without touching a
     * view. pWidth and pHeight must be above zero because the image size is divided by them.
     */
    public static Bitmap toBitMap( int pWidth, int pHeight, String pImagePath ) {

        Bitmap bitmap;
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pImagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / pWidth, photoH / pHeight);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(pImagePath, bmOptions);

        return bitmap;
    }

    /**
     * pBase64 may contain line breaks, which the DEFAULT flag accepts. It is decoded to bytes
     * once, and both passes reuse those bytes. Text that isn't valid Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    public static Bitmap toBitMapFromBase64( int pWidth, int pHeight, String pBase64) {
        byte[] decodedString = Base64.decode(pBase64, Base64.DEFAULT);
        Bitmap decodedByte = null;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, bmOptions );
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / pWidth, photoH / pHeight);

        // Decode the bytes into a scaled Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        decodedByte = BitmapFactory.decodeByteArray(decodedString,
                0, decodedString.length, bmOptions);

        return decodedByte;
    }

    /**
     * Produces single-line Base64 of a JPEG at quality 85, the form toBitMapFromBase64 reads back.
     */
    public static String bitMapToBase64( Bitmap pImage ) {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        pImage.compress(Bitmap.CompressFormat.JPEG, 85, ba);
        return Base64.encodeToString(ba.toByteArray(), Base64.NO_WRAP);
    }
    /**
     * Rotate an image if required.
     *
     * @param img           The image bitmap
     * @param selectedImage Image path
     * @return The resulted Bitmap after manipulation
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, String selectedImage) throws IOException {

        // Orientation comes from the file's EXIF data and defaults to normal when the tag is
        // absent. Flipped or transposed values fall to the default branch, and the bitmap is
        // returned unchanged.
        ExifInterface ei = new ExifInterface(selectedImage);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Розворот изображения на угол
     * @param img
     * @param degree
     * @return
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The input bitmap is recycled, so callers must keep only the returned one and never use
        // img again.
        img.recycle();
        return rotatedImg;
    }
    /**
     * Decodes pFile scaled to the given size, then rotates it upright. If reading the EXIF data
     * throws, the scaled but unrotated bitmap is still returned, because it was assigned before
     * the exception. A missing file or a null decode shows a Toast and returns null.
     */
    static public Bitmap getBitmapNormalized(File pFile, final int pWidth, final int pHeight) {

        Bitmap bitmap = null;
        if (pFile != null && pFile.exists()) {
            String pathForBitmap = pFile.getAbsolutePath();
            try {
                bitmap = toBitMap(pWidth, pHeight, pathForBitmap);
                bitmap = rotateImageIfRequired(bitmap, pathForBitmap);
            } catch (IOException pE) {
                pE.printStackTrace();
            }
            if (bitmap != null) {
                return bitmap;
            } else {
                Toast.makeText(MyApp._Instance, "Ошибка трансформации изображения", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MyApp._Instance, "Выбранный файл отсутствует", Toast.LENGTH_LONG).show();
        }
        return null;
    }
    /**
     * Writes pBitMap to pFileTo as JPEG at quality 80, replacing the file. A target that can't be
     * opened throws FileNotFoundException to the caller, while a null bitmap only shows a Toast
     * and writes nothing.
     */
    static public void processDoBitMap( Bitmap pBitMap, File pFileTo ) throws FileNotFoundException {
        if ( pBitMap != null) {
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(pFileTo));
            pBitMap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            try {
                stream.flush();
                stream.close();
            } catch (IOException pE) {
                pE.printStackTrace();
            }
        } else {
            Toast.makeText(MyApp._Instance, "Картинка отсутствует", Toast.LENGTH_LONG).show();
        }
    }


}
