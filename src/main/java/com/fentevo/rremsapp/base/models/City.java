/*
 * Mutable record; insertCity writes all three text fields into CityMaster.
 */
package com.fentevo.rremsapp.base.models;

public class City {
    public String CITY_CODE;
    public String CITY_NAME;
    public String STATE_CODE;
}
