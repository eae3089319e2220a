package adam.oiled.domainLayer.repository;

import adam.oiled.dataLayer.dataStore.IDataStore;
import adam.oiled.dataLayer.entity.orm.CarModelEntity;
import adam.oiled.dataLayer.entity.orm.CheckPointEntity;
import adam.oiled.dataLayer.entity.orm.OdometerEntity;
import adam.oiled.dataLayer.entity.orm.SessionEntity;
import adam.oiled.dataLayer.entity.orm.StatisticEntity;
import adam.oiled.domainLayer.async.JobExecutor;
import adam.oiled.domainLayer.async.UIThread;
import adam.oiled.domainLayer.model.CarModel;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.model.Odometer;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.model.TrackLocation;
import adam.oiled.domainLayer.model.mapper.DataToDomainMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the repository interface
 */
public class Repository implements IRepository {

    /**
     * The data store that every query and save in this class goes through; instances are set once
     * in the constructor.
     */
    private IDataStore dataStore;
    private DataToDomainMapper mapper;
    private JobExecutor jobExecutor;
    private UIThread uiThread;

    /**
     * Creates the dependencies
     * @param dataStore an implementation of the IDataStore class which abstracts the db interaction
     * @param mapper an implementation of the DataToDomainMapper class which maps the domain model to data model and vice versa
     */
    public Repository(IDataStore dataStore, DataToDomainMapper mapper) {

        // The executor and the UI thread are not passed in. They come from getInstance, so every
        // repository shares the same ones.
        this.dataStore = dataStore;
        this.mapper = mapper;
        this.jobExecutor = JobExecutor.getInstance();
        this.uiThread = UIThread.getInstance();
    }

    /**
     * Blocking variant; call it off the UI thread. A null list from the data store is not checked,
     * so the loop below would throw.
     */
    @Override
    public List<Session> getSessionList(int carId) {

        List<Session> sessions = new ArrayList<Session>();

        // queery the data store
        List<SessionEntity> sessionEntities = dataStore.getSessionList(carId);

        // transform to domain model
        for (SessionEntity sessionEntity : sessionEntities) {
            sessions.add(mapper.transform(sessionEntity));
        }

        return sessions;
    }

