/*
 * Looks up a scanned product code on a background thread, then adds the product name to the task's
 * checklist on the UI thread. onPostExecute closes the progress dialog and splits the reply into a
 * status and a name. A duplicate name or any non-200 status only produces a toast.
 */
package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

import com.analytics.events.EventTracker;

class ProductScanTask extends AsyncTask<String, Void, String> {


    final TodoMaprTaskDetailsProximity proximity;

    ProductScanTask(final TodoMaprTaskDetailsProximity proximity){
        this.proximity = proximity;
    }

    @Override
    protected String doInBackground(String ... params) {
        return lookupProduct(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleProductResult(result);
    }

    /**
     * This reads proximity.scannedCode and ignores params, so the screen must set the code before
     * calling execute.
     */
    protected String lookupProduct(String ... params) {
        String productInfo = "";

        productInfo = AppSettings.lookupProduct(proximity.scannedCode);

        return productInfo;
    }

    protected void handleProductResult(String result) {

        // Dismissing a dialog whose window is already gone throws IllegalArgumentException; it is
        // swallowed so the result is still handled.
        try {
            proximity.progressDialog.dismiss();
        }
        catch(IllegalArgumentException e) {
            // the dialog may already be gone
        }

        String productInfo = result;

        // The pipe is escaped because split takes a regex. For example, "200|Milk" gives the
        // status "200" and the name "Milk".
        String[] productData = productInfo.split("\\|");

        String httpCode = productData[0];

        // Any status other than "200" is treated as product not found.
        if(httpCode.equals("200")) {
            if(proximity.analyticsEnabled) {
                EventTracker.logEvent("TaskDetails - Scan - Success");
            }
            //check if this item already exists in the checklist, if not add it and toast for success
            Boolean newItemExists = proximity.database.hasSubtaskTitled(proximity.rowId, productData[1]);
            // The name is added only if the task has no checklist item with that title, which
            // prevents duplicate entries.
            if(!newItemExists) {
                proximity.addChecklistItem(productData[1]);
                proximity.fillChecklist();
                Toast.makeText(proximity, productData[1]+proximity.getResources().getString(R.string.AddedToList),
                        Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(proximity, proximity.getResources().getString(R.string.NewItemAlreadyInList),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if(proximity.analyticsEnabled) {
                EventTracker.logEvent("TaskDetails - Scan - NotFound");
            }
            Toast.makeText(proximity, proximity.getResources().getString(R.string.ProductNotFound),
                    Toast.LENGTH_SHORT).show();
        }
        proximity.fillChecklist();
    }
}
