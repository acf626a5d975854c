/*
 * Checks ServerApiProvider's background calls. Each call returns a bolts Task, and the test awaits
 * it before reading the result. Each test runs one chain: signup and login; a post that gets a
 * like and a comment; group creation and joining; a friend request; or notifications being marked
 * read. Failed calls are read by waiting on the task directly, since such a task has a null result
 * and a ToeException as its error.
 */
package com.talvimex.projecttoe.server;

import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's client against the local server, one area at a time.
 */
public class ServerApiProviderTest extends ToeTestBase {

    private ServerApiProvider server;

    @Before
    public void makeTheClient() {
        // A new client for each test, built on the Robolectric application.
        server = new ServerApiProvider(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signUpThenLogIn() {
        ToeUser user = new ToeUser();
        user.setUserName(unique("ann"));
        // Password and confirmation are sent as MD5 hashes, and the login below passes the same
        // hash.
        user.setPassword(Utilities.getMD5("secret1"));
        user.setPasswordConfirmation(Utilities.getMD5("secret1"));
        user.setEmail(user.getUserName() + "@example.org");
        user.setSerialNo("device-1");
        user.setIsReceiveUpdates("1");

        ToeUser created = await(server.createNewUserInBackground(user));
        assertEquals(user.getUserName(), created.getUserName());
        assertEquals(user.getEmail(), created.getEmail());
        assertFalse(created.getAccessToken().isEmpty());

        ToeUser loggedIn = await(server.loginInBackground(user.getUserName(), Utilities.getMD5("secret1"), "device-2"));
        assertEquals(user.getEmail(), loggedIn.getEmail());
        // A login from another device serial gets a different access token than signup gave. The
        // new user's support group ids are an empty string.
        assertNotEquals(created.getAccessToken(), loggedIn.getAccessToken());
        assertEquals("", loggedIn.getSupportGroupsIds());
    }

    @Test
    public void aPostWithACommentAndAHugIsReadBackInTheFeed() {
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String groupId = newGroup(ann, unique("Walkers"), "books", false);
        await(server.joinNetworkInBackGround(bob.getUserName(), bob.getAccessToken(), groupId));
        writePost(ann, groupId, "Ten miles today");

        // Bob has joined the group, so its feed includes ann's post, read here as the first item.
        String postId = feedOf(bob, groupId).get(0).getPostId();
        await(server.likePostInBackground(bob.getUserName(), postId, bob.getAccessToken()));
        ToePostComment comment = await(server.addCommentToPostInBackground(bob.getUserName(), postId, "Well done", bob.getAccessToken()));
        assertEquals("Well done", comment.getComment());

        List<ToePost> feed = feedOf(bob, groupId);
        assertEquals(1, feed.size());
        assertEquals("Ten miles today", feed.get(0).getDescription());
        // After bob's like and comment, the feed shows one like marked as his own and one comment.
        // The comment list that ann reads names bob as the author.
        assertEquals(1, feed.get(0).getNumOfLikes());
        assertTrue(feed.get(0).isLike());
        assertEquals(1, feed.get(0).getNumComments());
        List<ToePostComment> comments = await(server.getPostCommentsInBackground(ann.getUserName(), postId, ann.getAccessToken()));
        assertEquals(bob.getUserName(), comments.get(0).getUsername());
        assertEquals("Well done", comments.get(0).getComment());
    }

    @Test
    public void aGroupIsCreatedJoinedAndListed() {
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        String name = unique("Readers");
        String groupId = newGroup(ann, name, "books", false);
        await(server.joinNetworkInBackGround(bob.getUserName(), bob.getAccessToken(), groupId));

        Network listed = await(server.getSupportNetworksInBackground(bob.getUserName(), bob.getAccessToken())).get(0);
        assertEquals(groupId, listed.getNetworkId());
        // The listed name has a leading "#" and the member count is the text "2 People". Only the
        // creator, ann, is admin.
        assertEquals("#" + name, listed.getName());
        assertEquals("2 People", listed.getNumUsers());
        assertFalse(listed.getIsAdmin());
        assertTrue(await(server.getSupportNetworksInBackground(ann.getUserName(), ann.getAccessToken())).get(0).getIsAdmin());
    }

    @Test
    public void aFriendRequestIsSentAndAccepted() {
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        // The request shows up in bob's list and is gone after he accepts, when bob becomes a key
        // in ann's friends map.
        await(server.sendFriendRequestInBackground("00", ann.getUserName(), bob.getUserName(), ann.getAccessToken()));

        List<ToeUser> requests = await(server.getUserFriendRequestsInBackground(bob.getUserName(), bob.getAccessToken()));
        assertEquals(ann.getUserName(), requests.get(0).getUserName());
        await(server.acceptFriendRequestInBackground(bob.getUserName(), ann.getUserName(), bob.getAccessToken()));

        assertTrue(await(server.getUserFriendRequestsInBackground(bob.getUserName(), bob.getAccessToken())).isEmpty());
        assertTrue(await(server.getUserFriendsListInBackground("10", "0", ann.getUserName(), ann.getAccessToken())).containsKey(bob.getUserName()));
    }

    @Test
    public void aNotificationIsProducedAndMarkedRead() {
        ToeUser ann = signUp("ann");
        ToeUser bob = signUp("bob");
        await(server.sendFriendRequestInBackground("00", ann.getUserName(), bob.getUserName(), ann.getAccessToken()));

        // Ann's friend request gives bob a notification with type "1" and isRead "0", which also
        // appears in the unread count by type.
        ToeNotification notification = await(server.loadNotificationsInBackground(bob.getUserName(), "10", null, null, bob.getAccessToken())).get(0);
        assertEquals("1", notification.getTypeId());
        assertEquals(ann.getUserName(), notification.getUsernameAddedBy());
        assertEquals("0", notification.getIsRead());
        ToeNotification unread = await(server.getUnreadNotificationsCountInBackground(bob.getUserName(), bob.getAccessToken())).get(0);
        assertEquals("1", unread.getTypeId());
        assertEquals("1", unread.getTotalUnreadNotificationsCount());

        // Marking type 1 read empties the unread list and turns the listed notification's isRead
        // into "1".
        await(server.markSpecificNotificationTypeReadInBackground(bob.getUserName(), 1, bob.getAccessToken()));
        assertTrue(await(server.getUnreadNotificationsCountInBackground(bob.getUserName(), bob.getAccessToken())).isEmpty());
        assertEquals("1", await(server.loadNotificationsInBackground(bob.getUserName(), "10", null, null, bob.getAccessToken())).get(0).getIsRead());
    }

    @Test
    public void aRefusedCallFailsWithTheServersMessage() throws Exception {
        ToeUser ann = signUp("ann");

        // A wrong password fails the task with the server's message and a ServerError, and a bad
        // token gets the session-expired message.
        ToeException wrongPassword = failure(server.loginInBackground(ann.getUserName(), Utilities.getMD5("secret2"), "device-1"));
        assertEquals("Wrong password.", wrongPassword.getMessage());
        assertTrue(wrongPassword.isErrorOf(ToeError.ServerError));
        ToeException badToken = failure(server.getSupportNetworksInBackground(ann.getUserName(), "not-a-token"));
        assertEquals("Your session has expired; please log in again.", badToken.getMessage());
    }

    private List<ToePost> feedOf(ToeUser user, String groupIds) {
        // Passes the group ids and the user's token with fixed paging arguments, and waits for the
        // posts.
        return await(server.loadPostsInBackground(groupIds, "10", "-1", null, user.getUserName(), user.getAccessToken(), "1"));
    }

    private static ToeException failure(Task<?> task) throws InterruptedException {
        // waitForCompletion blocks until the task ends without throwing its error, so the null
        // result and the ToeException error can both be read afterwards.
        task.waitForCompletion();
        assertNull(task.getResult());
        return (ToeException) task.getError();
    }
}
