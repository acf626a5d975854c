/*
 * Connects UI code to the cloud back end through one controller object. Nearly every method
 * forwards its arguments to the matching ICloudProvider background call and returns a Bolts Task.
 * Most methods chain a continuation that runs when the call finishes: it posts a success or
 * failure ToeEvent on the shared Otto bus, logs any error and hands the result, or null, back to
 * the caller, so a screen can either subscribe to events or chain on the returned task. Some
 * methods return the provider task unchanged and post nothing. The session state is the only
 * mutable state here: login sets it, and it decides whether a later login failure is reported.
 * ExceptionContinuation, added at the end of some chains, logs faults that get past the inner
 * continuation.
 */
package com.talvimex.projecttoe.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.NetworkConnection.ConnectionDetector;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeBadges;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.TwilioToken;
import com.talvimex.projecttoe.model.UnreadNotificationCounts;
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.server.ICloudProvider;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Bus;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.acra.ACRA;

/**
 * The controller behind IToeController. Each remote operation follows the same steps: start the
 * provider call, wait for it, then turn the outcome into a bus event and a result. Methods differ
 * in which events they post, whether the event carries a payload, and whether a failure is
 * rethrown.
 */
public class ToeController implements IToeController {

    private static final String TAG = ToeController.class.getName();
    /**
     * Otto bus that receives every ToeEvent posted in this class. It is set either by the
     * four-argument constructor or by field injection. Every continuation below uses it, so it
     * must be set before the first remote call.
     */
    @Inject
    public Bus bus;
    /**
     * Back end used for all network work. Each remote operation starts by calling one of its
     * methods, so a controller built with the no-argument constructor and never injected throws a
     * NullPointerException on its first remote call.
     */
    @Inject
    public ICloudProvider serviceProvider;
    /**
     * Read only by countUnreadNotifications, which passes it to Utilities to count chat
     * conversations that hold unread messages.
     */
    @Inject
    public LayerClient layerClient;

    /**
     * Current login state. It is returned by sessionState() and written by the constructor,
     * updateSessionState and a successful login. Login's failure branch reads it to decide whether
     * to report the error. The no-argument constructor leaves it null until one of those writers
     * runs.
     */
    private SessionState _sessionState;

    /**
     * Static, so all instances share one Context and each run of the four-argument constructor
     * replaces it with that constructor's argument.
     */
    public static Context context;

    /**
     * Sets the collaborators directly instead of through injection, then derives the starting
     * session state. isLoggedIn as written here returns false, so a controller built this way
     * starts LoggedOut.
     */
    public ToeController(Context context, Bus bus, ICloudProvider serverApiProvider, LayerClient layerClient) {
        ToeController.context = context;
        this.bus = bus;
        this.serviceProvider = serverApiProvider;
        this.layerClient = layerClient;

        _sessionState = isLoggedIn() ? SessionState.LoggedIn : SessionState.LoggedOut;
    }

    public ToeController() {
    }

    /**
     * Returns the same bus the continuations post to, so callers can register subscribers for the
     * events this class posts.
     */
    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    public SessionState sessionState() {
        return _sessionState;
    }

    /**
     * Lets outside code change the state. The value matters because login stays silent about
     * failures while the state is LoggedIn. logout below never resets it, so callers must use this
     * method for that.
     */
    @Override
    public void updateSessionState(SessionState sessionState) {
        _sessionState = sessionState;
    }

    /**
     * Performs only a connectivity check and discards its boolean. The only visible effect is the
     * NetworkConnectionFailed event posted when the device is offline.
     */
    @Override
    public void startUP(Context context) {
        isConnectedToInternet(context);
    }

    /**
     * Asks ConnectionDetector for the current state. Only when the device is offline does it post
     * NetworkConnectionFailed, with no payload, before returning false. Nothing is posted when
     * connected, so subscribers hear only about failures.
     */
    @Override
    public boolean isConnectedToInternet(Context context) {
        boolean isConnected = ConnectionDetector.isConnectedToInternet(context);
        if (!isConnected)
            bus.post(new ToeEvent<Object>(EventType.NetworkConnectionFailed, null, null));

        return isConnected;
    }

    /**
     * Returns a constant false without checking saved credentials or the session field. The
     * four-argument constructor calls it, which is why a newly built controller begins LoggedOut.
     */
    @Override
    public boolean isLoggedIn() {
        return false;
    }

