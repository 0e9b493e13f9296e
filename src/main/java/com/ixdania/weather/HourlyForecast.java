/*
 * Holds one hour of forecast as strings, filled through setters and read by HourlyForecastAdapter
 * when it binds a row; it also keeps a reference to the list it belongs to.
 */
package com.ixdania.weather;

public class HourlyForecast {
    //Instance of HourlyForecast
    private String time;
    private String temperature;
    /**
     * Stored without a percent sign, because the adapter appends "%" itself.
     */
    private String pop; //Chance of Rain
    private String summary; //Description of weather
    private String iconCode; //Code of the weather icon
    /**
     * Either a number or "Calm"; the adapter shows "Calm" without the km/h unit.
     */
    private String windSpeed;
    /**
     * Compass text; the value "VR" makes the adapter leave the direction off.
     */
    private String windDirection;

    //parent list object
    final HourlyForecastList list;

    //constructor
    public HourlyForecast(HourlyForecastList list) {
        this.list = list;
    }

    //Getters and Setters
    public void setDate (String date) {this.date = date;}
    private String date;

    public String getTime () {return time;}

    public void setTime (String time) {this.time = time;}

    public String getTemperature () {return temperature;}

    public void setTemperature (String temperature) {this.temperature = temperature;}

    public String getIconCode () {return iconCode;}

    public void setIconCode (String iconCode) {this.iconCode = iconCode;}

    public String getPop() {
        return pop;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setSummary(String s) {
        this.summary = s;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindSpeed(String s) {
        this.windSpeed = s;
    }

    public void setWindDirection(String s) {
        this.windDirection = s;
    }
}
