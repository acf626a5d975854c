/*
 * Lets a logged-in user enter a new group's name, description and keywords, pick an image and mark
 * the group private, then submits it as a Network. The add button and the save menu item both run
 * the two validators, and when they pass createNetworkAndFinish hands the Network to toeController
 * with the user's credentials. Results arrive as bus events in onEvent. Success, or a failed image
 * upload, leads to the boost prompt, which opens the boost screen or the group profile, while
 * failure shows an alert.
 */
package com.talvimex.projecttoe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a user screen to create a network
 */
public class ActivityCreateGroup extends ActivityBase {

    private static final String TAG = ActivityCreateGroup.class.getName();
    /**
     * Request code given to the image picker; onActivityResult accepts a picked image only under
     * this code.
     */
    private static int GROUP_LOAD_IMG_REQ_CODE = 5;
    public static final String SPACE = " ";
    public static final String HASH = "#";
    public static final String UNDERSCORE = "_";
    public static final String EMPTY= "";
    public static final String DISPLAY_GROUP_HELP = "display_group_help";
    public static final String DISPLAY_BOOST_DIALOG = "display_boost_dialog";
    @BindView(R.id.groupPic)
    ImageView groupPic;
    @Length(messageResId = R.string.name_length, min = 3)
    @NotEmpty(trim = true)
    @BindView(R.id.group_name)
    EditText groupName;
    @NotEmpty(trim = true)
    @BindView(R.id.group_description)
    EditText groupDescription;
    @NotEmpty(trim = true)
    @BindView(R.id.group_keywords)
    EditText groupKeywords;
    @BindView(R.id.makeGroupPrivate)
    Switch makeGroupPrivate;

    /**
     * Set once an image is picked; passed to createNetwork together with the source URI.
     */
    private boolean imageChanged = false;

    private MixpanelAPI mixpanel;

    /**
     * String form of the picked image URI, or null when none was chosen; copied into the new
     * Network.
     */
    private String currentSourceFileUri;

    protected ToeUser currentUser;

    ProgressDialog saveNetworkProgressDialog;

    /**
     * goToGroupProfile reads this to add the boost-dialog extra; only goToInviteFriendsActivity
     * sets it.
     */
    boolean inviteFriendsClicked = false;

