/*
 * Hosts the ad-creation flow and swaps a child fragment into frame_ads_add according to _Mode.
 * Other screens post SET_ADS_MODE with a Mode value. The receiver registered in onResume stores
 * that value and calls refresh, and onPause removes the child and unregisters the receiver.
 * refresh first needs a current Ad: with none, it shows a section picker whose choice records
 * bonus_type and re-runs refresh.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPopUp;

public class MyAdsAddFragment extends Fragment {
    private View _Root;
    private FragmentActivity _Activity;
    /**
     * The child currently placed in frame_ads_add, kept so onPause can remove it.
     */
    Fragment _Fragment = null;

    public enum Mode {CREATE, IMAGES, VIEW}

    ;

    private Mode _Mode = Mode.CREATE;

    private EventReceiver _Event = new EventReceiver() {
        @Override
        public void onEvent(String command, Object object) {
            if (command.equalsIgnoreCase(MyEvent.SET_ADS_MODE)) {
                // The cast requires posters of SET_ADS_MODE to send a Mode value as the object.
                _Mode = (Mode) object;
                refresh();
            }
        }
    };


    public MyAdsAddFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _Activity = getActivity();
        _Root = inflater.inflate(R.layout.fragment_my_ads_add, container, false);
        return _Root;
    }

    private void refresh() {
        // With an existing Ad and saved_mode equal to "camera", CREATE overrides whatever mode was
        // posted.
        if (Ad._Current != null && MyVar.saved_mode.get().equals("camera")) {
            _Mode = Mode.CREATE;
        } else if (Ad._Current == null) {
            MyPopUp._Instance.setCentered().popupMenuSelect(true, _Activity,
                    "Выберите раздел",
                    _Root,
                    MyPopUp.Items.create().
                            add(1, "Плачу вознаграждение за привезённого клиента", R.color.md_green_700).
                            add(2, "У меня акция, скидки для водителей Такси №1", R.color.red).
                            add(0, "Другое ", R.color.blue), new MyPopUp.Interface() {
                        @Override
                        public void onSelected(MyPopUp.Item item) {
                            Ad.getInstance();
                            // The item ids 1, 2 and 0 become bonus_type, matching radio_1, radio_2
                            // and the default radio_3 in MyAdsAdd_1_Fragment. refresh then runs
                            // again to place the child fragment.
                            Ad._Current.bonus_type = item.id;
                            refresh();

                        }
                    }
            );
            // No child fragment is placed until a section is picked.
            return;
        }

        _Fragment = null;
        switch (_Mode) {
            case CREATE:
                _Fragment = new MyAdsAdd_20_Fragment();
                break;
            case IMAGES:
                _Fragment = new MyAdsAdd_Img_Fragment();
                break;
            case VIEW:
                _Fragment = new MyAdsAdd_2_Fragment();
                break;
        }

        // Uses the activity's fragment manager under the tag "fragment_ads_add"; replace drops
        // whichever fragment was in frame_ads_add.
        _Activity.getSupportFragmentManager().beginTransaction().
                replace(R.id.frame_ads_add, _Fragment, "fragment_ads_add").
                commit();


    }

    @Override
    public void onResume() {
        super.onResume();
        MyEvent.registerReceiver(_Event, MyEvent.SET_ADS_MODE);
        refresh();
    }

    @Override
    public void onPause() {
        // The child is removed on pause and placed anew by refresh in onResume.
        if (_Fragment != null)
            _Activity.getSupportFragmentManager().beginTransaction().remove(_Fragment).commit();
        MyEvent.unregisterReceiver(_Event);

        super.onPause();
    }
}
