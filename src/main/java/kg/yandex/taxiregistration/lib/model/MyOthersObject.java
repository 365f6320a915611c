/*
 * Keeps a list of registration records for other people as a JSON array in shared preferences,
 * with one record marked as current that every accessor reads and writes. addOne creates a record
 * with a "work" sub-object whose id is a millisecond timestamp, appends it, saves the list and
 * makes it current. The view helpers read and write fields of the current record through a view
 * tag of the form "key" or "outer.inner", and post REFRESH_PERCENT when a field goes from empty to
 * filled or back. getPercent scores how complete the record is, and getObjectString builds the
 * upload JSON with base64 photos.
 */
package kg.yandex.taxiregistration.lib.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kg.yandex.taxiregistration.lib.conf.MyApp;
import kg.yandex.taxiregistration.lib.conf.MyConfig;
import kg.yandex.taxiregistration.lib.conf.MyVar;
import kg.yandex.taxiregistration.lib.events.MyEvent;
import kg.yandex.taxiregistration.lib.utils.MyFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOthersObject {
    private static final String TAG = MyOthersObject.class.getName();

    /**
     * Codes stored under "method" in a record; getMethodName, getPercent and getObjectString
     * branch on them.
     */
    public final static int METHOD_ALL_DATA = 1;
    public final static int METHOD_SMS = 3;
    public final static int METHOD_IMAGE_LICENSE_AND_TECH_PASSP = 2;


    //inner fields
    public final static String MESSAGE = "MESSAGE";
    /**
     * Keys stored inside the record's "work" sub-object, not at its top level.
     */
    public final static String FINAL_MESSAGE = "FINAL_MESSAGE";
    public final static String REGISTERED = "REGISTERED";
    public final static String STATUS_TIME = "STATUS_TIME";


    /**
     * Denominator for getPercent, reset on every call: 14 for METHOD_ALL_DATA and 3 for any other
     * method.
     */
    private static double _CountFields = 14D;

    /**
     * All records in insertion order; save and restore persist only this array, not _Current.
     */
    public static JSONArray _Objects = new JSONArray();
    /**
     * Field setters change this object in memory only, so their changes persist only if it is also
     * an element of _Objects and save() runs later.
     */
    public static JSONObject _Current = new JSONObject();

    /**
     * Used as both the preferences file name and the key inside it.
     */
    private final static String SAVE_OBJ = "Others_save";

    /**
     * Writes the whole array as one string; commit writes synchronously and blocks the caller
     * until it finishes.
     */
    public static void save() {
        MyApp._Instance.
                getSharedPreferences(SAVE_OBJ, Context.MODE_PRIVATE).
                edit().
                putString(SAVE_OBJ, _Objects.toString())
                .commit();
    }

    public static void restore() {
        try {
            // Cleared first, so a parse failure leaves an empty list rather than the previous one.
            _Objects = new JSONArray();

            JSONArray temp = new JSONArray(
                    MyApp._Instance.
                            getSharedPreferences(SAVE_OBJ, Context.MODE_PRIVATE).
                            getString(SAVE_OBJ, "[]")
            );

            if (temp.length() > 0) {

                for (int i = 0; i < temp.length(); i++) {
                    JSONObject jobject = temp.optJSONObject(i);
                    // Non-object entries and records without a phone are dropped, so a record
                    // added with an empty phone is lost on restart unless a phone was set on it
                    // before the next save.
                    if (jobject != null && !TextUtils.isEmpty(jobject.optString("phone"))) {
                        _Objects.put(jobject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<JSONObject> getList() {
        List<JSONObject> list = new ArrayList<>();
        // Returns an empty list for an empty array; entries that are not objects appear as null.
        if (_Objects == null || _Objects.length() <= 0) return list;

        for (int i = 0; i < _Objects.length(); i++) {
            list.add(_Objects.optJSONObject(i));
        }
        return list;
    }

    public static JSONObject addOne(int method, String phone) {

        JSONObject local = null;
        try {
            JSONObject work = new JSONObject();
            // The id is the creation time in milliseconds; delete matches records by it, and
            // per-record photo file names include it.
            work.put("id", System.currentTimeMillis());

            local = new JSONObject();
            local.put("work", work);

            local.put("method", method);
            if (!TextUtils.isEmpty(phone)) {
                local.put("phone", phone);
            }

            // Saved immediately so the new record survives a restart, subject to the phone filter
            // in restore.
            _Objects.put(local);
            save();

            // The current record is the same instance stored in the array, so later edits through
            // the setters land in the list and are written by the next save().
            _Current = local;
            Log.d(TAG, _Objects.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return local;
    }

    public static int getMethod() {
        // optInt gives 0 when "method" is absent, which matches none of the METHOD constants.
        return _Current.optInt("method");
    }

    public static String getMethodName() {
        switch (_Current.optInt("method")) {
            case METHOD_SMS:
                return "register_by_sms";
            case METHOD_IMAGE_LICENSE_AND_TECH_PASSP:
                return "register_img_license_and_tech_passport";
            case METHOD_ALL_DATA:
                return "register_all_data";
        }
        // Reached for 0, meaning no method stored, and for any other unknown code.
        return "not_defined";
    }

    public static boolean isRegistered() {
        // false when the flag has never been set.
        return getWork().optBoolean(REGISTERED);
    }

    public static void setRegistered(boolean registered) {
        try {
            // The status reset, flag and timestamp are all written before the single save(), so
            // they persist together; getTime reads STATUS_TIME back.
            setStatus("0");
            getWork().put(REGISTERED, registered);
            getWork().put(STATUS_TIME, System.currentTimeMillis());

            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not saved here; it persists only with the next save().
     */
    public static void setMessage(String msg) {
        try {
            getWork().put(MESSAGE, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setFinalMessage(String msg) {
        try {
            getWork().put(FINAL_MESSAGE, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getPhone() {
        return _Current.optString("phone");
    }

    public static String getFinalMessage() {
        return getWork().optString(FINAL_MESSAGE);
    }

    public static String getMessage() {
        return getWork().optString(MESSAGE);
    }

    /**
     * Counts one each for name, family and patronymic, every key of "license" except date_end,
     * every key of "car", the phone if it contains no underscore, and the license photo. The tech
     * passport photo counts only for METHOD_IMAGE_LICENSE_AND_TECH_PASSP. Keys such as method,
     * work and status add nothing. Example: method 1 with 7 counted gives 7/14*100+0.5 = 50.5,
     * which becomes 50. Nothing caps the result, so it can exceed 100.
     */
    public static int getPercent() {

        double count = 0;

        Iterator<String> keys = _Current.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "name":
                case "family":
                case "patronymic":
                    ++count;
                    break;

                case "license":
                    JSONObject license = _Current.optJSONObject(key);
                    if (license != null) {
                        count += license.length();
                        if (license.has("date_end"))
                            count -= 1;

                    }
                    break;
                case "car":
                    JSONObject car = _Current.optJSONObject(key);
                    if (car != null) {
                        count += car.length();
                    }
                    break;
                case "phone":
                    // The "_" default only applies to a non-string value here, since the key is
                    // known to exist.
                    if (!_Current.optString("phone", "_").contains("_"))
                        ++count;
                    break;
                default:
            }
        }


        // The photo file name is the part of the constant before its first dot, plus the record id
        // and ".jpg", so each record has its own photo files.
        String photo_name = MyFile.IMAGE_LICENSE_PHOTO.split("\\.")[0];
        if (MyFile.isPhotoExists(photo_name + getCurrentId() + ".jpg"))
            ++count;

        if (getMethod() == METHOD_IMAGE_LICENSE_AND_TECH_PASSP) {
            photo_name = MyFile.IMAGE_TECH_PASSPORT_PHOTO.split("\\.")[0];
            if (MyFile.isPhotoExists(photo_name + getCurrentId() + ".jpg"))
                ++count;
        }

        // Method 0 also falls into the 3-field total. Example: method 2 with phone, license photo
        // and tech passport photo gives 3/3, which is 100.
        _CountFields = getMethod() == METHOD_ALL_DATA ? 14D : 3D;
        // Adding 0.5 before the int cast rounds half up for non-negative values.
        return (int) ((count / _CountFields) * 100 + 0.5);
    }

    /**
     * img always gets the license photo. Method 0 or METHOD_ALL_DATA adds both passport pages,
     * METHOD_IMAGE_LICENSE_AND_TECH_PASSP adds the tech passport, and METHOD_SMS sends only the
     * license.
     */
    public static String getObjectString() {
        JSONObject img = new JSONObject();
        try {
            String photo_name = MyFile.IMAGE_LICENSE_PHOTO.split("\\.")[0];
            String license_b64 = MyFile.getPhotoBase64(photo_name + getCurrentId() + ".jpg");
            img.put("license", license_b64);

            switch (_Current.optInt("method")) {
                case 0:
                case METHOD_ALL_DATA:
                    photo_name = MyFile.IMAGE_PASSPORT_1_PHOTO.split("\\.")[0];
                    String passport1_b64 = MyFile.getPhotoBase64(photo_name + getCurrentId() + ".jpg");
                    img.put("passport1", passport1_b64);

                    photo_name = MyFile.IMAGE_PASSPORT_2_PHOTO.split("\\.")[0];
                    String passport2_b64 = MyFile.getPhotoBase64(photo_name + getCurrentId() + ".jpg");
                    img.put("passport2", passport2_b64);
                    break;
                case METHOD_IMAGE_LICENSE_AND_TECH_PASSP:
                    photo_name = MyFile.IMAGE_TECH_PASSPORT_PHOTO.split("\\.")[0];
                    String tech_passport_b64 = MyFile.getPhotoBase64(photo_name + getCurrentId() + ".jpg");
                    img.put("tech_passport", tech_passport_b64);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            final String jobject_string = _Current.toString();

            Log.d(TAG, "JO to send : " + jobject_string);

            // Copying through a string round trip keeps the id, country, agent and img additions
            // and the removal of "work" off _Current and the stored list.
            JSONObject jObject = new JSONObject(jobject_string);
            // The work id is sent as a top-level string "id".
            String id = jObject.optJSONObject("work").optString("id");
            jObject.put("id", id);

            String country = MyVar.country.get();
            // Defaults to "kg" and writes it back to MyVar.country so later calls see the same
            // value.
            if (TextUtils.isEmpty(country)) {
                country = "kg";
                MyVar.country.set(country);
            }

            jObject.put("country", country);
            jObject.remove("work");

            
            // Filled from MyConfig.getPhone() only when the record has no agent of its own.
            if (TextUtils.isEmpty(jObject.optString("agent"))) {
                jObject.put("agent", MyConfig.getPhone());
            }

            jObject.put("img", img);


            return jObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // null means building the copy failed.
        return null;
    }

    public static String getCurrentId() {
        return getWork().optString("id");
    }

    /**
     * Matches records by work.id. From KitKat on, JSONArray.remove exists, so the first match is
     * removed in place and the method returns. Below that, the array is rebuilt from the
     * non-matching records, which drops every match. _Current is not changed even when it is the
     * deleted record.
     */
    public static void delete(JSONObject jobject) {

        JSONObject work = jobject.optJSONObject("work");

        JSONArray newJSONArray = new JSONArray();
        if (work != null) {

            String deletedObjectId = work.optString("id");

            if (deletedObjectId != null) {

                for (int i = 0; i < _Objects.length(); i++) {

                    JSONObject obj = _Objects.optJSONObject(i);

                    if (obj != null) {

                        JSONObject currentWork = obj.optJSONObject("work");
                        // Records without "work" compare as "", so they are kept unless the
                        // deleted id is empty.
                        String currentObjectId = currentWork != null ? currentWork.optString("id") : "";

                        if (!deletedObjectId.equals(currentObjectId)) {
                            newJSONArray.put(obj);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                _Objects.remove(i);
                                save();
                                return;
                            }
                        }
                    }
                }
                //При alternative method удаление имел место
                _Objects = newJSONArray;
                save();
            }
        }
    }

    /**
     * Creates and attaches an empty "work" object when it is missing, so callers can put into the
     * returned object and have the change land in _Current.
     */
    public static JSONObject getWork() {
        JSONObject work = _Current.optJSONObject("work");
        if (work == null) {
            work = new JSONObject();
            try {
                _Current.put("work", work);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return work;
    }

    /**
     * Top-level string field; not saved here, and setRegistered resets it to "0".
     */
    public static void setStatus(String status) {
        try {
            _Current.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Falls back to the current time when no status time is stored, that is before setRegistered
     * has run on this record.
     */
    public static long getTime() {
        JSONObject work = getWork();
        return work.optLong(STATUS_TIME, System.currentTimeMillis());
    }

    public static class Parser {

        /**
         * Three lines: phone, family, name; missing keys give empty lines.
         */
        public static String getName(JSONObject jobject) {
            return String.format("%s\n%s\n%s", jobject.optString("phone"), jobject.optString("family"), jobject.optString("name"));
        }

    }


    /**
     * Tags split on dots; paths deeper than two parts are ignored. A missing top-level key
     * unchecks the box, while a missing outer object leaves it unchanged.
     */
    public static void setCheckedFromObject(CheckBox cb) {
        Object _Tag = cb.getTag();
        if (_Tag == null) return;

        String tags[] = _Tag.toString().split("\\.");

        if (tags.length == 1) {
            //Top level
            cb.setChecked(_Current.optBoolean(tags[0]));
        } else if (tags.length == 2) {
            //Inner
            JSONObject inner = _Current.optJSONObject(tags[0]);
            if (inner != null) {
                cb.setChecked(inner.optBoolean(tags[1]));
            }
        }
    }

    /**
     * Empty or missing values leave the view's existing text in place.
     */
    public static void setTextFromObject(TextView tv) {
        Object _Tag = tv.getTag();
        if (_Tag == null) return;

        String tags[] = _Tag.toString().split("\\.");

        if (tags.length == 1) {
            //Top level
            String value = _Current.optString(tags[0]);
            if (!TextUtils.isEmpty(value))
                tv.setText(value);
        } else if (tags.length == 2) {
            //Inner
            JSONObject inner = _Current.optJSONObject(tags[0]);
            if (inner != null) {
                String value = inner.optString(tags[1]);
                if (!TextUtils.isEmpty(value))
                    tv.setText(value);
            }
        }
    }

    /**
     * REFRESH_PERCENT is posted only when the field was empty before, so editing an already filled
     * field does not trigger a recount; the value is stored even when it is empty.
     */
    public static void setText(TextView tv, String value) {
        try {
            Object _Tag = tv.getTag();
            if (_Tag == null) return;

            String tags[] = _Tag.toString().split("\\.");

            if (tags.length == 1) {
                //Top level
                final String v = _Current.optString(tags[0]);
                if (TextUtils.isEmpty(v))
                    MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);

                _Current.put(tags[0], value);

            } else if (tags.length == 2) {
                //Inner
                JSONObject jobject = _Current.optJSONObject(tags[0]);

                //EXIST validate
                if (jobject != null) {
                    if (TextUtils.isEmpty(jobject.optString(tags[1])))
                        MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
                    jobject.put(tags[1], value);
                } else {
                    // Creates the outer object holding just this one key; this always counts as
                    // newly filled.
                    _Current.put(tags[0], new JSONObject().put(tags[1], value));
                    MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value under the same tag path as setText but posts no refresh event.
     */
    public static void setBoolean(TextView tv, Boolean value) {
        try {
            Object _Tag = tv.getTag();
            if (_Tag == null) return;

            String tags[] = _Tag.toString().split("\\.");

            if (tags.length == 1) {
                //Top level
                _Current.put(tags[0], value);
            } else if (tags.length == 2) {
                //Inner
                JSONObject jobject = _Current.optJSONObject(tags[0]);

                //EXIST validate
                if (jobject != null) {
                    jobject.put(tags[1], value);
                } else {
                    _Current.put(tags[0], new JSONObject().put(tags[1], value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes and posts only when the stored value is non-empty as a string; booleans read as
     * "true" or "false", so they are removed too.
     */
    public static void remove(TextView tv) {

        Object _Tag = tv.getTag();
        if (_Tag == null) return;

        String tags[] = _Tag.toString().split("\\.");

        if (tags.length == 1) {
            //Top level
            if (!TextUtils.isEmpty(_Current.optString(tags[0]))) {
                _Current.remove(tags[0]);
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
            }
        } else if (tags.length == 2) {
            //Inner
            JSONObject jobject = _Current.optJSONObject(tags[0]);
            if (jobject != null && !TextUtils.isEmpty(jobject.optString(tags[1]))) {
                jobject.remove(tags[1]);
                MyEvent.postEventSticky(MyEvent.REFRESH_PERCENT);
            }
        }
    }
}
