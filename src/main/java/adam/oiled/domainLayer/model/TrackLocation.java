package adam.oiled.domainLayer.model;

/**
 * One recorded point of a session's track, with the provider that gave it.
 */
public class TrackLocation {

    private double latitude;
    private double longitude;
    /**
     * Used as the point's marker title on the map.
     */
    private String provider;

    public TrackLocation(String sessionId, double latitude, double longitude, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.provider = provider;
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
