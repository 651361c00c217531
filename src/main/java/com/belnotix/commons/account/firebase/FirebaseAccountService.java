/*
 * Callback-based contract for sign-in, registration, Facebook linking, sign-out, session checks
 * and instance ID lookup. Results come through onSuccess, onError or the callback rather than
 * return values, so a call may finish after it returns.
 */
package com.belnotix.commons.account.firebase;

import org.robovm.pods.Callback1;

public interface FirebaseAccountService {

    void registerWithEmailAndPassword(String email, String password,
                                      Callback1<FirebaseUserData> onSuccess,
                                      Callback1<Throwable> onError);

    void loginWithEmailAndPassword(String email, String password,
                                   Callback1<FirebaseUserData> onSuccess,
                                   Callback1<Throwable> onError);

    void linkWithFacebook(String token,
                          Callback1<FirebaseUserData> onSuccess,
                          Callback1<Throwable> onError);

    void loginWithFacebook(String token,
                           Callback1<FirebaseUserData> onSuccess,
                           Callback1<Throwable> onError);

    void logout();

    boolean isAuthenticated();

    void fetchInstanceId(Callback1<String> callback);
}