    /**
     * Queries and maps on the worker thread, then posts the outcome to the UI thread. A callback
     * may be null, and then the result is dropped without error.
     */
    @Override
    public void getSessionList(final int carId, final ResultCallback<List<Session>> callback) {
        // switch to a background thread
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // query the data store
                List<SessionEntity> sessions = dataStore.getSessionList(carId);
                // Built before the null check, so an empty list from the store reaches the caller
                // as onResult with an empty list, not as onFailure.
                final List<Session> sessionList = new ArrayList<Session>();

                // A null list from the store is the only case reported as a failure; the exception
                // carries no message.
                if (sessions != null) {
                    // map entities ot domain models
                    for (SessionEntity entity : sessions) {
                        sessionList.add(mapper.transform(entity));
                    }

                    // call callback on the UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(sessionList);
                            }
                        }
                    });
                } else {
                    // something went wrong, notify the client
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new Exception());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null when the car has no session. The data store is queried twice: once to test for
     * null and once to map.
     */
    @Override
    public Session getLastSession(int carId) {
        SessionEntity session = dataStore.getLastSession(carId);

        return session == null ? null : mapper.transform(dataStore.getLastSession(carId));
    }

    /**
     * A missing session is reported through onFailure with a NullPointerException, not by passing
     * a null result.
     */
    @Override
    public void getLastSession(final int carId, final ResultCallback<Session> callback) {
        // switch to a background thread
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // query the data store
                final SessionEntity session = dataStore.getLastSession(carId);
                if(session != null) {
                    // map the entity to the domain model
                    final Session result = mapper.transform(session);

                    // return the result on the UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                    });
                } else {
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new NullPointerException());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The entity goes to the mapper without a null check, so what happens when no session matches
     * depends on how the mapper handles null.
     */
    @Override
    public Session getSessionById(int carId, String sessionId) {

        // query the datasource an map result to domain model
        return mapper.transform(dataStore.getSessionById(carId, sessionId));
    }

    /**
     * Reuses the blocking lookup on the worker thread. A null mapped session is reported as a
     * failure.
     */
    @Override
    public void getSessionById(final int carId, final String sessionId, final ResultCallback<Session> callback) {

        // switch to background thread
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // query the data store
                final Session session = getSessionById(carId, sessionId);
                if(session != null) {
                    // return result on UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(session);
                            }
                        }
                    });
                } else {
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new Exception());
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Runs on the worker thread; the callback hears on the UI thread that the save finished.
     */
    @Override
    public void saveSession(final Session session, final int carId, final ResultCallback<Object> callback) {

        // switch to background thread
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // check if the session already exists and delete it
                SessionEntity sessionEntity = dataStore.getSessionById(carId, session.getSessionId());
                if(sessionEntity != null) {
                    sessionEntity.delete();
                }

                // save the session
                dataStore.saveSession(mapper.transform(session, carId));
                postSaved(callback);
            }
        });
    }

    /**
     * Blocking form of the replace-on-save above; call it off the UI thread.
     */
    @Override
    public void saveSession(final Session session, final int carId) {
        // check if the session already exists and delete it
        SessionEntity sessionEntity = dataStore.getSessionById(carId, session.getSessionId());
        if(sessionEntity != null) {
            sessionEntity.delete();
        }

        // save the session
        dataStore.saveSession(mapper.transform(session, carId));

    }
    @Override
    public void saveLocation(TrackLocation trackLocation, String sessionId) {
        dataStore.saveLocation(mapper.transform(trackLocation, sessionId));

    }

    /**
     * Always returns a list. A null from the store becomes an empty list, so callers cannot tell
     * "none stored" from a failed query.
     */
    @Override
    public List<CheckPoint> getCheckPoints(int carId) {
        List<CheckPoint> list;

        // query the data store
        List<CheckPointEntity> entities = dataStore.getCheckPoints(carId);

        if(entities != null) {
            list = new ArrayList<>();
            for(CheckPointEntity entity : entities) {
                // map entity to domain model
                list.add(mapper.transform(entity));
            }
        } else {
            list = new ArrayList<>();
        }

        return list;

    }

    /**
     * Unlike the blocking variant, a null list from the store is reported through onFailure here,
     * while an empty list is a result.
     */
    @Override
    public void getCheckPoints(final int carId, final ResultCallback<List<CheckPoint>> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // query the data store
                List<CheckPointEntity> entities = dataStore.getCheckPoints(carId);
                if(entities != null) {
                    // map entities to domain models
                    final List<CheckPoint> checkPointList = new ArrayList<>();
                    for(CheckPointEntity entity : entities) {
                        checkPointList.add(mapper.transform(entity));
                    }

                    // return the result on UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(checkPointList);
                            }
                        }
                    });
                } else {
                    // something went wrong, notify client
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new Exception());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the worker thread; the callback hears on the UI thread that the save finished.
     */
    @Override
    public void saveLocation(final TrackLocation trackLocation, final String sessionId, final ResultCallback<Object> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // save location to data store
                dataStore.saveLocation(mapper.transform(trackLocation, sessionId));
                postSaved(callback);
            }
        });
    }

    /**
     * Replaces by checkpoint uuid, not by car. Unlike the blocking saveCheckPoint, this one also
     * saves checkpoints whose schedule distance is 0.
     */
    @Override
    public void saveCheckPoint(final CheckPoint checkPoint, final int carId, final ResultCallback<Object> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // check if the check point already exists and delete it
                CheckPointEntity checkPointEntity = dataStore.getCheckPointById(checkPoint.getUuid());
                if(checkPointEntity != null) {
                    checkPointEntity.delete();
                }

                dataStore.saveCheckPoint(mapper.transform(checkPoint, carId));
                postSaved(callback);
            }
        });
    }

    /**
     * The entity is mapped before the null test, so a missing checkpoint is only caught if the
     * mapper returns null for a null entity.
     */
    @Override
    public void getNextCheckPoint(final int carId, final ResultCallback<CheckPoint> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // query the data store
                final CheckPoint checkPoint = mapper.transform(dataStore.getNextCheckPoint(carId));

                if(checkPoint != null) {
                    // return result on UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(checkPoint);
                            }
                        }
                    });
                } else {
                    // something went wrong, notify client
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Failure here is signalled with a null exception; onFailure
                                // implementations must not dereference it.
                                callback.onFailure( null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A null from the store fails with a null exception, while an empty list is delivered as a
     * result.
     */
    @Override
    public void getCheckPointsDue(final int carId, final double targetDistance, final ResultCallback<List<CheckPoint>> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // query the data store
                List<CheckPointEntity> entities = dataStore.getCheckPointsDue(carId, targetDistance);

                if(entities != null) {
                    // map entities to domain model
                    final List<CheckPoint> checkPointList = new ArrayList<>();
                    for(CheckPointEntity entity : entities) {
                        checkPointList.add(mapper.transform(entity));
                    }

                    // return result on UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(checkPointList);
                            }
                        }
                    });
                } else {
                    // notify UI thread something went wrong
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getOdometer(final int carId, final ResultCallback<Odometer> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // query the data store
                final OdometerEntity odometerEntity = dataStore.getOdometer(carId);
                // The entity found here is the one mapped on the UI thread.
                if(odometerEntity != null) {
                    // notify UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(mapper.transform(odometerEntity));
                            }
                        }
                    });
                } else {
                    // notify UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Runs on the worker thread; the callback hears on the UI thread that the save finished.
     */
    @Override
    public void saveOdometer(final Odometer odometer, final int carId, final ResultCallback<Object> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // check if the odometer entity already exists and delete it
                OdometerEntity odometerEntity = dataStore.getOdometer(carId);
                // Only one odometer is kept per car, so any existing one is deleted before the new
                // one is saved.
                if(odometerEntity != null) {
                    odometerEntity.delete();
                }

                // save to data store
                dataStore.saveOdometer(mapper.transform(odometer, carId));
                postSaved(callback);
            }
        });
    }

    /**
     * The entity is mapped inside the posted runnable, so mapping runs on the UI thread.
     */
    @Override
    public void getCarModel(final int carId, final ResultCallback<CarModel> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // query the data store
                final CarModelEntity carModelEntity = dataStore.getCarModel(carId);
                if(carModelEntity != null) {
                    // return result on UI thread
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(mapper.transform(carModelEntity));
                            }
                        }
                    });
                } else {
                    // notify UI thread, something went wrong
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * One car model per car; the old one is deleted before saving. The callback hears on the UI
     * thread that the save finished.
     */
    @Override
    public void saveCarModel(final CarModel carModel, final int carId, final ResultCallback<Object> callback) {
        jobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // check if the car model entity already exists and delete it
                CarModelEntity carModelEntity = dataStore.getCarModel(carId);
                if(carModelEntity != null) {
                    carModelEntity.delete();
                }

                // save to data store
                dataStore.saveCarModel(mapper.transform(carModel, carId));
                postSaved(callback);
            }
        });
    }

    /**
     * Checkpoints with a schedule distance of exactly 0 are silently ignored and never stored, and
     * an existing one with that uuid stays untouched.
     */
    @Override
    public void saveCheckPoint(final CheckPoint checkPoint, final int carId) {
        if(checkPoint.getScheduleDistance() == 0) {
            return;
        }

        // check if the check point already exists and delete it
        CheckPointEntity checkPointEntity = dataStore.getCheckPointById(checkPoint.getUuid());
        if(checkPointEntity != null) {
            checkPointEntity.delete();
        }

        dataStore.saveCheckPoint(mapper.transform(checkPoint, carId));
    }

    /**
     * Passes the entity straight to the mapper, so a car with no upcoming checkpoint depends on
     * the mapper's null handling.
     */
    @Override
    public CheckPoint getNextCheckPoint(int carId) {
        return mapper.transform(dataStore.getNextCheckPoint(carId));
    }

    /**
     * Same null-to-empty rule as getCheckPoints: the result is never null.
     */
    @Override
    public List<CheckPoint> getCheckPointsDue(int carId, double targetDistance) {
        List<CheckPoint> list;
        List<CheckPointEntity> entities = dataStore.getCheckPointsDue(carId, targetDistance);

        if(entities != null) {
            list = new ArrayList<>();
            for(CheckPointEntity entity : entities) {
                list.add(mapper.transform(entity));
            }
        } else {
            list = new ArrayList<>();
        }

        return list;

    }

    /**
     * Returns null when no odometer exists. On a hit the store is queried a second time for the
     * mapped value.
     */
    @Override
    public Odometer getOdometer(int carId) {
        OdometerEntity odometerEntity = dataStore.getOdometer(carId);

        return odometerEntity == null ? null : mapper.transform(dataStore.getOdometer(carId));
    }

    @Override
    public void saveOdometer(Odometer odometer, int carId) {
        // check if the odometer entity already exists and delete it
        OdometerEntity odometerEntity = dataStore.getOdometer(carId);
        if(odometerEntity != null) {
            odometerEntity.delete();
        }

        // save to data Store
        dataStore.saveOdometer(mapper.transform(odometer, carId));
    }

    /**
     * Returns null when the car has no stored model.
     */
    @Override
    public CarModel getCarModel(int carId) {
        CarModel carModel = null;
        CarModelEntity carModelEntity = dataStore.getCarModel(carId);

        if(carModelEntity != null) {
            carModel = mapper.transform(carModelEntity);
        }

        return carModel;
    }

    @Override
    public void saveCarModel(final CarModel carModel, int carId) {
        CarModelEntity carModelEntity = dataStore.getCarModel(carId);
        if(carModelEntity != null) {
            carModelEntity.delete();
        }

        dataStore.saveCarModel(mapper.transform(carModel, carId));
    }

    /**
     * Never returns null. With nothing stored, a fresh Statistic is returned.
     */
    @Override
    public Statistic getStatistic() {
        Statistic statistic;
        StatisticEntity statisticEntity = dataStore.getStatistic();

        if(statisticEntity == null) {
            statistic = new Statistic();
        } else {
            // City entries are stored apart from the statistic row, so they are attached before
            // mapping or the mapped statistic would lack them.
            statisticEntity.setCities(dataStore.getStatisticCityEntities());
            statistic = mapper.transform(statisticEntity);
        }

        return statistic;
    }

    /**
     * Only one statistic record is kept; any existing one is deleted before the new one is
     * written.
     */
    @Override
    public void saveStatistic(Statistic statistic) {
        StatisticEntity statisticEntity = dataStore.getStatistic();

        // check if the statistic already exists and delete it
        if(statisticEntity != null) {
            statisticEntity.delete();
        }

        dataStore.saveStatistic(mapper.transform(statistic));
    }

    @Override
    public void deleteStatistic() {
        dataStore.clearStatistic();
    }

    /**
     * Tells the caller of an asynchronous save, on the UI thread, that it finished.
     */
    private void postSaved(final ResultCallback<Object> callback) {
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

}
