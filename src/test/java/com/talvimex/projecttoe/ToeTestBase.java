package com.talvimex.projecttoe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.Task;
import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the local server, which is started once for all tests
 * on a free port; toe.server.url points the app at it before its classes read the setting. The
 * server keeps its data between tests, so each test makes its own users with unique names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ToeTestBase {

    private static final AtomicInteger names = new AtomicInteger();

    static {
        if (System.getProperty("toe.server.url") == null) {
            try {
                System.setProperty("toe.server.url", "http://localhost:" + ToeServer.start(0) + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static String unique(String name) {
        return name + names.incrementAndGet() + Long.toString(System.nanoTime() % 100000, 36);
    }

    /**
     * Signs a new user up and in on the server through the app's own client.
     */
    protected static ToeUser signUp(String name) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        ToeUser user = new ToeUser();
        user.setUserName(unique(name));
        user.setPassword(Utilities.getMD5("secret1"));
        user.setPasswordConfirmation(Utilities.getMD5("secret1"));
        user.setEmail(user.getUserName() + "@example.org");
        user.setSerialNo("device-" + user.getUserName());
        user.setIsReceiveUpdates("1");
        await(server.createNewUserInBackground(user));
        return await(server.loginInBackground(user.getUserName(), user.getPassword(), user.getSerialNo()));
    }

    /**
     * Signs the user in again, so the groups the app knows the user by are those on the server now.
     */
    protected static ToeUser signIn(ToeUser user) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        return await(server.loginInBackground(user.getUserName(), user.getPassword(), "device-" + user.getUserName()));
    }

    /**
     * Creates a public group that the user owns; returns its id.
     */
    protected static String createGroup(ToeUser owner, String name) {
        Network network = new Network();
        network.setName(unique(name));
        network.setDescription("About " + name);
        network.setKeywords(name);
        return await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .createNetworkInBackground(network, false, owner.getUserName(), owner.getAccessToken()));
    }

    /**
     * Writes a post to the news feed of the groups (comma-separated ids).
     */
    protected static void writePost(ToeUser author, String groupIds, String text) {
        ToePost post = new ToePost();
        post.setUserName(author.getUserName());
        post.setNetWorkId(groupIds);
        post.setDescription(text);
        post.setIsPublicFlag("1");
        await(new ServerApiProvider(RuntimeEnvironment.getApplication()).addNewPostInBackground(post, false, author.getAccessToken()));
    }

    /**
     * Makes the user the app's logged-in user, as a log-in does.
     */
    protected static ToeUser logIn(ToeUser user) {
        ToeGlobalState.getInstance().setLoggedInUser(user);
        Utilities.saveUserCredentials(user.getUserName(), user.getPassword(), user.getAccessToken());
        return user;
    }

    protected static <T> T await(Task<T> task) {
        try {
            task.waitForCompletion();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (task.isFaulted()) {
            throw new AssertionError(task.getError());
        }
        return task.getResult();
    }

    /**
     * Runs the main looper while the app's background work goes on, until the condition holds.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shows the screen the app started last, as the system would.
     */
    protected static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started");
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
