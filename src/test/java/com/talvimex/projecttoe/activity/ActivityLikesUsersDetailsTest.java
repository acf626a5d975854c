/*
 * Tests for the screen listing who hugged a post. `huggedPost` uses the server API to create a
 * group, write one post, add the huggers as members and have each hug it in turn. `open` logs in
 * and builds the screen with the post id under "Current_Post_Id". One test checks that rows follow
 * the hug order and that a row opens the friend profile for a result. The other deletes the post
 * first and expects the error toast.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLikesUsersDetailsTest extends ToeTestBase {

    /**
     * Builds all test data through the server API rather than the UI.
     */
    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void listsWhoHuggedThePostAndOpensTheirProfile() {
        ToeUser alice = signUp("alice");
        ToeUser bob = signUp("bob");
        ToeUser carol = signUp("carol");
        ToePost post = huggedPost(alice, bob, carol);
        ActivityLikesUsersDetails likers = open(alice, post);
        RecyclerView list = likers.findViewById(R.id.likes_users_list);
        // Two huggers give two rows, and they come in the order of the hugs: `bob` first, then
        // `carol`.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(bob.getUserName(), name(list, 0));
        assertEquals(carol.getUserName(), name(list, 1));

        // Tapping `carol`'s row starts her profile for a result, with her name and the profile
        // request code, as the next lines check.
        list.getChildAt(1).findViewById(R.id.network_user_layout).performClick();
        waitUntil(() -> shadowOf(likers).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult profile = shadowOf(likers).getNextStartedActivityForResult();
        assertEquals(ActivityViewFriendProfile.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(carol.getUserName(), profile.intent.getStringExtra(ActivityViewFriendProfile.FRIEND_USER_NAME));
        assertEquals(ActivityViewFriendProfile.OPEN_FRIEND_PROFILE_REQUEST_CODE, profile.requestCode);
    }

    @Test
    public void aPostDeletedMeanwhileIsReported() {
        ToeUser alice = signUp("alice");
        ToePost post = huggedPost(alice, signUp("bob"), signUp("carol"));
        // The post is deleted after it was hugged, so the screen's load for it fails and it shows
        // the toast below.
        await(server.deletePostInBackground(alice.getUserName(), post.getPostId(), alice.getAccessToken()));

        open(alice, post);
        waitUntil(() -> "Could not load who hugged this post".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A post of the owner's in a new group, hugged by the others in turn.
     */
    private ToePost huggedPost(ToeUser owner, ToeUser... huggers) {
        // A new group keeps the loaded posts down to the one written here, so the first post is
        // the one that gets hugged.
        String calm = newGroup(owner, unique("calm"), "calm", false);
        writePost(owner, calm, "hug me");
        ToePost post = await(server.loadPostsInBackground(calm, "10", "-1", null, owner.getUserName(), owner.getAccessToken(), "0")).get(0);
        // The huggers join first, then each hugs the post in the order given.
        joinGroup(calm, huggers);
        for (ToeUser hugger : huggers) {
            await(server.likePostInBackground(hugger.getUserName(), post.getPostId(), hugger.getAccessToken()));
        }
        return post;
    }

    /**
     * The screen as a post's hug count opens it.
     */
    private static ActivityLikesUsersDetails open(ToeUser user, ToePost post) {
        // Logs in as the given user so the screen uses that user's session.
        logIn(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLikesUsersDetails.class)
                .putExtra("Current_Post_Id", post.getPostId());
        return Robolectric.buildActivity(ActivityLikesUsersDetails.class, intent).setup().get();
    }

    private static String name(RecyclerView list, int position) {
        // The username shown in the row laid out at that child position.
        return ((TextView) list.getChildAt(position).findViewById(R.id.network_user_username)).getText().toString();
    }
}
