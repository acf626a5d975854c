package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.server.ServerApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ActivityProfileOwnerPostsTest extends ToeTestBase {

    private final ServerApiProvider server = new ServerApiProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aUsersPostsAreListedNewestFirst() {
        logIn(signUp("reader"));
        ToeUser author = signUp("author");
        String networkId = createGroup(author, false);
        post(author, networkId, "First words");
        post(author, networkId, "Second words");

        ActivityProfileOwnerPosts screen = open(author);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.posts_list);
        waitUntil(() -> texts(list).size() == 2);
        assertEquals(Arrays.asList("Second words", "First words"), texts(list));
        assertEquals(author.getUserName(), screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_posts_view).getVisibility());
    }

    @Test
    public void aUserWithoutPostsShowsTheEmptyView() {
        logIn(signUp("emptyreader"));
        ActivityProfileOwnerPosts screen = open(signUp("silent"));
        waitUntil(() -> screen.findViewById(R.id.empty_posts_view).getVisibility() == View.VISIBLE);
    }

    private void post(ToeUser author, String networkId, String text) {
        ToePost post = new ToePost();
        post.setUserName(author.getUserName());
        post.setNetWorkId(networkId);
        post.setDescription(text);
        post.setIsPublicFlag("1");
        await(server.addNewPostInBackground(post, false, author.getAccessToken()));
    }

    private static ActivityProfileOwnerPosts open(ToeUser owner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileOwnerPosts.class);
        intent.putExtra("profile_username", owner.getUserName());
        return Robolectric.buildActivity(ActivityProfileOwnerPosts.class, intent).setup().get();
    }

    private static List<String> texts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.post_comment)).getText().toString());
        }
        return texts;
    }
}
