/*
 * Maps one car's mileage to an ActiveAndroid table row keyed by carId, which is only set through
 * the constructor and has no getter.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * The stored mileage of one car.
 */
public class OdometerEntity extends Model {

    @Column(name = "carId")
    private int carId;

    @Column(name = "distance")
    private double distance;

    public OdometerEntity(int carId, double distance) {
        this.carId = carId;
        this.distance = distance;
    }

    public OdometerEntity() {
    }

    public double getDistance() {
        return distance;
    }
}
