/*
 * Shows a screen with three choices of registration method and a back link. The first two choices
 * record the picked method in MyOthersObject and then open OtherRegisterActivity. The third choice
 * opens StaticSmsRegDialog, but only when the current method is not SMS and the configured country
 * is "kg"; otherwise it is hidden. The back link posts a SET_MAIN_MODE event with DRIVERS mode, so
 * the host screen does the navigation.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.view.OtherRegisterActivity;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticSmsRegDialog;

import org.json.JSONException;

public class RegisterTypeFragment extends Fragment {
    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    private View _RootView;
    /**
     * Host activity captured at view creation; the click handlers use it as the Context for
     * intents and the dialog.
     */
    private FragmentActivity _Activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _Activity = this.getActivity();
        _RootView = inflater.inflate(R.layout.fragment_register_type, container, false);

        // Read once when the view is built, so every handler later branches on the method as it
        // was then, not at click time.
        final boolean isSmsRegisterMethod = MyOthersObject.getMethod() == MyOthersObject.METHOD_SMS;

        _RootView.findViewById(R.id.linear_method_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For SMS registration the "method" key of the existing _Current object is
                // overwritten; otherwise addOne is called with the chosen method and null.
                if (isSmsRegisterMethod) {
                    try {
                        MyOthersObject._Current.put("method", MyOthersObject.METHOD_ALL_DATA);
                    } catch (JSONException e) {
                        // A JSONException is only printed, and the activity below still starts.
                        e.printStackTrace();
                    }
                } else {
                    MyOthersObject.addOne(MyOthersObject.METHOD_ALL_DATA, null);
                }
                // Opened in both branches, after the method has been recorded.
                Intent intent = new Intent(_Activity, OtherRegisterActivity.class);
                _Activity.startActivity(intent);
            }
        });
        _RootView.findViewById(R.id.linear_method_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-way choice as the first option, but with the license and tech-passport
                // image method.
                if (isSmsRegisterMethod) {
                    try {
                        MyOthersObject._Current.put("method", MyOthersObject.METHOD_IMAGE_LICENSE_AND_TECH_PASSP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyOthersObject.addOne(MyOthersObject.METHOD_IMAGE_LICENSE_AND_TECH_PASSP, null);
                }
                Intent intent = new Intent(_Activity, OtherRegisterActivity.class);
                _Activity.startActivity(intent);
            }
        });
        // The third option is visible only when the method is not SMS and the country is "kg"; in
        // both other cases it is set to GONE.
        if (isSmsRegisterMethod) {
            _RootView.findViewById(R.id.linear_method_3).setVisibility(View.GONE);
        } else {
            // Case-insensitive, so "KG" also matches.
            if (MyVar.country.get().equalsIgnoreCase("kg")) {
                _RootView.findViewById(R.id.linear_method_3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's action callback ignores every action it receives.
                        StaticSmsRegDialog.Params.create(_Activity).setListener(new StaticSmsRegDialog.DialogListener() {
                            @Override
                            public void action(StaticSmsRegDialog.Action action, Object object) {

                            }
                        }).show();
                    }
                });
            } else {
                _RootView.findViewById(R.id.linear_method_3).setVisibility(View.GONE);
            }
        }
        _RootView.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping back posts SET_MAIN_MODE with Mode.DRIVERS for whoever handles
                // MyEvent.
                MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.DRIVERS);
            }
        });


        return _RootView;
    }
}
