// Replacement for the business search service (which cannot be reached here): the shops of
// shops.json whose category matches the term within a radius of the given point, nearest first,
// and one shop with its reviews. Requests must be OAuth-signed. Each shop's rating image is served
// here too, unsigned, as the app's image loader asks for it: a bar filled in proportion to the
// rating out of five.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the shops of one JSON file and draws each rating image itself; a search finds a
 * shop only when the term equals one of its category names, where the real service also matches
 * free text.
 */
public class BusinessSearchServer extends JsonServer {

    private static final double RADIUS_METERS = 40000;

    private final JSONArray shops;

    public BusinessSearchServer() throws IOException, JSONException {
        shops = data("shops.json").getJSONArray("businesses");
    }

    @Override
    protected Object[] answer(HttpExchange exchange, String path, Map<String, String> query)
            throws JSONException {
        if (path.startsWith("/rating/")) {
            return new Object[]{200, ratingImage(Double.parseDouble(path.substring("/rating/".length())))};
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the header's prefix is checked, so any signature passes; the real service verifies
        // the OAuth signature and rejects a bad one.
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return error(400, "MISSING_PARAMETER", "The request is not signed");
        }
        if (path.equals("/v2/search") && query.containsKey("term") && query.containsKey("ll")) {
            return new Object[]{200, search(query.get("term"), query.get("ll").split(","), exchange)};
        }
        if (path.startsWith("/v2/business/")) {
            String id = path.substring("/v2/business/".length());
            for (int i = 0; i < shops.length(); i++) {
                if (shops.getJSONObject(i).getString("id").equals(id)) {
                    return new Object[]{200, withRatingImage(shops.getJSONObject(i), exchange)};
                }
            }
            return error(400, "BUSINESS_UNAVAILABLE", "Business information is unavailable");
        }
        return error(400, "INVALID_PARAMETER", "Unknown request");
    }

    private JSONObject search(String term, String[] point, HttpExchange exchange) throws JSONException {
        double latitude = Double.parseDouble(point[0]);
        double longitude = Double.parseDouble(point[1]);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            JSONObject coordinate = shop.getJSONObject("location").getJSONObject("coordinate");
            double distance = meters(latitude, longitude, coordinate.getDouble("latitude"),
                    coordinate.getDouble("longitude"));
            if (matches(shop.getJSONArray("categories"), term) && distance <= RADIUS_METERS) {
                JSONObject result = withRatingImage(shop, exchange);
                result.remove("reviews");
                found.add(result.put("distance", distance));
            }
        }
        // Results are always nearest first, whatever the request asks; the real service takes a
        // sort parameter.
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONObject().put("total", found.size()).put("businesses", new JSONArray(found));
    }

    /**
     * A copy of the shop with the address of its rating image on this server.
     */
    private static JSONObject withRatingImage(JSONObject shop, HttpExchange exchange) throws JSONException {
        return new JSONObject(shop.toString()).put("rating_img_url", "http://"
                + exchange.getRequestHeaders().getFirst("Host") + "/rating/" + shop.getDouble("rating"));
    }

    /**
     * A PNG of a grey bar whose red part is as long as the rating out of five.
     */
    private static byte[] ratingImage(double rating) {
        BufferedImage image = new BufferedImage(84, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        canvas.setColor(new Color(0xE0E0E0));
        canvas.fillRect(0, 0, 84, 16);
        canvas.setColor(new Color(0xD32F2F));
        canvas.fillRect(0, 0, (int) Math.round(84 * Math.min(rating, 5) / 5), 16);
        canvas.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static boolean matches(JSONArray categories, String term) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONArray(i).getString(0).equalsIgnoreCase(term)) {
                return true;
            }
        }
        return false;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object[] error(int status, String id, String text) throws JSONException {
        return new Object[]{status, new JSONObject().put("error",
                new JSONObject().put("id", id).put("text", text))};
    }
}
