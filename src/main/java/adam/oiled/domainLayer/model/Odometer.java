/*
 * Holds a car's mileage as a double; setDistance replaces the value and addDistance adds to it, so
 * 100.0 plus 2.5 gives 102.5.
 */
package adam.oiled.domainLayer.model;

/**
 * The car's mileage in miles.
 */
public class Odometer {

    private double distance;

    public Odometer() {
    }

    public Odometer(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void addDistance(double distance) {
        this.distance += distance;
    }
}
