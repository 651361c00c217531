/*
 * Lazily created singleton that drives Facebook login, logout, permission checks and Graph
 * requests through a platform-provided service, and keeps the stored profile and account data in
 * step. Login checks the denied permissions against configured required ones and logs out if any
 * required one is missing. Otherwise it marks registration, stores the profile, fetches friends,
 * notifies the caller and connect listeners, and then authenticates or registers the account.
 * Connect listeners are called with (connected, firstTime) on each successful fresh login and on
 * each logout.
 */
package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.facebook.friends.FacebookFriendsManager;
import com.belnotix.commons.facebook.invite.FacebookInviteManager;
import com.belnotix.commons.localization.CL;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;
import org.robovm.pods.Util;

public class FacebookManager {
	protected static final String TAG = FacebookManager.class.getSimpleName();

	private static FacebookManager instance;

	private FacebookService service;
	private final FacebookFriendsManager friends;
	private final FacebookInviteManager invites;
	private final FacebookUserPicManager userPics;

	/**
	 * Callbacks called by onConnect; the first argument says whether Facebook is now connected,
	 * the second whether this login was the first registration.
	 */
	private Array<Callback2<Boolean, Boolean>> connectListeners;

	private FacebookManager() {
		friends = new FacebookFriendsManager();
		invites = new FacebookInviteManager();
		userPics = new FacebookUserPicManager();

		connectListeners = new Array<Callback2<Boolean, Boolean>>();
	}

	public static FacebookManager getInstance() {
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}

	public boolean isRegistered() {
		return FacebookSettings.getInstance().isRegistered();
	}

	public void login() {
		login(null);
	}

	public void login(final FacebookLoginListener listener) {
		// When already logged in, no service call is made: a listener gets the stored profile and
		// null denied permissions, after the account is registered with Facebook if needed, and
		// connect listeners are not called.
		if (isLoggedIn()) {
			Debug.log(TAG, "FACEBOOK LOGIN: Already logged in");
			if (listener != null) {
				if (!AccountManager.getInstance().isRegisteredWithFacebook()) {
					AccountManager.getInstance().registerWithFacebook();
				}
				listener.onSuccess(getUserProfile(), null);
			}
		} else {
			String[] readPermissions = CommonsConfig.getInstance()
					.getFacebookConfig().readPermissions;
			// Stops the login before any service call when the app configuration has no read
			// permissions.
			Util.requireNonNull(readPermissions,
					"facebook readPermissions must be configured in app-config.json!");

			Debug.log(TAG, "FACEBOOK LOGIN: With read permissions "
					+ Arrays.toString(readPermissions));
			service().loginWithReadPermissions(Arrays.asList(readPermissions),
					new FacebookLoginListener() {
						@Override
						public void onSuccess(FacebookUserProfile userProfile,
								Set<String> deniedPermissions) {
							// The login counts as failed if any configured required permission is
							// in the denied set; with no required permissions or a null denied set
							// the check passes. Example: required {email}, denied {email,
							// user_friends} gives deniedRequired true.
							boolean deniedRequired = false;
							String[] requiredPermissions = CommonsConfig
									.getInstance().getFacebookConfig().requiredPermissions;
							if (requiredPermissions != null
									&& deniedPermissions != null) {
								for (String p : requiredPermissions) {
									if (deniedPermissions.contains(p)) {
										deniedRequired = true;
										break;
									}
								}
							}
							if (deniedRequired) {
								Debug.err(TAG,
										"FACEBOOK LOGIN: Failed with declined permissions "
												+ deniedPermissions);
								// Ends the session again so a login missing required permissions
								// does not stay active, then reports an error instead of success.
								service().logout();
								NotificationUtils.showNotification(
										AppNotification.NotificationType.Warning,
										CL.loc("notification.error.facebook.permissions"));
								if (listener != null) {
									listener.onError();
								}
							} else {
								Debug.log(TAG, "FACEBOOK LOGIN: Success");

								// Captured before setRegistered so it tells whether this is the
								// first successful login recorded in the stored settings; it
								// drives both onConnect and the register-or-authenticate choice
								// below.
								boolean newlyRegistered = !isRegistered();
								if (newlyRegistered) {
									FacebookSettings.getInstance()
											.setRegistered();
								}

								boolean hasProfile = userProfile != null;
								// Friends are requested unless user_friends is in the denied set;
								// a null set means nothing was denied.
								boolean hasFriends = deniedPermissions == null
										|| deniedPermissions
												.contains("user_friends") == false;

								if (hasProfile) {
									setUserProfile(userProfile, true);
								}
								if (hasFriends) {
									friends.requestFriends(FacebookGameRequest.Filter.None, null);
								}

								FacebookSettings.getInstance().setUseFacebook(
										true);

								if (listener != null) {
									listener.onSuccess(userProfile,
											deniedPermissions);
								}
								onConnect(true, newlyRegistered);

								// Authentication is used only for a returning user whose account
								// is already linked to Facebook; a first login, or an account not
								// yet linked, registers instead.
								if (!newlyRegistered
										&& AccountManager.getInstance()
												.isRegisteredWithFacebook()) {
									AccountManager.getInstance()
											.authenticate();
								} else {
									AccountManager.getInstance()
											.registerWithFacebook();
								}
							}
						}

						@Override
						public void onError() {
							NotificationUtils.showNotification(
									AppNotification.NotificationType.Warning,
									CL.loc("notification.error.facebook.login"));
							if (listener != null) {
								listener.onError();
							}
						}

						@Override
						public void onCancel() {
							if (listener != null) {
								listener.onCancel();
							}
						}
					});
		}
	}

