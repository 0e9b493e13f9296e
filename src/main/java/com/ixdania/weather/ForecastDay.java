/*
 * Mutable record for one day of a forecast, with all values kept as strings that start null.
 * WeeklyForecastAdapter reads the day name, temperatures and icon code, and may fill in a missing
 * low temperature through setLowTemp.
 */
package com.ixdania.weather;

public class ForecastDay {
    /**
     * Owning forecast, fixed at construction; the constructor does not add this day to it, since
     * WeatherForecast.addDay does that.
     */
    final WeatherForecast forecast;

    private String forecastText;
    private String dayName;
    private String summary;
    private String lowTemp;
    private String highTemp;
    private String humidity;
    private String precipType;
    private String iconCode;

    public ForecastDay(WeatherForecast f) {
        forecast = f;
        forecastText = null;
        dayName = null;
        summary = null;
        lowTemp = null;
        highTemp = null;
        humidity = null;
        precipType = null;
        iconCode = null;
    }

    public String getForecastText() {
        return forecastText;
    }

    public void setForecastText(String forecastText) {
        this.forecastText = forecastText;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String name) {
        dayName = name;
    }

    public String getLowTemp() {
        return lowTemp;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHighTemp() {
        return highTemp;
    }

    public void setLowTemp(String text) {
        lowTemp = text;
    }

    /**
     * Kept as text: an empty string means no icon, and any other value must parse as an integer
     * for WeeklyForecastAdapter.
     */
    public String getIconCode() {
        return iconCode;
    }

    public void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }
}
