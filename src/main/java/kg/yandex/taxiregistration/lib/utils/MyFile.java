/*
 * Finds, saves, loads and encodes the app's photo files. Two folders are kept in static fields.
 * _PathPhotoLocal is the app's external Pictures folder; it holds the named photos and most
 * methods use it. _PathPhoto starts as the public DCIM folder; getFileImageTemp and
 * deleteAllPhotos use it, and initializeNewPath can repoint it. Both are set up and created in the
 * static initializer on first use of the class, which needs MyApp._Instance to exist already. The
 * Uri helpers resolve content URIs through the app's content resolver.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyFile {

    private final static String TAG = MyFile.class.getCanonicalName();

    public static final String IMAGE_TEMP_FILE = "image_temp_file.jpg";
    /**
     * Changed only by initializeNewPath after class setup.
     */
    private static File _PathPhoto;
    private static File _PathPhotoLocal;
    /**
     * Fixed names for the document photos kept in _PathPhotoLocal.
     */
    public static final String IMAGE_LICENSE_PHOTO   = "1001_driver_license.jpg";
    public static final String IMAGE_TECH_PASSPORT_PHOTO  = "3001_tech_passport.jpg";
    public static final String IMAGE_PASSPORT_1_PHOTO    = "2001_driver_passport_1.jpg";
    public static final String IMAGE_PASSPORT_2_PHOTO    = "2002_driver_passport_2.jpg";
    static {
        _PathPhoto = new File(( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) ), "");
        _PathPhotoLocal = MyApp._Instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if ( !_PathPhoto.exists() ) {
            _PathPhoto.mkdirs();
        }
        if ( !_PathPhotoLocal.exists() ) {
            _PathPhotoLocal.mkdirs();
        }
    }

    /**
     * An empty or null name returns the folder itself rather than a file inside it; getFilePhoto
     * follows the same rule.
     */
    public static String getPathPhoto(String pFileName) {
        return ( TextUtils.isEmpty( pFileName ) ? _PathPhotoLocal.getAbsolutePath() :
                (new File( _PathPhotoLocal, pFileName ).getAbsolutePath()));
    }
    public static File getFilePhoto(String pFileName) {
        return ( TextUtils.isEmpty( pFileName ) ? _PathPhotoLocal :
                new File( _PathPhotoLocal, pFileName ));
    }
    /**
     * The temp image name exists in both folders: this file is in _PathPhoto, while
     * getFileImageTempLocal points into _PathPhotoLocal.
     */
    public static File getFileImageTemp(){
        return new File(_PathPhoto, IMAGE_TEMP_FILE);
    }
    public static File getFileImageTempLocal(){
        return new File(_PathPhotoLocal, IMAGE_TEMP_FILE);
    }
    public static boolean isPhotoExists( String pFileName ) {
        File f = new File( _PathPhotoLocal, pFileName );
        return f.exists();
    }
    /**
     * Overwrites any file of that name with a JPEG at quality 80; I/O errors go to the caller.
     */
    public static void saveBitMapPhoto( Bitmap bm, String pFileName ) throws IOException {
        File f = new File( _PathPhotoLocal, pFileName );
        FileOutputStream fos = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        fos.flush();
        fos.close();
    }

    /**
     * Returns null when the file is missing or can't be decoded, since BitmapFactory.decodeFile
     * gives null then.
     */
    public static Bitmap getBitMapPhoto( String pFileName ) {
        Bitmap bitmapOrg = null;
        try {
            File f = new File( _PathPhotoLocal, pFileName );
            bitmapOrg = BitmapFactory.decodeFile(f.getAbsolutePath() );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapOrg;
    }

    /**
     * Encodes the whole file as one Base64 line (NO_WRAP). Returns null for a missing file or when
     * reading fails. The buffer size comes from the file length cast to int.
     */
    public static String getPhotoBase64( String pFileName ) {
        String lRet = null;
        try {
            File f = new File( _PathPhotoLocal, pFileName );
            if (!f.exists()) {
                return null;
            }
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            int size = (int) f.length();
            byte[] bytes = new byte[size];
            buf.read(bytes, 0, bytes.length);
            buf.close();
            lRet  = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lRet;
    }
    static public String UriToPath( Uri pUri ){
        return UriToFile( pUri ).getAbsolutePath();
    }
    /**
     * Reads the file-system path stored in the MediaStore DATA column for pUri, taking only the
     * first row.
     */
    static public File UriToFile( Uri pUri ){
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = MyApp._Instance.getContentResolver().query(pUri,projection, null, null, null);
        // no row or no DATA column gives an empty path, which decodes to no picture
        String path = "";
        try {
            int vIndex = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst() && vIndex != -1)
                path = cursor.getString(vIndex);
        } finally {
            cursor.close();
        }
        return new File( path );
    }
    /**
     * Copies the content behind pFrom into pTo in 1 KB chunks, replacing pTo. Errors are only
     * logged, so the caller gets no sign of failure.
     */
    static public void copyFile(Uri pFrom, File pTo ){
        try {
            Log.d(TAG, String.format("start copy from %s to %s", pFrom.toString(), pTo.getAbsolutePath()));
            InputStream open = MyApp._Instance.getContentResolver().openInputStream( pFrom );
            OutputStream save = new FileOutputStream( pTo );
            byte[] buf = new byte[1024];
            int len;
            while ((len = open.read(buf)) != -1) {
                save.write(buf, 0, len);
            }
            open.close();
            save.flush();
            save.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }
    /**
     * An empty name falls back to "pelican", and the folder becomes <external
     * storage>/<name>/photo. Only _PathPhoto moves; the named photos in _PathPhotoLocal stay where
     * they were.
     */
    static public void initializeNewPath( String newWsName){
        if( TextUtils.isEmpty(newWsName) ){
            newWsName = "pelican";
        }
        _PathPhoto = new File(Environment.getExternalStorageDirectory(), newWsName + "/photo");
        if ( !_PathPhoto.exists() ) {
            _PathPhoto.mkdirs();
        }
    }
    /**
     * Removes only direct children of _PathPhoto. File.delete returns false for a non-empty
     * subfolder, and that result is ignored. _PathPhotoLocal is untouched.
     */
    public static void deleteAllPhotos() {
        if( _PathPhoto != null && _PathPhoto.exists() ) {
            for (File f : _PathPhoto.listFiles()) {
                try {
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
    }

}
