/*
 * Holds the state of one tracking session: provider and service-binding flags, the current and
 * previous locations, timestamps and a Track that shares the session id. setStarted stamps the
 * start time on the first start and a restart time on later starts. The caller stores the latest
 * time with setLatestTimeStamp, and every duration is a difference between that value and one of
 * the stored stamps.
 */
package adam.oiled.domainLayer.model;

import android.util.Log;

public class Session {

    private boolean gpsEnabled;
    private boolean towerEnabled;
    private boolean isUsingGps;
    private boolean isBound;
    /**
     * Starts true so the first setStarted(true) records startTimeStamp; the restoring constructor
     * can pass false so that a restored session only records restarts.
     */
    private boolean isFirstStart = true;
    private boolean isStarted;
    private long startTimeStamp;
    private long latestTimeStamp;
    private TrackLocation currentLocation;
    private TrackLocation previousLocation;

    private String sessionId;
    private Track track;
    private double latestStoredDistance;
    private long restartTimeStamp;

    public Session(){}

    /**
     * Creates an empty Track under the same id, so the session and its track share one key.
     */
    public Session(String id){
        sessionId = id;
        track = new Track(id);
    }

    /**
     * Restores a session from stored values; the flags and locations keep their defaults, and
     * restartTimeStamp stays 0.
     */
    public Session(String id, Track track, boolean isFirstStart, long startTimeStamp, long latestTimeStamp, double latestStoredDistance ){
        this.sessionId = id;
        this.track = track;
        this.isFirstStart = isFirstStart;
        this.startTimeStamp = startTimeStamp;
        this.latestTimeStamp = latestTimeStamp;
        this.latestStoredDistance = latestStoredDistance;
    }

    public boolean isTowerEnabled() {
        return towerEnabled;
    }

    public void setTowerEnabled(boolean towerEnabled) {
        this.towerEnabled = towerEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Only true stamps a time, and false just clears the flag. The first start sets startTimeStamp
     * and clears isFirstStart, so each later start overwrites restartTimeStamp instead.
     */
    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
        if(isStarted){
            if(isFirstStart){
                startTimeStamp = System.currentTimeMillis();
                isFirstStart = false;
            } else {
                Log.d("tag", "set restartTimeStamp");
                restartTimeStamp = System.currentTimeMillis();
            }
        }
    }

    public boolean isUsingGps() {
        return isUsingGps;
    }

    public void setUsingGps(boolean isUsingGps) {
        this.isUsingGps = isUsingGps;
    }

    public boolean isBoundToService() {
        return isBound;
    }

    public void setBoundToService(boolean isBound) {
        this.isBound = isBound;
    }

    public long getStartTimeStamp(){
        return startTimeStamp;
    }

    public long getLatestTimeStamp(){
        return latestTimeStamp;
    }

    public TrackLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(TrackLocation trackLocation){
        currentLocation = trackLocation;
    }

    public TrackLocation getPreviousLocation() {
        return previousLocation;
    }

    public void setPreviousLocation(TrackLocation trackLocation){
        previousLocation = trackLocation;
    }

    public double getCurrentLatitude(){
        return getCurrentLocation() != null ? getCurrentLocation().getLatitude() : 0;
    }

    public double getPreviousLatitude(){
        TrackLocation loc = getPreviousLocation();
        return loc != null ? loc.getLatitude() : 0;
    }

    public double getPreviousLongitude(){
        TrackLocation loc = getPreviousLocation();
        return loc != null ? loc.getLongitude() : 0;
    }

    /**
     * A missing location is invalid, and so is a latitude or longitude of exactly 0, because 0 is
     * what the getters return when there is no location.
     */
    public boolean hasValidLocation(){
        return getCurrentLocation() != null && getCurrentLatitude() != 0 && getCurrentLongitude() != 0;
    }

    public double getCurrentLongitude(){
        return getCurrentLocation() != null ? getCurrentLocation().getLongitude() : 0;
    }

    /**
     * Builds a new TrackLocation tagged with this session's id; the location is not added to the
     * track.
     */
    public void setCurrentLocation(double latitude, double longitude, String provider){
        setCurrentLocation(new TrackLocation(sessionId, latitude, longitude, provider));
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The long difference is cast to int before it is divided by 1000. With start 1000 and latest
     * 126000 this gives 125 seconds, so min is 2 and the text is "2 minutes". Under a minute the
     * seconds are shown, and with no latest stamp the text is "0 min".
     */
    public String getFormattedDuration(){
        int diff;
        String s;
        if(latestTimeStamp == 0){
            s = "0 min";
        } else {
            diff = (int)(latestTimeStamp - startTimeStamp) / 1000;
            int min = diff / 60;
            int sec = (diff - (min * 60));
            s = min != 0 ? min + " minutes" : sec + " seconds";
        }
        return  s;
    }

    /**
     * Milliseconds between the start and the latest stored timestamp.
     */
    public long getDuration(){
        return latestTimeStamp - startTimeStamp;
    }

    public Track getTrack() {
        return track;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setLatestTimeStamp(long latestTimeStamp) {
        this.latestTimeStamp = latestTimeStamp;
    }

    public double getLatestStoredDistance() {
        return latestStoredDistance;
    }

    public void setLatestStoredDistance(double latestStoredDistance) {
        this.latestStoredDistance = latestStoredDistance;
    }

    /**
     * Milliseconds since the last restart. restartTimeStamp is 0 until a second start, so before
     * then the result equals latestTimeStamp itself.
     */
    public long getLastTrackDuration(){
        return latestTimeStamp - restartTimeStamp;
    }
}
