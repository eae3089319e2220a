/*
 * Declares the callback-based reads and saves for sessions, track locations, check points,
 * odometer and car model, each keyed by a car id or session id. Repository implements them by
 * doing the data-store work on the JobExecutor and then posting the callback to the UI thread.
 * Results therefore arrive later through ResultCallback, not as return values.
 */
package adam.oiled.domainLayer.repository;

import adam.oiled.domainLayer.model.CarModel;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.model.Odometer;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.TrackLocation;

import java.util.List;

public interface AsyncRepository {
    void getSessionList(int carId, ResultCallback<List<Session>> callback);

    void getLastSession(int carId, ResultCallback<Session> callback);

    void getSessionById(int carId, String sessionId, ResultCallback<Session> callback);

    /**
     * In Repository, a save reports completion by calling onResult with null, so the Object result
     * carries no data.
     */
    void saveSession(Session session, int carId, ResultCallback<Object> callback);

    void saveLocation(TrackLocation trackLocation, String sessionId, ResultCallback<Object> callback);

    void getCheckPoints(int carId, ResultCallback<List<CheckPoint>> callback);

    void saveCheckPoint(CheckPoint checkPoint, int carId, ResultCallback<Object> callback);

    void getNextCheckPoint(int carId, ResultCallback<CheckPoint> callback);

    void getCheckPointsDue(int carId, double targetDistance, ResultCallback<List<CheckPoint>> callback);

    void getOdometer(int carId, ResultCallback<Odometer> callback);

    void saveOdometer(Odometer odometer, int carId, ResultCallback<Object> callback);

    void getCarModel(int carId, ResultCallback<CarModel> callback);

    void saveCarModel(CarModel carModel, int carId, ResultCallback<Object> callback);

}
