/*
 * Stores and loads the app's model lists as JSON files in the app's private files folder, one file
 * per enum constant, named after it. save writes JSON objects as their text and any other data
 * through Gson, holding a shared lock, and overwrites the file. get parses either a given reply
 * string or the stored file into a list of Ad or AdGroup. It returns null on empty input or any
 * failure.
 */
package kg.yandex.taxiregistration.lib.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import kg.yandex.taxiregistration.lib.conf.MyApp;

import org.json.JSONArray;
import org.json.JSONObject;

public enum MyModel {
    ADS,
    AD_GROUPS;

    /**
     * This is read when the enum class initializes, so MyApp._Instance must already be set by
     * then.
     */
    private static final File DATA_FOLDER = MyApp._Instance.getFilesDir();
    private static final Charset MODEL_CHARSET = Charset.forName("UTF-8");
    /**
     * Both constants share one lock, so saves to different files also run one at a time.
     */
    private static ReentrantLock lock = new ReentrantLock();

    public void save(Object pData) throws Exception {
        lock.lock();

        // Null data writes nothing, so an existing file keeps its content.
        if (pData == null) {
            lock.unlock();
            return;
        }

        try {
            if (pData instanceof JSONArray || pData instanceof JSONObject) {
                writeToFile(pData.toString().getBytes(MODEL_CHARSET));
            } else {
                String s = new Gson().toJson(pData);
                writeToFile(s.getBytes(MODEL_CHARSET));
            }
        } finally {
            lock.unlock();
        }
    }

    public Object get() {
        return get(null);
    }

    public Object get(String pReply) {

        String result = null;

        try {

            // A null or empty reply means reading the stored file; a missing or empty file leaves
            // result null, and get returns null.
            if (TextUtils.isEmpty(pReply)) {
                File f = new File(DATA_FOLDER, getFileName());

                if (f.exists() && f.length() > 0) {
                    result = readString(f);
                }
            } else {
                result = pReply;
            }

            if (!TextUtils.isEmpty(result)) {
                switch (this) {
                    case ADS:
                        return new Gson().fromJson(result, new TypeToken<ArrayList<Ad>>() {
                        }.getType());
                    case AD_GROUPS:
                        return new Gson().fromJson(result, new TypeToken<ArrayList<AdGroup>>() {
                        }.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void writeToFile(byte[] pData) throws Exception {
        // false opens the file in overwrite mode, so each save replaces the whole content.
        FileOutputStream os = new FileOutputStream(new File(DATA_FOLDER, getFileName()), false);
        try {
            os.write(pData);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * Every branch returns the constant's name, so ADS is stored in the file "ADS".
     */
    private String getFileName() {

        switch (this) {
            case ADS:
                return this.name();
            case AD_GROUPS:
                return this.name();
        }

        return this.name();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes; the stream is not
     * closed here.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    public static String readString(File pFile) throws IOException {

        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(pFile), MODEL_CHARSET));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // Each line gets a trailing newline, so the returned text ends with one even when the
            // file does not.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } finally {
            br.close();
        }
        return sb.toString();
    }
}
