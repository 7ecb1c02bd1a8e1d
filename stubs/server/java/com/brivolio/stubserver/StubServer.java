// Stand-in for the app's server and the other hosts it calls (restaurant API, Google geocoding and static maps, the share
// hosts, the ordering site's storage page, restaurant pictures): HTTPS on 127.0.0.1:443 and HTTP on :80, every answer
// computed from the request and the JSON files in stubs/server/data. Not part of the app.
package com.brivolio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests call the static methods. The mutable state (clock, minimum version, country, shared texts, data overrides,
 * request log) lives in "stubserver.*" system properties, so every class loader's copy of this class (Robolectric
 * loads test classes per sandbox) sees the same state as the copy that serves.
 */
public class StubServer
{
    public static final String PASSWORD = "changeit";
    static final String API_HOST = "www.restaurant-api.example";
    private static final String P = "stubserver.";
    private static StubServer sInstance;

    final File mDir;
    private final Map<String, JsonElement> mData = new HashMap<>();
    final Gson mGson = new Gson();
    final Restaurants mRestaurants = new Restaurants(this);
    final Maps mMaps = new Maps(this);
    private HttpsServer mHttps;
    private HttpServer mHttp;
    private ExecutorService mExecutor;

    private StubServer() throws IOException
    {
        mDir = new File(System.getProperty(P + "dir", "stubs/server"));
        File[] files = new File(mDir, "data").listFiles();
        if (files == null)
            throw new IOException("no data in " + new File(mDir, "data").getAbsolutePath());
        for (File f : files)
            if (f.getName().endsWith(".json"))
                mData.put(f.getName().replace(".json", ""), mGson.fromJson(ReadFile(f), JsonElement.class));
    }

    /** Starts the server once per JVM (on 443 and 80) and answers the instance; later calls answer the same. */
    public static StubServer Start()
    {
        synchronized (System.getProperties())
        {
            try
            {
                if (sInstance == null)
                {
                    StubServer server = new StubServer();
                    if (System.getProperty(P + "running") == null)
                    {
                        server.Open();
                        System.setProperty(P + "running", "" + System.identityHashCode(server));
                    }
                    sInstance = server;
                }
                return sInstance;
            }
            catch (Exception e)
            {
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
        }
    }

    /** Stops the server (when this class loader's copy started it) and clears the state. */
    public static void Stop()
    {
        synchronized (System.getProperties())
        {
            if (sInstance != null && sInstance.mHttps != null)
            {
                sInstance.mHttps.stop(0);
                sInstance.mHttp.stop(0);
                sInstance.mExecutor.shutdownNow();
                System.clearProperty(P + "running");
            }
            sInstance = null;
            ResetState();
        }
    }

    /** Clears the clock, version, country, shared texts, first polls, data overrides and request log. */
    public static void ResetState()
    {
        for (String key : System.getProperties().stringPropertyNames())
            if (key.startsWith(P) && !key.equals(P + "running") && !key.equals(P + "dir"))
                System.clearProperty(key);
    }

    public static void SetNow(Instant now) { System.setProperty(P + "now", now.toString()); }
    public static void ResetNow() { System.clearProperty(P + "now"); }
    public static Instant Now()
    {
        String now = System.getProperty(P + "now");
        return now == null ? Instant.now() : Instant.parse(now);
    }
    public static void SetMinAppVersion(String version) { System.setProperty(P + "min_app_version", version); }
    public static void SetDeviceCountry(String country) { System.setProperty(P + "device_country", country); }
    /** Replaces data file data/<name>.json (e.g. "orders", "restaurants") with this JSON text until ResetState. */
    public static void SetData(String name, String json) { System.setProperty(P + "data." + name, json); }

    /** Tracker (as in data/orders.json) to the last share_text posted for it. */
    public static Map<String, String> GetSharedTexts()
    {
        Map<String, String> texts = new HashMap<>();
        for (String key : System.getProperties().stringPropertyNames())
            if (key.startsWith(P + "shared."))
                texts.put(key.substring((P + "shared.").length()), System.getProperty(key));
        return texts;
    }

    /** Every request so far: "METHOD host uri" plus " App-Version=x" when the header was sent. */
    public static List<String> GetRequests()
    {
        String log = System.getProperty(P + "requests", "");
        return log.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(log.split("\n")));
    }

