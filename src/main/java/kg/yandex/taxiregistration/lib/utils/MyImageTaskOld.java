/*
 * Downloads an image by id on a background thread and puts it into an ImageView on the UI thread,
 * optionally also storing the Bitmap as the view's tag. doInBackground fetches and decodes the
 * image, and onPostExecute applies the result, so any failure reaches the view as a null bitmap.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyImageTaskOld extends AsyncTask<String, Void, Bitmap> {

    private final ImageView _Image;
    private final String _Hash;
    /**
     * When true, onPostExecute also stores the decoded bitmap as the view's tag.
     */
    private boolean _SetBitMapToTag = false;
    private static final String TAG = MyImageTaskOld.class.getName();

    public MyImageTaskOld(ImageView image, String hash) {
        _Image = image;
        _Hash = hash;
    }

    public MyImageTaskOld(ImageView image, String hash, boolean setBitMapToTag) {

        _Image = image;
        _Hash = hash;
        _SetBitMapToTag = setBitMapToTag;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap bitmap = null;

        String url = String.format("http://203.0.113.10:2228/img20181206/get?project=taxi&id=" + _Hash);

        HttpURLConnection con = null;
        try {

            Log.d(TAG, "download : " + url);

            con = (HttpURLConnection) new URL(url).openConnection();
            // Reading gives up after 10 s and connecting after 3 s; a timeout lands in the catch
            // and yields a null bitmap.
            con.setReadTimeout(10000);
            con.setConnectTimeout(3000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setRequestProperty("Connection", "close");
            InputStream image = con.getInputStream();

            bitmap = BitmapFactory.decodeStream(image);
            image.close();

        } catch (Exception e) {

            Log.e(TAG, "" + e.getMessage());

            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (con != null) con.disconnect();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // A null bitmap from a failed download clears the view's image.
        if (_Image != null) {

            _Image.setImageBitmap(bitmap);

            if (_SetBitMapToTag) {
                _Image.setTag(bitmap);
            }
        }
    }
}
