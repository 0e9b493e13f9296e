package com.ixdania.weather;

import java.util.ArrayList;

/**
 * Ordered list of forecast days. getDays returns the live list, so changes to it change this
 * forecast.
 */
public class WeatherForecast {
    private String regionName;
    private String updateTime;
    private ArrayList days;

    public WeatherForecast(){
        regionName = null;
        updateTime = null;
        days = new ArrayList<ForecastDay>();
    }

    public ArrayList getDays() {
        return days;
    }

    public void addDay(ForecastDay day) {
        days.add(day);
    }

    public void setRegionName(String name) {
        regionName = name;
    }

    public void setUpdateTime(String time) {
        updateTime = time;
    }
}
