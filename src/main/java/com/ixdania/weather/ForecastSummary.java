/*
 * Plain bean for two strings read and written through getters and setters; nothing here fills,
 * checks or formats them, so both stay null until set.
 */
package com.ixdania.weather;

/**
 * A warning: its link and its description; both start null.
 */
public class ForecastSummary {
    private String url;
    private String description;

    public ForecastSummary() {
        url = null;
        description = null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
