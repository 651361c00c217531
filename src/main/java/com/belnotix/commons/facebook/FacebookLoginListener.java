/*
 * Callback for a login attempt: cancel, error, or success with the user profile and the set of
 * permissions the user denied, which may be null.
 */
package com.belnotix.commons.facebook;

import java.util.Set;

public interface FacebookLoginListener {
	public void onCancel();

	public void onError();

	public void onSuccess(FacebookUserProfile userProfile, Set<String> deniedPermissions);
}
