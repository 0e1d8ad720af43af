/*
 * Sets the activity's dialogShown flag when the user cancels the address progress dialog.
 * queryPlaces and showResult both read that flag.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class AddressQueryCancelListener implements DialogInterface.OnCancelListener {
    final AddressQueryTask query;
    
    AddressQueryCancelListener(AddressQueryTask query) {
        this.query = query;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        query.activity.dialogShown = true;
    }
}
