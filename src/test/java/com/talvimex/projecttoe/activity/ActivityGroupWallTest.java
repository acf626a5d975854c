/*
 * Robolectric tests for the group wall. They cover reaching it from the group profile and listing
 * posts newest first. A post is added through `ActivityAddPost`, and its result is handed back to
 * the wall. Older pages are loaded by dragging the list up, and the wall is refreshed afterwards.
 * One test holds the test server's store lock, so that an older-page answer cannot arrive until
 * the wall has drawn its loading spinner. The `descriptions` method reads the adapter's data
 * rather than laid-out rows, so posts that are not on screen are checked too.
 */
package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import toeserver.ToeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityGroupWallTest extends ToeTestBase {

    @Test
    public void aMemberReadsTheWallAndPostsInIt() {
        ToeUser owner = signUp("owner");
        String id = newGroup(owner, unique("Wall"), "wall", false);
        // Two posts written in order, so the wall is expected to show "Second post" above "First
        // post".
        writePost(owner, id, "First post", "0");
        writePost(owner, id, "Second post", "0");
        // The member joins after the posts exist and becomes the logged-in user whose view is
        // tested.
        joinGroup(id, logIn(signUp("member")));
        ActivityCreateGroupProfile profile = openGroupProfile(id);
        // The post button becomes visible once the profile has loaded, so the click waits for it.
        waitUntil(() -> profile.findViewById(R.id.post_on_group_button).getVisibility() == View.VISIBLE);

        click(profile.findViewById(R.id.post_on_group_button));
        ActivityGroupWall wall = openStarted(ActivityGroupWall.class);
        RecyclerView posts = wall.findViewById(R.id.posts_list);
        waitUntil(() -> posts.getChildCount() == 2);
        assertEquals(Arrays.asList("Second post", "First post"), rowTexts(posts, R.id.post_comment));

        // The add button starts `ActivityAddPost` for a result, with the group id passed under
        // `NETWORK_ID`.
        click(wall.findViewById(R.id.fab_add_new_post));
        ShadowActivity.IntentForResult addPost = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(id, addPost.intent.getStringExtra(ActivityAddPost.NETWORK_ID));
        // Robolectric does not launch started activities, so the add screen is built by hand from
        // the captured intent.
        ActivityAddPost add = Robolectric.buildActivity(ActivityAddPost.class, addPost.intent).setup().get();
        ((EditText) add.findViewById(R.id.new_post_txt)).setText("Hello, night owls");
        shadowOf(add).clickMenuItem(R.id.action_addNewPost);
        waitUntil(add::isFinishing);
        // Posting succeeded: the add screen finishes with `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Hands that result back to the wall, which should then show the new post.
        shadowOf(wall).receiveResult(addPost.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitUntil(() -> posts.getAdapter().getItemCount() == 3);
        // The new post appears at the top, and the adapter's list keeps the full newest-first
        // order of all three posts.
        assertEquals("Hello, night owls", rowTexts(posts, R.id.post_comment).get(0));
        assertEquals(Arrays.asList("Hello, night owls", "Second post", "First post"), descriptions(posts));
    }

    @Test
    public void theWallStillLaysOutAfterAnEmptyOlderPage() throws Exception {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Wall"), "wall", false);
        writePost(owner, id, "Older post", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupWall.class)
                .putExtra(ActivityGroupWall.SELECTED_NETWORK, groupAs(owner, id));
        ActivityGroupWall wall = Robolectric.buildActivity(ActivityGroupWall.class, intent).setup().get();
        RecyclerView posts = wall.findViewById(R.id.posts_list);
        // Exactly one post is on the wall before the older page is requested.
        waitUntil(() -> posts.getChildCount() == 1);

        // The server answers the older page only once the wall has laid out its spinner.
        synchronized (serverStore()) {
            // Dragging from y = 400 to y = 100 scrolls the list up to its end, which asks the
            // server for the next, older page.
            drag(posts, 100, 400, 100, 100);
            // Runs the main looper for one simulated second while the server is still held, so the
            // wall lays out its spinner first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View spinner = wall.findViewById(R.id.load_more_posts_progressBar);
        // The spinner hides once the empty older page has been handled.
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        writePost(owner, id, "Newer post", "0");
        // After that empty page, a refresh must still lay out the new post above the old one.
        wall.refreshPostsListForNetworkWall();
        waitUntil(() -> posts.getChildCount() == 2);
        assertEquals(Arrays.asList("Newer post", "Older post"), rowTexts(posts, R.id.post_comment));
    }

    @Test
    public void olderPostsAfterARefreshOfAnEmptyWallAreNotRepeated() {
        ToeUser owner = logIn(signUp("owner"));
        String id = newGroup(owner, unique("Wall"), "wall", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupWall.class)
                .putExtra(ActivityGroupWall.SELECTED_NETWORK, groupAs(owner, id));
        ActivityGroupWall wall = Robolectric.buildActivity(ActivityGroupWall.class, intent).setup().get();
        RecyclerView posts = wall.findViewById(R.id.posts_list);
        // The empty-wall view shows that the first load returned no posts.
        waitUntil(() -> wall.findViewById(R.id.empty_posts_view).getVisibility() == View.VISIBLE);

        writePost(owner, id, "Older post", "0");
        writePost(owner, id, "Newer post", "0");
        // Both posts are written after that empty load, and only a refresh brings them in.
        wall.refreshPostsListForNetworkWall();
        waitUntil(() -> posts.getAdapter().getItemCount() == 2);
        // Asks for older posts after the refresh. The adapter must still hold just the two posts,
        // in order, with neither repeated.
        drag(posts, 100, 400, 100, 100);
        settle();
        assertEquals(Arrays.asList("Newer post", "Older post"), descriptions(posts));
    }

    /**
     * Reads the static `running` field of `ToeServer` and then that instance's `store`, by
     * reflection. The returned object is used only as a lock, and this fails if either field is
     * renamed.
     */
    private static Object serverStore() throws Exception {
        Field running = ToeServer.class.getDeclaredField("running");
        Field store = ToeServer.class.getDeclaredField("store");
        running.setAccessible(true);
        store.setAccessible(true);
        return store.get(running.get(null));
    }

    /**
     * Reads the adapter's post list directly, so posts not laid out as rows are included.
     */
    private static List<String> descriptions(RecyclerView posts) {
        List<String> descriptions = new ArrayList<>();
        for (ToePost post : ((ToeNewsFeedRecyclerViewAdapter) posts.getAdapter()).getPostsList()) {
            descriptions.add(post.getDescription());
        }
        return descriptions;
    }
}
