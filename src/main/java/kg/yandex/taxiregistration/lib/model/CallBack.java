/*
 * Single-method generic callback that delivers one result value.
 */
package kg.yandex.taxiregistration.lib.model;

public interface CallBack<T> {

    void onReady(T v);
}
