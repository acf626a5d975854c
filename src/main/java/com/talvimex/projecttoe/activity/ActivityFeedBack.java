package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

/**
 * Feedback about the app, opened from the settings. The server has no feedback call, so the text
 * goes out as an e-mail: Send hands it, with the user name and app version in the subject, to an
 * e-mail app of the user's choice.
 */
public class ActivityFeedBack extends ActivityBase {

    EditText feedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackEditText = (EditText) findViewById(R.id.feedback_edittext);
        findViewById(R.id.feedback_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        String feedback = feedbackEditText.getText().toString().trim();
        if (feedback.isEmpty()) {
            feedbackEditText.setError(getString(R.string.feedback_not_empty_msg));
        } else {
            ToeUser user = ToeGlobalState.getInstance().getLoggedInUser(this);
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject,
                    user != null ? user.getUserName() : "", Utilities.getVersionName(this)));
            email.putExtra(Intent.EXTRA_TEXT, feedback);
            startActivity(Intent.createChooser(email, getText(R.string.send_to)));
            finish();
        }
    }
}
