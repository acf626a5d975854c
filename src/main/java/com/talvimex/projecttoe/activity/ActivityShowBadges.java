/*
 * Shows up to three rows of badge icons, colored for badges the user holds and gray for the rest,
 * and opens an info dialog when one is tapped. onCreate binds the rows, reads both badge lists,
 * the ambassador status and the own-profile flag from the intent, then lays out the icons and
 * records a Mixpanel event. displayBadges places obtained badges first and keeps one running count
 * for both lists, so gray icons fill the slots after the colored ones. Each icon's listener picks
 * its dialog by badge type; the ambassador case also weighs the status, the flag and
 * canObtainAmbassador.
 */
package com.talvimex.projecttoe.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.BadgeType;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;

public class ActivityShowBadges extends ActivityBase {
    private static final String TAG = ActivityShowBadges.class.getName();
    @BindView(R.id.badges_row1_layout)
    TableRow badgesRow1Layout;
    @BindView(R.id.badges_row2_layout)
    TableRow badgesRow2Layout;
    @BindView(R.id.badges_row3_layout)
    TableRow badgesRow3Layout;
    /**
     * Integer type codes compared against the BadgeType constants; both lists must be present in
     * the intent because displayBadges iterates over each of them.
     */
    private List<Integer> obtainedBadges;
    private List<Integer> nonObtainedBadges;
    /**
     * True when opened from the user's own profile; only then can tapping the ambassador badge
     * open the status-dependent dialog.
     */
    private boolean isComingFromMyOwnProfile;
    /**
     * Static, so it is shared across instances and holds the value read by the most recent
     * onCreate; the ambassador click handler treats 0 and 1 alike and 2 separately.
     */
    public static int badgeStatus;
    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_badges);
        // Binding must come before displayBadges, which adds icons into the three row fields
        // filled here.
        ButterKnife.bind(this);

        obtainedBadges = getIntent().getIntegerArrayListExtra("obtained_badges");
        nonObtainedBadges = getIntent().getIntegerArrayListExtra("non_obtained_badges");
        // A missing extra yields 0, which the ambassador click handler treats the same as status
        // 1.
        badgeStatus = getIntent().getIntExtra("ambassador_status", 0);
        isComingFromMyOwnProfile = getIntent().getBooleanExtra("is_coming_from_my_profile", false);
        // Runs only after all four extras are read, because the icons and the listeners it creates
        // depend on the lists, the status and the flag.
        displayBadges();
        mixpanel = MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_TOKEN");
        // Tracked each time onCreate runs, so every creation of the screen records the event
        // again.
        mixpanel.track("badge details");
    }

    /**
     * Fills the rows three icons at a time using a running count: counts 0-2 go to row 1, 3-5 to
     * row 2 and 6-8 to row 3. With 4 obtained and 3 non-obtained badges, row 1 gets three colored
     * icons, row 2 gets one colored and two gray, and row 3 gets one gray. Beyond count 8 no
     * branch matches, so badgesRow keeps its last row, row 3.
     */
    private void displayBadges() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup badgesRow = null;
        // Shared by both loops so gray badges continue where the colored ones ended; it advances
        // only when an icon is actually added.
        int badgesCount = 0;

        // Obtained Badges
        for (Integer badgeType : obtainedBadges) {
            Log.v(TAG, "badgesCount " + badgesCount);
            // Recomputed on every pass, so the target row changes exactly when the count reaches 3
            // and 6.
            if (badgesCount == 0 || badgesCount == 1 || badgesCount == 2) {
                badgesRow = badgesRow1Layout;
            } else if (badgesCount == 3 || badgesCount == 4 || badgesCount == 5) {
                badgesRow = badgesRow2Layout;
            } else if (badgesCount == 6 || badgesCount == 7 || badgesCount == 8) {
                badgesRow = badgesRow3Layout;
            }

            // A type code without a case here, such as LOCKED, adds no icon and leaves the count
            // unchanged, so it takes no slot.
            switch (badgeType) {
                case BadgeType.IS_HELPER:
                    // Inflating against the row with attachToRoot false gives the item the row's
                    // layout parameters but returns the ImageView itself rather than the row,
                    // which the cast depends on; addView attaches it afterwards.
                    ImageView helperImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    helperImage.setImageResource(R.drawable.helper_colored);
                    // The listener captures this badge's type, so the dialog it opens is fixed
                    // when the icon is created.
                    helperImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(helperImage);
                    badgesCount++;
                    break;

                case BadgeType.SOCIAL:
                    ImageView socialImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    socialImage.setImageResource(R.drawable.social_colored);
                    socialImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(socialImage);
                    badgesCount++;
                    break;

                case BadgeType.GRATITUDE:
                    ImageView gratitudeImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    gratitudeImage.setImageResource(R.drawable.gratitude_colored);
                    gratitudeImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(gratitudeImage);
                    badgesCount++;
                    break;

                case BadgeType.FRIENDSHIP:
                    ImageView friendshipImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    friendshipImage.setImageResource(R.drawable.friendship_colored);
                    friendshipImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(friendshipImage);
                    badgesCount++;
                    break;

                case BadgeType.HUGS:
                    ImageView hugsImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    hugsImage.setImageResource(R.drawable.hugs_colored);
                    hugsImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(hugsImage);
                    badgesCount++;
                    break;

                case BadgeType.LOYAL:
                    ImageView loyalImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    loyalImage.setImageResource(R.drawable.loyal_colored);
                    loyalImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(loyalImage);
                    badgesCount++;
                    break;
                // Ambassador is drawn like any other badge here; its special handling exists only
                // in the click listener.
                case BadgeType.AMBASSADOR:
                    ImageView ambassadorImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    ambassadorImage.setImageResource(R.drawable.ambassador_badge_colored);
                    ambassadorImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(ambassadorImage);
                    badgesCount++;
                    break;
            }
        }

        // Non Obtained Badges
        for (Integer badgeType : nonObtainedBadges) {
            // Same slot rule as the obtained loop, applied to the count those icons left behind.
            if (badgesCount == 0 || badgesCount == 1 || badgesCount == 2) {
                badgesRow = badgesRow1Layout;
            } else if (badgesCount == 3 || badgesCount == 4 || badgesCount == 5) {
                badgesRow = badgesRow2Layout;
            } else if (badgesCount == 6 || badgesCount == 7 || badgesCount == 8) {
                badgesRow = badgesRow3Layout;
            }
            // Unlike the obtained loop, this switch also handles LOCKED, drawn with its own gray
            // icon.
            switch (badgeType) {
                case BadgeType.IS_HELPER:
                    ImageView helperImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    Log.v(TAG, "badgesRow " + badgesRow);
                    helperImage.setImageResource(R.drawable.helper_gray);
                    helperImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(helperImage);
                    badgesCount++;
                    break;

                case BadgeType.SOCIAL:
                    ImageView socialImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    socialImage.setImageResource(R.drawable.social_gray);
                    socialImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(socialImage);
                    badgesCount++;
                    break;

                case BadgeType.GRATITUDE:
                    ImageView gratitudeImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    gratitudeImage.setImageResource(R.drawable.gratitude_gray);
                    gratitudeImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(gratitudeImage);
                    badgesCount++;
                    break;

                case BadgeType.FRIENDSHIP:
                    ImageView friendshipImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    friendshipImage.setImageResource(R.drawable.friendship_gray);
                    friendshipImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(friendshipImage);
                    badgesCount++;
                    break;

                case BadgeType.HUGS:
                    ImageView hugsImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    hugsImage.setImageResource(R.drawable.hugs_gray);
                    hugsImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(hugsImage);
                    badgesCount++;
                    break;

                case BadgeType.LOYAL:
                    ImageView loyalImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    loyalImage.setImageResource(R.drawable.loyal_gray);
                    loyalImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(loyalImage);
                    badgesCount++;
                    break;

                case BadgeType.LOCKED:
                    ImageView lockedImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    lockedImage.setImageResource(R.drawable.locked_gray);
                    lockedImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(lockedImage);
                    badgesCount++;
                    break;
                case BadgeType.AMBASSADOR:
                    ImageView ambassadorImage = (ImageView) inflater.inflate(
                            R.layout.item_badge_layout, badgesRow, false);
                    ambassadorImage.setImageResource(R.drawable.ambassador_badge_grayed);
                    ambassadorImage.setOnClickListener(badgeClicked(badgeType));
                    badgesRow.addView(ambassadorImage);
                    badgesCount++;
                    break;
            }
        }
    }

    /**
     * Builds one listener per icon that opens an OK dialog with the badge's colored icon and info
     * text. Gray and colored icons of the same type therefore show the same dialog, LOCKED shows
     * its gray icon, and a type with no case does nothing on tap.
     */
    private View.OnClickListener badgeClicked(final int badgeType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (badgeType) {
                    case BadgeType.IS_HELPER:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.helper_colored, R.string.helper_badge_info, ActivityShowBadges.this);
                        break;

                    case BadgeType.SOCIAL:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.social_colored, R.string.social_badge_info, ActivityShowBadges.this);
                        break;

                    case BadgeType.GRATITUDE:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.gratitude_colored, R.string.gratitude_badge_info, ActivityShowBadges.this);
                        break;

                    case BadgeType.FRIENDSHIP:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.friendship_colored, R.string.friendship_badge_info, ActivityShowBadges.this);
                        break;


                    case BadgeType.HUGS:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.hugs_colored, R.string.hugs_info, ActivityShowBadges.this);
                        break;

                    case BadgeType.LOYAL:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.loyal_colored, R.string.loyal_badge_info, ActivityShowBadges.this);
                        break;

                    case BadgeType.LOCKED:
                        CustomAlertDialog.displayNormalOkWithIconDialog
                                (R.drawable.locked_gray, R.string.locked_badge_info, ActivityShowBadges.this);
                        break;
                    case BadgeType.AMBASSADOR:
                        Log.d(TAG, "ambassador in create show badges value = " + badgeStatus);
                        // Another user's profile always gets the plain description dialog,
                        // whatever the status.
                        if (isComingFromMyOwnProfile) {
                            Log.d(TAG, "ambassador show badges activity : " + badgeStatus);
                            // Statuses 0 and 1 open the ambassador dialog, which also receives
                            // whether all six regular badges are held and the controller from the
                            // base activity. Status 2 gets the plain dialog, and any other status
                            // shows nothing.
                            if ((badgeStatus == 0) || (badgeStatus == 1)) {
                                CustomAlertDialog.displayAmbassadorIconDialog
                                        (R.drawable.ambassador_badge_colored,
                                                R.string.ambassador_badge_description, badgeStatus, canObtainAmbassador(), toeController, ActivityShowBadges.this);
                            } else if (badgeStatus == 2) {
                                CustomAlertDialog.displayNormalOkWithIconDialog
                                        (R.drawable.ambassador_badge_colored, R.string.ambassador_badge_description, ActivityShowBadges.this);
                            }
                        } else {
                            CustomAlertDialog.displayNormalOkWithIconDialog
                                    (R.drawable.ambassador_badge_colored, R.string.ambassador_badge_description, ActivityShowBadges.this);
                        }
                        break;
                }
            }

        };
    }

    /**
     * Counts obtained entries of the six regular types, ignoring AMBASSADOR, LOCKED and unknown
     * codes, and answers true only for exactly six. Each entry counts separately: HELPER, SOCIAL,
     * GRATITUDE, FRIENDSHIP, HUGS, LOYAL plus AMBASSADOR gives 6 and true, while any five of them
     * gives 5 and false.
     */
    private boolean canObtainAmbassador() {
        int badgesCount = 0;

        for (Integer badgeType : obtainedBadges) {
            switch (badgeType) {
                case BadgeType.IS_HELPER:
                    badgesCount++;
                    break;

                case BadgeType.SOCIAL:
                    badgesCount++;
                    break;

                case BadgeType.GRATITUDE:
                    badgesCount++;
                    break;

                case BadgeType.FRIENDSHIP:
                    badgesCount++;
                    break;

                case BadgeType.HUGS:
                    badgesCount++;
                    break;

                case BadgeType.LOYAL:
                    badgesCount++;
                    break;
            }
        }
        return (badgesCount == 6);
    }
}
