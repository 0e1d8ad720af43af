/*
 * Runs a place lookup off the UI thread and reports its outcome on the UI thread. doInBackground
 * hooks the progress dialog's cancel listener and then returns either the cancel code 998 or the
 * integer from places.geocodeInput(). onPostExecute passes that code to showResult, which closes
 * the progress dialog and shows a toast for each code. It also stores a place or asks for its
 * name, and keeps a failure counter in the default preferences. After three counted failures it
 * offers a help dialog whose buttons are wired to the My Places help listeners.
 */
package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class MyPlacesQueryTask extends AsyncTask
{
	final TodoMaprMyPlaces	places;

	MyPlacesQueryTask(TodoMaprMyPlaces myPlaces)
	{
		super();
		places = myPlaces;
	}

	@Override
	protected Object doInBackground(Object aobj[])
	{
		return queryPlaces((String[]) aobj);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showResult((Integer) result);
	}

	protected Integer queryPlaces(String args[])
	{
		// The cancel listener is attached before geocoding starts, so a cancel during geocodeInput
		// still sets lookupPending, which code 3 checks later.
		progressDialogCancelHook();
		// 998 marks a lookup the user cancelled
		if (places.lookupPending)
		{
			return Integer.valueOf(998);
		}
		else
		{
			return Integer.valueOf(places.geocodeInput());
		}
	}

	private void progressDialogCancelHook()
	{
		places.progressDialog.setOnCancelListener(new MyPlacesCancelHandler(this));
	}

	protected void showResult(Integer result)
	{
		int v = result.intValue();
		try
		{
			places.progressDialog.dismiss();
		}
		catch (IllegalArgumentException e)
		{
		}
		// The package name plus "_preferences" in mode 0 (private) is the same file that
		// PreferenceManager.getDefaultSharedPreferences uses.
		SharedPreferences prefs = places.getSharedPreferences((new StringBuilder(String.valueOf(places.getPackageName()))).append(
				"_preferences").toString(), 0);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		// The help dialog is built and wired for every result, but it is shown only at the end,
		// when the failure counter is high enough.
		HelpDialog helpDialog = new HelpDialog(places);
		TextView txtNotHelped = (TextView) helpDialog.findViewById(R.id.txtDisableHelp);
		Button btnFAQ = (Button) helpDialog.findViewById(R.id.btnFAQ);
		Button btnVideoHelp = (Button) helpDialog.findViewById(R.id.btnVideo);
		btnVideoHelp.setOnClickListener(new MyPlacesVideoHelpListener(this, editor, helpDialog));
		txtNotHelped.setOnClickListener(new MyPlacesHideHelpListener(this, editor, helpDialog));
		btnFAQ.setOnClickListener(new MyPlacesFaqListener(this, editor, helpDialog));
		// Code 0 shows a no-results toast and counts a failure unless the My Places help is turned
		// off.
		if (v == 0)
		{
			Toast.makeText(places, places.getResources().getString(R.string.NoResults), 0).show();
			if (places.trackingEnabled)
			{
				com.a.a.e.a("MyPlaces - Query - NoResults");
			}
			if (!prefs.getBoolean("dontshowagainMyPlaces", false))
			{
				editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
				editor.commit();
			}
		}
		else if (v == 1)
		{
			// Code 1 refuses a place already stored at exactly the static destLat and destLng, and
			// counts that as a failure.
			if (places.db.hasStoredLocationAtCoords(TodoMaprMyPlaces.destLat, TodoMaprMyPlaces.destLng))
			{
				Toast.makeText(places, places.getResources().getString(R.string.MyPlacesAlreadyExists), 1).show();
				if (places.trackingEnabled)
				{
					com.a.a.e.a("MyPlaces - Query - DestExists");
				}
				if (!prefs.getBoolean("dontshowagainMyPlaces", false))
				{
					editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
					editor.commit();
				}
			}
			else
			{
				// Typed input asks for a name through a dialog whose OK listener stores the place;
				// input from a contact is stored at once under contactName.
				if (!places.fromContact)
				{
					places.selectedAddress = places.locationInput.getText().toString();
					AlertDialog.Builder dialog = new AlertDialog.Builder(places);
					dialog.setTitle(places.getResources().getString(R.string.EnterTitle));
					final EditText input = new EditText(places);
					dialog.setView(input);
					dialog.setPositiveButton(places.getResources().getString(R.string.OK), new MyPlacesNameDestinationListener(
							this, input, editor, prefs));
					dialog.setNegativeButton(places.getResources().getString(R.string.Cancel), new MyPlacesNegativeListener(
							this));
					dialog.show();
				}
				else
				{
					places.selectedAddress = places.locationInput.getText().toString();
					places.db.insertStoredLocation(places.contactName, places.selectedAddress, "", TodoMaprMyPlaces.destLat,
							TodoMaprMyPlaces.destLng);
					Toast.makeText(places,
							places.getResources().getString(R.string.MyPlacesContactImportSuccessful), 0).show();
					places.refreshCursor();
					if (places.trackingEnabled)
					{
						com.a.a.e.a("MyPlaces - Query - Success");
					}
				}
				// Both paths clear fromContact and the input box, so the next lookup starts from
				// typed input.
				places.fromContact = false;
				places.locationInput.setText("");
			}
		}
		else if (v == 3)
		{
			// Code 3 opens the map view only if the lookup was not cancelled in the meantime.
			if (!places.lookupPending)
			{
				places.openMapView();
			}
		}
		else if (v == 4)
		{
			// Code 4 stores the first geocoded result directly, after the same duplicate check on
			// destLat and destLng.
			if (places.db.hasStoredLocationAtCoords(TodoMaprMyPlaces.destLat, TodoMaprMyPlaces.destLng))
			{
				Toast.makeText(places, places.getResources().getString(R.string.MyPlacesAlreadyExists), 1)
						.show();
				if (places.trackingEnabled)
				{
					com.a.a.e.a("MyPlaces - Query - DestExists");
				}
				if (!prefs.getBoolean("dontshowagainMyPlaces", false))
				{
					editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
					editor.commit();
				}
			}
			else
			{
				Toast.makeText(
						places,
						(new StringBuilder(String.valueOf(places.getResources().getString(R.string.AutoChoosingOnlyResult))))
								.append(
										(new StringBuilder(String.valueOf(
												((GeocodedCoordinates) TodoMaprMyPlaces.geocodedResults.get(0)).getName())))
												.append(" ").toString()).append(
										((GeocodedCoordinates) TodoMaprMyPlaces.geocodedResults.get(0)).getAddress()).toString(), 1)
						.show();
				places.selectedName = ((GeocodedCoordinates) TodoMaprMyPlaces.geocodedResults.get(0)).getName();
				places.selectedAddress = ((GeocodedCoordinates) TodoMaprMyPlaces.geocodedResults.get(0)).getAddress();
				// Degrees are scaled by 1,000,000 and truncated toward zero to int, e.g.
				// 12.3456789 becomes 12345678 and -45.6789012 becomes -45678901.
				places.db.insertStoredLocation(places.selectedName, places.selectedAddress, "",
						(int) (((GeocodedCoordinates) TodoMaprMyPlaces.geocodedResults.get(0)).getLatitude() * 1000000D),
						(int) (((GeocodedCoordinates) TodoMaprMyPlaces.geocodedResults.get(0)).getLongitude() * 1000000D));
				if (places.trackingEnabled)
				{
					com.a.a.e.a("MyPlaces - Query - Success");
				}
				// A stored place resets the failure counter to 0.
				if (editor != null)
				{
					editor.putInt("userFailsMyPlaces", 0);
					editor.commit();
				}
			}
		}
		else if (v == 5)
		{
			// Code 5 only reports and counts a duplicate; when there is none, this method stores
			// nothing.
			if (places.db.hasStoredLocationAtCoords(TodoMaprMyPlaces.destLat, TodoMaprMyPlaces.destLng))
			{
				Toast.makeText(places, places.getResources().getString(R.string.MyPlacesAlreadyExists), 1)
						.show();
				if (places.trackingEnabled)
				{
					com.a.a.e.a("MyPlaces - Query - DestExists");
				}
				if (!prefs.getBoolean("dontshowagainMyPlaces", false))
				{
					editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
					editor.commit();
				}
			}
		}
		else if (v == 999)
		{
			// Code 999 reports a timeout and counts it as a failure.
			Toast.makeText(places, places.getResources().getString(R.string.OperationTimedOut), 0).show();
			if (places.trackingEnabled)
			{
				com.a.a.e.a("MyPlaces - Query - TimeOut");
			}
			if (!prefs.getBoolean("dontshowagainMyPlaces", false))
			{
				editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
				editor.commit();
			}
		}
		else if (v == 998)
		{
			// A cancelled lookup is reported but never counted as a failure.
			Toast.makeText(places, places.getResources().getString(R.string.OperationCancelled), 0).show();
			if (places.trackingEnabled)
			{
				com.a.a.e.a("MyPlaces - Query - Cacnelled");
			}
		}
		else
		{
			// Any code not handled above is reported as an invalid destination and counted.
			Toast.makeText(places, places.getResources().getString(R.string.InvalidDest), 0).show();
			if (places.trackingEnabled)
			{
				com.a.a.e.a("MyPlaces - Query - Invalid");
			}
			if (!prefs.getBoolean("dontshowagainMyPlaces", false))
			{
				editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
				editor.commit();
			}
		}
		// The list is refreshed after every code, whichever branch ran.
		places.refreshCursor();
		if (places.trackingEnabled)
		{
			com.a.a.e.a("PlacesAPI - Query - PlacesLookup");
		}
		// commit has already updated the in-memory values, so this read sees the new count:
		// failures 1, 2, 3 give help on the third, since 3 > 2.
		if (prefs.getInt("userFailsMyPlaces", 0) > 2 && !prefs.getBoolean("dontshowagainHavingTrouble", false))
		{
			helpDialog.show();
		}
	}
}
