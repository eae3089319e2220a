/*
 * Implements IDataStore with ActiveAndroid Select and Delete queries over the ORM entity tables.
 * Each session loaded here gets its track's points filled from a separate LocationEntity query
 * keyed by sessionId, so a caller always receives a session with its points attached. Checkpoint,
 * odometer and car model lookups filter on carId. Statistics are kept as a single row, and the
 * city table is replaced wholesale on every save.
 */
package adam.oiled.dataLayer.dataStore;

import adam.oiled.dataLayer.entity.orm.CarModelEntity;
import adam.oiled.dataLayer.entity.orm.CheckPointEntity;
import adam.oiled.dataLayer.entity.orm.LocationEntity;
import adam.oiled.dataLayer.entity.orm.OdometerEntity;
import adam.oiled.dataLayer.entity.orm.SessionEntity;
import adam.oiled.dataLayer.entity.orm.StatisticCityEntity;
import adam.oiled.dataLayer.entity.orm.StatisticEntity;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class DatabaseStore implements IDataStore {

    /**
     * Returns sessions newest first by latestTimeStamp. Points are loaded with one extra query per
     * session.
     */
    @Override
    public List<SessionEntity> getSessionList(int carId) {
        List<SessionEntity> sessions = new Select().from(SessionEntity.class)
                .where("carId=?", carId)
                .orderBy("latestTimeStamp DESC")
                .execute();

        //loading points
        for (SessionEntity session : sessions) {
            session.getTrack().setPoints(getLocationEntities(session.getSessionId()));
        }

        return sessions;
    }

    @Override
    public SessionEntity getLastSession(int carId) {
        // The same newest-first ordering as getSessionList, but only the first row is taken, which
        // is the latest session. Returns null when the car has no sessions.
        SessionEntity sessionEntity = new Select().from(SessionEntity.class)
                .where("carId=?", carId)
                .orderBy("latestTimeStamp DESC")
                .executeSingle();

        // loading points
        if (sessionEntity != null) {
            sessionEntity.getTrack().setPoints(getLocationEntities(sessionEntity.getSessionId()));
        }

        return sessionEntity;
    }

    @Override
    public SessionEntity getSessionById(int carId, String sessionId) {
        // Both carId and sessionId must match. Returns null when no row matches, and the point
        // query is skipped in that case.
        SessionEntity sessionEntity = new Select().from(SessionEntity.class).where("carId = ? AND sessionId = ?", carId, sessionId).executeSingle();

        // loading points
        if (sessionEntity != null) {
            sessionEntity.getTrack().setPoints(getLocationEntities(sessionEntity.getSessionId()));
        }

        return sessionEntity;
    }

    @Override
    public void saveSession(SessionEntity session) {
        // The track is saved first so that it has a database id for the session's track column to
        // reference.
        session.getTrack().save();
        session.save();
    }

    @Override
    public List<LocationEntity> getLocationEntities(String sessionId) {
        // String.valueOf turns a null sessionId into the text "null", so the query then matches
        // rows whose sessionId holds that text.
        return new Select()
                .from(LocationEntity.class)
                .where("sessionId = ?", String.valueOf(sessionId))
                .execute();
    }

    @Override
    public void saveLocation(LocationEntity location) {
        location.save();
    }

    /**
     * Returns every checkpoint of the car in unspecified order, whatever its isNeedCheck flag.
     */
    @Override
    public List<CheckPointEntity> getCheckPoints(int carId) {
        return new Select()
                .from(CheckPointEntity.class)
                .where("carId = ?", carId)
                .execute();
    }

    @Override
    public void saveCheckPoint(CheckPointEntity checkPoint) {
        checkPoint.save();
    }

    @Override
    public CheckPointEntity getCheckPointById(String checkPointId) {
        return new Select().from(CheckPointEntity.class).where("checkPointId = ?", checkPointId).executeSingle();
    }

    /**
     * Takes the checkpoint with the smallest targetDistance for the car, whatever its isNeedCheck
     * flag. Returns null when the car has none.
     */
    @Override
    public CheckPointEntity getNextCheckPoint(int carId) {
        return new Select()
                .from(CheckPointEntity.class)
                .where("carId = ?", carId)
                .orderBy("targetDistance ASC")
                .executeSingle();
    }

    /**
     * Matches targetDistance by exact double equality, so 5000.0 finds only rows stored as exactly
     * 5000.0.
     */
    @Override
    public List<CheckPointEntity> getCheckPointsDue(int carId, double targetDistance) {
        return new Select()
                .from(CheckPointEntity.class)
                .where("carId = ? AND targetDistance = ? ", carId, targetDistance)
                .execute();
    }

    @Override
    public OdometerEntity getOdometer(int carId) {
        return new Select().from(OdometerEntity.class).where("carId = ?", carId).executeSingle();
    }

    @Override
    public void saveOdometer(OdometerEntity odometerEntity) {
        odometerEntity.save();
    }

    @Override
    public CarModelEntity getCarModel(int carId) {
        return new Select().from(CarModelEntity.class).where("carId = ?", carId).executeSingle();
    }

    @Override
    public void saveCarModel(CarModelEntity carModelEntity) {
        carModelEntity.save();
    }

    /**
     * Applies no filter and returns the first row of the table, or null when the table is empty.
     */
    @Override
    public StatisticEntity getStatistic() {
        return new Select().from(StatisticEntity.class).executeSingle();
    }

    /**
     * After the statistic row is saved, every city row is deleted and the statistic's current
     * cities are saved again, so the city table mirrors that list. City rows carry no link to a
     * statistic.
     */
    @Override
    public void saveStatistic(StatisticEntity statisticEntity) {
        statisticEntity.save();
        new Delete().from(StatisticCityEntity.class).execute();
        for (StatisticCityEntity cityEntity : statisticEntity.getCities()) {
            cityEntity.save();
        }
    }

    /**
     * Removes the first statistic row, if there is one, and every city row.
     */
    @Override
    public void clearStatistic() {
        StatisticEntity statisticEntity = getStatistic();
        if (statisticEntity != null) {
            statisticEntity.delete();
        }
        new Delete().from(StatisticCityEntity.class).execute();
    }

    /**
     * Returns all city rows, which belong to whatever statistic was saved last.
     */
    @Override
    public List<StatisticCityEntity> getStatisticCityEntities() {
        return new Select().from(StatisticCityEntity.class).execute();
    }
}
