/*
 * Shows a dialog for typing a local phone number digit by digit on an on-screen keypad, with the
 * country prefix shown apart from the digits. show() builds one slot for each '_' in the country's
 * phone pattern and collects the slot text views in order into _ListTextPhone. It prefills them
 * from Params.phone when given and wires the 4 by 3 keypad to _EventClickDigits. Key presses fill
 * the first free slot or clear the last filled one, and OK becomes visible when the last slot is
 * filled. OK joins the slots and passes "(+prefix)digits" to the listener; views and slots live in
 * instance fields, so Params.show() creates a new instance each time.
 */
package kg.yandex.taxiregistration.lib.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.utils.MyTelephon;

public class StaticInputPhoneDialog
{
    private static final String TAG = StaticInputPhoneDialog.class.getName();

    private Params _Params;

    private LinearLayout _LinearEditPhone;
    private LinearLayout _LinearEditPhoneDigits;
    private LinearLayout _LinearDigitNumbers;

    private View _ButtonOk;

    /**
     * Slot text views in pattern order; the keypad handler and OK both go through this list, so
     * its order is the digit order of the number.
     */
    private List<TextView> _ListTextPhone = new ArrayList();
    private TextView _TextPhonePrefix;

    //===============================================================
    public Dialog show(final Params params)
    {
        final Dialog dialog = new Dialog(params.context);
        _Params = params;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_phone);

        /** init */
        final View buttonCancel = dialog.findViewById(R.id.button_cancel);
        _ButtonOk = dialog.findViewById(R.id.button_ok);

        _TextPhonePrefix = dialog.findViewById(R.id.text_phone_prefix);
        _LinearEditPhone = dialog.findViewById(R.id.linear_text_phone);
        _LinearEditPhoneDigits = dialog.findViewById(R.id.linear_text_phone_digits);
        _LinearDigitNumbers = dialog.findViewById(R.id.linear_digit_numbers);

        /** Fill template*/
        fillEditPhonePattern();

        /** Init number panel */
        int pos_phone = 0;
        // Only FrameLayout children count as slots, and their first child is taken as the
        // TextView; the plain TextView separators added by fillEditPhonePattern are skipped.
        for(int i = 0; i < _LinearEditPhoneDigits.getChildCount(); i++)
        {
            View child = _LinearEditPhoneDigits.getChildAt(i);
            if (child instanceof FrameLayout)
            {
                TextView textView = (TextView)((FrameLayout)child).getChildAt(0);
                _ListTextPhone.add(textView);

                // инициализация номера, если есть параметр для этого
                if(!TextUtils.isEmpty(params.phone) && pos_phone < params.phone.length())
                {
                    // Prefill puts params.phone into the slots one character each from the left; a
                    // shorter number leaves the later slots as inflated, and characters beyond the
                    // slot count are ignored.
                    textView.setText("" + params.phone.charAt(pos_phone));
                    pos_phone++;
                }
            }
        }

        /** set event click to digits */
        for(int i = 0; i < 4; i++)
        {
            // The keypad is read as four rows of three keys; every key shares one handler, which
            // tells keys apart by their text or tag.
            ViewGroup layout = (ViewGroup)_LinearDigitNumbers.getChildAt(i);
            for(int j = 0; j < 3; j++)
            {
                layout.getChildAt(j).setOnClickListener(_EventClickDigits);
            }
        }

        dialog.setCancelable(true);
        dialog.show();

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        _ButtonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                StringBuilder sb = new StringBuilder();

                // Every slot must be non-empty; on an empty one OK is hidden and the method
                // returns without calling the listener or closing.
                for (int i = 0; i < _ListTextPhone.size(); i++)
                {
                    String text = _ListTextPhone.get(i).getText().toString();
                    if (TextUtils.isEmpty(text))
                    {
                        // должны быть заполнены все поля
                        _ButtonOk.setVisibility(View.INVISIBLE);
                        return;
                    }
                    sb.append(text);
                }

