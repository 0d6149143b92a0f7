package zalnono.android.appointmentmanager.adapters;

/**
 * Holds a location's id and name, both fixed at construction, for location list rows and their
 * dialogs.
 */
public class LocationModel {
	private String mLocationName;
	private int mLocationId;

	public LocationModel(int id, String name){
		this.mLocationId = id;
		this.mLocationName = name;
	}

	public int getLocationId(){
		return mLocationId;
	}
	public String getLocationName(){
		return mLocationName;
	}
}
