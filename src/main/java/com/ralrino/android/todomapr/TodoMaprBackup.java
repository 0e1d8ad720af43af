/*
 * Activity behind the backup and restore screen. Its two buttons hand their clicks to
 * BackupClickListener and RestoreClickListener, each built with this activity. The ad banner is
 * hidden or loaded from the "removeads" preference in onCreate and again in onResume. When
 * statistics were enabled at creation, an analytics session runs from onStart to onStop. The
 * action-bar home button closes the screen.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.analytics.agent.AnalyticsAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TodoMaprBackup 
extends SherlockActivity
{
	private AdView adView;
	private AdRequest adRequest;
	private Button backupButton;
	private Button restoreButton;
	/**
	 * Read once in onCreate, so onStart and onStop use the value from creation; a change to the
	 * statistics setting only applies after the activity is recreated.
	 */
	boolean analyticsEnabled;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_restore);
		
		adView = (AdView)this.findViewById(R.id.adView);
    	// Package name plus "_preferences" is the file that Android's default shared preferences
    	// use. A missing "removeads" key reads as false, so ads load.
    	SharedPreferences prefs = this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    	boolean removeads = prefs.getBoolean("removeads", false);
    	if(removeads)
    	{
			adView.setVisibility(AdView.GONE);
    	}
    	else
    	{
	    	adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(AdView.VISIBLE);
    	}

		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		backupButton = (Button)findViewById(R.id.backup);
		backupButton.setOnClickListener(new BackupClickListener(this));
		
		restoreButton = (Button)findViewById(R.id.restore);
		restoreButton.setOnClickListener(new RestoreClickListener(this));
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate ad check so a "removeads" change made elsewhere applies on return.
		// Every resume without that flag issues a new ad request.
		adView = (AdView)this.findViewById(R.id.adView);
    	SharedPreferences prefs = this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    	boolean removeads = prefs.getBoolean("removeads", false);
    	if(removeads)
    	{
			adView.setVisibility(AdView.GONE);
    	}
    	else
    	{
	    	adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(AdView.VISIBLE);
    	}
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
    	if (analyticsEnabled) {
    		AnalyticsAgent.onStartSession(this, "YOUR_ANALYTICS_API_KEY");
    	}
	}
	
	@Override
	protected void onStop() {
		if (analyticsEnabled) {
			AnalyticsAgent.onEndSession(this);
		}
		super.onStop();
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED, which means read-write; a read-only mount, removed
	 * media or any other state gives false.
	 */
	protected boolean isExternalStorageMounted()
    {
    	String state = Environment.getExternalStorageState();

    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    	    // We can read and write the media
    	    return true;
    	}
    	else
    	{
    		return false;
    	}
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
