package com.ixtafen.hecate;

import android.content.Context;
import android.content.res.Configuration;

import java.io.Closeable;
import java.math.BigInteger;
import java.util.Calendar;

final class DisplayUtils {

    /**
     * Today as month * 100 + day, e.g. 9 September gives 909.
     */
    static int getMonthDay() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static void closeQuietly(Closeable... closeables) {
        me.solvino.common.function.CloseUtils.closeQuietly(closeables);
    }

    /**
     * The MD5 of the url in hex, a file name that any url maps to.
     */
    static String toFileName(String url) {
        return new BigInteger(1, me.solvino.common.function.algorithm.a.c.a("MD5", url.getBytes())).toString(16);
    }
}
