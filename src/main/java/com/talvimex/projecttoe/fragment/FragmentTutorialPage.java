package com.talvimex.projecttoe.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvimex.projecttoe.R;

/**
 * One tutorial page: an icon, a title and an explanation, all taken from the arguments that
 * TutorialFragmentAdapter sets ("title", "explanation", "iconsResourceID").
 */
public class FragmentTutorialPage extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        Bundle args = getArguments();

        ImageView icon = (ImageView) view.findViewById(R.id.tutorial_page_icon);
        TextView title = (TextView) view.findViewById(R.id.tutorial_page_title);
        TextView explanation = (TextView) view.findViewById(R.id.tutorial_page_explanation);
        icon.setImageResource(args.getInt("iconsResourceID"));
        title.setText(args.getString("title"));
        explanation.setText(args.getString("explanation"));

        // The same Cabin fonts as the tutorial's buttons.
        title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Cabin-SemiBold.otf"));
        explanation.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Cabin-Regular.otf"));
        return view;
    }
}
