/*
 * Writes a post whose text contains a link into a new group and opens the post's details using the
 * server's copy of it. It checks that the description holds exactly one clickable span, and that
 * clicking it opens the in-app web page at that same URL.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityWebViewURLTest extends ToeTestBase {

    @Test
    public void aLinkInAPostOpensInTheAppsWebPage() {
        ToeUser user = logIn(signUp("linker"));
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        String networkId = newGroup(user, unique("links"), "reading", false);
        // The link is built from the toe.server.url system property; if the property is unset, the
        // string starts with "null".
        String link = System.getProperty("toe.server.url") + "help";
        writePost(user, networkId, "Worth reading: " + link, "0");
        // The post is read back from the server, so the details screen receives the object exactly
        // as the server returns it.
        ToePost posted = await(server.loadPostsInBackground(networkId, "10", "-1", null, user.getUserName(), user.getAccessToken(), "0")).get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPostDetails.class)
                .putExtra(ActivityPostDetails.CURRENT_POST, posted);
        ActivityPostDetails details = Robolectric.buildActivity(ActivityPostDetails.class, intent).setup().get();
        TextView description = details.findViewById(R.id.post_comment);
        ClickableSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling onClick on the span takes the place of a tap; it starts the activity read back
        // below.
        links[0].onClick(description);

        ActivityWebViewURL page = openStarted(ActivityWebViewURL.class);
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
