/*
 * Holds a forecast's issue time, time zone and its days, in the order addDay appended them;
 * getDays returns the live list, which WeeklyForecastAdapter walks in that order.
 */
package com.ixdania.weather;

import java.util.ArrayList;

public class WeatherForecast {
    private String issueTime;
    private String timeZone;
    private ArrayList days;

    public WeatherForecast(){
        issueTime = null;
        timeZone = null;
        days = new ArrayList<ForecastDay>();
    }

    public ArrayList getDays() {
        return days;
    }

    public void addDay(ForecastDay day) {
        days.add(day);
    }

    public void setIssueTime(String time) {
        issueTime = time;
    }

    public void setTimeZone(String zone) {
        timeZone = zone;
    }
}
