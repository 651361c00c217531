/*
 * Checks FirebaseAccountService's email registration and login on Android and on a headless
 * platform. Each test picks the platform through CommonsTestSupport, gets the service from
 * Platform, and drives it through call(). call() gathers the single success or error callback into
 * the shared results list after idling the main looper. tearDown resets the auth state, the
 * support state and Gdx.app so the next test starts clean.
 */
package com.belnotix.commons.account.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.server.ServerError;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robovm.pods.Platform;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAccountServiceTest {
    /**
     * Both callbacks of call() add to this list: success adds user data and failure adds a
     * ServerError, which is why the element type is Object.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void tearDown() {
        FirebaseAuth.testReset();
        CommonsTestSupport.reset();
        Gdx.app = null;
    }

    /** The user data or the error of the call, once the main looper has run the SDK's callbacks. */
    private Object call(boolean register, FirebaseAccountService service, String email, String password) {
        results.clear();
        if (register) {
            service.registerWithEmailAndPassword(email, password, results::add, results::add);
        } else {
            service.loginWithEmailAndPassword(email, password, results::add, results::add);
        }
        // The callbacks run only when the main looper is idled, so asserting before this line
        // would find an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback must fire; a call that reported both success and failure, or
        // neither, fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void emailSignInOnAndroid() {
        CommonsTestSupport.android();
        FirebaseAccountService service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
        FirebaseUserData registered = (FirebaseUserData) call(true, service, "ann@mail.example", "secret");
        assertEquals("ann@mail.example", registered.email);
        assertNotNull(registered.token);
        assertTrue(service.isAuthenticated());
        // Registering the same email again, even with another password, fails with
        // EMAIL_ALREADY_IN_USE instead of replacing the account.
        assertEquals(FirebaseAuthErrorCode.EMAIL_ALREADY_IN_USE, ((ServerError) call(true, service, "ann@mail.example", "other")).getCode());

        service.logout();
        assertFalse(service.isAuthenticated());
        // After logout a wrong password gives INVALID_CREDENTIALS, and the right one then yields
        // the same uid that registration produced.
        assertEquals(FirebaseAuthErrorCode.INVALID_CREDENTIALS, ((ServerError) call(false, service, "ann@mail.example", "wrong")).getCode());
        assertEquals(registered.uid, ((FirebaseUserData) call(false, service, "ann@mail.example", "secret")).uid);
    }

    @Test
    public void emailSignInOffAndroidSucceedsAsTheStoredUser() {
        CommonsTestSupport.headless();
        // Off Android the login ignores the email and password and reports the user id already
        // stored in AuthenticationData, here u1.
        AuthenticationData.getInstance().setUserId("u1");
        FirebaseAccountService service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
        assertEquals("u1", ((FirebaseUserData) call(false, service, "ann@mail.example", "any")).uid);
        assertTrue(service.isAuthenticated());
        service.logout();
        assertFalse(service.isAuthenticated());
    }
}
