/*
 * Callback that receives how many team members a purchase is for.
 */
package zalnono.android.appointmentmanager;

public interface OnClickPurchaseListenerForTeamMember {
	public void onClickPurchaseForTeamMember(int numberOfTeamMembers);
}
