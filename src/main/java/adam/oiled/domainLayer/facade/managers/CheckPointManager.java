/*
 * Tracks per-car maintenance checkpoints, each due at a target odometer distance that repeats
 * every schedule distance. Checkpoints are read from and saved to the repository under this
 * manager's car id. A checkpoint's target is set to the next schedule multiple above the odometer
 * when it is created or recalculated, and it moves forward one schedule when the checkpoint comes
 * due. getActiveCheckPoints changes stored state as it reads, while isNeedNotification applies the
 * same due test with no side effects.
 */
package adam.oiled.domainLayer.facade.managers;

import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.repository.IRepository;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CheckPointManager {
    /**
     * Lead distance in the odometer's units: a checkpoint counts as due once its target is less
     * than 250 ahead, and overdue (negative) gaps count too.
     */
    private final int MILEAGE_DELAY = 250;
    private IRepository repository;
    private final int carId;

    public CheckPointManager(IRepository repository, int carId) {
        this.repository = repository;
        this.carId = carId;
    }

    public List<CheckPoint> getActiveCheckPoints(double odometerDistance) {
        List<CheckPoint> activePoints = new ArrayList<>();
        for (CheckPoint checkPoint : getCheckPoints()) {
            // Example: target 5000 and odometer 4800 give 200 < 250, so the checkpoint is due; the
            // last-service preference gets 5000 and the target moves to 5000 plus the schedule.
            // Each call advances a target only once, so a checkpoint several schedules behind
            // stays due on the next call. If several checkpoints are due, the preference keeps the
            // last one in list order.
            if (checkPoint.getTargetDistance() - odometerDistance < MILEAGE_DELAY) {
                PreferenceManager.getInstance().putLastServiceMileage(carId, (int) checkPoint
                        .getTargetDistance());
                activePoints.add(increaseTargetDistance(checkPoint));
            }
        }
        return activePoints;
    }

    public double getLastServiceMileage(double odometerDistance) {
        double lastService = -1;
        for (CheckPoint checkPoint : getCheckPoints()) {
            // Returns the target of the last checkpoint in repository order whose target is below
            // the odometer, which is not necessarily the largest one; returns -1 when none
            // qualifies.
            if (checkPoint.getTargetDistance() < odometerDistance) {
                lastService = checkPoint.getTargetDistance();
            }
        }
        return lastService;
    }

    public boolean isNeedNotification(double odometerDistance) {
        for (CheckPoint checkPoint : getCheckPoints()) {
            if (checkPoint.getTargetDistance() - odometerDistance < MILEAGE_DELAY) {
               return true;
            }
        }
        return false;
    }

    public List<CheckPoint> getCheckPoints() {
        return this.repository.getCheckPoints(carId);
    }

    public void getCheckPoints(ResultCallback<List<CheckPoint>> callback) {
        this.repository.getCheckPoints(carId, callback);
    }

    private CheckPoint increaseTargetDistance(CheckPoint checkPoint) {
        checkPoint.setTargetDistance(checkPoint.getTargetDistance() + checkPoint
                .getScheduleDistance());
        checkPoint.setNeedCheck(true);
        repository.saveCheckPoint(checkPoint, carId);
        return checkPoint;
    }

    public void addCheckPoint(String action, String item, String itemDescription, double schedule,
            double odometerDistance) {
        repository.saveCheckPoint(createCheckPoint(action, item, itemDescription, schedule,
                odometerDistance), carId);
    }

    public CheckPoint createCheckPoint(String action, String item, String itemDescription,
            double schedule, double odometerDistance) {
        return new CheckPoint(Utilities.generateUUID(), action, item, itemDescription,
                schedule,
                getCheckPointMileage(schedule, odometerDistance));
    }

    // next multiple of the schedule above the current odometer distance
    private double getCheckPointMileage(double schedule, double odometerDistance) {
        // Example: schedule 5000 and odometer 12300 give 12300/5000 = 2.46, truncated to 2, so
        // 10000 + 5000 = 15000. An odometer of exactly 10000 also yields 15000, so the result is
        // always strictly above the odometer.
        return ((int) (odometerDistance / schedule) * schedule + schedule);
    }

    public void iCheck(CheckPoint checkPoint) {
        repository.saveCheckPoint(checkPoint, carId);
    }

    public void calculateCheckPoints(double odometerDistance) {
        for (CheckPoint checkPoint : getCheckPoints()) {
            // Every stored target is rebuilt from the current odometer, and any earlier
            // advancement is discarded.
            calculateTargetDistance(checkPoint, odometerDistance);
            repository.saveCheckPoint(checkPoint, carId);
        }

    }

    public CheckPoint getNextCheckPoint() {
        return repository.getNextCheckPoint(carId);
    }

    public List<CheckPoint> getCheckPointsDue(double targetDistance) {
        return repository.getCheckPointsDue(carId, targetDistance);
    }

    private void calculateTargetDistance(CheckPoint checkPoint, double odometerDistance) {
        checkPoint.setTargetDistance(getCheckPointMileage(checkPoint.getScheduleDistance(),
                odometerDistance));
    }
}
