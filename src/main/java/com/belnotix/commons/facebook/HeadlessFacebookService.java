/*
 * Stands in for the Facebook backend when there is no platform SDK: both logins succeed
 * immediately with an empty profile, logout clears a flag, and requests and game dialogs report
 * success at once with empty results.
 */
package com.belnotix.commons.facebook;

import com.badlogic.gdx.utils.JsonReader;

import java.util.List;

/**
 * Dummy facebook service implementation for headless applications.
 */
class HeadlessFacebookService implements FacebookService {
    /**
     * Set by either login and cleared by logout; isLoggedIn and getCurrentProfile read it.
     */
    private boolean loggedIn;

    @Override
    public void loginWithReadPermissions(List<String> permissions, FacebookLoginListener loginListener) {
        loggedIn = true;
        loginListener.onSuccess(new FacebookUserProfile(), null);
    }

    @Override
    public void loginWithPublishPermissions(List<String> permissions, FacebookLoginListener loginListener) {
        loggedIn = true;
        loginListener.onSuccess(new FacebookUserProfile(), null);
    }

    @Override
    public void logout() {
        loggedIn = false;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public FacebookUserProfile getCurrentProfile() {
        // Builds a new empty profile on every call while logged in.
        return loggedIn ? new FacebookUserProfile() : null;
    }

    @Override
    public void request(FacebookRequest... requests) {
        for (FacebookRequest request : requests) {
            if (request.getListener() != null) {
                // Each request that has a listener receives a freshly parsed empty JSON object;
                // requests without a listener are skipped.
                request.getListener().onSuccess(new JsonReader().parse("{}"));
            }
        }
    }

    @Override
    public void requestGameDialog(FacebookGameRequest gameRequest) {
        if (gameRequest.getListener() != null) {
            // The game dialog listener gets null as its result.
            gameRequest.getListener().onSuccess(null);
        }
    }
}