    public static void main(String[] args) throws Exception
    {
        Start();
        System.out.println("Stand-in server on https://127.0.0.1:443 and http://127.0.0.1:80, data " + sInstance.mDir.getAbsolutePath());
        System.out.println(" https://" + API_HOST + "/api/ restaurant/?lat&lng[&ids], restaurant/<id>[/delivery_zone], restaurant_status/?ids,"
                + " white_label/init?bundle_id, order_tracker/<t>, device_location, translation/language_pack/?app, translation/pack/<code>.json,"
                + " clientapp/about/; /cdn/<uid>/<picture>");
        System.out.println(" https://maps.google.com/maps/api/geocode/json, http://maps.google.com/maps/api/staticmap");
        System.out.println(" POST https://app.menuorders.example|app.food-order.example/api/share/<t>; https://www.ordering.example/mobile/client.html");
        Thread.currentThread().join();
    }

    private void Open() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(mDir, "keystore.p12")))
        {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mExecutor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        mHttps = HttpsServer.create(new InetSocketAddress(System.getProperty(P + "ip", "127.0.0.1"), 443), 50);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mHttp = HttpServer.create(new InetSocketAddress(System.getProperty(P + "ip", "127.0.0.1"), 80), 50);
        for (HttpServer server : new HttpServer[]{mHttps, mHttp})
        {
            server.createContext("/", this::Handle);
            server.setExecutor(mExecutor);
        }
        // Started from a daemon thread, so the servers' own threads are daemons and never keep a test JVM alive.
        Thread starter = new Thread(() -> { mHttps.start(); mHttp.start(); });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    // ---- requests ----

    static class Reply
    {
        final int mCode;
        final String mType;
        final byte[] mBody;
        Reply(int code, String type, byte[] body) { mCode = code; mType = type; mBody = body; }
        static Reply Json(int code, JsonElement json) { return Text(code, "application/json", json.toString()); }
        static Reply Text(int code, String type, String text)
        {
            return new Reply(code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        static Reply Error(int code, String message)
        {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return Json(code, error);
        }
    }

    private void Handle(HttpExchange exchange) throws IOException
    {
        Reply reply;
        try
        {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            String version = exchange.getRequestHeaders().getFirst("App-Version");
            Log(exchange.getRequestMethod() + " " + host + " " + exchange.getRequestURI() + (version != null ? " App-Version=" + version : ""));
            if (path.startsWith("/api/") && version != null && CompareVersions(version, MinAppVersion()) < 0)
                reply = Reply.Text(426, "text/plain", "Upgrade Required: minimum app version " + MinAppVersion());
            else
                reply = Route(exchange, host, path, Query(exchange.getRequestURI().getRawQuery()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            reply = Reply.Error(500, e.toString());
        }
        if (reply.mCode == 204 || reply.mCode == 304)
        {
            exchange.sendResponseHeaders(reply.mCode, -1);
        }
        else
        {
            exchange.getResponseHeaders().set("Content-Type", reply.mType);
            exchange.sendResponseHeaders(reply.mCode, reply.mBody.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(reply.mBody);
            }
        }
        exchange.close();
    }

    private Reply Route(HttpExchange exchange, String host, String path, Map<String, String> query) throws Exception
    {
        String method = exchange.getRequestMethod();
        if (host.equals("maps.google.com"))
        {
            if (path.equals("/maps/api/geocode/json")) return Reply.Json(200, mMaps.Geocode(query));
            if (path.equals("/maps/api/staticmap")) return mMaps.StaticMap(query);
            return Reply.Error(404, "not found");
        }
        if (path.startsWith("/api/share/") && (host.equals("app.menuorders.example") || host.equals("app.food-order.example")))
        {
            if (!method.equals("POST")) return Reply.Error(405, "POST only");
            String tracker = mRestaurants.FindTracker(path.substring("/api/share/".length()));
            Map<String, String> form = Query(new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String text = form.containsKey("share_text") ? form.get("share_text") : query.get("share_text");
            if (tracker == null) return Reply.Error(404, "unknown order");
            if (text == null || text.trim().isEmpty()) return Reply.Error(400, "share_text missing");
            System.setProperty(P + "shared." + tracker, text);
            return new Reply(204, "", new byte[0]);
        }
        if (path.startsWith("/api/share/") && (host.equals("www.menuorders.example") || host.equals("www.food-order.example")))
        {
            String tracker = mRestaurants.FindTracker(path.substring("/api/share/".length()));
            String text = tracker == null ? null : System.getProperty(P + "shared." + tracker);
            if (text == null) return Reply.Error(404, "nothing shared");
            return Reply.Text(200, "text/html", "<!DOCTYPE html><html><body><p>" + Html(text) + "</p></body></html>");
        }
        if (host.equals("www.ordering.example"))
        {
            if (path.equals("/mobile/client.html"))
                return Reply.Text(200, "text/html", ReadFile(new File(mDir, "data/client.html")));
            JsonObject restaurant = mRestaurants.FindByUid(query.get("restaurant_uid"));
            if (path.startsWith("/order/") && restaurant != null)
                return Reply.Text(200, "text/html", "<!DOCTYPE html><html><body><h1>" + Html(restaurant.get("name").getAsString())
                        + "</h1><p>Ordering page stand-in</p><script>if (window.restaurantNativeInterface)"
                        + " restaurantNativeInterface.onNativeCalled('{\"action\":\"loadFinished\"}');</script></body></html>");
            return Reply.Error(404, "not found");
        }
        if (path.startsWith("/cdn/"))
            return mMaps.Picture(path.substring("/cdn/".length()));
        if (!path.startsWith("/api/"))
            return Reply.Error(404, "not found");

        String api = path.substring("/api/".length()).replaceAll("/+$", "");
        if (api.equals("restaurant")) return mRestaurants.List(query);
        if (api.matches("restaurant/\\d+")) return mRestaurants.One(Long.parseLong(api.substring("restaurant/".length())));
        if (api.matches("restaurant/\\d+/delivery_zone")) return mRestaurants.DeliveryZone(Long.parseLong(api.split("/")[1]), query);
        if (api.equals("restaurant_status")) return mRestaurants.Status(query.get("ids"));
        if (api.equals("white_label/init")) return mRestaurants.WhiteLabel(query.get("bundle_id"));
        if (api.startsWith("order_tracker/")) return mRestaurants.Order(api.substring("order_tracker/".length()));
        if (api.equals("device_location"))
        {
            JsonObject location = new JsonObject();
            location.addProperty("country", System.getProperty(P + "device_country", Setting("device_country")));
            return Reply.Json(200, location);
        }
        if (api.equals("translation/language_pack"))
        {
            JsonArray packs = new JsonArray();
            for (JsonElement element : Data("language_packs").getAsJsonArray())
            {
                JsonObject pack = element.getAsJsonObject().deepCopy();
                if (!pack.remove("app").getAsString().equals(query.get("app"))) continue;
                pack.addProperty("url", "https://" + API_HOST + "/api/translation/pack/" + pack.get("language_code").getAsString() + ".json");
                packs.add(pack);
            }
            return Reply.Json(200, packs);
        }
        if (api.matches("translation/pack/[A-Za-z-]+\\.json"))
        {
            JsonElement pack = Data("pack_" + api.substring("translation/pack/".length()).replace(".json", ""));
            return pack == null ? Reply.Error(404, "no such pack") : Reply.Json(200, pack);
        }
        if (api.equals("clientapp/about"))
        {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>About</title></head><body><h1>About</h1><ul>");
            for (String key : new String[]{"app_name", "app_version", "language_code", "company_id"})
                if (query.containsKey(key))
                    page.append("<li id=\"").append(key).append("\">").append(key).append(": ").append(Html(query.get(key))).append("</li>");
            String company = mRestaurants.CompanyName(query.get("company_id"));
            if (company != null)
                page.append("<li id=\"company_name\">company_name: ").append(Html(company)).append("</li>");
            return Reply.Text(200, "text/html", page.append("</ul></body></html>").toString());
        }
        return Reply.Error(404, "no such endpoint: " + api);
    }

    // ---- helpers ----

    /** The data file's content, or the SetData override of it. */
    JsonElement Data(String name)
    {
        String override = System.getProperty(P + "data." + name);
        return override != null ? mGson.fromJson(override, JsonElement.class) : mData.get(name);
    }

    String Setting(String key)
    {
        return Data("settings").getAsJsonObject().get(key).getAsString();
    }

    static String MinAppVersion()
    {
        return System.getProperty(P + "min_app_version", sInstance != null ? sInstance.Setting("min_app_version") : "1.0.0");
    }

    static String GetState(String key) { return System.getProperty(P + key); }
    static void SetState(String key, String value) { System.setProperty(P + key, value); }

    private static void Log(String line)
    {
        synchronized (System.getProperties())
        {
            String log = System.getProperty(P + "requests", "");
            System.setProperty(P + "requests", log.isEmpty() ? line : log + "\n" + line);
        }
    }

    /** Compares dotted versions number by number ("1.10" is above "1.9"); a missing part counts as 0. */
    static int CompareVersions(String a, String b)
    {
        String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            int diff = Integer.compare(LeadingNumber(i < pa.length ? pa[i] : ""), LeadingNumber(i < pb.length ? pb[i] : ""));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int LeadingNumber(String part)
    {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 9 ? digits.substring(0, 9) : digits);
    }

    static Map<String, String> Query(String raw)
    {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&"))
        {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            query.put(Decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String Decode(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (IllegalArgumentException | UnsupportedEncodingException e)
        {
            return text;
        }
    }

    static String Html(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String ReadFile(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] ReadAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
