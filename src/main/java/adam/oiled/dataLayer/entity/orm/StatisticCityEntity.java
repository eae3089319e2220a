/*
 * ActiveAndroid model for one city name. Its rows are not tied to any statistic, and DatabaseStore
 * replaces them all whenever a statistic is saved.
 */
package adam.oiled.dataLayer.entity.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class StatisticCityEntity extends Model{

    @Column(name = "city")
    private String city;

    public StatisticCityEntity(String city) {
        this.city = city;
    }

    /**
     * ActiveAndroid needs this constructor to create instances from loaded rows.
     */
    public StatisticCityEntity() {
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
