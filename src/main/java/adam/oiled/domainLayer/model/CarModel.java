package adam.oiled.domainLayer.model;

/**
 * The car as the driver describes it: make, model and year, all as the vehicle service names them.
 */
public class CarModel {

    private String make;
    private String model;
    /**
     * A string, not a number, so no range is checked.
     */
    private String year;

    public CarModel(String make, String model, String year) {
        this.make = make;
        this.model = model;
        this.year = year;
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
