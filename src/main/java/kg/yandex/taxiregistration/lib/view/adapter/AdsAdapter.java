/*
 * Binds Ad items to rows whose views are looked up once and kept in a ViewHolder stored as the
 * row's tag. Each bind sets the status line, a phone button that dials the shown number, the text
 * fields and up to three pictures loaded by MyImageTask. A caller can arm a one-shot refresh with
 * setLastNum: when the ad whose num equals that value is bound, _Refresh runs and the mark is
 * cleared.
 */
package kg.yandex.taxiregistration.lib.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.utils.MyImageTask;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;

public class AdsAdapter extends ArrayAdapter<Ad> {
    private final Activity _Activity;
    /**
     * May be null, in which case a set lastNum never triggers anything.
     */
    private final Runnable _Refresh;
    /**
     * num of the ad whose binding runs _Refresh once; null or empty means nothing is pending.
     */
    private String lastNum;

    public AdsAdapter(Activity pActivity, int resource, List<Ad> pObjects, Runnable pRefresh) {
        super(pActivity, resource, pObjects);
        _Activity = pActivity;
        _Refresh = pRefresh;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = _Activity.getLayoutInflater().inflate(R.layout.ad_item, parent, false);
            vHolder = new ViewHolder();
            convertView.setTag(vHolder);
            vHolder.root = convertView;
            vHolder._TextType = convertView.findViewById(R.id.text_ads_view_type);
            vHolder._TextName = convertView.findViewById(R.id.text_ads_view_name);
            vHolder._TextPrice = convertView.findViewById(R.id.text_ads_view_price);
            vHolder._TextDescription = convertView.findViewById(R.id.text_ads_view_description);
            vHolder._TextBonus = convertView.findViewById(R.id.text_ads_view_bonus);
            vHolder._TextStatus = convertView.findViewById(R.id.text_ads_status);
            vHolder._ButtonPhone = convertView.findViewById(R.id.button_phone);
            // Set once per row; it reads the button's current text, so it dials the phone of
            // whichever ad the row shows now. The text goes through clearNumbers, then
            // normalizePhone, before dialing.
            vHolder._ButtonPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyTelephon.dial(MyTelephon.normalizePhone(MyTelephon.clearNumbers(vHolder._ButtonPhone.getText().toString())));
                }
            });
            vHolder._ListImages.add(convertView.findViewById(R.id.img_1));
            vHolder._ListImages.add(convertView.findViewById(R.id.img_2));
            vHolder._ListImages.add(convertView.findViewById(R.id.img_3));
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        Ad vItem = getItem(position);

        // Clearing the mark makes the refresh fire only once. While a mark is set, each bound ad's
        // num must be non-null.
        if (_Refresh != null && !TextUtils.isEmpty(lastNum) && vItem.num.equals(lastNum)) {
            _Refresh.run();
            lastNum = null;
        }

        // status 0 hides the line; any other value shows the text from getStatusText.
        if (vItem.status == 0) {
            vHolder._TextStatus.setVisibility(View.GONE);
        } else {
            vHolder._TextStatus.setVisibility(View.VISIBLE);
            vHolder._TextStatus.setText(vItem.getStatusText(vHolder._TextStatus));
        }

        // An empty phone hides the button, so it cannot be tapped to dial text left from an
        // earlier ad.
        if (TextUtils.isEmpty(vItem.phone)) {
            vHolder._ButtonPhone.setVisibility(View.GONE);
        } else {
            vHolder._ButtonPhone.setVisibility(View.VISIBLE);
            vHolder._ButtonPhone.setText(vItem.phone);
        }

        vHolder._TextName.setText(vItem.name);
        vHolder._TextType.setText(vItem.type);
        vHolder._TextPrice.setText(vItem.getPriceText());
        vHolder._TextDescription.setText(vItem.description);
        vHolder._TextBonus.setText((vItem.getBonusText()));
        if (vItem.images != null) {
            // Only the first three images are shown: with five images the last two are ignored,
            // and with one, img_2 and img_3 are cleared by the loop below.
            for (int i = 0; i < Math.min(3, vItem.images.size()); i++) {
                new MyImageTask(vHolder._ListImages.get(i), vItem.images.get(i)).execute();
            }
        }
        // A reused row's image views past this ad's images drop the previous ad's picture and
        // any load still running for it.
        for (int i = vItem.images == null ? 0 : Math.min(3, vItem.images.size()); i < 3; i++) {
            Glide.with(_Activity).clear(vHolder._ListImages.get(i));
        }
        return convertView;
    }

    /**
     * Looked-up views of one row, reused with the row so getView skips findViewById. _ListImages
     * holds img_1 to img_3 in order, matching the image index.
     */
    class ViewHolder {
        public View root;
        public TextView _TextType;
        public TextView _TextName;
        public TextView _TextPrice;
        public TextView _TextDescription;
        public TextView _TextBonus;
        public List<ImageView> _ListImages = new ArrayList<>();
        public TextView _TextStatus;
        public TextView _ButtonPhone;
    }

    /**
     * Arms the one-shot refresh for the ad with this num; it takes effect the next time that ad's
     * row is bound.
     */
    public void setLastNum(String pLastNum) {
        this.lastNum = pLastNum;
    }

    public String getLastNum() {
        return lastNum;
    }
}
