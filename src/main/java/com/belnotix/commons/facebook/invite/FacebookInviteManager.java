/*
 * Opens a game-request dialog limited to friends who do not use the app. On success it merges the
 * recipient ids into the stored invited list and reports two counts to the caller's listener.
 * Error and cancel go straight to the listener. The stored list in FacebookSettings is shared
 * across calls and is rewritten on every success.
 */
package com.belnotix.commons.facebook.invite;

import com.badlogic.gdx.utils.JsonValue;
import com.belnotix.commons.facebook.FacebookGameRequest;
import com.belnotix.commons.facebook.FacebookGameRequestListener;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites friends who do not play yet with a Facebook game request, and keeps who was invited
 * (FacebookSettings.invitedFriends).
 */
public class FacebookInviteManager {

    /**
     * With filterInvited, friends invited before do not count as invited again.
     */
    public void invite(String title, String message, boolean filterInvited, FacebookInviteListener listener) {
        FacebookManager.getInstance().requestGameDialog(new FacebookGameRequest.Builder()
                .title(title)
                .message(message)
                .filter(FacebookGameRequest.Filter.AppNonUsers)
                .listener(new FacebookGameRequestListener() {
                    @Override
                    public void onSuccess(JsonValue result) {
                        // A null result, or one without "to", counts as no recipients, so the
                        // listener still gets onSuccess(0, 0).
                        String[] recipients = result != null && result.has("to") ? result.get("to").asStringArray() : new String[0];
                        // Works on a copy of the stored list. A recipient already in it, or named
                        // twice in this result, is added and counted only once.
                        List<String> invitedFriends = new ArrayList<>(FacebookSettings.getInstance().getInvitedFriends());
                        int invited = 0;
                        for (String recipient : recipients) {
                            if (!invitedFriends.contains(recipient)) {
                                invitedFriends.add(recipient);
                                invited++;
                            }
                        }
                        // Stored even when nothing new was added.
                        FacebookSettings.getInstance().setInvitedFriends(invitedFriends);
                        // Example: recipients a, b and c, with b invited before, give sent 3 and
                        // invited 2 with filterInvited; without it, invited is 3.
                        listener.onSuccess(recipients.length, filterInvited ? invited : recipients.length);
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                })
                .build());
    }
}
