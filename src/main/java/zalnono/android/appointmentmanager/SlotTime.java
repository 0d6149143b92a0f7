/*
 * Mutable holder for one time slot: a time string, a type string and a selection flag, which
 * starts false. Each field has a plain setter and getter.
 */
package zalnono.android.appointmentmanager;

public class SlotTime {

	private String mslotTime;
	private String mslotType;
	private boolean isSelected;

	public SlotTime() {
		super();
	}

	public void setslotTime(String slotTime) {
		this.mslotTime = slotTime;
	}

	public void setslotType(String slotType) {
		this.mslotType = slotType;
	}

	public void setSlotSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getslotTime() {
		return mslotTime;
	}

	public String getslotType() {
		return mslotType;
	}

	public boolean getslotSelected() {
		return isSelected;
	}
}
