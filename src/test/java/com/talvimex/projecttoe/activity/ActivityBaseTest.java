/*
 * Checks that logging in through the login screen registers the user's push alias and a record for
 * this device on the test server. That record holds the OS type, the OS version and the Pushbots
 * token. The record is read straight from ToeServer, polling until it is filled in.
 */
package com.talvimex.projecttoe.activity;

import android.os.Build;

import com.pushbots.push.Pushbots;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;

public class ActivityBaseTest extends ToeTestBase {

    @Test
    public void logInRegistersTheAliasAndThisDeviceForPushes() {
        ToeUser me = signUp("Pushed");
        logInThroughLoginScreen(me);
        String device = Utilities.getSerialOfDevice(RuntimeEnvironment.getApplication());
        // Both keys are polled because the record is filled in the background and can be read
        // before it is complete.
        waitUntil(() -> ToeServer.device(me.getUserName(), device).containsKey("pushbots_token")
                && ToeServer.device(me.getUserName(), device).containsKey("os_version"));

        Map<String, String> held = ToeServer.device(me.getUserName(), device);
        // The alias is stored as the lowercased user name.
        assertEquals(me.getUserName().toLowerCase(), ToeServer.alias(me.getUserName()));
        assertEquals("android", held.get("os_type"));
        assertEquals(Build.VERSION.RELEASE, held.get("os_version"));
        // The token stored for the device must be the Pushbots client's registration id.
        assertEquals(Pushbots.sharedInstance().getRegistrationId(), held.get("pushbots_token"));
    }
}
