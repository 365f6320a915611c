/*
 * Checks the document photos of the method 2 registration, which reach the screen by three routes.
 * A camera app writes to a FileProvider Uri, the in-app camera is backed by the PictureCamera
 * shadow, and the gallery is supplied by DriverRun. Every route goes through the cropper, and the
 * saved file is then judged by its centre pixel. Each route uses a different colour, so the file
 * shows which route wrote it last. A second test checks that the photo dialog belongs to the
 * activity the user tapped, after another instance has come and gone.
 */
package kg.yandex.taxiregistration.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPhotoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Document photos from the camera app (FileProvider), the in-app camera and the gallery, through the cropper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotosTest.PictureCamera.class)
public class PhotosTest {
    /** The phone's camera: focuses at once and delivers a JPEG (Robolectric's own gives no bytes). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow itself; the test sets it before the shot,
         * and every camera instance returns these bytes.
         */
        static byte[] _Jpeg;

        /**
         * Reports focus success at once, so the app goes on to takePicture without waiting.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback pCallback) { pCallback.onAutoFocus(true, null); }

        @Implementation
        protected void takePicture(Camera.ShutterCallback pShutter, Camera.PictureCallback pRaw, Camera.PictureCallback pJpeg) {
            // Only the JPEG callback is called; the shutter and raw callbacks are never used.
            pJpeg.onPictureTaken(_Jpeg, null);
        }
    }

    @Test
    public void cameraAppInAppCameraGallery() throws Exception {
        // DriverRun.method returns the main activity after the method tile with this id is chosen.
        Main3Activity main = DriverRun.method(R.id.linear_method_2);
        OtherRegisterActivity activity = DriverRun.open(main, OtherRegisterActivity.class).get();
        ImageView license = activity.findViewById(R.id.img_driver_license);
        ImageView tech = activity.findViewById(R.id.img_tech_passport);
        // The id is part of the saved photo file names.
        String id = MyOthersObject.getCurrentId();

        // the camera app writes the shot to the Uri it was given
        DriverRun.install(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        license.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_photo).performClick();
        // The request code ties the result to the licence photo, and the started intent carries
        // the capture intent inside EXTRA_INTENT.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyPhotoDialog.PHOTO_DRIVER_LICENSE_CODE, request.requestCode);
        Uri output = ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must belong to the app's FileProvider authority.
        assertEquals("kg.yandex.taxiregistration.fileprovider", output.getAuthority());
        File shot = File.createTempFile("shot", ".jpg");
        DriverRun.jpeg(shot, Color.RED);
        // (left open: closing a provider's descriptor needs java.io opened to Robolectric on this JVM)
        new FileOutputStream(activity.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()).write(Files.readAllBytes(shot.toPath()));
        // The result carries no data, so the app has to read the photo from the Uri it handed out.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        DriverRun.crop();
        assertEquals(Color.RED, centre("1001_driver_license" + id + ".jpg"));
        assertNotNull(license.getDrawable());

        // the in-app camera
        DriverRun.jpeg(shot, Color.GREEN);
        // Load the green bytes before the shot, because PictureCamera delivers whatever _Jpeg
        // holds when takePicture runs.
        PictureCamera._Jpeg = Files.readAllBytes(shot.toPath());
        tech.performClick();
        // photo_0 opens the in-app camera, and take_picture runs autoFocus and then takePicture.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_photo_0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_take_picture).performClick();
        AppRun.idle();
        DriverRun.crop();
        assertEquals(Color.GREEN, centre("3001_tech_passport" + id + ".jpg"));
        assertNotNull(tech.getDrawable());

        // the gallery replaces the licence photo
        DriverRun.galleryPhoto(activity, license);
        // The gallery photo is blue and overwrites the same licence file.
        assertEquals(Color.BLUE, centre("1001_driver_license" + id + ".jpg"));
    }

    @Test
    public void photoGoesToTheScreenTapped() throws Exception {
        Main3Activity main = DriverRun.method(R.id.linear_method_2);
        ActivityController<OtherRegisterActivity> first = DriverRun.open(main, OtherRegisterActivity.class);
        // a second registration screen comes up over it (e.g. from a notification) and is closed
        first.pause();
        Robolectric.buildActivity(OtherRegisterActivity.class).setup().pause().stop().destroy();
        first.resume();
        first.get().findViewById(R.id.img_driver_license).performClick();
        // The dialog's context is a wrapper, so its base context must be the first activity
        // itself.
        assertSame(first.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** The colour in the middle of a saved photo, rounded to pure colours (JPEG is lossy). */
    static int centre(String pName) {
        android.graphics.Bitmap b = BitmapFactory.decodeFile(MyFile.getPathPhoto(pName));
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel is rounded to 0 or 255 at a threshold of 127, so JPEG noise such as (250,
        // 6, 3) still compares equal to Color.RED.
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }
}
