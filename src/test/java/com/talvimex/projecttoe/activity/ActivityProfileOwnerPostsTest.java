/*
 * Tests the screen listing one author's posts as seen by another logged-in user. It covers
 * newest-first order, the title set to the author's name, the empty view for an author with no
 * posts, and that loading more on one author's screen leaves a second screen, opened for another
 * author, unchanged.
 */
package com.talvimex.projecttoe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.ToeTestBase;
import com.talvimex.projecttoe.model.ToeUser;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ActivityProfileOwnerPostsTest extends ToeTestBase {

    @Test
    public void aUsersPostsAreListedNewestFirst() {
        logIn(signUp("reader"));
        ToeUser author = signUp("author");
        String networkId = newGroup(author, unique("group"), "support", false);
        writePost(author, networkId, "First words");
        writePost(author, networkId, "Second words");

        ActivityProfileOwnerPosts screen = openForOwner(ActivityProfileOwnerPosts.class, author);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.posts_list);
        // Posts load asynchronously, so the order is checked only after both rows are present.
        waitUntil(() -> rowTexts(list, R.id.post_comment).size() == 2);
        // The post written second is listed first.
        assertEquals(Arrays.asList("Second words", "First words"), rowTexts(list, R.id.post_comment));
        assertEquals(author.getUserName(), screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_posts_view).getVisibility());
    }

    @Test
    public void aSecondUsersPostsScreenLeavesTheFirstOnesPagingAlone() {
        logIn(signUp("reader"));
        ToeUser author = signUp("author");
        String networkId = newGroup(author, unique("group"), "support", false);
        // Thirteen posts against a first page of ten rows, as the wait below expects, leaves three
        // for the next page.
        for (int i = 1; i <= 13; i++) {
            writePost(author, networkId, "post " + i);
        }
        ToeUser other = signUp("other");
        writePost(other, newGroup(other, unique("other"), "support", false), "other words");

        ActivityProfileOwnerPosts first = openForOwner(ActivityProfileOwnerPosts.class, author);
        RecyclerView list = (RecyclerView) first.findViewById(R.id.posts_list);
        waitUntil(() -> rowTexts(list, R.id.post_comment).size() == 10);
        // The second screen, for another author, opens while the first is still on its first page.
        ActivityProfileOwnerPosts second = openForOwner(ActivityProfileOwnerPosts.class, other);
        RecyclerView otherList = (RecyclerView) second.findViewById(R.id.posts_list);
        waitUntil(() -> rowTexts(otherList, R.id.post_comment).size() == 1);

        // Dragging the first list loads the rest. Once its spinner hides, row index 12 (the
        // thirteenth) must be "post 1", the oldest, and the other screen must still show only its
        // single post.
        drag(list, 500, 900, 500, 100);
        waitUntil(() -> first.findViewById(R.id.load_more_posts_pb).getVisibility() == View.GONE);
        assertEquals("post 1", rowTexts(list, R.id.post_comment).get(12));
        assertEquals(Arrays.asList("other words"), rowTexts(otherList, R.id.post_comment));
    }

    @Test
    public void aUserWithoutPostsShowsTheEmptyView() {
        logIn(signUp("emptyreader"));
        ActivityProfileOwnerPosts screen = openForOwner(ActivityProfileOwnerPosts.class, signUp("silent"));
        waitUntil(() -> screen.findViewById(R.id.empty_posts_view).getVisibility() == View.VISIBLE);
    }
}
