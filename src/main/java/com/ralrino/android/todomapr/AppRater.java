/*
 * Counts app launches in the "apprater" preferences and shows a rating dialog once at least three
 * launches are recorded and the stored first-launch time is 72 hours old. A stored
 * "dontshowagainRateUs" flag of true stops both counting and prompting. The dialog's two button
 * listeners receive the same editor that recordLaunchAndPrompt writes to.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

public class AppRater {

	/**
	 * 259,200,000 ms is 72 hours, added to the stored first-launch time.
	 */
	private static final long MIN_TIME = 259200000;
	private static final int MIN_LAUNCHES = 3;
	
    public static void recordLaunchAndPrompt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0); 
        if (prefs.getBoolean("dontshowagainRateUs", false)) { return ;}
        
        SharedPreferences.Editor ed = prefs.edit(); 
        
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1; 
        ed.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet, so this call's time starts the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            ed.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt only after enough launches and enough time since the first launch
        if (launch_count >= MIN_LAUNCHES) {
            if (System.currentTimeMillis() >= date_firstLaunch + 
                    MIN_TIME) {
                // For example, a third launch 80 hours after the first one passes both checks.
                showRateDialog(context, ed);
            }
        }
        // The commit runs after the dialog is shown, so the new count and first-launch time are
        // saved whether or not the dialog appeared.
        ed.commit();
    }
    
    public static void showRateDialog(final Context context, final SharedPreferences.Editor ed) {
        final RateUsDialog rateUsDialog = new RateUsDialog(context);
        Button remindLaterButton = (Button) rateUsDialog.findViewById(R.id.btnRemindLater);
        Button rateUsButton = (Button) rateUsDialog.findViewById(R.id.btnRateUs);
        rateUsDialog.setTitle(context.getResources().getString(R.string.Rate1) + " To Do Mapr");
        rateUsButton.setOnClickListener(new RateUsClickListener(rateUsDialog, ed, context));
        remindLaterButton.setOnClickListener(new ResetRatingClickListener(ed, rateUsDialog));
        rateUsDialog.show();
    }
    
    
}
