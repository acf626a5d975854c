/*
 * Keeps a Twilio Conversations client listening for incoming video-call invites. onCreate injects
 * the controller, registers the dismiss receiver and asks the controller for a Twilio token. When
 * the token arrives, initializeTwilio initializes the SDK, creates or updates the AccessManager
 * and rebuilds the client. Token expiry and listen failures with code 103 repeat that fetch. A
 * pending invite goes into the static invite field and is shown either by opening the
 * incoming-call activity or by a notification with accept and reject actions. The static
 * clientReadyCV makes invite handling wait while the client is being rebuilt.
 */
package com.talvimex.projecttoe.messenger;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.controller.SessionState;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.TwilioToken;
import com.talvimex.projecttoe.util.Utilities;
import com.twilio.common.AccessManager;
import com.twilio.conversations.AudioOutput;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.InviteStatus;
import com.twilio.conversations.LogLevel;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;

import javax.inject.Inject;

public class TwilioService extends Service 
{

    private static final String TAG = TwilioService.class.getName();

    /**
     * Extra key, set to true on the accept intent sent to ActivityVideoCall.
     */
    public static final String IS_INVITATION = "is_invitation";

    /**
     * Channel id used both to create the channel on API 26 and later and to build the
     * notification, so the two always match.
     */
    private static final String CALLS_CHANNEL = "calls";

    /**
     * Starts closed. createTwilioClient closes it while it replaces the client and opens it once
     * the new client listens, and onIncomingInvite blocks on it. Being static, it is shared by
     * every instance of the service.
     */
    private static ConditionVariable clientReadyCV = new ConditionVariable();

    /**
     * Public and static so other classes can reach it; createTwilioClient unlistens and replaces
     * any earlier client.
     */
    public static TwilioConversationsClient conversationsClient;

    /**
     * Built from the first token and afterwards only given new tokens; onDestroy disposes it and
     * sets it to null.
     */
    AccessManager accessManager;

    /**
     * The same instance must be passed to registerReceiver in onCreate and to unregisterReceiver
     * in onDestroy.
     */
    private final DismissCallNotificationReceiver dismissCallReceiver = new DismissCallNotificationReceiver();

    /**
     * Filled by the object graph in onCreate and null until then, which
     * retrieveTwilioAccessTokenfromServer checks for.
     */
    @Inject
    IToeController toeController;

    /**
     * Last pending invite shown to the user; it is set before the activity starts or the
     * notification is posted.
     */
    public static IncomingInvite invite;

    /**
     * While this is non-null, onIncomingInvite logs and ignores any new pending invite.
     */
    public static Conversation conversation;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d(TAG, "TwilioIntentService onCreate");
        ((ApplicationToe) getApplicationContext()).getObjectGraph().inject(this);

        // Reject and swipe on the call notification broadcast "dismiss_call_notification".
        registerReceiver(dismissCallReceiver, new IntentFilter(DismissCallNotificationReceiver.ACTION));

        // Must follow the inject call: with toeController still null, the fetch only logs a line
        // and Twilio never starts.
        retrieveTwilioAccessTokenfromServer();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(dismissCallReceiver);
        // Stopped at log-out: the client no longer receives the old user's calls.
        if (conversationsClient != null)
        {
            conversationsClient.unlisten();
        }
        if (accessManager != null)
        {
            accessManager.dispose();
            accessManager = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means nothing can bind to this service; it only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and a new token fetch. The intent itself is never read.
        return START_STICKY;
    }

    private void initializeTwilio(TwilioToken twilioToken)
    {
        Log.d(TAG, "initializeTwilioSdk");

        TwilioConversationsClient.setLogLevel(LogLevel.DEBUG);

        // Initialize Twilio Conversation SDK. Must be called before creating any Clients.
        if(!TwilioConversationsClient.isInitialized())
        {
            TwilioConversationsClient.initialize(getApplicationContext());
        }

        // Create an AccessManager to maintain our Token
        createAccessManager(twilioToken);

        // Create a TwilioConversationsClient with the AccessManager
        createTwilioClient();
    }

    /**
     * The first token creates the AccessManager with a listener for expiry. Any later token, such
     * as one fetched after expiry, goes to updateToken on the same manager, and the rebuilt client
     * then uses it.
     */
    private void createAccessManager(TwilioToken twilioToken)
    {
        Log.d(TAG, "createAccessManager");

        if (accessManager == null)
        {
            Log.d(TAG, "creating a new access manager");

            accessManager = new  AccessManager(this, twilioToken.getToken(),  new MyAccessManagerListener());
        }
        else
        {
            Log.d(TAG, "updating access manager token");
            accessManager.updateToken(twilioToken.getToken());
        }
    }

