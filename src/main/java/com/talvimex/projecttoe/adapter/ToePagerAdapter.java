/*
 * Creates one fragment per tab position and remembers the latest instance for each position so
 * refresh(pos) can reach it. It also builds tab header views and swaps their icons between normal
 * and selected. FragmentStatePagerAdapter calls getItem only when no saved fragment exists, while
 * instantiateItem also sees fragments restored from saved state. Both therefore record into the
 * same array. Icons come from two parallel arrays indexed by tab position.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.fragment.FragmentBase;
import com.talvimex.projecttoe.fragment.FragmentTabChat;
import com.talvimex.projecttoe.fragment.FragmentTabGroups;
import com.talvimex.projecttoe.fragment.FragmentTabNewsFeed;
import com.talvimex.projecttoe.fragment.FragmentTabNotification;
import com.talvimex.projecttoe.fragment.FragmentTabRequest;

/**
 * Five fixed tabs. The last fragment built or restored for each position is kept so that refresh
 * can reach it.
 */
public class ToePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed by tab position and sized to the tab count given to the constructor.
     */
    private FragmentBase[] mFragments;
    private int mNumOfTabs;
    private Context mContext;
    private View mTabLayoutView;
    private ImageView img;
    /**
     * Indexed by tab position, in the same order as the TabState positions. getTabView and the
     * select methods index it directly, so it needs an entry for every position they receive.
     */
    private int[] imageResId = {
            R.drawable.ic_action_tab_newsfeed,
            R.drawable.ic_action_tab_groups,
            R.drawable.ic_action_tab_friend_requests,
            R.drawable.ic_action_tab_contacts,
            R.drawable.ic_action_tab_notifications,
    };
    private int[] imageResSelectedId = {
            R.drawable.ic_action_tab_newsfeed_selected,
            R.drawable.ic_action_tab_groups_selected,
            R.drawable.ic_action_tab_friend_requests_selected,
            R.drawable.ic_action_tab_contacts_selected,
            R.drawable.ic_action_tab_notifications_selected,
    };
    public ToePagerAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.mContext = context;
        this.mFragments = new FragmentBase[NumOfTabs];
    }

    @Override
    public Fragment getItem(int position) {
        FragmentBase fragment = null;

        // A position that matches no TabState constant leaves the fragment null, and nothing is
        // recorded.
        switch (position) {
            case TabState.NewsFeed:
                fragment = new FragmentTabNewsFeed();
                break;
            case TabState.Groups:
                fragment = new FragmentTabGroups();
                break;
            case TabState.Requests:
                fragment = new FragmentTabRequest();
                break;
            case TabState.Chats:
                fragment = new FragmentTabChat();
                break;
            case TabState.Notifications:
                fragment = new FragmentTabNotification();
                break;
        }

        if (fragment != null) {
            // Fragments are recorded here and in instantiateItem. Each call replaces the earlier
            // entry for that position.
            mFragments[position] = fragment;
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore, super returns the existing fragment without calling getItem. Recording
        // it here keeps refresh pointing at the live instance.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FragmentBase) {
            mFragments[position] = (FragmentBase) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public void refresh(int pos) {
        // Negative, out-of-range and not-yet-created positions are silently ignored.
        if(pos >= 0) {
            if (mFragments != null && pos < mFragments.length) {
                if (mFragments[pos] != null) {
                    mFragments[pos].refresh();
                }
            }
        }
    }
    public View getTabView(int position) {
        // Inflated with no parent, so the caller attaches the view to its tab.
        mTabLayoutView = LayoutInflater.from(mContext).inflate(R.layout.tab_layout, null);
        img = (ImageView) mTabLayoutView.findViewById(R.id.tabIcon);
        // Only the news feed tab is drawn with its selected icon; every other tab starts
        // unselected.
        if(position == TabState.NewsFeed) {
            img.setImageResource(imageResSelectedId[position]);
            Log.d("adapter.........", " POSITION "+position);
        } else {
            img.setImageResource(imageResId[position]);
            Log.d("adapter.........", " POSITION "+position);

        }

        return mTabLayoutView;
    }

    /**
     * Expects the view built by getTabView, since it looks up the tabIcon child.
     */
    public void makeTabSelected(int position, View mLayoutView) {
        img = (ImageView)  mLayoutView.findViewById(R.id.tabIcon);
        img.setImageResource(imageResSelectedId[position]);
    }

    public void makeTabUnSelected(int position, View mLayoutView) {
        img = (ImageView)  mLayoutView.findViewById(R.id.tabIcon);
        img.setImageResource(imageResId[position]);

    }
}
