/*
 * Maps one recorded track point to an ActiveAndroid table row; the sessionId column ties the point
 * to the session it belongs to, so all points of one track can be queried by that id.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * One track point, stored on its own row and found by sessionId.
 */
public class LocationEntity extends Model {

    @Column(name = "sessionId")
    private String sessionId;

    @Column(name = "latitude")
    private double latitude;

    @Column(name = "longitude")
    private double longitude;

    @Column(name = "provider")
    private String provider;

    public LocationEntity(String sessionId, double latitude, double longitude, String provider) {
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.provider = provider;
    }

    /**
     * Left empty for ActiveAndroid, which builds loaded rows with it before setting the column
     * fields.
     */
    public LocationEntity() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }
}
