/*
 * Lets the user attach a photo to an ImageView by shooting it or picking it from a gallery.
 * processingImageView gives each view a numeric request code and the shared click listener. A
 * click finds the view's activity and opens a dialog whose guidance depends on that code. The
 * dialog's buttons either open the in-app camera dialog or start a chooser of camera or gallery
 * apps for a result under the same code. The static _Activity and _PhotoType carry the target
 * screen and the chosen source from the dialog to the result handling.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

public class MyPhotoDialog
{
    public static final String TAG = MyPhotoDialog.class.getCanonicalName();
    /**
     * Request codes for the document photos, matched in setDialogHelper and sent back as the
     * request code of the activity result.
     */
    public static final int     PHOTO_DRIVER_LICENSE_CODE    = 1001;
    public static final int     PHOTO_DRIVER_PASSPORT_1_CODE = 2001;
    public static final int     PHOTO_DRIVER_PASSPORT_2_CODE = 2002;
    public static final int     PHOTO_TECH_PASSPORT_CODE     = 3001;
    /**
     * Base for views without a tag: the first untagged view in a call gets 40001, the second
     * 40002, and so on.
     */
    public static final int     PHOTO_AD                     = 40000;
    /**
     * Screen that receives activity results; processingImageView sets it, and each image click
     * sets it again.
     */
    private static       Activity _Activity;

    public static String _CurrentPhotoPath;
    /**
     * Set to LOCAL for both camera paths and to EXTERNAL for the gallery, always before the
     * picture is requested, so it reflects the latest choice when the result arrives.
     */
    public static PhotoType _PhotoType;

    /**
     * Stores the activity in a static field for delivering results; a click on one of the views
     * sets it to that view's activity. Each view's img_code tag becomes the request code for its
     * picture.
     */
    public static void processingImageView(Activity activity, ImageView... imageViews)
    {
        _Activity = activity;
        int adPhotoCount = 0;

        for (ImageView imageView : imageViews)
        {
            Object tag = imageView.getTag();
            if (tag != null)
            {
                // A tag such as "1001_x" splits into "1001", which becomes code 1001; the part
                // before the first underscore must parse as an integer.
                String[] split = tag.toString().split("_");
                imageView.setTag(R.id.img_code, Integer.parseInt(split[0]));
            }
            else
            {
                // The counter is local, so a second call starts again at 40001.
                ++adPhotoCount;
                imageView.setTag(R.id.img_code, PHOTO_AD + adPhotoCount);
            }
            imageView.setOnClickListener(_ClickImage);
            // The whole tag string, not just its numeric prefix, is the key for the stored photo
            // file; an existing photo is loaded into the view.
            if (tag != null && MyFile.isPhotoExists(tag.toString()))
            {
                MyImage.setPic(imageView, MyFile.getPathPhoto(tag.toString()));
                Log.d(TAG, "image tag " + tag.toString());

            }
        }

    }


    public static void showImageCaptureDialog(
        final Activity context, final ImageView imageView)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(
            android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_static_image_capture);
        Button buttonStatic = dialog.findViewById(R.id.button_dialog_photo_0);
        Button buttonPhoto = dialog.findViewById(R.id.button_dialog_photo);
        Button buttonGallery = dialog.findViewById(R.id.button_dialog_photo_gallery);
        Button buttonDelete = dialog.findViewById(R.id.button_dialog_photo_delete);

        // Requires the view to have gone through processingImageView, since img_code is unboxed to
        // an int here.
        setDialogHelper(dialog, (int) imageView.getTag(R.id.img_code));

        buttonStatic.setText("📷 Сфотографировать");
        buttonPhoto.setText("📷 Сфотографировать\n(стандартное приложение)\nРекомендовано");
        buttonGallery.setText("📂 Выбрать из галереи");
        buttonDelete.setText("❌ Удалить");
        // The delete button is hidden and gets no listener.
        buttonDelete.setVisibility(View.GONE);


        buttonPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                     _PhotoType = PhotoType.LOCAL;
                     image_capture(context, imageView, ChoiceType.photo);
                     // The dialog closes only after the chooser starts; on IOException it stays
                     // open and the error is shown on _Activity.
                     dialog.dismiss();
                }
                catch (IOException e)
                {
                    MyStandard.error(_Activity, e.getMessage());
                    e.printStackTrace();
                }

            }
        });


        buttonStatic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _PhotoType = PhotoType.LOCAL;

                // The in-app camera writes to the same temp file that the system camera path uses
                // as its output.
                StaticCameraDialog.show(StaticCameraDialog.Params.create()
                                .setContext(context).setFile(MyFile.getFileImageTempLocal())
                                .setListener(new StaticCameraDialog.DialogListener()
                                {
                                    @Override
                                    public void action(StaticCameraDialog.Action action,
                                                       Object object)
                                    {
                                        switch (action)
                                        {
                                            case OK:
                                                // On OK the result goes straight to the screen's
                                                // onActivityResult under the view's code with null
                                                // data, as a camera result would; an activity of any
                                                // other type gets no callback.
                                                int code = (int) imageView.getTag(
                                                    R.id.img_code);
                                                if (_Activity instanceof OtherRegisterActivity)
                                                {
                                                    ((OtherRegisterActivity) _Activity).onActivityResult(
                                                        code,
                                                        Activity.RESULT_OK, null);
                                                }
                                                else if (_Activity instanceof Main3Activity)
                                                {
                                                    ((Main3Activity) _Activity).onActivityResult(
                                                        code,
                                                        Activity.RESULT_OK, null);
                                                }
                                                break;

                                        }
                                    }
                                }));
                // The dialog closes as soon as the camera dialog opens, without waiting for its
                // outcome.
                dialog.dismiss();
            }
        });

        buttonGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    _PhotoType = PhotoType.EXTERNAL;
                    image_capture(context, imageView, ChoiceType.gallery);
                    dialog.dismiss();
                }
                catch (IOException e)
                {
                    MyStandard.error(_Activity, e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows a sample image and an instruction for the code. Both passport codes keep the empty_box
     * image, codes above 40000 get the ad text, and other codes leave the first text as the layout
     * sets it. The second text is always cleared.
     */
    private static void setDialogHelper(Dialog dialog, int imgCode)
    {
        TextView text_dialog_photo_1 = dialog.findViewById(R.id.text_dialog_photo_1);
        TextView text_dialog_photo_2 = dialog.findViewById(R.id.text_dialog_photo_2);
        ImageView img_dialog_photo = dialog.findViewById(R.id.img_dialog_photo);

        int resource = R.drawable.empty_box;

        switch (imgCode)
        {
            case PHOTO_DRIVER_LICENSE_CODE:
                resource = R.drawable.photo_driver_license;
                text_dialog_photo_1.setText(
                    "На фотографии водительского удостоверения должны быть разборчиво видны Ваши данные");
                break;

            case PHOTO_DRIVER_PASSPORT_1_CODE:
            case PHOTO_DRIVER_PASSPORT_2_CODE:
                text_dialog_photo_1.setText(
                    "На фотографии паспорта должны быть разборчиво видны Ваши данные");
                break;

            case PHOTO_TECH_PASSPORT_CODE:
                resource = R.drawable.tech_passport;
                text_dialog_photo_1.setText(
                    "Тех. паспорт должен быть в развёрнутом виде. Текст должен быть отчётливо виден");
                break;

            default:
                if (imgCode > PHOTO_AD)
                    text_dialog_photo_1.setText("Выберите фото для объявления");
                break;
        }
        text_dialog_photo_2.setText("");
        img_dialog_photo.setImageResource(resource);
    }

    private static int getDefaultResource(int imgCode)
    {
        int resource = R.drawable.empty_box;

        switch (imgCode)
        {
            case PHOTO_DRIVER_LICENSE_CODE:
                resource = R.drawable.empty_doc;
                break;

            case PHOTO_DRIVER_PASSPORT_1_CODE:
            case PHOTO_DRIVER_PASSPORT_2_CODE:
                resource = R.drawable.empty_man;
                break;

        }
        return resource;
    }

    /**
     * открывает intent для съёмки или выбора фото
     */
    private static void image_capture(Context context, ImageView imageView, ChoiceType choiceType)
        throws IOException
    {
        // One explicit intent is built for each activity that can handle the action, so the
        // chooser lists every camera or gallery app as its own entry.
        List<Intent> yourIntentsList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        switch (choiceType)
        {
            case photo:
                File imgTmp = MyFile.getFileImageTempLocal();

                // The authority must match the FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(MyApp._Instance,
                    "kg.yandex.taxiregistration.fileprovider", imgTmp);

                Intent fileIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

                // collect all Intents for camera
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                    fileIntent, 0);
                for (ResolveInfo res : listCam)
                {
                    final Intent finalIntent = new Intent(fileIntent);
                    finalIntent.setComponent(
                        new ComponentName(res.activityInfo.packageName,
                            res.activityInfo.name));
                    finalIntent.setPackage(res.activityInfo.packageName);
                    if (photoURI != null)
                    {
                        // With EXTRA_OUTPUT the camera writes the full picture to the temp file
                        // instead of returning a thumbnail in the result data.
                        finalIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    yourIntentsList.add(finalIntent);
                }
                break;

            case gallery:
                Intent intentGall = new Intent(Intent.ACTION_GET_CONTENT);
                intentGall.setType("image/*");

                List<ResolveInfo> listGall = packageManager.queryIntentActivities(
                    intentGall, 0);
                for (ResolveInfo res : listGall)
                {
                    final Intent finalIntent = new Intent(intentGall);
                    finalIntent.setComponent(
                        new ComponentName(res.activityInfo.packageName,
                            res.activityInfo.name));
                    finalIntent.setPackage(res.activityInfo.packageName);
                    yourIntentsList.add(finalIntent);
                }
                break;
        }

        // The system document picker becomes the chooser's main intent when it is present;
        // otherwise the last intent found does.
        Intent mainIntent = yourIntentsList.get(yourIntentsList.size() - 1);
        for (Intent intent : yourIntentsList)
        {
            if (intent.getComponent().getClassName().equals(
                "com.android.documentsui.DocumentsActivity"))
            {
                mainIntent = intent;
                break;
            }
        }
        // Removed so the main intent does not appear a second time among the extra choices.
        yourIntentsList.remove(mainIntent);

        // Create a chooser from the main Intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Выберите источник");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            yourIntentsList.toArray(new Parcelable[yourIntentsList.size()]));

        // The view's code becomes the request code, so onActivityResult can tell which picture
        // came back. Without a stored activity the chooser starts with no result.
        if (_Activity != null)
            _Activity.startActivityForResult(chooserIntent, (int) imageView.getTag(R.id.img_code));
        else
            context.startActivity(chooserIntent);
    }

    /**
     * Which kind of intent image_capture builds: photo for camera apps, gallery for image pickers.
     */
    public enum ChoiceType
    {
        photo, gallery
    }

    /**
     * Source of the latest picture, stored in _PhotoType.
     */
    public enum PhotoType
    {
        LOCAL, EXTERNAL
    }

    /**
     * Shared by every view that processingImageView sets up.
     */
    private static View.OnClickListener _ClickImage = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The screen that holds the tapped view takes the dialog and the result, not the one
            // that registered its views last.
            Context context = v.getContext();
            // Walks the chain of wrapped contexts until it reaches the Activity; the cast below
            // expects one to be found.
            while (!(context instanceof Activity) && context instanceof ContextWrapper)
                context = ((ContextWrapper) context).getBaseContext();
            _Activity = (Activity) context;
            showImageCaptureDialog(_Activity, (ImageView) v);
        }
    };
}
