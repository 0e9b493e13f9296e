/*
 * Cancel handler for the remove-city dialog; it does nothing, so the dialog just closes and the
 * city stays.
 */
package com.ixdania.weather;

import android.content.DialogInterface;

class RemoveCityCancelListener implements DialogInterface.OnClickListener {
    final RemoveCityLongClickListener parent;

    RemoveCityCancelListener(RemoveCityLongClickListener listener) {
        parent = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
