/*
 * Package-private contract for the platform Facebook implementation that FacebookManager looks up
 * and delegates to: session state, current profile, logins with read or publish permissions,
 * logout, Graph requests and game dialogs.
 */
package com.belnotix.commons.facebook;

import java.util.List;

interface FacebookService {
	public boolean isLoggedIn();

	public FacebookUserProfile getCurrentProfile();

	public void loginWithReadPermissions(List<String> permissions,
			FacebookLoginListener listener);

	public void loginWithPublishPermissions(List<String> permissions,
			FacebookLoginListener listener);

	public void logout();

	public void request(FacebookRequest... requests);

	public void requestGameDialog(FacebookGameRequest request);
}
