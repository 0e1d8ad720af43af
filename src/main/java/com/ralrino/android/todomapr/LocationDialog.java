/*
 * Untitled dialog showing the customdialog_select_location layout, which dismisses itself when
 * used as a click listener for any view.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class LocationDialog extends Dialog implements android.view.View.OnClickListener {
  
  public LocationDialog(Context context) {
	  super(context);

		 // requestWindowFeature must run before setContentView, or the platform throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.customdialog_select_location);
	  }

@Override
public void onClick(View arg0) {
	dismiss();
}

}
