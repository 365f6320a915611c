/*
 * Shows a modal dialog with a live back-camera preview and captures one JPEG into a file,
 * reporting the result through a listener. show() builds the layout and sizes the preview surface
 * to a 16:9 box. It then opens the camera into the static _Camera field and sets picture size,
 * flash, JPEG quality and focus. The surface callbacks start the preview once the surface exists
 * and reapply the display orientation whenever the surface changes. The capture button may run
 * autofocus first, then takePicture writes the bytes and reports OK or CANCEL; any dismissal fires
 * the dismiss listener, which releases the camera and clears _Camera.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;

public class StaticCameraDialog
{
    private static final String TAG = StaticCameraDialog.class.getName();

    /**
     * The single open camera shared by show(), the surface callbacks and the button handlers;
     * show() sets it when it opens the camera and the dismiss listener resets it to null after
     * release, and the surface callbacks do nothing while it is null.
     */
    private static Camera _Camera = null;

    //===============================================================
    public static Dialog show(final Params params)
    {
        // params.context must be a non-null Activity: it hosts the dialog and is read again for
        // the screen size, the display rotation and the toast.
        final Dialog dialog = new Dialog(params.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_camera);

        /** init */
        final Button buttonTakePicture = dialog.findViewById(R.id.button_take_picture);
        // All three views must exist in dialog_camera, because the code below calls them without
        // null checks.
        final Button buttonCancel = dialog.findViewById(R.id.button_take_picture_cancel);
        final SurfaceView surfaceCamera = dialog.findViewById(R.id.surface_camera);

        /** resize */
        Point size = new Point();
        // The full display size in pixels decides both the orientation branch and the size of the
        // preview box.
        params.context.getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        // The preview box is 16:9, with its long side along the screen's long side, less a margin
        // of 60 density units; in landscape the height is fixed first, e.g. a 1080 px tall screen
        // at density 3 gives h = 1080 - 180 = 900 and width 900*16/9 = 1600, multiplying before
        // dividing so the ratio is not cut short by integer division.
        if (size.x > size.y)
        {
            // landscape
            int h = size.y - 60 * MyApp._DisplayDensity;
            surfaceCamera.getLayoutParams().width = h * 16/9;
            surfaceCamera.getLayoutParams().height = h;
        }
        else
        {
            // portrait
            int w = size.x - 60 * MyApp._DisplayDensity;
            // In portrait the width is fixed first and the height derived from it, e.g. 1080 px
            // wide at density 3 gives w = 900 and height 1600.
            surfaceCamera.getLayoutParams().width = w;
            surfaceCamera.getLayoutParams().height = w * 16 / 9;
        }

        /** surface */
        final SurfaceHolder surfaceHolder = surfaceCamera.getHolder();

        /** camera settings */
        _Camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

        // Parameters are changed on this local object and take effect only when passed to
        // setParameters further down.
        Camera.Parameters parameters = _Camera.getParameters();

        Log.d(TAG, String.format("current size %s x %s",
                parameters.getPictureSize().width,
                parameters.getPictureSize().height));

        Camera.Size size_set = null;
        // Takes the first supported size whose width is 800, 1024 or 1280, in the order the camera
        // lists them; if none matches, size_set stays null and the current picture size is kept.
        for (Camera.Size size_test : parameters.getSupportedPictureSizes())
        {
            if (size_test.width == 800 || size_test.width == 1024 || size_test.width == 1280)
            {
                size_set = size_test;
                break;
            }
        }

        // Any exception from stopping face detection is printed and ignored, so setup continues.
        try{_Camera.stopFaceDetection();} catch(Exception ex){ ex.printStackTrace();}
        if (size_set != null)
        {
            parameters.setPictureSize(size_set.width, size_set.height);
            Log.d(TAG, String.format("set  %s x %s", size_set.width, size_set.height));
        }

        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        parameters.setJpegQuality(90);
        // Macro focus is requested here; the capture button separately checks whether
        // FOCUS_MODE_AUTO is supported before it calls autoFocus.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        Log.d(TAG, "focus mode FOCUS_MODE_AUTO");

        // Focus areas use the camera's -1000..1000 coordinate space, so this sets one 100 by 100
        // square at the centre of the frame (-50,-50 to 50,50) with weight 100; devices that
        // report no focus areas skip it.
        if (parameters.getMaxNumFocusAreas() > 0)
        {
            List<Camera.Area> list_focus = new ArrayList<>();
            int area = 100;
            list_focus.add(new Camera.Area(new Rect(-area/2, -area/2, area/2, area/2), 100));
            parameters.setFocusAreas(list_focus);
            Log.d(TAG, "focus area setted");
        }
        else
        {
            Log.d(TAG, "focus area not");
        }

        // The changed parameters are applied only below SDK O_MR1, and a failure there is printed
        // and ignored; on other versions only the rotation set later in
        // setCameraDisplayOrientation is written to the camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
        {
            try{_Camera.setParameters(parameters);}catch(Exception ex){ex.printStackTrace();}
        }


        // Starting the preview needs a surface, so it is done in these callbacks; they are
        // registered before dialog.show(), which is when the surface view gets its surface.
        surfaceHolder.addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder)
            {
                try
                {
                    // Returns early if the dialog was dismissed and the camera released before the
                    // surface appeared.
                    if (_Camera == null)
                        return;

                    _Camera.setPreviewDisplay(surfaceHolder);
                    _Camera.startPreview();
                    // A first autofocus pass starts as soon as the preview runs, and its result is
                    // only logged.
                    _Camera.autoFocus(new Camera.AutoFocusCallback()
                    {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera)
                        {
                            Log.d(TAG, "autofocus " + success);
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
            {
                if (_Camera == null)
                    return;

                // The preview is stopped, the orientation and JPEG rotation are reapplied for the
                // current display rotation, and then the preview restarts on the new holder.
                _Camera.stopPreview();
                setCameraDisplayOrientation(_Camera, Camera.CameraInfo.CAMERA_FACING_BACK, params.context);
                try
                {
                    _Camera.setPreviewDisplay(surfaceHolder);
                    _Camera.startPreview();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // Releasing the camera is left to the dismiss listener.
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder)
            {
            }
        });

        // Back and outside taps cannot close the dialog, so it closes only through Cancel or after
        // a capture; both paths dismiss it and so release the camera.
        dialog.setCancelable(false);
        dialog.show();

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel reports CANCEL with an empty string, not null, as the payload.
                if (params.listener != null)
                    params.listener.action(Action.CANCEL, "");
                dialog.dismiss();
            }
        });

        buttonTakePicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both buttons are disabled first so that another tap cannot start a second focus
                // or capture while one is pending; they are enabled again only when autofocus
                // fails.
                buttonTakePicture.setEnabled(false);
                buttonCancel.setEnabled(false);

                // Checks the list of supported modes, not the mode set above; without
                // FOCUS_MODE_AUTO the picture is taken at once, with no focusing.
                boolean autofocusSupported = _Camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
                Log.d(TAG, "button autofocus pressed " + autofocusSupported + _Camera.getParameters().getFocusMode());

                if (autofocusSupported)
                {
                    _Camera.autoFocus(new Camera.AutoFocusCallback()
                    {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera)
                        {
                            if (success)
                            {
                                // If Params gave no file, the picture goes to temp_picture_001.jpg
                                // in the public Pictures directory, and that File is stored back
                                // into params so later captures reuse it.
                                if (params.file == null)
                                    params.file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/temp_picture_001.jpg");

                                // Only the JPEG callback is passed; the shutter and raw callbacks
                                // are null.
                                _Camera.takePicture(null, null, new Camera.PictureCallback()
                                {
                                    @Override
                                    public void onPictureTaken(byte[] bytes, Camera camera)
                                    {
                                        try
                                        {
                                            // The stream is closed in finally even if the write
                                            // fails; the listener gets OK with the File only after
                                            // the bytes are written, and any exception gives
                                            // CANCEL with an empty string instead.
                                            FileOutputStream fos = new FileOutputStream(params.file);
                                            try { fos.write(bytes); }
                                            finally { fos.close(); }

                                            if (params.listener != null)
                                                params.listener.action(Action.OK, params.file);
                                            Log.d(TAG, "picture written to file : " + params.file.toString());
                                        }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                            if (params.listener != null)
                                                params.listener.action(Action.CANCEL, "");
                                        }
                                        // Dismissing after either outcome fires the dismiss
                                        // listener, which releases the camera.
                                        dialog.dismiss();
                                    }
                                });
                            }
                            else
                            {
                                // After a failed focus the dialog stays open with both buttons
                                // enabled again, so the user can retry.
                                Log.d(TAG, "autofocus failed");
                                buttonTakePicture.setEnabled(true);
                                buttonCancel.setEnabled(true);
                                Toast.makeText(params.context, "Фокус не настроился, попробуйте ещё раз", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else
                {
                    // Same capture path as the autofocus branch, run immediately.
                    if (params.file == null)
                        params.file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/temp_picture_001.jpg");

                    _Camera.takePicture(null, null, new Camera.PictureCallback()
                    {
                        @Override
                        public void onPictureTaken(byte[] bytes, Camera camera)
                        {
                            try
                            {
                                FileOutputStream fos = new FileOutputStream(params.file);
                                try { fos.write(bytes); }
                                finally { fos.close(); }

                                if (params.listener != null)
                                    params.listener.action(Action.OK, params.file);
                                Log.d(TAG, "picture written to file : " + params.file.toString());
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                                if (params.listener != null)
                                    params.listener.action(Action.CANCEL, "");
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Releases the camera once and clears the shared field so the surface callbacks
                // stop touching it.
                if (_Camera != null)
                {
                    _Camera.release();
                    _Camera = null;
                }
            }
        });

        return dialog;
    }
    //===============================================================
    private static void setCameraDisplayOrientation(Camera camera, int cameraId, android.app.Activity activity)
    {
        // Turns the display rotation constant into degrees and combines it with the camera's
        // mounting orientation; the result sets both the preview orientation and the rotation
        // stored for JPEGs.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            // Back camera: (360 - degrees + orientation) % 360, e.g. portrait (0) with a sensor
            // orientation of 90 gives 450 % 360 = 90, and landscape (90) with 90 gives 360 % 360 =
            // 0.
            result = 360 - degrees + info.orientation;
        }
        else
        {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                // Front camera: (720 - degrees - orientation) % 360, e.g. degrees 0 with
                // orientation 270 gives 450 % 360 = 90; a camera that faces neither way keeps
                // result 0.
                result = 360 - degrees - info.orientation + 360;
            }
        }

        result %= 360;
        camera.setDisplayOrientation(result);

        // Reads the parameters afresh so only the rotation changes, then applies them; unlike the
        // setParameters call in show(), this runs on every SDK version.
        Camera.Parameters p = camera.getParameters();
        p.setRotation(result);
        camera.setParameters(p);
    }
    //===============================================================
    public enum Action
    {
        /**
         * OK comes with the written File as its payload and CANCEL with an empty string.
         */
        OK, CANCEL
    }
    /** Listener */
    public interface DialogListener
    {
        void action(Action action, Object obj);
    }

    /** Builder */
    public static class Params
    {
        /**
         * Must be set before show(), which uses it at once.
         */
        public Activity context;
        DialogListener listener;
        /**
         * Optional target file; when null, the capture handler fills in a default path and stores
         * it here.
         */
        File file;

        public Params setContext(Activity context)
        {
            this.context = context;
            return this;
        }

        public Params setListener(DialogListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Params setFile(File file)
        {
            this.file = file;
            return this;
        }

        /**
         * Returns an empty builder, so setContext must be called before show().
         */
        public static Params create()
        {
            return new Params();
        }
    }
}
