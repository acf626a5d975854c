/*
 * Runs a one-to-one video call screen on top of a Twilio Conversations client and conversation
 * that are kept in static fields of TwilioService. onCreate wires the views, registers a headset
 * receiver and creates a front-camera capturer. It then either accepts the invite stored in
 * TwilioService.invite, when the intent's "is_invitation" extra is true, or invites the user named
 * by the "friendName" extra. Both paths build local media through setupLocalMedia, take audio
 * focus, and install MyConversationListener once the SDK callback reports a conversation. That
 * listener attaches MyParticipantListener to show remote video and, when the call ends, releases
 * audio focus, calls reset and finishes. The mute and pause flags are shared between the click
 * listeners and setupLocalMedia, while onPause and onResume keep preview and live-video state in
 * wasPreviewing and wasLive so it can be restored.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityBase;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;
import com.twilio.conversations.AudioOutput;
import com.twilio.conversations.AudioTrack;
import com.twilio.conversations.CameraCapturer;
import com.twilio.conversations.CapturerErrorListener;
import com.twilio.conversations.CapturerException;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationCallback;
import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.LocalMedia;
import com.twilio.conversations.LocalVideoTrack;
import com.twilio.conversations.MediaTrack;
import com.twilio.conversations.OutgoingInvite;
import com.twilio.conversations.Participant;
import com.twilio.conversations.TwilioConversationsClient;
import com.twilio.conversations.TwilioConversationsException;
import com.twilio.conversations.VideoRenderer;
import com.twilio.conversations.VideoScaleType;
import com.twilio.conversations.VideoTrack;
import com.twilio.conversations.VideoViewRenderer;

import java.util.HashSet;
import java.util.Set;

public class ActivityVideoCall extends ActivityBase {

    private static final String TAG = ActivityVideoCall.class.getName();
    /**
     * Static so that the static setSpeakerphoneOn can reach it; onCreate copies it from
     * TwilioService rather than creating a client.
     */
    private static TwilioConversationsClient conversationsClient;

    /**
     * Logged-in user taken from ToeGlobalState; its user name and access token are passed to the
     * friend-image lookup and to the missed-call report.
     */
    protected ToeUser currentUser;

    /**
     * Target view for the camera preview when onResume restarts it after onPause stopped it.
     */
    private FrameLayout previewFrameLayout;

    /**
     * Host for the local renderer that MyLocalMediaListener creates when the local video track is
     * added; reset empties it.
     */
    private ViewGroup localContainer;

    /**
     * Host for the remote renderer built in onVideoTrackAdded; emptied on track removal and in
     * reset.
     */
    private ViewGroup participantContainer;

    /**
     * Its icon and click handler are swapped between setCallAction (call icon) and setHangupAction
     * (end icon).
     */
    private FloatingActionButton callActionFab;

    private FloatingActionButton localVideoActionFab;

    private FloatingActionButton muteActionFab;

    private TextView calleeName;

    private ImageView friendImage;

    private LinearLayout calleeLinearLayout;

    private AudioManager audioManager;
    /**
     * MODE_INVALID marks that no mode has been saved yet. setAudioFocus(true) stores the device
     * mode only while this holds, so a second focus request, as startCall makes before the invite
     * and again in its callback, keeps the first mode instead of MODE_IN_COMMUNICATION. Nothing
     * here sets it back, so every later setAudioFocus(false) restores that first mode.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;

    /**
     * The user's requested mute state; it flips even without a conversation, and setupLocalMedia
     * applies it to local media built later.
     */
    private boolean muteMicrophone;
    /**
     * The user's requested video-off state; the video click listener changes it only when the
     * track actually changed, and setupLocalMedia reads it when creating the track.
     */
    private boolean pauseVideo;
    /**
     * Set by onPause only when it stopped a running preview; onResume restarts the preview and
     * clears the flag.
     */
    private boolean wasPreviewing;
    /**
     * Set by onPause only when it disabled video the user had left on; onResume re-enables the
     * video and clears the flag.
     */
    private boolean wasLive;

    /**
     * Front camera capturer; it feeds the local video track and is switched by the camera-flip
     * menu item.
     */
    private CameraCapturer cameraCapturer;
    /**
     * Pending invite from startCall; hangup cancels it and reset clears it.
     */
    private OutgoingInvite outgoingInvite;
    private Conversation conversation;
    private VideoViewRenderer localVideoRenderer;
    private VideoViewRenderer participantVideoRenderer;

    /**
     * Incoming invite copied from TwilioService.invite when the call is accepted.
     */
    private IncomingInvite invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_call);
        ButterKnife.bind(this);

        // The call screen is now showing, so any posted call notification is removed.
        com.talvimex.projecttoe.util.Utilities.cancelCallNotification(this);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        // Both values are shared through TwilioService statics, so the rest of the class reads the
        // live conversation from TwilioService.conversation.
        conversation = TwilioService.conversation;
        conversationsClient = TwilioService.conversationsClient;

        previewFrameLayout = (FrameLayout) findViewById(R.id.previewFrameLayout);
        localContainer = (ViewGroup) findViewById(R.id.localContainer);
        participantContainer = (ViewGroup) findViewById(R.id.participantContainer);
        callActionFab = (FloatingActionButton) findViewById(R.id.call_action_fab);
        localVideoActionFab = (FloatingActionButton) findViewById(R.id.local_video_action_fab);
        muteActionFab = (FloatingActionButton) findViewById(R.id.mute_action_fab);
        calleeName = (TextView) findViewById(R.id.callee_name);
        friendImage = (ImageView) findViewById(R.id.callee_image);
        calleeLinearLayout = (LinearLayout) findViewById(R.id.callee_linearLayout);

        // setAudioFocus checks this for null and does nothing without it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        HeadsetBroadcastReceiver myReceiver = new HeadsetBroadcastReceiver();
        // HeadsetBroadcastReceiver receives ACTION_HEADSET_PLUG broadcasts while the registration
        // lasts.
        registerReceiver(myReceiver, filter);
        // While ringing the volume keys adjust the ring stream; both call paths switch this to
        // STREAM_VOICE_CALL once media is set up.
        setVolumeControlStream(AudioManager.STREAM_RING);

        // Camera errors only reach capturerErrorListener, which logs them.
        cameraCapturer = CameraCapturer.create(this,
                CameraCapturer.CameraSource.CAMERA_SOURCE_FRONT_CAMERA,
                capturerErrorListener());

        startPreview();

        // Video starts off: pauseVideo(true) acts only if a conversation with a local video track
        // already exists and otherwise returns false, while the flag makes setupLocalMedia create
        // the track disabled.
        pauseVideo = true;
        pauseVideo(pauseVideo);
        // Shows the call, video and mute buttons; both branches below then switch the call button
        // to hang up.
        setCallAction();

        if (isReceivingCall()) {
            Log.d(TAG, "receiving call");
            // Clears the flag on this intent so a later isReceivingCall check on it reads false
            // and does not accept the same invite again.
            getIntent().putExtra("is_invitation", false);
            com.talvimex.projecttoe.util.Utilities.stopCallRinging(getApplicationContext());
            incomingInvitationAccepted();
        } else {
            Log.d(TAG, "starting a call");

            // The callee panel stays visible until the invite callback hides it, whatever the
            // outcome.
            calleeLinearLayout.setVisibility(View.VISIBLE);
            startCall();
            // Ringing started here is stopped by the invite callback, the hang-up click,
            // onConversationEnded or onDestroy.
            com.talvimex.projecttoe.util.Utilities.startCallRinging(this);
        }

        // Keeps the screen on and shows the call over the lock screen, dismissing the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts listening for invites only when the SDK is initialized and the client exists
        // but stopped listening.
        if (TwilioConversationsClient.isInitialized() && conversationsClient != null
                && !conversationsClient.isListening()) {
            conversationsClient.listen();
        }
        // Restores the preview only when onPause was the one that stopped it.
        if (cameraCapturer != null && wasPreviewing) {
            cameraCapturer.startPreview(previewFrameLayout);
            wasPreviewing = false;
        }
        // Re-enables video that onPause disabled; the pauseVideo field was left false, so field
        // and track agree again.
        if (TwilioService.conversation != null && wasLive) {
            pauseVideo(false);
            wasLive = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "TwilioVideoCall onPause");

        if (TwilioConversationsClient.isInitialized() && conversationsClient != null) {
            if (conversationsClient.isListening()) {
                if (TwilioService.conversation == null) {
                }
            }
        }
        // Stops a running preview and records that onResume should restart it.
        if (cameraCapturer != null && cameraCapturer.isPreviewing()) {
            cameraCapturer.stopPreview();
            wasPreviewing = true;
        }
        // Video the user turned off stays off; only live video is disabled and marked for
        // onResume.
        if (TwilioService.conversation != null && !pauseVideo) {
            pauseVideo(true);
            wasLive = true;
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "TwilioVideoCall onDestroy");
        super.onDestroy();

        // Stops ringing in case the screen closes while an invite is still ringing.
        com.talvimex.projecttoe.util.Utilities.stopCallRinging(getApplicationContext());

        if (cameraCapturer != null && cameraCapturer.isPreviewing()) {
            cameraCapturer.stopPreview();
        }
    }

    /**
     * Puts the call button back to its call icon and wires all three buttons; called from
     * onCreate, after a hang-up click and from reset.
     */
    private void setCallAction() {
        Log.d(TAG, "TwilioVideoCall setCallAction");
        callActionFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_call_white));
        callActionFab.show();
        callActionFab.setOnClickListener(callActionFabClickListener());
        localVideoActionFab.setOnClickListener(localVideoClickListener());
        localVideoActionFab.show();
        muteActionFab.setOnClickListener(muteClickListener());
        muteActionFab.show();
    }

    /**
     * Switches the call button to hang up; a click stops ringing, hides the callee name, ends the
     * call through hangup and then restores the call action.
     */
    private void setHangupAction() {
        callActionFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_call_end_white));
        callActionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "hangupClickListener click");
                com.talvimex.projecttoe.util.Utilities.stopCallRinging(getApplicationContext());
                calleeName.setVisibility(View.GONE);

                hangup();
                setCallAction();
            }
        });
        callActionFab.show();
    }

    private void startPreview() {
        Log.d(TAG, "startPreview");
    }

    private void stopPreview() {
        Log.d(TAG, "stopPreview");
        if (cameraCapturer != null && cameraCapturer.isPreviewing()) {
            cameraCapturer.stopPreview();
        }
    }

    /**
     * Each step tolerates the other being absent: an accepted call is disconnected, a pending
     * outgoing invite is cancelled, and audio focus is released in both cases. Fields are not
     * cleared here; callers follow with reset where they need that.
     */
    private void hangup(){
        if (TwilioService.conversation != null){
            TwilioService.conversation.disconnect();
        }
        if (outgoingInvite != null) {
            outgoingInvite.cancel();
        }
        setAudioFocus(false);
    }

    /**
     * Puts the screen back in its idle state: releases the remote renderer, empties both
     * containers, drops the shared conversation and outgoing invite, and resets mute, pause, icon
     * and audio output.
     */
    private void reset() {
        if (participantVideoRenderer != null) {
            participantVideoRenderer.release();
            participantVideoRenderer = null;
        }

        localContainer.removeAllViews();
        localContainer = (ViewGroup) findViewById(R.id.localContainer);
        participantContainer.removeAllViews();

        // With the shared conversation cleared, onPause, onResume and pauseVideo all treat the
        // call as gone.
        TwilioService.conversation = null;
        outgoingInvite = null;
        muteMicrophone = false;
        // The mic icon is reset together with muteMicrophone so button and state agree.
        muteActionFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_none_black));
        pauseVideo = false;

        // Switches output back to speakerphone; with no client setSpeakerphoneOn only logs.
        setSpeakerphoneOn(true);
        setCallAction();
    }

    private void startCall() {
        Log.d(TAG, "TwilioVideoCall startCall");
        // The callee's name comes from the "friendName" extra.
        final String participant = getIntent().getStringExtra("friendName");

        if (conversationsClient == null) {
            Log.d(TAG, "conversationsClient: = null");
        }

        if (participant.isEmpty()) {
            Log.d(TAG, "participant isEmpty");
        } else {
            Log.d(TAG, "participant " + participant);
        }

        // Inviting needs both a non-empty name and a client; otherwise the else branch shows an
        // error, resets and finishes.
        if (!participant.isEmpty() && conversationsClient != null) {
            calleeName.setText(participant);
            // Loads the friend's picture into friendImage using the current user's name and token.
            Utilities.getFriendImageAndDisplay(toeController, currentUser.getUserName(), currentUser.getAccessToken(), participant, friendImage);
            // Any running preview is stopped before the capturer is handed to the new local video
            // track.
            stopPreview();

            // The SDK takes a set of identities; here it holds exactly one.
            Set<String> participants = new HashSet<>();
            participants.add(participant);
            LocalMedia localMedia = setupLocalMedia();
            // Focus is taken before the invite goes out so the device mode is saved before
            // switching to communication mode.
            setAudioFocus(true);
            // The returned invite is kept so hangup can cancel it; the callback runs once with
            // either a conversation or an error.
            outgoingInvite = conversationsClient.inviteToConversation(participants, localMedia, new ConversationCallback() {
                @Override
                public void onConversation(Conversation conv, TwilioConversationsException e) {
                    // Either outcome ends ringing and hides the callee panel.
                    com.talvimex.projecttoe.util.Utilities.stopCallRinging(getApplicationContext());
                    calleeLinearLayout.setVisibility(View.GONE);
                    if (e == null) {
                        // Publishes the conversation so pause, mute, lifecycle and hangup code can
                        // reach it.
                        TwilioService.conversation = conv;
                        conv.setConversationListener(new MyConversationListener());
                        setAudioFocus(true);
                        // Volume keys now control the call audio instead of the ringer.
                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                    } else {
                        Log.e(TAG, "Unable to connect to Conversation. " + e.getMessage());
                        Log.e(TAG, "Unable to connect to Conversation Error Code: " + e.getErrorCode());


                        // A missed call is reported and audio focus given up for every failure
                        // code before the user sees any message.
                        toeController.sendTwilioMissedCall(currentUser.getUserName(), participant, currentUser.getAccessToken());
                        setAudioFocus(false);

                        switch (e.getErrorCode()) {
                            // participant not available
                            case 106:
                                // The name is already known to be non-empty here, so this test
                                // only filters the literal text "null"; in that case no toast is
                                // shown and the screen stays open.
                                if (participant != null && !participant.isEmpty() && !participant.equals("null")) {
                                    // The string resource is a format with the callee's name
                                    // substituted in, e.g. participant_rejected_call with the name
                                    // from "friendName".
                                    String participantNotAvailable = String.format(getResources().getString(R.string.participant_not_available), participant);
                                    Toast.makeText(ActivityVideoCall.this, participantNotAvailable, Toast.LENGTH_LONG).show();
                                    reset();
                                    finish();
                                }
                                break;
                            // participant rejected the call
                            case 107:
                                if (participant != null && !participant.isEmpty() && !participant.equals("null")) {
                                    String participantRejected = String.format(getResources().getString(R.string.participant_rejected_call), participant);
                                    Toast.makeText(ActivityVideoCall.this, participantRejected, Toast.LENGTH_LONG).show();
                                    reset();
                                    finish();
                                }
                                break;
                            // participant is busy
                            case 108:
                                if (participant != null && !participant.isEmpty() && !participant.equals("null")) {
                                    String participantNotAvailable = String.format(getResources().getString(R.string.participant_is_busy), participant);
                                    Toast.makeText(ActivityVideoCall.this, participantNotAvailable, Toast.LENGTH_LONG).show();
                                    reset();
                                    finish();
                                }
                                break;
                            // no answer
                            case 110:
                                // Unlike the codes above, no answer and any other code always
                                // reset and finish.
                                Toast.makeText(ActivityVideoCall.this, R.string.no_answer, Toast.LENGTH_LONG).show();
                                reset();
                                finish();
                                break;
                            default:
                                Toast.makeText(ActivityVideoCall.this, R.string.call_unexpected_error, Toast.LENGTH_LONG).show();
                                Log.e(TAG, "Error:  " + e.getErrorCode() + ". " + e.getMessage(), e);
                                com.talvimex.projecttoe.util.Utilities.stopCallRinging(getApplicationContext());
                                reset();
                                finish();
                                break;
                        }
                    }
                }

            });
            // The call button becomes hang up at once, so the user can cancel the pending invite
            // before the callback arrives.
            setHangupAction();
        } else {
            // Reached for an empty name or a missing client.
            Log.e(TAG, "Failed to invite participant to conversation");
            Toast.makeText(this, R.string.failed_to_invite_participant, Toast.LENGTH_LONG).show();
            reset();
            finish();
        }
    }

    private View.OnClickListener switchCameraClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraCapturer != null) {
                    cameraCapturer.switchCamera();
                }
            }
        };
    }

    /**
     * Menu path for the camera flip; does nothing without a capturer.
     */
    private void switchCameraClickListener2() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    private View.OnClickListener localVideoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle only if the track state actually changed
                if (pauseVideo(!pauseVideo)) {
                    pauseVideo = !pauseVideo;
                }

                // The icon follows the flag, not the request: without a conversation pauseVideo
                // returns false, the flag stays and the icon stays. Example: flag true in a call,
                // click calls pauseVideo(false), the track is enabled and returns true, the flag
                // becomes false and the camera-on icon is shown.
                if (pauseVideo) {
                    localVideoActionFab.setImageDrawable(ContextCompat.getDrawable(ActivityVideoCall.this, R.drawable.ic_videocam_off_black));
                } else {
                    localVideoActionFab.setImageDrawable(ContextCompat.getDrawable(ActivityVideoCall.this, R.drawable.ic_videocam_black));
                }
            }
        };
    }

    /**
     * Works on the first local video track of the shared conversation, enabling it when the
     * argument is false and disabling it when true. It returns the SDK's result, or false when
     * there is no conversation or no video track; the field of the same name is left for callers
     * to update.
     */
    private boolean pauseVideo(boolean pauseVideo) {
        LocalVideoTrack localVideoTrack = null;
        Log.d(TAG, "pausevideo = " + pauseVideo);
        if (TwilioService.conversation != null) {
            if (TwilioService.conversation.getLocalMedia().getLocalVideoTracks().size() >= 1) {
                localVideoTrack = TwilioService.conversation.getLocalMedia().getLocalVideoTracks().get(0);
            }
            if (localVideoTrack != null) {
                return localVideoTrack.enable(!pauseVideo);
            }
        }
        return false;
    }

    private View.OnClickListener muteClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips even without a conversation, so the choice carries into media
                // built later by setupLocalMedia.
                muteMicrophone = !muteMicrophone;
                if (TwilioService.conversation != null) {
                    TwilioService.conversation.getLocalMedia().mute(muteMicrophone);

                }
                if (muteMicrophone) {
                    muteActionFab.setImageDrawable(ContextCompat.getDrawable(ActivityVideoCall.this, R.drawable.ic_mic_off_black));
                } else {
                    muteActionFab.setImageDrawable(ContextCompat.getDrawable(ActivityVideoCall.this, R.drawable.ic_mic_none_black));
                }
            }
        };
    }

    /**
     * true selects SPEAKERPHONE and false selects HEADSET; with no client it only logs the error.
     */
    public static void setSpeakerphoneOn(boolean on) {
        Log.v(TAG, "setSpeakerphoneOn " + on);
        if (conversationsClient == null) {
            Log.e(TAG, "Unable to set audio output, conversation client is null");
        } else {
            conversationsClient.setAudioOutput(on ? AudioOutput.SPEAKERPHONE : AudioOutput.HEADSET);
        }
    }

    private View.OnClickListener speakerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversationsClient == null) {
                    Log.e(TAG, "Unable to set audio output, conversation client is null");
                } else {
                    setSpeakerphoneOn(conversationsClient.getAudioOutput() != AudioOutput.SPEAKERPHONE);
                }
            }
        };
    }

    private View.OnClickListener callActionFabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Capturer errors are only logged; the screen and call state are left unchanged.
     */
    private CapturerErrorListener capturerErrorListener() {
        return new CapturerErrorListener() {
            @Override
            public void onError(CapturerException cEx) {
                Log.e(TAG, "Camera capturer error: " + cEx.getMessage(), cEx);
            }

        };
    }

    /**
     * Builds the media handed to the SDK for both outgoing and incoming calls: one video track
     * from the shared capturer, plus the listener that renders it once added. The pause and mute
     * flags are applied before returning so choices made before connecting hold in the call.
     */
    private LocalMedia setupLocalMedia() {
        Log.d(TAG, "twilioVideoCall setupLocalMedia");
        LocalMedia localMedia = new LocalMedia(new MyLocalMediaListener());
        LocalVideoTrack localVideoTrack = new LocalVideoTrack(cameraCapturer);

        if (pauseVideo) {
            // Inside this branch pauseVideo is true, so the track is always created disabled.
            localVideoTrack.enable(!pauseVideo);
            Log.d(TAG, "Twilio Video Call pausevideo = " + pauseVideo);
        }
        localMedia.addLocalVideoTrack(localVideoTrack);

        if (muteMicrophone) {
            localMedia.mute(true);
        }

        return localMedia;
    }

    /**
     * true saves the current audio mode on its first call, takes transient voice-call focus and
     * switches to communication mode. false restores the saved mode and then releases focus.
     */
    private void setAudioFocus(boolean setFocus) {
        // With no AudioManager both directions do nothing.
        if (audioManager != null) {
            if (setFocus) {
                if (savedAudioMode == AudioManager.MODE_INVALID) {
                    savedAudioMode = audioManager.getMode();
                }
                // Request audio focus before making any device switch.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                /*
                 * Use MODE_IN_COMMUNICATION as the default audio mode. It is
                 * required to be in this mode when playout and/or recording
                 * starts for best possible VoIP performance. Some devices have
                 * difficulties with speaker mode if this is not set.
                 */
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                // The mode is restored before focus is released, undoing the two steps of the
                // focus request in reverse.
                audioManager.setMode(savedAudioMode);
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_video_call, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_camera_flip) {
            // The flip item is consumed here; any other item goes to the base activity.
            switchCameraClickListener2();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void incomingInvitationAccepted() {
        Log.d(TAG, "twilioVideoCall incomingInvitationAccepted");
        // Accepts whatever invite TwilioService currently holds.
        invite = TwilioService.invite;
        LocalMedia localMedia = setupLocalMedia();
        // Focus and the voice-call stream are set before accepting so audio is in communication
        // mode when media starts.
        setAudioFocus(true);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // The callback runs once with either the joined conversation or an error.
        invite.accept(localMedia, new ConversationCallback() {
            @Override
            public void onConversation(Conversation conv, TwilioConversationsException e) {
                Log.d(TAG, "Accepted conversation invite");
                if (e == null) {
                    TwilioService.conversation = conv;
                    conv.setConversationListener(new MyConversationListener());
                    // Now that a conversation with a local track exists, pauseVideo(true) really
                    // disables the track; earlier in onCreate it may have found none.
                    pauseVideo = true;
                    pauseVideo(pauseVideo);
                } else {
                    Log.e(TAG, "TwilioConversationsException: " + e.getMessage());
                    // On failure the call is torn down and state reset, but the screen is not
                    // finished.
                    hangup();
                    reset();

                }
            }
        });
        // Hang up is available at once; before the callback there is no outgoing invite in this
        // path, so hangup only disconnects a conversation TwilioService already holds and releases
        // focus.
        setHangupAction();

    }

    private boolean isReceivingCall() {
        Log.d(TAG, "twilioVideoCall boolean isReceivingCall");
        // A missing extra reads as false, so the screen then places an outgoing call.
        return getIntent().getBooleanExtra("is_invitation", false);
    }

    /**
     * Shows the remote participant's video; audio and enable events are only logged.
     */
    private class MyParticipantListener implements Participant.Listener {

        @Override
        public void onAudioTrackAdded(Conversation conv, Participant participant, AudioTrack audioTrack) {
            Log.d(TAG, "onAudioTrackAdded " + participant.getIdentity());
        }

        @Override
        public void onAudioTrackRemoved(Conversation conv, Participant participant, AudioTrack audioTrack) {
            Log.d(TAG, "onAudioTrackRemoved " + participant.getIdentity());
        }

        @Override
        public void onVideoTrackAdded(Conversation conv, Participant participant, VideoTrack videoTrack) {
            Log.d(TAG, "onVideoTrackAdded " + participant.getIdentity());

            // The remote renderer is placed in participantContainer and scales with ASPECT_FILL,
            // filling the container while keeping the frame's aspect ratio.
            participantVideoRenderer = new VideoViewRenderer(ActivityVideoCall.this, participantContainer);
            participantVideoRenderer.setVideoScaleType(VideoScaleType.ASPECT_FILL);
            participantVideoRenderer.setObserver(new VideoRenderer.Observer() {
                @Override
                public void onFirstFrame() {
                    Log.d(TAG, "Participant onFirstFrame");
                }

                @Override
                public void onFrameDimensionsChanged(int width, int height, int rotation) {
                    Log.d(TAG, "Participant onFrameDimensionsChanged " + width + " " + height + " " + rotation);
                }
            });
            videoTrack.addRenderer(participantVideoRenderer);
        }

        @Override
        public void onVideoTrackRemoved(Conversation conv, Participant participant, VideoTrack videoTrack) {

            Log.d(TAG, "onVideoTrackRemoved " + participant.getIdentity());

            // Empties the container before releasing the renderer that drew into it.
            participantContainer.removeAllViews();
            if (participantVideoRenderer != null) {
                participantVideoRenderer.release();
            }
        }

        @Override
        public void onTrackEnabled(Conversation conv, Participant participant, MediaTrack track) {
            Log.d(TAG, "onTrackEnabled " + participant.getIdentity());
        }

        @Override
        public void onTrackDisabled(Conversation conv, Participant participant, MediaTrack track) {
            Log.d(TAG, "onTrackDisabled " + participant.getIdentity());
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Passed to LocalMedia in setupLocalMedia; the SDK calls it as the local video track is added
     * or removed.
     */
    private class MyLocalMediaListener implements LocalMedia.Listener {

        @Override
        public void onLocalVideoTrackAdded(LocalMedia localMedia, LocalVideoTrack videoTrack) {
            Log.d(TAG, "TwilioVideoCall onLocalVideoTrackAdded");
            localVideoRenderer = new VideoViewRenderer(ActivityVideoCall.this, localContainer);
            // Asks the renderer to draw on top, so the local view stays visible over the
            // participant's video.
            localVideoRenderer.applyZOrder(true);
            videoTrack.addRenderer(localVideoRenderer);
        }

        @Override
        public void onLocalVideoTrackRemoved(LocalMedia localMedia, LocalVideoTrack videoTrack) {
            // Clears the container and frees the renderer created when the track was added.
            localContainer.removeAllViews();
            localVideoRenderer.release();
        }

        @Override
        public void onLocalVideoTrackError(LocalMedia localMedia, LocalVideoTrack videoTrack, TwilioConversationsException e) {
            Log.e(TAG, "LocalVideoTrackError: " + e.getMessage());
        }
    }

    /**
     * Installed by both the outgoing and incoming callbacks once a conversation exists.
     */
    private class MyConversationListener implements Conversation.Listener {

        @Override
        public void onParticipantConnected(Conversation conv, Participant participant) {
            Log.d(TAG, "TwilioVideoCall onParticipantConnected");
            // Each connected participant gets its own listener, which is what brings remote video
            // on screen.
            participant.setParticipantListener(new MyParticipantListener());
        }

        @Override
        public void onFailedToConnectParticipant(Conversation conv, Participant participant, TwilioConversationsException e) {
            // A participant who fails to connect is only logged; the call is not ended here.
            Log.e(TAG, e.getMessage());
        }

        @Override
        public void onParticipantDisconnected(Conversation conv, Participant participant) {
            // Only logged; cleanup happens when onConversationEnded fires.
            Log.d(TAG,"TwilioVideoCall onParticipantDisconnected");

        }

        /**
         * Fires when the call ends from either side. It always shows a message, gives up audio
         * focus, clears state and closes the screen.
         */
        @Override
        public void onConversationEnded(Conversation conv, TwilioConversationsException e) {
            Log.d(TAG, "TwilioVideoCall onConversationEnded");
            Toast.makeText(ActivityVideoCall.this, R.string.conversation_ended, Toast.LENGTH_LONG).show();

            com.talvimex.projecttoe.util.Utilities.stopCallRinging(getApplicationContext());
            // Focus is released before reset switches output back to speakerphone.
            setAudioFocus(false);
            reset();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the call fully: hang up, reset state and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hangup();
            reset();
            finish();
        }
        // The base result is returned so other keys keep their default handling.
        return super.onKeyDown(keyCode,event);

    }
}
