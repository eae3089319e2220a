/*
 * ActiveAndroid model for one driving session of a car. It holds its session id, a reference to a
 * track, start and latest timestamps, and the latest stored distance. DatabaseStore orders
 * sessions by latestTimeStamp, newest first, and attaches the track's points from LocationEntity
 * rows after every load.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class SessionEntity extends Model {

    @Column(name = "isFirstStart")
    private boolean isFirstStart = true;

    @Column(name = "carId")
    private int carId;

    @Column(name = "sessionId")
    private String sessionId;

    /**
     * Stored as a reference to a TrackEntity row. DatabaseStore saves the track before the session
     * and sets its points after each load.
     */
    @Column(name = "track")
    private TrackEntity track;

    @Column(name = "startTimeStamp")
    private long startTimeStamp;

    /**
     * DatabaseStore sorts on this column, newest first, so it decides which session counts as the
     * latest.
     */
    @Column(name = "latestTimeStamp")
    private long latestTimeStamp;

    @Column(name = "latestStoredDistance")
    private double latestStoredDistance;


    public SessionEntity() {
    }

    public SessionEntity(int carId, String sessionId, TrackEntity track, boolean isFirstStart, long startTimeStamp, long latestTimeStamp, double latestStoredDistance) {
        this.carId = carId;
        this.sessionId = sessionId;
        this.track = track;
        this.isFirstStart = isFirstStart;
        this.startTimeStamp = startTimeStamp;
        this.latestTimeStamp = latestTimeStamp;
        this.latestStoredDistance = latestStoredDistance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TrackEntity getTrack() {
        return track;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getLatestTimeStamp() {
        return latestTimeStamp;
    }

    public double getLatestStoredDistance() {
        return latestStoredDistance;
    }
}
