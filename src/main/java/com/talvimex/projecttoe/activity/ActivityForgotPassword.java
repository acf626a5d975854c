package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.util.CustomAlertDialog;

/**
 * Asks the server to reset the password of the account with the given e-mail. The server mails
 * the user; on success the screen says so and closes when the dialog is confirmed.
 */
public class ActivityForgotPassword extends ActivityBase {

    EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailEditText = (EditText) findViewById(R.id.forgot_password_email_edittext);
        findViewById(R.id.forgot_password_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            emailEditText.setError(getString(R.string.signUp_email_not_empty));
        } else if (toeController.isConnectedToInternet(this)) {
            emailEditText.setError(null);
            hideSoftInput();
            toeController.resetPassword(email);
        }
    }

    @Subscribe
    public void onEvent(final ToeEvent busEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (busEvent.getType()) {
                    case ResetPassWordOK:
                        CustomAlertDialog.displayOKAlertCloseMe(R.string.reset_password_dialog_title, R.string.reset_password_sent_msg, ActivityForgotPassword.this);
                        break;
                    case ResetPassWordError:
                        if (busEvent.getException() instanceof ToeException) {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.reset_password_error_dialog_title, busEvent.getException().getMessage(), ActivityForgotPassword.this);
                        } else {
                            CustomAlertDialog.displayNormalOKAlertDialog(R.string.reset_password_error_dialog_title, R.string.reset_password_error_dialog_msg, ActivityForgotPassword.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