    /**
     * Logs in with a password that is already MD5-hashed. On success it sets the alias, posts
     * LoginOk with the user as payload, marks the session LoggedIn and saves the credentials. The
     * chain ends in ExceptionContinuation, so an exception thrown inside the continuation is
     * logged, and the returned task completes with a null result instead of faulting.
     */
    @Override
    public Task<ToeUser> login(final String userName,final String passwordMD5, final String serialNo) {
        return serviceProvider.loginInBackground(userName, passwordMD5, serialNo).continueWith(new Continuation<ToeUser, ToeUser>() {
            @Override
            public ToeUser then(Task<ToeUser> task) throws Exception {
                ToeUser toeUser = null;
                if (!task.isFaulted()) {
                    // The server's user object; a user name such as "JaneDoe" becomes the alias
                    // "janedoe" just below, and that alias is what gets logged.
                    toeUser = task.getResult();

                    /** use the lower case user name as alias **/
                    toeUser.setAlias(toeUser.getUserName().toLowerCase());
                    Log.d(TAG, "alias =" + toeUser.getAlias());
                    // LoginOk is posted before the state switches to LoggedIn and before the
                    // credentials are saved. A subscriber handled during this post therefore still
                    // sees the previous session state.
                    bus.post(new ToeEvent<>(EventType.LoginOk, toeUser, null));
                    _sessionState = SessionState.LoggedIn;

                    /** save user credentials **/
                    Utilities.saveUserCredentials(toeUser.getUserName(), passwordMD5, toeUser.getAccessToken());

                } else {
                    // While the session is already LoggedIn, a failure is silent: no LoginError is
                    // posted, nothing is logged, and the caller receives null. A login attempted
                    // during an active session therefore fails without any event.
                    if (_sessionState == SessionState.LoggedIn)
                        return null;

                    // The error travels as the event's fourth argument and the payload slot is
                    // null. The returned task still completes, with a null user instead of a
                    // fault.
                    bus.post(new ToeEvent<>(EventType.LoginError, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }

                return toeUser;
            }
        }).continueWith(new ExceptionContinuation());
    }

    /**
     * Sends the device serial number, OS type and OS version for the user. The outcome is reported
     * only through UpdateUserDeviceOk or UpdateUserDeviceError, because a server failure does not
     * fault the returned Void task.
     */
    @Override
    public Task<Void> updateUserDevices(String userName, String accessToken, String serialNo, String os_type, String os_version) {
        return serviceProvider.updateUserDevicesInBackground(userName, accessToken, serialNo, os_type, os_version).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Bolts does not count a cancelled task as faulted, so a cancelled call also takes
                // this branch and posts the Ok event.
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.UpdateUserDeviceOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.UpdateUserDeviceError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Forwards profile and device fields, including the push token, in one call and reports the
     * outcome through UpdateUserDataOk or UpdateUserDataError. As in the other Void wrappers, the
     * failure is absorbed after the event, so an onSuccess step chained by the caller still runs.
     */
    @Override
    public Task<Void> updateUserData(String username, String alias, String appVersion, String deviceUUID, String osType, String osVersion, String deviceName, String pushbotsToken, String accessToken){
        Log.e(TAG,"jdoe, updateUserData");
        Log.e(TAG,"jdoe, token: " + pushbotsToken);
        return serviceProvider.updateUserDataInBackground(username, alias, appVersion, deviceUUID, osType, osVersion, deviceName, pushbotsToken, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Log.e(TAG,"jdoe, task.isFaulted() : " + task.isFaulted());
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.UpdateUserDataOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.UpdateUserDataError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Same steps as updateUserDevices, but it sends the device name, OS type and push token and
     * reports through the UpdatePushBotsUserDevice events. The error event carries the exception
     * so a subscriber can inspect the cause.
     */
    @Override
    public Task<Void> updatePushBotsUserDevices(String username, String accessToken, String deviceName, String osType, String pushBotsToken) {
        Log.e(TAG, "token: " + pushBotsToken);
        return serviceProvider.updatePushBotsUserDevicesInBackground(username, accessToken, deviceName, osType, pushBotsToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.UpdatePushBotsUserDeviceOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.UpdatePushBotsUserDeviceError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Creates an account from the given user. On success the server's user object is both the
     * SignUpOk payload and the task result. On failure SignUpError carries the exception and the
     * task yields null. Unlike login, no ExceptionContinuation follows this chain.
     */
    @Override
    public Task<ToeUser> addNewUser(ToeUser user) {
        return serviceProvider.createNewUserInBackground(user).continueWith(new Continuation<ToeUser, ToeUser>() {
            @Override
            public ToeUser then(Task<ToeUser> task) throws Exception {
                ToeUser toeUser = null;
                if (!task.isFaulted()) {
                    toeUser = task.getResult();
                    bus.post(new ToeEvent<>(EventType.SignUpOk, toeUser, null));
                } else {
                    bus.post(new ToeEvent<>(EventType.SignUpError, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return toeUser;
            }
        });
    }

    /**
     * Requests a password reset for the email address. Neither event carries a payload, although
     * the error event carries the exception. A server failure ends as a null result, not a faulted
     * task.
     */
    @Override
    public Task<Void> resetPassword(String email) {
        return serviceProvider.resetPasswordInBackground(email).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ResetPassWordOK, null, null));

                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.ResetPassWordError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Returns the provider task unchanged, with no event and no logging. A server failure
     * therefore shows up only as a faulted task, which the caller must check.
     */
    @Override
    public Task<Void> setUserAlias(String userName, String accessToken, String aliasName,ToeUser toeUser) {
        return serviceProvider.setUserAliasInBackground(userName, accessToken, aliasName,toeUser);
    }

    /**
     * Gets the image name of another user. GetUserImageNameOk carries no payload, so the name
     * reaches the caller only through the task. A failure yields null after GetUserImageNameError.
     */
    @Override
    public Task<String> getUserImageName(String userName, String accessToken, String friend_user_name) {
        return serviceProvider.getUserImageNameInBackground(userName,accessToken,friend_user_name).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String imageName = null;
                if (!task.isFaulted()){
                    imageName = task.getResult();
                    bus.post(new ToeEvent<>(EventType.GetUserImageNameOk, null, null));

                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetUserImageNameError,null,null,task.getError()));
                }
                return imageName;
            }
        });
    }

    /**
     * Logs the user out on the server for the given device serial and posts LogoutOK or
     * LogoutFailed. _sessionState is left untouched, so it stays LoggedIn, and later login
     * failures stay silent, until updateSessionState is called.
     */
    @Override
    public Task<Void> logout(String userName, String accessToken, String serialNo) {
        return serviceProvider.logoutInBackground(userName, accessToken, serialNo).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.LogoutOK, null, null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.LogoutFailed,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Fetches a page of a network's feed bounded by limit and the first and last ids, all passed
     * on as strings. LoadNewsFeedOK has no payload, so the posts reach the caller only through the
     * task. The trailing ExceptionContinuation turns any remaining fault into a null result.
     */
    @Override
    public Task<List<ToePost>> loadPosts(String networkId, String limit, String lastId, String firstId, String username,
                                         String accessToken, String isPublic) {
        return serviceProvider.loadPostsInBackground(networkId, limit, lastId, firstId, username, accessToken, isPublic).continueWith(new Continuation<List<ToePost>, List<ToePost>>() {
            @Override
            public List<ToePost> then(Task<List<ToePost>> task) throws Exception {
                List<ToePost> posts = null;
                if (!task.isFaulted()) {
                    // The OK event is posted before the result is read, so subscribers hear of
                    // success before the caller's next continuation receives the list.
                    bus.post(new ToeEvent<>(EventType.LoadNewsFeedOK, null, null));
                    posts = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.LoadNewsFeedFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return posts;
            }
        }).continueWith(new ExceptionContinuation<List<ToePost>>());
    }

    /**
     * Returns the provider task unchanged; imageChanged is forwarded as given. No events are
     * posted, so callers must check the task for faults.
     */
    @Override
    public Task<Void> addNewPost(ToePost post,boolean imageChanged,String accessToken)  {
        return serviceProvider.addNewPostInBackground(post,imageChanged,accessToken);
    }

    /**
     * Returns the provider's String result unchanged, with no events and no logging.
     */
    @Override
    public Task<String> uploadImageToNewPost(String imageUri, String username, String accessToken)  {
        return serviceProvider.uploadImageToNewPostInBackground(imageUri, username, accessToken);
    }

    /**
     * Deletes a post and reports through DeletePostOK or DeletePostFailed. The trailing
     * ExceptionContinuation means the returned task completes normally even if the continuation
     * throws, so callers should rely on the events.
     */
    @Override
    public Task<Void> deletePost(String userName, String postId, String accessToken) {
        return serviceProvider.deletePostInBackground(userName, postId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.DeletePostOK, null, null));
                    Log.d(TAG,"DeletePostOK");
                }else{
                    bus.post(new ToeEvent<>(EventType.DeletePostFailed,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return null;
            }
        }).continueWith(new ExceptionContinuation<Void>());
    }

    /**
     * Same steps as deletePost, but it sends both the admin's and the post author's user names and
     * uses the DeletePostByGroupAdmin events, so subscribers can tell these deletions from
     * ordinary ones.
     */
    @Override
    public Task<Void> deletePostByGroupAdmin(String adminUserName, String userName, String postId, String accessToken) {
        return serviceProvider.deletePostByGroupAdminInBackground(adminUserName, userName, postId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.DeletePostByGroupAdminOK, null, null));
                    Log.d(TAG,"DeletePostByAdminOK");
                }else{
                    bus.post(new ToeEvent<>(EventType.DeletePostByGroupAdminFailed,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return null;
            }
        }).continueWith(new ExceptionContinuation<Void>());
    }

    /**
     * LikePostOK carries task.getResult() as payload, which for a Void task is always null, so
     * subscribers learn nothing beyond the event type. A failure posts LikePostError and ends with
     * a null result.
     */
    @Override
    public Task<Void> likePost(String userName, String postId, String accessToken)  {
        return serviceProvider.likePostInBackground(userName, postId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task)  {
                Void result = null;
                if(!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.LikePostOK, task.getResult(), null));
                    Log.d(TAG,"Report post ok");

                    result = task.getResult();
                }else {

                    bus.post(new ToeEvent<>(EventType.LikePostError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        });
    }

    /**
     * Unlike likePost, this returns the provider task unchanged and posts no event, so code that
     * listens for LikePostOK is not told about unlikes.
     */
    @Override
    public Task<Void> unLikePost(String userName, String postId, String accessToken)  {
        return serviceProvider.unLikePostInBackground(userName, postId, accessToken);

    }

    /**
     * Returns the provider's Boolean task unchanged, with no event and no logging; a failure
     * appears only as a faulted task.
     */
    @Override
    public Task<Boolean> isPostDeleted(String userName, String postId, String accessToken)  {
        return serviceProvider.isPostDeletedInBackground(userName,postId,accessToken);
    }

    /**
     * Sends the post id, image name, owner and a type string. reportPost and flagPost both post
     * ReportPostOK and ReportPostError, so a subscriber to those events cannot tell which call
     * produced them. This method absorbs failures into a null result.
     */
    @Override
    public Task<Void> reportPost(String userName, String postId, String accessToken, String imgName, String postOwnerUser, String type)  {
        return serviceProvider.reportPostInBackground(userName, postId, accessToken, imgName, postOwnerUser, type).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result =  null;
                if(!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ReportPostOK, task.getResult(), null));
                    Log.d(TAG,"Report post ok");

                    result = task.getResult();
                }else {

                    bus.post(new ToeEvent<>(EventType.ReportPostError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        });
    }

    /**
     * Takes the same arguments as reportPost and posts the UnFlagProfileOrPost events. A failure
     * ends as a null result, not a faulted task.
     */
    @Override
    public Task<Void> unFlagProfileOrPost(String userName, String postId, String accessToken, String imgName, String postOwnerUser, String type) {
        return serviceProvider.unFlagProfileOrPostInBackground(userName, postId, accessToken, imgName, postOwnerUser, type).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.UnFlagProfileOrPostOK, task.getResult(), null));
                    Log.d(TAG,"un flag post or profile ok");

