package com.ixdania.weather;

/**
 * Current conditions, all held as text. A null value means the field was never set.
 */
public class CurrentWeather {
    private String temperature;
    private String humidity;
    private String dewpoint;
    private String windSpeed;
    private String windGust;
    private String visibility;
    private String uvIndex;
    private String pressure;
    private String conditionIcon;
    private String precipitationChance;
    private String sunrise;
    private String sunset;
    private String moonPhase;
    private String windDirection;
    private String observedAt;
    private String timeZone;

    /**
     * Every field starts null, so callers must null-check any value that the parsing step did not
     * fill.
     */
    public CurrentWeather() {
        temperature = null;
        humidity = null;
        dewpoint = null;
        windSpeed = null;
        windGust = null;
        visibility = null;
        uvIndex = null;
        pressure = null;
        conditionIcon = null;
        precipitationChance = null;
        sunrise = null;
        sunset = null;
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

    public String getPrecipitationChance() {
        return precipitationChance;
    }

    public void setPrecipitationChance(String precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getWindDirection() {
        return windDirection;
    }

    /**
     * moonPhase can be set, but this class offers no getter for it.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getConditionIcon() {
        return conditionIcon;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public void setConditionIcon(String conditionIcon) {
        this.conditionIcon = conditionIcon;
    }

    public void setUvIndex(String uvIndex) {
        this.uvIndex = uvIndex;
    }
}