	/**
	 * Clears the use flag before ending the service session, then tells connect listeners (false,
	 * false).
	 */
	public void logout() {
		FacebookSettings.getInstance().setUseFacebook(false);
		service().logout();
		onConnect(false, false);
	}

	public boolean isLoggedIn() {
		return service().isLoggedIn();
	}

	/**
	 * Reads the granted permissions from me/permissions, removes each granted one from a copy of
	 * the requested list, and asks for publish permissions only for what remains. Example: asking
	 * for [publish_actions, email] with email granted requests just publish_actions; if nothing
	 * remains, the listener gets success with null. When not logged in, the listener gets an error
	 * and no request is sent.
	 */
	public void requestPermissionsIfNecessary(final List<String> permissions,
			final FacebookRequestListener listener) {
		if (isLoggedIn()) {
			FacebookRequest request = new FacebookRequest.Builder()
					.path("me/permissions")
					.httpMethod("GET")
					.listener(new FacebookRequestListener() {

						@Override
						public void onSuccess(JsonValue result) {
							// Working on a copy keeps the caller's list unchanged by the removals.
							List<String> requestedPermissions = new ArrayList<String>(
									permissions);
							for (JsonValue p = result
									.getChild("data"); p != null; p = p.next) {
								String permission = p.getString(
										"permission", null);
								String status = p.getString("status", null);
								if ("granted".equals(status)
										&& requestedPermissions
												.contains(permission)) {
									requestedPermissions.remove(permission);
								}
							}

							if (requestedPermissions.size() == 0) {
								if (listener != null) {
									listener.onSuccess(null);
								}
							} else {
								service().loginWithPublishPermissions(
										requestedPermissions,
										new FacebookLoginListener() {

											@Override
											public void onSuccess(
													FacebookUserProfile userProfile,
													Set<String> deniedPermissions) {
												if (listener != null) {
													// Any denied permission in the follow-up login is
													// reported as an error, even if the others were
													// granted.
													if (deniedPermissions != null
															&& deniedPermissions
																	.size() > 0) {
														listener.onError();
													} else {
														listener.onSuccess(null);
													}
												}
											}

											@Override
											public void onError() {
												if (listener != null) {
													listener.onError();
												}
											}

											@Override
											public void onCancel() {
												if (listener != null) {
													listener.onCancel();
												}
											}
										});
							}
						}

						@Override
						public void onError() {
							if (listener != null) {
								listener.onError();
							}
						}

						@Override
						public void onCancel() {
							if (listener != null) {
								listener.onCancel();
							}
						}
					}).build();
			request(request);
		} else {
			if (listener != null) {
				listener.onError();
			}
		}
	}

	public void requestMe() {
		requestMe(true);
	}

	/**
	 * Fetches name and email, but only a non-null email that differs from the stored profile's is
	 * applied; with saveData false the new email stays on the profile object in memory and is not
	 * stored.
	 */
	private void requestMe(final boolean saveData) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("fields", "name, email");
		request(new FacebookRequest.Builder().path("me")
				.parameters(parameters)
				.listener(new FacebookRequestListener() {
					@Override
					public void onSuccess(JsonValue result) {
						String mail = result.getString("email", null);
						FacebookUserProfile profile = getUserProfile();
						if (mail != null && !mail.equals(profile.getMail())) {
							profile.setMail(mail);
							if (saveData) {
								FacebookSettings.getInstance().setUserProfile(
										profile);
							}
						}
					}

					@Override
					public void onError() {
					}

					@Override
					public void onCancel() {
					}
				}).build());
	}

	public void request(FacebookRequest... requests) {
		service().request(requests);
	}

	public void requestGameDialog(FacebookGameRequest request) {
		service().requestGameDialog(request);
	}

	protected FacebookUserProfile getCurrentProfile() {
		return service().getCurrentProfile();
	}

	public FacebookUserProfile getUserProfile() {
		return FacebookSettings.getInstance().getUserProfile();
	}

	public void setUserProfile(FacebookUserProfile userProfile) {
		setUserProfile(userProfile, true);
	}

	/**
	 * Stores the profile, then copies its id into the account data only when the id is non-null
	 * and differs. The account is saved only if the id changed and saveData is true. A null
	 * profile is ignored entirely.
	 */
	private void setUserProfile(FacebookUserProfile userProfile,
			boolean saveData) {
		if (userProfile != null) {
			FacebookSettings.getInstance().setUserProfile(userProfile);
			boolean dirty = false;

			AbstractAccountData accountData = AbstractAccountData.getInstance();
			if (userProfile.getId() != null
					&& !userProfile.getId().equals(accountData.getFacebookId())) {
				dirty = true;
				accountData.setFacebookId(userProfile.getId());
			}

			if (dirty && saveData) {
				AccountManager.getInstance().saveData();
			}
		}
	}

	public FacebookFriendsManager getFriendsManager() {
		return friends;
	}

	public FacebookInviteManager getInviteManager() {
		return invites;
	}

	public FacebookUserPicManager getUserPicsManager() {
		return userPics;
	}

	public void registerConnectListener(Callback2<Boolean, Boolean> listener) {
		connectListeners.add(listener);
	}

	/**
	 * Calls every registered listener synchronously, in registration order.
	 */
	private void onConnect(boolean connected, boolean firstTime) {
		for (Callback2<Boolean, Boolean> listener : connectListeners) {
			listener.invoke(connected, firstTime);
		}
	}

	/**
	 * Resolved from the platform on first use and then cached, so construction of the manager does
	 * not depend on the platform being ready.
	 */
	private FacebookService service() {
		if (service == null) {
			service = Platform.getPlatform().getInstance(FacebookService.class);
		}
		return service;
	}
}
