/*
 * Keeps the server's numeric meta code in _Code; the message is read through getMessage.
 */
package kg.yandex.taxiregistration.lib.network;

/**
 * A non-SUCCESS reply of the server: its meta code and message.
 */
public class MyError extends Exception {

    public final int _Code;

    public MyError(int pCode, String pMessage) {
        super(pMessage);
        _Code = pCode;
    }
}
