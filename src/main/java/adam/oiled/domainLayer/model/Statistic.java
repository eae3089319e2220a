/*
 * Running totals of distance, time and visited cities, either set directly or added to through
 * updateStatistic.
 */
package adam.oiled.domainLayer.model;

import java.util.HashSet;
import java.util.Set;

public class Statistic {

    private double miles;
    private long time;
    private Set<String> cities;

    /**
     * The hours argument is stored in time. The set is kept by reference and must be non-null and
     * modifiable for updateStatistic to work.
     */
    public Statistic(double miles, long hours,Set<String> cities) {
        this.miles = miles;
        this.time = hours;
        this.cities = cities;
    }

    public Statistic(){
        cities = new HashSet<>();
    }

    public void setMiles(double miles){
        this.miles = miles;
    }

    public void setHours(long hours){
        this.time = hours;
    }

    public void setCities(Set<String> cities){
        this.cities = cities;
    }

    public double getMiles() {
        return miles;
    }

    public long getTime() {
        return time;
    }

    public Set<String> getCities() {
        return cities;
    }

    /**
     * Adds to the totals, so miles of 3.5 and then 2 give 5.5. Cities are merged, so a city
     * reported twice is stored once.
     */
    public void updateStatistic(double miles, long time, Set<String> cities){
        this.miles += miles;
        this.time += time;
        this.cities.addAll(cities);
    }
}
