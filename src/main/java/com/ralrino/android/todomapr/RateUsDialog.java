/*
 * A dialog without a title bar that uses the rate-us layout and dismisses itself when any view
 * registered with it is clicked.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class RateUsDialog extends Dialog implements View.OnClickListener {
    
    public RateUsDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.customdialog_rateus);
    }
    
    @Override
    public void onClick(View v) {
        this.dismiss();            
    }

}
