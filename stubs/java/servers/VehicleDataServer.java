// Replacement for the vehicle data service (which cannot be reached here): the makes, models and
// model years of vehicles.json, the id of a model year, and the maintenance actions that
// maintenance.json holds for that id.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves makes, model-year ids and maintenance actions from two JSON files and reads no query
 * parameter but modelyearid, so a request without an API key is answered where the real service
 * would refuse it.
 */
public class VehicleDataServer extends JsonServer {

    private final JSONObject vehicles;
    private final JSONObject maintenance;

    public VehicleDataServer() throws IOException, JSONException {
        vehicles = data("vehicles.json");
        maintenance = data("maintenance.json");
    }

    @Override
    protected Object[] answer(HttpExchange exchange, String path, Map<String, String> query)
            throws JSONException {
        if (path.equals("/api/vehicle/v2/makes")) {
            return new Object[]{200, vehicles};
        }
        if (path.equals("/v1/api/maintenance/actionrepository/findbymodelyearid")) {
            JSONArray actions = maintenance.optJSONArray(String.valueOf(query.get("modelyearid")));
            return actions == null ? notFound("No maintenance for this model year")
                    : new Object[]{200, new JSONObject().put("actionHolder", actions)};
        }
        String[] parts = path.split("/");
        if (parts.length == 7 && path.startsWith("/api/vehicle/v2/")) {
            JSONObject modelYear = findModelYear(parts[4], parts[5], parts[6]);
            return modelYear == null ? notFound("Unknown model year")
                    : new Object[]{200, new JSONObject().put("id", modelYear.getInt("id"))
                    .put("year", modelYear.getInt("year"))};
        }
        return notFound("Unknown request");
    }

    private JSONObject findModelYear(String make, String model, String year) throws JSONException {
        JSONArray makes = vehicles.getJSONArray("makes");
        for (int i = 0; i < makes.length(); i++) {
            if (!makes.getJSONObject(i).getString("name").equalsIgnoreCase(make)) continue;
            JSONArray models = makes.getJSONObject(i).getJSONArray("models");
            for (int j = 0; j < models.length(); j++) {
                if (!models.getJSONObject(j).getString("name").equalsIgnoreCase(model)) continue;
                JSONArray years = models.getJSONObject(j).getJSONArray("years");
                for (int k = 0; k < years.length(); k++) {
                    if (years.getJSONObject(k).getString("year").equals(year)) {
                        return years.getJSONObject(k);
                    }
                }
            }
        }
        return null;
    }

    private static Object[] notFound(String message) throws JSONException {
        return new Object[]{404, new JSONObject().put("status", "NOT_FOUND").put("message", message)};
    }
}
