/*
 * Maps a session's track distance to an ActiveAndroid table row keyed by sessionId. The point list
 * carries no @Column annotation, so ActiveAndroid neither saves nor loads it with the row, and a
 * loaded track has points only once setPoints is called.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * A session's track distance; its points are LocationEntity rows that DatabaseStore attaches.
 */
public class TrackEntity extends Model {

    @Column(name = "sessionId")
    private String sessionId;

    @Column(name = "distance")
    private double distance;

    /**
     * Starts as an empty list, so a row built by the no-argument constructor returns an empty
     * list, not null, from getPoints until setPoints replaces it.
     */
    private List<LocationEntity> points = new ArrayList<>();

    public TrackEntity(String sessionId, double distance, List<LocationEntity> points) {
        this.sessionId = sessionId;
        this.distance = distance;
        this.points = points;
    }

    public TrackEntity() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public double getDistance() {
        return distance;
    }

    public List<LocationEntity> getPoints() {
        return points;
    }

    public void setPoints(List<LocationEntity> points) {
        this.points = points;
    }
}
