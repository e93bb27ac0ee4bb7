/*
 * Derives file names, download URLs and the package id from the active app id stored under
 * "active_app_id" in Preferences. Every getter reads that preference on each call, so switching
 * the active id changes all later results. Most getters pass the id through encodeId, which swaps
 * each decimal digit for a letter of digitMap. The two offline-map names use the raw id instead,
 * and database files sit in the folder stored under "db_folder".
 */
package com.soltato.seville.helpers;

import java.io.File;

public final class AppPaths
{
    /**
     * Index i holds the letter for digit i, so all ten entries are needed; id "40" becomes "ka",
     * and getPicsZipName then returns "picska.zip".
     */
    private static final char[] digitMap = new char[]{'a', 'c', 'e', 'h', 'k', 's', 't', 'w', 'x', 'z'};

    public static String getPicsZipName()
    {
        return "pics" + encodeId(Preferences.getString2("active_app_id", "")) + ".zip";
    }

    public static String getBigPicsZipName()
    {
        return "bigpics" + encodeId(Preferences.getString2("active_app_id", "")) + ".zip";
    }

    public static String getGraphZipName()
    {
        return "graph" + encodeId(Preferences.getString2("active_app_id", "")) + ".zip";
    }

    public static String getActiveAppId()
    {
        return Preferences.getString2("active_app_id", "");
    }

    public static String getSqliteFileName()
    {
        return encodeId(Preferences.getString2("active_app_id", "")) + ".sqlite";
    }

    private static String getDbFileName(String appId)
    {
        return encodeId(appId) + ".sqlite";
    }

    public static String getMapboxFileName(String appId)
    {
        return encodeId(appId) + ".mapbox";
    }

    public static File getActiveDbFile()
    {
        // If no "db_folder" is saved, the parent is null and File treats the file name alone as a
        // relative path.
        File dbFile = new File(Preferences.getString2("db_folder", null), getSqliteFileName());
        new StringBuilder("DB file: ").append(dbFile.getAbsolutePath());
        return dbFile;
    }

    public static File getDbFile(String appId)
    {
        new StringBuilder("getDbFolder: ").append(Preferences.getString2("db_folder", null));
        new StringBuilder("getDbName: ").append(getDbFileName(appId));
        File dbFile = new File(Preferences.getString2("db_folder", null), getDbFileName(appId));
        new StringBuilder("DB file: ").append(dbFile.getAbsolutePath());
        return dbFile;
    }

    public static String getActiveMapboxName()
    {
        return encodeId(Preferences.getString2("active_app_id", "")) + ".mapbox";
    }

    public static String getOfflineMapGhName()
    {
        // Uses the raw id rather than encodeId, so id "40" gives "offlineMap40-gh".
        return "offlineMap" + Preferences.getString2("active_app_id", "") + "-gh";
    }

    public static String getOfflineMapName(String id)
    {
        return "offlineMap" + id + "-gh";
    }

    public static String getJsonFileName()
    {
        return encodeId(Preferences.getString2("active_app_id", "")) + ".json";
    }

    public static String getBaseUrl()
    {
        return "http://files.tile-server.example/calls/GetBase?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getMapboxUrl()
    {
        return "http://files.tile-server.example/calls/GetMapbox?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getImg204Url()
    {
        return "http://files.tile-server.example/calls/GetImg204?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getImg600Url()
    {
        return "http://files.tile-server.example/calls/GetImg600?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getJsonUrl()
    {
        return "http://files.tile-server.example/calls/GetJson?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getDatesBuildUrl()
    {
        return "http://files.tile-server.example/calls/getdatesbuild?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getV4Url()
    {
        return "http://files.tile-server.example/calls/GetV4?id=" + encodeId(Preferences.getString2("active_app_id", ""));
    }

    /**
     * Read by getAppPackage; BillingManager takes its product id from getAppPackage, so this flag
     * has to be set before a BillingManager is built.
     */
    public static boolean isPro = false;
    public static int mapVersion = 813;

    // Maps each digit of the id to a letter from digitMap.
    public static String encodeId(String id)
    {
        String encodedId = "";
        for (char sym: id.toCharArray())
        {
            try
            {
                // A character that is not a digit makes parseInt throw NumberFormatException,
                // which is rethrown unchecked, so an id containing letters or signs aborts every
                // getter that encodes it.
                int num = Integer.parseInt(String.valueOf(sym));
                encodedId += digitMap[num];
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return encodedId;
    }

    public static String getAppPackage()
    {
        if (isPro)
            return "com.soltato.pro";

        // Non-pro builds get a package name per app, e.g. id "12" gives "com.soltato.ce".
        return "com.soltato." + encodeId(Preferences.getString2("active_app_id", ""));
    }

    public static String getRegionsFileName(String lang)
    {
        // Accepts the same seven codes as AppLanguage.SUPPORTED_LANGS. Any other code, such as
        // "ja", falls back to the English file, and a null lang throws.
        if (lang.equals("ru") || lang.equals("en") || lang.equals("de") || lang.equals("pt") || lang.equals("it") || lang.equals("fr") || lang.equals("es"))
        {
            return "regions_" + lang + ".json";
        }

        return "regions_en.json";
    }

    public static String identity(String in)
    {
        return in;
    }
}
