/*
 * Holds one list_menu row with a name column for each language and picks the name that matches the
 * saved app language.
 */
package com.soltato.seville.db;

import com.soltato.seville.helpers.AppLanguage;

public final class ListMenu {

    public int id;
    public String mid;
    public String mru;
    public String men;
    public String mde;
    public String mfr;
    public String mit;
    public String mpt;
    public String mes;
    public String mja;
    public String mko;
    public String mzh;
    public Integer primmid;
    public Integer tid;


    /**
     * Maps ru, de, fr, es, it and pt to their own columns; any other code, including ja, ko and
     * zh, falls back to men. The result is null when the chosen column is NULL.
     */
    public static String getLocalizedName(ListMenu listMenu) {
        String lang = AppLanguage.getSavedLanguage();
        if (lang.equals("ru")) {
            return listMenu.mru;

        } else if (lang.equals("de")) {
            return listMenu.mde;

        } else if (lang.equals("fr")) {
            return listMenu.mfr;

        } else if (lang.equals("es")) {
            return listMenu.mes;

        } else if (lang.equals("it")) {
            return listMenu.mit;

        } else if (lang.equals("pt")) {
            return listMenu.mpt;
        }

        return listMenu.men;
    }
}
