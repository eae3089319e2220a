/*
 * ActiveAndroid model for one car, with columns for its id, car model, odometer, sessions and
 * checkpoints. The Builder creates the car model and odometer entities under the car id it was
 * given, so all three share that id. build starts the session and checkpoint lists empty.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.ArrayList;
import java.util.List;

public class CarEntity extends Model {

    @Column(name = "carId")
    private int carId;

    @Column(name = "carModel")
    private CarModelEntity carModel;

    @Column(name = "odometer")
    private OdometerEntity odometer;

    @Column(name = "sessions")
    private List<SessionEntity> sessions;

    @Column(name = "checkPoints")
    private List<CheckPointEntity> checkPoints;

    /**
     * The session and checkpoint lists start empty here; the Builder gives no way to fill them.
     */
    private CarEntity(Builder builder){
        carId = builder.carId;
        carModel = builder.carModelEntity;
        odometer = builder.odometerEntity;
        sessions = new ArrayList<>();
        checkPoints = new ArrayList<>();
    }

    /**
     * ActiveAndroid needs a no-argument constructor to create instances when it loads rows.
     */
    public CarEntity(){}

    public static class Builder {
        private CarModelEntity carModelEntity;
        private OdometerEntity odometerEntity;
        private int carId;

        public Builder(int carId) {
            this.carId = carId;
        }

        /**
         * Uses the carId passed to the Builder constructor. A second call replaces the earlier car
         * model.
         */
        public Builder setCarModel(String make, String model, String year) {
            carModelEntity = new CarModelEntity(carId, make, model, year);
            return this;
        }

        /**
         * Creates the odometer with the same carId and the given distance. A later call replaces
         * it.
         */
        public Builder setOdometer(double distance) {
            odometerEntity = new OdometerEntity(carId, distance);
            return this;
        }

        public CarEntity build() {
            return new CarEntity(this);
        }
    }
}
