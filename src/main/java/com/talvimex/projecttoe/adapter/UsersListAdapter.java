/*
 * Lists user names as simple rows, inflating item_user_layout and writing the name into its text
 * view. getItem reads from the list given to the constructor, which ArrayAdapter also holds.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvimex.projecttoe.R;

import java.util.ArrayList;

public class UsersListAdapter extends ArrayAdapter<String> {
    private ArrayList<String> usersList;

    public UsersListAdapter(Context context, int resource, ArrayList<String> usersList) {
        super(context, resource, usersList);
        this.usersList = usersList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        View row;
        if (item instanceof View) {
            row = (View)item;
        }else {
            // A new row is inflated on each call; convertView is not reused.
            row = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.item_user_layout,parent,false);

            String username = (String) item;
            TextView usernameTxt = (TextView) row.findViewById(R.id.network_user_username);
            usernameTxt.setText(username);

            // The name is stored as the row's tag so code handling the row can read it from the
            // view.
            row.setTag(username);
        }
        return row;
    }

    @Override
    public String getItem(int position) {
        // Returns null instead of throwing when no list was given.
        return usersList != null ? usersList.get(position) : null;
    }
}
