/*
 * Shows a popup menu of titled items and reports the tapped item to a listener. popupMenuSelect
 * inflates a list of rows, tags each row with its Item and shows the window as a dropdown, or
 * centered after setCentered. A tap calls the listener and closes the popup. State lives in the
 * single enum instance, and a static reference to the last window lets each new call close any
 * popup still showing.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;

public enum MyPopUp {
    _Instance;

    private PopupWindow _PopUpWindow;
    /**
     * Last window created; checked on the next call so a popup still on screen is closed before a
     * new one opens.
     */
    private static PopupWindow _OldPopUp;
    private Context _Activity;
    private ViewGroup _List;
    private View _Root;
    private Interface _Interface;


    private View.OnClickListener _MenuItemClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing and the popup stays open.
            if (_Interface!=null)
            {
                _Interface.onSelected((Item) v.getTag());
                popupDismiss();
            }
        }
    };
    private boolean _IsCentered =false;


    public MyPopUp popupMenuSelect(boolean isCancelableOutside, Context activity, String title, View anchorView, Items items, Interface anInterface)
    {
        _Activity=activity;
        _Interface=anInterface;
        // Closes this instance's current popup before a new one is built.
        MyPopUp.this.popupDismiss();
        // инициализация экрана всплывающего окна
        if (_OldPopUp != null && _OldPopUp.isShowing()) {
            _OldPopUp.dismiss();
        }
        _PopUpWindow = new PopupWindow(_Activity);
        _OldPopUp = _PopUpWindow;


        if (isCancelableOutside)
        {
            _PopUpWindow.setOutsideTouchable(true);
            // The background is set along with outside touch because older platform versions
            // dismiss on outside taps only when the window has one.
            _PopUpWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        // инициализация макета выпадающего окна
        LayoutInflater inflater = LayoutInflater.from(_Activity);
        _Root = inflater.inflate(R.layout.pop_up_menu,
                null);

        // An empty or null title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(title))
        {
            TextView textTitle = _Root.findViewById(R.id.text_title);
            textTitle.setText(title);
        }

        _List=_Root.findViewById(R.id.linear_list);

        for (int i = 0; i < items._Items.size(); i++) {
            View view = LayoutInflater.from(_Activity).inflate(R.layout.pop_up_menu_item, null);
            Item item = items._Items.get(i);
            TextView text = view.findViewById(R.id.text);
            text.setText(item.Title);
            // color is a color resource id; 0 keeps the layout's text color.
            if (item.color>0)
            text.setTextColor(ContextCompat.getColor(_Activity, item.color));
            _List.addView(view);
            // The tag carries the Item to _MenuItemClick.
            view.setTag(item);
            view.setOnClickListener(_MenuItemClick);
        }


         // заполняем окно пунктами меню
        _PopUpWindow.setContentView(_Root);

        // отображаем всплывающее окно
        if (_IsCentered)
            _PopUpWindow.showAtLocation(anchorView, Gravity.CENTER, 10, 10);
        else
            _PopUpWindow.showAsDropDown(anchorView, 0, -(
                    ((items._Items.size()*50) +20)*MyApp._DisplayDensity
                    +(anchorView.getHeight())));
        return this;
    }

    public void popupDismiss()
    {
        // The field is cleared after dismissing, so repeated calls do nothing.
        if (_PopUpWindow != null)
        {
            _PopUpWindow.dismiss();
            _PopUpWindow=null;
        }
    }

    /**
     * Nothing resets the flag, so later popups on the shared instance are centered too.
     */
    public MyPopUp setCentered() {
        _IsCentered = true;
        return this;
    }

    public static class Items
    {
        public List<Item>_Items=new ArrayList<>();

        public static Items create(){
            return new Items();
        }

        /**
         * Adds an item and returns the list for chaining; pass 0 as color to keep the default text
         * color.
         */
        public Items add(int id, String title, int color)
        {
            _Items.add(new MyPopUp.Item(id, title, color));
            return this;
        }
    }

    public interface Interface
    {
        void onSelected(Item item);
    }


    public static class Item
    {
        public int id;
        public String Title;
        public int color;

        public Item(int id, String title, int color)
        {
            this.id = id;
            Title = title;
            this.color = color;
        }
    }

}
