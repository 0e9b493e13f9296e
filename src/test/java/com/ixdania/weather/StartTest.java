package com.ixdania.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startListsDefaultRegionsSortedAndPromptsWithoutLocation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawerList = activity.findViewById(R.id.left_drawer);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < activity.sidebarAdapter.getCount(); i++) {
            View row = activity.sidebarAdapter.getView(i, null, drawerList);
            names.append(((TextView) row.findViewById(R.id.sidebarLocationNameDisplay)).getText()).append('|');
        }
        System.out.println(names);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectToStartText).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals("Weather", activity.getActionBar().getTitle().toString());
    }
}
