/*
 * Converts between the domain models and the persistence entities in both directions through
 * overloads named transform. Composite values are converted by delegating to the element
 * overloads: a session goes through its track, a track through its location list, and a statistic
 * through its city set. Entities that point back to an owner receive the owner's key as an extra
 * argument, carId for values owned by a car and the session id for track and location values,
 * because the domain objects do not carry that key. The class has no fields, so one instance can
 * serve any number of calls.
 */
package adam.oiled.domainLayer.model.mapper;

import adam.oiled.dataLayer.entity.orm.CarEntity;
import adam.oiled.dataLayer.entity.orm.CarModelEntity;
import adam.oiled.dataLayer.entity.orm.CheckPointEntity;
import adam.oiled.dataLayer.entity.orm.LocationEntity;
import adam.oiled.dataLayer.entity.orm.OdometerEntity;
import adam.oiled.dataLayer.entity.orm.SessionEntity;
import adam.oiled.dataLayer.entity.orm.StatisticCityEntity;
import adam.oiled.dataLayer.entity.orm.StatisticEntity;
import adam.oiled.dataLayer.entity.orm.TrackEntity;
import adam.oiled.domainLayer.model.Car;
import adam.oiled.domainLayer.model.CarModel;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.model.Odometer;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.model.Track;
import adam.oiled.domainLayer.model.TrackLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataToDomainMapper {
    /**
     * A model or odometer that is not set yet is left out. The session and checkpoint lists are
     * not carried over.
     */
    public CarEntity transform(Car car){
        CarModel carModel = car.getCarModel();
        Odometer odometer = car.getOdometer();
        CarEntity.Builder builder = new CarEntity.Builder(car.getCarId());
        if (carModel != null) {
            builder.setCarModel(carModel.getMake(), carModel.getModel(), carModel.getYear());
        }
        if (odometer != null) {
            builder.setOdometer(odometer.getDistance());
        }
        return builder.build();
    }

    public CarModel transform(CarModelEntity carModelEntity){
        return new CarModel(carModelEntity.getMake(), carModelEntity.getModel(), carModelEntity.getYear());
    }

    public CarModelEntity transform(CarModel carModel, int carId){
        return new CarModelEntity(carId, carModel.getMake(), carModel.getModel(), carModel.getYear());
    }

    /**
     * Restores the stored timestamps and first-start flag, while the flags, locations and restart
     * time keep the Session defaults. The track is rebuilt through the TrackEntity overload.
     */
    public Session transform(SessionEntity sessionEntity){
        return new Session(sessionEntity.getSessionId(), transform(sessionEntity.getTrack()),
                sessionEntity.isFirstStart(), sessionEntity.getStartTimeStamp(),
                sessionEntity.getLatestTimeStamp(), sessionEntity.getLatestStoredDistance());
    }

    /**
     * The track is written under the session's own id, so the session entity and track entity
     * share one key.
     */
    public SessionEntity transform(Session session, int carId){
        return new SessionEntity(carId, session.getSessionId(),
                transform(session.getTrack(), session.getSessionId()), session.isFirstStart(),
                session.getStartTimeStamp(), session.getLatestTimeStamp(),
                session.getLatestStoredDistance());
    }

    /**
     * The parameter type is ArrayList. A List parameter here would have the same erasure as the
     * List<LocationEntity> overload and would not compile. An empty list gives an empty result.
     */
    public List<CheckPoint> transform(ArrayList<CheckPointEntity> checkPointEntities){
        List<CheckPoint> checkPoints = new ArrayList<>();
        for (CheckPointEntity entity : checkPointEntities) {
            checkPoints.add(transform(entity));
        }
        return checkPoints;
    }

    /**
     * Every checkpoint receives the same carId, and the input order is kept.
     */
    public List<CheckPointEntity> transform(List<CheckPoint> checkPoints, int carId){
        List<CheckPointEntity> checkPointEntities = new ArrayList<>();
        for (CheckPoint checkPoint : checkPoints) {
            checkPointEntities.add(transform(checkPoint, carId));
        }
        return checkPointEntities;
    }

    /**
     * Uses the seven-argument constructor so that the isNeedCheck flag survives the round trip.
     */
    public CheckPoint transform(CheckPointEntity checkPointEntity){
        return new CheckPoint(checkPointEntity.getUuid(), checkPointEntity.getAction(),
                checkPointEntity.getItem(), checkPointEntity.getItemDescription(),
                checkPointEntity.getScheduleDistance(), checkPointEntity.getTargetDistance(),
                checkPointEntity.isNeedCheck());
    }

    public CheckPointEntity transform(CheckPoint checkPoint, int carId){
        return new CheckPointEntity(checkPoint.getUuid(), carId, checkPoint.getAction(),
                checkPoint.getItem(), checkPoint.getItemDescription(),
                checkPoint.getScheduleDistance(), checkPoint.getTargetDistance(),
                checkPoint.isNeedCheck());
    }

    /**
     * The entity's points go through the List<LocationEntity> overload, so each location is
     * rebuilt with its own stored session id.
     */
    public Track transform(TrackEntity trackEntity){
        return new Track(trackEntity.getSessionId(), trackEntity.getDistance(), transform(trackEntity.getPoints()));
    }

    /**
     * The sessionId argument, not anything read from the track, keys the track entity and each of
     * its locations.
     */
    public TrackEntity transform(Track track, String sessionId){
        return new TrackEntity(sessionId, track.getDistance(), transform(track.getPoints(), sessionId));
    }

    public List<TrackLocation> transform(List<LocationEntity> locationEntities){
        List<TrackLocation> trackLocations = new ArrayList<>();
        for (LocationEntity entity : locationEntities) {
            trackLocations.add(transform(entity));
        }
        return trackLocations;
    }

    public List<LocationEntity> transform(List<TrackLocation> locations, String sessionId){
        List<LocationEntity> locationEntities = new ArrayList<>();
        for (TrackLocation location : locations) {
            locationEntities.add(transform(location, sessionId));
        }
        return locationEntities;
    }

    public TrackLocation transform(LocationEntity locationEntity){
        return new TrackLocation(locationEntity.getSessionId(), locationEntity.getLatitude(),
                locationEntity.getLongitude(), locationEntity.getProvider());
    }

    /**
     * The sessionId argument is written in place of the id stored on the TrackLocation.
     */
    public LocationEntity transform(TrackLocation location, String sessionId){
        return new LocationEntity(sessionId, location.getLatitude(), location.getLongitude(), location.getProvider());
    }

    public Odometer transform(OdometerEntity odometerEntity){
        return new Odometer(odometerEntity.getDistance());
    }

    public OdometerEntity transform(Odometer odometer, int carId){
        return new OdometerEntity(carId, odometer.getDistance());
    }

    /**
     * Cities go through the Set overload, which gives one StatisticCityEntity per city.
     */
    public StatisticEntity transform(Statistic statistic){
        return new StatisticEntity(statistic.getMiles(), statistic.getTime(), transform(statistic.getCities()));
    }

    /**
     * Uses the differently named transformCities because Set and List overloads taking a
     * collection of entities would clash under erasure.
     */
    public Statistic transform(StatisticEntity entity){
        return new Statistic(entity.getMiles(), entity.getTime(), transformCities(entity.getCities()));
    }

    /**
     * Entities follow the set's iteration order. An empty set gives an empty list, and a null set
     * throws NullPointerException in the loop.
     */
    public List<StatisticCityEntity> transform(Set<String> set){
        List<StatisticCityEntity> statisticCityEntities = new ArrayList<>();
        for (String st : set) {
            statisticCityEntities.add(new StatisticCityEntity(st));
        }
        return statisticCityEntities;
    }

    /**
     * Duplicate city names collapse into one set entry, so entries A, B, A yield a set holding A
     * and B.
     */
    public Set<String> transformCities(List<StatisticCityEntity> entities){
        Set<String> set = new HashSet<>();
        for (StatisticCityEntity statisticCityEntity : entities) {
            set.add(statisticCityEntity.getCity());
        }
        return set;
    }
}
