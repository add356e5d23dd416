/*
 * Holds the authorized flag from a response; it reads false when the field is absent.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

public class CheckChannelAuthorizationResponseModel {
	private boolean authorized;

	public boolean isAuthorized() {
		return authorized;
	}
}
