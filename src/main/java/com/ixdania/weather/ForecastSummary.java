package com.ixdania.weather;

/**
 * A headline and body text pair; both start null.
 */
public class ForecastSummary {
    private String headline;
    private String text;

    public ForecastSummary() {
        headline = null;
        text = null;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
