/*
 * Declares the blocking counterparts of the asynchronous operations, which return results directly
 * on the calling thread, plus statistic read, save and delete.
 */
package adam.oiled.domainLayer.repository;

import adam.oiled.domainLayer.model.CarModel;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.model.Odometer;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.model.TrackLocation;

import java.util.List;

public interface SyncRepository {

    List<Session> getSessionList(int carId);

    Session getLastSession(int carId);

    Session getSessionById(int carId, String sessionId);

    void saveSession(Session session, int carId);

    void saveLocation(TrackLocation location, String sessionId);

    List<CheckPoint> getCheckPoints(int carId);

    /**
     * Repository skips a check point whose schedule distance is 0 without saving it, unlike the
     * asynchronous save.
     */
    void saveCheckPoint(CheckPoint checkPoint, int carId);

    CheckPoint getNextCheckPoint(int carId);

    List<CheckPoint> getCheckPointsDue(int carId, double targetDistance);

    Odometer getOdometer(int carId);

    void saveOdometer(Odometer odometer, int carId);

    CarModel getCarModel(int carId);

    void saveCarModel(CarModel carModel, int carId);

    /**
     * Repository returns a new empty Statistic when none is stored, never null.
     */
    Statistic getStatistic();

    void saveStatistic(Statistic statistic);

    void deleteStatistic();
}
