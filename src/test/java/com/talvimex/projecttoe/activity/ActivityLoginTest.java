package com.talvimex.projecttoe.activity;

import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLoginTest extends ToeTestBase {

    @Test
    public void logInOpensTheTabsAndSavesTheCredentials() {
        ToeUser user = signUp("login");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(user.getUserName());
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret1");
        login.findViewById(R.id.login_submit_button).performClick();

        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        openStarted(ActivityUserTabs.class);
        assertEquals(user.getUserName(), Utilities.getSavedUserName());
    }
}
