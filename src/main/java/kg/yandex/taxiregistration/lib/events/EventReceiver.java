package kg.yandex.taxiregistration.lib.events;

/**
 * str is the event name, e.g. MyEvent.ONE_SECOND.
 */
public interface EventReceiver <T> {
    public void onEvent (String str, T event);
}