    /**
     * Closing clientReadyCV first makes invite callbacks wait for the whole swap. Any old client
     * stops listening and is dropped. The new one is created from the current AccessManager, set
     * to speakerphone and told to listen, and only then is the condition opened again. If create
     * or listen throws, the condition stays closed and invite handling keeps waiting.
     */
    private void createTwilioClient()
    {
        Log.d(TAG, "createTwilioClient");

        // We are creating a Twilio Conversations Client and so will need to wait for
        // it to initialise before using it.
        clientReadyCV.close();

        if(conversationsClient != null)
        {
            conversationsClient.unlisten();
            conversationsClient = null;
        }

        conversationsClient = TwilioConversationsClient.create(accessManager, new MyConversationsClientListener());
        conversationsClient.setAudioOutput(AudioOutput.SPEAKERPHONE);
        conversationsClient.listen();

        clientReadyCV.open();
    }

    /*
    * Retrieve Twilio access token from server to initialize Twilio sdk client
    */
    private void retrieveTwilioAccessTokenfromServer()
    {
        Log.d(TAG, "retrieveTwilioAccessTokenfromServer: ");

        // A user name and an access token must both be saved and non-empty, and toeController must
        // be injected; otherwise only a debug line is logged.
        String userName = Utilities.getSavedUserName();
        String accessToken = Utilities.getSavedUserAccessToken();
        Log.d(TAG, "currentUser username: " + userName);

        if(toeController != null && !Utilities.isNullOrEmpty(userName) && !Utilities.isNullOrEmpty(accessToken))
        {
            // When offline, nothing is requested and nothing is logged, and Twilio stays as it
            // was.
            if(toeController.isConnectedToInternet(this))
            {
                // Bolts onSuccess runs the continuation only when the controller's task finishes
                // without error or cancellation.
                toeController.getTwilioAccessToken(userName, accessToken).onSuccess(new Continuation<TwilioToken, Void>()
                {
                    @Override
                    public Void then(Task<TwilioToken> task) throws Exception
                    {
                        // A null token only logs an error, and any existing client and
                        // AccessManager stay in place.
                        if (task.isFaulted() || task.getResult() == null)
                        {
                            Log.e(TAG, "Error Retrieving access token");
                        }
                        else
                        {
                            TwilioToken twilioToken = task.getResult();
                            initializeTwilio(twilioToken);
                        }

                        return null;
                    }

                });
            }
        }
        else
        {
            Log.d(TAG, "toeController is null or username/ accessToken ");
        }


    }

    /**
     * Expiry starts a new fetch, which ends in updateToken on this same manager and a rebuilt
     * client. Updates and errors are only logged.
     */
    private class MyAccessManagerListener implements AccessManager.Listener
    {
        @Override
        public void onTokenExpired(AccessManager twilioAccessManager)
        {
            Log.e(TAG, "onAccessManagerTokenExpire");
            retrieveTwilioAccessTokenfromServer();
        }

        @Override
        public void onTokenUpdated(AccessManager twilioAccessManager)
        {
            Log.d(TAG, "onTokenUpdated");
        }

        @Override
        public void onError(AccessManager twilioAccessManager, String s)
        {
            Log.e(TAG, "onError");
        }
    }

    private class MyConversationsClientListener implements TwilioConversationsClient.Listener
    {
        @Override
        public void onStartListeningForInvites(TwilioConversationsClient twilioConversationsClient)
        {
            Log.d(TAG, "onStartListeningForInvites");
        }

        @Override
        public void onStopListeningForInvites(TwilioConversationsClient twilioConversationsClient)
        {
            Log.d(TAG, "onStopListeningForInvites");
        }

        @Override
        public void onFailedToStartListening(TwilioConversationsClient twilioConversationsClient, TwilioConversationsException e)
        {
            Log.e(TAG, "onFailedToStartListening: " + e.getMessage());

            // Only error code 103 leads to a new token fetch; any other listen failure is only
            // logged.
            if(e.getErrorCode() == 103)
            {
                retrieveTwilioAccessTokenfromServer();
            }


        }

        @Override
        public void onIncomingInvite(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite)
        {
            Log.d(TAG, "onIncomingInvite");

            // Waits until createTwilioClient has opened clientReadyCV, so an invite that arrives
            // during a client rebuild is handled after the rebuild.
            clientReadyCV.block();

            Log.d(TAG, "invitation status: " + incomingInvite.getInviteStatus().toString());

            // Only pending invites are shown, and only when no conversation is set and the audio
            // mode is not MODE_IN_CALL. An ongoing phone call drops the invite without a log line.
            if (incomingInvite.getInviteStatus() == InviteStatus.PENDING)
            {
                if (conversation == null)
                {
                    if(!isCallActive(getApplicationContext()))
                    {
                        showIncomingCallInvitation(incomingInvite);
                    }
                }
                else
                {
                    Log.d(TAG, String.format("Conversation in progress. Invite from %s ignored", incomingInvite.getInviter()));
                }
            }
        }

        @Override
        public void onIncomingInviteCancelled(TwilioConversationsClient twilioConversationsClient, IncomingInvite incomingInvite)
        {
            Log.d(TAG, "onIncomingInviteCancelled");
            // Stops the ringtone and takes the call's notification away before the bus
            // subscribers hear about the cancellation.
            Utilities.stopCallRinging(getApplicationContext());
            Utilities.cancelCallNotification(getApplicationContext());

            // notify subscribers that the call was cancelled
            toeController.getBus().post(new ToeEvent<String>(EventType.TwilioCallCanceled,null, null));

        }
    }

