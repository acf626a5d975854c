/*
 * Checks the Utilities helpers one at a time: saved login credentials, MD5 hashing, display
 * formatting of server times, joining support group ids, a network's member-count label and the
 * device serial.
 */
package com.talvimex.projecttoe.util;

import android.provider.Settings;

import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.Network;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class UtilitiesTest extends ToeTestBase {

    @Test
    public void savedCredentialsAreKeptUntilCleared() {
        assertNull(Utilities.getSavedUserName());
        // The password is stored as given, here already an MD5 hash, and is read back unchanged.
        Utilities.saveUserCredentials("ann", Utilities.getMD5("secret1"), "token-1");
        assertEquals("ann", Utilities.getSavedUserName());
        assertEquals(Utilities.getMD5("secret1"), Utilities.getSavedUserPassword());
        assertEquals("token-1", Utilities.getSavedUserAccessToken());

        Utilities.clearUserCredentials();
        assertNull(Utilities.getSavedUserName());
        assertNull(Utilities.getSavedUserPassword());
        assertNull(Utilities.getSavedUserAccessToken());
    }

    @Test
    public void md5IsTheLowerCaseHexDigestOfTheUtf8Text() {
        // Well-known MD5 vectors, the empty text among them, pin the 32-character lower-case hex
        // form.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utilities.getMD5(""));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", Utilities.getMD5("The quick brown fox jumps over the lazy dog"));
        // A non-ASCII character checks that the text is hashed as UTF-8 bytes rather than in the
        // platform charset.
        assertEquals("8419b71c87a225a2c70b50486fbee545", Utilities.getMD5("\u00e4"));
    }

    @Test
    public void serverTimesAreShownRelativeOrAsTheDay() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Server times are written in GMT in this pattern, so a time formatted five minutes back
        // is a string the helpers must read as five minutes ago.
        server.setTimeZone(TimeZone.getTimeZone("GMT"));
        String fiveMinutesAgo = server.format(new Date(System.currentTimeMillis() - 5 * 60 * 1000));

        assertEquals("5 minutes ago", Utilities.getFormattedDateTime(fiveMinutesAgo));
        // getFormattedDateTimee gives the short form of the same relative text.
        assertEquals("5 min. ago", Utilities.getFormattedDateTimee(fiveMinutesAgo));
        // An older day is shown as the month abbreviation, day and year, without the time.
        assertEquals("Jan 5, 2017", Utilities.getReviewFormattedDateTime("2017-01-05 12:00:00"));

        // Text the server did not format is shown as it came.
        for (String unparseable : new String[]{"yesterday", "", null}) {
            assertEquals(unparseable, Utilities.getFormattedDateTime(unparseable));
            assertEquals(unparseable, Utilities.getFormattedDateTimee(unparseable));
            assertEquals(unparseable, Utilities.getReviewFormattedDateTime(unparseable));
        }
    }

    @Test
    public void supportGroupIdsAreJoinedByCommas() {
        // Ids keep list order and are joined with bare commas: 12 then 7 gives "12,7".
        assertEquals("12,7", Utilities.getListOfSupportGroupsIds(Arrays.asList(network("12"), network("7"))));
        // An empty list and null both give the empty string.
        assertEquals("", Utilities.getListOfSupportGroupsIds(Collections.<Network>emptyList()));
        assertEquals("", Utilities.getListOfSupportGroupsIds(null));
    }

    @Test
    public void joiningCountsTheNewMemberIntoTheLabel() {
        Network group = network("1");
        // Each call counts one more member into the label: with none set it gives "1 Person", then
        // "2 People"; after "9 People" is set, the leading number is read and the next call gives
        // "10 People".
        Utilities.handleNumNetworkUsers(group);
        assertEquals("1 Person", group.getNumUsers());
        Utilities.handleNumNetworkUsers(group);
        assertEquals("2 People", group.getNumUsers());
        group.setNumUsers("9 People");
        Utilities.handleNumNetworkUsers(group);
        assertEquals("10 People", group.getNumUsers());
    }

    @Test
    public void theDeviceSerialIsTheAndroidIdOrOneKeptForThisInstall() {
        // With no Android id set, a serial is made, and the same one comes back on the next call.
        String made = Utilities.getSerialOfDevice(RuntimeEnvironment.getApplication());
        assertNotNull(made);
        assertEquals(made, Utilities.getSerialOfDevice(RuntimeEnvironment.getApplication()));

        // Once ANDROID_ID is set, it is returned instead of the kept serial.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Utilities.getSerialOfDevice(RuntimeEnvironment.getApplication()));
    }

    private static Network network(String id) {
        Network network = new Network();
        network.setNetworkId(id);
        return network;
    }
}
