package com.ixdania.weather;

/**
 * This is a plain holder with no checks. Every getter returns null until its matching setter has
 * run.
 */
public class CurrentWeather2 {
    //Instance of this class
    private String cityCode = null;
    private String provinceCode = null;

    private String cityName = null;
    private String currentCity = null;
    private String currentProvince = null;

    //Setters and Getters
    public String getCurrentCity(){
        return currentCity;
    }

    public void setCurrentCity(String currentCity){this.currentCity = currentCity;}

    public String getCurrentProvince(){
        return currentProvince;
    }

    public void setCurrentProvince(String currentProvince){this.currentProvince = currentProvince;}

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
