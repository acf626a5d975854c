package com.talvimex.projecttoe;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.talvimex.projecttoe.activity.ActivityCreateGroupProfile;
import com.talvimex.projecttoe.activity.ActivityLogin;
import com.talvimex.projecttoe.activity.ActivityUpgradeUserPremium;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.controller.ToeController;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.Profile;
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
import org.robolectric.shadows.ShadowToast;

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
     * Gives the background calls a test started a moment to finish, then runs what they and the
     * test left on the main looper, which would otherwise run in a later test or before it starts
     * (a screen's late results, ButterKnife's runnable after which click handlers take clicks).
     */
    @After
    public void runLeftMainWork() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        long end = System.currentTimeMillis() + 2000;
        while ((background.getActiveCount() > 0 || !background.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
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
     * Signs a new user up with a premium subscription bought on the store; returns the user as
     * the server holds it then.
     */
    protected static ToeUser premiumUser(String name) {
        ToeUser user = signUp(name);
        await(new ServerApiProvider(RuntimeEnvironment.getApplication()).addPremiumSubscriptionInBackground(user.getUserName(),
                user.getAccessToken(), ActivityUpgradeUserPremium.SUBSCRIPTION_TYPE, ActivityUpgradeUserPremium.SUBSCRIPTION_FEES,
                "token", "google_play"));
        return signIn(user);
    }

    /**
     * Logs the user in again through the app's client, from the device the user signed up on;
     * returns the user as the server holds it now (groups, premium, moderator).
     */
    protected static ToeUser signIn(ToeUser user) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        return await(server.loginInBackground(user.getUserName(), user.getPassword(), "device-" + user.getUserName()));
    }

    /**
     * Makes the user the app's logged-in user, as a log-in does, without the login screen.
     */
    protected static ToeUser logIn(ToeUser user) {
        ToeGlobalState.getInstance().setLoggedInUser(user);
        Utilities.saveUserCredentials(user.getUserName(), user.getPassword(), user.getAccessToken());
        return user;
    }

    /**
     * Types the user name and password into a new login screen and taps its log-in button.
     */
    protected static ActivityLogin submitLogin(String userName, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        click(login.findViewById(R.id.login_submit_button));
        return login;
    }

    /**
     * Logs the user in through the login screen, as a user does, and shows the tabs it opens.
     */
    protected static ActivityUserTabs logInThroughLoginScreen(ToeUser user) {
        submitLogin(user.getUserName(), "secret1");
        return openStarted(ActivityUserTabs.class);
    }

    /**
     * Makes the user the logged-in one and opens the tabs, as the app's start does.
     */
    protected static ActivityUserTabs openTabs(ToeUser user) {
        logIn(user);
        return Robolectric.buildActivity(ActivityUserTabs.class).setup().get();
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
     * Joins each of the users to the group; for a private group, each asks to join.
     */
    protected static void joinGroup(String groupId, ToeUser... users) {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        for (ToeUser user : users) {
            await(server.joinNetworkInBackGround(user.getUserName(), user.getAccessToken(), groupId));
        }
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
     * Opens the group's profile, as a group's row opens it.
     */
    protected static ActivityCreateGroupProfile openGroupProfile(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateGroupProfile.class)
                .putExtra(ActivityCreateGroupProfile.CURRENT_NETWORK_ID, groupId);
        return Robolectric.buildActivity(ActivityCreateGroupProfile.class, intent).setup().get();
    }

    /**
     * Opens one of the screens of the owner's profile (posts, groups, friends, wall), as the
     * profile opens it.
     */
    protected static <T extends Activity> T openForOwner(Class<T> screen, ToeUser owner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("profile_username", owner.getUserName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Writes a post to the news feed of the groups (comma-separated ids).
     */
    protected static void writePost(ToeUser author, String groupIds, String text) {
        writePost(author, groupIds, text, "1");
    }

    /**
     * Writes a post to the groups, to their news feed when isPublic is "1" and only to their walls
     * when it is "0".
     */
    protected static void writePost(ToeUser author, String groupIds, String text, String isPublic) {
        ToePost post = new ToePost();
        post.setUserName(author.getUserName());
        post.setNetWorkId(groupIds);
        post.setDescription(text);
        post.setIsPublicFlag(isPublic);
        await(new ServerApiProvider(RuntimeEnvironment.getApplication()).addNewPostInBackground(post, false, author.getAccessToken()));
    }

    /**
     * Sends a friend request from one user to the other; returns the sender.
     */
    protected static ToeUser sendFriendRequest(ToeUser from, ToeUser to) {
        await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .sendFriendRequestInBackground("00", from.getUserName(), to.getUserName(), from.getAccessToken()));
        return from;
    }

    /**
     * Makes the two users friends: the asker sends a request that the other accepts; returns the
     * asker.
     */
    protected static ToeUser makeFriends(ToeUser asker, ToeUser accepter) {
        sendFriendRequest(asker, accepter);
        await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .acceptFriendRequestInBackground(accepter.getUserName(), asker.getUserName(), accepter.getAccessToken()));
        return asker;
    }

    /**
     * Signs up count users who each send the user a friend request, and returns them.
     */
    protected static List<ToeUser> friendRequestsTo(ToeUser user, int count) {
        List<ToeUser> senders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            senders.add(sendFriendRequest(signUp("sender"), user));
        }
        return senders;
    }

    /**
     * The other user's profile as the server shows it to me.
     */
    protected static Profile friendProfile(ToeUser me, ToeUser other) {
        return await(new ServerApiProvider(RuntimeEnvironment.getApplication())
                .getFriendProfileInBackground(me.getUserName(), other.getUserName(), me.getAccessToken()));
    }

    /**
     * How I stand to the other user on the server (UsersRelation's ids).
     */
    protected static String relation(ToeUser me, ToeUser other) {
        return friendProfile(me, other).getRelationStatusId();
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
     * Waits for the toast with the text of the string resource.
     */
    protected static void waitForToast(int text) {
        String shown = RuntimeEnvironment.getApplication().getString(text);
        waitUntil(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the main looper until the app has started a screen, and takes the screen's intent.
     */
    protected static Intent nextStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Shows the screen the app starts next, as the system would.
     */
    protected static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the view once what the main looper holds has run, as between a user's taps
     * (ButterKnife ignores a click until the previous one's re-enabling has run), and runs what
     * the click posted.
     */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text the view of the screen shows.
     */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
     * Lays the list out as on a tall screen, so that it has a row for each item.
     */
    protected static void layOut(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * The row of the laid-out list whose text view (textId) shows the text; null when none does.
     */
    protected static View rowShowing(ViewGroup list, int textId, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(textId);
            if (shown != null && text.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The texts that the laid-out list's rows show in their text view (textId), top to bottom.
     */
    protected static List<String> rowTexts(ViewGroup list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Drags a finger across the view from one point to the other in ten steps, as a swipe or a
     * pull does.
     */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * The title and message of the dialog shown last, "title: message", or null when none is
     * showing.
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
     * Answers the alert dialog once it shows, with one of its buttons (DialogInterface.BUTTON_...).
     */
    protected static void answerDialog(int which) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /**
     * The notifications the app shows now.
     */
    protected static List<Notification> shownNotifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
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
