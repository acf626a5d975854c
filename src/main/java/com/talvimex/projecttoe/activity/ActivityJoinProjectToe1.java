package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvimex.projecttoe.R;

/**
 * First sign-up step: the user name and e-mail of the new account. Both go on to
 * ActivityJoinProjectToe2, which asks for the password and creates the account.
 */
public class ActivityJoinProjectToe1 extends ActivityBase {

    EditText userNameEditText;
    EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_project_toe1);

        userNameEditText = (EditText) findViewById(R.id.join_username_edittext);
        emailEditText = (EditText) findViewById(R.id.join_email_edittext);
        findViewById(R.id.join_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    private void goNext() {
        // Both fields are checked so that both show their errors at once.
        boolean validUserName = isValidUsername();
        if (isValidEmail() && validUserName) {
            Intent intent = new Intent(this, ActivityJoinProjectToe2.class);
            intent.putExtra(ActivityJoinProjectToe2.EXTRA_USERNAME, userNameEditText.getText().toString().trim());
            intent.putExtra(ActivityJoinProjectToe2.EXTRA_EMAIL, emailEditText.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * The rules of the login screen: not empty or only spaces, and at least 3 characters.
     */
    private boolean isValidUsername() {
        String userName = userNameEditText.getText().toString().trim();
        boolean isValidUsername = false;
        if (userName.isEmpty()) {
            userNameEditText.setError(getString(R.string.user_name_not_empty_msg));
        } else if (userName.length() < 3) {
            userNameEditText.setError(getString(R.string.userName_length));
        } else {
            isValidUsername = true;
            userNameEditText.setError(null);
        }
        return isValidUsername;
    }

    private boolean isValidEmail() {
        boolean isValidEmail = !emailEditText.getText().toString().trim().isEmpty();
        emailEditText.setError(isValidEmail ? null : getString(R.string.signUp_email_not_empty));
        return isValidEmail;
    }
}
