/*
 * Builds a no-title dialog around a CropperView, hands it the bitmap and wires the two buttons.
 * The result goes through the static _Interface, which every dialog shown here shares.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import kg.yandex.taxiregistration.lib.R;

/**
 * Shows the picture with a crop frame. "Готово" hands the cropped part of the original bitmap to
 * _Interface (read at tap time, so callers may set it after the call); "Отмена" only closes.
 */
public class CropperDialog
{
    public static Interface _Interface;

    public interface Interface
    {
        void onBitMap(Bitmap bitmap);
    }

    //===============================================================
    public static void showImageCropperDialog(Context pContext, Bitmap pBitmap)
    {
        final Dialog dialog = new Dialog(pContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cropper);

        final CropperView vCropper = dialog.findViewById(R.id.cropper_view);
        // The view has no size yet, so it only keeps the bitmap; the frame is fitted when the view
        // is laid out.
        vCropper.setBitmap(pBitmap);

        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bitmap vCropped = vCropper.getCropped();
                dialog.dismiss();
                // The callback runs after the dialog is closed; with no _Interface set, the crop
                // is still made and then dropped.
                if (_Interface != null)
                    _Interface.onBitMap(vCropped);
            }
        });

        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        // Back closes the dialog the same way as the cancel button, with no callback.
        dialog.setCancelable(true);
        dialog.show();
        // Widens the window to full width after show, which gives the cropper a width to fit the
        // picture into; the height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
