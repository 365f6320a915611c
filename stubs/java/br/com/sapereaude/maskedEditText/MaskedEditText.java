/*
 * Stand-in for the MaskedEditText library (not served by the registry): an EditText whose
 * getRawText() gives only the digits typed, without the mask's other characters.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    public MaskedEditText(Context context) {
        super(context);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns every digit in the text; this stub applies no mask, unlike the library.
     */
    public String getRawText() {
        CharSequence text = getText();
        StringBuilder digits = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9')
                    digits.append(c);
            }
        }
        return digits.toString();
    }
}
