package com.talvimex.projecttoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.talvimex.projecttoe.activity.ActivityLogin;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.controller.ToeController;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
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

    /**
     * Runs what a test left on the main looper. ButterKnife's click handlers ignore clicks until a
     * runnable they post has run, in any later test too.
     */
    @After
    public void runLeftMainWork() {
        shadowOf(Looper.getMainLooper()).idle();
        // the next test starts as a new process would, without the tabs' static state
        ActivityUserTabs.clearSessionObjects();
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

    /**
     * Makes the two users friends: a asks, b accepts.
     */
    protected static void makeFriends(ToeUser a, ToeUser b) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        await(server.sendFriendRequestInBackground("00", a.getUserName(), b.getUserName(), a.getAccessToken()));
        await(server.acceptFriendRequestInBackground(b.getUserName(), a.getUserName(), b.getAccessToken()));
    }

    /**
     * The app's shared controller, which holds its Layer client and bus.
     */
    protected static ToeController controller() {
        return (ToeController) ((ApplicationToe) RuntimeEnvironment.getApplication()).toeController;
    }

    /**
     * Signs the user in to the app's Layer client, its challenge answered with an identity token
     * from the server, as the chat tab does.
     */
    protected static LayerClient signInToLayer(final ToeUser user) {
        final LayerClient layerClient = controller().layerClient;
        layerClient.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override
            public void onAuthenticated(LayerClient client, String userId) {
            }

            @Override
            public void onDeauthenticated(LayerClient client) {
            }

            @Override
            public void onAuthenticationChallenge(LayerClient client, String nonce) {
                client.answerAuthenticationChallenge(await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                        .getIdentityTokenInBackground(user.getUserName(), nonce, user.getAccessToken())));
            }

            @Override
            public void onAuthenticationError(LayerClient client, LayerException e) {
            }
        });
        layerClient.connect();
        layerClient.authenticate();
        waitUntil(layerClient::isAuthenticated);
        return layerClient;
    }

    /**
     * Makes a group owned by the user through the app's client and returns its id.
     */
    protected static String createGroup(ToeUser owner, boolean isPrivate) {
        Network group = new Network();
        group.setName(unique("group"));
        group.setDescription("A group");
        group.setKeywords("support");
        group.setIsPrivate(isPrivate);
        return await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .createNetworkInBackground(group, false, owner.getUserName(), owner.getAccessToken()));
    }

    /**
     * The group as the server shows it to the user, with its id set as the group profile sets it.
     */
    protected static Network groupAs(ToeUser user, String id) {
        Network group = await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .getNetworkInBackground(user.getUserName(), user.getAccessToken(), id));
        group.setNetworkId(id);
        return group;
    }

    /**
     * Signs up count users who each send the user a friend request, and returns them.
     */
    protected static List<ToeUser> friendRequestsTo(ToeUser user, int count) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        List<ToeUser> senders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ToeUser sender = signUp("sender");
            await(server.sendFriendRequestInBackground("00", sender.getUserName(), user.getUserName(), sender.getAccessToken()));
            senders.add(sender);
        }
        return senders;
    }

    /**
     * Logs the user in through the login screen, as a user does, and shows the tabs it opens.
     */
    protected static ActivityUserTabs logInThroughLoginScreen(ToeUser user) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(user.getUserName());
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret1");
        login.findViewById(R.id.login_submit_button).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openStarted(ActivityUserTabs.class);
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
     * Waits until the app's background calls have all finished and their results are shown.
     */
    protected static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        waitUntil(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Runs the main looper until the app has started a screen.
     */
    protected static void waitUntilStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /**
     * Taps a view once what the main looper holds has run, as between a user's taps (ButterKnife
     * ignores a click until the previous one's re-enabling has run).
     */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts shown in a view and its children, one a line.
     */
    protected static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * The texts of the dialog showing now, or null when none is.
     */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? textOf(dialog.getWindow().getDecorView()) : null;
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

    /**
     * Clicks the view and runs the main looper, so a debounced button takes the next click too.
     */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title and message of the dialog shown last, or null when none is showing.
     */
    protected static String shownDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = dialog.findViewById(R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText() + ": ") + (message == null ? "" : message.getText());
    }

    /**
     * Answers the alert dialog shown last with one of its buttons (DialogInterface.BUTTON_...).
     */
    protected static void answerDialog(int which) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /**
     * Makes a group on the server through the app's client, owned by the admin; returns its id.
     */
    protected static String newGroup(ToeUser admin, String name, String keywords, boolean isPrivate) {
        Network network = new Network();
        network.setName(name);
        network.setDescription("About " + name);
        network.setKeywords(keywords);
        network.setIsPrivate(isPrivate);
        return await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .createNetworkInBackground(network, false, admin.getUserName(), admin.getAccessToken()));
    }

    /**
     * A small PNG file, as an image picker would return it.
     */
    protected static Uri pictureFile() throws IOException {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
