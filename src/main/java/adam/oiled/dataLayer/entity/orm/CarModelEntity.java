/*
 * Maps one car's make, model and year to an ActiveAndroid table row keyed by carId; carId has no
 * getter, so it is only ever written through the full constructor.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * The stored make, model and year of one car.
 */
public class CarModelEntity extends Model {

    @Column(name = "carId")
    private int carId;

    @Column(name = "make")
    private String make;

    @Column(name = "model")
    private String model;

    @Column(name = "year")
    private String year;

    public CarModelEntity(int carId, String make, String model, String year) {
        this.carId = carId;
        this.make = make;
        this.model = model;
        this.year = year;
    }

    /**
     * ActiveAndroid needs this no-argument constructor to build the objects for rows it loads,
     * then fills their columns.
     */
    public CarModelEntity() {
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }
}
