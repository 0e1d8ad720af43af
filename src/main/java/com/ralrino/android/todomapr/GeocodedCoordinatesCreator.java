package com.ralrino.android.todomapr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for GeocodedCoordinates. Each interface method hands off to a named helper,
 * so a parcel is rebuilt only through the GeocodedCoordinates parcel constructor.
 */
final class GeocodedCoordinatesCreator implements
		Parcelable.Creator<GeocodedCoordinates> {
	
	/**
	 * Standard creator method.
	 * 
	 * @see Parcelable.Creator
	 */
	public GeocodedCoordinates createFromParcel(Parcel parcel) {
        return createCoordinates(parcel);
    }
	
	/** {@inheritDoc} */
    public GeocodedCoordinates[] newArray(int size) {
        return newCoordinatesArray(size);
    }
    
    /**
	 * Creates a GeocodedCoordinates instance from the given parcel.
	 */
    public GeocodedCoordinates createCoordinates(Parcel parcel) {
		return new GeocodedCoordinates(parcel);
	}
    
    /**
	 * Creates an empty GeocodedCoordinates array of the given size.
	 */
    public GeocodedCoordinates[] newCoordinatesArray(int size) {
		return new GeocodedCoordinates[size];
	}
	
}
