/*
 * Static helpers for a restaurant ordering client: small settings kept in one private preferences
 * file, bitmap capture and compositing, text formatting for opening hours, prices, tax rates and
 * wait times, and network lookups. The geocoding and delivery-zone lookups start a RestTask on the
 * shared thread pool and then block the caller on its result with a timeout, so they hand back a
 * parsed JSON object or null instead of using a callback. getLocationInfo produces the object that
 * getLatLong reads coordinates from. The two image downloads run OkHttp synchronously on the
 * calling thread.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.View;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils
{
    /**
     * Name of the private preferences file shared by the push token and the favorite flag below.
     */
    public final static String CLIENT_APP_PREFS = "ClientAppPreferences";

    public static String getApiRadix()
    {
        return "https://www.restaurant-api.example/api/";
    }

    public static void SavePushToken(Context context, String push_token)
    {
        SharedPreferences clientAppSharedPrefs = context.getSharedPreferences(CLIENT_APP_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so a following GetPushToken sees the new value.
        clientAppSharedPrefs.edit().putString("push_token", push_token).commit();
    }

    public static String GetPushToken(Context context)
    {
        SharedPreferences clientAppSharedPrefs = context.getSharedPreferences(CLIENT_APP_PREFS, Context.MODE_PRIVATE);

        // Returns the marker "no_push_token" when none was ever saved.
        String push_token = clientAppSharedPrefs.getString("push_token", "no_push_token");
        return push_token;
    }

    public static String GetOrderJsonStr(Context context)
    {
        // No fields are added, so the result is always the text "{}".
        JSONObject mainObject = new JSONObject();

        return mainObject.toString();
    }


    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Inserts the bitmap into the device image store under the title "Title" and returns the
        // location text that the store reports, parsed as a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    public static Bitmap GetImgFromView(View v) {

        // Uses the measured size, so the view must already be measured; Bitmap.createBitmap throws
        // on a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    public static Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;

        int width, height = 0;

        // Output width comes from c only: a wider s is cut off on the right, and a narrower s
        // leaves transparent space beside it.
        width = c.getWidth();

        height = c.getHeight() + s.getHeight();

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        // s is drawn directly under c, so c occupies rows 0 to c.getHeight()-1.
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);

        return cs;
    }

    public static String GetOpenHoursReadable(OpenHours openHour)
    {
        int openMinute = openHour.GetOpeningMinute();
        int closeMinute = openHour.GetClosingMinute();

        // Minutes are reduced modulo 1440 first, so a closing time past midnight wraps; 1500
        // minutes gives hour 1 and shows as "01:00".
        int hourOpen = (openMinute % (60 * 24)) / 60;
        int hourClose = (closeMinute % (60 * 24)) / 60;

        String amPmOpen = "";
        String amPmClose = "";
        // In 12-hour mode hours from 12 on are PM, and hour 0 and 12 show as 12. Example: 1110
        // minutes is hour 18, shown as "06:30 PM"; 30 minutes is "12:30 AM".
        if (DateFormat.is24HourFormat(FacebookSdk.getApplicationContext()) == false)
        {
            amPmOpen = hourOpen >= 12 ? " PM" : " AM";
            hourOpen = (hourOpen + 11) % 12 + 1;
            amPmClose = hourClose >= 12 ? " PM" : " AM";
            hourClose = (hourClose + 11) % 12 + 1;
        }

        String hourOpenStr = hourOpen + "";
        String hourCloseStr = hourClose + "";
        String minOpenStr = ((openMinute % (60 * 24)) % 60) + "";
        String minCloseStr = ((closeMinute % (60 * 24)) % 60) + "";

        // Single digits are zero-padded, so opening at 545 and closing at 1320 in 24-hour mode
        // gives "09:05 - 22:00".
        if (hourOpenStr.length() == 1)
            hourOpenStr = "0" + hourOpenStr;
        if (hourCloseStr.length() == 1)
            hourCloseStr = "0" + hourCloseStr;
        if (minOpenStr.length() == 1)
            minOpenStr = "0" + minOpenStr;
        if (minCloseStr.length() == 1)
            minCloseStr = "0" + minCloseStr;

        String retVal = hourOpenStr + ":" + minOpenStr + amPmOpen + " - " + hourCloseStr + ":" + minCloseStr + amPmClose;

        return retVal;
    }

    public static Bitmap getGoogleMapThumbnail(Context context, double lati, double longi, int mapWidth, int mapHeight)
    {
        // The size is halved and scale=2 is requested, so the returned image has about mapWidth by
        // mapHeight pixels.
        String URL = "http://maps.google.com/maps/api/staticmap?center=" + lati + "," + longi + "&zoom=16&size="
                + (mapWidth/2) + "x" + (mapHeight/2) + "&scale=2&sensor=false&key="+ context.getResources().getString(R.string.google_map_api);

        Bitmap bmp = null;
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(URL).build();

        try {
            // Runs on the calling thread; the result is null on an IOException or when the body
            // does not decode as an image.
            Response response = client.newCall(request).execute();
            bmp = BitmapFactory.decodeStream(response.body().byteStream());
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static String getTaxPercentString(float taxPercent)
    {
        // Building from the decimal text avoids binary float error in the multiply; 0.07 becomes
        // 7.00, then 7.0 as a float.
        BigDecimal taxPercentB = new BigDecimal("" + taxPercent);
        BigDecimal hundertB = new BigDecimal(100);
        float taxPercentF = taxPercentB.multiply(hundertB).floatValue();

        String taxPercentStr = "" + taxPercentF;
        String[] splitTaxPerc = taxPercentStr.split("\\.");
        // Pads to two decimals only when the fraction has one digit: "7.0" becomes "7.00" and
        // "7.5" becomes "7.50", while "7.25" is kept as is.
        if (splitTaxPerc[1].length() < 2)
        {
            taxPercentStr = String.format("%.2f", taxPercentF);
        }

        return taxPercentStr;
    }

    public static String formatPriceToStr(String currency, float price) {
        String priceStr;

        // These currency codes are shown without decimals, so 12500.4 gives "12500"; any other
        // currency gives two, so 3.5 gives "3.50". The check is a substring match on currency.
        if (currency.contains("BYR") || currency.contains("IRR") || currency.contains("IDR") || currency.contains("LAK") || currency.contains("VND"))
        {
            priceStr = String.format("%.0f", price);
        }
        else
        {
            priceStr = String.format("%.2f", price);
        }
        return priceStr;
    }

    public static JsonObject getLocationInfo(Context context, String address, String country)
    {
        // Address and country are URL-encoded, so "&" or "#" in a street stays in the query.
        String addressUrl = Uri.encode(address);
        String countryUrl = Uri.encode(country);
        String mapKey = context.getResources().getString(R.string.google_map_api);
        // The first request sends only the address, with no country filter.
        String url = "https://maps.google.com/maps/api/geocode/json?address=" + addressUrl + "&key=" + mapKey;

        RestClient restClient = new RestClient(context);
        restClient.SetUrl(url);

        RestTask restTask = new RestTask(context);
        restTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restClient, RequestMethod.GET);

        RestResponse response = null;
        try
        {
            // Blocks the caller for at most 5 seconds; a timeout or any other failure leaves
            // response null, which leads to the broadcast below.
            response = restTask.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }

        JsonObject jsonObject = null;
        if ((response != null) && (response.mCode == 200))
        {
            JsonParser parser = new JsonParser();

            jsonObject = parser.parse(response.mResponse).getAsJsonObject();
            if (jsonObject != null && jsonObject.has("results"))
            {
                JsonArray values;
                values = (JsonArray)jsonObject.get("results");
                if (values.size() > 0)
                {
                    JsonArray typesJsonArray = values.get(0).getAsJsonObject().get("types").getAsJsonArray();
                    boolean isCountryLevel = false;
                    for (int i = 0; i < typesJsonArray.size(); i++)
                    {
                        // A "country" type on the first result means the geocoder matched only a
                        // whole country, not the address.
                        if (typesJsonArray.get(i).getAsString().contentEquals("country"))
                            isCountryLevel = true;
                    }

                    if (isCountryLevel)            //retry with only the first part of the address
                    {
                        String cityAttempt = "";
                        // The first segment before a comma, semicolon, period or space is tried,
                        // checked in that order, so "A, B" becomes "A".
                        if (address.contains(",")) {
                            cityAttempt = address.split(",")[0];
                        } else if (address.contains(";")) {
                            cityAttempt = address.split(";")[0];
                        } else if (address.contains(".")) {
                            cityAttempt = address.split("\\.")[0];
                        } else {
                            cityAttempt = address.split(" ")[0];
                        }

                        // The retry is restricted to the given country and reuses the same
                        // RestClient with its URL replaced.
                        url = "https://maps.google.com/maps/api/geocode/json?address=" + Uri.encode(cityAttempt) + "&components=country:" + countryUrl + "&key=" + mapKey;
                        restClient.SetUrl(url);

                        restTask = new RestTask(context);
                        restTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restClient, RequestMethod.GET);

                        response = null;
                        try
                        {
                            response = restTask.get(5000, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                        }

                        if ((response != null) && (response.mCode == 200))
                        {
                            // If the retry fails, jsonObject keeps the country-level result from
                            // the first request.
                            jsonObject = parser.parse(response.mResponse).getAsJsonObject();
                        }
                    }
                }
            }
        }
        else            //no Internet or request failed
        {
            // Sent only when the first request fails; a failed retry sends nothing.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.brivolio.clientapp.GET_ADDRESS_CONNECTION_ERROR");
            context.sendBroadcast(broadcastIntent);
        }

        return jsonObject;
    }

    public static LatLng getLatLong(JsonObject jsonObject)
    {
        LatLng latLng = null;
        if (jsonObject != null && jsonObject.has("results"))
        {
            JsonArray values;
            double longitude = 0, latitude = 0;
            values = (JsonArray)jsonObject.get("results");
            if (values.size() > 0)
            {
                // Reads only the first result, at results[0].geometry.location.
                JsonObject location = values.get(0).getAsJsonObject().get("geometry").getAsJsonObject().get("location").getAsJsonObject();
                longitude = location.get("lng").getAsDouble();
                latitude = location.get("lat").getAsDouble();
            }

            // A latitude or longitude of exactly zero yields null, the same as an empty result
            // list.
            if (longitude != 0 && latitude != 0)
            {
                latLng = new LatLng(latitude, longitude);
            }
        }

        return latLng;
    }

    /**
     * Payment type codes accepted by getPaymentString; any other value makes it return an empty
     * string.
     */
    public static final String PAY_CASH = "CASH";
    public static final String PAY_CARD = "CARD";
    public static final String PAY_CARD_PHONE = "CARD_PHONE";
    public static final String PAY_ONLINE = "ONLINE";
    public static String getPaymentString(Context context, String paymentType, Boolean isDelivery) {
        String retStr = "";
        ResourceMng resMng = ResourceMng.getInstance(context);

        if (paymentType.contentEquals(PAY_CASH)) {
            retStr = resMng.GetString(R.string.screen_checkout_payment_cash, "screen_checkout_payment_cash");
        } else if (paymentType.contentEquals(PAY_CARD)) {
            // isDelivery is unboxed here, so it must be non-null when paymentType is CARD.
            if (isDelivery) {
                retStr = resMng.GetString(R.string.screen_checkout_payment_card_delivery, "screen_checkout_payment_card_delivery");
            } else {
                retStr = resMng.GetString(R.string.screen_checkout_payment_card_pickup, "screen_checkout_payment_card_pickup");
            }
        } else if (paymentType.contentEquals(PAY_CARD_PHONE)) {
            retStr = resMng.GetString(R.string.screen_checkout_payment_card_phone, "screen_checkout_payment_card_phone");
        } else if (paymentType.contentEquals(PAY_ONLINE)) {
            retStr = resMng.GetString(R.string.screen_checkout_payment_online, "screen_checkout_payment_online");
        }

        return retStr;
    }

    //returns delivery zone info for a restaurant based on coordinates
    public static JSONObject getAddressDeliveryInfo(Context context, float latitude, float longitude, long restaurantId)
    {
        // The coordinates are put into the query as plain float text.
        String url = getApiRadix() + "restaurant/" + restaurantId + "/delivery_zone?lat=" + latitude + "&lng=" + longitude;

        RestClient restClient = new RestClient(context);
        restClient.SetUrl(url);

        RestTask restTask = new RestTask(context);
        restTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restClient, RequestMethod.GET);

        RestResponse response = null;
        try
        {
            // Waits up to 10 seconds; the result is null on a timeout, on a status other than 200,
            // or when the body is not valid JSON.
            response = restTask.get(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }

        JSONObject jsonObject = null;
        if ((response != null) && (response.mCode == 200))
        {
            try
            {
                jsonObject = new JSONObject(response.mResponse);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    public static Bitmap getImageFromUrl(Context context, String url)
    {
        Bitmap bmp = null;
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).build();

        try {
            Response response = client.newCall(request).execute();
            bmp = BitmapFactory.decodeStream(response.body().byteStream());
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static String GetTimeToOpenString(long timeToOpenSeconds)
    {
        String timeToOpenString = "";
        // Anything under two minutes reads as "1 minute"; 3000 seconds gives "50 minutes".
        if (timeToOpenSeconds < 120)
        {
            timeToOpenString = "1 minute";
        }
        else
        {
            if (timeToOpenSeconds < 60 * 60)
            {
                timeToOpenString = timeToOpenSeconds / 60 + " minutes";
            }
            else
            {
                // Long.MAX_VALUE is the one value treated as unknown; others below it are shown in
                // hours.
                if (timeToOpenSeconds < Long.MAX_VALUE)
                {
                    int hours = (int)(timeToOpenSeconds / (60 * 60));
                    String hoursString = " hours and ";
                    if (hours == 1)
                        hoursString = " hour and ";

                    // 5400 seconds gives hours 1 and remainder 1800, so "1 hour and 30 minutes".
                    timeToOpenString = timeToOpenSeconds / (60 * 60) + hoursString + ((timeToOpenSeconds % (60 * 60)) / 60) + " minutes";
                }
                else
                {
                    timeToOpenString = "... data temporary unavailable";
                }
            }
        }

        return timeToOpenString;
    }

    public final static boolean isEmailValid(CharSequence target)
    {
        if (target == null) {
            return false;
        } else {
            // Matches the whole input against the platform's email pattern, not a part of it.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static void SetUserChoseFavorite(Context context)
    {

        SharedPreferences clientAppSharedPrefs = context.getSharedPreferences(CLIENT_APP_PREFS, Context.MODE_PRIVATE);
        clientAppSharedPrefs.edit().putBoolean("user_chose_favorite", true).commit();
    }

    public static Boolean GetUserChoseFavorite(Context context) {
        SharedPreferences clientAppSharedPrefs = context.getSharedPreferences(CLIENT_APP_PREFS, Context.MODE_PRIVATE);

        // Defaults to false until SetUserChoseFavorite has run once.
        Boolean userChoseFavorite = clientAppSharedPrefs.getBoolean("user_chose_favorite", false);
        return userChoseFavorite;
    }

    public enum DeliveryLocationMessageState
    {
        NO_MESSAGE,
        INSIDE_ZONE_WITH_DELIVERY_FEE,
        INSIDE_ZONE_WITH_MINIMUM_ORDER_NOT_REACHED,
        OUTSIDE_ZONE_NO_PICKUP,
        OUTSIDE_ZONE_WITH_PICKUP
    }


    public static Bitmap getRoundCornerBitmap(Bitmap raw, float round)
    {
        // The new bitmap starts fully transparent, so the pixels outside the rounded rectangle
        // stay transparent.
        Bitmap imageRounded = Bitmap.createBitmap(raw.getWidth(), raw.getHeight(), raw.getConfig());
        Canvas canvas = new Canvas(imageRounded);
        Paint mpaint = new Paint();
        mpaint.setAntiAlias(true);
        // CLAMP tiling with the shader anchored at the origin maps each raw pixel to the same spot
        // in the output.
        mpaint.setShader(new BitmapShader(raw, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect((new RectF(0, 0, raw.getWidth(), raw.getHeight())), round, round, mpaint);

        return imageRounded;
    }

    public static Boolean isWLA(Context context)
    {
        Boolean isWLA = true;
        // Returns false only for the exact base package name; every other package name counts as
        // true.
        if (context.getPackageName().contentEquals("com.brivolio.clientapp"))
            isWLA = false;

        return isWLA;
    }

    public static String GetApplicationName(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as literal text, so nonLocalizedLabel is used in
        // that case.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String GetAppVersion(Context context)
    {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to an empty string when the package info lookup fails.
        String version = "";
        if (pInfo != null)
            version = pInfo.versionName;

        return version;
    }
}
