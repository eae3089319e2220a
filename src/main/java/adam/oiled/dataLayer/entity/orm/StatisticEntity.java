/*
 * ActiveAndroid model for aggregate statistics: a distance, a duration and a list of cities.
 * DatabaseStore keeps a single such row and saves the cities as separate rows.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.List;

public class StatisticEntity extends Model {

    /**
     * The miles field is stored in the "distance" column and time in the "duration" column.
     */
    @Column(name = "distance")
    private double miles;

    @Column(name = "duration")
    private long time;

    /**
     * Has no column, so it is not stored with this row. An entity loaded from the database has
     * null here until setCities is called.
     */
    private List<StatisticCityEntity> cities;

    public StatisticEntity(double miles, long time, List<StatisticCityEntity> cities) {
        this.miles = miles;
        this.time = time;
        this.cities = cities;
    }

    public StatisticEntity() {
    }

    public double getMiles() {
        return miles;
    }

    public long getTime() {
        return time;
    }

    public List<StatisticCityEntity> getCities() {
        return cities;
    }

    public void setMiles(double miles) {
        this.miles = miles;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCities(List<StatisticCityEntity> cities) {
        this.cities = cities;
    }
}
