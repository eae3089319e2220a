/*
 * Holds one business read from a JSON object of a search or business lookup response. readFromJson
 * fills the fields and the getters hand them out. The nested Location carries the address lines,
 * city, state code and coordinates. The Location is created together with the object and filled in
 * place, so it is never replaced. Both classes are Serializable.
 */
package adam.oiled.utils.yelp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shop of a business search. Serializable, so the found list can be kept in intent extras.
 */
public class Business implements Serializable {

    private String mId;
    private String mName;
    private String mPhone;
    private String mRatingImageUrl;
    private int mReviewCount;
    private Location mLocation = new Location();

    /**
     * The id and the name are required and a missing one throws JSONException; the other fields
     * keep their defaults when absent.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        mId = json.getString("id");
        mName = json.getString("name");
        // Absent keys leave the phone and rating image URL null rather than an empty string.
        mPhone = json.optString("phone", null);
        mRatingImageUrl = json.optString("rating_img_url", null);
        // Gives 0 when the count is absent or not a number.
        mReviewCount = json.optInt("review_count");

        // Called again on the same object, a JSON without a location leaves the earlier location
        // values in place, because mLocation is reused rather than rebuilt.
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            mLocation.mAddress = JsonUtil.getStringList(location.optJSONArray("address"));
            mLocation.mCity = location.optString("city", null);
            mLocation.mStateCode = location.optString("state_code", null);
            JSONObject coordinate = location.optJSONObject("coordinate");
            if (coordinate != null) {
                // optDouble without a fallback gives NaN for a missing latitude or longitude. A
                // business with no coordinate object at all keeps 0.0 for both.
                mLocation.mLatitude = coordinate.optDouble("latitude");
                mLocation.mLongitude = coordinate.optDouble("longitude");
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getRatingImageUrl() {
        return mRatingImageUrl;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    /**
     * Never null; a business without a location has no address lines.
     */
    public Location getLocation() {
        return mLocation;
    }

    public static class Location implements Serializable {
        /**
         * Starts empty, so getAddress returns a non-null list even when no location was read.
         */
        private List<String> mAddress = new ArrayList<String>();
        private String mCity;
        private String mStateCode;
        private double mLatitude;
        private double mLongitude;

        public List<String> getAddress() {
            return mAddress;
        }

        public String getCity() {
            return mCity;
        }

        public String getStateCode() {
            return mStateCode;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }
    }
}
