/*
 * First step of building an ad: the user picks photos for Ad._Current from a grid of device images
 * or from the camera. There is one main slot, _Img_1, and four extra slots. Each slot's tag holds
 * its state: null means empty, a String is an image the ad already had, and a
 * GalleryImagesAdapter.AdapterHolder is a local file picked in the grid. The holder's imgView
 * field points back at its slot, and that link drives the check marks and the toggling. onResume
 * rescans the images off the main thread, selects a just-taken camera photo and rebuilds the grid.
 * save uploads the local files and writes the image list in slot order.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.utils.MyImageFinder;
import kg.yandex.taxiregistration.lib.utils.MyImageTask;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;
import kg.yandex.taxiregistration.lib.view.adapter.GalleryImagesAdapter;
import kg.yandex.taxiregistration.lib.view.custom.Flow.FlowLayout;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

public class MyAdsAdd_Img_Fragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MyAdsAdd_Img_Fragment.class.getName();

    private View            _Root;
    private Activity        _Activity;

    /**
     * The main slot. save refuses to continue while it is empty, and its image always becomes the
     * first entry of the list.
     */
    private ImageView _Img_1;

    private FlowLayout          _FlowImages;

    /**
     * The four extra slots, inflated fresh in onViewCreated and walked in order by save and
     * setImageSelected.
     */
    private List<ImageView> _ListImages = new ArrayList<>();

    private ProgressBar _ProgressPhotos;

    /**
     * Folder "my_ads" under the shared Pictures directory, where camera photos are written.
     */
    private File  _ImgDirectory;

    // Gallery
    private GridView                _Grid_1;
    private GalleryImagesAdapter    _GalleryAdapter;
    /**
     * Path of a camera photo waiting to be selected once the image scan lists it; it is cleared
     * after it is matched.
     */
    private String                  _SavedFile;

    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _Activity = getActivity();

        _Root = inflater.inflate(R.layout.fragment_my_ads_add__img_, container, false);
        _Img_1 = _Root.findViewById(R.id.img_1);
        _Img_1.setOnClickListener(this);

        _FlowImages = _Root.findViewById(R.id.flow_1);
        _ProgressPhotos = _Root.findViewById(R.id.progress_photos);
        _ProgressPhotos.setVisibility(View.GONE);
        _Grid_1 = _Root.findViewById(R.id.grid_1);
        _Root.findViewById(R.id.button_next).setOnClickListener(this);
        _Root.findViewById(R.id.button_back).setOnClickListener(this);
        createDirectory();
        return _Root;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MyViewUtils.hideKeyboard(_Root);

        // Clearing first keeps a recreated view from holding stale slots next to the four new
        // ones.
        _ListImages.clear();
        _FlowImages.removeAllViews();
        for (int inx = 0; inx < 4; inx++) {
            View viewImg = _Activity.getLayoutInflater().inflate(R.layout.img_item, _FlowImages, false);
            ImageView imgView = viewImg.findViewById(R.id.img_x);
            imgView.setOnClickListener(this);
            _ListImages.add(imgView);
            _FlowImages.addView(viewImg);
        }
        // Existing images fill the slots in order: index 0 goes to the main slot and index i goes
        // to extra slot i-1. With 3 images that is the main slot, extra 0 and extra 1. The String
        // tags let save keep them without uploading.
        if (Ad._Current.images != null && Ad._Current.images.size() > 0) {
            for (int inx = 0; inx < Ad._Current.images.size(); inx++) {
                if (inx == 0) {
                    new MyImageTask(_Img_1, Ad._Current.images.get(0)).execute();
                    _Img_1.setTag(Ad._Current.images.get(0));
                    _Img_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    new MyImageTask(_ListImages.get(inx - 1), Ad._Current.images.get(inx)).execute();
                    _ListImages.get(inx - 1).setTag(Ad._Current.images.get(inx));
                    _ListImages.get(inx - 1).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.button_back) {
            MyEvent.postEvent(MyEvent.SET_ADS_MODE, MyAdsAddFragment.Mode.CREATE);
        } else if (id == R.id.button_next) {
            save();
        } else if (id == R.id.img_1 || id == R.id.img_x) {
            ImageView vImgView = (ImageView)v;
            // Empty slots have a null tag and open no menu.
            if (vImgView.getTag() != null) {
                PopupMenu popupMenu = new PopupMenu(_Activity, v);
                popupMenu.getMenu().add("Удалить");
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // If the slot held a grid item, that item is unlinked so the refreshed
                        // grid no longer shows it as checked.
                        if (vImgView.getTag() instanceof GalleryImagesAdapter.AdapterHolder) {
                            ((GalleryImagesAdapter.AdapterHolder)vImgView.getTag()).imgView = null;
                        }
                        vImgView.setTag(null);
                        vImgView.setScaleType(ImageView.ScaleType.CENTER);
                        vImgView.setImageResource(R.drawable.empty_box);
                        _GalleryAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private void save()
    {
        // Without a main photo, only a toast is shown and nothing is uploaded.
        if (_Img_1.getTag() != null) {
            _ProgressPhotos.setVisibility(View.VISIBLE);
            // Runs on a background thread because every local file is uploaded with a blocking
            // command that returns its result string.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<String> listAll = new ArrayList<>();
                        Object tag = _Img_1.getTag();
                        // A String tag is kept as it is. A holder tag is uploaded with add_img and
                        // the reply is stored instead. Empty extra slots are skipped, so a main
                        // photo plus extra 2 gives a list of two.
                        if (tag instanceof String) {
                            listAll.add(tag.toString());
                        } else {
                            listAll.add(MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.add_img).setBody(((GalleryImagesAdapter.AdapterHolder) tag).file)));
                        }
                        for (ImageView img : _ListImages) {
                            tag = img.getTag();
                            if (tag != null) {
                                if (tag instanceof String) {
                                    listAll.add(tag.toString());
                                } else {
                                    listAll.add(MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.add_img).setBody(((GalleryImagesAdapter.AdapterHolder) tag).file)));
                                }
                            }
                        }
                        // The list replaces the ad's images only after all uploads succeed. Any
                        // exception leaves the images unchanged, hides the progress bar and
                        // reports the message.
                        Ad._Current.images = listAll;
                        MyEvent.postEvent(MyEvent.SET_ADS_MODE, MyAdsAddFragment.Mode.VIEW);
                        _Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _ProgressPhotos.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception ex) {
                        _Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _ProgressPhotos.setVisibility(View.GONE);
                            }
                        });
                        MyStandard.error(_Activity, ex.getMessage());
                    }
                }
            });
        } else {
            Toast.makeText(_Activity, "Выберите фотографии", Toast.LENGTH_SHORT).show();
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        // Read on resume, so a return from the camera to a view that still exists takes it too.
        // The path stored before launching the camera is taken once and cleared, so a later
        // opening of this screen does not pick it up again.
        if (MyVar.saved_mode.get().equals("camera")) {
            MyVar.saved_mode.set("");
            _SavedFile = MyVar.saved_camera_file.get();
            MyVar.saved_camera_file.set("");
        }
        refreshImages();
    }
    //---------------------------------------------------------------------------------------------
    private void refreshImages()
    {
        _ProgressPhotos.setVisibility(View.VISIBLE);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // Holders with a file are photos. A holder with no file but a resourceID is the
                // camera tile, as the click handler below treats it.
                List<GalleryImagesAdapter.AdapterHolder> files = MyImageFinder.findAll(null);
                // Looks for the holder whose path equals the camera file and selects it on the UI
                // thread, but only if the file exists on disk. _SavedFile is cleared either way.
                if (!TextUtils.isEmpty(_SavedFile) && files != null) {
                    for (GalleryImagesAdapter.AdapterHolder vItem : files) {
                        if (vItem.file != null) {
                            if (vItem.file.getAbsolutePath().equals(_SavedFile)) {
                                _Activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File f = new File(_SavedFile);
                                        if (f.exists()) {
                                            setImageSelected(vItem);
                                        }
                                        _SavedFile = null;
                                    }
                                });
                            }
                        }
                    }
                }

                _Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _ProgressPhotos.setVisibility(View.GONE);
                        // The adapter is rebuilt on each refresh, so slots filled earlier are
                        // linked to the new items of their files: a selected photo stays checked and
                        // does not fill a second slot.
                        List<ImageView> vSlots = new ArrayList<>(_ListImages);
                        vSlots.add(_Img_1);
                        for (ImageView img : vSlots) {
                            if (files == null || !(img.getTag() instanceof GalleryImagesAdapter.AdapterHolder)) continue;
                            for (GalleryImagesAdapter.AdapterHolder vItem : files) {
                                if (vItem.file != null && vItem.file.equals(((GalleryImagesAdapter.AdapterHolder) img.getTag()).file)) {
                                    vItem.imgView = img;
                                    img.setTag(vItem);
                                    break;
                                }
                            }
                        }
                        // A fresh adapter over the new scan replaces the old one, and the delete
                        // menu refreshes this one.
                        _GalleryAdapter = new GalleryImagesAdapter(_Activity, 0, files);
                        _Grid_1.setAdapter(_GalleryAdapter);
                        _Grid_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                GalleryImagesAdapter.AdapterHolder item = _GalleryAdapter.getItem(position);

                                if (item.file != null) {

                                    // Tapping an unlinked photo puts it into the first free slot.
                                    // Tapping a linked one empties its slot and unlinks it.
                                    if (item.imgView == null) {
                                        setImageSelected(item);
                                    } else {
                                        item.imgView.setTag(null);
                                        item.imgView.setScaleType(ImageView.ScaleType.CENTER);
                                        item.imgView.setImageResource(R.drawable.empty_box);
                                        item.imgView = null;
                                    }
                                    if (item.img_checked != null) {
                                        // The check mark follows the link. If every slot was full,
                                        // imgView stays null and the mark stays hidden.
                                        item.img_checked.setVisibility(item.imgView == null ? View.GONE : View.VISIBLE);
                                    }

                                } else if (item.resourceID != null) {

                                    // camera
                                    MyVar.saved_mode.set("camera");
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File tmpFile = generateFile();
                                    MyVar.saved_camera_file.set(tmpFile.getAbsolutePath());
                                    // A content URI of the app's FileProvider: a file URI throws on Android 7 and later.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(_Activity, "kg.yandex.taxiregistration.fileprovider", tmpFile));
                                    startActivity(intent);

                                }
                            }
                        });
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------------------
    private void setImageSelected(GalleryImagesAdapter.AdapterHolder vItem)
    {
        // The first pick fills the main slot at 100 density units square; later picks fill the
        // first empty extra slot at 60. A density of 2 gives 200 and 120 pixels.
        if (_Img_1.getTag() == null) {
            vItem.imgView = _Img_1;
            _Img_1.setTag(vItem);
            _Img_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            _Img_1.setImageBitmap(MyImage.getBitmapNormalized(vItem.file, MyApp._DisplayDensity * 100, MyApp._DisplayDensity * 100));
        } else {
            boolean noFreeSlot = true;
            for (ImageView img : _ListImages) {
                if (img.getTag() != null) {
                    continue;
                }
                vItem.imgView = img;
                img.setTag(vItem);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setImageBitmap(MyImage.getBitmapNormalized(vItem.file, MyApp._DisplayDensity * 60, MyApp._DisplayDensity * 60));
                noFreeSlot = false;
                break;
            }
            // Reached when all four extra slots have tags; the item stays unlinked.
            if (noFreeSlot) {
                Toast.makeText(_Activity, "Все фотографии уже выбраны !", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private File generateFile() {
        // The name comes from the current time in milliseconds, giving photo_<millis>.jpg inside
        // _ImgDirectory.
        return new File(_ImgDirectory.getPath() + "/photo_" + System.currentTimeMillis()+ ".jpg");
    }
    //---------------------------------------------------------------------------------------------
    private void createDirectory()
    {
        try {
            // Any exception here is caught and shown as a toast with its text instead of stopping
            // view creation.
            _ImgDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "my_ads");
            if(!_ImgDirectory.exists()){
                _ImgDirectory.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(_Activity, "Ошибка " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    //---------------------------------------------------------------------------------------------
}
