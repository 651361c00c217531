/*
 * Asks the "queryFacebookId" cloud function for the account tied to a Facebook id, sending the
 * signed-in user's id with it and passing the result, typed as the configured account class, to
 * the caller's response.
 */
package com.belnotix.commons.account.firebase.firestore;

import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.server.firebase.FirebaseDataResponse;

public final class FirebaseFirestoreAccountFunctions {

	public static void queryFacebookId(String facebookId, FirebaseDataResponse<AbstractAccountData> response) {
		// The user id is read from the authentication singleton each call, so it reflects whoever
		// is signed in at that moment.
		String userId = AuthenticationData.getInstance().getUserId();
		FirebaseCloudFunctions.getInstance()
				              .postFunction("queryFacebookId", new QueryFacebookIdBody(userId, facebookId),
				                            CommonsConfig.getInstance().getAccountClass(), response);
	}

	/**
	 * Holds the two values sent as the function's request body.
	 */
	private static class QueryFacebookIdBody {
		public String userId;
		public String facebookId;

		public QueryFacebookIdBody(String userId, String facebookId) {
			this.userId = userId;
			this.facebookId = facebookId;
		}
	}
}
