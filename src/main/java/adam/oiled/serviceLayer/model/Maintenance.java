/*
 * Holds one maintenance action for a vehicle: the engine and transmission it applies to, its
 * mileage and month intervals, and what action to take on which item. fromJson builds it from one
 * JSON record, requiring most fields and defaulting two optional ones. The getters expose the
 * values, and nothing changes them after construction.
 */
package adam.oiled.serviceLayer.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Maintenance {

    private int id;
    private String engineCode;
    private String transmissionCode;
    private int intervalMileage;
    private int intervalMonth;
    private String action;
    private String item;
    private String itemDescription;

    public Maintenance(int id, String engineCode, String transmissionCode, int intervalMileage,
                       int intervalMonth, String action, String item, String itemDescription) {
        this.id = id;
        this.engineCode = engineCode;
        this.transmissionCode = transmissionCode;
        this.intervalMileage = intervalMileage;
        this.intervalMonth = intervalMonth;
        this.action = action;
        this.item = item;
        this.itemDescription = itemDescription;
    }

    /**
     * Throws JSONException when id, engineCode, transmissionCode, intervalMileage, action or item
     * is missing, which leaves the caller to decide whether to skip the record.
     */
    public static Maintenance fromJson(JSONObject jsonObject) throws JSONException {
        // Logs the whole record at debug level on every call.
        Log.d("tag", "MAITENANCE LOG " + jsonObject.toString());
        int id = jsonObject.getInt("id");
        String engineCode = jsonObject.getString("engineCode");
        String transmissionCode = jsonObject.getString("transmissionCode");
        int intervalMileage = jsonObject.getInt("intervalMileage");
        // Stays 0 when the record has no intervalMonth key, so callers cannot tell that case apart
        // from an explicit 0.
        int intervalMonth = 0;
        if(jsonObject.has("intervalMonth")){
            intervalMonth = jsonObject.getInt("intervalMonth");
        }
        String action = jsonObject.getString("action");
        String item = jsonObject.getString("item");
        // Defaults to an empty string rather than null when the key is absent, so callers need no
        // null check for it.
        String itemDescription = "";
        if(jsonObject.has("itemDescription")){
            itemDescription = jsonObject.getString("itemDescription");
        }

        return new Maintenance(id, engineCode, transmissionCode, intervalMileage, intervalMonth,
                action, item, itemDescription);
    }

    public int getId() {
        return id;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public String getTransmissionCode() {
        return transmissionCode;
    }

    public int getIntervalMileage() {
        return intervalMileage;
    }

    public int getIntervalMonth() {
        return intervalMonth;
    }

    public String getAction() {
        return action;
    }

    public String getItem() {
        return item;
    }

    public String getItemDescription() {
        return itemDescription;
    }
}
