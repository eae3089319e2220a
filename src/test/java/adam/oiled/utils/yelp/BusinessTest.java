/*
 * Checks how BusinessDetails and Business read JSON. When optional fields are absent, the phone
 * and review name stay null, the address list stays empty and the rating stays 0. A second read
 * into the same object takes up the location and the first review's user name. An object without
 * an id throws JSONException.
 */
package adam.oiled.utils.yelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adam.oiled.AppTestCase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class BusinessTest extends AppTestCase {

    @Test
    public void missingFieldsKeepTheirDefaultsButIdAndNameAreRequired() throws Exception {
        BusinessDetails details = new BusinessDetails();
        details.readFromJson(new JSONObject("{\"id\":\"x\",\"name\":\"Shop\"}"));
        assertNull(details.getPhone());
        assertTrue(details.getLocation().getAddress().isEmpty());
        assertEquals(0, details.getRating(), 0);
        assertNull(details.getReview().getName());

        details.readFromJson(new JSONObject("{\"id\":\"x\",\"name\":\"Shop\",\"location\":"
                + "{\"address\":[\"1 A St\"],\"city\":\"Oakland\"},\"reviews\":[{\"excerpt\":\"Good\","
                + "\"user\":{\"name\":\"Kim\"}}]}"));
        assertEquals("1 A St", details.getLocation().getAddress().get(0));
        assertEquals("Kim", details.getReview().getName());

        // If readFromJson returns normally, the test fails with its own AssertionError, which the
        // catch does not take; only a JSONException counts as a pass.
        try {
            new Business().readFromJson(new JSONObject("{\"name\":\"No id\"}"));
            throw new AssertionError("a business without an id was read");
        } catch (JSONException expected) {
        }
    }
}
