/*
 * Collects the driver's phone number and photos of the driving licence and vehicle passport. The
 * view is inflated once and cached; on that first pass the phone field is filled from stored data
 * and each image view's tag is turned into a per-record file name. Photo capture is handed to
 * MyPhotoDialog. When a REFRESH_IMG event arrives, the matching image is reloaded from the file
 * named by its tag and a sticky REFRESH_PERCENT is posted. The receiver is registered in onResume
 * and removed in onPause.
 */
package kg.yandex.taxiregistration.lib.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPhotoDialog;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticInputPhoneDialog;

public class StepLicenseFragment extends Fragment {

    private static final String TAG = StepLicenseFragment.class.getCanonicalName();

    private View _RootView;
    private ImageView _ImgDriverLicense;
    private ImageView _ImgTechPassport;
    private TextView _EditPhone;

    /**
     * Both handled events carry an Integer parameter. The image branch looks up files through the
     * tags rewritten in onCreateView.
     */
    private EventReceiver<?> _Event = new EventReceiver<Object>() {
        @Override
        public void onEvent(String eventName, Object eventParam) {

            if (eventName.equals(MyEvent.REFRESH_IMG)) {
                MyEvent.clearStickyEvents(MyEvent.REFRESH_IMG);
                int requestCode = (Integer) eventParam;
                // Only 1001 and 3001 reload an image; any other code still triggers the percent
                // refresh below.
                if (requestCode == MyPhotoDialog.PHOTO_DRIVER_LICENSE_CODE) {
                    MyImage.setPic(_ImgDriverLicense, MyFile.getPathPhoto(_ImgDriverLicense.getTag().toString()));
                } else if (requestCode == MyPhotoDialog.PHOTO_TECH_PASSPORT_CODE) {
                    MyImage.setPic(_ImgTechPassport, MyFile.getPathPhoto(_ImgTechPassport.getTag().toString()));
                }
                // This is posted after any REFRESH_IMG, whether or not an image was reloaded.
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
            } else if (eventName.equals(MyEvent.REFRESH_PERCENT_ON_FRAGMENTS)) {
                int percent = (Integer) eventParam;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (_RootView == null) {
            _RootView = inflater.inflate(R.layout.fragment_step_license, container, false);

            _EditPhone = _RootView.findViewById(R.id.edit_phone);
            // Placeholder made from the country prefix in parentheses followed by the phone
            // pattern. setTextFromObject below may then replace it with a stored value.
            _EditPhone.setText("(+" + MyVar.country.getPhonePrefix() + ")" + MyVar.country.getPhonePattern());
            _EditPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StaticInputPhoneDialog.Params params = StaticInputPhoneDialog.Params.create(getActivity());
                    params.setPhone(MyOthersObject.getPhone()).
                            setListener(new StaticInputPhoneDialog.DialogListener() {
                                @Override
                                public void action(StaticInputPhoneDialog.Action action, Object arg) {
                                    // Only OK changes anything: the new text is shown, the box
                                    // turns black, and the value is saved through MyOthersObject.
                                    // Other actions leave the field as it was.
                                    if (action == StaticInputPhoneDialog.Action.OK) {
                                        _EditPhone.setText(arg.toString());
                                        _EditPhone.setBackgroundResource(R.drawable.rounded_black_box);
                                        MyOthersObject.setText(_EditPhone, arg.toString());
                                    }
                                }
                            }).show();
                }
            });
            MyOthersObject.setTextFromObject(_EditPhone);
            // Any underscore left in the text, as from an unfilled pattern, marks the field with a
            // red box.
            if (_EditPhone.getText().toString().contains("_")) {
                _EditPhone.setBackgroundResource(R.drawable.rounded_red_box);
            }

            _ImgDriverLicense = _RootView.findViewById(R.id.img_driver_license);
            _ImgTechPassport = _RootView.findViewById(R.id.img_tech_passport);

            // The part of the layout tag before the first dot gets the current id and ".jpg"
            // appended. For example, tag "license.png" with id 5 becomes "license5.jpg". The
            // rename is done before the views are handed to MyPhotoDialog, and the event handler
            // later finds photo paths from these tags.
            String fileName = _ImgDriverLicense.getTag().toString().split("\\.")[0] +
                    MyOthersObject.getCurrentId() + ".jpg";
            _ImgDriverLicense.setTag(fileName);
            fileName = _ImgTechPassport.getTag().toString().split("\\.")[0] +
                    MyOthersObject.getCurrentId() + ".jpg";
            _ImgTechPassport.setTag(fileName);

            MyPhotoDialog.processingImageView(
                    getActivity(),
                    _ImgDriverLicense, _ImgTechPassport);
        }

        return _RootView;
    }

    @Override
    public void onResume() {
          super.onResume();
          // This is paired with unregisterReceiver in onPause, so the receiver is active only
          // between the two calls.
          MyEvent.registerReceiver(_Event, MyEvent.REFRESH_IMG, MyEvent.REFRESH_PERCENT_ON_FRAGMENTS);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyEvent.unregisterReceiver(_Event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
