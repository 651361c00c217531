/*
 * Fetches the user's friend list, stores it in FacebookSettings and serves filtered views of the
 * stored list. requestFriends answers from the stored list unless the filtered result is empty or
 * two minutes have passed since the last successful fetch. Otherwise it sends a "me/friends"
 * request through FacebookManager, parses the reply into FacebookFriend objects, saves them with
 * the total count, and hands the listener the freshly filtered list. lastRequest is the only state
 * kept here; it starts at zero, so the first call in a process fetches, and errors or cancels
 * leave it unchanged.
 */
package com.belnotix.commons.facebook.friends;

import com.badlogic.gdx.utils.JsonValue;
import com.belnotix.commons.facebook.FacebookGameRequest;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookRequest;
import com.belnotix.commons.facebook.FacebookRequestListener;
import com.belnotix.commons.facebook.FacebookSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookFriendsManager {

    /**
     * Measured in milliseconds.
     */
    private static final long REQUEST_WAIT_INTERVAL = 2 * 60 * 1000; // 2 minutes

    /**
     * System time of the last successful reply, in milliseconds.
     */
    private long lastRequest;

    public void requestFriends(final FacebookGameRequest.Filter filter, final FacebookFriendsRequestListener listener) {
        List<FacebookFriend> friends = getFilteredFriends(filter);

        // With a fetch at time t, a call at t+90s that finds stored matches is answered from
        // storage, while a call at t+120s fetches again; a filter that matches nobody, such as
        // AppUsers with no installed friends, refetches on every call.
        if (friends == null || friends.size() == 0 || System.currentTimeMillis() >= (lastRequest + REQUEST_WAIT_INTERVAL)) {
            // When a refresh is due but the user is logged out, the listener gets onError even if
            // stored friends exist.
            if (!FacebookManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("fields", "installed,name");

            FacebookRequest request = new FacebookRequest.Builder()
                    .path("me/friends")
                    .parameters(parameters)
                    .httpMethod("GET")
                    .listener(new FacebookRequestListener() {
                        @Override
                        public void onSuccess(JsonValue json) {
                            // -1 marks the total as unknown.
                            int totalFriendCount = -1;
                            // Recorded on every successful reply, even one with no "data" entries.
                            lastRequest = System.currentTimeMillis();
                            List<FacebookFriend> friends = new ArrayList<FacebookFriend>();

                            JsonValue summaryEntry = json.get("summary");
                            if (summaryEntry != null) {
                                // Without "total_count", the summary's child count minus one is
                                // used; asInt() throws IllegalStateException if that does not fit, and
                                // the total is then left unset.
                                if (summaryEntry.has("total_count")) {
                                    totalFriendCount = summaryEntry.getInt("total_count", -1);
                                } else {
                                    try {
                                        totalFriendCount = summaryEntry.asInt() - 1;
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Only a known total is saved, so the stored count keeps its
                                // earlier value when this reply gives none.
                                if (totalFriendCount >= 0) {
                                    FacebookSettings.getInstance().setTotalFriends(totalFriendCount);
                                }
                            }

                            // Walks the children of "data" through sibling links; a reply without
                            // "data" stores an empty list over the earlier one.
                            JsonValue dataEntry = json.getChild("data");
                            while (dataEntry != null) {
                                friends.add(new FacebookFriend(dataEntry));

                                dataEntry = dataEntry.next;
                            }

                            FacebookSettings.getInstance().setFriends(friends);

                            if (listener != null) {
                                // The filter is applied to the list that was just saved, not to
                                // the raw reply.
                                listener.onSuccess(getFilteredFriends(filter));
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
                    })
                    .build();

            FacebookManager.getInstance().request(request);
        } else {
            if (listener != null) {
                // The stored list is returned synchronously, without a request.
                listener.onSuccess(friends);
            }
        }
    }

    /**
     * Counts the stored friends who have installed the app.
     */
    public int getPlayingFriends() {
        return getFilteredFriends(FacebookGameRequest.Filter.AppUsers).size();
    }

    public int getTotalFriends() {
        return FacebookSettings.getInstance().getTotalFriends();
    }

    /**
     * Returns a new list on every call, never null; it is empty when no friends are stored, and a
     * null filter behaves like None.
     */
    public List<FacebookFriend> getFilteredFriends(FacebookGameRequest.Filter filter) {
        List<FacebookFriend> allFriends = FacebookSettings.getInstance().getFriends();
        List<FacebookFriend> filteredFriends = new ArrayList<FacebookFriend>();

        if (allFriends != null) {
            if (filter == FacebookGameRequest.Filter.None || filter == null) {
                filteredFriends.addAll(allFriends);
            } else {
                for (FacebookFriend fr : allFriends) {
                    // A filter value other than None, AppUsers or AppNonUsers matches no friend.
                    if ((filter == FacebookGameRequest.Filter.AppUsers && fr.isAppUser()) || (filter == FacebookGameRequest.Filter.AppNonUsers && !fr.isAppUser())) {
                        filteredFriends.add(fr);
                    }
                }
            }
        }

        return filteredFriends;
    }
}