                    result = task.getResult();
                }else {
                    bus.post(new ToeEvent<>(EventType.UnFlagProfileOrPostError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        });
    }

    /**
     * Returns the provider's Boolean task unchanged; no event is posted, so the caller reads the
     * answer from the task.
     */
    @Override
    public Task<Boolean> isLikedPost(String userName, String postId, String accessToken) {
        return serviceProvider.isLikedPostInBackground(userName,postId,accessToken);
    }

    /**
     * Takes only the user, the post id and the token, with no image or owner, yet posts the same
     * ReportPost events as reportPost.
     */
    @Override
    public Task<Void> flagPost(String userName, String postId, String accessToken) {
        return serviceProvider.flagPostInBackground(userName, postId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result =  null;
                if(!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ReportPostOK, task.getResult(), null));
                    Log.d(TAG,"Report post ok");

                    result = task.getResult();
                }else {

                    bus.post(new ToeEvent<>(EventType.ReportPostError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    // Rethrown, as joinNetwork does, so a caller's onSuccess step is skipped.
                    throw task.getError();
                }
                return result;
            }
        });
    }

    /**
     * Posts UnFlagPostOK or UnFlagPostError. A failure also faults the returned task: an onSuccess
     * step chained by the caller is skipped, while a continueWith step still runs.
     */
    @Override
    public Task<Void> unFlagPost(String userName, String postId, String accessToken) {
        return serviceProvider.unFlagPostInBackground(userName, postId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.UnFlagPostOK, task.getResult(), null));
                    Log.d(TAG,"un flag post ok");

                    result = task.getResult();
                }else {
                    bus.post(new ToeEvent<>(EventType.UnFlagPostError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    // Because the error is rethrown after the post, it reaches both bus
                    // subscribers and the caller's task. Without this line a failure would look
                    // like a successful null result.
                    throw task.getError();
                }
                return result;
            }
        });
    }

    /**
     * Flags a profile by user name and image name. Unlike flagPost, a failure is absorbed into a
     * null result after FlagProfileError.
     */
    @Override
    public Task<Void> flagProfile(String userName, String profileUsername, String imgName, String accessToken) {
        return serviceProvider.flagProfileInBackground(userName, profileUsername, imgName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result =  null;
                if(!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.FlagProfileOK, task.getResult(), null));
                    Log.d(TAG,"Report profile ok");

                    result = task.getResult();
                }else {

                    bus.post(new ToeEvent<>(EventType.FlagProfileError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        });
    }

    /**
     * Counterpart of flagProfile using the UnFlagProfile events. Both branches return null because
     * the task is Void.
     */
    @Override
    public Task<Void> unFlagProfile(String userName, String profileUsername, String imgName, String accessToken) {
        return serviceProvider.unFlagProfileInBackground(userName, profileUsername, imgName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.UnFlagProfileOK, task.getResult(), null));
                    Log.d(TAG,"un flag profile ok");
                    result = task.getResult();
                }else {
                    bus.post(new ToeEvent<>(EventType.UnFlagProfileError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        });
    }


    /**
     * Fetches one post, which is both the ViewPostOk payload and the task result, so callers can
     * use either. A failure posts ViewPostError and returns null, and no ExceptionContinuation
     * follows.
     */
    @Override
    public Task<ToePost> viewPost(String userName, String postId, String accessToken) {
        return serviceProvider.viewPostInBackground(userName, postId, accessToken).continueWith(new Continuation<ToePost, ToePost>() {
            @Override
            public ToePost then(Task<ToePost> task) throws Exception {
                ToePost result = null;
                if(!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ViewPostOk, task.getResult(), null));
                    Log.d(TAG,"view post ok");
                    result = task.getResult();
                }else {

                    bus.post(new ToeEvent<>(EventType.ViewPostError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        });
    }

    /**
     * Returns the provider's comment list task unchanged; no event is posted.
     */
    @Override
    public Task<List<ToePostComment>> getPostComments(String userName, String postId, String accessToken) {
        return serviceProvider.getPostCommentsInBackground(userName, postId, accessToken);
    }

    /**
     * Loads a network's reviews. loadUserReviews posts the same LoadReviewsOK and LoadReviewsError
     * events, so subscribers should not assume which list was loaded. Remaining faults end as null
     * through the trailing ExceptionContinuation.
     */
    @Override
    public Task<List<GroupReview>> loadReviews(String networkId, String username,String accessToken) {
        return serviceProvider.loadReviewsInBackground(networkId, username,accessToken).continueWith(new Continuation<List<GroupReview>, List<GroupReview>>() {
            @Override
            public List<GroupReview> then(Task<List<GroupReview>> task) throws Exception {
                List<GroupReview> reviews = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.LoadReviewsOK, null, null));
                    reviews = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.LoadReviewsError, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return reviews;
            }
        }).continueWith(new ExceptionContinuation<List<GroupReview>>());
    }

    /**
     * Returns the users who liked a post through the task only, because GetLikeUsersOk carries no
     * payload.
     */
    @Override
    public Task<List<NetworkUser>> getLikesUsersList(String userName,String accessToken,String post_id) {
        return serviceProvider.getLikesUsersInBackground(userName, accessToken, post_id).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> users = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetLikeUsersOk, null, null));
                    users = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetLikeUsersError,null,null,task.getError()));
                }
                return users;
            }
        });
    }

    /**
     * Narrows the provider's Task<ToePostComment> to Task<Void>. The created comment is available
     * only as the AddCommentToPostOk payload, so code that needs it must subscribe rather than
     * read the returned task.
     */
    @Override
    public Task<Void> addCommentToPost(String userName, String postId, String comment, String accessToken)  {
        ACRA.log.d(TAG,"jdoe, addCommentToPost method ");
        // Continuation<ToePostComment, Void> performs the narrowing: it reads the comment for the
        // event and then returns null.
        return serviceProvider.addCommentToPostInBackground(userName, postId, comment, accessToken).continueWith(new Continuation<ToePostComment, Void>() {
            @Override
            public Void then(Task<ToePostComment> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.AddCommentToPostOk, task.getResult(), null));

                    ACRA.log.d(TAG,"jdoe, AddCommentToPostOk event ");
                    ACRA.log.d(TAG,"jdoe, task.getResult() " + task.getResult());

                    Log.d(TAG,"AddCommentToPostOk");
                }else {
                    bus.post(new ToeEvent<>(EventType.AddCommentToPostFailed,null,null,task.getError()));

                    ACRA.log.d(TAG,"jdoe, AddCommentToPostFailed event ");

                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return null;
            }
        });
    }

    /**
     * Sends the post owner's name and the commenter's name as well as the ids. It ends in
     * ExceptionContinuation, so the returned task completes normally and the outcome is known only
     * from the DeleteCommentToPost events.
     */
    @Override
    public Task<Void> deleteCommentToPost(String postOwnerName, String userName, String postId, String commentId, String accessToken)  {
        return serviceProvider.deleteCommentToPostInBackground(postOwnerName, userName, postId, commentId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.DeleteCommentToPostOk, null, null));
                    Log.d(TAG,"DeleteCommentToPostOk");
                }else {
                    bus.post(new ToeEvent<>(EventType.DeleteCommentToPostFailed,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return null;
            }
        }).continueWith(new ExceptionContinuation<Void>());
    }

    /**
     * Returns the profile both as the GetProfileOk payload and as the task result. Failures end as
     * null, after GetProfileError and the trailing ExceptionContinuation.
     */
    @Override
    public Task<Profile> getProfile(String userName, String accessToken)  {
        return serviceProvider.getProfileBackground(userName, accessToken).continueWith(new Continuation<Profile, Profile>() {
            @Override
            public Profile then(Task<Profile> task) throws Exception {
                Profile result = null;
                if(!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetProfileOk, task.getResult(), null));
                    result = task.getResult();
                }else {
                    bus.post(new ToeEvent<>(EventType.GetProfileError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<Profile>());
    }

    /**
     * Uploads profile changes; uploadImage is forwarded unchanged. The outcome is reported only
     * through EditProfileOk or EditProfileError.
     */
    @Override
    public Task<Void> editProfile(Profile profile,boolean uploadImage,String accessToken)  {
        return serviceProvider.editProfileInBackground(profile,uploadImage,accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.EditProfileOk, null, null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.EditProfileError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Reads the access token from the user object itself, so user must not be null. A null user
     * throws in the caller's thread before any task is created.
     */
    @Override
    public Task<Void> editUser(ToeUser user) {

        return serviceProvider.editUserInBackGround(user, user.getAccessToken()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {

                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.EditUserOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.EditUserError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Takes the user name, password, token and email from one ToeUser, so that object must already
     * hold the email to send. A null user throws immediately instead of faulting the task.
     */
    @Override
    public Task<Void> changeEmail(ToeUser user) {
        return serviceProvider.changeEmailInBackGround(user.getUserName(), user.getPassword(),user.getAccessToken(), user.getEmail()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ChangeEmailOk,null,null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.ChangeEmailError,null,null,task.getError()));
                }
                return  null;
            }
        });
    }

    /**
     * Sends the current and the new password together. The outcome reaches subscribers through
     * ChangePasswordOk or ChangePasswordError, and a server failure does not fault the returned
     * task.
     */
    @Override
    public Task<Void> changePassword(String username, String password, String newPassword,String accessToken) {
        return serviceProvider.changePasswordInBackGround(username, password, newPassword,accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ChangePasswordOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.ChangePasswordError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Sends isReceiveUpdate as a string together with the password, and reports through the
     * ChangeSettings events.
     */
    @Override
    public Task<Void> changeSettings(String username, String password, String isReceiveUpdate,String accessToken) {
        return serviceProvider.changeSettingsInBackGround(username, password, isReceiveUpdate,accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ChangeSettingsOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.ChangeSettingsError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Sends one alert type with a boolean value. It posts the same SetUserAlertOk and
     * SetUserAlertError events as setUserAlert, which takes a network id and a string value
     * instead.
     */
    @Override
    public Task<Void> setAllAlerts(String userName, String accessToken, String alertType, boolean alertValue) {
        return serviceProvider.setAllAlertsInBackground(userName, accessToken, alertType, alertValue).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.SetUserAlertOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.SetUserAlertError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Shares GetUserAlertOk and GetUserAlertError with getUserAlert. Neither posts a payload, so
     * the Alerts object is reachable only through the task.
     */
    @Override
    public Task<Alerts> getAllAlerts(String userName, String accessToken) {
        return serviceProvider.getAllAlertsInBackground(userName, accessToken).continueWith(new Continuation<Alerts, Alerts>() {
            @Override
            public Alerts then(Task<Alerts> task) throws Exception {
                Alerts alerts = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetUserAlertOk,null,null));
                    alerts = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetUserAlertError,null,null,task.getError()));
                }
                return alerts;
            }
        });
    }

    /**
     * The bitmap is both the GetProfileImageOK payload and the task result. username_added_by is
     * forwarded unchanged, and faults end as null through ExceptionContinuation.
     */
    @Override
    public Task<Bitmap> getProfileImage(String userName,String accessToken,String username_added_by) {
        return serviceProvider.getProfileImageInBackground(userName, accessToken, username_added_by).continueWith(new Continuation<Bitmap, Bitmap>() {
            @Override
            public Bitmap then(Task<Bitmap> task) throws Exception {
                Bitmap result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetProfileImageOK,task.getResult(),null));
                    result = task.getResult();
                }else {
                    bus.post(new ToeEvent<>(EventType.GetProfileImageError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<Bitmap>());
    }

    /**
     * Returns the provider task unchanged; no event is posted and no logging is done.
     */
    @Override
    public Task<List<Network>> getSupportNetworks(String userName, String accessToken) {
        return serviceProvider.getSupportNetworksInBackground(userName, accessToken);
    }

    /**
     * Returns the provider task unchanged; limit is a string while start is an int, both forwarded
     * as given.
     */
    @Override
    public Task<List<Network>> getRecommendedSupportNetworks(String userName, String accessToken, String limit, int start) {
        return serviceProvider.getRecommendedSupportNetworksInBackground(userName, accessToken, limit, start);
    }

    /**
     * Posts the network list as the GetAllNetworkOk payload and also returns it.
     * getProfileOwnerFriends and getProfileOwnerSupportNetworks post the same event type.
     */
    @Override
    public Task<List<Network>> getAllNetworks(String userName, String accessToken) {
        return serviceProvider.getAllNetworksInBackground(userName, accessToken).continueWith(new Continuation<List<Network>, List<Network>>() {
            @Override
            public List<Network> then(Task<List<Network>> task) throws Exception {
                List<Network> networks = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetAllNetworkOk, task.getResult(), null));
                    networks = task.getResult();
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.GetAllNetworkError, null, null, task.getError()));
                }
                return networks;
            }
        });
    }

    /**
     * Searches networks by the group text, with a string limit and an int offset forwarded
     * unchanged. The list is both the GetSearchedNetworkOk payload and the result.
     */
    @Override
    public Task<List<Network>> getSearchedNetworks(String userName, String accessToken, String group, String limit, int offset) {
        return serviceProvider.getSearchedNetworksInBackground(userName, accessToken, group, limit, offset).continueWith(new Continuation<List<Network>, List<Network>>() {
            @Override
            public List<Network> then(Task<List<Network>> task) throws Exception {
                List<Network> networks = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetSearchedNetworkOk,task.getResult(),null));
                    networks = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetSearchedNetworkError,null,null,task.getError()));
                }
                return networks;
            }
        });
    }

    /**
     * Searches users by name. GetSearchedUserOk has no payload, so the list comes only through the
     * task.
     */
    @Override
    public Task<List<NetworkUser>> getSearchedUsers(String userName, String accessToken, String searchedUserName,int limit,int start) {
        return serviceProvider.getSearchedUsersInBackground(userName, accessToken, searchedUserName,limit,start).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> users = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetSearchedUserOk,null,null));
                    users = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetSearchedUserError,null,null,task.getError()));
                }
                return users;
            }
        });
    }

    /**
     * Searches one network's users; isIncludeBlocked is forwarded unchanged. The list is both the
     * event payload and the result.
     */
    @Override
    public Task<List<NetworkUser>> getSearchedNetworksUsers(String userName, String accessToken, String networkId, String networkUser,int limit,int start, boolean isIncludeBlocked) {
        return serviceProvider.getSearchedNetworksUsersInBackground(userName, accessToken, networkId, networkUser, limit, start, isIncludeBlocked).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> users = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetSearchedNetworkUsersOk,task.getResult(),null));
                    users = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetSearchedNetworkUsersError,null,null,task.getError()));
                }
                return users;
            }
        });
    }

    /**
     * Creates a network and returns the provider's String result. On error it picks one of three
     * event forms, so the UI can handle a failed image upload apart from a failed creation.
     */
    @Override
    public Task<String> createNetwork(Network network,boolean uploadImage,String username,String accessToken) {
        return serviceProvider.createNetworkInBackground(network,uploadImage,username,accessToken).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.CreateNetworkOK,null,null));
                    result = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                   // ToeException lets the provider attach an extra result and an error code. A
                   // plain exception has neither, so it falls through to the generic event with a
                   // null payload.
                   if (task.getError() instanceof ToeException){
                       Log.e(TAG,"instanceof ToeException");
                       // If isErrorOf reports UploadImageForNetwork, subscribers get
                       // UploadImageForNetworkError with the exception's extra result as payload.
                       // Any other ToeException gives CreateNetworkFailed carrying that extra
                       // result.
                       if (((ToeException) task.getError()).isErrorOf(ToeError.UploadImageForNetwork)){
                           bus.post(new ToeEvent<>(EventType.UploadImageForNetworkError,((ToeException)task.getError()).getExtraResult(),null,task.getError()));
                       }else{
                           bus.post(new ToeEvent<>(EventType.CreateNetworkFailed, ((ToeException) task.getError()).getExtraResult(),null,task.getError()));
                       }
                   }else {
                       bus.post(new ToeEvent<>(EventType.CreateNetworkFailed,null,null,task.getError()));
                   }
                }
                return result;
            }
        });
    }

    /**
     * Fetches one network by id. GetNetworkOk has no payload, and faults end as null through
     * ExceptionContinuation.
     */
    @Override
    public Task<Network> getNetwork(String userName, String accessToken,String id) {
        return serviceProvider.getNetworkInBackground(userName, accessToken, id).continueWith(new Continuation<Network, Network>() {
            @Override
            public Network then(Task<Network> task) throws Exception {
                Network network = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetNetworkOk,null,null));
                    network = task.getResult();
                }else{
                    bus.post(new ToeEvent<>(EventType.GetNetworkError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return network;
            }
        }).continueWith(new ExceptionContinuation<Network>());
    }

    /**
     * Fetches a network image by its name. The bitmap is both the event payload and the result.
     */
    @Override
    public Task<Bitmap> getNetworkImageByName(String userName, String accessToken, String image_name) {
        return serviceProvider.getNetworkImageByNameInBackground(userName, accessToken, image_name).continueWith(new Continuation<Bitmap, Bitmap>() {
            @Override
            public Bitmap then(Task<Bitmap> task) throws Exception {
                Bitmap netImage = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetNetWorkImageOk,task.getResult(),null));
                    netImage = task.getResult();
                }else{
                    bus.post(new ToeEvent<>(EventType.GetNetWorkImageError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return netImage;
            }
        }).continueWith(new ExceptionContinuation<Bitmap>());
    }

    /**
     * Leaves a network and reports through LeaveNetworkOk or LeaveNetworkError; a server failure
     * does not fault the returned task.
     */
    @Override
    public Task<Void> leaveNetwork(String username,String accessToken,String network_id) {
        return serviceProvider.leaveNetworkInBackGround(username, accessToken, network_id).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.LeaveNetworkOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.LeaveNetworkError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Deletes a network and reports through DeleteNetworkOk or DeleteNetworkError; a server
     * failure ends as a null result.
     */
    @Override
    public Task<Void> deleteNetwork(String username, String accessToken, String network_id) {
        return serviceProvider.deleteNetworkInBackGround(username, accessToken, network_id).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.DeleteNetworkOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.DeleteNetworkError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Same steps as deleteNetwork but with the DeleteNetworkByModerator events, so moderator
     * deletions can be handled on their own.
     */
    @Override
    public Task<Void> deleteNetworkByModerator(String username, String accessToken, String network_id) {
        return serviceProvider.deleteNetworkByModeratorInBackGround(username, accessToken, network_id).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.DeleteNetworkByModeratorOk, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.DeleteNetworkByModeratorError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts JoinNetworkOk with the network id as payload, so subscribers know which network was
     * joined. The id is final because the anonymous continuation captures it.
     */
    @Override
    public Task<Void> joinNetwork(String username,String accessToken,final String networkId) {
        return serviceProvider.joinNetworkInBackGround(username, accessToken, networkId).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.JoinNetworkOk,networkId,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.JoinNetworkError,null,null,task.getError()));
                    // Rethrowing faults the returned task as well, so callers that chain onSuccess
                    // skip their success step.
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /**
     * listOfIds is one string forwarded unchanged. Unlike joinNetwork, this method absorbs
     * failures and posts no id.
     */
    @Override
    public Task<Void> joinNetworks(String username, String accessToken, String listOfIds) {
        return serviceProvider.joinNetworksInBackGround(username, accessToken, listOfIds).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.JoinNetworksOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.JoinNetworksError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Shares GetNetworkUsersOk and GetNetworkUsersError with getNetworkUsersList; this variant
     * takes no limit argument.
     */
    @Override
    public Task<List<NetworkUser>> getNetworkUsersListFirstScreen(String userName,String accessToken,String network_id,String firstId, String lastId, int offset) {
        return serviceProvider.getNetworkUsersFirstScreenInBackground(userName, accessToken,network_id, firstId, lastId, offset).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetNetworkUsersOk,null,null));
                    result = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetNetworkUsersError,null,null,task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Pages a network's members by a string limit, first and last ids and an int offset. The list
     * reaches the caller only through the task.
     */
    @Override
    public Task<List<NetworkUser>> getNetworkUsersList(String userName,String accessToken,String network_id,String limit,String firstId,String lastId, int offset) {
        return serviceProvider.getNetworkUsersInBackground(userName, accessToken, network_id, limit, firstId, lastId, offset).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetNetworkUsersOk,null,null));
                    result = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetNetworkUsersError,null,null,task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Same paging arguments as getNetworkUsersList, but it uses the GetBlockedNetworkUsers events.
     */
    @Override
    public Task<List<NetworkUser>> getBlockedNetworkUsersList(String userName, String accessToken, String network_id, String limit, String firstId, String lastId, int offset) {
        return serviceProvider.getBlockedNetworkUsersInBackground(userName, accessToken, network_id, limit, firstId, lastId, offset).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetBlockedNetworkUsersOk,null,null));
                    result = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetBlockedNetworkUsersError,null,null,task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Reports through IsFilteredNetworkPrivateOk and IsFilteredNetworkPrivateError, so subscribers
     * must listen for those types. getAdmins is a string forwarded unchanged.
     */
    @Override
    public Task<List<NetworkUser>> getNonAdminsUsersList(String userName, String accessToken, String network_id, String limit, String firstId, String lastId, String getAdmins,int offset) {
        return serviceProvider.getNonAdminsUsersListInBackground(userName, accessToken, network_id, limit, firstId, lastId, getAdmins,offset).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> networkUsers = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.IsFilteredNetworkPrivateOk,null,null));
                    networkUsers = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.IsFilteredNetworkPrivateError,null,null,task.getError()));
                }
                return networkUsers;
            }
        });
    }

    /**
     * Adds adminUserName as an admin of the network on behalf of userName, reporting through
     * AddAdminOk or AddAdminError.
     */
    @Override
    public Task<Void> addAdmin(String networkId, String userName, String adminUserName, String accessToken) {
        return serviceProvider.addAdminInBackground(networkId, userName,adminUserName,accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.AddAdminOk,null,null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.AddAdminError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Counterpart of addAdmin using the RemoveAdmin events; a server failure does not fault the
     * returned task.
     */
    @Override
    public Task<Void> removeAdmin(String networkId, String userName, String adminUserName, String accessToken) {
        return serviceProvider.removeAdminInBackground(networkId, userName, adminUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.RemoveAdminOk,null,null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.RemoveAdminError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Blocks a user within a network and reports through BlockUserOk or BlockUserError.
     */
    @Override
    public Task<Void> blockUser(String networkId, String userName, String adminUserName, String accessToken) {
        return serviceProvider.blockUserInBackground(networkId, userName, adminUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.BlockUserOk,null,null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.BlockUserError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Counterpart of blockUser using the UnBlockUser events.
     */
    @Override
    public Task<Void> unblockUser(String networkId, String userName, String adminUserName, String accessToken) {
        return serviceProvider.unblockUserInBackground(networkId, userName, adminUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.UnBlockUserOk,null,null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.UnBlockUserError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Saves a network's edited profile; uploadImage is forwarded unchanged. It posts
     * EditGroupProfileOk or EditGroupProfileError.
     */
    @Override
    public Task<Void> editGroupProfile(Network network, boolean uploadImage, String userName, String accessToken) {
        return serviceProvider.editGroupProfileInBackground(network, uploadImage, userName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.EditGroupProfileOk,null,null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.EditGroupProfileError,null,null,task.getError()));
                    // Rethrown like joinNetwork's, so a caller that checks the returned task sees
                    // the failure.
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /**
     * The image name reaches the caller only through the task, because GetNetWorkImageNameOk
     * carries no payload.
     */
    @Override
    public Task<String> getNetworkImageName(String userName, String accessToken, String network_id) {
        return serviceProvider.getNetworkImageNameInBackground(userName, accessToken, network_id).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetNetWorkImageNameOk,null,null));
                    result = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetNetWorkImageNameError,null,null,task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Copies the Void result, which is always null, and posts the SetEducatedWithHelper events.
     */
    @Override
    public Task<Void> setEducatedWithHelper(String username, String accessToken, String networkId) {
        return serviceProvider.setEducatedWithHelperInBackground(username, accessToken, networkId).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Void result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.SetEducatedWithHelperOK,null,null));
                    result = task.getResult();
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.SetEducatedWithHelperError,null,null,task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Returns the provider task unchanged; no event is posted.
     */
    @Override
    public Task<UserProfileStatistics> getUserProfileStatistics(String userName, String profileOwnerUsername, String accessToken) {
        return serviceProvider.getUserProfileStatisticsInBackground(userName, profileOwnerUsername, accessToken);
    }

    /**
     * Uses the same LoadNewsFeedOK and LoadNewsFeedFailed events as loadPosts, so a feed screen
     * subscribed to them also reacts to loads of a profile owner's posts.
     */
    @Override
    public Task<List<ToePost>> getProfileOwnerPosts(String limit, String lastId, String firstId, String username, String accessToken, String profileOwnerUsername) {
        return serviceProvider.getProfileOwnerPostsInBackground(limit, lastId, firstId, username, accessToken, profileOwnerUsername).continueWith(new Continuation<List<ToePost>, List<ToePost>>() {
            @Override
            public List<ToePost> then(Task<List<ToePost>> task) throws Exception {
                List<ToePost> posts = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.LoadNewsFeedOK, null, null));
                    posts = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.LoadNewsFeedFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return posts;
            }
        }).continueWith(new ExceptionContinuation<List<ToePost>>());
    }

    /**
     * Posts GetAllNetworkOk with a List<NetworkUser> payload, the same event type getAllNetworks
     * uses with a List<Network>. A subscriber that casts the payload must know which call produced
     * it.
     */
    @Override
    public Task<List<NetworkUser>> getProfileOwnerFriends(String limit, int start, String username, String accessToken, String profileOwnerUsername) {
        return serviceProvider.getProfileOwnerFriendsInBackground(limit, start, username, accessToken, profileOwnerUsername).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> networks = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetAllNetworkOk, task.getResult(), null));
                    networks = task.getResult();
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.GetAllNetworkError, null, null, task.getError()));
                }
                return networks;
            }
        });
    }

    /**
     * Also posts GetAllNetworkOk and GetAllNetworkError, here with a List<Network> payload, the
     * same as getAllNetworks.
     */
    @Override
    public Task<List<Network>> getProfileOwnerSupportNetworks(String userName, String profileOwnerUserName, String accessToken) {
        return serviceProvider.getProfileOwnerSupportNetworksInBackground(userName, profileOwnerUserName, accessToken).continueWith(new Continuation<List<Network>, List<Network>>() {
            @Override
            public List<Network> then(Task<List<Network>> task) throws Exception {
                List<Network> networks = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetAllNetworkOk, task.getResult(), null));
                    networks = task.getResult();
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.GetAllNetworkError, null, null, task.getError()));
                }
                return networks;
            }
        });
    }

    /**
     * The continuation only logs whether the call faulted and returns null. The returned task
     * completes normally either way, and no event is posted.
     */
    @Override
    public Task<Void> updateUserTags(String userName, String accessToken) {
         return serviceProvider.updateUserTagsInBackground(userName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                Log.d(TAG,"jdoe, task.isFaulted(): " + task.isFaulted());
                return null;
            }
        });
    }

    /**
     * Returns the provider task unchanged; no event is posted.
     */
    @Override
    public Task<Void> addNewReview(GroupReview review, String accessToken) {
        return serviceProvider.addNewReviewInBackground(review, accessToken);
    }

    /**
     * Loads reviews about another user, posting the same LoadReviews events as loadReviews. Faults
     * end as null through ExceptionContinuation.
     */
    @Override
    public Task<List<UserReview>> loadUserReviews(String friendUsername, String username, String accessToken) {
        return serviceProvider.loadUserReviewsInBackground(friendUsername, username, accessToken).continueWith(new Continuation<List<UserReview>, List<UserReview>>() {
            @Override
            public List<UserReview> then(Task<List<UserReview>> task) throws Exception {
                List<UserReview> reviews = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.LoadReviewsOK, null, null));
                    reviews = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.LoadReviewsError, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return reviews;
            }
        }).continueWith(new ExceptionContinuation<List<UserReview>>());
    }

    /**
     * Returns the provider task unchanged; no event is posted.
     */
    @Override
    public Task<Void> addNewUserReview(UserReview review, String accessToken) {
        return serviceProvider.addNewUserReviewInBackground(review, accessToken);
    }

    /**
     * Deletes a review and reports through DeleteUserReviewOK or DeleteUserReviewError.
     */
    @Override
    public Task<Void> deleteUserReview(UserReview review, String username, String accessToken) {
        return serviceProvider.deleteUserReviewInBackground(review, username, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.DeleteUserReviewOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.DeleteUserReviewError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Pages notifications by a string limit and first and last ids. The list reaches the caller
     * only through the task, and faults end as null.
     */
    @Override
    public Task<List<ToeNotification>> loadNotifications(String username, String limit, String firstId, String lastId, String accessToken) {
        return serviceProvider.loadNotificationsInBackground(username, limit, firstId, lastId, accessToken).continueWith(new Continuation<List<ToeNotification>, List<ToeNotification>>() {
            @Override
            public List<ToeNotification> then(Task<List<ToeNotification>> task) throws Exception {
                List<ToeNotification> notifications = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.LoadNotificationOK, null, null));
                    notifications = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.LoadNotificationError, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return notifications;
            }
        }).continueWith(new ExceptionContinuation<List<ToeNotification>>());
    }

    /**
     * Sends a missed-call record for the friend. The error event's constant is named
     * SendTwilioMissedCalLError, with that casing.
     */
    @Override
    public Task<Void> sendTwilioMissedCall(String userName, String friendUserName, String accessToken) {
        return serviceProvider.sendTwilioMissedCallInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.SendTwilioMissedCallOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.SendTwilioMissedCalLError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    //markSpecificNotificationTypeRead Action//
    @Override
    public Task<Void> markSpecificNotificationTypeRead(String userName, int typeId, String accessToken) {
        // Sends one int type id. Its events are also posted by markSpecificNotificationTypesRead.
        return serviceProvider.markSpecificNotificationTypeReadInBackground(userName, typeId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.markSpecificNotificationTypeReadOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.markSpecificNotificationTypeReadError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    //markSpecificNotificationTypesRead Action
    @Override
    public Task<Void> markSpecificNotificationTypesRead(String userName, String typeIds, String accessToken) {
        // Takes several type ids in one string but posts the same markSpecificNotificationTypeRead
        // events as the single-type version, so subscribers cannot tell them apart.
        return serviceProvider.markSpecificNotificationTypesReadInBackground(userName,typeIds, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.markSpecificNotificationTypeReadOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.markSpecificNotificationTypeReadError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    //mark a single notification as opened//
    @Override
    public Task<Void> markSpecificNotificationOpened(String userName, String notification_id, String accessToken) {
        // Marks one notification, by id, with the markSpecificNotificationOpened events; a server
        // failure does not fault the returned task.
        return serviceProvider.markSpecificNotificationOpenedInBackground(userName, notification_id, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.markSpecificNotificationOpenedOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.markSpecificNotificationOpenedError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts DeleteNotificationOK or DeleteNotificationFailed. A failure is also rethrown, so the
     * caller's onSuccess steps are skipped.
     */
    @Override
    public Task<Void> deleteNotification(String userName, String notificationId, String accessToken) {
        return serviceProvider.deleteNotificationInBackground(userName, notificationId, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.DeleteNotificationOK, null, null));
                    Log.d(TAG,"DeleteNotificationOK");
                }else{
                    bus.post(new ToeEvent<>(EventType.DeleteNotificationFailed,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /**
     * Sums unread counts per category from the server's notification list, then adds the chat
     * count from the Layer client.
     */
    @Override
    public Task<UnreadNotificationCounts> countUnreadNotifications(String username, String accessToken) {
        // Created once per call and captured by the continuation, which fills it in; every call
        // returns a new object.
        final UnreadNotificationCounts unreadNotificationCounts = new UnreadNotificationCounts();
        // onSuccess instead of continueWith: a faulted or cancelled fetch skips the counting, and
        // the returned task carries the same fault or cancellation, with no event and no logging.
        return serviceProvider.getUnreadNotificationsCountInBackground(username, accessToken).onSuccess(new Continuation<List<ToeNotification>, UnreadNotificationCounts>() {
            @Override
            public UnreadNotificationCounts then(Task<List<ToeNotification>> task) throws Exception {
                // Posted before counting and without a payload, so subscribers learn only that the
                // fetch succeeded; the counts come back through the task.
                bus.post(new ToeEvent<>(EventType.GetUnreadNotificationsCountOk,null,null));
                List<ToeNotification> notifications =task.getResult();
                // Each notification adds its total unread count to the bucket chosen by its type
                // id. A null list would throw here and fault the task.
                for (ToeNotification notification  : notifications) {
                    String type_id = notification.getTypeId();
                    // The type id string is parsed as an int. A null or non-numeric id throws
                    // NumberFormatException, which faults the returned task and discards the
                    // counts gathered so far.
                    switch (Integer.valueOf(type_id)){
                        case NotificationType.Add_Friend_Request:
                            // Prefixing "0" lets an empty count parse as 0: "" becomes "0", and
                            // "3" becomes "03", which is 3. A negative count such as -2 becomes
                            // "0-2", and a null becomes "0null"; both throw.
                            unreadNotificationCounts.unreadFriendRequests += Integer.valueOf("0" + notification.getTotalUnreadNotificationsCount());
                            break;
                        // Every type listed from here down adds to the single unreadMessages
                        // total. A new type must be listed here to be counted.
                        case NotificationType.Accept_Friend_Request:
                        case NotificationType.Give_Hug:
                        case NotificationType.Add_Post_Comment:
                        case NotificationType.Owner_Post_Comment:
                        case NotificationType.Super_User_Post:
                        case NotificationType.Join_Small_Network:
                        case NotificationType.Network_Private_Post:
                        case NotificationType.NetworkAdmin_Accept_Join_Request:
                        case NotificationType.Someone_Request_JoinGroup:
                        case NotificationType.Became_Helper:
                        case NotificationType.Earned_Helper_Badge:
                        case NotificationType.Network_Review_Added:
                        case NotificationType.NetworkAdmin_Broadcast_Post:
                        case NotificationType.Boost_Network:
                        case NotificationType.USER_Review_Added:
                        case NotificationType.USER_MISSED_CALL:
                        case NotificationType.EARNED_BADGE:
                        case NotificationType.EARNED_AMBASSADOR_BADGE:
                            unreadNotificationCounts.unreadMessages += Integer.valueOf("0" + notification.getTotalUnreadNotificationsCount());
                            break;
                        // Types not listed are logged and add nothing to any total.
                        default:
                            Log.d(TAG,"notification type is not handled");
                            break;
                    }
                }
                // Set after the loop from the Layer client, not from this server response.
                unreadNotificationCounts.unreadConversations = Utilities.countOfConversationsWithUnReadMessages(layerClient);
                return unreadNotificationCounts;
            }
        });
    }

    /**
     * The result is a map from String to ToeUser. limit and start are both strings here, while
     * getUserFriendsSearch takes ints. Faults end as null through ExceptionContinuation.
     */
    @Override
    public Task<Map<String, ToeUser>> getUserFriendsList(String limit, String start, String username, String accessToken) {
        return serviceProvider.getUserFriendsListInBackground(limit, start, username, accessToken).continueWith(new Continuation<Map<String, ToeUser>, Map<String, ToeUser>>() {
            @Override
            public Map<String, ToeUser> then(Task<Map<String, ToeUser>> task) throws Exception {
                Map<String, ToeUser> result = null;
                Log.d(TAG,"jdoe, getUserFriendsList method");
                Log.d(TAG,"jdoe, task.isFaulted() : " + task.isFaulted());
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetUserFriendsOK, null, null));
                    Log.d(TAG,"jdoe, task.getResult() : " + task.getResult());
                    result = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.GetUserFriendsFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<Map<String, ToeUser>>());
    }

    /**
     * Searches the user's friends by name with int limit and start, returning the same map shape
     * as getUserFriendsList.
     */
    @Override
    public Task<Map<String, ToeUser>> getUserFriendsSearch(String userName, String accessToken, String searchedUserName, int limit, int start) {
        return serviceProvider.getUserFriendsSearchInBackground(userName, accessToken, searchedUserName, limit, start).continueWith(new Continuation<Map<String, ToeUser>, Map<String, ToeUser>>() {
            @Override
            public Map<String, ToeUser> then(Task<Map<String, ToeUser>> task) throws Exception {
                Map<String, ToeUser> result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetUserFriendsSearchOK, null, null));
                    result = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.GetUserFriendsSearchFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<Map<String, ToeUser>>());
    }

    /**
     * The friend's profile is both the ViewFriendProfileOK payload and the task result.
     */
    @Override
    public Task<Profile> getFriendProfile(String userName, String friendUserName, String accessToken) {
        return serviceProvider.getFriendProfileInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Profile, Profile>() {
            @Override
            public Profile then(Task<Profile> task) throws Exception {
                Profile result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.ViewFriendProfileOK, task.getResult(), null));
                    result = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.ViewFriendProfileFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<Profile>());
    }

    /**
     * reqId is forwarded unchanged with both user names, and the outcome is posted as
     * SendFriendRequestOK or SendFriendRequestFailed.
     */
    @Override
    public Task<Void> sendFriendRequest(String reqId, String userName, String friendUserName, String accessToken) {
        return serviceProvider.sendFriendRequestInBackground(reqId, userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.SendFriendRequestOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.SendFriendRequestFailed, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts the RemoveSuggestedFriend events. The provider method it calls is named
     * removeRecommendedFriendtInBackground.
     */
    @Override
    public Task<Void> removeRecommendedFriend(String userName, String friendUserName, String accessToken) {
        return serviceProvider.removeRecommendedFriendtInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.RemoveSuggestedFriendOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.RemoveSuggestedFriendFailed, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Removes a friend and posts the DeleteContact events.
     */
    @Override
    public Task<Void> deleteFriend(String userName, String friendUserName, String accessToken) {
        return serviceProvider.deleteFriendInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.DeleteContactOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.DeleteContactFailed, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts BlockFriendOK or BlockFriendFailed; a server failure does not fault the returned task.
     */
    @Override
    public Task<Void> blockFriend(String userName, String friendUserName, String accessToken) {
        return serviceProvider.blockFriendInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.BlockFriendOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.BlockFriendFailed, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Records a ban vote against friendUserName and posts the VoteForBanUser events.
     */
    @Override
    public Task<Void> voteForBanUser(String userName, String friendUserName, String accessToken) {
        return serviceProvider.voteForBanUserInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.VoteForBanUserOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.VoteForBanUserError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Same arguments as voteForBanUser, but it posts the BanUserByModerator events.
     */
    @Override
    public Task<Void> banUserByModerator(String userName, String friendUserName, String accessToken) {
        return serviceProvider.banUserByModeratorInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.BanUserByModeratorOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.BanUserByModeratorError, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts AcceptFriendRequestOK with the friend's user name as payload. The name is final
     * because the continuation captures it.
     */
    @Override
    public Task<Void> acceptFriendRequest(String userName, final String friendUserName, String accessToken) {
        return serviceProvider.acceptFriendRequestInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.AcceptFriendRequestOK, friendUserName, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.AcceptFriendRequestFailed, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts DeclineFriendRequestOK or DeclineFriendRequestFailed.
     */
    @Override
    public Task<Void> denyFriendRequest(String userName, String friendUserName, String accessToken) {
        return serviceProvider.denyFriendRequestInBackground(userName, friendUserName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.DeclineFriendRequestOK, null, null));
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.DeclineFriendRequestFailed, null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * The request list is both the GetUserFriendRequestsOK payload and the task result.
     */
    @Override
    public Task<List<ToeUser>> getUserFriendRequests(String username, String accessToken) {
        return serviceProvider.getUserFriendRequestsInBackground(username, accessToken).continueWith(new Continuation<List<ToeUser>, List<ToeUser>>() {
            @Override
            public List<ToeUser> then(Task<List<ToeUser>> task) throws Exception {
                List<ToeUser> result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetUserFriendRequestsOK, task.getResult(), null));
                    result = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.GetUserFriendRequestsFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<List<ToeUser>>());
    }

    /**
     * Pages suggestions with a string limit and an int start. The list is both the payload and the
     * result.
     */
    @Override
    public Task<List<ToeUser>> getUserSuggestionFriend(String username, String accessToken, String limit, int start) {
        return serviceProvider.getUserSuggestionFriendInBackground(username, accessToken, limit, start).continueWith(new Continuation<List<ToeUser>, List<ToeUser>>() {
            @Override
            public List<ToeUser> then(Task<List<ToeUser>> task) throws Exception {
                List<ToeUser> result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetSuggestionFriendsOK, task.getResult(), null));
                    result = task.getResult();
                } else {
                    bus.post(new ToeEvent<>(EventType.GetSuggestionFriendsFailed, null, null, task.getError()));
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<List<ToeUser>>());
    }

    /**
     * Sends the nonce to the server and returns the identity token only through the task, because
     * GetIdentityTokenOK has no payload.
     */
    @Override
    public Task<String> getIdentityToken(String username, String nonce, String accessToken) {
        return serviceProvider.getIdentityTokenInBackground(username, nonce, accessToken).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String result = null;
                if (!task.isFaulted()) {
                    bus.post(new ToeEvent<>(EventType.GetIdentityTokenOK, null, null));
                    result = task.getResult();
                } else {
                    Log.e(TAG, task.getError().getMessage(), task.getError());
                    bus.post(new ToeEvent<>(EventType.GetIdentityTokenFailed, null, null, task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Reads one alert type for a network and shares GetUserAlertOk and GetUserAlertError with
     * getAllAlerts.
     */
    @Override
    public Task<String> getUserAlert(String userName, String accessToken, String alertType, String network_id) {
        return serviceProvider.getUserAlertInBackground(userName, accessToken, alertType, network_id).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetUserAlertOk,null,null));
                    result = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetUserAlertError,null,null,task.getError()));
                }
                return result;
            }
        });
    }

    /**
     * Returns the network's alert settings through the task only, posting GetGroupAlertsOk or
     * GetGroupAlertsError.
     */
    @Override
    public Task<Alerts> getAllGroupAlerts(String username, String networkId, String accessToken) {
        return serviceProvider.getAllGroupAlertsInBackground(username, networkId, accessToken).continueWith(new Continuation<Alerts, Alerts>() {
            @Override
            public Alerts then(Task<Alerts> task) throws Exception {
                Alerts alerts = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetGroupAlertsOk,null,null));
                    alerts = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetGroupAlertsError,null,null,task.getError()));
                }
                return alerts;
            }
        });
    }

    /**
     * Posts the same SetUserAlert events as setAllAlerts, so subscribers cannot tell the two calls
     * apart.
     */
    @Override
    public Task<Void> setUserAlert(String userName, String accessToken, String alertType, String network_id, String alertValue) {
        return serviceProvider.setUserAlertInBackground(userName, accessToken, alertType, network_id, alertValue).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.SetUserAlertOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.SetUserAlertError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Sends isHelper for the network and posts SetIsHelperOk or SetIsHelperError.
     */
    @Override
    public Task<Void> setIsHelperMode(String network_id, boolean isHelper, String userName, String accessToken) {
        return serviceProvider.setIsHelperInBackground(network_id,isHelper, userName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.SetIsHelperOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.SetIsHelperError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * is_private is a string forwarded unchanged, together with the admin's user name.
     */
    @Override
    public Task<Void> setNetworkPrivate(String userName, String accessToken, String network_id, String admin_username, String is_private) {
        return serviceProvider.setNetworkPrivateInBackground(userName, accessToken, network_id, admin_username, is_private).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.SetNetworkPrivateOk, null, null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.SetNetworkPrivateError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Returns the server's answer as a String, not a Boolean; the caller must interpret it.
     */
    @Override
    public Task<String> IsNetworkPrivate(String userName, String accessToken, String network_id, String admin_username) {
        return serviceProvider.isNetworkPrivateInBackground(userName, accessToken, network_id, admin_username).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String response = null;
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.IsNetworkPrivateOk, null, null));
                    response = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.IsNetworkPrivateError,null,null,task.getError()));
                }
                return response;
            }
        });
    }

    /**
     * Same shape as IsNetworkPrivate, returning a String and using the IsNetworkHelper events.
     */
    @Override
    public Task<String> IsNetworkHelperMode(String userName, String accessToken, String network_id, String admin_username) {
        return serviceProvider.isNetworkHelperModeInBackground(userName, accessToken, network_id, admin_username).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String response = null;
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.IsNetworkHelperOk, null, null));
                    response = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.IsNetworkHelperError,null,null,task.getError()));
                }
                return response;
            }
        });
    }

    /**
     * limit and offset are both strings here, forwarded unchanged.
     */
    @Override
    public Task<List<NetworkUser>> getPendingUsers(String userName, String accessToken, String network_id, String limit, String offset) {
        return serviceProvider.getPendingUsersInBackground(userName, accessToken, network_id, limit, offset).continueWith(new Continuation<List<NetworkUser>, List<NetworkUser>>() {
            @Override
            public List<NetworkUser> then(Task<List<NetworkUser>> task) throws Exception {
                List<NetworkUser> response = null;
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetPendingUsersOk, null, null));
                    response = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetPendingUsersError,null,null,task.getError()));
                }
                return response;
            }
        });
    }

    /**
     * The count comes back as a String, and GetPendingRequestsNumberOk has no payload.
     */
    @Override
    public Task<String> GetPendingRequestsNumber(String userName, String accessToken, String network_id) {
        return serviceProvider.getPendingRequestsNumberInBackground(userName, accessToken, network_id).continueWith(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                String response = null;
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetPendingRequestsNumberOk, null, null));
                    response = task.getResult();
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.GetPendingRequestsNumberError,null,null,task.getError()));
                }
                return response;
            }
        });
    }

    /**
     * After AcceptPendingRequestError the error is rethrown, so the returned task faults and
     * onSuccess steps are skipped.
     */
    @Override
    public Task<Void> acceptPendingRequest(String userName, String accessToken, String adminUserName, String network_id, String pending_User_name) {
        return serviceProvider.acceptPendingRequestInBackground(userName, accessToken, adminUserName, network_id, pending_User_name).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.AcceptPendingRequestOK, null, null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.AcceptPendingRequestError,null,null,task.getError()));
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /**
     * Rethrows after DenyPendingRequestError in the same way as acceptPendingRequest.
     */
    @Override
    public Task<Void> denyPendingRequest(String userName, String accessToken, String adminUserName, String network_id, String pending_User_name) {
        return serviceProvider.denyPendingRequestInBackground(userName, accessToken, adminUserName, network_id, pending_User_name).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.DenyPendingRequestOK, null, null));
                }else {
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.DenyPendingRequestError,null,null,task.getError()));
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /**
     * Returns the provider task unchanged. This overload ties the subscription to a network id;
     * the next one takes a purchase token and store type instead.
     */
    @Override
    public Task<Void> addPremiumSubscription(String userName, String accessToken, String networkId, String subscriptionType, float fees) {
        return serviceProvider.addPremiumSubscriptionInBackground(userName, accessToken, networkId, subscriptionType, fees);
    }

    /**
     * Returns the provider task unchanged; no event is posted, so failures appear only as a
     * faulted task.
     */
    @Override
    public Task<Void> addPremiumSubscription(String userName, String accessToken, String subscriptionType, float fees, String purchaseToken, String storeType) {
        return serviceProvider.addPremiumSubscriptionInBackground(userName, accessToken, subscriptionType, fees, purchaseToken, storeType);
    }

    /**
     * Posts DowngradeNetworkOk or DowngradeNetworkError; a server failure does not fault the
     * returned task.
     */
    @Override
    public Task<Void> downgradeNetwork(String network_id, String userName, String accessToken) {
        return serviceProvider.downgradeNetworkInBackground(network_id, userName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.DowngradeNetworkOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.DowngradeNetworkError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Posts RemovePremiumSubOk or RemovePremiumSubError.
     */
    @Override
    public Task<Void> removePremiumSubscription(String userName, String accessToken) {
        return serviceProvider.removePremiumSubscriptionInBackground(userName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.RemovePremiumSubOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.RemovePremiumSubError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Returns the provider task unchanged; isPremium is forwarded as given.
     */
    @Override
    public Task<Void> setPremiumSubscription(String userName, String accessToken, String networkId, boolean isPremium) {
        return serviceProvider.setPremiumSubscriptionInBackground(userName, accessToken, networkId, isPremium);
    }

    /**
     * Counterpart of downgradeNetwork using the UpgradeNetwork events.
     */
    @Override
    public Task<Void> upgradeNetwork(String network_id, String userName, String accessToken) {
        return serviceProvider.upgradeNetworkInBackground(network_id, userName, accessToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.UpgradeNetworkOk,null,null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.UpgradeNetworkError,null,null,task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * The token reaches the caller only through the task. Faults end as null through
     * ExceptionContinuation.
     */
    @Override
    public Task<TwilioToken> getTwilioAccessToken(String userName, String accessToken) {
        return serviceProvider.getTwilioAccessTokenInBackground(userName, accessToken).continueWith(new Continuation<TwilioToken, TwilioToken>() {
            @Override
            public TwilioToken then(Task<TwilioToken> task) throws Exception {
                TwilioToken result = null;
                if (!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.GetTwilioAccessTokenOK,null,null));
                    result = task.getResult();
                }else{
                    bus.post(new ToeEvent<>(EventType.GetTwilioAccessTokenError,null,null,task.getError()));
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                }
                return result;
            }
        }).continueWith(new ExceptionContinuation<TwilioToken>());
    }

    /**
     * Returns the provider's Boolean task unchanged; no event is posted.
     */
    @Override
    public Task<Boolean> isTwilioEnabled(String userName, String accessToken) {
        return serviceProvider.getIsTwilioEnabledInBackground(userName, accessToken);
    }

    /**
     * Forwards the purchase details (type, fees, store type and purchase token) and posts
     * BoostNetworkOk or BoostNetworkError.
     */
    @Override
    public Task<Void> boostNetwork(String network_id, String subscriptionType, float subscriptionFees, String storeType, String userName, String accessToken, String purchaseToken) {
        return serviceProvider.boostNetworkInBackground(network_id, subscriptionType, subscriptionFees, storeType, userName, accessToken, purchaseToken).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if(!task.isFaulted()){
                    bus.post(new ToeEvent<>(EventType.BoostNetworkOk, null, null));
                }else{
                    Log.e(TAG,task.getError().getMessage(),task.getError());
                    bus.post(new ToeEvent<>(EventType.BoostNetworkError,null, null, task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Returns the provider task unchanged; no event is posted.
     */
    @Override
    public Task<ToeBadges> getProfileBadges(String profileUsername, String username, String accessToken) {
        return serviceProvider.getProfileBadgesInBackground(profileUsername, username, accessToken);
    }

    /**
     * Returns the provider's Boolean task unchanged; no event is posted.
     */
    @Override
    public Task<Boolean> requestAmbassador(String userName, String accessToken) {
        return serviceProvider.requestAmbassadorInBackground(userName, accessToken);
    }

    /**
     * Last step of several chains. It logs any fault that got past the previous step and returns
     * the task's result as it is. Bolts' getResult yields null for a faulted task, so these chains
     * end successfully with null and callers never see the fault.
     */
    private class ExceptionContinuation<T> implements Continuation<T, T> {

        @Override
        public T then(Task<T> task) throws Exception {
            if (task.isFaulted()) {
                Log.e(TAG, task.getError().getMessage(), task.getError());
            }
            // Also reached for a cancelled task, which is not faulted and also has a null result.
            return task.getResult();
        }
    }

}
