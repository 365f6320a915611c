/*
 * Formats dates and time spans as short Russian-labelled or colon-separated strings. Every span
 * method works the same way: it takes a millisecond difference, truncates it to whole seconds,
 * peels off seconds and minutes with % 60 and leaves the rest as hours, so hours never wrap into
 * days. Where no second time is given, the difference is measured against the device clock.
 */
package kg.yandex.taxiregistration.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDate {

    public static final SimpleDateFormat _DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat _DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Seconds are added only while hours are zero and minutes are under two. For 75 s this gives
     * min 1 and sec 15, so the text is "1мин. :15сек. назад". At 3 min only "3мин. " plus the
     * suffix remains.
     */
    public static String elepsedTimeString(Date pDate) {
        StringBuilder str = new StringBuilder("");
        long diff = (new Date().getTime() - pDate.getTime()) / 1000;
        long sec = (diff % 60);
        diff /= 60;
        long min = diff % 60;
        diff /= 60;
        long hour = diff;
        if (hour > 0) {
            str.append(hour + "час. ");
        }
        if (min > 0) {
            str.append(min + "мин. ");
        }
        if (hour == 0 && min < 2) {
            str.append((min > 0 ? ":" : "") + sec + "сек." );
        }
        return str.toString() + " назад";
    }

    /**
     * Unlike the one-argument form, seconds are always appended; pDate1 is the start and pDate2
     * the end, both in milliseconds.
     */
    public static String elepsedTimeString(long pDate1, long pDate2) {
        StringBuilder str = new StringBuilder("");
        long diff = (pDate2 - pDate1) / 1000;
        long sec = (diff % 60);
        diff /= 60;
        long min = diff % 60;
        diff /= 60;
        long hour = diff;
        if (hour > 0) {
            str.append(hour + "час. ");
        }
        if (min > 0) {
            str.append(min + "мин. ");
        }
            str.append((min > 0 ? ":" : "") + sec + "сек." );
        return "Рассмотрение в течении : " + str.toString() ;
    }


    /**
     * Has no zero padding and always shows minutes: -65000 ms gives "-1:5", and 3725000 ms gives
     * "1:2:5".
     */
    public static String gapTimeString( Long gap ) {
        long diff = Math.abs( gap ) / 1000;
        long sec = (diff % 60);
        diff /= 60;
        long min = diff % 60;
        diff /= 60;
        long hour = diff;
        return  ( gap < 0 ? "-" : "" ) + ( ( hour > 0 ) ? hour + ":" : "" ) +
                min + ":" + sec;
    }

    /**
     * Shows the time since pTimeLong zero-padded, with a leading "-" for a future time: 3725 s ago
     * gives "01:02:05" and 65 s ago gives "01:05". The sign is checked after truncation, so less
     * than one second ahead shows as "00:00".
     */
    public static String elepsedTimeString2Calc( Long pTimeLong ) {
        StringBuilder str = new StringBuilder("");
        long diff = (System.currentTimeMillis() - pTimeLong) / 1000;
        if (diff < 0) {
            str.append("-");
            diff = Math.abs(diff);
        }
        long sec = (diff % 60);
        diff /= 60;
        long min = diff % 60;
        diff /= 60;
        long hour = diff;
        if (hour > 0) {
            str.append("" + lpad2(hour));
        }
        str.append((hour > 0 ? ":" : "") + lpad2(min) );
        str.append(":" + lpad2(sec) );
        return str.toString();
    }

    /**
     * Uses the same layout as elepsedTimeString2Calc, but for a ready-made duration in
     * milliseconds rather than one measured from now.
     */
    public static String CalcGapToString(Long pTimeLong) {
        StringBuilder str = new StringBuilder("");
        long diff = (pTimeLong) / 1000;
        if (diff < 0) {
            str.append("-");
            diff = Math.abs(diff);
        }
        long sec = (diff % 60);
        diff /= 60;
        long min = diff % 60;
        diff /= 60;
        long hour = diff;
        if (hour > 0) {
            str.append("" + lpad2(hour));
        }
        str.append((hour > 0 ? ":" : "") + lpad2(min) );
        str.append(":" + lpad2(sec) );
        return str.toString();

    }
    /**
     * Only single-digit values get a leading zero; 100 hours stays "100". Callers pass values that
     * are already non-negative.
     */
    public static String lpad2( long value ){
        return (value < 10 ? "0" : "") +  value;
    }
}
