/*
 * Edits the shared current ad (Ad._Current) in a form and publishes it to the server.
 * onViewCreated fills the fields from the ad and shapes the bonus section by bonus_type 0, 1 or 2.
 * onResume reloads fields and thumbnails and listens for REFRESH_IMG image events; onPause stops
 * listening and writes the form back into the ad unless a publish has just succeeded. Publishing
 * checks the required fields, parses the numbers, uploads local photos on a background thread to
 * get server names, then posts the ad as JSON and returns to the ad list. Focus changes show a
 * popup hint whose text also depends on bonus_type.
 */
package kg.yandex.taxiregistration.lib.view.fragments2;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kg.yandex.taxiregistration.lib.Main3Activity;
import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.events.EventReceiver;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.model.Ad;
import kg.yandex.taxiregistration.lib.network.MyHTTPClient;
import kg.yandex.taxiregistration.lib.network.MyHTTPParams;
import kg.yandex.taxiregistration.lib.network.ServerTask;
import kg.yandex.taxiregistration.lib.utils.MyEditTextUtil;
import kg.yandex.taxiregistration.lib.utils.MyFile;
import kg.yandex.taxiregistration.lib.utils.MyImage;
import kg.yandex.taxiregistration.lib.utils.MyImageTask;
import kg.yandex.taxiregistration.lib.view.adapter.GalleryImagesAdapter;
import kg.yandex.taxiregistration.lib.view.dialogs.MyPhotoDialog;
import kg.yandex.taxiregistration.lib.view.dialogs.StaticInputPhoneDialog;
import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdsAdd_20_Fragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = MyAdsAdd_20_Fragment.class.getCanonicalName();
    private FragmentActivity _Activity;
    private View _Root;
    private ScrollView _Scroll;
    private EditText _EditType;
    private EditText _EditName;
    private EditText _EditPrice;
    private EditText _EditBonusPrice;
    private TextView _TextCurrency;
    private TextView _TextBonusCurrency;
    private TextView _TextBonusPercent;
    private EditText _EditAddress;
    private EditText _EditDescription;
    private ImageView _Img_1;
    private ImageView _Img_2;
    private ImageView _Img_3;
    /**
     * The three image views in slot order, index 0 to 2; refreshImages, photoDo and the event
     * receiver all index into this list, so its order must match the order of Ad._Current.images.
     */
    private List<ImageView> _ListImages = new ArrayList<>();
    private Button _ButtonPublish;
    private TextView _TextPhone;
    /**
     * Set true only after a successful publish so onPause does not write the form over the ad
     * again; onResume resets it so later visits save their edits.
     */
    private boolean mIsSaved = false;

    /**
     * Static, so all instances share one hint popup; popupDismiss closes the previous one before
     * popupHint creates the next.
     */
    private static PopupWindow _PopUpWindow;
    /**
     * Counts resumes across all instances and is only used in the log line.
     */
    private static int _ResumeCount = 0;
    private ProgressDialog _ProgressDialog;

    public MyAdsAdd_20_Fragment() {
        Ad.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for dialogs, popups and runOnUiThread calls made from callbacks long after this
        // method returns.
        this._Activity = getActivity();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_ads_add_20, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this._Root = view;
        this._Scroll = view.findViewById(R.id.scroll);
        this._Root.findViewById(R.id.button_publish).setOnClickListener(this);

        this._Root.findViewById(R.id.button_back).setOnClickListener(this);

        this._EditType = this._Root.findViewById(R.id.edit_ads_type);
        this._EditType.setText(Ad._Current.type);
        this._EditName = this._Root.findViewById(R.id.edit_ads_name);
        this._EditName.setText(Ad._Current.name);
        this._EditPrice = this._Root.findViewById(R.id.edit_ads_price);
        // A price of 0 shows as an empty field so the hint stays visible; a price of 150.0 shows
        // as "150.0" through string concatenation.
        this._EditPrice.setText("" + (Ad._Current.price == 0 ? "" : Ad._Current.price));
        this._EditPrice.setSelectAllOnFocus(true);

        this._EditBonusPrice = this._Root.findViewById(R.id.edit_bonus_price);
        this._EditBonusPrice.setText("" + (Ad._Current.bonus_value == 0 ? "" : Ad._Current.bonus_value));
        this._EditBonusPrice.setSelectAllOnFocus(true);

        this._TextCurrency = this._Root.findViewById(R.id.text_currency);
        this._TextCurrency.setOnClickListener(this);
        // Shows KGS when the currency is null or empty, but the ad field itself only changes when
        // a currency is picked from the menu.
        this._TextCurrency.setText(TextUtils.isEmpty(Ad._Current.currency) ? "KGS" : Ad._Current.currency);

        this._TextBonusPercent = this._Root.findViewById(R.id.text_bonus_percent);

        this._TextBonusCurrency = this._Root.findViewById(R.id.text_bonus_currency);
        this._TextBonusCurrency.setOnClickListener(this);
        this._TextBonusCurrency.setText(TextUtils.isEmpty(Ad._Current.bonus_currency) ? "KGS" : Ad._Current.bonus_currency);

        this._EditAddress = this._Root.findViewById(R.id.edit_ads_address);
        this._EditAddress.setText(Ad._Current.address);
        this._EditDescription = this._Root.findViewById(R.id.edit_ads_description);
        this._EditDescription.setText(Ad._Current.description);

        this._ButtonPublish = this._Root.findViewById(R.id.button_publish);
        this._ButtonPublish.setOnClickListener(this);

        // For type 0 the bonus block is hidden and the bonus field is not among the required
        // fields; type 1 hides the percent label, type 2 hides the bonus currency and asks for a
        // percent. Any other value matches no case, so nothing is hidden and needFields is not
        // called.
        switch (Ad._Current.bonus_type) {
            case 0:
                _Root.findViewById(R.id.linear_bonus).setVisibility(View.GONE);
                MyEditTextUtil.needFields(this,
                        _EditType,
                        _EditName,
                        _EditPrice,
                        _EditAddress,
                        _EditDescription);
                break;
            case 1:
                ((TextView) _Root.findViewById(R.id.text_ads_view_bonus)).setText("Водителю за клиента");
                this._TextBonusPercent.setVisibility(View.GONE);
                MyEditTextUtil.needFields(this,
                        _EditType,
                        _EditName,
                        _EditPrice,
                        _EditAddress,
                        _EditBonusPrice,
                        _EditDescription);
                break;
            case 2:
                ((TextView) _Root.findViewById(R.id.text_ads_view_bonus)).setText("Скидка водителю");
                this._TextBonusCurrency.setVisibility(View.GONE);
                this._EditBonusPrice.setHint("Процент");
                MyEditTextUtil.needFields(this,
                        _EditType,
                        _EditName,
                        _EditPrice,
                        _EditAddress,
                        _EditBonusPrice,
                        _EditDescription);
                break;
        }

        // Assigning inside add keeps the named fields and the list in the same img_1 to img_3
        // order.
        this._ListImages.add(this._Img_1 = _Root.findViewById(R.id.img_1));
        this._ListImages.add(this._Img_2 = _Root.findViewById(R.id.img_2));
        this._ListImages.add(this._Img_3 = _Root.findViewById(R.id.img_3));

        MyPhotoDialog.processingImageView(getActivity(), this._Img_1, this._Img_2, this._Img_3);

        this._TextPhone = this._Root.findViewById(R.id.text_phone);
        this._TextPhone.setText(Ad._Current.phone);

        // The phone is edited through a dialog, not inline; only the OK action updates the label,
        // clears an earlier error mark and writes the ad's phone.
        this._TextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticInputPhoneDialog.Params.create(_Activity)
                        .setPhone(Ad._Current.phone)
                        .setListener(new StaticInputPhoneDialog.DialogListener() {
                            @Override
                            public void action(StaticInputPhoneDialog.Action pAction, Object pValue) {
                                if (pAction == StaticInputPhoneDialog.Action.OK) {
                                    _TextPhone.setText(pValue.toString());
                                    _TextPhone.setError(null);
                                    Ad._Current.phone = pValue.toString();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * With reload, each filled slot gets its bitmap loaded: a "file:" entry is a local path with
     * the five prefix characters removed, e.g. "file:/a/b.jpg" becomes "/a/b.jpg"; any other entry
     * is loaded by MyImageTask. Without reload only tags and scaling are set.
     */
    private void refreshImages(boolean reload) {
        for (int i = 0; i < 3; i++) {
            ImageView tImageView = _ListImages.get(i);

            // A null list or a list shorter than the slot index skips that slot, so its view and
            // old tag stay unchanged.
            if (Ad._Current.images == null || Ad._Current.images.size() <= i) continue;
            String tPhotoString = Ad._Current.images.get(i);

            if (reload) {
                if (tPhotoString.startsWith("file:")) {
                    File fileImage = new File(tPhotoString.substring(5));
                    setImage(fileImage, tImageView);
                } else {
                    new MyImageTask(tImageView, tPhotoString).execute();
                }
            }
            // Overwrites the File tag setImage just set, so photoDo finds the "file:" string and
            // knows the image still has to be uploaded.
            tImageView.setTag(tPhotoString);
            tImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "resume " + (++_ResumeCount));

        // Reset on each resume so that leaving the screen without publishing saves the edits.
        this.mIsSaved = false;

        // Fields are reloaded from Ad._Current every time, so changes made to the ad while this
        // screen was paused appear here.
        refreshAd();

        refreshImages(true);

        // Paired with the unregister in onPause, so image events are handled only while this
        // fragment is resumed.
        MyEvent.registerReceiver(_Event, MyEvent.REFRESH_IMG);
    }

    @Override
    public void onPause() {
        super.onPause();

        MyEvent.unregisterReceiver(_Event);

        // saveAdCurrent's result is ignored here: text fields are always copied, and a price or
        // bonus that fails to parse just keeps its previous value in the ad.
        if (!mIsSaved) {
            saveAdCurrent();
        }
    }

    private void setImage(File pFileImage, ImageView pImageView) {
        pImageView.setTag(pFileImage);
        pImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is scaled to 60 by 60 display units times the density, e.g. 120 by 120 at
        // density 2.
        pImageView.setImageBitmap(MyImage.getBitmapNormalized(pFileImage, 60 * MyApp._DisplayDensity, 60 * MyApp._DisplayDensity));
    }

    private void popupDismiss() {
        if (_PopUpWindow != null) {
            _PopUpWindow.dismiss();
            _PopUpWindow = null;
        }
    }

    private void popupHint(View pSource, String pText) {
        popupDismiss();
        _PopUpWindow = new PopupWindow(this._Activity);
        _PopUpWindow.setOutsideTouchable(true);
        _PopUpWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View tViewPopUp = LayoutInflater.from(this._Activity).inflate(R.layout.pop_up_ads_create, null);
        ((TextView) tViewPopUp.findViewById(R.id.text)).setText(pText);
        _PopUpWindow.setContentView(tViewPopUp);

        // Negative offsets move the popup 100 units left and up by the field height plus 60 units,
        // so it appears over the field rather than below it.
        _PopUpWindow.showAsDropDown(pSource, -100 * MyApp._DisplayDensity, -(pSource.getHeight() + 60 * MyApp._DisplayDensity));

    }

    @Override
    public void onClick(final View pView) {
        final int tId = pView.getId();
        if (tId == R.id.button_publish) {
            publish();
        } else if (tId == R.id.button_back) {
            // Asks for confirmation first; on yes it only switches the main screen to MY_ADS, and
            // the form is still written into the ad by onPause because mIsSaved is false.
            MyStandard.YesNo(_Activity, "Завершить редактирование ?", new Runnable() {
                @Override
                public void run() {
                    MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MY_ADS);
                }
            });
        } else if (tId == R.id.text_currency || tId == R.id.text_bonus_currency) {
            // One menu serves both currency labels; the captured tId decides which label and which
            // ad field receive the choice.
            final PopupMenu popupMenu = new PopupMenu(_Activity, pView);
            popupMenu.getMenu().add("KGS");
            popupMenu.getMenu().add("USD");
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String newCurrency = item.getTitle().toString();
                    if (tId == R.id.text_currency) {
                        _TextCurrency.setText(newCurrency);
                        Ad._Current.currency = newCurrency;
                    } else {
                        _TextBonusCurrency.setText(newCurrency);
                        Ad._Current.bonus_currency = newCurrency;
                    }
                    return true;
                }
            });
        }

    }

    private void publish() {
        // Only these five fields are checked here; the bonus field is checked only by the number
        // parse in saveAdCurrent.
        if (!MyEditTextUtil.edit_ok(
                _EditType,
                _EditName,
                _EditPrice,
                _EditAddress,
                _EditDescription)) return;
        // False when the price or bonus does not parse, in which case nothing is uploaded or sent.
        if (saveAdCurrent()) {
            photoDo(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after every photo has been uploaded and the ad's image
                    // list holds server names; the body is the whole ad as JSON, with the
                    // configured phone as the tel parameter.
                    ServerTask.start(_Activity, "Публикую...", MyHTTPClient.Cmd.create(MyHTTPClient.Action.ad_publish)
                            .setParams(MyHTTPParams.create().put(MyHTTPParams.Var.tel, MyConfig.getPhone()))
                            .setBody(new Gson().toJson(Ad._Current)))._OperationDone = new ServerTask.OperationDoneInterface() {
                        @Override
                        public void onSuccess(String pResult) {
                            try {
                                final JSONObject tJsonObject = new JSONObject(pResult);
                                // optString gives an empty string when the response has no num.
                                Ad._Current.num = tJsonObject.optString("num");
                                Ad.saveCurrent();
                                // Set before the mode change so the onPause that follows skips
                                // writing the form over the saved ad.
                                mIsSaved = true;
                                MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MY_ADS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String pError) {

                        }
                    };
                }
            });
        }
    }

    /**
     * Unlike onViewCreated, a zero price shows here as "0.0", and the bonus field is only filled
     * when the ad has a bonus type.
     */
    private void refreshAd() {
        if (Ad._Current != null) {
            Ad tAd = Ad._Current;
            this._EditType.setText(tAd.type);
            this._EditName.setText(tAd.name);
            this._EditAddress.setText(tAd.address);
            this._EditDescription.setText(tAd.description);
            this._EditPrice.setText("" + tAd.price);

            if (Ad._Current.bonus_type != 0) {
                this._EditBonusPrice.setText("" + Ad._Current.bonus_value);
            }
        }
    }

    /**
     * Copies the text fields trimmed and parses the numbers; input such as "" or "12a" throws,
     * marks the field with "!", leaves the old value in the ad and makes the result false, while
     * the other fields are still copied.
     */
    private boolean saveAdCurrent() {
        boolean r = true;

        Ad._Current.type = this._EditType.getText().toString().trim();
        Ad._Current.name = this._EditName.getText().toString().trim();
        Ad._Current.address = this._EditAddress.getText().toString().trim();
        Ad._Current.description = this._EditDescription.getText().toString().trim();
        try {
            Ad._Current.price = Double.parseDouble(this._EditPrice.getText().toString());
        } catch (NumberFormatException e) {
            r = false;
            this._EditPrice.setError("!");
            e.printStackTrace();
        }

        // The bonus value is read only when the ad has a bonus, matching the fields made visible
        // in onViewCreated.
        if (Ad._Current.bonus_type != 0) {
            try {
                Ad._Current.bonus_value = Double.parseDouble(this._EditBonusPrice.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                r = false;
                _EditBonusPrice.setError("!");
            }
        }

        return r;
    }

    /**
     * Requires a photo in the first slot, shows a progress dialog and does the uploads off the UI
     * thread with AsyncTask.execute, because each upload is a blocking network call.
     */
    private void photoDo(final Runnable pRun) {
        if (_Img_1.getTag() == null) {
            MyStandard.error(_Activity, "Выберите фотографию !");
            return;
        }

        this._ProgressDialog = new ProgressDialog(_Activity);
        this._ProgressDialog.setTitle("Публикую фотографии");
        this._ProgressDialog.show();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> list = new ArrayList<>();
                    // Slot order is kept and empty slots are skipped, so photos in slots 1 and 3
                    // give a two-element list. A "file:" string or an AdapterHolder is uploaded
                    // and the response string added; any other string is kept as it is; any other
                    // tag type is skipped.
                    for (ImageView imageView : _ListImages) {
                        Object object = imageView.getTag();
                        if (object == null) continue;
                        if (object instanceof String) {
                            if (object.toString().startsWith("file:")) {
                                list.add(MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.add_img).setBody(new File(object.toString().substring(5)))));
                            } else {
                                list.add(object.toString());
                            }
                        } else if (object instanceof GalleryImagesAdapter.AdapterHolder) {
                            list.add(MyHTTPClient.create().cmd(MyHTTPClient.Cmd.create(MyHTTPClient.Action.add_img).setBody(((GalleryImagesAdapter.AdapterHolder) object).file))); // add photo
                        }
                    }
                    // Replaced only when every upload succeeded; an exception leaves the old list
                    // and never runs pRun.
                    Ad._Current.images = list;
                    _Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The publish callback runs before the dialog closes, and ServerTask
                            // shows its own progress text.
                            if (pRun != null) pRun.run();
                            _ProgressDialog.dismiss();
                        }
                    });
                } catch (final Exception e) {
                    // On failure the dialog is closed on the UI thread and the ad is not sent.
                    _Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _ProgressDialog.dismiss();
                        }
                    });
                    MyStandard.error(_Activity, e.getMessage());
                }
            }
        });
    }

    /**
     * The event data is the image number; the file name is the part of IMAGE_TEMP_FILE before its
     * first dot followed by that number and ".jpg", and the same number, offset by
     * MyPhotoDialog.PHOTO_AD plus one, picks the slot view. The sticky event is cleared first so
     * it is not handled again.
     */
    private EventReceiver<?> _Event = new EventReceiver<Object>() {
        @Override
        public void onEvent(String pEventMsg, Object pUserData) {
            if (pEventMsg.equals(MyEvent.REFRESH_IMG)) {
                MyEvent.clearStickyEvents(MyEvent.REFRESH_IMG);
                final int tImageNum = (Integer) pUserData;
                String tFilenameImages = MyFile.IMAGE_TEMP_FILE.split("\\.")[0] + tImageNum + ".jpg";
                final File tFileImage = MyFile.getFilePhoto(tFilenameImages);
                // image numbers start at 40001 for the first image view
                Ad.setImageFile(tFileImage, _ListImages.get(tImageNum - (MyPhotoDialog.PHOTO_AD + 1)));
                // Reloads every slot so the new file's thumbnail and its "file:" tag appear at
                // once.
                refreshImages(true);
            }
        }
    };

    private TextWatcher _WhatcherEditDescription = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable pEditable) {
            String tText = pEditable.toString();
            Ad._Current.description = tText;
            _EditDescription.setText(tText);
        }

        @Override
        public void beforeTextChanged(CharSequence pSequence, int pStart, int pCount, int pAfter) {}

        @Override
        public void onTextChanged(CharSequence pSequence, int pStart, int pBefore, int pCount) {}
    };

    private TextWatcher _WatcherEditValue = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable pEditable) {
            _TextBonus.setText(Ad._Current.getBonusText());
        }

        @Override
        public void beforeTextChanged(CharSequence pSequence, int pStart, int pCount, int pAfter) {}

        @Override
        public void onTextChanged(CharSequence pSequence, int pStart, int pBefore, int pCount) {}
    };

    private TextView _TextBonus;

    @Override
    public void onFocusChange(View pView, boolean pHasFocus) {
        int tId = pView.getId();
        if (tId == R.id.edit_ads_type) {
            popupHint(pView, getStr(
                    "Укажите вид\nПример: машина, квартира, дача",
                    "Укажите вид заведения\nПример: гостиница, кафе, отель, магазин",
                    "Укажите вид заведения\nПример: гостиница, кафе, отель, магазин"));
        } else if (tId == R.id.edit_ads_name) {
            popupHint(pView, getStr("\nУкажите название",
                    "\nУкажите название заведения",
                    "\nУкажите название заведения"));
        } else if (tId == R.id.edit_ads_description) {
            popupHint(pView, getStr(
                    "\nОпишите товар",
                    "\nОпишите заведение",
                    "\nОпишите заведение"));
        } else if (tId == R.id.edit_ads_price) {
            popupHint(pView, getStr(
                    "\nУкажите стоимость товара",
                    "\nУкажите стоимость услуг",
                    "\nУкажите стоимость услуг"));
        } else if (tId == R.id.edit_bonus_price) {
            popupHint(pView, getStr(
                    "\nУкажите скидку",
                    "Укажите сумму вознаграждения\nза привезённого клиента",
                    "Укажите % скидки для водителей такси ↑"
            ));
        } else if (tId == R.id.edit_ads_address) {
            popupHint(pView, getStr(
                    "\nУкажите адрес товара",
                    "\nУкажите адрес заведения",
                    "\nУкажите адрес заведения"));
        }
    }


    /**
     * Picks the argument at the ad's bonus_type and falls back to the first one when the index is
     * too large: with three values, type 2 gives the third and type 5 gives the first.
     */
    private String getStr(String... pValues) {
        if (Ad._Current.bonus_type < pValues.length) {
            return pValues[Ad._Current.bonus_type];
        } else {
            return pValues[0];
        }
    }
}
