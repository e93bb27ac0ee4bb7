/*
 * Returns a context whose resources resolve in the given language; it also sets that language as
 * the JVM default locale, which affects every later Locale lookup.
 */
package com.soltato.seville.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper
{
    public static Context wrapContext(Context base, String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
