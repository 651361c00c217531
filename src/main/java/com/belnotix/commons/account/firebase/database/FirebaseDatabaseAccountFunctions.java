/*
 * Calls the remote function "findFacebookRegistration" with a Facebook id and the signed-in user's
 * id, and hands its reply to a caller-supplied callback. The request is a small holder object
 * whose fields carry those two ids, and the reply is read as the account class named in the shared
 * configuration.
 */
package com.belnotix.commons.account.firebase.database;

import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.server.firebase.FirebaseDataResponse;

public final class FirebaseDatabaseAccountFunctions {

    public static void findFacebookRegistration(String facebookId, FirebaseDataResponse<AbstractAccountData> response) {
        // The user id is read from the authentication singleton at call time, so it is whatever
        // user is current when this runs.
        String userId = AuthenticationData.getInstance().getUserId();

        FirebaseCloudFunctions.getInstance().postFunction(
                "findFacebookRegistration",
                new FindFacebookRegistrationBody(facebookId, userId),
                CommonsConfig.getInstance().getAccountClass(),
                response
        );
    }

    private static class FindDuplicateRegistrationBody {
        public String advertisingId;
        public String userId;

        public FindDuplicateRegistrationBody(String advertisingId, String userId) {
            this.advertisingId = advertisingId;
            this.userId = userId;
        }
    }

    private static class FindFacebookRegistrationBody {
        public String facebookId;
        public String userId;

        public FindFacebookRegistrationBody(String facebookId, String userId) {
            this.facebookId = facebookId;
            this.userId = userId;
        }
    }

}
