/*
 * Downloads the list of vehicle makes and turns it into Vehicle objects, each holding its models
 * and each model's years, for a callback. The request runs on a worker thread in doInBackground.
 * onPostExecute then parses the whole body on the UI thread through three nested loops: makes,
 * their models, and each model's years. The result is delivered once, either as the full list
 * through onVehicleLoaded or as onError when parsing fails.
 */
package adam.oiled.serviceLayer.loaders;

import adam.oiled.utils.AppSettings;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class downloads data from the Edmunds and parses it to collection
 * of Vehicle objects.
 *
 */
public class VehicleLoader extends AsyncTask<String, Void, String> {

    private VehicleCallback callback;
    private String year;


    public VehicleLoader(String year, VehicleCallback callback) {
        this.callback = callback;
        this.year = year;
    }

    /**
     * Lets the listener be replaced or cleared; onPostExecute checks it for null before either
     * call.
     */
    public void setCallback(VehicleCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on AsyncTask's worker thread, and the string it returns is what onPostExecute
        // receives.
        return loadVehicle();
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty result after a failed download throws here, and the callback hears of it
        // through onError.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Expected shape:
            // {"makes":[{"name":..,"models":[{"name":..,"years":[{"year":..}]}]}]}. Every one of
            // these keys is required, and a missing one throws JSONException.
            JSONArray jsonArray = jsonObject.getJSONArray("makes");
            List<Vehicle> vehicles = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject make = jsonArray.getJSONObject(i);
                String name = make.getString("name");
                JSONArray models = make.getJSONArray("models");
                List<Vehicle.Model> modelList = new ArrayList<>();

                for (int j = 0; j < models.length(); ++j) {
                    JSONObject model = models.getJSONObject(j);
                    String modelName = model.getString("name");
                    JSONArray years = model.getJSONArray("years");
                    // Sized to the years array so that adding each year never has to grow the
                    // list.
                    List<String> yearsList = new ArrayList<>(years.length());

                    for (int k = 0; k < years.length(); ++k) {
                        // Keeps only the "year" value of each entry, as a string, and drops any
                        // other fields of the year objects.
                        yearsList.add(years.getJSONObject(k).getString("year"));
                    }

                    modelList.add(new Vehicle.Model(modelName, yearsList));
                }

                // Makes keep their order from the response, as do the models and years inside
                // them.
                vehicles.add(new Vehicle(name, modelList));
            }
            // Called with the full list only when the whole response parsed; one bad make or model
            // drops everything and reports onError.
            if (callback != null) {
                callback.onVehicleLoaded(vehicles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }

        super.onPostExecute(result);
    }

    private String loadVehicle() {
        // Exceptions are logged and swallowed below, so the caller only ever sees this empty
        // default on failure.
        String result = "";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            String url = AppSettings.getVehicleDataUrl() + "/api/vehicle/v2/makes?&api_key=YOUR_API_KEY";
            HttpGet httpGet = new HttpGet(url);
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

    /**
     * Reads the body line by line and joins the lines with no separator; JSON still parses because
     * line breaks in it are only whitespace. The stream is closed once reading ends.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();

        return result;
    }


    /**
     * Each completed task calls exactly one of these two methods, on the UI thread.
     */
    public interface VehicleCallback {
        void onVehicleLoaded(List<Vehicle> vehicles);

        void onError();
    }


    /**
     * This class provide information about auto
     *
     */
    public static class Vehicle {

        /**
         * These fields have no setters; the constructor sets them once, and the models list is
         * stored as passed.
         */
        String make;
        List<Model> models;

        public Vehicle(String make, List<Model> models) {
            this.make = make;
            this.models = models;
        }

        public String getMake() {
            return make;
        }

        public List<Model> getModels() {
            return models;
        }

        /**
         * One model name with the years listed for it, in response order.
         */
        public static class Model {
            private String model;
            private List<String> years;

            public Model(String model, List<String> years) {
                this.model = model;
                this.years = years;
            }

            public String getModel() {
                return model;
            }

            public List<String> getYears() {
                return years;
            }
        }
    }
}
