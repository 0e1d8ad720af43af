/*
 * Toggles whether the current task raises proximity alerts. The database flag and the registered
 * alert change together, and then the checkbox, status text and enabled icon are updated to match.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ProximityStatusClickListener
implements View.OnClickListener {
	final TodoMaprTaskDetailsProximity proximity;
	
	ProximityStatusClickListener(final TodoMaprTaskDetailsProximity proximity){
		this.proximity = proximity;
	}
	
	
	@Override
	public void onClick(View view)
	{
		// The stored flag decides which way the toggle goes, not the checkbox image.
		if (!proximity.database.isProximityTask(proximity.rowId))
		{
			proximity.database.setProximityFlag(proximity.rowId);
			AppSettings.registerProximityAlert(proximity, proximity.database,proximity.rowId);
			
			proximity.proximityCheckbox.setImageResource(R.drawable.checkbox_checked);
			proximity.proximityStatus.setText(proximity.getResources().getString(R.string.ProximityEnabled));
			proximity.enabledIcon.setVisibility(View.VISIBLE);
		}
		
		else
		{
			proximity.database.clearProximityFlag(proximity.rowId);
			AppSettings.unregisterProximityAlert(proximity, proximity.database, proximity.rowId);
			
			proximity.proximityCheckbox.setImageResource(R.drawable.checkbox_unchecked);
			proximity.proximityStatus.setText(proximity.getResources().getString(R.string.ProximityDisabled));
			// GONE is used rather than INVISIBLE, so the icon takes no space while alerts are off.
			proximity.enabledIcon.setVisibility(View.GONE);
		}
	}
}
