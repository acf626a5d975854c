/*
 * Opens the privacy page from the settings screen. It checks that the web view loads a bundled
 * asset whose HTML contains the app's privacy policy string. It also checks that a loading dialog
 * stays up until the page reports it finished.
 */
package com.talvimex.projecttoe.activity;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityWebViewTest extends ToeTestBase {

    @Test
    public void privacyPolicyFromTheSettingsOpensTheAppsOwnPage() throws Exception {
        logIn(signUp("private"));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(settings.findViewById(R.id.settings_privacy_textview));
        ActivityWebView page = openStarted(ActivityWebView.class);
        WebView browser = page.findViewById(R.id.webview);
        String url = shadowOf(browser).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        // The file URL's last path segment, privacy.html, names the asset relative to the asset
        // root. The \\A delimiter makes next() return the whole stream at once.
        try (InputStream asset = page.getAssets().open(Uri.parse(url).getLastPathSegment())) {
            assertTrue(new Scanner(asset, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()
                    .contains(page.getString(R.string.privacy_policy)));
        }

        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && textOf(loading.getWindow().getDecorView()).contains("Loading ..."));
        // The client's finish callback is called directly; afterwards no dialog text is shown, so
        // the callback closed the loading dialog.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
        assertNull(shownDialogText());
    }
}
