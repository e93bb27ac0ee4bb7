/*
 * Checks how the language is picked while none is stored: the default locale's language if the app
 * supports it, else English. German is supported and picks mde; Japanese is not, so the name falls
 * back to men even though mja is filled. A stored saved_lang then wins over the locale.
 */
package com.soltato.seville.helpers;

import com.soltato.seville.db.ListMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {

    @Test
    public void systemLanguageIfSupportedElseEnglishUntilOneIsSaved() {
        ListMenu museums = new ListMenu();
        museums.men = "Museums";
        museums.mde = "Museen";
        museums.mja = "博物館";

        Locale.setDefault(Locale.GERMAN);
        assertEquals("de", AppLanguage.getSavedLanguage());
        assertEquals("Museen", ListMenu.getLocalizedName(museums));
        Locale.setDefault(Locale.JAPANESE);
        assertEquals("en", AppLanguage.getSavedLanguage());
        assertEquals("Museums", ListMenu.getLocalizedName(museums));

        Preferences.setString("saved_lang", "pt");
        assertEquals("pt", AppLanguage.getSavedLanguage());
    }
}
