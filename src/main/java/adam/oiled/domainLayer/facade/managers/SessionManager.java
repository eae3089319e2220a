/*
 * Keeps one in-memory driving session per car. getSession resumes the repository's last session if
 * it was active recently, or else starts a fresh one; addPoint extends its track and distance;
 * closeSession saves it and drops it from memory. getSession's callback must have run before
 * addPoint, which dereferences the session field without a null check. After closeSession, the
 * next getSession goes back to the repository.
 */
package adam.oiled.domainLayer.facade.managers;

import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.TrackLocation;
import adam.oiled.domainLayer.repository.IRepository;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.utils.AppSettings;
import adam.oiled.utils.Utilities;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.List;

/**
 * Holds the current session of this manager's car.
 */
public class SessionManager {
    private Session session;
    private final int carId;
    private IRepository repository;
    private final Logger tracer;

    public SessionManager(IRepository repository, int carId) {
        this.carId = carId;
        this.repository = repository;
        tracer = LoggerFactory.getLogger(SessionManager.class
                .getSimpleName());
    }

    public void getSession(final ResultCallback<Session> sessionCall) {
        // A started session already in memory is handed back at once, without asking the
        // repository.
        if (session != null && session.isStarted()) {
            //session already started
            sessionCall.onResult(session);
            return;
        }
        repository.getLastSession(carId, new ResultCallback<Session>() {
            @Override
            public void onResult(Session result) {
                // addPoint sets timestamps from System.currentTimeMillis(), so diff is in
                // milliseconds and the log divides by 1000 to show seconds. Example: a last point
                // 30000 ms ago with a 60000 ms timeout gives 30000 < 60000, so the old session is
                // resumed.
                long diff = System.currentTimeMillis() - result.getLatestTimeStamp();
                tracer.info("diff between sessions = " + diff / 1000);
                if (diff < AppSettings.getBluetoothConnectionTimeout()) {
                    //session was started recently. Don't change it
                    session = result;
                    tracer.info("return last session");
                    sessionCall.onResult(session);
                } else { // create new session
                    tracer.info("return new session");
                    session = new Session(Utilities.generateUUID());
                    sessionCall.onResult(session);
                }
            }

            @Override
            public void onFailure(Exception e) {
                tracer.info("return new session by exception");
                session = new Session(Utilities.generateUUID());
                sessionCall.onResult(session);
            }
        });
    }

    public void getSessionList(ResultCallback<List<Session>> callback) {
        repository.getSessionList(carId, callback);
    }

    public void closeSession() {
        // A session that has not started is neither saved nor cleared, so it stays current.
        if (session != null && session.isStarted()) {
            tracer.info("save session");
            repository.saveSession(session, carId);
            session = null;
        }
    }

    public void addPoint(double latitude, double longitude, String provider) {
        // Order matters: the distance step reads the previous location before replacing it, and
        // the timestamp set afterwards is the value getSession compares against the timeout.
        TrackLocation trackLocation = new TrackLocation(session.getSessionId(), latitude, longitude,
                provider);
        session.setCurrentLocation(trackLocation);
        session.getTrack()
                .addPoint(trackLocation);
        calculateDistanceTraveled(trackLocation);
        session.setLatestTimeStamp(System.currentTimeMillis());
        repository.saveLocation(trackLocation, session.getSessionId());
    }

    private void calculateDistanceTraveled(TrackLocation currentLocation) {
        // On the first point the previous location is set to the current one, so the first
        // distance is measured from the point to itself.
        if (session.getPreviousLocation() == null) {
            session.setPreviousLocation(currentLocation);
        }
        double distance = Utilities.calculateDistance(session.getPreviousLatitude(),
                session.getPreviousLongitude(),
                currentLocation.getLatitude(), currentLocation.getLongitude());
        session.setPreviousLocation(currentLocation);
        session.getTrack()
                .setDistance(session.getTrack().getDistance() + distance);
        tracer.info("diff distance " + distance);
    }

    public void getSessionById(String sessionId, ResultCallback<Session> callback) {
        repository.getSessionById(carId, sessionId, callback);
    }

    public Session getCurrentSession() {
        return session;
    }

    public void getLastSession(ResultCallback<Session> callback) {
        repository.getLastSession(carId, callback);
    }

    public int getSessionsCount() {
        return repository.getSessionList(carId).size();
    }
}
