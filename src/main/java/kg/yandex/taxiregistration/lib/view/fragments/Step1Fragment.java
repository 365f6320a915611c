/*
 * First registration step: the name fields, a phone picked through a dialog, and three photo
 * slots. The root view is inflated and wired once per instance and returned on later onCreateView
 * calls, so entered values and listeners carry over. In other mode each photo file name gets the
 * current id added. While resumed, REFRESH_IMG loads a saved photo into the slot matching its
 * request code and then posts a sticky REFRESH_PERCENT. REFRESH_PERCENT_ON_FRAGMENTS recolours the
 * percent badge. Field watching is started in onResume and stopped in onPause.
 */
package kg.yandex.taxiregistration.lib.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.utils.MyViewUtils;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPhotoDialog;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticInputPhoneDialog;

public class Step1Fragment
    extends Fragment
    {
    private static final String TAG = Step1Fragment.class.getName();
    private View _RootView;
    private EditText _EditFamily, _EditName, _EditPatronimic;
    private TextView _EditPhone, _TextPercent, _TextIndicator;
    private ImageView _ImgDriverLicense, _ImgPassport1, _ImgPassport2;
    private CheckBox _CheckBoxVisa;
    /**
     * The field is static, so the choice is shared by all instances and outlives the view. The
     * passports row visibility follows it both on creation and on each change.
     */
    private static boolean _VisaChecked = false;
    private LinearLayout _LinearDriverPassports;
    private boolean _Other;

    private EventReceiver<?> _Event = new EventReceiver<Object>()
        {
        @Override
        public void onEvent(String event, Object s)
            {
            if (event.equals(MyEvent.REFRESH_IMG))
                {
                // The sticky copy is cleared before handling, so this one delivery is the only one
                // that acts on it.
                MyEvent.clearStickyEvents(MyEvent.REFRESH_IMG);
                int requestCode = (int) s;
                // The payload must be an Integer request code. An unknown code loads no image but
                // still posts the percent refresh below.
                switch (requestCode)
                    {
                    case MyPhotoDialog.PHOTO_DRIVER_LICENSE_CODE:
                        // Each image view's tag holds its photo file name, and getPathPhoto turns
                        // that name into the file path to load.
                        MyImage.setPic(_ImgDriverLicense, MyFile.getPathPhoto(_ImgDriverLicense.getTag().toString()));
                        break;
                    case MyPhotoDialog.PHOTO_DRIVER_PASSPORT_1_CODE:
                        MyImage.setPic(_ImgPassport1, MyFile.getPathPhoto(_ImgPassport1.getTag().toString()));
                        break;
                    case MyPhotoDialog.PHOTO_DRIVER_PASSPORT_2_CODE:
                        MyImage.setPic(_ImgPassport2, MyFile.getPathPhoto(_ImgPassport2.getTag().toString()));
                        break;
                    }
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
                }
            else if (event.equals(MyEvent.REFRESH_PERCENT_ON_FRAGMENTS))
                {
                // Below 100 the badge is red, and at 100 or more opaque green. For example, 100
                // shows "100%" on green.
                int percent = (int) s;
                _TextPercent.setText(percent + "%");
                if (percent < 100)
                    _TextPercent.setBackgroundColor(Color.RED);
                else
                    _TextPercent.setBackgroundColor(0xFF008800);
                }
            }
        };

    public Step1Fragment()
        {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // This is read on every call, even when the cached view is returned.
        _Other = getArguments().getBoolean("other");
        // Setup runs only for the first view. Later calls return the same view with its listeners
        // and entered data.
        if (_RootView == null)
            {
            _RootView = inflater.inflate(R.layout.fragment_step1, container, false);
            _TextPercent = _RootView.findViewById(R.id.text_percent);
            _TextIndicator = _RootView.findViewById(R.id.text_step_indicator_1);
            _TextIndicator.setText("Шаг 1");
            _TextIndicator.setBackgroundResource(R.drawable.backgroud_indicator_selected);
            _EditFamily = _RootView.findViewById(R.id.edit_family);
            _EditName = _RootView.findViewById(R.id.edit_name);
            _EditPatronimic = _RootView.findViewById(R.id.edit_patronymic);
            _EditPhone = _RootView.findViewById(R.id.edit_phone);
            _EditPhone.setText("(+" + MyVar.country.getPhonePrefix() + ")" + MyVar.country.getPhonePattern());
            _EditPhone.setOnClickListener(new View.OnClickListener()
                {
                @Override
                public void onClick(View v)
                    {
                    // The dialog is seeded from MyOthersObject's phone. Only OK changes anything:
                    // the text is shown, the frame turns black, and the value is stored through
                    // MyOthersObject.setText.
                    StaticInputPhoneDialog.Params.create(getActivity()).setPhone(MyOthersObject.getPhone()).setListener(new StaticInputPhoneDialog.DialogListener()
                        {
                        @Override
                        public void action(StaticInputPhoneDialog.Action action, Object object)
                            {
                            if (action == StaticInputPhoneDialog.Action.OK)
                                {
                                _EditPhone.setText(object.toString());
                                _EditPhone.setBackgroundResource(R.drawable.rounded_black_box);
                                MyOthersObject.setText(_EditPhone, object.toString());
                                }
                            }
                        }).show();
                    }
                });
            MyOthersObject.setTextFromObject(_EditPhone);
            // Text still holding an underscore gets a red frame. The frame stays red until the
            // dialog returns OK.
            if (_EditPhone.getText().toString().contains("_"))
                _EditPhone.setBackgroundResource(R.drawable.rounded_red_box);

            _ImgDriverLicense = _RootView.findViewById(R.id.img_driver_license);
            _ImgPassport1 = _RootView.findViewById(R.id.img_driver_passport1);
            _ImgPassport2 = _RootView.findViewById(R.id.img_driver_passport2);

            _CheckBoxVisa = _RootView.findViewById(R.id.checkbox_visa);
            // The checkbox is hidden from the start, so the passports row keeps whatever state
            // _VisaChecked already holds.
            _CheckBoxVisa.setVisibility(View.GONE);
            _LinearDriverPassports = _RootView.findViewById(R.id.linear_driver_passports);
            _LinearDriverPassports.setVisibility(_VisaChecked ? View.VISIBLE : View.GONE);

            _CheckBoxVisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                    _VisaChecked = isChecked;
                    _LinearDriverPassports.setVisibility(_VisaChecked ? View.VISIBLE : View.GONE);
                    }
                });

            if (_Other)
                {
                // The part before the first dot gets the current id and ".jpg" appended. For
                // example, a tag "license.jpg" with id 5 becomes "license5.jpg". Each tag must
                // already be set, otherwise toString fails.
                _ImgDriverLicense.setTag(_ImgDriverLicense.getTag().toString().split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg");
                _ImgPassport1.setTag(_ImgPassport1.getTag().toString().split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg");
                _ImgPassport2.setTag(_ImgPassport2.getTag().toString().split("\\.")[0] + MyOthersObject.getCurrentId() + ".jpg");
                }

            MyViewUtils.doFields(true, _Other, _EditFamily, _EditName, _EditPatronimic);
            MyPhotoDialog.processingImageView(getActivity(), _ImgDriverLicense, _ImgPassport1, _ImgPassport2);
            Log.d(TAG, "step 1 created");
            }
        return _RootView;
        }

    @Override
    public void onStart()
        {
        super.onStart();
        }

    @Override
    public void onResume()
        {
        super.onResume();
        MyEvent.registerReceiver(_Event, MyEvent.REFRESH_IMG, MyEvent.REFRESH_PERCENT_ON_FRAGMENTS);
        // Paired with stopFields in onPause, so the fields are only watched while resumed.
        MyViewUtils.startFields(_EditFamily, _EditName, _EditPatronimic);
        }

    @Override
    public void onPause()
        {
        super.onPause();
        MyEvent.unregisterReceiver(_Event);
        MyViewUtils.stopFields(_EditFamily, _EditName, _EditPatronimic);
        }

    @Override
    public void onStop()
        {
        super.onStop();
        }
    }
