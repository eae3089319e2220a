/*
 * ActiveAndroid model for one maintenance checkpoint of a car: an action on an item with a
 * description, a target distance, a schedule distance and a needs-check flag. DatabaseStore looks
 * checkpoints up by the checkPointId column, which holds the uuid field, and by carId and
 * targetDistance, ordering on targetDistance to find the next one due. The getters and setters
 * read and write the fields directly; the persisted values change only once the entity is saved
 * through the store.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class CheckPointEntity extends Model {

    /**
     * The column name differs from the field name, so queries must use checkPointId, not uuid.
     */
    @Column(name = "checkPointId")
    private String uuid;

    @Column(name = "carId")
    private int carId;

    @Column(name = "action")
    private String action;

    @Column(name = "item")
    private String item;

    @Column(name = "itemDescription")
    private String itemDescription;

    @Column(name = "targetDistance")
    private double targetDistance;

    @Column(name = "scheduleDistance")
    private double scheduleDistance;

    @Column(name = "isNeedCheck")
    private boolean isNeedCheck;


    /**
     * scheduleDistance comes before targetDistance here. Both are doubles, so passing them in the
     * wrong order still compiles and silently swaps them.
     */
    public CheckPointEntity(String uuid, int carId, String action, String item, String itemDescription, double scheduleDistance, double targetDistance, boolean needCheck) {
        this.uuid = uuid;
        this.carId = carId;
        this.action = action;
        this.item = item;
        this.itemDescription = itemDescription;
        this.targetDistance = targetDistance;
        this.scheduleDistance = scheduleDistance;
        isNeedCheck = needCheck;
    }

    /**
     * ActiveAndroid needs this no-argument constructor to create instances from loaded rows.
     */
    public CheckPointEntity() {
    }

    public int getCarId() {
        return carId;
    }

    public double getTargetDistance() {
        return targetDistance;
    }

    public double getScheduleDistance() {
        return scheduleDistance;
    }

    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setTargetDistance(double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public void setScheduleDistance(double scheduleDistance) {
        this.scheduleDistance = scheduleDistance;
    }

    public void setNeedCheck(boolean isNeedCheck) {
        this.isNeedCheck = isNeedCheck;
    }

    public String getAction() {
        return action;
    }

    public String getItem() {
        return item;
    }

    public String getItemDescription() {
        return itemDescription;
    }
}
