/*
 * Holds the JSON manifest of the active map, read from the app's internal files directory under
 * AppPaths.getJsonFileName(), and answers size, hash, image and bounds queries from it. The
 * constructor calls load, but saveJson only writes the file, so load must run again before new
 * content is seen. Each getter walks from root to "data" or "settings" and then to one section,
 * returning 0, null or true (missing) when root or a checked level is absent. downloadString
 * fetches text over HTTP and does not touch the stored manifest.
 */
package com.soltato.seville.helpers;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class MapManifest
{
    /**
     * Null when the file is absent or cannot be read as a JSON object; the getters then behave as
     * for an empty manifest.
     */
    private JsonObject root = null;
    private Context context;

    public MapManifest(Context context)
    {
        this.context = context;
        this.load();
    }

    public final void load()
    {
        File file = new File(this.context.getFilesDir(), AppPaths.getJsonFileName());
        try (FileReader reader = new FileReader(file))
        {
            new JsonParser();
            JsonElement element = JsonParser.parseReader(reader);

            if (element != null)
            {
                this.root = element.getAsJsonObject();
            }
        }
        catch (Exception e)
        {
            e.getMessage();
            // Any failure, including a missing file or a top-level value that is not an object,
            // discards the previously loaded manifest.
            this.root = null;
        }
    }

    public final boolean saveJson(String content)
    {
        // Empty content returns false and leaves the file as it is; otherwise the whole file is
        // replaced by the content's bytes in the platform default charset, which is UTF-8 on
        // Android.
        if (!content.isEmpty())
        {
            File file = new File(this.context.getFilesDir(), AppPaths.getJsonFileName());

            try
            {
                FileOutputStream stream = new FileOutputStream(file);
                stream.write(content.getBytes());
                stream.close();
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public final String getMapboxHash()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement mapboxElement = data.get("mapbox");
                if (mapboxElement != null)
                {
                    JsonArray mapboxes = mapboxElement.getAsJsonArray();
                    // Only the first mapbox entry is read, so the array must hold at least one
                    // element; getMapboxSize relies on the same rule.
                    JsonObject mapbox = mapboxes.get(0).getAsJsonObject();
                    JsonElement hash = mapbox.get("hash");
                    if (hash != null)
                    {
                        return hash.getAsString();
                    }
                }
            }
        }

        return null;
    }

    public final String downloadString(String url)
    {
        String result;

        try
        {
            // execute() blocks until the response arrives, so this must run off the main thread,
            // where Android rejects network calls.
            ResponseBody body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body();

            // The body text is returned whatever the HTTP status; a null body or any exception
            // yields an empty string, as does an empty response.
            if (body != null)
            {
                result = body.string();
            }
            else
            {
                result = "";
            }
        }
        catch (Exception e)
        {
            new StringBuilder("exception: ").append(e.getLocalizedMessage());
            return "";
        }

        return result;
    }

    public final long getSqlSize()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement sqlElement = data.get("sql");
                if (sqlElement != null)
                {
                    data = sqlElement.getAsJsonObject();
                    JsonElement size = data.get("size");
                    if (size != null)
                    {
                        // Expects data.sql to be an object with a numeric size, e.g.
                        // {"data":{"sql":{"size":1024}}} returns 1024.
                        return size.getAsLong();
                    }
                }
            }
        }

        return 0L;
    }

    public final long getMapboxSize()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement mapboxElement = data.get("mapbox");
                if (mapboxElement != null)
                {
                    JsonArray mapboxes = mapboxElement.getAsJsonArray();
                    JsonObject mapbox = mapboxes.get(0).getAsJsonObject();
                    JsonElement size = mapbox.get("size");
                    if (size != null)
                    {
                        return size.getAsLong();
                    }
                }
            }
        }

        return 0L;
    }

    public final long getMapsV4Size()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement mapsElement = data.get("maps");
                if (mapsElement != null)
                {
                    // Returns the size of the first entry whose type is "v4". Every entry checked
                    // before it needs a type field, and the matching entry needs a size.
                    for (JsonElement el : mapsElement.getAsJsonArray())
                    {
                        JsonObject obj = el.getAsJsonObject();
                        if (obj.get("type").getAsString().equals("v4"))
                        {
                            return obj.get("size").getAsLong();
                        }
                    }
                }
            }
        }

        return 0L;
    }

    public final long getImg690Size()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement sizeObject = data.get("images");
                if (sizeObject != null)
                {
                    data = sizeObject.getAsJsonObject();
                    sizeObject = data.get("img690");
                    JsonObject img690 = sizeObject.getAsJsonObject();

                    // An empty img690 object counts as absent and gives 0. When images exists,
                    // img690 must exist too, since getAsJsonObject is called on it without a
                    // check.
                    if (img690.size() > 0)
                    {
                        JsonElement size = img690.get("size");
                        return size.getAsLong();
                    }
                }
            }
        }

        return 0L;
    }

    public final long getImg204Size()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement sizeObject = data.get("images");
                if (sizeObject != null)
                {
                    data = sizeObject.getAsJsonObject();
                    sizeObject = data.get("img204");
                    JsonObject img204 = sizeObject.getAsJsonObject();

                    if (img204.size() > 0)
                    {
                        JsonElement size = img204.get("size");
                        return size.getAsLong();
                    }
                }
            }
        }

        return 0L;
    }

    /**
     * True unless data.images.img204 is an object with at least one member, so {} counts as
     * missing, and DownloadHelper then skips the small-image step. Agrees with getImg204Size,
     * which returns 0 on the same paths.
     */
    public final boolean isImg204Missing()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement sizeObject = data.get("images");
                if (sizeObject != null)
                {
                    data = sizeObject.getAsJsonObject();
                    sizeObject = data.get("img204");
                    JsonObject img204 = sizeObject.getAsJsonObject();

                    if (img204.size() > 0)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * The same test for img690, which lets DownloadHelper skip the large-image step.
     */
    public final boolean isImg690Missing()
    {
        if (this.root != null)
        {
            JsonElement dataElement = this.root.get("data");
            if (dataElement != null)
            {
                JsonObject data = dataElement.getAsJsonObject();
                JsonElement sizeObject = data.get("images");
                if (sizeObject != null)
                {
                    data = sizeObject.getAsJsonObject();
                    sizeObject = data.get("img690");
                    JsonObject img690 = sizeObject.getAsJsonObject();

                    if (img690.size() > 0)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the values lu, ld, rd and ru from settings.mapbounds, or null when settings or
     * mapbounds is absent; each of the four keys must be present and numeric.
     */
    public final HashMap<String, Double> getMapBounds()
    {
         if (this.root != null)
        {
            JsonElement settingsElement = this.root.get("settings");
            if (settingsElement != null)
            {
                JsonElement mapBoundsElement = settingsElement.getAsJsonObject().get("mapbounds");
                if (mapBoundsElement != null)
                {
                    HashMap<String, Double> mapBounds = new HashMap<>();
                    mapBounds.put("lu", mapBoundsElement.getAsJsonObject().get("lu").getAsDouble());
                    mapBounds.put("ld", mapBoundsElement.getAsJsonObject().get("ld").getAsDouble());
                    mapBounds.put("rd", mapBoundsElement.getAsJsonObject().get("rd").getAsDouble());
                    mapBounds.put("ru", mapBoundsElement.getAsJsonObject().get("ru").getAsDouble());

                    return mapBounds;
                }
            }
        }

        return null;
    }

}
