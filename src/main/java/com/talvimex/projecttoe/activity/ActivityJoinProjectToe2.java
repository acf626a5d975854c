/*
 * Checks the password and its confirmation, then builds a ToeUser from the step-1 extras and the
 * hashed password and passes it to the controller's addNewUser. The answer does not come back from
 * that call; it arrives later as a ToeEvent on the bus, handled by onEvent. SignUpOk leads to
 * login, which reuses the passwordMD5 and serialNo that signUp stored, so signUp must run before
 * login. SignUpError and LoginError close the progress dialog that signUp opened and show an
 * alert. A successful login stores the user globally and starts step 3 in a fresh task.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;

/**
 * Second sign-up step: the password, whether to receive updates, and the terms. Join creates the
 * account with the user name and e-mail of step 1, then signs in as on the login screen (which
 * saves the credentials) and goes on to ActivityJoinProjectToe3 to choose support groups.
 */
public class ActivityJoinProjectToe2 extends ActivityBase {
    private static final String TAG = ActivityJoinProjectToe2.class.getName();
    /**
     * The keys are prefixed with the class name so they are unique. Step 1 writes both extras, and
     * signUp reads them back when it builds the user.
     */
    static final String EXTRA_USERNAME = ActivityJoinProjectToe2.class.getName() + ".username";
    static final String EXTRA_EMAIL = ActivityJoinProjectToe2.class.getName() + ".email";

    EditText passwordEditText;
    EditText confirmPasswordEditText;
    CheckBox receiveUpdatesCheckBox;
    /**
     * Kept in a field because login runs later, from the SignUpOk event, and must send the same
     * hash that the account was created with.
     */
    private String passwordMD5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_project_toe2);

        passwordEditText = (EditText) findViewById(R.id.join_password_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.join_confirm_password_edittext);
        receiveUpdatesCheckBox = (CheckBox) findViewById(R.id.join_receive_updates_checkbox);
        findViewById(R.id.join_terms_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityJoinProjectToe2.this, ActivityTerms.class));
            }
        });
        findViewById(R.id.join_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    private void signUp() {
        // The checks stop at the first failure, so a bad password hides the mismatch error, unlike
        // step 1. The connection check comes last, so invalid input never reaches the network
        // test.
        if (isValidPassword() && isValidConfirmPassword() && toeController.isConnectedToInternet(this)) {
            // Passwords are sent and kept as MD5, as everywhere else in the app.
            passwordMD5 = Utilities.getMD5(passwordEditText.getText().toString());
            serialNo = Utilities.getSerialOfDevice(this);
            ToeUser user = new ToeUser();
            user.setUserName(getIntent().getStringExtra(EXTRA_USERNAME));
            user.setEmail(getIntent().getStringExtra(EXTRA_EMAIL));
            user.setPassword(passwordMD5);
            // The confirmation is hashed too, so the server compares two values in the same form.
            user.setPasswordConfirmation(Utilities.getMD5(confirmPasswordEditText.getText().toString()));
            user.setSerialNo(serialNo);
            // The server gets the choice as the string "1" or "0", not as a boolean.
            user.setIsReceiveUpdates(receiveUpdatesCheckBox.isChecked() ? "1" : "0");
            hideSoftInput();
            // The dialog stays open until SignUpError or LoginError closes it, or until login
            // succeeds.
            showAuthenticateUserProgressDialog(this);
            toeController.addNewUser(user);
        }
    }

    /**
     * Not empty, and 6 to 12 characters as password_length says.
     */
    private boolean isValidPassword() {
        String password = passwordEditText.getText().toString();
        boolean isValidPassword = false;
        // Only the empty test trims. The length test counts the raw text, spaces included: "  abc
        // " is 7 characters and passes, while "     " fails as empty.
        if (password.trim().isEmpty()) {
            passwordEditText.setError(getString(R.string.password_not__empty_msg));
        } else if (password.length() < 6 || password.length() > 12) {
            passwordEditText.setError(getString(R.string.password_length));
        } else {
            isValidPassword = true;
            passwordEditText.setError(null);
        }
        return isValidPassword;
    }

    private boolean isValidConfirmPassword() {
        // Compares the raw texts exactly, so "abc123 " against "abc123" is a mismatch.
        boolean isValid = confirmPasswordEditText.getText().toString().equals(passwordEditText.getText().toString());
        confirmPasswordEditText.setError(isValid ? null : getString(R.string.password_match_msg));
        return isValid;
    }

    /**
     * Signs in to the new account. On success the user is kept as the logged-in user, registered
     * for pushes, and the group step replaces the sign-up screens; a failure posts LoginError.
     */
    private void login(String userName) {
        // onSuccess runs only if the task completed without error. The continuation runs on the UI
        // thread, so it can start activities and close the dialog.
        toeController.login(userName, passwordMD5, serialNo).onSuccess(new Continuation<ToeUser, Void>() {
            @Override
            public Void then(Task<ToeUser> task) throws Exception {
                ToeUser user = task.getResult();
                if (user != null) {
                    ToeGlobalState.getInstance().setLoggedInUser(user);
                    setPushBotsAlias(true);
                    dismissAuthenticateUserProgressDialog();
                    Intent intent = new Intent(ActivityJoinProjectToe2.this, ActivityJoinProjectToe3.class);
                    // NEW_TASK together with CLEAR_TASK removes both sign-up screens from the back
                    // stack, so back from step 3 does not return to them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        // The handler may be called off the UI thread, so every view and dialog change is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case SignUpOk:
                        Log.d(TAG, "event: SignUpOk");
                        // Signs in with the user name that the server returned in the event, not
                        // with the step-1 extra.
                        login(((ToeUser) busEvent.getData()).getUserName());
                        break;
                    case SignUpError:
                        dismissAuthenticateUserProgressDialog();
                        // A ToeException carries a message meant for the user and is shown as it
                        // is. Any other exception gets the generic join message.
                        if (busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_error_dialog_title, busEvent.getException().getMessage(), ActivityJoinProjectToe2.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.join_error_dialog_title, R.string.join_error_dialog_msg, ActivityJoinProjectToe2.this);
                        }
                        break;
                    case LoginError:
                        dismissAuthenticateUserProgressDialog();
                        if (busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.login_error_dialog_title, busEvent.getException().getMessage(), ActivityJoinProjectToe2.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.login_error_dialog_title, R.string.login_error_dialog_msg, ActivityJoinProjectToe2.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
