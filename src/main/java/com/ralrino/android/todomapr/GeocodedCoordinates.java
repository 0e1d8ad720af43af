/*
 * Holds one named place (address, latitude and longitude in degrees, category and notes) and
 * flattens it into an Android Parcel so lists of places can travel between activities in intent
 * extras. A Parcel carries no field names, so writeToParcel and readFromParcel must use the same
 * field order; CREATOR hands reconstruction to a separate creator class.
 */
package com.ralrino.android.todomapr;

import android.os.Parcel;
import android.os.Parcelable;

public class GeocodedCoordinates implements Parcelable {
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private String category;
	private String notes;
						
	/**
	 * The boxed Double arguments are unboxed into primitive fields, so a null latitude or
	 * longitude throws a NullPointerException here.
	 */
	public GeocodedCoordinates(String name, String address,
			Double latitude, Double longitude, String category, String notes) {
		super();
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.category = category;
		this.notes = notes;
	}
	
	/** Creates a GeocodedCoordinates object from a Parcel */
    public GeocodedCoordinates(Parcel source) {
    	// Fields come back in exactly the order writeToParcel wrote them.
    	readFromParcel(source);
    }
	
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getCategory() {
		return category;
	}
	public String getNotes() {
		return notes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags) {
		// This order is the wire format: name, address, latitude, longitude, category, notes.
		// Changing it on one side without the other shifts every later value.
		destination.writeString(name);
		destination.writeString(address);		
		destination.writeDouble(latitude);
		destination.writeDouble(longitude);
		destination.writeString(category);
		destination.writeString(notes);
	}
	
	public static final Parcelable.Creator CREATOR = new GeocodedCoordinatesCreator();
	
	private void readFromParcel(Parcel source) {       
		name = source.readString();
		address = source.readString();
		latitude = source.readDouble();
		longitude = source.readDouble();
		category = source.readString();
		notes = source.readString();
    }
}
