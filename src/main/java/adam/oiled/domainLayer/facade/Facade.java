/*
 * Gives the screens and services one object for car, session, odometer, checkpoint and statistic
 * work, passing each call to the manager built for it or straight to the repository. initialize
 * must run before getInstance, which returns null until then; calling it again replaces the
 * instance and all its managers. The session, checkpoint and odometer managers share the same
 * repository and car id, and the checkpoint calls read the current mileage from the odometer
 * manager first, so their answers follow the latest odometer value.
 */
package adam.oiled.domainLayer.facade;

import adam.oiled.app.App;
import adam.oiled.domainLayer.facade.managers.CheckPointManager;
import adam.oiled.domainLayer.facade.managers.OdometerManager;
import adam.oiled.domainLayer.facade.managers.SessionManager;
import adam.oiled.domainLayer.facade.managers.StatisticManager;
import adam.oiled.domainLayer.model.CarModel;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.repository.IRepository;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.serviceLayer.receivers.StatisticReceiver;
import adam.oiled.utils.AppSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Set;

/**
 * The one entry point of the screens and services into the domain: it holds the car id and hands
 * each call on to the manager that owns it.
 */
public class Facade {

    /**
     * Written only by initialize, with no synchronization, so a thread reading it should start
     * after initialize has run.
     */
    private static Facade instance;

    private final IRepository repository;
    private final int carId;
    private final SessionManager sessionManager;
    private final CheckPointManager checkPointManager;
    private final OdometerManager odometerManager;
    private final StatisticManager statisticManager;

    private Facade(IRepository repository, int carId) {
        this.repository = repository;
        this.carId = carId;
        sessionManager = new SessionManager(repository, carId);
        checkPointManager = new CheckPointManager(repository, carId);
        odometerManager = new OdometerManager(repository, carId);
        // Unlike the other managers, the statistic manager takes no car id and gets the
        // application context from App.
        statisticManager = new StatisticManager(repository, App.getContext());
    }

    public static void initialize(IRepository repository, int carId) {
        instance = new Facade(repository, carId);
    }

    public static Facade getInstance() {
        return instance;
    }

    /**
     * Null until a car has been described.
     */
    public CarModel getCarModel() {
        return repository.getCarModel(carId);
    }

    public void saveCarModel(CarModel carModel) {
        repository.saveCarModel(carModel, carId);
    }

    public void getSession(ResultCallback<Session> callback) {
        sessionManager.getSession(callback);
    }

    public Session getCurrentSession() {
        return sessionManager.getCurrentSession();
    }

    public void getLastSession(ResultCallback<Session> callback) {
        sessionManager.getLastSession(callback);
    }

    /**
     * The last stored session, null when there is none; call it off the UI thread.
     */
    public Session getLastSession() {
        return repository.getLastSession(carId);
    }

    public void addPoint(double latitude, double longitude, String provider) {
        sessionManager.addPoint(latitude, longitude, provider);
    }

    public void closeSession() {
        sessionManager.closeSession();
    }

    public double getOdometerDistance() {
        // findPreviousCheckPoint, addCheckPoint and isNeedNotification call this first, so each
        // works from the mileage at the time of its call.
        return odometerManager.getOdometer().getDistance();
    }

    public void setOdometerDistance(double distance) {
        odometerManager.setDistance(distance);
    }

    /**
     * LocationService passes here the miles a single new point added, not a running total.
     */
    public void updateOdometerDistance(double distance) {
        odometerManager.updateDistance(distance);
    }

    public CheckPoint getNextCheckPoint() {
        return checkPointManager.getNextCheckPoint();
    }

    /**
     * The checkpoints due at the given target, five at the most.
     */
    public List<CheckPoint> getNextFiveCheckPoints(int targetDistance) {
        // With eight checkpoints due, subList(0, 5) keeps the first five; with three, Math.min
        // keeps all three; with none the result is empty.
        List<CheckPoint> checkPoints = checkPointManager.getCheckPointsDue(targetDistance);
        // subList returns a view backed by the manager's list, so changes to either show in the
        // other.
        return checkPoints.subList(0, Math.min(5, checkPoints.size()));
    }

    /**
     * The last service target below the current odometer, -1 when there is none.
     */
    public int findPreviousCheckPoint() {
        // The cast to int drops any fraction, so a target of 14999.7 comes back as 14999.
        return (int) checkPointManager.getLastServiceMileage(getOdometerDistance());
    }

    public void addCheckPoint(String action, String item, String itemDescription, int interval) {
        // The current odometer reading is passed along with the interval, so the manager receives
        // the mileage at the moment the checkpoint is added.
        checkPointManager.addCheckPoint(action, item, itemDescription, interval, getOdometerDistance());
    }

    public boolean isNeedNotification() {
        return checkPointManager.isNeedNotification(getOdometerDistance());
    }

    public void makeStatistic() {
        statisticManager.makeStatistic();
    }

    public void updateStatistic(double miles, long time, Set<String> cities) {
        statisticManager.updateStatistic(miles, time, cities);
    }

    public Statistic getStatistic() {
        return statisticManager.getStatistic();
    }

    public void clearStatistic() {
        statisticManager.clearStatistic();
    }

    /**
     * Sends the stored statistic every statistic interval, through StatisticReceiver.
     */
    public void startStatisticSender() {
        Context context = App.getContext();
        Intent intent = new Intent(context, StatisticReceiver.class);
        intent.setAction("key_send_statistic");
        // Request code 0, the same action and FLAG_UPDATE_CURRENT give the same PendingIntent on
        // every call, so calling this again replaces the existing alarm instead of adding a second
        // one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = AppSettings.getStatisticInterval();
        // RTC uses wall-clock time and does not wake the device, so a send that falls due while it
        // sleeps waits until it wakes; the first send comes one interval from now, e.g. a one-day
        // interval set at noon first fires at noon the next day, then daily.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
                pending);
    }
}
