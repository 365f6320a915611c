/*
 * Builds and runs the third registration step: car category, vendor, model, year, colour and plate
 * fields, option checkboxes, and a percent badge that events keep up to date. The view is inflated
 * once and kept in _RootView, so listeners and the vendor adapter are set up only on first
 * creation. Vendor and model are picked through chained dialogs that share _AutoVendorSelected:
 * choosing a vendor clears the model and opens that vendor's model list. The field helpers and the
 * percent receiver are started in onResume and stopped in onPause.
 */
package kg.yandex.taxiregistration.lib.view.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.AutoVendor;
import kg.yandex.taxiregistration.lib.utils.MyAssets;
import kg.yandex.taxiregistration.lib.utils.MyViewHelper;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class Step3Fragment extends Fragment {

    private View _RootView;
    private ArrayAdapter<AutoVendor> _VendorAdapter;
    private ArrayAdapter<String> _ModelAdapter;
    private TextView _TextIndicator;
    private TextView _AutoVendor;
    private TextView _AutoModel;
    private TextView _EditCategory;
    private EditText _EditColor;
    private EditText _EditGosNomer;
    private TextView _EditYear;
    private AutoVendor _AutoVendorSelected;
    private boolean _Other;
    private TextView _TextPercent;

    /**
     * Handles percent refreshes, and the parameter must be an Integer. For 75 the badge reads
     * "75%" on red; for 100 or more it turns green.
     */
    private EventReceiver<?> _Event = new EventReceiver<Object>() {

        @Override
        public void onEvent(String eventName, Object eventParam) {
            if (eventName.equals(MyEvent.REFRESH_PERCENT_ON_FRAGMENTS)) {
                int percent = (Integer) eventParam;
                _TextPercent.setText(percent + "%");
                if (percent < 100) {
                    _TextPercent.setBackgroundColor(Color.RED);
                } else {
                    _TextPercent.setBackgroundColor(0xFF008800);
                }
            }
        }
    };

    /**
     * Options for the category dialog. Entry 0 is also the default that onResume fills in when the
     * field is empty.
     */
    String[] _Categories = {"Универсал", "Минивен", "Микроавтобус"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set before the view is created, because getBoolean is called on them
        // directly. _Other is read again on every call, even when the cached view is reused.
        Bundle args = getArguments();
        _Other = args.getBoolean("other");

        // The inflated view is kept for the life of the fragment, so a later onCreateView returns
        // it without adding listeners again.
        if (_RootView == null) {
            _RootView = inflater.inflate(R.layout.fragment_step3, container, false);
            _TextPercent = _RootView.findViewById(R.id.text_percent);
            _TextIndicator = _RootView.findViewById(R.id.text_step_indicator_3);
            _TextIndicator.setText("Шаг 3");
            _TextIndicator.setBackgroundResource(R.drawable.backgroud_indicator_selected);

            _EditCategory = _RootView.findViewById(R.id.edit_category);
            _AutoVendor = _RootView.findViewById(R.id.edit_vendor);
            _AutoModel = _RootView.findViewById(R.id.edit_model);

            _EditYear = _RootView.findViewById(R.id.edit_year);
            _EditColor = _RootView.findViewById(R.id.edit_color);
            _EditGosNomer = _RootView.findViewById(R.id.edit_gos_nomer);

            MyViewUtils.doFields(true, _Other, _EditCategory, _AutoVendor, _AutoModel, _EditYear, _EditColor, _EditGosNomer);
            MyViewUtils.doCheckBoxFields(_Other,
                    _RootView.findViewById(R.id.checkbox_animals),
                    _RootView.findViewById(R.id.checkbox_conditioner),
                    _RootView.findViewById(R.id.checkbox_transportation),
                    _RootView.findViewById(R.id.checkbox_smoky),
                    _RootView.findViewById(R.id.checkbox_wifi));
            MyViewUtils.doYearFields(_EditYear);


            _EditCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(_Categories, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int selectedPosition) {
                            // The tapped row index maps straight back into _Categories.
                            _EditCategory.setText(_Categories[selectedPosition]);
                        }
                    }).show();
                }
            });
            // Built once from the asset vendor list. The model adapter is rebuilt for each dialog
            // instead, because it depends on the chosen vendor.
            _VendorAdapter = new ArrayAdapter<AutoVendor>(getActivity(), android.R.layout.simple_dropdown_item_1line, MyAssets.get_AutoVendors());
            _AutoVendor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectVendorDialog();
                }

            });
            _AutoModel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectModelDialog();
                }

            });
        }

        return _RootView;
    }

    private void selectVendorDialog() {
        FragmentActivity activity = getActivity();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setAdapter(_VendorAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The vendor is stored before the model dialog opens, because that dialog reads
                // it. The old model is cleared because it belonged to the previous vendor.
                _AutoVendorSelected = _VendorAdapter.getItem(which);
                _AutoVendor.setText(_AutoVendorSelected.toString());
                _AutoModel.setText("");
                selectModelDialog();
            }
        }).show();
    }

    private void selectModelDialog() {
        FragmentActivity activity = getActivity();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        // If no vendor is chosen yet, the vendor dialog runs first, and picking a vendor there
        // reopens this dialog.
        if (_AutoVendorSelected == null) {
            selectVendorDialog();
            return;
        }
        JSONArray jsonArray = null;
        try {
            // A vendor's models are held as a JSON array string. If it fails to parse, an alert is
            // shown and the model field keeps its current text.
            jsonArray = new JSONArray(_AutoVendorSelected.models);
        } catch (JSONException ex) {
            builder.setMessage("Ошибка формирования модели").setPositiveButton("OK", null).show();
            return;
        }
        // The list is rebuilt from the current vendor each time, so a new vendor pick never shows
        // stale models.
        _ModelAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, MyViewHelper.JSONArrayToList(jsonArray));
        builder.setAdapter(_ModelAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int which) {
                _AutoModel.setText(_ModelAdapter.getItem(which));
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These calls are paired with stopFields and unregisterReceiver in onPause, so percent
        // events are handled only while this step is resumed.
        MyViewUtils.startFields(_EditCategory, _AutoVendor, _AutoModel, _EditYear, _EditColor, _EditGosNomer);
        MyEvent.registerReceiver(_Event, MyEvent.REFRESH_PERCENT_ON_FRAGMENTS);

        // This runs after the fields are started, so a blank category shows the first option when
        // the step is shown.
        if (TextUtils.isEmpty(_EditCategory.getText().toString())) {
            _EditCategory.setText(_Categories[0]);
        }
    }

    @Override
    public void onPause() {
        // Fields are stopped and the receiver removed before super.onPause, in the reverse order
        // of onResume.
        MyViewUtils.stopFields(_EditCategory, _AutoVendor, _AutoModel, _EditYear, _EditColor, _EditGosNomer);
        MyEvent.unregisterReceiver(_Event);
        super.onPause();
    }
}
