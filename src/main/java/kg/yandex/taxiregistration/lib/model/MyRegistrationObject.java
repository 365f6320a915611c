/*
 * Holds one registration record as a JSON object in shared preferences, with the same tag-driven
 * view binding, completeness percent and upload builder as the multi-record model. Photos here use
 * fixed file names with no record id. The view setters edit _Object in memory, and only save()
 * persists it. restore() reloads it at startup.
 */
package kg.yandex.taxiregistration.lib.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Iterator;

import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.utils.MyFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRegistrationObject {
    private static final String TAG = MyRegistrationObject.class.getName();

    /**
     * Fixed denominator; for example, 8 counted fields give 8/16*100+0.5 = 50.5, which becomes 50.
     */
    private static final double _CountFields = 16D;

    /**
     * Shared by every helper here; replaced only by a successful restore().
     */
    public static JSONObject _Object = new JSONObject();

    private final static String SAVE_OBJ = "SAVE_OBJ";

    /**
     * Serialises the whole object and commits synchronously.
     */
    public static void save(){
        MyApp._Instance.
                getSharedPreferences(SAVE_OBJ, Context.MODE_PRIVATE).
                edit().
                putString(SAVE_OBJ, _Object.toString())
                .commit();
    }
    public static void restore(){
        try {
            // When nothing is stored, the "" default fails to parse and the exception is caught,
            // so _Object keeps its previous value, on first run the initial empty object.
            _Object = new JSONObject(
                    MyApp._Instance.
                            getSharedPreferences(SAVE_OBJ, Context.MODE_PRIVATE).
                            getString(SAVE_OBJ, "")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every top-level key counts one except "services", which is skipped, and "license" and "car",
     * which count their own keys. A non-empty license date_end takes one off. Up to three photos
     * add one each. Example: name, family, phone, a license with 4 keys including date_end, a car
     * with 3 keys and 2 photos give 3+3+3+2 = 11, so 11/16*100+0.5 = 69.25, which becomes 69.
     */
    public static int getPercent() {

        double count = 0;

        Iterator<String> keys = _Object.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "services":
                    break;
                case "license":
                    JSONObject license = _Object.optJSONObject(key);
                    if (license != null) {
                        count += license.length();
                        String date_end = license.optString("date_end");
                        if(!TextUtils.isEmpty(date_end))
                            count -= 1;

                    }
                    break;
                case "car":
                    JSONObject car = _Object.optJSONObject(key);
                    if (car != null) {
                        count += car.length();
                    }
                    break;
                default:
                    ++count;
            }
        }

        if (MyFile.isPhotoExists(MyFile.IMAGE_LICENSE_PHOTO))
            ++count;
        if (MyFile.isPhotoExists(MyFile.IMAGE_PASSPORT_1_PHOTO))
            ++count;
        if (MyFile.isPhotoExists(MyFile.IMAGE_PASSPORT_2_PHOTO))
            ++count;


        return (int) ((count / _CountFields) * 100 + 0.5);
    }

    /**
     * Encodes the license and both passport photos into img, then adds img to a string-round-trip
     * copy so _Object itself is not changed.
     */
    public static String getObjectString() {
        JSONObject img = new JSONObject();
        try {
            String license_b64 = MyFile.getPhotoBase64(MyFile.IMAGE_LICENSE_PHOTO);
            img.put("license", license_b64);
            String passport1_b64 = MyFile.getPhotoBase64(MyFile.IMAGE_PASSPORT_1_PHOTO);
            img.put("passport1", passport1_b64);
            String passport2_b64 = MyFile.getPhotoBase64(MyFile.IMAGE_PASSPORT_2_PHOTO);
            img.put("passport2", passport2_b64);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            final String object_string = _Object.toString();

            JSONObject jObject = new JSONObject(object_string);
            jObject.put("img", img);

            return jObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // null means the copy could not be built.
        return null;
    }


    /**
     * Tag "key" reads a top-level boolean and "outer.inner" a nested one; a missing outer object
     * leaves the box unchanged.
     */
    public static void setCheckedFromObject(CheckBox cb) {
        Object _Tag = cb.getTag();
        if (_Tag == null) return;

        String tags[] = _Tag.toString().split("\\.");

        if (tags.length == 1) {
            //Top level
            cb.setChecked(_Object.optBoolean(tags[0]));
        } else if (tags.length == 2) {
            //Inner
            JSONObject inner = _Object.optJSONObject(tags[0]);
            if (inner != null) {
                cb.setChecked(inner.optBoolean(tags[1]));
            }
        }
    }


    public static void setTextFromObject(TextView tv) {
        Object _Tag = tv.getTag();
        if (_Tag == null) return;

        String tags[] = _Tag.toString().split("\\.");

        if (tags.length == 1) {
            //Top level
            String value = _Object.optString(tags[0]);
            if (!TextUtils.isEmpty(value))
                tv.setText(value);
        } else if (tags.length == 2) {
            //Inner
            JSONObject inner = _Object.optJSONObject(tags[0]);
            if (inner != null) {
                String value = inner.optString(tags[1]);
                if (!TextUtils.isEmpty(value))
                    tv.setText(value);
            }
        }
    }

    /**
     * Posts REFRESH_PERCENT only when the field was empty before, so getPercent is refreshed when
     * a field first gets a value.
     */
    public static void setText(TextView tv, String value) {
        try {
            Object _Tag = tv.getTag();
            if (_Tag == null) return;

            String tags[] = _Tag.toString().split("\\.");

            if (tags.length == 1) {
                //Top level
                final String v = _Object.optString(tags[0]);
                if (TextUtils.isEmpty(v))
                    MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);

                _Object.put(tags[0], value);

            } else if (tags.length == 2) {
                //Inner
                JSONObject jobject = _Object.optJSONObject(tags[0]);

                //EXIST validate
                if (jobject != null) {
                    if (TextUtils.isEmpty(jobject.optString(tags[1])))
                        MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
                    jobject.put(tags[1], value);
                } else {
                    _Object.put(tags[0], new JSONObject().put(tags[1], value));
                    MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same tag paths as setText, but no refresh event is posted.
     */
    public static void setBoolean(TextView tv, Boolean value) {
        try {
            Object _Tag = tv.getTag();
            if (_Tag == null) return;

            String tags[] = _Tag.toString().split("\\.");

            if (tags.length == 1) {
                //Top level
                _Object.put(tags[0], value);
            } else if (tags.length == 2) {
                //Inner
                JSONObject jobject = _Object.optJSONObject(tags[0]);

                //EXIST validate
                if (jobject != null) {
                    jobject.put(tags[1], value);
                } else {
                    _Object.put(tags[0], new JSONObject().put(tags[1], value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the field and posts a refresh only when it holds a non-empty value.
     */
    public static void remove(TextView tv) {

        Object _Tag = tv.getTag();
        if (_Tag == null) return;

        String tags[] = _Tag.toString().split("\\.");

        if (tags.length == 1) {
            //Top level
            if (!TextUtils.isEmpty(_Object.optString(tags[0]))) {
                _Object.remove(tags[0]);
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
            }
        } else if (tags.length == 2) {
            //Inner
            JSONObject jobject = _Object.optJSONObject(tags[0]);
            if (jobject != null && !TextUtils.isEmpty(jobject.optString(tags[1]))) {
                jobject.remove(tags[1]);
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
            }
        }
    }


}
