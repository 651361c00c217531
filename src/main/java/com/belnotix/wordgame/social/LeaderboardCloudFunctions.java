package com.belnotix.wordgame.social;

import com.belnotix.commons.facebook.friends.FacebookFriend;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robovm.pods.Callback1;

/**
 * The friends' leaderboard from the cloud function queryLeaderboard: it answers the players with the
 * given Facebook ids (facebookId, userId and their level per language); the names come from the
 * friends list.
 */
public final class LeaderboardCloudFunctions {

    private LeaderboardCloudFunctions() {
    }

    /**
     * The callback gets a list it may change, or null when the query failed.
     */
    public static void queryLeaderboard(List<FacebookFriend> friends, Callback1<List<LeaderboardEntry>> callback) {
        // The ids are sent in the order of the friends list.
        List<String> facebookIds = new ArrayList<>();
        for (FacebookFriend friend : friends) {
            facebookIds.add(friend.getId());
        }
        FirebaseCloudFunctions.getInstance().postFunction("queryLeaderboard", new QueryBody(facebookIds), LeaderboardEntry[].class,
                (entries, error) -> {
                    // A failed request and a missing answer both reach the callback as null.
                    if (error != null || entries == null) {
                        callback.invoke(null);
                        return;
                    }
                    // Each entry is compared with every friend. An entry whose id matches no
                    // friend keeps the name it came with.
                    for (LeaderboardEntry entry : entries) {
                        for (FacebookFriend friend : friends) {
                            if (friend.getId().equals(entry.facebookId)) {
                                entry.name = friend.getName();
                            }
                        }
                    }
                    // The entries are copied into an ArrayList because Arrays.asList is
                    // fixed-size, and the callback may add or remove entries.
                    callback.invoke(new ArrayList<>(Arrays.asList(entries)));
                });
    }

    /**
     * The field names are the request's keys.
     */
    private static class QueryBody {
        /**
         * This field is sent as the request's facebookIds key.
         */
        final List<String> facebookIds;

        QueryBody(List<String> facebookIds) {
            this.facebookIds = facebookIds;
        }
    }
}
