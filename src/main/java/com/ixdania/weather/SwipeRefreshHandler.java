/*
 * Swipe-to-refresh listener that reloads the forecast for the loader's current province and region
 * code.
 */
package com.ixdania.weather;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {

    final MainActivity activity;
    private final SwipeRefreshLayout refreshLayout;

    SwipeRefreshHandler(MainActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        // Reload the current region whenever the screen is swiped.
        if (!activity.forecastLoader.getProvince().isEmpty()) {
            refreshLayout.setRefreshing(true);
            activity.forecastLoader.loadForecast(activity.forecastLoader.getProvince(), activity.forecastLoader.getRegionCode());
        } else {
            refreshLayout.setRefreshing(false);
        }
    }
}
