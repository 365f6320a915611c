/*
 * Shows a remote image in an ImageView through Glide, taking either a full address or an image id
 * that is turned into a request to the image server.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class MyImageTask {

    private final ImageView _Image;
    private final String _Hash;
    private boolean _IsBitmapToTag = false;
    private Runnable _Run;
    private static final String TAG = MyImageTask.class.getName();

    public MyImageTask(ImageView image, String hash) {
        _Image = image;
        _Hash = hash;
    }

    public MyImageTask(ImageView image, String hash, boolean isBitmapToTag, Runnable run) {
        _Image = image;
        _Hash = hash.trim().toLowerCase();
        _IsBitmapToTag = isBitmapToTag;
        _Run = run;
    }

    /**
     * A value starting with "http" is loaded as is, anything else becomes the id query parameter;
     * Glide loads asynchronously and ties the request to the view.
     */
    public void execute() {
        //entered uri or hash
        String url = _Hash.startsWith("http") ? _Hash : String.format("http://203.0.113.10:2228/img20181206/get?project=taxi&id=" + _Hash);

        Glide.with(_Image)
                .load(url)
                .into(_Image);
    }
}
