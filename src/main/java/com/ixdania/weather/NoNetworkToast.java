package com.ixdania.weather;

import android.widget.Toast;

/**
 * Displays a toast indicating that no network connection is available.
 */
class NoNetworkToast implements Runnable {

    final GetLatestRadarTimeTask locator;

    /**
     * Only the owner's activity is read through this task.
     */
    NoNetworkToast(GetLatestRadarTimeTask locator) {
        this.locator = locator;
    }

    @Override
    public void run() {
        // This runs on the UI thread, posted there by GetLatestRadarTimeTask.
        Toast.makeText(locator.owner.activity, locator.owner.activity.getString(R.string.noNetworkConnection_text), Toast.LENGTH_SHORT).show();
    }
}
