/*
 * Lets the logged-in user change their account email after re-entering their password. onCreate
 * binds the views, loads the logged-in user from ToeGlobalState and prefills the email field. The
 * save menu item runs save_email, which validates both fields and hands a new ToeUser to
 * toeController.changeEmail. The outcome arrives later as a ToeEvent in onEvent. On success it
 * stores the new email in the shared logged-in user and closes the screen; otherwise it shows an
 * error dialog.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.talvimex.projecttoe.view.FontAwesomeTextView;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.squareup.otto.Subscribe;

public class ActivityChangeEmail extends ActivityBase {
    private static final String TAG = ActivityChangeEmail.class.getName();
    /**
     * Logged-in user read once in onCreate; its password is the reference for the confirm check,
     * and its name and token are copied into the change request.
     */
    protected ToeUser currentUser;
    @BindView(R.id.new_email_label)
    @Email
    EditText newEmailLabel;

    @ConfirmPassword
    @BindView(R.id.confirm_password_label)
    EditText confirmPasswordLabel;

    @BindView(R.id.clear)
    FontAwesomeTextView clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);

        // Must run before any view field is touched, since uploadUserInfo and the clear listener
        // below use them.
        ButterKnife.bind(this);

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);

        uploadUserInfo();

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newEmailLabel.setText("");
            }
        });
    }

    private void uploadUserInfo() {

        if (!Utilities.isNullOrEmpty(currentUser.getEmail())) {
            newEmailLabel.setText(currentUser.getEmail());
            newEmailLabel.setSelection(newEmailLabel.getText().length());
        }
    }

    //////////////////////// Validation Method//////////////////////

    private boolean isValidEmail() {
        boolean result = true;
        // isFieldEmpty trims the field's text in place, so an email made only of spaces is cleared
        // and then reported as empty.
        if (isFieldEmpty(newEmailLabel)) {
            newEmailLabel.setError(getResources().getString(R.string.signUp_email_not_empty));
            result = false;
        } else {
            newEmailLabel.setError(null);
        }

        return result;
    }

    private boolean isValidConfirmPassword() {
        boolean result = true;
        // The typed password is hashed with Utilities.getMD5 and checked against the stored
        // password with String.matches; a mismatch flags the field and returns false.
        if (!Utilities.getMD5(confirmPasswordLabel.getText().toString()).matches(currentUser.getPassword())) {
            confirmPasswordLabel.setError(getResources().getString(R.string.password_match_msg));
            result = false;
        } else {
            confirmPasswordLabel.setError(null);
        }

        return result;
    }

    private boolean isFieldEmpty(TextView field) {
        if (field == null) {
            throw new IllegalArgumentException("field cannot be null");
        }

        // Writing the trimmed text back means later reads of the field see the trimmed value.
        field.setText(field.getText().toString().trim());
        return TextUtils.isEmpty(field.getText());
    }

    public void save_email() {

        // Short-circuit: when the email is empty the password check is skipped, so any earlier
        // password error stays as it was.
        if (isValidEmail() && isValidConfirmPassword()) {
            if (toeController.isConnectedToInternet(this)) {
                ToeUser newUser = createUSer();
                hideSoftInput();
                toeController.changeEmail(newUser);

            }
        }

    }

    /**
     * Builds a request user that keeps the current user name and access token, and carries the
     * trimmed new email and the MD5 of the trimmed typed password.
     */
    private ToeUser createUSer() {
        ToeUser user = new ToeUser();
        user.setUserName(currentUser.getUserName());
        user.setEmail(newEmailLabel.getText().toString().trim());
        user.setPassword(Utilities.getMD5(confirmPasswordLabel.getText().toString().trim()));
        user.setAccessToken(currentUser.getAccessToken());
        return user;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_change_email, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        boolean handle;
        // The item with id action_settings serves as the save action on this screen.
        if (id == R.id.action_settings) {
            save_email();
            handle = true;
        } else {
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // Work is posted to the UI thread because it shows toasts and dialogs and calls finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case ChangeEmailOk:
                        Log.d(TAG, "Change Email OK ");
                        Toast.makeText(ActivityChangeEmail.this, R.string.str_change_email_successful, Toast.LENGTH_SHORT).show();
                        // The new address is read back from the field, so the field must still
                        // hold the text that was sent.
                        currentUser.setEmail(newEmailLabel.getText().toString());
                        ToeGlobalState.getInstance().setLoggedInUser(currentUser);
                        finish();
                        break;

                    case ChangeEmailError:
                        // Only a ToeException's message is shown to the user; any other or missing
                        // exception falls back to the generic error string.
                        if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.change_email_error_dialog_title, busEvent.getException().getMessage(), ActivityChangeEmail.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.change_email_error_dialog_title, R.string.change_email_error_dialog_msg, ActivityChangeEmail.this);
                        }


                        break;

                }
            }
        });
    }
}
