package com.ixdania.weather;

import android.widget.Toast;

/**
 * Represents a runnable to display the No Network Toast Message
 */
class NoNetworkToastRunnable implements Runnable {
    final WeatherFetchTask weatherFetchTask;

    NoNetworkToastRunnable(WeatherFetchTask weatherFetchTask){
        this.weatherFetchTask = weatherFetchTask;
    }

    /**
     * Used to display the short toast message "No network connection"
     */
    @Override
    public void run() {
        // Must run on the UI thread. The task posts it with runOnUiThread from its background
        // fetch.
        Toast.makeText(weatherFetchTask.fragment.activity,
            weatherFetchTask.fragment.activity.getString(R.string.noNetworkConnection_text),
            Toast.LENGTH_SHORT).show();

    }
}
