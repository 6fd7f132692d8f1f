package com.obnedor.utcicrm.helper;

import java.util.Date;
import java.util.TimeZone;

/**
 * The server's SOAP namespace and the clock helpers the screens use to stamp their records.
 */
public class Utilities {

    /** The prefix of every SOAP action. */
    public static final String NAMESPACE = "Synergy.ICRM/";

    public String getNameSpace() {
        return NAMESPACE;
    }

    /** Now, as a date whose local fields read the GMT time of day. */
    public static Date getGMTDate() {
        long now = System.currentTimeMillis();
        return new Date(now - TimeZone.getDefault().getOffset(now));
    }

    public static Date addMinutesToDate(long minutes, Date date) {
        return new Date(date.getTime() + minutes * 60000L);
    }
}
