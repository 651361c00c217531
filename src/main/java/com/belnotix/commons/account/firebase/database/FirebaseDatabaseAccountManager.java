/*
 * Keeps the player signed in to Firebase with a generated email and password account, and stores
 * account data under a "users" database node keyed by the user id. authenticate registers on the
 * first run and logs in after that. Register and login share the inherited authenticating flag, so
 * only one attempt runs at a time. A failure either registers again (email taken, invalid
 * credentials) or calls authenticate again after 30 seconds. A successful sign-in copies the uid,
 * token and name into the AuthenticationData singleton, which the load, update and save methods
 * read for the node key and auth token.
 */
package com.belnotix.commons.account.firebase.database;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsData;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.account.firebase.FirebaseAccountService;
import com.belnotix.commons.account.firebase.FirebaseAuthErrorCode;
import com.belnotix.commons.account.firebase.FirebaseUserData;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.server.firebase.database.FirebaseDatabaseNode;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.StringUtils;
import com.belnotix.commons.util.TimerUtils;

import java.util.Map;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public class FirebaseDatabaseAccountManager extends AccountManager {

	/** Interval in seconds in which to retry authentication in case of failure **/
	private static final float RETRY_AUTHENTICATION_INTERVAL = 30f;

	/**
	 * Use service() rather than this field, since the field is filled lazily there.
	 */
	private FirebaseAccountService service;

	/**
	 * One shared node whose auth token getUsersNode refreshes before every database call; records
	 * are stamped under "updatedAt".
	 */
	private final FirebaseDatabaseNode usersNode = new FirebaseDatabaseNode("users");

	public FirebaseDatabaseAccountManager () {
		usersNode.setTimestampName("updatedAt");

		// Acts only on disconnect: an active session is logged out first, then authenticate signs
		// in again through the stored or newly generated email credentials.
		FacebookManager.getInstance().registerConnectListener((isConnected, isFacebookUser) -> {
			if (!isConnected) {
				if (isAuthenticated()) {
					service().logout();
				}
				authenticate(); // authing as per usual email authentication
			}
		});
	}

	@Override
	public void authenticate () {
		if (!isRegistered()) {
			// Only mark as registered in CommonsData if that has not happened yet
			register(!CommonsData.getInstance().isRegistered());

		} else { // Registered, login
			login();
		}
	}

	/**
	 * Authenticates the user with registration with Firebase, If not registered yet.
	 */
	private void register (boolean markRegistered) {
		// A call made while an attempt is in flight returns without doing anything, so every
		// callback path below clears the flag before it retries.
		if (!authenticating) {
			authenticating = true;

			// A 16-character random prefix from a 16-symbol alphabet, plus a 32-character
			// password; a clash with an existing email comes back as EMAIL_ALREADY_IN_USE below.
			String email = StringUtils.generateRandomString("1234567890abcdef", 16) + "anon.player@mail.example";
			String password = StringUtils.generateRandomString("1234567890abcdef", 32);

			Debug.log(TAG, "REGISTER...");
			service().registerWithEmailAndPassword(email, password, data -> {

				// Immediately update authentication data in memory
				updateAuthenticationData(data);

				AuthenticationData authenticationData = AuthenticationData.getInstance();
				// Stored so that a later authenticate can log in with the same credentials instead
				// of registering again.
				authenticationData.setEmail(email);
				authenticationData.setPassword(password);

				Debug.log(TAG, "REGISTER: Success");

				if (markRegistered) {
					// Set isRegistered but eventually save in the cloud
					CommonsData.getInstance().setRegistered();
					// If the first cloud save fails, the flag is cleared and saveData is called as
					// a fallback.
					saveDataExecute(AbstractAccountData.getInstance(), () -> { // on success
						authenticating = false;
					}, e -> { // on error
						if (e != null) {
							e.printStackTrace();
						}
						authenticating = false;
						saveData();
					});
				} else {
					authenticating = false;
					saveData();
				}

			}, e -> {
				// On an email clash, register runs again at once with a fresh random email, with
				// no delay between attempts.
				if (e instanceof ServerError && ((ServerError) e).getCode() == FirebaseAuthErrorCode.EMAIL_ALREADY_IN_USE) {
					Debug.err(TAG, "REGISTER: Failed: Email already in use. Retry with new email...");
					authenticating = false;
					register(markRegistered);

				} else {
					Debug.err(TAG, "REGISTER: Failed: " + e);
					authenticating = false;
					// Any other failure waits RETRY_AUTHENTICATION_INTERVAL seconds, then calls
					// authenticate, which picks register or login anew.
					scheduleRetryAuthentication();
				}
			});
		}
	}

	/**
	 * Authenticates the user with the Firebase server
	 */
	private void login () {
		if (!authenticating) {
			authenticating = true;
			Debug.log(TAG, "LOGIN...");
			loginWithEmailExecute();
		}
	}

	private void loginWithEmailExecute () {
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		service().loginWithEmailAndPassword(authenticationData.getEmail(), authenticationData.getPassword(), data -> {
			updateAuthenticationData(data);
			Debug.log(TAG, "LOGIN: Success");
			authenticating = false;

		}, e -> {
			// Cleared before the branch so that register(false) below is not blocked by the guard.
			authenticating = false;
			if (e instanceof ServerError && ((ServerError) e).getCode() == FirebaseAuthErrorCode.INVALID_CREDENTIALS) {
				Debug.err(TAG, "LOGIN: User credentials are invalid!");
				// Creates a new account with new credentials but does not touch the CommonsData
				// registration mark.
				register(false);

			} else {
				Debug.err(TAG, "LOGIN: Failed: " + e);
				scheduleRetryAuthentication();
			}
		});
	}

	private void loginWithFacebookExecute () {
		final String token = FacebookManager.getInstance().getUserProfile().getAccessToken();
		// On any Facebook failure, or when a non-desktop app has no token, this falls back to
		// email login, whose callbacks clear the authenticating flag.
		if (!StringUtils.isEmpty(token) || Gdx.app.getType() == Application.ApplicationType.Desktop) { // Desktop proceeds even without a token
			service().loginWithFacebook(token, data -> {
				updateAuthenticationData(data);
				Debug.log(TAG, "LOGIN: Success");
				authenticating = false;

			}, e -> {
				Debug.err(TAG, "LOGIN: Failed: " + e);

				// Now try normal email authentication
				loginWithEmailExecute();
			});
		} else {
			Debug.err(TAG, "LOGIN: Failed: Facebook access token == null");
			loginWithEmailExecute(); // Now try normal email authentication
		}
	}

	private void updateAuthenticationData (FirebaseUserData data) {
		AuthenticationData authenticationData = AuthenticationData.getInstance();

		// The username is kept when the provider returns no name; the id and token are always
		// overwritten.
		if (data.name != null) {
			authenticationData.setUsername(data.name);
		}

		authenticationData.setUserId(data.uid);
		authenticationData.setUserToken(data.token);
	}

	/**
	 * @return true if the service is authenticated and a user token is present.
	 */
	private boolean isAuthenticated () {
		// Needs both a live service session and a stored token; only updateAuthenticationData sets
		// the token.
		return service().isAuthenticated() && AuthenticationData.getInstance().getUserToken() != null;
	}

	private void scheduleRetryAuthentication () {
		// Each failure schedules one delayed authenticate call, with the delay given in seconds.
		TimerUtils.schedule(this::authenticate, RETRY_AUTHENTICATION_INTERVAL);
	}

	@Override
	public void registerWithFacebook () {
		final String facebookId = FacebookManager.getInstance().getUserProfile().getId();
		final String facebookAccessToken = FacebookManager.getInstance().getUserProfile().getAccessToken();
		if (!StringUtils.isEmpty(facebookId) && !StringUtils.isEmpty(facebookAccessToken)) {
			FirebaseDatabaseAccountFunctions.findFacebookRegistration(facebookId, (foundRegistration, e) -> {

				// This runs whatever the lookup outcome. A found registration replaces the local
				// account data, clears lastStoredData, and forces a save. authenticate then runs
				// only if there is no session, while a miss always authenticates.
				completeFacebookRegistration();

				if (foundRegistration != null) {
					Debug.log(TAG, "FACEBOOK REGISTER: Found user with facebookId");
					AbstractAccountData.getInstance().updateFromRegistration(foundRegistration);
					Debug.log(TAG, "FACEBOOK REGISTER: Success! Loaded data from existing Facebook user");
					lastStoredData = null;
					saveData(true);

					if (!isAuthenticated()) {
						authenticate();
					}

				} else {
					if (e != null) {
						Debug.err(TAG, "FACEBOOK REGISTER: Failed to find Facebook registration: " + e);
					}
					authenticate();
				}
			});

		} else {
			Debug.err(TAG, "FACEBOOK REGISTER: Failed: Facebook ID or access token == null");
		}
	}

	@Override
	protected void loadDataExecute (Callback1<AbstractAccountData> onSuccess, Callback1<Throwable> onError) {
		if (isAuthenticated()) {
			// Reads users/<uid> into the configured account class. Missing data with no error
			// reaches onError with null, the same as the unauthenticated case, so callers must
			// accept a null throwable.
			getUsersNode().get(AuthenticationData.getInstance().getUserId(), CommonsConfig.getInstance().getAccountClass(), (data, e) -> {
				if (data != null && e == null) {
					onSuccess.invoke(data);
				} else {
					onError.invoke(e);
				}
			});
		} else {
			onError.invoke(null);
		}
	}

	@Override
	protected void updateDataExecute (Map<String, Object> updates, Runnable onSuccess, Callback1<Throwable> onError) {
		if (isAuthenticated()) {
			// Sends only the given map of changes for this uid, while saveDataExecute writes the
			// whole account object.
			getUsersNode().update(AuthenticationData.getInstance().getUserId(), updates, e -> {
				if (e == null) {
					onSuccess.run();
				} else {
					onError.invoke(e);
				}
			});
		} else {
			onError.invoke(null);
		}
	}

	@Override
	protected void saveDataExecute (AbstractAccountData accountData, Runnable onSuccess, Callback1<Throwable> onError) {
		if (isAuthenticated()) {
			getUsersNode().set(AuthenticationData.getInstance().getUserId(), accountData, e -> {
				if (e == null) {
					onSuccess.run();
				} else {
					onError.invoke(e);
				}
			});
		} else {
			onError.invoke(null);
		}
	}

	private FirebaseDatabaseNode getUsersNode () {
		String userToken = AuthenticationData.getInstance().getUserToken();
		// The newest token is copied onto the shared node before each request; a null token leaves
		// the previous one in place.
		if (userToken != null) {
			usersNode.setAuthToken(userToken);
		}
		return usersNode;
	}

	private FirebaseAccountService service () {
		// Looked up once through the platform on first use, then cached for all later calls.
		if (service == null) {
			service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
		}
		return service;
	}
}
