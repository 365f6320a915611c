/*
 * Computes MD5 digests of files or of UTF-8 text and renders them as lowercase hex. Each
 * getMD5Checksum overload hex-encodes the bytes from the matching createChecksum. The text version
 * catches errors and returns a fixed fallback string, while the file version lets exceptions reach
 * the caller.
 */
package kg.yandex.taxiregistration.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyMD5 {


    public static void main(String args[]) {
    }

    //this method gets the md5 checksum of a file.
    //File file - the file to get the checksum of.
    //returns a string version of the md5 checksum.
    public static String getMD5Checksum(File file) throws Exception {
        byte[] b = createChecksum(file);
        String result = "";

        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
            // zero: byte 0x0a gives 266, "10a", then "0a". A 16-byte digest yields 32 characters.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    public static String getMD5Checksum(String text) {
        try {
            byte[] b = createChecksum(text);
            String result = "";

            for (int i = 0; i < b.length; i++) {
                result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "-1sdjkcblsjdc";
    }

    public static byte[] createChecksum(File file) throws Exception {
        // Reads in 1 MiB chunks until read returns -1; a read of zero bytes adds nothing to the
        // digest.
        InputStream fis = new FileInputStream(file);

        byte[] buffer = new byte[1024 * 1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    private static byte[] createChecksum(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest complete = MessageDigest.getInstance("MD5");
        // Encoding as UTF-8 makes the digest independent of the device's default charset.
        return complete.digest(text.getBytes("UTF-8"));
    }
}
