package kg.yandex.taxiregistration.lib.events;

/**
 * pName is the event name, e.g. MyEvent.ONE_SECOND.
 */
public interface EventReceiver <T> {
    public void onEvent (String pName, T pData);
}
