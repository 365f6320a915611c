/*
 * Second step of building an ad: it shows a preview of the shared Ad._Current next to fields for
 * editing the description and bonus, and it publishes the ad. onCreateView fills every view from
 * Ad._Current, starts loading up to three images, then calls initBonusSusbsystems. That method
 * picks the bonus block by bonus_type and wires the value field. The text watchers and the
 * currency menu write edits straight into Ad._Current and refresh the preview, so the model is
 * already current when publish runs. publish copies the two unwatched fields, sends the whole ad
 * as JSON, and on success stores the returned number, saves, and switches the main screen to
 * MY_ADS.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdsAdd_2_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Taken in onCreateView; used as the context for the currency popup and the server task.
     */
    private FragmentActivity _Activity;

    private TextView    _TextDescription,
                        _TextType,
                        _TextName,
                        _TextPrice,
                        _TextBonus,
                        _TextBonusCurrency;
    private Button      _ButtonPublish;
    private View        _Root,
                        _LinearBonus_1, _LinearBonus_2;

    private EditText    _EditDescription,
                        _EditBonusValue,
                        _EditBonusComment,
                        _EditBonusPhone;
    private ScrollView _Scroll;

    /**
     * Holds the three preview image views of the current view; onCreateView refills it.
     */
    private List<ImageView> _ListImages = new ArrayList<>();

    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _Activity = getActivity();
        _Root = inflater.inflate(R.layout.fragment_my_ads_add_2_, container, false);

        _Scroll = _Root.findViewById(R.id.scroll);

        _Root.findViewById(R.id.button_publish).setOnClickListener(this);
        _Root.findViewById(R.id.button_back).setOnClickListener(this);
        _TextBonusCurrency = _Root.findViewById(R.id.text_bonus_currency);
        _TextBonusCurrency.setOnClickListener(this);
        // Only the label gets the KGS default; Ad._Current.bonus_currency keeps its value until a
        // currency is picked from the menu.
        _TextBonusCurrency.setText(TextUtils.isEmpty(Ad._Current.bonus_currency) ? "KGS" : Ad._Current.bonus_currency);

        // Placement
        _LinearBonus_1 = _Root.findViewById(R.id.linear_bonus_1);
        _LinearBonus_2 = _Root.findViewById(R.id.linear_bonus_2);
        // View
        _TextType = _Root.findViewById(R.id.text_ads_view_type);
        _TextType.setText(Ad._Current.type);
        _TextName = _Root.findViewById(R.id.text_ads_view_name);
        _TextName.setText(Ad._Current.name);
        _TextPrice = _Root.findViewById(R.id.text_ads_view_price);
        // Currency and price are joined with one space, currency first.
        _TextPrice.setText(Ad._Current.currency + " " + Ad._Current.price);
        _TextDescription = _Root.findViewById(R.id.text_ads_view_description);
        _TextDescription.setText(Ad._Current.description);
        _TextBonus = _Root.findViewById(R.id.text_ads_view_bonus);
        _TextBonus.setText(Ad._Current.getBonusText());
        // Edit
        _EditDescription = _Root.findViewById(R.id.edit_ads_description);
        _EditDescription.setText(Ad._Current.description);
        _EditBonusComment = _Root.findViewById(R.id.edit_ads_comment);
        _EditBonusComment.setText(Ad._Current.bonus_comment);
        _EditBonusPhone = _Root.findViewById(R.id.edit_ads_pay_men_phone);
        _EditBonusPhone.setText(Ad._Current.bonus_phone);

        _ButtonPublish = _Root.findViewById(R.id.button_publish);
        _ButtonPublish.setOnClickListener(this);

        // All three edit fields share one focus listener, so focusing any of them scrolls the form
        // down.
        _EditDescription.setOnFocusChangeListener(_OnFocusChanged);
        _EditBonusComment.setOnFocusChangeListener(_OnFocusChanged);
        _EditBonusPhone.setOnFocusChangeListener(_OnFocusChanged);

        // A view made again gets its own image views, not those of the first one.
        _ListImages.clear();
        _ListImages.add(_Root.findViewById(R.id.img_1));
        _ListImages.add(_Root.findViewById(R.id.img_2));
        _ListImages.add(_Root.findViewById(R.id.img_3));
        if (Ad._Current.images != null) {
            // Loads at most three images. With 5 images, indexes 0 to 2 load; with 2 images, only
            // img_1 and img_2 load and img_3 keeps its layout content.
            for (int inx = 0; inx < Math.min(3,Ad._Current.images.size()); inx++) {
                new MyImageTask(_ListImages.get(inx), Ad._Current.images.get(inx)).execute();
            }
        }
        // This must come after _Root, _TextBonus and both bonus blocks are assigned, because it
        // reads all of them.
        initBonusSusbsystems(); // EDIT - VIEW
        return _Root;
    }
    //---------------------------------------------------------------------------------------------
    private View.OnFocusChangeListener _OnFocusChanged = new View.OnFocusChangeListener()
    {
        @Override public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus) {
                // Scrolls 70 density units turned into pixels. For example, a density of 3 gives
                // 210 pixels.
                _Scroll.smoothScrollBy(0, 70 * MyApp._DisplayDensity);
            }
        }
    };
    //---------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Removing before adding keeps the one watcher instance from being attached twice to the
        // same field.
        _EditDescription.removeTextChangedListener(_WhatcherEditDescription);
        _EditDescription.addTextChangedListener(_WhatcherEditDescription);
    }
    //---------------------------------------------------------------------------------------------
    private TextWatcher _WhatcherEditDescription = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s) {

            String text = s.toString();
            Ad._Current.description = text;
            _TextDescription.setText(text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
    //---------------------------------------------------------------------------------------------
    private TextWatcher _WatcherEditValue = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s) {

            // Parses whichever field prepareBonusValue last bound. Empty or non-numeric text such
            // as "" or "12a" throws, and then bonus_value becomes 0.
            try { Ad._Current.bonus_value = Double.parseDouble(_EditBonusValue.getText().toString()); }
            catch (NumberFormatException ex) { ex.printStackTrace(); Ad._Current.bonus_value = 0; }
            _TextBonus.setText(Ad._Current.getBonusText());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
    //---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.button_publish) {
            publish();
        } else if (id == R.id.button_back) {
            // Back only switches the parent to CREATE mode; edits already written by the watchers
            // stay in Ad._Current.
            MyEvent.postEvent(MyEvent.SET_ADS_MODE, MyAdsAddFragment.Mode.CREATE);
        } else if (id == R.id.text_bonus_currency) {
            // Offers two fixed currencies; a pick updates the label, the model and the bonus
            // preview together.
            PopupMenu popupMenu = new PopupMenu(_Activity, v);
            popupMenu.getMenu().add("KGS");
            popupMenu.getMenu().add("USD");
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    String title = item.getTitle().toString();
                    _TextBonusCurrency.setText(title);
                    Ad._Current.bonus_currency = title;
                    _TextBonus.setText(Ad._Current.getBonusText());
                    return true;
                }
            });
        }
    }
    //---------------------------------------------------------------------------------------------
    private void publish()
    {
        // Comment and phone have no watchers, so they reach the model only here, just before the
        // ad is serialized.
        Ad._Current.bonus_comment = _EditBonusComment.getText().toString();
        Ad._Current.bonus_phone = _EditBonusPhone.getText().toString();

        // Starts the ad_publish command with the stored phone as the tel parameter and the whole
        // Ad._Current, turned into JSON by Gson, as the body.
        ServerTask serverTask = ServerTask.start(_Activity, "Публикую...",
                MyHTTPClient.Cmd.create(MyHTTPClient.Action.ad_publish)
                        .setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, MyConfig.getPhone()))
                        .setBody(new Gson().toJson(Ad._Current)));
        serverTask._OperationDone = new ServerTask.OperationDoneInterface() {
            @Override public void onSuccess(String result) {
                try {
                    // Takes "num" from the reply; org.json optString gives an empty string if it
                    // is missing. A reply that is not JSON only prints a trace and leaves this
                    // screen open.
                    JSONObject json = new JSONObject(result);
                    Ad._Current.num = json.optString("num");
                    Ad.saveCurrent();
                    MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MY_ADS);

                } catch (JSONException exception) { exception.printStackTrace(); }
            }
            @Override
            public void onError(String message) {
            }
        };
    }
    //---------------------------------------------------------------------------------------------
    public void initBonusSusbsystems()
    {
        // Detaches the watcher from the previously bound bonus field, so a field that becomes
        // hidden no longer writes bonus_value.
        if (_EditBonusValue != null) {
            _EditBonusValue.removeTextChangedListener(_WatcherEditValue);
        }
        _TextBonus.setVisibility(View.VISIBLE);
        // Type 1 shows the price block, type 2 shows the percent block, and any other value hides
        // both blocks and the bonus preview.
        switch (Ad._Current.bonus_type) {
            case 1: {
                _LinearBonus_1.setVisibility(View.VISIBLE);
                _LinearBonus_2.setVisibility(View.GONE);
                // EDIT
                prepareBonusValue();
                break;
            }
            case 2: {
                _LinearBonus_1.setVisibility(View.GONE);
                _LinearBonus_2.setVisibility(View.VISIBLE);
                prepareBonusValue();
                break;
            }
            default: {
                _LinearBonus_1.setVisibility(View.GONE);
                _LinearBonus_2.setVisibility(View.GONE);
                _TextBonus.setVisibility(View.GONE);
                break;
            }
        }
        // Refreshes the preview in every case, including after a type switch.
        _TextBonus.setText(Ad._Current.getBonusText());
    }
    //---------------------------------------------------------------------------------------------
    private void prepareBonusValue()
    {
        // Called only for types 1 and 2, so every type other than 1 here means the percent field.
        int id = (Ad._Current.bonus_type == 1) ? R.id.edit_bonus_price : R.id.edit_bonus_percent;
        _EditBonusValue = _Root.findViewById(id);
        // The text is set while no watcher is attached, so filling the field does not parse it
        // back; a bonus_value of 0 shows as "0.0".
        _EditBonusValue.setText(""+Ad._Current.bonus_value);
        _EditBonusValue.removeTextChangedListener(_WatcherEditValue);
        // Selecting all on focus lets typed digits replace the shown value instead of appending to
        // it.
        _EditBonusValue.setSelectAllOnFocus(true);
        _EditBonusValue.addTextChangedListener(_WatcherEditValue);
    }
}
