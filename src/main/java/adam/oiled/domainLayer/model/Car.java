/*
 * Mutable holder for one car: its id, model, odometer, maintenance checkpoints and tracking
 * sessions, each set and read through plain accessors. Getters return the stored references
 * directly, so a caller that changes a returned list changes the car's own list.
 */
package adam.oiled.domainLayer.model;

import java.util.List;

public class Car {

    private int carId;
    private CarModel carModel;
    /**
     * No constructor sets any field, so both lists stay null until their setters are called.
     */
    private List<CheckPoint> checkPoints;
    private Odometer odometer;
    private List<Session> sessions;

    public int getCarId() {
        return carId;
    }

    public CarModel getCarModel() {
        return carModel;
    }

    public Odometer getOdometer() {
        return odometer;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public List<CheckPoint> getCheckPoints() {
        return checkPoints;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setCarModel(CarModel carModel) {
        this.carModel = carModel;
    }

    public void setOdometer(Odometer odometer) {
        this.odometer = odometer;
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    public void setCheckPoints(List<CheckPoint> checkPoints) {
        this.checkPoints = checkPoints;
    }
}
