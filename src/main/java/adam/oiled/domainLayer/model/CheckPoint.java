/*
 * Serializable value for one maintenance step, which is an action on an item, with a description,
 * a schedule distance and a target distance, plus a flag telling whether the step needs checking.
 * Objects are built through one of the constructors and then mostly read. Only the target distance
 * and the flag can change afterwards.
 */
package adam.oiled.domainLayer.model;

import java.io.Serializable;

public class CheckPoint implements Serializable {

    private String uuid;
    private String action;
    private String item;
    private String itemDescription;
    private double targetDistance;
    private double scheduleDistance;
    private boolean isNeedCheck;

    /**
     * Leaves isNeedCheck false. The distance arguments come schedule first, then target, although
     * the fields are assigned in the other order, so swapping them at a call site silently swaps
     * the two fields.
     */
    public CheckPoint(String uuid, String action, String item, String itemDescription,
                      double scheduleDistance, double targetDistance) {
        this.uuid = uuid;
        this.action = action;
        this.item = item;
        this.itemDescription = itemDescription;
        this.targetDistance = targetDistance;
        this.scheduleDistance = scheduleDistance;
    }

    public CheckPoint(String uuid, String action, String item, String itemDescription,
                      double scheduleDistance, double targetDistance, boolean isNeedCheck) {
        this.uuid = uuid;
        this.action = action;
        this.item = item;
        this.itemDescription = itemDescription;
        this.targetDistance = targetDistance;
        this.scheduleDistance = scheduleDistance;
        this.isNeedCheck = isNeedCheck;
    }

    /**
     * Leaves every string null, both distances 0 and the flag false.
     */
    public CheckPoint(){}

    public double getTargetDistance() {
        return targetDistance;
    }

    public void setTargetDistance(double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public double getScheduleDistance() {
        return scheduleDistance;
    }

    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    /**
     * The argument is stored as is, so passing true marks the checkpoint as needing a check.
     */
    public void setNeedCheck(boolean isChecked) {
        isNeedCheck = isChecked;
    }

    // Getters
    public String getUuid() {
        return uuid;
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

    /**
     * Joins action and item with one space, so action "Replace" and item "Oil" give "Replace Oil";
     * a null part prints as "null".
     */
    @Override
    public String toString() {
        return action + " " + item;
    }
}
