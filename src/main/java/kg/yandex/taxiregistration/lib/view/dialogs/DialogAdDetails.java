/*
 * One shared instance, reached through get, keeps the last AlertDialog it built. show inflates the
 * ad layout, fills in texts from the Ad's fields and text getters, wires the phone button, starts
 * an image load per picture, and shows everything inside a ScrollView.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.utils.MyImageTask;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;

/**
 * One instance shows the details of one ad at a time in layout ad_item, bound like AdsAdapter
 * binds a row. A new show closes the dialog still open.
 */
public class DialogAdDetails
{
    private static DialogAdDetails _Instance;
    private AlertDialog _Dialog;

    public static DialogAdDetails get()
    {
        if (_Instance == null)
            _Instance = new DialogAdDetails();
        return _Instance;
    }

    //===============================================================
    /**
     * pView is the screen the ad was picked on; its keyboard (the search box) is hidden first.
     */
    public void show(Ad pAd, Activity pActivity, View pView)
    {
        if (pView != null)
            MyViewUtils.hideKeyboard(pView);
        if (_Dialog != null && _Dialog.isShowing())
            _Dialog.dismiss();

        // Inflated with no parent, so the root layout params in ad_item are ignored; the
        // ScrollView below becomes its parent.
        View vView = pActivity.getLayoutInflater().inflate(R.layout.ad_item, null);

        ((TextView) vView.findViewById(R.id.text_ads_view_type)).setText(pAd.type);
        ((TextView) vView.findViewById(R.id.text_ads_view_name)).setText(pAd.name);
        ((TextView) vView.findViewById(R.id.text_ads_view_price)).setText(pAd.getPriceText());
        ((TextView) vView.findViewById(R.id.text_ads_view_description)).setText(pAd.description);
        ((TextView) vView.findViewById(R.id.text_ads_view_bonus)).setText(pAd.getBonusText());

        // Status 0 hides the label, as in the list.
        TextView vTextStatus = vView.findViewById(R.id.text_ads_status);
        if (pAd.status == 0) {
            vTextStatus.setVisibility(View.GONE);
        } else {
            vTextStatus.setVisibility(View.VISIBLE);
            vTextStatus.setText(pAd.getStatusText(vTextStatus));
        }

        final TextView vButtonPhone = vView.findViewById(R.id.button_phone);
        // An empty or null phone hides the button, and no dial listener is set.
        if (TextUtils.isEmpty(pAd.phone)) {
            vButtonPhone.setVisibility(View.GONE);
        } else {
            vButtonPhone.setVisibility(View.VISIBLE);
            vButtonPhone.setText(pAd.phone);
            vButtonPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyTelephon.dial(MyTelephon.normalizePhone(MyTelephon.clearNumbers(vButtonPhone.getText().toString())));
                }
            });
        }

        if (pAd.images != null) {
            int[] vIds = {R.id.img_1, R.id.img_2, R.id.img_3};
            // At most three pictures are loaded, one per image view. Any further ones are ignored,
            // and when there are fewer, the remaining views keep whatever ad_item gives them.
            for (int i = 0; i < Math.min(3, pAd.images.size()); i++) {
                new MyImageTask(vView.findViewById(vIds[i]), pAd.images.get(i)).execute();
            }
        }

        // Lets the ad scroll when it is taller than the dialog.
        ScrollView vScroll = new ScrollView(pActivity);
        vScroll.addView(vView);
        // A null listener means the button only closes the dialog, which AlertDialog does by
        // default on any button tap.
        _Dialog = new AlertDialog.Builder(pActivity)
                .setView(vScroll)
                .setPositiveButton("Закрыть", null)
                .show();
    }
}
