/*
 * Shows picture cells, each either a built-in resource drawn centered or a file decoded to a small
 * bitmap on its own thread and drawn center-cropped. File items whose imgView is set also show a
 * check mark. A cell can be rebound before decoding ends, so each AdapterHolder gets a number from
 * a static counter. The decoded picture is applied only if the cell still holds the item with that
 * number.
 */
package kg.yandex.taxiregistration.lib.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.utils.MyImage;

public class GalleryImagesAdapter extends ArrayAdapter<GalleryImagesAdapter.AdapterHolder> {
    private final Activity _Activity;

    public GalleryImagesAdapter(Activity pContext, int resource, List<AdapterHolder> objects) {
        super(pContext, resource, objects);
        _Activity = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = _Activity.getLayoutInflater().inflate(R.layout.img_item, parent, false);
            vHolder = new ViewHolder();
            convertView.setTag(vHolder);
            vHolder.root = convertView;
            // Cell height is a fifth of the display width; a width of 1080 px gives 216 px.
            vHolder.root.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            vHolder.root.getLayoutParams().height = MyApp._DisplayWidth / 5;
            vHolder.img = convertView.findViewById(R.id.img_x);
            vHolder.img_checked = convertView.findViewById(R.id.img_checked);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // The previous picture is cleared, so a reused cell shows nothing until the new one is
        // ready.
        vHolder.img.setImageBitmap(null);
        vHolder.item = getItem(position);

        // resourceID wins when set. If neither is set, the picture stays empty and the check mark
        // keeps its last visibility.
        if (vHolder.item.resourceID != null) {
            vHolder.img.setImageResource(vHolder.item.resourceID);
            vHolder.img.setScaleType(ImageView.ScaleType.CENTER);
            vHolder.img_checked.setVisibility(View.GONE);
        } else if (vHolder.item.file != null) {

            final File vFile = vHolder.item.file;
            final int vID = vHolder.item.id;

            vHolder.img_checked.setVisibility(vHolder.item.imgView != null ? View.VISIBLE : View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap vBitMap = MyImage.toBitMap(60, 60, vFile.toString());
                    _Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // vHolder.item is read when decoding ends, so this compares the item
                            // the cell holds now with the one the decode started for.
                            if (vHolder.item.id == vID) {
                                vHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                vHolder.img.setImageBitmap(vBitMap);
                                // The item is linked to this cell's check-mark view only when its
                                // picture was applied.
                                vHolder.item.img_checked = vHolder.img_checked;
                            }
                        }
                    });
                }
            }).start();
        }


        return convertView;
    }

    class ViewHolder {
        public View root;
        public ImageView img;
        public ImageView img_checked;
        public AdapterHolder item;
    }

    public static class AdapterHolder {
        public ImageView imgView;
        public File file;
        public Integer resourceID;
        /**
         * Shared by all holders: each construction, through either constructor, takes the next
         * value counting up from 0, so items made one after another get different ids.
         */
        private static int _id = 0;
        public int id = _id++;
        public ImageView img_checked;

        public AdapterHolder(File pFile) {
            file = pFile;
        }

        public AdapterHolder(Integer pResourceID) {
            resourceID = pResourceID;
        }
    }
}
