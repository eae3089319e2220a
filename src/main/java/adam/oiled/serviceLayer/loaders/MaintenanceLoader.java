/*
 * Looks up a vehicle's model-year id from make, model and year, then downloads the maintenance
 * actions for that id and hands them to a callback. doInBackground makes two blocking HTTP GETs in
 * order on a worker thread, because the second URL needs the id read from the first response. The
 * raw JSON text then goes to onPostExecute, which parses it on the UI thread. Parsing fills three
 * collections kept as fields: distinct engine codes, distinct transmission codes and one
 * Maintenance per parsed record. A failure before parsing ends as an empty string, which cannot be
 * parsed and so reaches the callback as onError.
 */
package adam.oiled.serviceLayer.loaders;

import adam.oiled.serviceLayer.model.Maintenance;
import adam.oiled.utils.AppSettings;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceLoader extends AsyncTask<String, Void, String> {
    /**
     * The three %s slots are filled in order with make, model and year, each URL-encoded by
     * getIdByCarModel.
     */
    private final String URL_GET_ID = AppSettings.getVehicleDataUrl() + "/api/vehicle/v2/%s/%s/%s" +
            "?fmt=json&api_key=YOUR_API_KEY";
    /**
     * The single %s slot takes the id returned by the first request.
     */
    private final String URL_GET_MAINTENANCE = AppSettings.getVehicleDataUrl() + "/v1/api/maintenance/actionrepository/" +
            "findbymodelyearid?modelyearid=%s&fmt=json&api_key=YOUR_API_KEY";

    private String make, model, year;
    private MaintenanceLoaderCallback callback;
    /**
     * LinkedHashSet drops repeated codes but keeps the order in which they first appear, so codes
     * "A", "B", "A" yield A, B.
     */
    private Set<String> engines;
    private Set<String> transmissions;
    private List<Maintenance> maintenanceList;

    public MaintenanceLoader(String make, String model, String year, MaintenanceLoaderCallback callback) {
        this.make = make;
        this.model = model;
        this.year = year;
        this.callback = callback;
        this.engines = new LinkedHashSet<>();
        this.transmissions = new LinkedHashSet<>();
        this.maintenanceList = new ArrayList<>();
    }

    /**
     * Can swap or clear the listener while the task runs; both result paths check it for null
     * before calling it.
     */
    public void setCallback(MaintenanceLoaderCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject objects = new JSONObject(result);

            // A missing "actionHolder" array, or a missing code in any record, throws to the outer
            // catch. The callback then gets only onError, even if earlier records were already
            // collected.
            JSONArray jsonArray = objects.getJSONArray("actionHolder");
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Codes are collected before the Maintenance is parsed, so a record that fails
                // fromJson still adds its engine and transmission codes.
                engines.add(jsonArray.getJSONObject(i).getString("engineCode"));
                transmissions.add(jsonArray.getJSONObject(i).getString("transmissionCode"));
                try {
                    maintenanceList.add(Maintenance.fromJson(jsonArray.getJSONObject(i)));
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
            }

            if (callback != null) {
                callback.onMaintenanceLoaded(engines, transmissions, maintenanceList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }

        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        String carModelID = getIdByCarModel();
        // If the id lookup failed, an empty string is returned without a second request; new
        // JSONObject("") then throws in onPostExecute and onError is reported.
        return carModelID != null ? loadMaintenance(carModelID) : "";
    }

    private String getIdByCarModel() {
        String id = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // URLEncoder turns spaces into "+", which is only right in query strings, so it is
            // swapped for the path-safe "%20". For example, "Land Rover" becomes "Land+Rover" and
            // then "Land%20Rover".
            HttpGet httpGet = new HttpGet(String.format(URL_GET_ID,
                    URLEncoder.encode(make, "UTF-8").replace("+", "%20"),
                    URLEncoder.encode(model, "UTF-8").replace("+", "%20"),
                    URLEncoder.encode(year, "UTF-8").replace("+", "%20")));
            HttpResponse httpResponse = httpclient.execute(httpGet);

            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                String result = convertInputStreamToString(inputStream);

                // Any error, whether network, encoding or a response without "id", is caught below
                // and leaves id null.
                id = new JSONObject(result).getString("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the response body, or "" when the request or the read fails.
     */
    private String loadMaintenance(String id) {
        String result = "";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(String.format(URL_GET_MAINTENANCE, id));
            HttpResponse httpResponse = httpclient.execute(httpGet);

            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line;
        // readLine strips line breaks, so the lines are joined with nothing between them; JSON
        // still parses because breaks in it are only whitespace.
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();

        return result;
    }

    public interface MaintenanceLoaderCallback {
        void onMaintenanceLoaded(Set<String> engineCodes, Set<String> transmissionCodes, List<Maintenance> maintenances);
        void onError();
    }
}
