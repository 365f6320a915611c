/*
 * Shows a phone field that is filled through a dialog and checked before the next step. The field
 * starts from the kept phone or from a country template. A click hands its current text to the
 * dialog, and an OK writes the result back and resets the frame. Next turns the frame red on an
 * incomplete number; otherwise it keeps the text and switches the activity mode.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticInputPhoneDialog;

/**
 * First screen without a stored phone. The phone is typed in StaticInputPhoneDialog; "Далее"
 * keeps it in MyTelephon._TempPhone and goes to the Telegram check.
 */
public class PhoneReg2Fragment extends Fragment
{
    private View _Root;
    private EditText _EditPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _Root = inflater.inflate(R.layout.fragment_phone_reg2, container, false);
        _EditPhone = _Root.findViewById(R.id.edit_phone);
        // Prefix plus the country pattern until a phone is entered; the phone kept from an
        // earlier "Далее" when the user comes back from the Telegram check.
        if (!TextUtils.isEmpty(MyTelephon._TempPhone))
            _EditPhone.setText(MyTelephon._TempPhone);
        else
            _EditPhone.setText("(+" + MyVar.country.getPhonePrefix() + ")" + MyVar.country.getPhonePattern());

        _EditPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current text, template included; CANCEL or any other
                // action leaves the field and its frame unchanged.
                StaticInputPhoneDialog.Params.create(getActivity())
                        .setPhone(_EditPhone.getText().toString())
                        .setListener(new StaticInputPhoneDialog.DialogListener() {
                            @Override
                            public void action(StaticInputPhoneDialog.Action action, Object object) {
                                if (action == StaticInputPhoneDialog.Action.OK) {
                                    _EditPhone.setText(object.toString());
                                    // Black replaces any red frame left by a failed Next.
                                    _EditPhone.setBackgroundResource(R.drawable.rounded_black_box);
                                }
                            }
                        }).show();
            }
        });

        _Root.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vPhone = _EditPhone.getText().toString();
                // Any "_" left means the number is incomplete.
                if (vPhone.contains("_") || TextUtils.isEmpty(MyTelephon.clearNumbers(vPhone))) {
                    _EditPhone.setBackgroundResource(R.drawable.rounded_red_box);
                    return;
                }
                // The full text with prefix and brackets is kept, not only the cleared digits;
                // onCreateView shows it again when this screen is rebuilt.
                MyTelephon._TempPhone = vPhone;
                Main3Activity.Mode.TELEGRAM_CHECK.set();
            }
        });
        return _Root;
    }
}
