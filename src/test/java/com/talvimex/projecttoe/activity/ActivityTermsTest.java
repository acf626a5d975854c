/*
 * Checks that the terms screen opens from the sign-up screen's terms link and from the settings
 * screen, and that it shows the terms text.
 */
package com.talvimex.projecttoe.activity;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class ActivityTermsTest extends ToeTestBase {

    @Test
    public void termsOpenFromTheSignUpAndFromTheSettings() {
        ActivityJoinProjectToe2 signUp = Robolectric.buildActivity(ActivityJoinProjectToe2.class).setup().get();
        click(signUp.findViewById(R.id.join_terms_textview));
        ActivityTerms terms = openStarted(ActivityTerms.class);
        assertTrue(textOf(terms.getWindow().getDecorView()).contains(terms.getString(R.string.terms_text)));

        // The settings screen is opened with a logged-in user, unlike the sign-up screen.
        logIn(signUp("reader"));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(settings.findViewById(R.id.settings_terms_textview));
        openStarted(ActivityTerms.class);
    }
}
