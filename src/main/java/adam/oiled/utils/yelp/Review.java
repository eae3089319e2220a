/*
 * Holds one review read from a JSON object. Excerpt text, rating, creation time and rating image
 * come from the top level, while the reviewer name and image come from a nested user object.
 * Callers build an empty instance, then fill it with readFromJson.
 */
package adam.oiled.utils.yelp;

import org.json.JSONException;
import org.json.JSONObject;

public class Review {
    private String mName;
    private String mText;
    private double mRating;
    private long mTimeCreated;
    private String mUserImageUrl;
    private String mRatingImageUrl;


    public Review() {
    }

    public String getText() {
        return mText;
    }

    public double getRating() {
        return mRating;
    }

    public void setRating(double mRating) {
        this.mRating = mRating;
    }

    public long getTimeCreated() {
        return mTimeCreated;
    }

    public String getUserImageUrl() {
        return mUserImageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getRatingImageUrl() {
        return mRatingImageUrl;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * Each field is assigned only when its key is present and non-null, so absent keys keep
     * whatever value the object already held.
     */
    public void readFromJson(JSONObject json) throws JSONException {

        if (!json.isNull("excerpt")) {
            mText = json.optString("excerpt");
        }

        if (!json.isNull("rating")) {
            mRating = json.optDouble("rating");
        }
        if (!json.isNull("time_created")) {
            // Stored as given, with no seconds-to-milliseconds conversion.
            mTimeCreated = json.optLong("time_created");
        }

        // Throws JSONException if user is missing or not an object; fields set above stay
        // assigned, and those below are left untouched.
        JSONObject user = json.getJSONObject("user");
        if (!user.isNull("image_url")) {
            mUserImageUrl = user.optString("image_url");
        }
        if (!user.isNull("name")) {
            mName = user.optString("name");
        }

        if (!json.isNull("rating_image_large_url")) {
            mRatingImageUrl = json.optString("rating_image_large_url");
        }
    }
}
