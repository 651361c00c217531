/*
 * Stands in for Firebase without contacting a server. Every sign-in, registration and link call
 * ignores its arguments, marks the session authenticated and calls onSuccess before returning. The
 * only outside inputs are an authToken read once from a firebase.config classpath resource on
 * desktop, and the user ID stored in AuthenticationData.
 */
package com.belnotix.commons.account.firebase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.robovm.pods.Callback1;

public class HeadlessFirebaseAccountService implements FirebaseAccountService {

    /**
     * Set by every sign-in method and cleared only by logout.
     */
    private boolean authenticated;
    /**
     * Stays null unless the config supplies it, and in that case every FirebaseUserData carries a
     * null token.
     */
    private String authToken;

    public HeadlessFirebaseAccountService() {
        // Gdx.app must already be set when this is constructed. On other application types the
        // file is never read.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            URL resource = HeadlessFirebaseAccountService.class.getClassLoader().getResource("firebase.config");

            if (resource != null) {
                try (InputStream stream = resource.openStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {

                    String line;
                    while((line = reader.readLine()) != null) {
                        // split drops trailing empty strings and splits at every "=". So
                        // "authToken=abc" gives two tokens and is used, while "authToken=" gives
                        // one token and "authToken=a=b" gives three, and both are skipped.
                        String[] tokens = line.split("=");

                        if (tokens.length == 2) {
                            if(tokens[0].equals("authToken")) {
                                authToken = tokens[1];
                                // The first matching line wins, and later lines are not read.
                                break;
                            }
                        }

                    }
                } catch (IOException e) {
                    // A read error leaves authToken null, but construction still completes.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        authenticated = true;
        onSuccess.invoke(getUserData());
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        authenticated = true;
        onSuccess.invoke(getUserData());
    }

    @Override
    public void linkWithFacebook(String token, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        authenticated = true;
        onSuccess.invoke(getUserData());
    }

    @Override
    public void loginWithFacebook(String token, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        authenticated = true;
        onSuccess.invoke(getUserData());
    }

    @Override
    public void logout() {
        authenticated = false;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void fetchInstanceId(Callback1<String> callback) {
        if (callback != null)
            callback.invoke(null);
    }

    private FirebaseUserData getUserData() {
        FirebaseUserData data = new FirebaseUserData();
        data.uid = getUID();
        // email and name stay null in this data.
        data.token = authToken;
        return data;
    }

    private String getUID() {
        String uid = AuthenticationData.getInstance().getUserId();
        // Fallback when no user ID is stored. The result is not saved here, so each getUserData
        // call computes it again.
        if (uid == null)
            uid = StringUtils.generateRandomString("1234567890abcdefABCDEF", 16);
        return uid;
    }
}
