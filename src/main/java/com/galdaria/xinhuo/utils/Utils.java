/*
 * Decides from a time string whether an expiry has passed.
 */
package com.galdaria.xinhuo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utils {
    /** 1 when the "yyyy-MM-dd HH:mm:ss" time has passed or can't be read, else 0. */
    public static int g(String expire) {
        try {
            // The string is parsed in the default time zone with a new formatter on each call, and
            // a time equal to now also yields 1.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expire).after(new Date()) ? 0 : 1;
        } catch (ParseException e) {
            return 1;
        }
    }
}
