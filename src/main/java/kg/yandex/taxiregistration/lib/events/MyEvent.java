/*
 * Names the events receivers subscribe to, compared as plain strings and posted through the
 * inherited postEvent.
 */
package kg.yandex.taxiregistration.lib.events;

/**
 * Event names are matched as plain strings. ONE_SECOND comes from MyApp's ticker.
 */
public class MyEvent extends EventBus {
    /**
     * Posted once per second by MyApp's ticker thread, the same loop that schedules the server
     * ping.
     */
    public final static String ONE_SECOND = "ONE_SECOND";
    public final static String SMS_CODE_RECEIVED = "SMS_CODE_RECEIVED";
    public final static String REFRESH_PERCENT = "REFRESH_PERCENT";
    public final static String SET_MAIN_MODE = "SET_MAIN_MODE";
    public final static String SET_ADS_MODE = "SET_ADS_MODE";
    public final static String REFRESH_PERCENT_ON_FRAGMENTS = "REFRESH_PERCENT_ON_FRAGMENTS";
    public final static String REFRESH_MESSAGE = "REFRESH_MESSAGE";
    public final static String REFRESH_IMG = "REFRESH_IMG";
    public final static String RESPONSE_CODE = "RESPONSE_CODE";
    public final static String START_TEXT = "START_TEXT";
    public final static String NEED_UPDATE = "NEED_UPDATE";
}
