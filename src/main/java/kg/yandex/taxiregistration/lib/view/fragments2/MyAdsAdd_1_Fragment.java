/*
 * Runs the first step of editing an ad, filling the form from Ad._Current and writing the values
 * back. Next validates through save() and, only when that passes, posts SET_ADS_MODE with IMAGES
 * so MyAdsAddFragment moves on to the images step. Back posts SET_MAIN_MODE with MY_ADS. The phone
 * is edited through StaticInputPhoneDialog and the currency through a popup menu. The bonus radio
 * group writes bonus_type on every change, while the other fields are stored only by save().
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticInputPhoneDialog;

public class MyAdsAdd_1_Fragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View _Root;
    private FragmentActivity _Activity;
    private EditText _EditName;
    private EditText _EditType;
    private EditText _EditPrice;
    private TextView _TextCurrency;
    private ScrollView _Scroll;
    private RadioGroup _RadioGroupBonus;

    private TextView _TextPhone;


    public MyAdsAdd_1_Fragment() {
        // onCreateView reads Ad._Current fields directly, so Ad.getInstance() is called first
        // here.
        Ad.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _Activity = getActivity();
        _Root = inflater.inflate(R.layout.fragment_my_ads_add_1_, container, false);

        _RadioGroupBonus = _Root.findViewById(R.id.radio_group);
        _RadioGroupBonus.setOnCheckedChangeListener(this);

        _EditName = _Root.findViewById(R.id.edit_ads_name);
        _EditName.setText(Ad._Current.name);

        _EditType = _Root.findViewById(R.id.edit_ads_type);
        _EditType.setText(Ad._Current.type);

        _EditPrice = _Root.findViewById(R.id.edit_ads_price);
        // A price of 0 or below shows as an empty field; a price of 150.0 shows as "150.0".
        _EditPrice.setText(Ad._Current.price > 0 ? ("" + Ad._Current.price) : "");

        _TextPhone = _Root.findViewById(R.id.text_phone);
        _TextPhone.setText(Ad._Current.phone);

        _Scroll = _Root.findViewById(R.id.scroll);


        _EditPrice.setSelectAllOnFocus(true);
        _EditPrice.setOnFocusChangeListener(_OnFocusChanged);
        _EditType.setOnFocusChangeListener(_OnFocusChanged);
        _EditName.setOnFocusChangeListener(_OnFocusChanged);

        // The placeholder is set only on the TextView. Ad._Current.phone stays empty, so save()
        // still flags the phone.
        if (TextUtils.isEmpty(Ad._Current.phone))
            _TextPhone.setText("(+" + MyVar.country.getPhonePrefix() + ")" + MyVar.country.getPhonePattern());

        _TextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyViewUtils.hideKeyboard(_Root);
                StaticInputPhoneDialog.Params.create(_Activity)
                        .setPhone(Ad._Current.phone)
                        .setListener(new StaticInputPhoneDialog.DialogListener() {
                            @Override
                            public void action(StaticInputPhoneDialog.Action pAction, Object pValue) {
                                // Only OK applies the value, stored as its string form; this also
                                // clears the "!" left by save().
                                if (pAction == StaticInputPhoneDialog.Action.OK) {
                                    _TextPhone.setText(pValue.toString());
                                    Ad._Current.phone = (pValue + "");
                                    _TextPhone.setError(null);
                                }

                            }
                        })
                        .show()
                ;
            }
        });


        _Root.findViewById(R.id.button_next).setOnClickListener(this);
        _Root.findViewById(R.id.button_back).setOnClickListener(this);
        _TextCurrency = _Root.findViewById(R.id.text_currency);
        _TextCurrency.setOnClickListener(this);
        // KGS is the default when the ad has no currency yet.
        _TextCurrency.setText(TextUtils.isEmpty(Ad._Current.currency) ? "KGS" : Ad._Current.currency);

        // The check listener is already attached, so setChecked here fires onCheckedChanged. Any
        // bonus_type other than 1 or 2 checks radio_3, which the listener then writes back as 0;
        // for example, 5 becomes 0.
        initRadio();
        return _Root;
    }

    private void initRadio() {
        switch (Ad._Current.bonus_type) {
            case 1:
                ((RadioButton) _Root.findViewById(R.id.radio_1)).setChecked(true);
                break;
            case 2:
                ((RadioButton) _Root.findViewById(R.id.radio_2)).setChecked(true);
                break;
            default:
                ((RadioButton) _Root.findViewById(R.id.radio_3)).setChecked(true);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_next) {
            // When save() fails, the user stays on this step with the "!" marks showing.
            if (save())
                MyEvent.postEvent(MyEvent.SET_ADS_MODE, MyAdsAddFragment.Mode.IMAGES);


        } else if (id == R.id.button_back) {
            MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MY_ADS);

        } else if (id == R.id.text_currency) {
            // The choice only updates the label. Ad._Current.currency is written later, in save().
            PopupMenu pm = new PopupMenu(_Activity, view);
            pm.getMenu().add("KGS");
            pm.getMenu().add("USD");
            pm.show();
            pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    _TextCurrency.setText(item.getTitle());
                    return true;
                }
            });
        }

    }

    private boolean save() {
        // Name, type and phone are each flagged with "!" and checking goes on, so all of them show
        // errors at once. A bad price returns immediately, before currency is stored. For example,
        // an empty name with price "abc" flags both fields and returns false.
        boolean ret = true;

        if (Ad._Current == null)
            Ad._Current = new Ad();


        Ad._Current.name = _EditName.getText().toString();
        if (TextUtils.isEmpty(Ad._Current.name)) {
            _EditName.setError("!");
            ret = false;
        } else
            _EditName.setError(null);

        Ad._Current.type = _EditType.getText().toString();
        if (TextUtils.isEmpty(Ad._Current.type)) {
            _EditType.setError("!");
            ret = false;
        } else
            _EditType.setError(null);


        if (TextUtils.isEmpty(Ad._Current.phone)) {
            _TextPhone.setError("!");
            ret = false;
        } else
            _TextPhone.setError(null);

        try {
            // Double.valueOf rejects an empty string and a comma decimal such as "12,5", but
            // "12.5" parses to 12.5.
            Ad._Current.price = Double.valueOf(_EditPrice.getText().toString());
            _EditPrice.setError(null);
        } catch (NumberFormatException e) {
            _EditPrice.setError("!");
            return false;
        }

        Ad._Current.currency = _TextCurrency.getText().toString();
        return ret;
    }


    private View.OnFocusChangeListener _OnFocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The name field scrolls to an absolute offset, while other fields scroll relative
                // to the current position. At a density of 3 that is 180 px either way.
                if (v.getId() == R.id.edit_ads_name)
                    _Scroll.smoothScrollTo(0, 60 * MyApp._DisplayDensity);
                else
                    _Scroll.smoothScrollBy(0, 60 * MyApp._DisplayDensity);
            }
        }
    };


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // This reads the group's checked id rather than the parameter. An id outside the three,
        // such as -1 after the group is cleared, leaves bonus_type unchanged.
        int checkedId = _RadioGroupBonus.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_1) {
            Ad._Current.bonus_type = 1;
        } else if (checkedId == R.id.radio_2) {
            Ad._Current.bonus_type = 2;
        } else if (checkedId == R.id.radio_3) {
            Ad._Current.bonus_type = 0;
        }
    }

}
