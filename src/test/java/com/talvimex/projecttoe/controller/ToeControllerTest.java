/*
 * Tests the controller built from the same providers that ToeDaggerModule exposes, on a bus this
 * test also subscribes to, so every event the controller posts lands in a list the tests can
 * inspect. Each test uses helpers inherited from ToeTestBase to set up users and groups on the
 * server. It then waits on one controller call with await and checks the returned value, the
 * session state, the saved credentials and the events that were received, in the order they
 * arrived.
 */
package com.talvimex.projecttoe.controller;

import android.app.Application;
import android.net.ConnectivityManager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.talvimex.projecttoe.ToeDaggerModule;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UnreadNotificationCounts;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controller joined as ToeDaggerModule joins it: one bus, the client of the local server and
 * the Layer client; this test listens on the bus as the screens do.
 */
public class ToeControllerTest extends ToeTestBase {

    /**
     * Copy-on-write, because the bus accepts posts from any thread, so an event can be added while
     * a test is reading or clearing the list.
     */
    private final List<ToeEvent> events = new CopyOnWriteArrayList<>();
    private Application app;
    private ToeController controller;

    @Before
    public void joinTheController() {
        app = RuntimeEnvironment.getApplication();
        ToeDaggerModule module = new ToeDaggerModule(app);
        // ThreadEnforcer.ANY drops Otto's default main-thread check, so the controller may post
        // from its background work without failing.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        // The controller gets the very bus this test registers on; with any other bus, onEvent
        // would never see its posts.
        controller = new ToeController(app, bus, module.provideServerApiAdapter(), module.provideLayerClient(bus));
        bus.register(this);
    }

    @Subscribe
    public void onEvent(ToeEvent event) {
        // Events keep their arrival order, so index 0 is the first event and size - 1 is the
        // latest.
        events.add(event);
    }

    @Test
    public void logInMarksTheSessionLoggedInAndSavesTheCredentials() {
        ToeUser user = signUp("Login");
        assertEquals(SessionState.LoggedOut, controller.sessionState());

        ToeUser loggedIn = await(controller.login(user.getUserName(), user.getPassword(), "device-2"));

        // The alias comes back as the lower-cased user name, so a name such as "Login…" gives
        // "login…".
        assertEquals(user.getUserName().toLowerCase(), loggedIn.getAlias());
        assertEquals(SessionState.LoggedIn, controller.sessionState());
        assertEquals(EventType.LoginOk, events.get(0).getType());
        assertEquals(user.getUserName(), Utilities.getSavedUserName());
        assertEquals(user.getPassword(), Utilities.getSavedUserPassword());
        assertEquals(loggedIn.getAccessToken(), Utilities.getSavedUserAccessToken());
    }

    @Test
    public void aFailedLogInIsReportedOnlyWhileLoggedOut() {
        ToeUser user = signUp("wrong");

        // A wrong password yields null, and while logged out it yields exactly one LoginError
        // carrying the server's message; no credentials are saved.
        assertNull(await(controller.login(user.getUserName(), Utilities.getMD5("secret2"), "device-2")));
        assertEquals(1, events.size());
        assertEquals(EventType.LoginError, events.get(0).getType());
        assertEquals("Wrong password.", events.get(0).getException().getMessage());
        assertEquals(SessionState.LoggedOut, controller.sessionState());
        assertNull(Utilities.getSavedUserName());

        // Forcing LoggedIn shows that the same failure then posts nothing and leaves the state
        // unchanged, so the error event depends on being logged out.
        controller.updateSessionState(SessionState.LoggedIn);
        events.clear();
        assertNull(await(controller.login(user.getUserName(), Utilities.getMD5("secret2"), "device-2")));
        assertTrue(events.isEmpty());
        assertEquals(SessionState.LoggedIn, controller.sessionState());
    }

    @Test
    public void aFailedGroupCreationPostsItsErrorAndAFailedPictureCarriesTheNewGroup() throws Exception {
        ToeUser ann = signUp("admin");
        String name = unique("Hikers");
        // The first creation must succeed so that the second one, with the same name, collides.
        assertNotNull(await(controller.createNetwork(group(name), false, ann.getUserName(), ann.getAccessToken())));
        events.clear();

        assertNull(await(controller.createNetwork(group(name), false, ann.getUserName(), ann.getAccessToken())));
        // The latest event is checked, not the first, because other events may come before the
        // failure.
        assertEquals(EventType.CreateNetworkFailed, events.get(events.size() - 1).getType());
        assertEquals("A group named #" + name + " already exists.", events.get(events.size() - 1).getException().getMessage());

        // The group is made before its picture goes up; an empty picture is refused.
        Network withPicture = group(unique("Runners"));
        // createTempFile makes a zero-length file, which the server refuses as "No image was
        // sent."; deleteOnExit removes it after the run.
        File empty = File.createTempFile("group", ".jpg");
        empty.deleteOnExit();
        withPicture.setSourceFileUri("file://" + empty.getPath());
        assertNull(await(controller.createNetwork(withPicture, true, ann.getUserName(), ann.getAccessToken())));
        ToeEvent failed = events.get(events.size() - 1);
        assertEquals(EventType.UploadImageForNetworkError, failed.getType());
        assertEquals("No image was sent.", failed.getException().getMessage());
        // The failure event's data is the new group's id as a String; fetching the group by that
        // id proves the group was created even though its picture failed.
        Network made = await(new ServerApiProvider(app).getNetworkInBackground(ann.getUserName(), ann.getAccessToken(), (String) failed.getData()));
        assertEquals(withPicture.getName(), made.getName());
    }

    @Test
    public void unreadNotificationsAreCountedAsFriendRequestsOrMessages() {
        ServerApiProvider server = new ServerApiProvider(app);
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String groupId = newGroup(bob, unique("Walkers"), "walking", false);
        joinGroup(groupId, ann);
        writePost(bob, groupId, "A long walk today", "0");
        // Bob's wall has exactly one post, so element 0 is the post Ann likes and comments on.
        String postId = await(server.loadPostsInBackground(groupId, "10", "-1", null, bob.getUserName(), bob.getAccessToken(), "0")).get(0).getPostId();

        sendFriendRequest(ann, bob);
        await(server.likePostInBackground(ann.getUserName(), postId, ann.getAccessToken()));
        await(server.addCommentToPostInBackground(ann.getUserName(), postId, "Well done", ann.getAccessToken()));

        // The counts are taken from Bob's side: Ann's request, join, like and comment are all
        // addressed to him.
        UnreadNotificationCounts counts = await(controller.countUnreadNotifications(bob.getUserName(), bob.getAccessToken()));
        assertEquals(1, counts.unreadFriendRequests);
        // Ann joining the group, her hug and her comment.
        assertEquals(3, counts.unreadMessages);
        // No chat has taken place, so there are no unread conversations.
        assertEquals(0, counts.unreadConversations);
    }

    @Test
    public void onlyBeingOfflinePostsTheConnectionFailure() {
        // Robolectric starts with an active network, so the check passes and nothing is posted.
        assertTrue(controller.isConnectedToInternet(app));
        assertTrue(events.isEmpty());

        // With no active network info, the check returns false and posts NetworkConnectionFailed
        // as the first event.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(controller.isConnectedToInternet(app));
        assertEquals(EventType.NetworkConnectionFailed, events.get(0).getType());
    }

    /**
     * Only the name varies between groups; the description and keywords are fixed.
     */
    private static Network group(String name) {
        Network network = new Network();
        network.setName(name);
        network.setDescription("Walks and talks");
        network.setKeywords("walking");
        return network;
    }
}
