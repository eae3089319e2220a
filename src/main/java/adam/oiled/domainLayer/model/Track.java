/*
 * Ordered list of recorded locations for one session, plus a distance value set by the caller.
 * Adding points never changes the distance.
 */
package adam.oiled.domainLayer.model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Track {

    private List<TrackLocation> points = new ArrayList<>();
    private double distance;
    private String sessionId;

    public Track(){}

    public Track(String sessionId){
        this.sessionId = sessionId;
    }

    /**
     * Uses the given list itself in place of the default empty list.
     */
    public Track(String sessionId, double distance, List<TrackLocation> points){
        this.sessionId = sessionId;
        this.distance = distance;
        this.points = points;
    }

    public void setDistance(double distance){
        this.distance = distance;
    }

    public double getDistance(){
        return distance;
    }

    /**
     * Divides the stored distance by 1000 and keeps at most one decimal, so 12345 becomes "12.3
     * miles". Whole values print without a decimal, so 2000 gives "2 miles".
     */
    public String getFormattedDistance(){
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(distance / 1000) + " miles";
    }

    public void addPoint(TrackLocation point){
        points.add(point);
    }

    public List<TrackLocation> getPoints(){
        return points;
    }
}
