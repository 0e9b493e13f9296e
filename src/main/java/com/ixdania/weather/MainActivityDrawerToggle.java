/*
 * Drawer toggle that keeps the support toggle's normal open and close handling, then sets the
 * action bar title to the app name after both opening and closing.
 */
package com.ixdania.weather;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class MainActivityDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {

    final MainActivity activity;

    /**
     * Takes the activity twice: typed as MainActivity for field access and as a plain Activity for
     * the superclass constructor.
     */
    MainActivityDrawerToggle(MainActivity activity, Activity activityObject, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activityObject, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        activity.getActionBar().setTitle(R.string.app_name);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.getActionBar().setTitle(R.string.app_name);
    }
}
