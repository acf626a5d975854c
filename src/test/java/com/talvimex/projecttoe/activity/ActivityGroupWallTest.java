package com.talvimex.projecttoe.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivityGroupWallTest extends ToeTestBase {

    @Test
    public void aMemberReadsTheWallAndPostsInIt() {
        ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());
        ToeUser owner = signUp("owner");
        String id = newGroup(owner, unique("Wall"), "wall", false);
        for (String text : Arrays.asList("First post", "Second post")) {
            ToePost post = new ToePost();
            post.setUserName(owner.getUserName());
            post.setNetWorkId(id);
            post.setDescription(text);
            post.setIsPublicFlag("0");
            await(server.addNewPostInBackground(post, false, owner.getAccessToken()));
        }
        joinGroup(id, logIn(signUp("member")));
        ActivityCreateGroupProfile profile = openGroupProfile(id);
        waitUntil(() -> profile.findViewById(R.id.post_on_group_button).getVisibility() == View.VISIBLE);

        click(profile.findViewById(R.id.post_on_group_button));
        ActivityGroupWall wall = openStarted(ActivityGroupWall.class);
        RecyclerView posts = wall.findViewById(R.id.posts_list);
        waitUntil(() -> posts.getChildCount() == 2);
        assertEquals(Arrays.asList("Second post", "First post"), rowTexts(posts, R.id.post_comment));

        click(wall.findViewById(R.id.fab_add_new_post));
        ShadowActivity.IntentForResult addPost = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(id, addPost.intent.getStringExtra(ActivityAddPost.NETWORK_ID));
        ActivityAddPost add = Robolectric.buildActivity(ActivityAddPost.class, addPost.intent).setup().get();
        ((EditText) add.findViewById(R.id.new_post_txt)).setText("Hello, night owls");
        shadowOf(add).clickMenuItem(R.id.action_addNewPost);
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(wall).receiveResult(addPost.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitUntil(() -> posts.getAdapter().getItemCount() == 3);
        assertEquals("Hello, night owls", rowTexts(posts, R.id.post_comment).get(0));
        assertEquals(Arrays.asList("Hello, night owls", "Second post", "First post"), descriptions(posts));
    }

    private static List<String> descriptions(RecyclerView posts) {
        List<String> descriptions = new ArrayList<>();
        for (ToePost post : ((ToeNewsFeedRecyclerViewAdapter) posts.getAdapter()).getPostsList()) {
            descriptions.add(post.getDescription());
        }
        return descriptions;
    }
}
