/*
 * Holds a latitude, longitude and city name, all as text.
 */
package com.renrorio.tqw.bean;

public class Location {

    /**
     * Coordinates are Strings, so any arithmetic on them needs Double.parseDouble first, which
     * throws on null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    private String cityName;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
