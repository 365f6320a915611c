/*
 * Helpers for required text fields and the soft keyboard. needFields and edit_ok mark empty
 * EditText fields, with a drawable frame or an error mark, and send the keyboard to the first
 * empty one through showKeyboard. The keyboard methods use MyApp._Instance's input method service
 * and posted delays, so their effect lands a few hundred milliseconds after the call.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;

public class MyEditTextUtil {

    /**
     * Marks empty required fields with a red frame and shows the keyboard on the first of them.
     */
    public static void needFields(final View.OnFocusChangeListener pOnFocusChange, final EditText... pEdits ) {
        // One listener is shared by all fields. It runs the caller's listener first; then, for a
        // field whose tag says it is empty, it switches between the thick red frame on focus and
        // the thin one off focus.
        final View.OnFocusChangeListener vListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pOnFocusChange != null) {
                    pOnFocusChange.onFocusChange(v,hasFocus);
                }
                // The cast expects a Boolean tag, set in the loop below, so these fields' tags
                // must not be used for anything else while the listener is attached.
                if ((boolean) v.getTag()) {
                    v.setBackgroundResource(hasFocus ? R.drawable.rounded_red_box : R.drawable.rounded_red_box_1px);
                }
            }
        };

        // Records whether the keyboard was already requested, so only the first empty field in
        // argument order gets it.
        boolean skip = false;
        for( final EditText vEdit : pEdits ) {
            vEdit.setOnFocusChangeListener(vListener);
            if (TextUtils.isEmpty(vEdit.getText().toString())) {
                vEdit.setBackgroundResource(R.drawable.rounded_red_box_1px);
                // The tag holds the field's empty state and is shared by the focus listener and
                // the text watcher.
                vEdit.setTag(true);
                if (!skip) {
                    showKeyboard(vEdit);
                    skip = true;
                }
            } else {
                vEdit.setTag(false);
                vEdit.setBackgroundResource(R.drawable.rounded_black_box);
            }
            // Each call adds another watcher, so calling needFields again on the same field stacks
            // watchers. The background changes only when the empty state flips, not on every
            // keystroke. A field cleared by typing gets the thick red frame at once.
            vEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        if (!(boolean) vEdit.getTag()) {
                            vEdit.setBackgroundResource(R.drawable.rounded_red_box);
                            vEdit.setTag(true);
                        }
                    } else {
                        if ((boolean) vEdit.getTag()) {
                            vEdit.setBackgroundResource(R.drawable.rounded_black_box);
                            vEdit.setTag(false);
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Focus is requested after 200 ms and the input method is asked after another 200 ms, so
     * showSoftInput targets a view that already holds focus.
     */
    static public void showKeyboard( final View pVew ) {
        pVew.postDelayed( new Runnable() {
            @Override
            public void run() {
                pVew.requestFocus();
                pVew.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) MyApp._Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput( pVew, 0);
                    }
                }, 200);
            }
        }, 200);
    }

    /**
     * Focus moves to pView at once, and the keyboard of its window is hidden 200 ms later.
     */
    static public void hideKeyboard( final View pView ) {
            pView.requestFocus();
            pView.postDelayed( new Runnable() {
                @Override
                public void run() {
                    //Remove keyboard
                    InputMethodManager imm = (InputMethodManager) MyApp._Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
                }
            }, 200);
    }

    /**
     * Hides the keyboard at once using the focused view's window token. With nothing focused, a
     * new View that isn't attached to any window is used.
     */
    static public void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                0);
    }


    /**
     * Whitespace-only text counts as empty. Every empty field gets the "!" error and every filled
     * one has its error cleared, but only the first empty field gets the keyboard. A null or empty
     * argument list returns true.
     */
    public static boolean edit_ok(EditText... pEdits) {
        boolean lRet = true;
        if (pEdits != null) {
            for (EditText edit : pEdits) {
                if (TextUtils.isEmpty(edit.getText().toString().trim())) {
                    edit.setError("!");
                    if (lRet) {
                        showKeyboard(edit);
                        lRet = false;
                    }
                } else {
                    edit.setError(null);
                }
            }
        }
        return lRet;
    }

}
