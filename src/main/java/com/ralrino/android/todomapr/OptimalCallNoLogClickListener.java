/*
 * Dials fields[1] from a MarkerOverlay dialog once formatting is stripped and the result is ten or
 * more digits and nothing else. Success and dialer failure pass their "MapOptimal" tags when
 * loggingEnabled is set, but the invalid-number branch only shows its toast and passes no tag.
 */
package com.ralrino.android.todomapr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OptimalCallNoLogClickListener implements View.OnClickListener {
	final MarkerOverlay owner;
	final String[] fields;
	final boolean loggingEnabled;
	
	OptimalCallNoLogClickListener(MarkerOverlay parent, String[] parFields, boolean loggingFlag) {
		this.owner = parent;
		this.fields = parFields;
		this.loggingEnabled = loggingFlag;
	}
	
	@Override
	public void onClick(View v) {
    	String stripped = AppSettings.stripPhoneFormatting(fields[1]);
		// "\\d{10,}" with matches() requires the stripped text to be only digits, at least ten,
		// e.g. "5551234567".
		Pattern pattern = Pattern.compile("\\d{10,}");
		Matcher matcher = pattern.matcher(stripped);
		if (matcher.matches()) {
			try {
				if (loggingEnabled) {
				    com.a.a.e.a("MapOptimal - Call - Success");
				}
		    	Intent dial = new Intent(Intent.ACTION_DIAL);
			    dial.setData(Uri.parse("tel:" + stripped));
		    	// A missing dialer throws ActivityNotFoundException here, which turns into the
		    	// CallFailed toast.
		    	owner.context.startActivity(dial);
		    } catch (ActivityNotFoundException e) {
		    	Toast.makeText(owner.context, owner.context.getResources().getString(R.string.CallFailed), Toast.LENGTH_SHORT).show();   
		    	if (loggingEnabled) {
		    	    com.a.a.e.a("MapOptimal - Call - Failed");
		    	}
		    }
		} else {
	    	Toast.makeText(owner.context, owner.context.getResources().getString(R.string.NoValidNumber), Toast.LENGTH_SHORT).show();
		}
	}
	
}
