package adam.oiled.domainLayer.facade.managers;

import adam.oiled.domainLayer.model.Odometer;
import adam.oiled.domainLayer.repository.IRepository;

public class OdometerManager {
    private IRepository repository;
    /**
     * The odometer of this manager's car, loaded on first use.
     */
    private Odometer odometer;
    private final int carId;

    public OdometerManager(IRepository repository, int carId) {
        this.repository = repository;
        this.carId = carId;
    }

    public Odometer getOdometer() {
        if (odometer == null) {
            odometer = repository.getOdometer(carId);

            // With no stored odometer, a default one is created and saved at once so later reads
            // find it.
            if (odometer == null) {
                odometer = new Odometer();
                repository.saveOdometer(odometer, carId);
            }
        }
        return odometer;
    }

    public void updateDistance(double currentDistance) {
        // getOdometer() runs first so the field is loaded before it is saved.
        getOdometer().addDistance(currentDistance);
        repository.saveOdometer(odometer, carId);
    }

    public void setDistance(double distance) {
        getOdometer().setDistance(distance);
        repository.saveOdometer(odometer, carId);
    }
}