    /**
     * Starts the ringtone and stores the invite. It opens the incoming-call activity when the user
     * is not logged in, the keyguard restricts input, or camera and microphone permission is
     * missing. Otherwise it posts a notification, and the ringtone keeps playing.
     */
    private void showIncomingCallInvitation(IncomingInvite inviteReceived)
    {
        Log.d(TAG, "showIncomingCallInvitation from: " + inviteReceived.getInviter());

        Utilities.startCallRinging(getApplicationContext());

        invite = inviteReceived;

            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            Log.d(TAG, "keyguardManager: " + myKM.inKeyguardRestrictedInputMode());

            if((toeController.sessionState() != SessionState.LoggedIn) || myKM == null || myKM.inKeyguardRestrictedInputMode()
                    || !Utilities.checkPermissionForCameraAndMicrophone(getApplicationContext()))
            {
                openActivityTwilioIncomingCall();
            }
            else
            {
                incomingCallNotification(inviteReceived);
            }
    }


    /**
     * Only AudioManager.MODE_IN_CALL counts as a call; other modes, such as MODE_IN_COMMUNICATION,
     * return false.
     */
    public boolean isCallActive(Context context)
    {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager.getMode() == AudioManager.MODE_IN_CALL)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Posts the incoming-call notification with three pending intents. Tapping it opens
     * ActivityTwilioIncomingCall, Accept opens ActivityVideoCall with IS_INVITATION set to true,
     * and Reject sends the dismiss_call_notification broadcast.
     */
    private void incomingCallNotification(IncomingInvite incomingInvite)
    {
        invite = incomingInvite;

        Intent intentIncomingCall = new Intent(this, ActivityTwilioIncomingCall.class);
        intentIncomingCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A user who is not logged in goes to ActivitySplash first, and the incoming-call intent
        // travels in the nextIntent extra.
        if(toeController.sessionState() != SessionState.LoggedIn)
        {
            Intent nextIntent = intentIncomingCall;

            intentIncomingCall = new Intent(getApplicationContext(), ActivitySplash.class);

            intentIncomingCall.putExtra("nextIntent", nextIntent);
            intentIncomingCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        Intent acceptActionIntent = new Intent(this, ActivityVideoCall.class);
        acceptActionIntent.putExtra(IS_INVITATION, true);
        acceptActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        Intent rejectActionIntent = new Intent("dismiss_call_notification");

        // Distinct request codes keep the three pending intents apart. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one, so the nextIntent extra follows the latest
        // session state. The two action intents are instead cancelled and rebuilt on each call.
        PendingIntent incomingCallPendingIntent = PendingIntent.getActivity(this,
                123,
                intentIncomingCall,
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent actionAcceptPendingIntent = PendingIntent.getActivity(this,
                1,
                acceptActionIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Also used as the delete intent, so dismissing the notification does the same as tapping
        // Reject.
        PendingIntent actionRejectPendingIntent = PendingIntent.getBroadcast(this, 0, rejectActionIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating the channel again on each call is allowed; an existing channel with this id
            // keeps its settings.
            nm.createNotificationChannel(new NotificationChannel(CALLS_CHANNEL, getString(R.string.calls_channel),
                    NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CALLS_CHANNEL)
                .setContentTitle(getString(R.string.incoming_call))
                .setContentText(incomingInvite.getInviter())
                .setContentIntent(incomingCallPendingIntent)
                .setSmallIcon(R.drawable.tutorial_logo)

                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(0)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)

                .addAction(R.drawable.reject_call_img,  getString(R.string.reject), actionRejectPendingIntent)
                .addAction(R.drawable.accept_call_img, getString(R.string.accept), actionAcceptPendingIntent)

                .setAutoCancel(true)
                .setDeleteIntent(actionRejectPendingIntent);

        try
        {
            // The notification id is fixed, so a new call's notification replaces the previous
            // one.
            nm.notify(51729, notificationBuilder.build());

        }
        catch (SecurityException e)
        {
            // If posting throws a SecurityException, the notification is not shown and only a
            // debug line is logged.
            Log.d(TAG, "4.1.2 device required VIBRATE permission when in Vibrate mode.");
        }



    }


    /**
     * Serves the logged-out, locked and missing-permission cases. It stops the ringtone and starts
     * the incoming-call screen straight away, wrapped in ActivitySplash when the user is not
     * logged in. FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to
     * start into.
     */
    private void openActivityTwilioIncomingCall()
    {
        Intent intentIncomingCall = new Intent(this, ActivityTwilioIncomingCall.class);
        intentIncomingCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(toeController.sessionState()  != SessionState.LoggedIn)
        {
            Intent nextIntent = intentIncomingCall;

            intentIncomingCall = new Intent(getApplicationContext(), ActivitySplash.class);

            intentIncomingCall.putExtra("nextIntent", nextIntent);
            intentIncomingCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        Utilities.stopCallRinging(getApplicationContext());

        startActivity(intentIncomingCall);
    }

}
