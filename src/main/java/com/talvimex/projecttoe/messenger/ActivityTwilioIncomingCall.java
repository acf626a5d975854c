/*
 * Shows a full-screen incoming video call prompt with the caller's name and picture, and lets the
 * user accept or reject the call. The pending invite is read from TwilioService.invite when the
 * screen is created. Accepting opens the video call screen, routed through the splash screen when
 * the session is not logged in, while rejecting declines the invite. Accepting, rejecting and a
 * camera or microphone denial each stop the ringing and close the screen. A TwilioCallCanceled bus
 * event only closes the screen with a toast.
 */
package com.talvimex.projecttoe.messenger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityBase;
import com.talvimex.projecttoe.activity.ActivitySplash;
import com.talvimex.projecttoe.controller.SessionState;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Subscribe;
import com.twilio.conversations.IncomingInvite;

public class ActivityTwilioIncomingCall extends ActivityBase {

    public static final String INCOMING_INVITE = "incoming_invite";
    private static final String TAG = ActivityTwilioIncomingCall.class.getName();
    @BindView(R.id.caller_image)
    ImageView callerImageView;
    @BindView(R.id.callee_name)
    TextView calleeNameTxtView;
    @BindView(R.id.accept_call_action_fab)
    FloatingActionButton acceptCallActionFab;
    @BindView(R.id.reject_call_action_fab)
    FloatingActionButton rejectCallActionFab;
    /**
     * onCreate copies the inviter name from the invite; it stays null when no invite was waiting.
     */
    String callerName;
    IncomingInvite incomingInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twilio_incoming_call);
        ButterKnife.bind(this);
        // These window settings let the prompt appear above the lock screen, dismiss the keyguard
        // and switch the display on, so a call can be answered on a locked device.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Log.d(TAG,"ActivityTwilioIncomingCall");
        // The invite comes from a static field of the service. When it is null, the screen stays
        // open with the layout's default texts and no image.
        incomingInvite = TwilioService.invite;
        if(incomingInvite != null) {
            callerName = incomingInvite.getInviter();
            Log.d(TAG,"incomingInvite : "+callerName);
            // The inviter name is prepended to whatever text the layout already put in the label.
            calleeNameTxtView.setText(callerName + calleeNameTxtView.getText());
            String username = Utilities.getSavedUserName();
            String accessToken = Utilities.getSavedUserAccessToken();
            // Without a controller or saved credentials the caller image cannot be fetched, so the
            // screen closes at once.
            if(toeController == null || Utilities.isNullOrEmpty(username) || Utilities.isNullOrEmpty(accessToken)){
                Log.v(TAG,"toeController is null or username/ accessToken ");
                finish();
                return;
            }
            Utilities.getFriendImageAndDisplay(toeController,username,accessToken,callerName,callerImageView);
            // Permissions are requested while the call is ringing, and onRequestPermissionsResult
            // handles the outcome.
            if (!Utilities.checkPermissionForCameraAndMicrophone(this)) {
                Utilities.requestPermissionForCameraAndMicrophoneAlways(this);
            }
        }
    }

    @OnClick(R.id.accept_call_action_fab)
    public void acceptCall() {
        openCallActivity();
    }

    public void openCallActivity(){
        Intent intent = new Intent(ActivityTwilioIncomingCall.this,
                ActivityVideoCall.class);
        // The is_invitation flag marks the call as one that comes from an invite.
        intent.putExtra("is_invitation",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When the session is not logged in, the call intent is carried as the nextIntent extra of
        // a splash screen intent, so the splash screen receives it.
        if(toeController.sessionState() != SessionState.LoggedIn) {
            Intent nextIntent = intent;
            intent = new Intent(getApplicationContext(),
                    ActivitySplash.class);
            intent.putExtra("nextIntent", nextIntent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        // Ringing stops and the prompt closes, whichever screen was launched.
        Utilities.stopCallRinging(getApplicationContext());
        finish();
    }

    @OnClick(R.id.reject_call_action_fab)
    public void rejectCall() {
        // The invite is gone when the screen opens after the service lost it.
        if (incomingInvite != null) {
            incomingInvite.reject();
        }
        Utilities.stopCallRinging(getApplicationContext());
        finish();
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // Handling moves to the UI thread before the toast is shown and the screen finishes. Any
        // event type other than TwilioCallCanceled is ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                switch (busEvent.getType()) {
                    case TwilioCallCanceled:
                        Log.d(TAG,"TwilioCallCanceled event ");
                        Toast.makeText(ActivityTwilioIncomingCall.this,getResources().getString(R.string.conversation_ended), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with at least one permission is handled here. Any other result
        // returns without reaching the base class.
        if (requestCode != 1 || permissions.length <= 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are combined with AND; for grants {GRANTED, DENIED} the flag ends
        // false, so a single denial is enough to decline the call.
        boolean cameraAndMicAccepted = true;
        for (int i = 0; i < permissions.length; i++) {
            cameraAndMicAccepted = cameraAndMicAccepted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (!cameraAndMicAccepted) {
            Toast.makeText(this, R.string.deny_mic_cam_permission, Toast.LENGTH_LONG).show();
            // Reject the incoming invite since we cannot proceed without camera and microphone access
            incomingInvite.reject();
            Utilities.stopCallRinging(getApplicationContext());
            finish();
        }
    }

}
