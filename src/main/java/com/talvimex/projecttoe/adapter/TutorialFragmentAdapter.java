/*
 * Supplies four tutorial pages, each a FragmentTutorialPage whose arguments carry a title, an
 * explanation and an icon resource chosen by position. A new page fragment is built each time
 * getItem runs. FragmentPagerAdapter keeps created pages attached in the FragmentManager, so
 * getItem normally runs once per position.
 */
package com.talvimex.projecttoe.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.fragment.FragmentTutorialPage;

public class TutorialFragmentAdapter extends FragmentPagerAdapter {
    // Max number of items
    private int mCount = 4;
    private Context context;

    /**
     * Constructor for the adapter
     * @param fm Fragment manager
     */
    public TutorialFragmentAdapter(Context context,FragmentManager fm) {
        super(fm);
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {
        // The arguments are set before the page is returned, so the fragment can read them when it
        // is created.
        FragmentTutorialPage page = new FragmentTutorialPage();
        Bundle args = new Bundle();
        // Dynamically add arguments to the fragment
        String tutorialTitle,tutorialExplanation;
        Integer iconsResourceID;
        // Positions 0 to 2 get their own strings and icons. Any other position, including 3, gets
        // the fourth page's content.
        if(position==0){
            tutorialTitle=context.getResources().getString(R.string.tutorial_page1_title);
            tutorialExplanation=context.getResources().getString(R.string.tutorial_page1_explanation);
            iconsResourceID=R.drawable.tutorial_logo;
        }else if(position==1){
            tutorialTitle=context.getResources().getString(R.string.tutorial_page2_title);
            tutorialExplanation=context.getResources().getString(R.string.tutorial_page2_explanation);
            iconsResourceID=R.drawable.one;
        }else if(position==2){
            tutorialTitle=context.getResources().getString(R.string.tutorial_page3_title);
            tutorialExplanation=context.getResources().getString(R.string.tutorial_page3_explanation);
            iconsResourceID=R.drawable.two;
        }else {
            tutorialTitle=context.getResources().getString(R.string.tutorial_page4_title);
            tutorialExplanation=context.getResources().getString(R.string.tutorial_page4_explanation);
            iconsResourceID=R.drawable.three;
        }

        // The page receives its data under the keys "title", "explanation" and "iconsResourceID".
        args.putString("title",tutorialTitle);
        args.putString("explanation",tutorialExplanation);
        args.putInt("iconsResourceID",iconsResourceID);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // Fixed at 4, matching the four content branches in getItem.
        return mCount;
    }

}
