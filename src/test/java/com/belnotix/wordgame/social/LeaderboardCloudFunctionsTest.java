/*
 * Tests LeaderboardCloudFunctions.queryLeaderboard against a FirebaseServer started by
 * CommonsTestSupport. User records are written into the database and a list of friends is queried.
 * The asynchronous answer is caught in a CompletableFuture while the main looper is pumped. The
 * results show that only friends with a user record come back, that a user without progress reads
 * level 1, and that a stopped server yields null.
 */
package com.belnotix.wordgame.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.facebook.friends.FacebookFriend;
import com.belnotix.commons.server.firebase.database.FirebaseDatabase;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.FirebaseServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardCloudFunctionsTest {
    private FirebaseServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server; tearDown stops it before resetting the shared support
        // state.
        server = CommonsTestSupport.firebase();
    }

    @After
    public void tearDown() {
        server.stop();
        CommonsTestSupport.reset();
        // Gdx.app is static and shared between tests, so it is cleared after each one.
        Gdx.app = null;
    }

    private static FacebookFriend friend(String id, String name) {
        // The JSON is built by string concatenation, so id and name must not contain quotes or
        // backslashes.
        JsonValue json = new JsonReader().parse("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
        // FacebookFriend is built through its JsonValue constructor, reached by reflection.
        return ReflectionHelpers.callConstructor(FacebookFriend.class, ClassParameter.from(JsonValue.class, json));
    }

    private static List<LeaderboardEntry> query(List<FacebookFriend> friends) throws Exception {
        CompletableFuture<List<LeaderboardEntry>> done = new CompletableFuture<>();
        LeaderboardCloudFunctions.queryLeaderboard(friends, done::complete);
        // Waits up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds, so
        // a callback delivered through the main looper can run; done.get() then blocks if the
        // future still has not completed.
        for (int i = 0; i < 500 && !done.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.get();
    }

    @Test
    public void leaderboardHoldsTheFriendsWhoPlayWithTheirLevels() throws Exception {
        FirebaseDatabase.getReference().setValue("users/u1", Map.of("facebookId", "fb1", "progress", Map.of("EN", 12, "DE", 3)), null);
        FirebaseDatabase.getReference().setValue("users/u2", Map.of("facebookId", "fb2"), null);
        FirebaseDatabase.getReference().setValue("users/u3", Map.of("facebookId", "fb3", "progress", Map.of("EN", 30)), null);

        List<LeaderboardEntry> entries = query(List.of(friend("fb1", "Ann"), friend("fb2", "Bob"), friend("fb9", "Eve")));
        // Sorting uses LeaderboardEntry's natural order, which here places Ann's entry before
        // Bob's.
        Collections.sort(entries);
        // fb9 has no user record and u3 is not among the friends, so only two entries remain.
        assertEquals(2, entries.size());
        assertEquals(List.of("fb1", "u1", "Ann", 12), List.of(entries.get(0).facebookId, entries.get(0).userId, entries.get(0).name, entries.get(0).getLevel()));
        assertEquals(List.of("fb2", "u2", "Bob", 1), List.of(entries.get(1).facebookId, entries.get(1).userId, entries.get(1).name, entries.get(1).getLevel()));
        // The caller adds the player to the list.
        entries.add(new LeaderboardEntry());

        // A failed query answers null.
        server.stop();
        // With the server stopped the query still completes, but with null.
        assertNull(query(List.of(friend("fb1", "Ann"))));
    }
}
