package com.ixdania.weather;

/**
 * Sunrise and sunset from the feed's riseSet section: each as a UTC and a local stamp, and the
 * local zone.
 * This is a plain holder with no checks. Every getter returns null until its matching setter has
 * run.
 */
public class CurrentWeather2 {
    //Instance of this class
    private String sunriseLocal = null;
    private String sunsetLocal = null;

    private String timeZone = null;
    private String sunriseUtc = null;
    private String sunsetUtc = null;

    //Setters and Getters
    public String getSunriseUtc(){
        return sunriseUtc;
    }

    public void setSunriseUtc(String sunriseUtc){this.sunriseUtc = sunriseUtc;}

    public String getSunsetUtc(){
        return sunsetUtc;
    }

    public void setSunsetUtc(String sunsetUtc){this.sunsetUtc = sunsetUtc;}

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSunriseLocal() {
        return sunriseLocal;
    }

    public void setSunriseLocal(String sunriseLocal) {
        this.sunriseLocal = sunriseLocal;
    }

    public String getSunsetLocal() {
        return sunsetLocal;
    }

    public void setSunsetLocal(String sunsetLocal) {
        this.sunsetLocal = sunsetLocal;
    }
}
