/*
 * Maps the device's preferred locale to a fixed language index, falling back to 2, the index for
 * English. On Android N and later it walks the user's locale list in priority order and takes the
 * first locale whose language is known. Older versions check only the single configured locale.
 */
package com.cyroren.nodraw3d.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LanguageUtil {
    public static int getLanguageIndex(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                Locale locale = localeList.get(i);
                int idx = languageIndexOf(locale);
                if(idx == -1) continue;
                return idx;
            }
            return 2;
        } else {
            int idx = languageIndexOf(context.getResources().getConfiguration().locale);
            if(idx == -1) return 2;
            return idx;
        }
    }

    /**
     * Chinese is split by country: zh-CN gives 1 and any other region, such as zh-TW, gives 0.
     * Unknown languages give -1 so the caller can try the next locale.
     */
    private static int languageIndexOf(final Locale locale) {
        String langCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        if (langCode.equals(new Locale("zh").getLanguage())) {
            return countryCode.equalsIgnoreCase("CN") ? 1 : 0;
        }
        if (langCode.equals(new Locale("en").getLanguage()))
            return 2;
        if (langCode.equals(new Locale("ko").getLanguage()))
            return 3;
        if (langCode.equals(new Locale("de").getLanguage()))
            return 4;
        if (langCode.equals(new Locale("es").getLanguage()))
            return 5;
        if (langCode.equals(new Locale("fr").getLanguage()))
            return 6;
        if (langCode.equals(new Locale("it").getLanguage()))
            return 7;
        if (langCode.equals(new Locale("ja").getLanguage()))
            return 8;
        if (langCode.equals(new Locale("pt").getLanguage()))
            return 9;
        if (langCode.equals(new Locale("ro").getLanguage()))
            return 10;
        if (langCode.equals(new Locale("ru").getLanguage()))
            return 11;
        if (langCode.equals(new Locale("uk").getLanguage()))
            return 12;
        return -1;
    }
}
