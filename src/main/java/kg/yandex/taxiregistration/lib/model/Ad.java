/*
 * Holds the app's ads as a static list persisted through MyModel.ADS, plus one ad being edited as
 * _Current. The static initializer loads the saved list and restores _Current by matching id_2
 * against MyVar.last_current_id. getInstance creates a fresh current ad if none exists, and
 * setImageFile attaches up to three images to it. saveCurrent moves that ad to the front of the
 * list, remembers its id and writes the list to storage, while delete and save also rewrite
 * storage. Instance methods format status, price and bonus text for display.
 */
package kg.yandex.taxiregistration.lib.model;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;

public class Ad {

    /**
     * The static initializer replaces this with the stored list, or with a new empty list when
     * nothing is stored.
     */
    public static List<Ad> _List = new ArrayList<>();
    public static Ad _Current = null;

    public String type;
    public String num;
    public List<String> images;
    public String description;
    public int status;
    public double price;
    public String reject_reason;
    public String address;

    public String name;
    public String phone;
    public String id_2;

    public String currency;

    /**
     * 1 means a fixed amount per client and 2 a percentage discount, as getBonusText formats them.
     */
    public int bonus_type = 1;
    public double bonus_value;
    public String bonus_comment;
    public String bonus_phone;
    public String bonus_currency;


    static {

        _List = (List<Ad>) MyModel.ADS.get();

        if (_List == null) {
            _List = new ArrayList<>();
        }

        // This runs only when saveCurrent has remembered an id; if no stored ad matches it,
        // _Current stays null.
        if (!MyVar.last_current_id.isEmpty()) {
            for (Ad x : _List) {
                if (x.id_2.equals(MyVar.last_current_id.get())) {
                    _Current = x;
                    break;
                }
            }
        }
    }

    public static void save() {
        try {
            MyModel.ADS.save(_List);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCurrent() {

        if (_Current == null) return;

        try {
            // The older copy with the same id_2 is removed before inserting at index 0, so the
            // edited ad appears once and the most recently saved ad comes first.
            Iterator<Ad> it = _List.iterator();
            while (it.hasNext()) {
                Ad x = it.next();
                if (x.id_2.equals(_Current.id_2)) {
                    it.remove();
                    break;
                }
            }

            _List.add(0, _Current);

            MyVar.last_current_id.set(_Current.id_2);

            MyModel.ADS.save(_List);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getInstance() {

        if (_Current == null) {
            _Current = new Ad();
            // The random UUID gives the new ad the id_2 that saveCurrent, delete and the static
            // initializer match on.
            _Current.id_2 = UUID.randomUUID().toString();
            _Current.phone = MyConfig.getPhone();
            _Current.currency = "KGS";
            _Current.bonus_currency = "KGS";
        }
    }

    public static void clear() {
        _Current = null;
    }

    /**
     * Only the first ad with this id_2 is removed, and storage is rewritten only in that case,
     * which returns true.
     */
    public static boolean delete(String pID_2) {
        Iterator<Ad> it = _List.iterator();
        while (it.hasNext()) {
            Ad x = it.next();
            if (x.id_2.equals(pID_2)) {
                it.remove();
                Ad.save();
                return true;
            }
        }
        return false;
    }

    /**
     * _Current must be set first, for example by getInstance. While fewer than three images exist,
     * the uri is appended; once there are three, it replaces the slot chosen by the image view.
     */
    public static void setImageFile(File pFile, ImageView pImageView) {

        if (_Current.images == null)
            _Current.images = new ArrayList<>();

        String file_uri = "file:" + pFile.getAbsolutePath();

        if (_Current.images.size() < 3) {
            _Current.images.add(file_uri);
        } else {

            int i = 0;

            // R.id values are not constant in a library module, so no switch here
            if (pImageView != null) {
                int id = pImageView.getId();
                if (id != R.id.img_1) {
                    // img_1 maps to slot 0, img_2 to slot 1 and any other id to slot 2; a null
                    // view keeps slot 0.
                    i = id == R.id.img_2 ? 1 : 2;
                }
            }

            // Inserting at i shifts later entries right, so removing index 3 drops the old image
            // that was at i; with i = 1, [a,b,c] becomes [a,new,b,c] and then [a,new,c].
            _Current.images.add(i, file_uri); // в позицию, на место
            _Current.images.remove(3);
        }
    }

    public String getStatusText(TextView pStatus) {

        String status = null;

        // Any status other than 1, 2 or 3 returns null and leaves the view's text color unchanged.
        switch (this.status) {
            case 1:
                status = "Не обработано";
                pStatus.setTextColor(0xFF000000);
                break;
            case 2:
                status = "Одобрено ";
                pStatus.setTextColor(0xFF006600);
                break;
            case 3:
                status = "Отклонено : " + this.reject_reason;
                pStatus.setTextColor(0xFFAA0000);
                break;
        }
        return status;
    }

    public String getPriceText() {
        return (TextUtils.isEmpty(currency) ? "KGS" : currency) + " " + this.price;
    }

    public String getBonusText() {

        String r = null;

        switch (this.bonus_type) {
            case 1:
                r = "Водителю за клиента " + (int) this.bonus_value + " " + (TextUtils.isEmpty(bonus_currency) ? "KGS" : bonus_currency);
                break;
            case 2:
                // bonus_value is truncated to int, so 12.7 shows as 12 %.
                r = "Водителю скидка " + ((int) bonus_value) + " %";
                break;
            default:
                r = "";
                break;
        }
        return r;
    }

    //сортировка
    public enum SortType {
        ASC, DESC
    }
}
