/*
 * Static helpers that turn org.json values into Java types. Null, missing or malformed input gives
 * null or empty results instead of an exception.
 */
package adam.oiled.utils.yelp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Private so the class is never instantiated.
     */
    private JsonUtil() {
    }

    /**
     * parse the timestamp assumed to be in seconds since epoch (Jan 1st 1970 UTC)
     */
    static public Date parseTimestamp(JSONObject json, String field)
    {
        if (json == null || json.isNull(field))
            return null;
        Date result = null;
        try {
            // Seconds are multiplied by 1000 as a long, so 1500 becomes a Date 1,500,000 ms after
            // the epoch; a non-numeric value throws inside getLong and leaves result null.
            result = new Date(json.getLong(field) * 1000l); // convert seconds to milliseconds
        } catch (JSONException e) {
        }
        return result;
    }

    static public String[] getStringArray(JSONArray jsonArray)
    {
        String[] stringArray;
        if (null == jsonArray)
            stringArray = new String[0];
        else {
            int n = jsonArray.length();
            stringArray = new String[n];
            for (int i = 0; i < n; i++) {
                // Slots where optString gives null stay null, so the array length always matches
                // the JSON array.
                String s = jsonArray.optString(i, null);
                if (s != null)
                    stringArray[i] = s;
            }
        }
        return stringArray;
    }

    static public List<String> getStringList(JSONArray jsonArray)
    {
        String[] stringArray = getStringArray(jsonArray);
        // The list is a fixed-size view backed by the array, so add or remove throws.
        return stringArray == null ? Collections.<String> emptyList()
                                     : Arrays.asList(stringArray);
    }
}
