package adam.oiled.utils.yelp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business with its rating and its first review.
 */
public class BusinessDetails extends Business {

    private double mRating;
    private Review mReview = new Review();

    /**
     * A business without reviews keeps an empty review.
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        // Runs first, so a missing id or name throws before any details are read.
        super.readFromJson(json);
        // A missing rating reads as 0, not NaN.
        mRating = json.optDouble("rating", 0);
        JSONArray reviews = json.optJSONArray("reviews");
        if (reviews != null && reviews.length() > 0) {
            // Only the first review is read; the others are ignored.
            mReview.readFromJson(reviews.getJSONObject(0));
        }
    }

    public double getRating() {
        return mRating;
    }

    public Review getReview() {
        return mReview;
    }
}
