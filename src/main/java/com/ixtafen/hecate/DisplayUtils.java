package com.ixtafen.hecate;

import android.content.Context;

import java.io.Closeable;
import java.math.BigInteger;
import java.util.Calendar;

import me.solvino.common.function.CloseUtils;
import me.solvino.common.function.DisplayKt;
import me.solvino.common.function.algorithm.a.c;

final class DisplayUtils {

    /**
     * Today as month * 100 + day, e.g. 9 September gives 909.
     */
    static int getMonthDay() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    static int getScreenWidth(Context context) {
        return DisplayKt.getScreenWidth(context);
    }

    static boolean isLargeScreen(Context context) {
        return DisplayKt.isLargeScreen(context);
    }

    static void closeQuietly(Closeable... closeables) {
        CloseUtils.closeQuietly(closeables);
    }

    /**
     * The MD5 of the url in hex, a file name that any url maps to.
     */
    static String toFileName(String url) {
        return new BigInteger(1, c.a("MD5", url.getBytes())).toString(16);
    }
}
