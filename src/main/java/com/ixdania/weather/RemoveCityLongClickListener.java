/*
 * Long-pressing a sidebar city opens a confirmation dialog titled with that region's name. Remove
 * hands removeIndex to RemoveCityConfirmListener, and Cancel does nothing.
 */
package com.ixdania.weather;

import android.app.AlertDialog;
import android.view.View;

class RemoveCityLongClickListener implements View.OnLongClickListener {
    final SidebarAdapter sidebarAdapter;
    private final int position;
    /**
     * position indexes regionNames for the title, while removeIndex is the entry's place in
     * savedCities; the two are different indexes and must not be swapped.
     */
    private final int removeIndex;

    RemoveCityLongClickListener(SidebarAdapter adapter, int namePosition, int index) {
        sidebarAdapter = adapter;
        position = namePosition;
        removeIndex = index;
    }

    @Override
    public boolean onLongClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sidebarAdapter.context);
        alertDialogBuilder.setTitle("Remove " + sidebarAdapter.regionNames[position] + "?");
        alertDialogBuilder.setPositiveButton("Remove", new RemoveCityConfirmListener(this, removeIndex));
        alertDialogBuilder.setNegativeButton("Cancel", new RemoveCityCancelListener(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // true consumes the long click, so the row's click does not also fire.
        return true;
    }
}
