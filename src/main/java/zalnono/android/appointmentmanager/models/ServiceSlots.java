/*
 * Pairs a user, business day and service with their slots string. Those four values are fixed at
 * construction with no setters, and only the synced flag can change.
 */
package zalnono.android.appointmentmanager.models;

public class ServiceSlots {
	private String userId;
	private String businessDay;
	private String slots;
	private String serviceId;
	/**
	 * Starts false, since the constructor does not set it.
	 */
	private boolean isSynced;

	public ServiceSlots(final String userId, final String businessDay, final String slots, final String serviceId) {
		this.userId = userId;
		this.businessDay = businessDay;
		this.slots = slots;
		this.serviceId = serviceId;
	}

	public String getUserId() {
		return userId;
	}

	public String getBusinessDay() {
		return businessDay;
	}

	public String getSlots() {
		return slots;
	}

	public String getServiceId() {
		return serviceId;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}
}
