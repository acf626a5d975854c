/*
 * Checks that AccessManager, given the Twilio access token the server issues for a user, reads
 * that user's name as the identity, returns the token unchanged and reports an expiry about one
 * hour ahead.
 */
package com.twilio.common;

import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccessManagerTest extends ToeTestBase {

    @Test
    public void readsTheIdentityAndExpiryOfTheServersToken() {
        ToeUser user = signUp("caller");
        String token = await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .getTwilioAccessTokenInBackground(user.getUserName(), user.getAccessToken())).getToken();

        AccessManager accessManager = new AccessManager(RuntimeEnvironment.getApplication(), token, null);

        assertEquals(user.getUserName(), accessManager.getIdentity());
        assertEquals(token, accessManager.getToken());
        assertFalse(accessManager.isExpired());
        long left = accessManager.getExpirationDate().getTime() - System.currentTimeMillis();
        // The time left must be over 59 minutes and at most 60, which allows for the time spent
        // since the token was made.
        assertTrue(left > 59 * 60 * 1000 && left <= 60 * 60 * 1000);
    }
}
