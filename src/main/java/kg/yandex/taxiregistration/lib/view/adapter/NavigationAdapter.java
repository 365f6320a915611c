/*
 * Backs a navigation menu list with three fixed items, held in one static list, and handles clicks
 * on them. get must run before the click listener or getView is used, since both rely on the
 * static activity and adapter that get stores. The listener looks up the clicked item in that
 * adapter and switches on its id. It either posts a mode-change event, opens a text dialog whose
 * OK sends the text to a chat, or finishes the activity. getView fills each row with name, value,
 * colours and icon.
 */
package kg.yandex.taxiregistration.lib.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.NavigationMenuItem;
import kg.yandex.taxiregistration.lib.utils.telegramm.MyTelegramRequest;
import kg.yandex.taxiregistration.lib.view.dialogs.DialogTextEdit;

public class NavigationAdapter extends ArrayAdapter<NavigationMenuItem> {
    /**
     * One list shared by every adapter instance. ArrayAdapter keeps the list it is given, so add
     * or remove on any adapter changes this static list too.
     */
    private static List<NavigationMenuItem> _Items = new ArrayList<>();
    private static Activity                 _Activity;
    private static NavigationAdapter        _Adapter;

    static {
        // The "?" goes into the value column of the row. Zero colour ids mean getView paints the
        // text black.
        _Items.add(new NavigationMenuItem(
                NavigationMenuItem.ID.MY_ADS,
                R.drawable.nav_menu_icon_3,
                "Мои объявления",
                "?",
                0,
                0
        ));
        _Items.add(new NavigationMenuItem(
                NavigationMenuItem.ID.WRITE_TO_YAROS,
                R.drawable.nav_menu_icon_4,
                "Написать разработчикам",
                "",
                0,
                0
        ));
        // Icon id 0 makes getView show the empty_box drawable for this row.
        _Items.add(new NavigationMenuItem(
                NavigationMenuItem.ID.EXIT,
                0,
                "Выход",
                "",
                0,
                0
        ));
    }

    /**
     * Static and public so it can be attached to the list view. It reads items from _Adapter, not
     * from parent, so positions must match the adapter last returned by get.
     */
    public static AdapterView.OnItemClickListener _Listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NavigationMenuItem item = _Adapter.getItem(position);
            switch (item.id) {
                case MY_ADS:
                    MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MY_ADS);
                    break;
                case WRITE_TO_YAROS: {
                    DialogTextEdit.create(_Activity)
                            .setListener(new DialogTextEdit.DialogListener() {
                                @Override
                                public void action(DialogTextEdit.Action action, String text) {
                                    switch (action) {
                                        case OK:
                                            // The message is built as phone, " : ", then the typed
                                            // text. For example, phone "555" and text "hi" give
                                            // "555 : hi". Any action other than OK sends nothing.
                                            MyTelegramRequest.send(
                                                    MyTelegramRequest.Chat.TAXI_N1,
                                                    MyConfig.getPhone() + " : " + text
                                            );
                                            break;
                                    }
                                }
                            })
                            .show();
                    break;
                }
                case EXIT:
                    _Activity.finish();
                    break;
            }

        }
    };

    public static NavigationAdapter get(Activity activity){
        // The activity is replaced on every call. Dialogs, inflation and finish() therefore use
        // the latest activity, and a new activity gets a new adapter that holds no earlier one.
        _Activity = activity;
        // Contexts are compared by identity, so repeated calls with the same activity reuse one
        // adapter.
        if (_Adapter == null || _Adapter.getContext() != activity) {
            _Adapter = new NavigationAdapter(activity,0,_Items);
        }
        return _Adapter;
    }

    /**
     * Callers pass resource 0, which works here because getView inflates its own layout and never
     * uses that id.
     */
    public NavigationAdapter(Activity activity, int resource, List<NavigationMenuItem> navigationMenuItems) {
        super(activity, resource, navigationMenuItems);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A new row is inflated only when none is recycled. Every field below is set on each
            // call, so a reused row keeps nothing from its previous item.
            convertView = _Activity.getLayoutInflater().inflate(R.layout.adapter_item_navigation, null);
        }
        NavigationMenuItem item = getItem(position);
        TextView nameView = convertView.findViewById(R.id.text_navigation_item_name);
        TextView valueView = convertView.findViewById(R.id.text_navigation_item_value);
        ImageView iconView = convertView.findViewById(R.id.img_navigation_item);

        nameView.setText(item.name);
        valueView.setText(item.value);
        // A colour id of 0 means none was chosen, and black is used instead.
        nameView.setTextColor(_Activity.getResources().getColor(item.colorName == 0 ? R.color.black : item.colorName));
        valueView.setTextColor(_Activity.getResources().getColor(item.colorValue == 0 ? R.color.black : item.colorValue));
        iconView.setImageResource(item.iconResourceId == 0 ? R.drawable.empty_box : item.iconResourceId);

        return convertView;
    }



}
