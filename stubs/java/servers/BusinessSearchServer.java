// Replacement for the business search service (which cannot be reached here): the shops of
// shops.json whose category matches the term within a radius of the given point, nearest first,
// and one shop with its reviews. Requests must be OAuth-signed.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchServer extends JsonServer {

    private static final double RADIUS_METERS = 40000;

    private final JSONArray shops;

    public BusinessSearchServer() throws IOException, JSONException {
        shops = data("shops.json").getJSONArray("businesses");
    }

    @Override
    protected Object[] answer(HttpExchange exchange, String path, Map<String, String> query)
            throws JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return error(400, "MISSING_PARAMETER", "The request is not signed");
        }
        if (path.equals("/v2/search") && query.containsKey("term") && query.containsKey("ll")) {
            return new Object[]{200, search(query.get("term"), query.get("ll").split(","))};
        }
        if (path.startsWith("/v2/business/")) {
            String id = path.substring("/v2/business/".length());
            for (int i = 0; i < shops.length(); i++) {
                if (shops.getJSONObject(i).getString("id").equals(id)) {
                    return new Object[]{200, shops.getJSONObject(i)};
                }
            }
            return error(400, "BUSINESS_UNAVAILABLE", "Business information is unavailable");
        }
        return error(400, "INVALID_PARAMETER", "Unknown request");
    }

    private JSONObject search(String term, String[] point) throws JSONException {
        double latitude = Double.parseDouble(point[0]);
        double longitude = Double.parseDouble(point[1]);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            JSONObject coordinate = shop.getJSONObject("location").getJSONObject("coordinate");
            double distance = meters(latitude, longitude, coordinate.getDouble("latitude"),
                    coordinate.getDouble("longitude"));
            if (matches(shop.getJSONArray("categories"), term) && distance <= RADIUS_METERS) {
                JSONObject result = new JSONObject(shop.toString());
                result.remove("reviews");
                found.add(result.put("distance", distance));
            }
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONObject().put("total", found.size()).put("businesses", new JSONArray(found));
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
