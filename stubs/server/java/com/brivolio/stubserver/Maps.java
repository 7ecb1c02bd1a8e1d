// Stand-in for Google's geocoding (its response shape, from the address list in data/addresses.json), its static map
// (a placeholder PNG of the asked size) and the restaurant pictures on the CDN (images drawn from the restaurant's uid).
package com.brivolio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

class Maps
{
    private final StubServer mServer;

    Maps(StubServer server) { mServer = server; }

    /**
     * geocode/json?address=..[&components=country:XX]: a known street when the address contains it (or is part of
     * "street, city"), else a known city it contains, else a country it names (types ["country"]); ZERO_RESULTS otherwise.
     */
    JsonObject Geocode(Map<String, String> query)
    {
        String address = Norm(query.containsKey("address") ? query.get("address") : "");
        String components = query.containsKey("components") ? query.get("components") : "";
        String country = components.startsWith("country:") ? components.substring("country:".length()).trim().toUpperCase() : null;
        JsonObject data = mServer.Data("addresses").getAsJsonObject();
        JsonArray results = new JsonArray();
        boolean placeName = false;
        for (String kind : new String[]{"cities", "countries"})
            for (JsonElement e : data.getAsJsonArray(kind))
                placeName |= address.equals(Norm(e.getAsJsonObject().get(kind.equals("cities") ? "city" : "name").getAsString()));
        for (JsonElement e : data.getAsJsonArray("streets"))
        {
            JsonObject s = e.getAsJsonObject();
            String street = Norm(s.get("street").getAsString()), full = Norm(s.get("street").getAsString() + ", " + s.get("city").getAsString());
            if (address.contains(street) || (!placeName && address.length() >= 4 && full.contains(address)))
                Add(results, s, s.get("country").getAsString(), country, "street_address", s.get("street").getAsString() + ", " + s.get("city").getAsString() + " " + s.get("zipcode").getAsString());
        }
        if (results.size() == 0)
            for (JsonElement e : data.getAsJsonArray("cities"))
            {
                JsonObject c = e.getAsJsonObject();
                if (!address.isEmpty() && address.contains(Norm(c.get("city").getAsString())))
                    Add(results, c, c.get("country").getAsString(), country, "locality", c.get("city").getAsString());
            }
        if (results.size() == 0)
            for (JsonElement e : data.getAsJsonArray("countries"))
            {
                JsonObject c = e.getAsJsonObject();
                boolean named = !address.isEmpty() && (address.contains(Norm(c.get("name").getAsString())) || address.equalsIgnoreCase(c.get("code").getAsString()));
                if (named || (address.isEmpty() && country != null))
                    Add(results, c, c.get("code").getAsString(), country, "country", null);
            }
        JsonObject body = new JsonObject();
        // The status is only ever OK or ZERO_RESULTS. Google's geocoding also answers with
        // statuses such as INVALID_REQUEST, REQUEST_DENIED or OVER_QUERY_LIMIT, so here an empty
        // address with no country filter gives ZERO_RESULTS rather than INVALID_REQUEST.
        body.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        body.add("results", results);
        return body;
    }

    private void Add(JsonArray results, JsonObject place, String code, String country, String type, String text)
    {
        if (country != null && !country.equals(code)) return;
        String countryName = code;
        for (JsonElement e : mServer.Data("addresses").getAsJsonObject().getAsJsonArray("countries"))
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) countryName = e.getAsJsonObject().get("name").getAsString();
        // Each result holds only types, formatted_address and geometry (with just location and
        // location_type). Google's geocoding results also carry address_components, place_id and a
        // geometry viewport, which this stub never sends.
        JsonObject result = new JsonObject();
        JsonArray types = new JsonArray();
        types.add(type);
        if (!"street_address".equals(type)) types.add("political");
        result.add("types", types);
        result.addProperty("formatted_address", text == null ? countryName : text + ", " + countryName);
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", "street_address".equals(type) ? "ROOFTOP" : "APPROXIMATE");
        result.add("geometry", geometry);
        results.add(result);
    }

    private static String Norm(String text)
    {
        return text.toLowerCase().replaceAll("[\\s,;]+", " ").trim();
    }

    /** staticmap?size=WxH[&scale=n]: a PNG of (W*scale)x(H*scale), plain ground with a dot at the centre. */
    StubServer.Reply StaticMap(Map<String, String> query) throws IOException
    {
        // Only size and scale are read. Center, zoom, markers and any other parameter are ignored,
        // so every image is the same flat ground with a dot in the middle. Google's Static Maps
        // API instead draws the map those parameters describe.
        String[] size = (query.containsKey("size") ? query.get("size") : "").split("x");
        if (size.length != 2 || !size[0].matches("\\d+") || !size[1].matches("\\d+"))
            return StubServer.Reply.Text(400, "text/plain", "size=WxH required");
        int scale = query.containsKey("scale") && query.get("scale").matches("[1-4]") ? Integer.parseInt(query.get("scale")) : 1;
        int w = Math.max(1, Math.min(2048, Integer.parseInt(size[0]) * scale)), h = Math.max(1, Math.min(2048, Integer.parseInt(size[1]) * scale));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8E4DA));
        g.fillRect(0, 0, w, h);
        int r = Math.max(2, Math.min(w, h) / 16);
        g.setColor(new Color(0xD93025));
        g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        g.dispose();
        return new StubServer.Reply(200, "image/png", Encode(image, "png"));
    }

    /** cdn/<uid>/<file>: a picture named in that restaurant's "pictures" (or its tablet "_d2" variant), drawn in its colour. */
    StubServer.Reply Picture(String rest) throws IOException
    {
        int slash = rest.indexOf('/');
        JsonObject restaurant = slash < 0 ? null : mServer.mRestaurants.FindByUid(rest.substring(0, slash));
        if (restaurant == null) return StubServer.Reply.Error(404, "no such restaurant");
        String file = rest.substring(slash + 1);
        JsonObject pictures = mServer.Data("restaurants").getAsJsonObject().getAsJsonObject("defaults").getAsJsonObject("pictures");
        if (restaurant.has("pictures")) pictures = restaurant.getAsJsonObject("pictures");
        boolean known = false;
        for (Map.Entry<String, JsonElement> e : pictures.entrySet())
        {
            String name = e.getValue().getAsJsonObject().get("filename").getAsString().replace("{uid}", restaurant.get("uid").getAsString());
            known |= file.equals(name) || file.equals(name.replace(".jpg", "_d2.jpg"));
        }
        if (!known) return StubServer.Reply.Error(404, "no such picture");
        int factor = file.contains("_d2.") ? 2 : 1;
        BufferedImage image = new BufferedImage(480 * factor, 270 * factor, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((restaurant.get("uid").getAsString().hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(color.darker());
        g.fillRect(0, image.getHeight() * 2 / 3, image.getWidth(), image.getHeight() / 3);
        g.dispose();
        boolean jpeg = file.endsWith(".jpg") || file.endsWith(".jpeg");
        return new StubServer.Reply(200, jpeg ? "image/jpeg" : "image/png", Encode(image, jpeg ? "jpg" : "png"));
    }

    private static byte[] Encode(BufferedImage image, String format) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