    /**
     * Id of the created network, set by the createNetwork continuation or taken from an
     * image-upload error event, and passed on to the next screen.
     */
    String current_network_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Binding must follow setContentView, because the annotated fields and click methods need
        // the inflated layout.
        ButterKnife.bind(this);
        imageChanged = false;
        currentSourceFileUri = null;
        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
        mixpanel = MixpanelAPI.getInstance(
                getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_create_group, menu);
        return true;
    }

    @OnClick(R.id.groupPic)
    public void onClick_update_pic(View v) {
        // All three image views open the same picker under the same request code, so their results
        // are handled alike.
        Utilities.pickImage(this, GROUP_LOAD_IMG_REQ_CODE);
    }

    @OnClick(R.id.upload_image_word)
    public void onClick_update_pic1(View v) {
        Utilities.pickImage(this, GROUP_LOAD_IMG_REQ_CODE);
    }

    @OnClick(R.id.image_layout)
    public void onClick_update_pic2(View v) {
        Utilities.pickImage(this, GROUP_LOAD_IMG_REQ_CODE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a successful result for this request code with a non-null data URI counts as a
            // pick; a cancel, or any other request code arriving here, shows the no-image toast
            // instead.
            if (requestCode == GROUP_LOAD_IMG_REQ_CODE && resultCode == RESULT_OK && null != data && null != data.getData()) {
                Uri selectedImage = data.getData();
                // The preview loads in the background from the URI string, while imageChanged and
                // the stored URI are set at once.
                ImageLoader.getInstance().displayImage(selectedImage.toString(), groupPic);
                imageChanged = true;
                currentSourceFileUri = selectedImage.toString();
            } else {
                Toast.makeText(this, getString(R.string.pickingNoImageLabel),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception while handling the result is shown as a generic error toast instead of
            // crashing the screen.
            Toast.makeText(this, getString(R.string.SomethingWentWrongLabel),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showProgressDialog(){
        // Built on the UI thread; each call replaces the stored dialog with a new non-cancelable
        // one, which stays until DismissLoadingDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveNetworkProgressDialog = new ProgressDialog(ActivityCreateGroup.this, R.style.AppCompatProgressDialogStyle);
                saveNetworkProgressDialog.setCancelable(false);
                saveNetworkProgressDialog.setTitle(getResources().getString(R.string.update_profile_progress_title));
                saveNetworkProgressDialog.setMessage(getResources().getString(R.string.update_network_progress_msg));
                saveNetworkProgressDialog.isIndeterminate();
                saveNetworkProgressDialog.show();
            }
        });
    }
    //DISSAMISSING DIALOG
    private void DismissLoadingDialog(){
        // Does nothing when no dialog was created or it is no longer showing.
        if ((saveNetworkProgressDialog!=null) && saveNetworkProgressDialog.isShowing()) {
            saveNetworkProgressDialog.dismiss();
        }
    }

    private void createNetworkAndFinish() {

        // Only the name is reformatted; the description keeps its spacing, and the keywords are
        // trimmed but otherwise sent as typed.
        String name = formatGroupName(groupName.getText().toString().trim());
        String desc = groupDescription.getText().toString();
        String keywords = groupKeywords.getText().toString().trim();

        Network newNetwork = new Network();
        newNetwork.setName(name);
        newNetwork.setDescription(desc);
        newNetwork.setKeywords(keywords);
        newNetwork.setSourceFileUri(currentSourceFileUri);
        if(makeGroupPrivate.isChecked()){
            newNetwork.setIsPrivate(true);
        } else {
            newNetwork.setIsPrivate(false);
        }
        newNetwork.setIsHelper(false);

        hideSoftInput();

        // With no connection nothing is sent and no dialog is shown; the keyboard has already been
        // hidden.
        if (toeController.isConnectedToInternet(this)) {
            showProgressDialog();
            // create network. Will receive
            // CreateNetworkOK when this operation is complete
            if (currentUser != null) {
                // The returned task yields the new network id, while the outcome that drives the
                // UI arrives separately as a bus event handled in onEvent.
                toeController.createNetwork(newNetwork, imageChanged,
                        currentUser.getUserName(), currentUser.getAccessToken()).onSuccess(new Continuation<String, String>() {
                    @Override
                    public String then(Task<String> task) throws Exception {
                        current_network_id = task.getResult();
                        Log.d(TAG, "id " + current_network_id);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Turns spaces into underscores and drops hash signs, and returns null for null or empty
     * input. For example, "My #Team" becomes "My_#Team" and then "My_Team"; replaceAll takes
     * regexes, but a space and # match literally.
     */
    private String formatGroupName(String groupName) {
        if(Utilities.isNullOrEmpty(groupName)){
            return null;
        }
        return groupName.replaceAll(SPACE,UNDERSCORE).replaceAll(HASH,EMPTY);
    }

    /**
     * Returns true only when the name has no match for the pattern and is at least three
     * characters long. A match sets the emoji error and returns false, and the length rule is
     * checked only when nothing matched.
     */
    private boolean isValidName(){
        boolean emoji = false;
        String emo_regex="([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";
        if (groupName.getText()!=null){
            Pattern pattern = Pattern.compile(emo_regex);
            Matcher matcher = pattern.matcher(groupName.getText());
            // One match is enough; later matches set the same error again.
            while (matcher.find()) {
                emoji = true;
                groupName.setError(getResources().getString(R.string.group_name_contain_emoji));
            }
            if (!emoji) {
                if(groupName.getText().length()<3) {
                    groupName.setError(getResources().getString(R.string.name_length));
                    return false; } else {
                    groupName.setError(null);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Writes the trimmed text back into the field before testing it, so a submit also strips
     * leading and trailing whitespace from what the user typed; a null field throws.
     */
    private boolean isFieldEmpty(TextView field) {

        if (field == null) {
            throw new IllegalArgumentException("field cannot be null");
        }

        field.setText(field.getText().toString().trim());

        return TextUtils.isEmpty(field.getText());

    }

    /**
     * Checks name, description and keywords in that order and stops at the first empty one, so
     * only that field gets an error. Keywords must also be at least three characters after
     * trimming: "ab" gets the length error, while "abc" passes.
     */
    private boolean checkEmptyfieldsAndValidation() {
            if (isFieldEmpty(groupName)) {
                groupName.setError(getResources().getString(R.string.group_name_not_empty));
                return false;
            }
            else if (isFieldEmpty(groupDescription)) {
                groupDescription.setError(getResources().getString(R.string.group_description_not_empty));
                return false;

            }
            else if (isFieldEmpty(groupKeywords)) {
                groupKeywords.setError(getResources().getString(R.string.group_keywords_not_empty));
                return false;
            }
            else if (groupKeywords.getText().length()<3 && !isFieldEmpty(groupKeywords)) {
                groupKeywords.setError(getResources().getString(R.string.keywords_length));
                return false;
            }
            else {
                return true;

            }
    }



    @OnClick(R.id.add_group_bttn)
    public void onClick_addGroup(View v) {
        // The non-short-circuit & runs both checks even when the first fails, so errors from the
        // field checks and the name check appear together.
        if (checkEmptyfieldsAndValidation() & isValidName()) {
            // perform action on click
            createNetworkAndFinish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        int id = item.getItemId();

        if (id == R.id.action_save_profile) {
            // Same validation as the add button; the item is reported as handled even when
            // validation fails.
            if (checkEmptyfieldsAndValidation() & isValidName()) {
                createNetworkAndFinish();
            }
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }



    @Subscribe
    public void onEvent(final ToeEvent busEvent) {

        // Handling moves to the UI thread because every branch touches dialogs, toasts or the
        // activity result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case CreateNetworkOK:
                        // On success the progress dialog closes, RESULT_OK is set with the
                        // launching intent, and the boost prompt decides where the user goes next.
                        DismissLoadingDialog();
                        Log.d(TAG,"CreateNetworkOK create network Activity ");
                        Toast.makeText(ActivityCreateGroup.this, R.string.create_network_successful, Toast.LENGTH_LONG).show();
                        askForBoost();
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        mixpanel.track("Start group");
                        break;
                    case CreateNetworkFailed:
                        DismissLoadingDialog();
                        // A ToeException's message is shown as is; any other error, or none, gets
                        // the stock failure text.
                        if ((busEvent.getException() != null) && (busEvent.getException() instanceof ToeException)) {

                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.create_network_failed_dialog_title, busEvent.getException().getMessage(), ActivityCreateGroup.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.create_network_failed_dialog_title, R.string.create_network_failed_dialog_msg, ActivityCreateGroup.this);
                        }
                        break;
                    case UploadImageForNetworkError:

                        Log.d(TAG,"Network created but Image couldn't be uploaded. ");

                        DismissLoadingDialog();
                        if ((busEvent.getException() != null) && (busEvent.getException() instanceof ToeException)) {
                            Toast.makeText(ActivityCreateGroup.this, busEvent.getException().getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActivityCreateGroup.this, R.string.upload_network_image_failed_dialog_msg, Toast.LENGTH_LONG).show();
                        }
                        // The network already exists, so the event data is taken as its id.
                        // Posting CreateNetworkOK brings control back into this method and runs
                        // the normal success path.
                        current_network_id = busEvent.getData().toString();
                        bus.post(new ToeEvent<String>(EventType.CreateNetworkOK, null, null));
                        break;
                }
            }
        });

    }

    private void askForInvitation(){
        CustomAlertDialog.displayWant500ForGroupInfoDialogNotClosing(R.string.win_500_by_sharing_title,R.string.win_500_by_sharing_whole_content, this).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    goToInviteFriendsActivity();
                } else {
                    askForBoost();
                }
                return null;
            }
        });
    }

    /**
     * Non-closing confirm dialog: yes finishes this screen and opens the boost screen for the new
     * network with help shown, and no goes to the group profile.
     */
    private void askForBoost(){
        CustomAlertDialog.displayConfirmDialogNotClosing(R.string.ask_for_boost_dialog_title, R.string.ask_for_boost_dialog_msg, this).onSuccess(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    finish();
                    Intent boostGroup = new Intent(ActivityCreateGroup.this, ActivityBoostNetworkInfo.class);
                    boostGroup.putExtra("Current_Network_Id", current_network_id);
                    boostGroup.putExtra(DISPLAY_GROUP_HELP, true);
                    startActivity(boostGroup);
                } else {
                    goToGroupProfile();
                }
                return null;
            }
        });
    }

    private void goToGroupProfile(){
        finish();
        Intent groupProfile = new Intent(this,ActivityCreateGroupProfile.class);
        groupProfile.putExtra("Current_Network_Id",current_network_id);
        groupProfile.putExtra("display_group_help",true);
        // The boost-dialog extra is added only after the invite path has set inviteFriendsClicked.
        if(inviteFriendsClicked){
            groupProfile.putExtra("display_boost_dialog",true);
        }
        startActivity(groupProfile);
    }

    private void goToInviteFriendsActivity(){
        // Must be set before goToGroupProfile reads it. The profile screen and the share chooser
        // are both started, and the share text uses the group name formatted as on submit.
        inviteFriendsClicked=true;
        goToGroupProfile();
        finish();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String share_statement = String.format(
                getResources().getString(
                        R.string.share_group_template_helper), formatGroupName(groupName.getText().toString().trim()), getPackageName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_statement);
        sendIntent.setType(getString(R.string.intentTextType));
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        Utilities.setSlidingInOut(this);
    }

    @Override
    public void onDestroy() { mixpanel.flush();super.onDestroy();}


}
