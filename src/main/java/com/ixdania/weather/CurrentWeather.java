/*
 * Mutable container for one set of current conditions: sixteen string fields, each with a getter
 * and a setter except moonPhase, which can only be set. Values are kept as the text they were
 * given, with no parsing, units or validation. Any number formatting or conversion is therefore
 * left to whoever reads them.
 */
package com.ixdania.weather;

public class CurrentWeather {
    /**
     * Every reading is a String, so a missing value is null rather than zero, and a caller can
     * tell an unset value from a real 0.
     */
    private String temperature;
    private String humidity;
    private String dewpoint;
    private String windSpeed;
    private String windGust;
    private String visibility;
    private String windChill;
    private String pressure;
    private String conditionIcon;
    private String pressureTendency;
    private String station;
    private String condition;
    private String moonPhase;
    private String windDirection;
    /**
     * observedAt and timeZone are separate strings; nothing here combines them into a date, so a
     * reader must pair them itself.
     */
    private String observedAt;
    private String timeZone;

    /**
     * Java already defaults these fields to null; the explicit assignments make it plain that
     * every getter returns null until its setter has run.
     */
    public CurrentWeather() {
        temperature = null;
        humidity = null;
        dewpoint = null;
        windSpeed = null;
        windGust = null;
        visibility = null;
        windChill = null;
        pressure = null;
        conditionIcon = null;
        pressureTendency = null;
        station = null;
        condition = null;
        moonPhase = null;
        windDirection = null;
        observedAt = null;
        timeZone = null;
    }

    public String getObservedAt() {
        return observedAt;
    }

    public void setObservedAt(String observedAt) {
        this.observedAt = observedAt;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity () {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getDewpoint() {
        return dewpoint;
    }

    public void setDewpoint(String dewpoint) {
        this.dewpoint = dewpoint;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindGust() {
        return windGust;
    }

    public void setWindGust(String windGust) {
        this.windGust = windGust;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getPressureTendency() {
        return pressureTendency;
    }

    public void setPressureTendency(String pressureTendency) {
        this.pressureTendency = pressureTendency;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getConditionIcon() {
        return conditionIcon;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindChill() {
        return windChill;
    }

    public void setConditionIcon(String conditionIcon) {
        this.conditionIcon = conditionIcon;
    }

    public void setWindChill(String windChill) {
        this.windChill = windChill;
    }
}
