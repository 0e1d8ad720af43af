/*
 * Application subclass created when the process starts: it initialises the location library with
 * this app's package name, then starts ACRA, which the annotation sets to report crashes with a
 * toast showing crash_toast_text.
 */
package com.ralrino.android.todomapr;

import android.app.Application;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "dGZnNnMwYVp1bDFXRE9wOHZrNlJRS0E6MQ",
	mode = ReportingInteractionMode.TOAST,
	resToastText = R.string.crash_toast_text
	)

public class TodoMaprCrashReporter extends Application
{
	
     @Override
     public void onCreate()
     {

         super.onCreate();
    	LocationLibrary.initialiseLibrary(getBaseContext(), "com.ralrino.android.todomapr");
    	
    	// Initialize ACRA
    	ACRA.init(this);
     }


}
