package com.brivolio.clientapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * User texts: the downloaded language pack of the selected language when it holds the key, else the
 * app's own string. A pack is a JSON object from key to text, kept in its own preferences file.
 * getInstance may run before the activity is attached (field initializers, before
 * super.onCreate), so the context is only touched when a method needs it.
 */
public class ResourceMng
{
    private static final String NO_LANGUAGE = "NO_L";

    private static ResourceMng mInstance = null;
    private Context mContext;
    private SharedPreferences mLanguagePrefs = null;
    private JsonObject mPack = null;
    private boolean mPackLoaded = false;

    private ResourceMng(Context context)
    {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; its application context is taken at first use.
     */
    public static synchronized ResourceMng getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new ResourceMng(context);
        }
        return mInstance;
    }

    public String GetString(int resId, String key)
    {
        JsonObject pack = GetPack();
        if (pack != null)
        {
            JsonElement text = pack.get(key);
            if (text != null && text.isJsonPrimitive())
            {
                return text.getAsString();
            }
        }
        return GetContext().getString(resId);
    }

    public synchronized String GetSelectedLanguageCode()
    {
        return GetPrefs().getString("selected_language_code", NO_LANGUAGE);
    }

    public synchronized void SaveSelectedLanguage(String code, String name, int id, String version, String url)
    {
        GetPrefs().edit()
                .putString("selected_language_code", code)
                .putString("selected_language_name", name)
                .putInt("selected_language_id", id)
                .putString("selected_language_version", version)
                .putString("selected_language_url", url)
                .commit();
        mPackLoaded = false;
    }

    /**
     * Keeps the pack body for the language code; it is used when that language is selected.
     */
    public synchronized void SaveLanguage(String code, String packBody)
    {
        GetPrefs().edit().putString("language_" + code, packBody).commit();
        mPackLoaded = false;
    }

    private synchronized JsonObject GetPack()
    {
        if (!mPackLoaded)
        {
            mPack = null;
            String body = GetPrefs().getString("language_" + GetSelectedLanguageCode(), null);
            if (body != null)
            {
                try
                {
                    mPack = new Gson().fromJson(body, JsonObject.class);
                }
                catch (Exception e)
                {
                    // A pack that is not a JSON object is ignored; the app's own texts show.
                }
            }
            mPackLoaded = true;
        }
        return mPack;
    }

    private synchronized Context GetContext()
    {
        Context appContext = mContext.getApplicationContext();
        if (appContext != null)
        {
            mContext = appContext;
        }
        return mContext;
    }

    private synchronized SharedPreferences GetPrefs()
    {
        if (mLanguagePrefs == null)
        {
            mLanguagePrefs = GetContext().getSharedPreferences("LanguageFile", Context.MODE_PRIVATE);
        }
        return mLanguagePrefs;
    }
}
