/*
 * Persistence contract for sessions with their location points, maintenance checkpoints, the
 * odometer, the car model and a single statistics record. Most lookups are keyed by an integer car
 * id; sessions and checkpoints are also found by their string ids. The single-entity getters
 * return the matching entity or nothing, and the save methods write the given entity.
 */
package adam.oiled.dataLayer.dataStore;

import adam.oiled.dataLayer.entity.orm.CarModelEntity;
import adam.oiled.dataLayer.entity.orm.CheckPointEntity;
import adam.oiled.dataLayer.entity.orm.LocationEntity;
import adam.oiled.dataLayer.entity.orm.OdometerEntity;
import adam.oiled.dataLayer.entity.orm.SessionEntity;
import adam.oiled.dataLayer.entity.orm.StatisticCityEntity;
import adam.oiled.dataLayer.entity.orm.StatisticEntity;

import java.util.List;

public interface IDataStore {
    List<SessionEntity> getSessionList(int carId);

    SessionEntity getLastSession(int carId);

    /**
     * Looks up a session by both car id and session id.
     */
    SessionEntity getSessionById(int carId, String sessionId);

    void saveSession(SessionEntity session);

    List<LocationEntity> getLocationEntities(String sessionId);

    void saveLocation(LocationEntity location);

    List<CheckPointEntity> getCheckPoints(int carId);

    void saveCheckPoint(CheckPointEntity checkPoint);

    CheckPointEntity getCheckPointById(String checkPointId);

    /**
     * Returns the checkpoint of the car that has the lowest target distance.
     */
    CheckPointEntity getNextCheckPoint(int carId);

    /**
     * Returns the checkpoints of the car whose target distance equals the given value.
     */
    List<CheckPointEntity> getCheckPointsDue(int carId, double targetDistance);

    OdometerEntity getOdometer(int carId);

    void saveOdometer(OdometerEntity odometerEntity);

    CarModelEntity getCarModel(int carId);

    void saveCarModel(CarModelEntity carModelEntity);

    StatisticEntity getStatistic();

    /**
     * Saves the statistic together with its list of cities.
     */
    void saveStatistic(StatisticEntity statisticEntity);

    void clearStatistic();

    List<StatisticCityEntity> getStatisticCityEntities();
}
