/*
 * Sends one request per Execute call: SetUrl and AddParam set it up first, then getResponse and
 * getResponseCode read the answer afterwards. Execute clears the previous answer, encodes the
 * params once, and puts them in the URL or the body depending on the method. The connection is
 * always disconnected, even when sending or reading throws. mParams is never cleared, so calling
 * Execute again on the same client sends the earlier params again.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Blocking HTTP client over HttpURLConnection. Params added with AddParam go into the query for a
 * GET and into a form body for a POST. Every request carries the app's version name in the
 * "App-Version" header; a 426 answer broadcasts com.brivolio.clientapp.APP_NEEDS_UPDATE.
 */
public class RestClient
{
    /**
     * Used as both the connect timeout and the read timeout, so each limit is 15 seconds on its
     * own.
     */
    private static final int TIMEOUT_MS = 15000;

    private Context mContext;
    private String mUrl = "";
    /**
     * Name and value pairs, sent in the order they were added.
     */
    private ArrayList<String[]> mParams = new ArrayList<String[]>();
    private String mResponse = null;
    private int mResponseCode = 0;

    public RestClient(Context context)
    {
        mContext = context;
    }

    /**
     * Full URL; it may already hold a query, the params are then appended with '&'.
     */
    public void SetUrl(String url)
    {
        mUrl = url;
    }

    public void AddParam(String name, String value)
    {
        // A null value is sent as an empty value; EncodeParams turns it into "name=".
        mParams.add(new String[]{name, value});
    }

    /**
     * Sends the request and waits for the answer. The code stays 0 when nothing answered, and the
     * connection error is thrown. Error bodies are read too.
     */
    public void Execute(RequestMethod method) throws Exception
    {
        // Reset before anything can throw, so a failed call leaves code 0 and a null response.
        mResponseCode = 0;
        mResponse = null;

        String params = EncodeParams();
        String url = mUrl;
        if (method == RequestMethod.GET && !params.isEmpty())
        {
            // A URL that already has a query gets the params after '&', for example
            // "/api/restaurant/?a=1" with "lat=1" becomes "/api/restaurant/?a=1&lat=1".
            url += (url.contains("?") ? "&" : "?") + params;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("App-Version", GetVersionName());

            if (method == RequestMethod.POST)
            {
                // The length is counted in UTF-8 bytes, not characters, because
                // setFixedLengthStreamingMode needs the exact byte count. For example, "ä" is one
                // character but two bytes.
                byte[] body = params.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            // This call sends the request, if it has not been sent yet, and blocks until the
            // status line arrives.
            int code = connection.getResponseCode();
            // From 400 up, HttpURLConnection gives the body only through the error stream.
            // getErrorStream may return null, and ReadAll then gives "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            mResponse = ReadAll(in);
            // The code is set only after the body has been read, so a read failure still leaves 0.
            mResponseCode = code;

            if (code == 426 && mContext != null)
            {
                mContext.sendBroadcast(new Intent("com.brivolio.clientapp.APP_NEEDS_UPDATE"));
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    public String getResponse()
    {
        return mResponse;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    private String EncodeParams() throws Exception
    {
        StringBuilder encoded = new StringBuilder();
        for (String[] param : mParams)
        {
            if (encoded.length() > 0)
                encoded.append('&');
            // URLEncoder uses form encoding, so a space becomes '+'.
            encoded.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        return encoded.toString();
    }

    private static String ReadAll(InputStream in) throws Exception
    {
        if (in == null)
            return "";
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, count);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(bytes.toByteArray(), "UTF-8");
        }
        finally
        {
            in.close();
        }
    }

    private String GetVersionName()
    {
        String versionName = null;
        try
        {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
        }
        // Falls back to the build's version name when the package lookup throws or returns no
        // name.
        return versionName != null ? versionName : BuildConfig.VERSION_NAME;
    }
}
