/*
 * Picks the language code to use: the "saved_lang" preference if it is non-empty, else the device
 * language when it is in SUPPORTED_LANGS, else "en", so a device set to "ja" gets "en".
 */
package com.soltato.seville.helpers;

import java.util.Locale;

public final class AppLanguage
{
    private static final String[] SUPPORTED_LANGS = new String[] {"en", "de", "ru", "fr", "es", "pt", "it"};

    public static String getSavedLanguage()
    {
        String savedLang = Preferences.getString2("saved_lang", "");
        if (!savedLang.isEmpty())
            return savedLang;

        String systemLang = Locale.getDefault().getLanguage();
        for (String lang : SUPPORTED_LANGS)
        {
            if (lang.equals(systemLang))
                return lang;
        }

        return "en";
    }
}
