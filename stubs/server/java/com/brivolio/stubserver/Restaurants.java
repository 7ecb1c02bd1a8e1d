// Stand-in for the server's restaurant, status, white-label and order-tracker answers: distances from the asked point,
// open/closed from the opening hours at the stand-in's "now" in each restaurant's time zone, order times from "now".
package com.brivolio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Restaurants
{
    private static final int DAY = 1440, WEEK = 7 * DAY;
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final StubServer mServer;

    Restaurants(StubServer server) { mServer = server; }

    private JsonArray All() { return mServer.Data("restaurants").getAsJsonObject().getAsJsonArray("restaurants"); }

    JsonObject Find(long id)
    {
        for (JsonElement r : All()) if (r.getAsJsonObject().get("id").getAsLong() == id) return r.getAsJsonObject();
        return null;
    }

    JsonObject FindByUid(String uid)
    {
        for (JsonElement r : All()) if (r.getAsJsonObject().get("uid").getAsString().equals(uid)) return r.getAsJsonObject();
        return null;
    }

    /** The restaurant as served: its own fields, the data defaults it lacks ({uid} filled in), then the computed fields. */
    JsonObject Served(JsonObject raw, Double lat, Double lng, Instant now)
    {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        for (Map.Entry<String, JsonElement> e : mServer.Data("restaurants").getAsJsonObject().getAsJsonObject("defaults").entrySet())
            if (!r.has(e.getKey())) r.add(e.getKey(), e.getValue().deepCopy());
        for (String key : new String[]{"cdn_base_path", "ordering_url", "contact_website"})
            if (r.has(key)) r.addProperty(key, r.get(key).getAsString().replace("{uid}", raw.get("uid").getAsString()));
        // Picture file names are the restaurant's own, as the app keeps every restaurant's pictures in one folder by name.
        r.add("pictures", mServer.mGson.fromJson(r.get("pictures").toString().replace("{uid}", raw.get("uid").getAsString()), JsonObject.class));
        if (lat != null)
            r.addProperty("distance", (float) Distance(lat, lng, r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble()));

        ZonedDateTime local = now.atZone(ZoneId.of(r.get("timezone").getAsString()));
        int minute = (local.getDayOfWeek().getValue() - 1) * DAY + local.getHour() * 60 + local.getMinute();
        JsonArray hours = r.getAsJsonArray("opening_hours");
        List<int[]> opening = Intervals(hours, "opening");
        JsonObject status = new JsonObject();
        status.add("opening", Item(opening, minute));
        for (String service : new String[]{"delivery", "pickup"})
        {
            // A service the restaurant does not offer gets no entry; one without hours of its own follows "opening".
            if (!r.get("has_" + service).getAsBoolean()) continue;
            List<int[]> own = Intervals(hours, service);
            status.add(service, Item(own.isEmpty() ? opening : own, minute));
        }
        r.add("opening_status", status);
        r.addProperty("open", status.getAsJsonObject("opening").get("open").getAsBoolean());
        r.addProperty("opening_in", status.getAsJsonObject("opening").get("open_in").getAsLong());
        r.addProperty("closing_in", ClosingIn(opening, minute));
        if (!r.has("heartbeat_failed")) r.addProperty("heartbeat_failed", false);
        r.addProperty("local_unixtime", now.getEpochSecond() + local.getOffset().getTotalSeconds());
        return r;
    }

    /** Minute-of-week intervals [begin, end) (Monday 00:00 = 0) of the entries of one type, repeated a week before and after. */
    private static List<int[]> Intervals(JsonArray hours, String type)
    {
        List<int[]> intervals = new ArrayList<>();
        for (JsonElement element : hours)
        {
            JsonObject h = element.getAsJsonObject();
            if (!h.get("type").getAsString().equals(type)) continue;
            int begin = h.get("begin_minute").getAsInt(), end = h.get("end_minute").getAsInt();
            int length = end > begin ? end - begin : end + DAY - begin;   // an end at or before the begin runs past midnight
            for (int day = 0; day < 7; day++)
                if ((h.get("days_of_week").getAsInt() >> day & 1) != 0)
                    for (int week = -1; week <= 1; week++)
                        intervals.add(new int[]{week * WEEK + day * DAY + begin, week * WEEK + day * DAY + begin + length});
        }
        return intervals;
    }

    /** {"open": bool, "open_in": minutes until it opens (0 when open, -1 when it never opens)}. */
    private static JsonObject Item(List<int[]> intervals, int minute)
    {
        boolean open = false;
        int openIn = -1;
        for (int[] iv : intervals)
        {
            if (iv[0] <= minute && minute < iv[1]) open = true;
            if (iv[0] > minute && (openIn < 0 || iv[0] - minute < openIn)) openIn = iv[0] - minute;
        }
        JsonObject item = new JsonObject();
        item.addProperty("open", open);
        item.addProperty("open_in", open ? 0 : openIn);
        return item;
    }

    /** Minutes until it closes, following back-to-back intervals; -1 when closed or open all week. */
    private static long ClosingIn(List<int[]> intervals, int minute)
    {
        int t = minute;
        for (boolean moved = true; moved && t - minute < WEEK; )
        {
            moved = false;
            for (int[] iv : intervals)
                if (iv[0] <= t && t < iv[1]) { t = iv[1]; moved = true; }
        }
        return t == minute || t - minute >= WEEK ? -1 : t - minute;
    }

    static double Distance(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---- endpoints ----

    /** restaurant/?lat&lng[&ids=[..]]: {"restaurants":[..]} by distance; within radius_m, or exactly the ids asked; never one marked "NO". */
    StubServer.Reply List(Map<String, String> query)
    {
        if (!query.containsKey("lat") || !query.containsKey("lng")) return StubServer.Reply.Error(400, "lat and lng required");
        double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
        Set<Long> ids = query.containsKey("ids") ? Ids(query.get("ids")) : null;
        double radius = Double.parseDouble(mServer.Setting("radius_m"));
        Instant now = StubServer.Now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : All())
        {
            JsonObject r = Served(e.getAsJsonObject(), lat, lng, now);
            if ("NO".equals(r.get("brivolio").getAsString())) continue;
            if (ids != null ? ids.contains(r.get("id").getAsLong()) : r.get("distance").getAsDouble() <= radius) found.add(r);
        }
        found.sort((a, b) -> Float.compare(a.get("distance").getAsFloat(), b.get("distance").getAsFloat()));
        JsonArray list = new JsonArray();
        for (JsonObject r : found) list.add(r);
        JsonObject body = new JsonObject();
        body.add("restaurants", list);
        return StubServer.Reply.Json(200, body);
    }

    StubServer.Reply One(long id)
    {
        JsonObject raw = Find(id);
        return raw == null ? StubServer.Reply.Error(404, "no restaurant " + id) : StubServer.Reply.Json(200, Served(raw, null, null, StubServer.Now()));
    }

    /** restaurant_status/?ids=a,b: {"<id>": {"opening_status": {..}, "heartbeat_failed": bool}} for the known ids. */
    StubServer.Reply Status(String idList)
    {
        JsonObject body = new JsonObject();
        for (long id : Ids(idList == null ? "" : idList))
        {
            JsonObject raw = Find(id);
            if (raw == null) continue;
            JsonObject r = Served(raw, null, null, StubServer.Now());
            JsonObject entry = new JsonObject();
            entry.add("opening_status", r.get("opening_status"));
            entry.add("heartbeat_failed", r.get("heartbeat_failed"));
            body.add("" + id, entry);
        }
        return StubServer.Reply.Json(200, body);
    }

    /** restaurant/<id>/delivery_zone?lat&lng: the first circle zone holding the point, or null. */
    StubServer.Reply DeliveryZone(long id, Map<String, String> query)
    {
        JsonObject raw = Find(id);
        if (raw == null) return StubServer.Reply.Error(404, "no restaurant " + id);
        JsonObject r = Served(raw, null, null, StubServer.Now());
        double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
        JsonObject body = new JsonObject();
        body.addProperty("restaurant_id", id);
        body.add("delivery_zone", JsonNull.INSTANCE);
        for (JsonElement zone : r.getAsJsonArray("delivery_zones"))
        {
            JsonObject shape = mServer.mGson.fromJson(zone.getAsJsonObject().get("shape_json").getAsString(), JsonObject.class);
            JsonObject center = shape.getAsJsonObject("center");
            if (Distance(lat, lng, center.get("lat").getAsDouble(), center.get("lng").getAsDouble()) <= shape.get("radius").getAsDouble())
            {
                body.add("delivery_zone", zone);
                break;
            }
        }
        body.addProperty("inside", !body.get("delivery_zone").isJsonNull());
        return StubServer.Reply.Json(200, body);
    }

    StubServer.Reply WhiteLabel(String bundle)
    {
        JsonObject data = mServer.Data("white_label").getAsJsonObject();
        if (bundle == null || !data.has(bundle)) return StubServer.Reply.Error(404, "unknown bundle " + bundle);
        JsonObject body = new JsonObject();
        body.add("company_id", data.getAsJsonObject(bundle).get("company_id"));
        body.add("restaurants", data.getAsJsonObject(bundle).get("restaurants"));
        return StubServer.Reply.Json(200, body);
    }

    String CompanyName(String companyId)
    {
        for (Map.Entry<String, JsonElement> e : mServer.Data("white_label").getAsJsonObject().entrySet())
            if (e.getValue().getAsJsonObject().get("company_id").getAsString().equals(companyId))
                return e.getValue().getAsJsonObject().get("company_name").getAsString();
        return null;
    }

    /** The tracker as written in data/orders.json, matched with '-' removed and ignoring case; null when unknown. */
    String FindTracker(String tracker)
    {
        for (String known : mServer.Data("orders").getAsJsonObject().keySet())
            if (known.replace("-", "").equalsIgnoreCase(tracker.replace("-", ""))) return known;
        return null;
    }

    /**
     * order_tracker/<t>. "pending_seconds": status "pending" until that long after the first poll. "later": scheduled
     * "fulfill_day_offset" days from now at "fulfill_local_time" in the restaurant's zone, else due now + delivery_time.
     * "shape": "alt" answers the second shape (id, later "yes"/"no", order_fulfill_time) instead of (order_id, postpone, fulfill_time).
     * "reply_after_ms": a slow network, the answer comes that long after the request.
     */
    StubServer.Reply Order(String trackerAsked) throws InterruptedException
    {
        String tracker = FindTracker(trackerAsked);
        if (tracker == null) return StubServer.Reply.Error(404, "unknown order " + trackerAsked);
        JsonObject o = mServer.Data("orders").getAsJsonObject().getAsJsonObject(tracker);
        if (o.has("reply_after_ms")) Thread.sleep(o.get("reply_after_ms").getAsLong());
        Instant now = StubServer.Now();
        JsonObject r = Served(Find(o.get("restaurant_id").getAsLong()), null, null, now);
        ZoneId zone = ZoneId.of(r.get("timezone").getAsString());

        String status = o.get("status").getAsString();
        if (o.has("pending_seconds"))
        {
            String firstPoll = StubServer.GetState("first_poll." + tracker);
            if (firstPoll == null) StubServer.SetState("first_poll." + tracker, (firstPoll = now.toString()));
            if (now.isBefore(Instant.parse(firstPoll).plusSeconds(o.get("pending_seconds").getAsLong()))) status = "pending";
        }
        boolean alt = o.has("shape") && o.get("shape").getAsString().equals("alt");
        boolean later = o.has("later") && o.get("later").getAsBoolean();
        Instant fulfill = later
                ? now.atZone(zone).toLocalDate().plusDays(o.get("fulfill_day_offset").getAsLong())
                     .atTime(LocalTime.parse(o.get("fulfill_local_time").getAsString())).atZone(zone).toInstant()
                : now.plusSeconds(60 * (o.has("delivery_time") ? o.get("delivery_time").getAsLong() : 0));

        JsonObject body = new JsonObject();
        body.add(alt ? "id" : "order_id", o.get("order_id"));
        body.addProperty("status", status);
        if (status.equals("accepted") && o.has("delivery_time")) body.add("delivery_time", o.get("delivery_time"));
        body.add("restaurant_name", r.get("name"));
        body.add("restaurant_phone", r.get("phone"));
        body.add("restaurant_website", r.get("contact_website"));
        body.add("order_type", o.get("order_type"));
        if (alt) body.addProperty("later", later ? "yes" : "no");
        else body.addProperty("postpone", later ? 1 : 0);
        body.addProperty(alt ? "order_fulfill_time" : "fulfill_time", UTC.format(fulfill));
        body.add("restaurant_timezone", r.get("timezone"));
        body.add("restaurant_id", r.get("id"));
        body.add("restaurant_uid", r.get("uid"));
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().startsWith("client_")) body.add(e.getKey(), e.getValue());
        return StubServer.Reply.Json(200, body);
    }

    /** "[1,2]", "1,2" or "%5B1%2C2%5D" (already decoded) to ids. */
    private static Set<Long> Ids(String text)
    {
        Set<Long> ids = new HashSet<>();
        for (String part : text.replaceAll("[\\[\\]\\s\"]", "").split(","))
            if (!part.isEmpty()) ids.add(Long.parseLong(part));
        return ids;
    }
}