                // E.g. prefix 996 and slots 5,5,5,1,2,3,4,5,6 give "(+996)555123456"; the
                // pattern's separators are not included.
                if (params.listener != null)
                    params.listener.action(Action.OK, "(+" + MyVar.country.getPhonePrefix() + ")" + sb.toString());
                dialog.dismiss();
            }
        });

        // по умолчанию кнопка невидима
        _ButtonOk.setVisibility(View.INVISIBLE);
        // OK starts hidden even when prefill filled every slot; a key press that fills the last
        // slot shows it again.
        return dialog;
    }
    //===============================================================
    private void fillEditPhonePattern()
    {
        // Each '_' in the pattern becomes an inflated digit slot and any other character becomes a
        // small literal TextView, e.g. "___-___" gives three slots, a "-" label and three slots;
        // the container is emptied first so the slots come only from this pattern.
        String phone_pattern = MyVar.country.getPhonePattern();

        _TextPhonePrefix.setText("(+" + MyVar.country.getPhonePrefix() + ")");
        _LinearEditPhoneDigits.removeAllViews();

        for (int i = 0; i < phone_pattern.length(); i++)
        {
            char ch = phone_pattern.charAt(i);
            if (ch == '_')
            {
                View digit_layout = _Params.context.getLayoutInflater().inflate(R.layout.digit, _LinearEditPhoneDigits, false);
                _LinearEditPhoneDigits.addView(digit_layout);
            }
            else
            {
                TextView textView = new TextView(_Params.context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setTextSize(12);
                textView.setText("" + ch);
                _LinearEditPhoneDigits.addView(textView);
            }
        }
    }
    //===============================================================
    private View.OnClickListener _EventClickDigits = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Button keys supply their label; any other key view must carry a tag, and its string
            // form is used.
            String text = "";
            if (view instanceof Button)
                text = ((Button) view).getText().toString();
            else
                text = view.getTag().toString();

            // "<" erases: it scans from the end for the last slot holding something other than
            // empty or "_", resets it to "_" and hides OK.
            if (text.equals("<"))
            {
                // удаление
                for (int i = _ListTextPhone.size() - 1; i >= 0; i--)
                {
                    TextView textView = _ListTextPhone.get(i);
                    String str = textView.getText().toString();

                    if (!TextUtils.isEmpty(str) && !str.equals("_"))
                    {
                        textView.setText("_");
                        _ButtonOk.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
            else
            {
                // Any other key writes into the first slot that is empty or "_"; if that slot is
                // the last one the number is complete and OK is shown, and when every slot is full
                // the press changes nothing.
                for (int i = 0; i < _ListTextPhone.size(); i++)
                {
                    TextView textView = _ListTextPhone.get(i);
                    String str = textView.getText().toString();

                    if (TextUtils.isEmpty(str) || str.equals("_"))
                    {
                        textView.setText(text);

                        if (i == _ListTextPhone.size() - 1)
                            _ButtonOk.setVisibility(View.VISIBLE);

                        break;
                    }
                }
            }
        }
    };

    //===============================================================
    public enum Action
    {
        OK, CANCEL
    }
    /** Listener */
    public interface DialogListener
    {
        void action(Action action, Object obj);
    }
    /** Builder */
    public static class Params
    {
        public Activity context;
        public String phone;

        DialogListener listener;

        /**
         * The Activity both hosts the dialog and inflates the digit slots, so it must not be null.
         */
        public Params(Activity context)
        {
            this.context = context;
        }

        public Params setListener(DialogListener listener)
        {
            this.listener = listener;
            return this;
        }

        public static Params create(Activity context)
        {
            return new Params(context);
        }

        public void show()
        {
            new StaticInputPhoneDialog().show(this);
        }

        // номер может быть в форматированном или чистом виде, префикс страны отбрасывается
        public Params setPhone(String phone)
        {
            // phone is set only when the cleaned number starts with the country prefix and is
            // longer than 3 characters, and the prefix is removed, e.g. if cleaning
            // "(+996)555-123-456" yields "996555123456", phone becomes "555123456"; otherwise
            // phone keeps its old value, null by default, and nothing is prefilled.
            if (!TextUtils.isEmpty(phone))
            {
                String clear_phone = MyTelephon.clearNumbers(phone);
                String prefix = MyVar.country.getPhonePrefix();
                if (clear_phone.startsWith(prefix) && clear_phone.length() > 3)
                {
                    this.phone = clear_phone.substring(prefix.length());
                }
            }
            return this;
        }
    }
}
