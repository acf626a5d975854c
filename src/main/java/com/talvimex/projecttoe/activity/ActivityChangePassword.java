/*
 * Lets the logged-in user change their password. The save menu item runs save_passwords, which
 * checks the current password against the stored hash, then checks the new password's length and
 * its confirmation. It sends MD5 hashes of the current and new passwords through
 * toeController.changePassword. The result comes back as a ToeEvent in onEvent. On success it
 * stores the new hash in the shared logged-in user and the saved credentials; otherwise it shows
 * an error dialog.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.squareup.otto.Subscribe;

public class ActivityChangePassword extends ActivityBase {

    private static final String TAG = ActivityChangePassword.class.getName();
    /**
     * Source of the stored password hash, user name and access token; read in onCreate and updated
     * after a successful change.
     */
    protected ToeUser currentUser;

    @BindView(R.id.current_password_label)
    EditText currentPasswordLabel;

    @BindView(R.id.new_password_label)
    @Length(min = 6, max = 12, messageResId = R.string.password_length)
    @Password(min = 6, scheme = Password.Scheme.ANY)
    EditText newPasswordLabel;
    @ConfirmPassword
    @BindView(R.id.confirm_new_password_label)
    EditText confirmNewPasswordLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ButterKnife.bind(this);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_change_password, menu);

        // Utilities.maximizeMenuIcons receives the inflated menu before the method returns true,
        // which lets the menu be shown.
        Utilities.maximizeMenuIcons(menu);

        return true;
    }

    //////////////////////// Validation Method//////////////////////

    private boolean isValidOldPassword() {

        boolean result = true;

        // Hashes the typed current password with Utilities.getMD5 and checks it against the stored
        // password via String.matches; on a mismatch the field is flagged.
        if (!Utilities.getMD5(currentPasswordLabel.getText().toString()).matches(currentUser.getPassword())) {

            currentPasswordLabel.setError(getResources().getString(R.string.old_password_match_msg));
            result = false;
        } else {
            currentPasswordLabel.setError(null);
        }

        return result;
    }

    private boolean isValidConfirmPassword() {
        boolean result = true;
        // Both fields are hashed the same way before comparing, so they pass only when their
        // hashes agree.
        if (!Utilities.getMD5(confirmNewPasswordLabel.getText().toString()).matches(Utilities.getMD5(newPasswordLabel.getText().toString()))) {

            confirmNewPasswordLabel.setError(getResources().getString(R.string.password_match_msg));
            result = false;
        } else {
            confirmNewPasswordLabel.setError(null);
        }

        return result;
    }

    private boolean isValidPassword() {
        boolean result = false;
        // Only plain spaces are stripped, so a value made of spaces alone counts as empty.
        String newPassWord = newPasswordLabel.getText().toString().replaceAll(" ", "");
        if (newPasswordLabel.getText().toString().isEmpty() || newPassWord.isEmpty()) {
            newPasswordLabel.setError(getResources().getString(R.string.password_not__empty_msg));
        } else if (newPasswordLabel.getText().toString().length() < 6) {
            newPasswordLabel.setError(getResources().getString(R.string.password_length));
        } else {
            newPasswordLabel.setError(null);
            result = true;
        }

        return result;
    }

    public void save_passwords() {

        // Order matters: the new password and confirmation are checked only after the old password
        // passes, and the confirmation only when the new password is valid.
        if (isValidOldPassword()) {
            currentPasswordLabel.setError(null);
            String currentPassword = currentPasswordLabel.getText().toString();
            if ((isValidPassword() && isValidConfirmPassword())) {
                String newPassword = newPasswordLabel.getText().toString();
                String confirmNewPassword = confirmNewPasswordLabel.getText().toString();
                newPasswordLabel.setError(null);
                confirmNewPasswordLabel.setError(null);
                hideSoftInput();

                if (toeController.isConnectedToInternet(this)) {
                    // Both passwords go out as MD5 hashes together with the user name and access
                    // token; the result arrives later through onEvent.
                    toeController.changePassword(currentUser.getUserName(), Utilities.getMD5(currentPassword), Utilities.getMD5(newPassword), currentUser.getAccessToken());

                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        boolean handle;
        // The action_settings item acts as save here.
        if (id == R.id.action_settings) {
            save_passwords();
            handle = true;
        } else {
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // Handling is moved to the UI thread because it shows toasts and dialogs and finishes the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case ChangePasswordOk:
                        Log.d(TAG, "Change Password OK ");
                        Toast.makeText(ActivityChangePassword.this, R.string.str_change_password_successful, Toast.LENGTH_SHORT).show();
                        // The new hash is recomputed from the field, so the field must still hold
                        // the text that was sent.
                        currentUser.setPassword(Utilities.getMD5(newPasswordLabel.getText().toString()));
                        // Saves the updated hash with the user name and token before publishing
                        // the user to ToeGlobalState.
                        Utilities.saveUserCredentials(currentUser.getUserName(), currentUser.getPassword(), currentUser.getAccessToken());
                        ToeGlobalState.getInstance().setLoggedInUser(currentUser);
                        finish();
                        break;

                    case ChangePasswordError:
                        // Only a ToeException's message is shown; any other or missing exception
                        // falls back to the generic message.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.change_password_error_dialog_title, busEvent.getException().getMessage(), ActivityChangePassword.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.change_password_error_dialog_title, R.string.change_password_error_dialog_msg, ActivityChangePassword.this);
                        }
                        break;

                }
            }
        });
    }


}
