/*
 * Lists the user names passed in the starting intent and opens a user's profile when one is
 * tapped. onCreate binds the layout views, reads the names and the logged-in user, and closes the
 * screen when the user is missing or the list is null or empty. Otherwise it fills the list
 * through UsersListAdapter and installs a click listener that skips blank names and the current
 * user's own name.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.UsersListAdapter;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.Utilities;

import java.util.ArrayList;

public class ActivityDisplayListOfUsers extends ActivityBase {
    /**
     * Intent extra key under which a caller puts the ArrayList<String> of user names that
     * getUsersList reads.
     */
    public static final String USERS_LIST = "users_list";
    private static final String TAG = ActivityDisplayListOfUsers.class.getName();
    @BindView(R.id.users_list)
    ListView usersList;
    UsersListAdapter usersListAdapter;
    protected ToeUser currentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_list_of_users);
        // Must follow setContentView so that usersList can be found in the inflated layout.
        ButterKnife.bind(this);

        ArrayList<String> usersIDs = getUsersList();

        currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);


        if (currentUser == null || usersIDs == null || usersIDs.isEmpty()) {
            // finish does not end onCreate, so the return is needed. Without it, the adapter would
            // be built from a null or empty list, or the listener would hold a null currentUser.
            this.finish();
            return;
        }

        usersListAdapter = new UsersListAdapter(this, R.layout.item_user_layout, usersIDs);
        usersList.setAdapter(usersListAdapter);


        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter item at the tapped position is the user name string itself.
                String friendName = usersListAdapter.getItem(position);
                // The comparison ignores case, so with current user "bob", tapping "Bob" does
                // nothing, while tapping "alice" opens alice's profile.
                if (!Utilities.isNullOrEmpty(friendName) && !friendName.equalsIgnoreCase(currentUser.getUserName())) {
                    Log.d(TAG, "Friend Name=" + friendName);
                    Utilities.viewFriendProfile(ActivityDisplayListOfUsers.this, friendName);
                }
            }
        });
    }


    /**
     * Returns the user names passed in the starting intent.
     */
    private ArrayList<String> getUsersList() {
        // Returns null when the intent has no such extra, and onCreate then closes the screen.
        return getIntent().getStringArrayListExtra(USERS_LIST);
    }

}
