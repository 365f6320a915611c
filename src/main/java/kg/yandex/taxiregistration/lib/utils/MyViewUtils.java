/*
 * Static helpers that tie form widgets to the stored form data and add small input aids. doFields
 * fills empty text fields from MyRegistrationObject or MyOthersObject and marks required ones red
 * while they are empty. It also builds a TextWatcher that keeps the store and the red mark in
 * step. That watcher is only kept in a view tag, so startFields must run after doFields for it to
 * act, and stopFields detaches it again. doCheckBoxFields does the same for check boxes,
 * setupEditTextPhone keeps a phone field inside a fixed mask, and setDateFields and doYearFields
 * turn taps into a date picker or a year list.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.model.MyOthersObject;
import kg.yandex.taxiregistration.lib.model.MyRegistrationObject;

public class MyViewUtils {

    /**
     * Year choices for doYearFields, filled once when the class loads: entry 0 is the current year
     * and each next entry is one year earlier, so with current year Y the list runs from Y down to
     * Y-99.
     */
    private static String[] _Years = new String[100];

    static {
        int vYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < _Years.length; i++) {
            _Years[i] = "" + (vYear - i);
        }
    }

    /**
     * pSave chooses whether text is read from and written to a store, and pOther picks
     * MyOthersObject over MyRegistrationObject. A view gets one watcher for its lifetime: when
     * TAG_WATCHER already holds one, no new one is built, so the flags of the first call stay in
     * force for that view.
     */
    public static void doFields(boolean pSave, boolean pOther, TextView... pEditTexts) {
        for (TextView vEdit : pEditTexts) {
            TextWatcher vWatche = (TextWatcher) vEdit.getTag(R.id.TAG_WATCHER);
            // Only a field that is empty now is filled from the store and checked; a field that
            // already has text is left unmarked here.
            if (TextUtils.isEmpty(vEdit.getText().toString())) {
                if (pSave) {
                    if (pOther) {
                        MyOthersObject.setTextFromObject(vEdit);
                    } else {
                        MyRegistrationObject.setTextFromObject(vEdit);
                    }
                }
                String vText = vEdit.getText().toString();
                // A field counts as a phone field only when its plain tag is the string phone; for
                // it a '_' left from the mask means the number is incomplete, and that is treated
                // like empty text.
                boolean vPhone = vEdit.getTag() != null && vEdit.getTag().toString().equals("phone");
                if (TextUtils.isEmpty(vText) || (vPhone && vText.contains("_"))) {
                    // KEY_NOT_REQUIRED exempts a field from the red mark, and TAG_TRUE records
                    // that the red background is on, so the watcher knows to switch it back later.
                    if (vEdit.getTag(R.id.KEY_NOT_REQUIRED) == null) {
                        vEdit.setBackgroundResource(R.drawable.rounded_red_box);
                        vEdit.setTag(R.id.TAG_TRUE, true);
                    }
                }
            }
            if (vWatche == null) {
                vWatche = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String vText = s.toString();
                        boolean vPhone = vEdit.getTag() != null && vEdit.getTag().toString().equals("phone");
                        if (TextUtils.isEmpty(vText) || (vPhone && vText.contains("_"))) {
                            // The mark is set only once, and never on a field tagged as not
                            // required.
                            if (vEdit.getTag(R.id.TAG_TRUE) != null || vEdit.getTag(R.id.KEY_NOT_REQUIRED) != null) {
                            } else {
                                vEdit.setBackgroundResource(R.drawable.rounded_red_box);
                                vEdit.setTag(R.id.TAG_TRUE, true);
                            }
                            // Emptied or incomplete text is taken out of the store rather than
                            // saved, so the store keeps only filled values.
                            if (pSave) {
                                if (pOther) {
                                    MyOthersObject.remove(vEdit);
                                } else {
                                    MyRegistrationObject.remove(vEdit);
                                }
                            }
                        } else {
                            // The black box comes back only when doFields or this watcher had
                            // marked the field red.
                            if (vEdit.getTag(R.id.TAG_TRUE) != null && vEdit.getTag(R.id.KEY_NOT_REQUIRED) == null) {
                                vEdit.setBackgroundResource(R.drawable.rounded_black_box);
                                vEdit.setTag(R.id.TAG_TRUE, null);
                            }
                            // A failure while storing is printed and otherwise ignored, so typing
                            // goes on.
                            try {
                                if (pSave) {
                                    if (pOther) {
                                        MyOthersObject.setText(vEdit, vText);
                                    } else {
                                        MyRegistrationObject.setText(vEdit, vText);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Kept in the tag but not attached; startFields adds it to the view.
                vEdit.setTag(R.id.TAG_WATCHER, vWatche);
            }
        }
    }

    /**
     * Focus is requested at once, and the keyboard is shown 200 ms later from the view's message
     * queue, through the input method service of MyApp._Instance.
     */
    public static void showKeyboard(final View pVew) {
        pVew.requestFocus();
        pVew.postDelayed(new Runnable() {
            @Override
            public void run() {
                // получаем системный сервис
                InputMethodManager vInputManager = (InputMethodManager) MyApp._Instance
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // выводим клавиатуру на экран по вызову
                vInputManager.showSoftInput(pVew, 0);
            }
        }, 200);
    }

    /**
     * Mirrors showKeyboard: after 200 ms the keyboard is hidden for the window that the view's
     * token belongs to.
     */
    public static void hideKeyboard(final View pView) {
        pView.requestFocus();
        pView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // получаем системный сервис
                InputMethodManager vInputManager = (InputMethodManager) MyApp._Instance
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // убираем клавиатуру с экрана
                vInputManager.hideSoftInputFromWindow(pView.getWindowToken(), 0);
            }
        }, 200);
    }

    /**
     * The chosen date lives in each view's KEY_DATE tag as a Calendar; all fields share one click
     * listener, which reads and writes the tag of the view that was tapped.
     */
    public static void setDateFields(final TextView... pDate) {
        View.OnClickListener vClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Calendar vCal = (Calendar) v.getTag(R.id.KEY_DATE);
                // Without a saved date the picker opens on today's month and day in a fixed
                // default year.
                if (vCal == null) {
                    vCal = Calendar.getInstance();
                    vCal.set(Calendar.YEAR, 2000);
                }
                DatePickerDialog mDateDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int pYear, int pMount, int pDay) {
                        Calendar vCal = Calendar.getInstance();
                        // A fresh Calendar is stored. Its month is zero-based, as both DatePicker
                        // and Calendar use it, so no shift is needed.
                        vCal.set(pYear, pMount, pDay);
                        v.setTag(R.id.KEY_DATE, vCal);
                        if (v instanceof TextView) {
                            ((TextView) v).setText(MyDate._DATE_FORMAT.format(vCal.getTime()));
                        }
                    }
                }, vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH));
                mDateDialog.show();
            }
        };
        for (TextView vEdit : pDate) {
            // Not focusable, so the field cannot be typed into and a tap goes to the listener that
            // opens the picker.
            vEdit.setFocusable(false);
            Calendar vCal = (Calendar) vEdit.getTag(R.id.KEY_DATE);
            // A date already held in the tag is shown at once in MyDate._DATE_FORMAT.
            if (vCal != null) {
                vEdit.setText(MyDate._DATE_FORMAT.format(vCal.getTime()));
            }
            vEdit.setOnClickListener(vClick);
        }
    }

    /**
     * pOther is unboxed in each check, so it must not be null. The saved state is applied before
     * the listener below is attached, so loading it is not written back through that listener.
     */
    public static void doCheckBoxFields(final Boolean pOther, CheckBox... pCheckBox) {
        for (final CheckBox vCheckBox : pCheckBox) {
            if (pOther) {
                MyOthersObject.setCheckedFromObject(vCheckBox);
            } else {
                MyRegistrationObject.setCheckedFromObject(vCheckBox);
            }
            vCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (pOther) {
                        MyOthersObject.setBoolean(vCheckBox, isChecked);
                    } else {
                        MyRegistrationObject.setBoolean(vCheckBox, isChecked);
                    }

                }
            });
        }
    }

    /**
     * Detaches the watchers kept by doFields, so text changes made before startFields runs neither
     * reach the store nor change the red mark. A view without a kept watcher is skipped.
     */
    public static void stopFields(TextView... pTView) {
        for (TextView vEdit : pTView) {
            TextWatcher vWatche = (TextWatcher) vEdit.getTag(R.id.TAG_WATCHER);
            if (vWatche != null) {
                vEdit.removeTextChangedListener(vWatche);
            }
        }
    }

    /**
     * Each call adds the kept watcher once more, so two calls without stopFields between them make
     * it run twice per change.
     */
    public static void startFields(TextView... pTView) {
        for (TextView vEdit : pTView) {
            TextWatcher vWatche = (TextWatcher) vEdit.getTag(R.id.TAG_WATCHER);
            if (vWatche != null) {
                vEdit.addTextChangedListener(vWatche);
            }
        }
    }

    /**
     * Keeps the text in the shape of TEMPLATE: digits fill the '_' slots, and the mask characters
     * cannot be removed or typed over. Text positions match the template: indices 0 to 5 hold the
     * fixed prefix, 9 is the space and 13 the dash.
     */
    public static void setupEditTextPhone(final EditText pEditPhone) {
        TextWatcher vWatcher = new TextWatcher() {
            // Start of the latest change. It is set before the meChange check, so the watcher's
            // own insert or delete also updates it.
            private int index = 0;
            // True while afterTextChanged edits the text itself, so the nested callbacks from
            // those edits are ignored.
            private boolean meChange = false;
            // Kind of the pending single-character change: 1 means typed into a slot or onto a
            // separator, -1 a deletion, and 0 typed where the template allows no input or past its
            // end.
            private int addChars = 0;
            private final String TEMPLATE = "(+996)___ ___-___";
            private String lastText = TEMPLATE;
            private boolean needRestore = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                index = start;
                needRestore = false;
                if (meChange) {
                    return;
                }
                // Replacing or inserting more than one character at once, such as a paste or a
                // deleted selection, is not merged. The current text is saved and put back afterwards.
                needRestore = count > 1 || after > 1;
                if (needRestore) {
                    lastText = s.toString();
                }
                addChars = 0;
                // Past the template's end addChars stays 0, so afterTextChanged deletes the typed
                // character and the text never grows beyond the mask.
                if (start >= TEMPLATE.length()) {
                    return;
                }
                if (TEMPLATE.charAt(start) == '_' || TEMPLATE.charAt(start) == ' ' || TEMPLATE.charAt(start) == '-') {
                    addChars = 1;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (meChange) {
                    return;
                }
                // A deletion overrides the kind chosen in beforeTextChanged.
                if (before > count) {
                    addChars = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (meChange) {
                    return;
                }
                meChange = true;
                // The number key listener filters out the mask's own "(+)", spaces, dashes and "_"
                // while the text is rewritten, so it is set aside until the end.
                InputFilter[] vFilters = s.getFilters();
                s.setFilters(new InputFilter[0]);
                if (needRestore) {
                    needRestore = false;
                    s.clear();
                    s.append(lastText);
                } else if (addChars == -1) {
                    s.insert(index, TEMPLATE.charAt(index) + "");
                    // Inside the prefix the cursor goes after the restored character. After a
                    // digit the cursor stays at the deleted place, and when a space or dash comes
                    // before it the cursor moves ahead of that separator. For example, index 10
                    // leaves the cursor at 9, so the next backspace removes the digit at 8.
                    if (index < 6) {
                        pEditPhone.setSelection(index + 1);
                    } else {
                        pEditPhone.setSelection(index);
                        if ((index + 1 < TEMPLATE.length()) && (index - 1 >= 0) &&
                                (TEMPLATE.charAt(index - 1) == ' ' || TEMPLATE.charAt(index - 1) == '-')) {
                            pEditPhone.setSelection(index - 1);
                        }
                    }
                } else if (addChars == 0) {
                    // Input at a fixed prefix position, or past the end, is removed again.
                    s.delete(index, index + 1);
                } else if (addChars == 1) {
                    // Typing into a slot inserts before the old '_', which has moved to index+1
                    // and is removed here, so the digit overwrites it: typing 7 at 6 turns ___
                    // into 7__.
                    if (TEMPLATE.charAt(index) == '_') {
                        s.delete(index + 1, index + 2);
                    } else if (TEMPLATE.charAt(index) == '-' || TEMPLATE.charAt(index) == ' ') {
                        // Typing at a separator puts the separator back at index and moves the
                        // digit to index+1, then removes the old separator and the '_' after it:
                        // typing 4 at 9 after 123 gives 123 4__.
                        s.insert(index, TEMPLATE.charAt(index) + "");
                        s.delete(index + 2, index + 4);
                    }
                    // The deletes above have already moved index to their own start, so this looks
                    // one position further on. Typing at 8 leaves index at 9, a space, and puts
                    // the cursor at 10, past it. After a separator insert, index lands on a '_'
                    // slot and the cursor is not moved.
                    if (index < TEMPLATE.length() && (TEMPLATE.charAt(index) == ' ' || TEMPLATE.charAt(index) == '-')) {
                        pEditPhone.setSelection(index + 1);
                    }
                }
                // The saved filters come back only after all edits, so typed input is filtered
                // again.
                s.setFilters(vFilters);
                meChange = false;
            }
        };

        // A watcher from an earlier setup is removed first, so repeated setup does not stack
        // watchers and the setText below does not reach it.
        Object vObj = pEditPhone.getTag(R.id.TEMPLATE_WATCHER);
        if (vObj != null && vObj instanceof TextWatcher) {
            pEditPhone.removeTextChangedListener((TextWatcher) vObj);
        }

        // An empty field gets the bare template before the new watcher is attached, so that text
        // is not processed as typing.
        if (TextUtils.isEmpty(pEditPhone.getText().toString())) {
            pEditPhone.setText("(+996)___ ___-___");
        }
        String vStr = pEditPhone.getText().toString();
        // The cursor is put on the first free slot, here and again whenever focus changes.
        if (vStr.contains("_")) {
            pEditPhone.setSelection(vStr.indexOf('_'));
        }
        pEditPhone.setTag(R.id.TEMPLATE_WATCHER, vWatcher);
        pEditPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        pEditPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (pEditPhone.getText().toString().contains("_")) {
                    pEditPhone.setSelection(pEditPhone.getText().toString().indexOf('_'));
                }
            }
        });
        pEditPhone.addTextChangedListener(vWatcher);
    }

    /**
     * Each field opens a list of _Years on tap and shows the picked entry; which is the index into
     * that array. Unlike setDateFields, the field stays focusable.
     */
    public static void doYearFields(TextView... pView) {
        for (final TextView vEdit : pView) {
            vEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(vEdit.getContext()).setItems(_Years, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            vEdit.setText(_Years[which]);
                        }
                    }).show();
                }
            });
        }

    }

}
