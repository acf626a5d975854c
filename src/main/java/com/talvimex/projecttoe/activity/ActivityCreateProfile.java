/*
 * Shows the logged-in user's own profile screen: name, description, picture, review rating, post,
 * friend and group counts, and a row of badges. It also lets the user edit the picture and
 * description. onCreate binds the views and starts a profile request, whose result arrives later
 * as a GetProfileOk bus event. Badges and statistics come back through Bolts tasks that update
 * views on the UI thread. Edit mode is toggled through the options menu. Picking an image sets
 * imageChanged, and saving sends currentProfile to the controller. The EditProfileOk event then
 * restores the read-only views and fetches the profile again. currentUser, currentProfile, the
 * badge lists and the saved menu are shared across these callbacks.
 */
package com.talvimex.projecttoe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.BadgeType;
import com.talvimex.projecttoe.controller.TabState;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeBadges;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityCreateProfile extends ActivityBase {

	private static final String TAG = ActivityCreateProfile.class.getName();
	/**
	 * This request code for the image picker is what onActivityResult uses to tell a picked photo
	 * apart from the other results.
	 */
	private static int EDIT_PROFILE_LOAD_IMG_REQ_CODE = 20;
	/**
	 * On RESULT_OK, both PREMIUM_REQUEST_CODE and USER_REVIEWS_REQUEST_CODE make onActivityResult
	 * restart this screen.
	 */
	public static final int PREMIUM_REQUEST_CODE = 43;
	public static final int USER_REVIEWS_REQUEST_CODE = 87;
	/**
	 * A RESULT_OK for this code makes onActivityResult reload the statistics counters.
	 */
	public static final int USER_POSTS_REQUEST_CODE = 97;
	/**
	 * Extra keys set on the badge screen intent in badgeClicked.
	 */
	public static final String OBTAINED_BADGES = "obtained_badges";
	public static final String NON_OBTAINED_BADGES = "non_obtained_badges";
	public static final String AMBASSADOR_STATUS = "ambassador_status";
	public static final String IS_COMING_FROM_MY_PROFILE = "is_coming_from_my_profile";
	/**
	 * Preference key recording that the ambassador tracking event has already been sent, so
	 * checkAmbassadorAndTrack sends it only once.
	 */
	public static final String AMBASSADOR_SENT = "ambassador_sent";
	ProgressDialog saveProfileProgressDialog;
	protected ToeUser currentUser;
	ProgressDialog authenticateUserProgressDialog;
	protected Profile currentProfile;
	/**
	 * Static and public, so the value outlives any single instance. When it is "1", a back press
	 * opens the tabs screen on Notifications and resets the value to "0".
	 */
	public static String indicatorForOpeningFromPushBots = "0";
	private boolean imageChanged = false; // indicates whether a new profile pic
											// was selected
	private boolean descriptionChanged = false;
	/**
	 * Filled from ToeBadges by getUserBadges and null until that call succeeds. badgeClicked casts
	 * both lists to ArrayList.
	 */
	private List<Integer> obtainedBadges;
	private List<Integer> nonObtainedBadges;
	/**
	 * Saved in onCreateOptionsMenu. The edit handlers and EditProfileOk use it to swap the edit
	 * and save items.
	 */
	private Menu menu;
	/**
	 * Set by loadProfileData. In EditProfileOk it is combined with imageChanged so that only a
	 * first-ever picture is tracked.
	 */
	private boolean noOldImage;
	private boolean noOldDescription;
	/**
	 * Replaced by both badge requests. badgeClicked reads the ambassador status from it.
	 */
	ToeBadges badges;
	private MixpanelAPI mixpanel;
	@BindView(R.id.number_of_myPosts_txt)
	TextView numberOfMyPostsTv;
	@BindView(R.id.number_of_friends_txt)
	TextView numberOfFriendsTv;
	@BindView(R.id.number_of_support_groups_txt)
	TextView numberOfSupportGroupsTv;
	@BindView(R.id.number_of_reviews_txt)
	TextView numberOfReviewsTxt;
	// *UI Binding
	@BindView(R.id.profile_description)
	TextView profileDescription;
	@BindView(R.id.profile_pic)
	ImageView profilePic;
	@BindView(R.id.blurred_profile_pic)
	ImageView blurredProfilePic;
	@BindView(R.id.profile_welcome_label)
	TextView profileWelcomeLabel;
	@BindView(R.id.image_frame)
	FrameLayout imageFrame;
	@BindView(R.id.edit_profile_pic)
	ImageView editProfilePic;

	@BindView(R.id.edit_image_frame)
	FrameLayout editImageFrame;
	@BindView(R.id.final_edit_description)
	EditText finalEditDescription;
	@BindView(R.id.profile_pic_mask)
	ImageView profilePicMask;
	@BindView(R.id.ambassador_badge)
	ImageButton ambassadorBadge;
	@BindView(R.id.upgrade_btn)
	Button upgradeButton;
	@BindView(R.id.try_online_therapy_btn)
	Button tryOnlineTherapyButton;
	@BindView(R.id.rating_layout)
	LinearLayout ratingLayout;
	@BindView(R.id.write_review_button)
	Button writeReviewBttn;
	@BindView(R.id.ratingBar)
	RatingBar ratingBar;

	@BindView(R.id.badges_row1_layout)
	TableRow badgesRow1Layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_profile);
		// Binding must follow setContentView, because the Finder searches the views that this
		// layout has just inflated.
		ButterKnife.bind(this);
		ImageLoader.getInstance().displayImage("drawable://2130837694", profilePic);
		currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
		// Profile, badges and statistics are requested only for a logged-in user. getMyStatistics
		// dereferences currentUser, so it depends on this check.
		if (currentUser != null) {
			getProfile(currentUser.getUserName(), currentUser.getAccessToken());
			getUserBadges();
			getMyStatistics();
		}

		// MixPanel
		mixpanel = MixpanelAPI .getInstance (getApplication(), "YOUR_MIXPANEL_TOKEN");
		Log.d(TAG, "key hash = " + Utilities.printKeyHash(this));
		mixpanel.track("profile");

	}

	/**
	 * Sends nothing when offline. The profile is not returned here; it arrives asynchronously as a
	 * GetProfileOk event handled in onEvent.
	 */
	private void getProfile(String username, String accessToken) {
		Log.d(TAG, "getProfile");
		if (toeController.isConnectedToInternet(this))
			toeController.getProfile(username, accessToken);
	}

	private void getMyStatistics() {
		Log.d(TAG, "getMyStatistics");
		// The logged-in user's name is passed as both user arguments. The continuation runs on
		// Task.UI_THREAD_EXECUTOR because it calls setText.
		toeController.getUserProfileStatistics(currentUser.getUserName(), currentUser.getUserName(), currentUser.getAccessToken()).continueWith(new Continuation<UserProfileStatistics, Void>() {
			@Override
			public Void then(final Task<UserProfileStatistics> task) throws Exception {
				if (!task.isFaulted()) {
					UserProfileStatistics statistics = task.getResult();
					// Appending "" turns the int count into a String. Passing a bare int to
					// setText would treat it as a string resource id.
					numberOfMyPostsTv.setText(statistics.getPostsCount() + "");
					numberOfSupportGroupsTv.setText(statistics.getSupportGroupsCount() + "");
					numberOfFriendsTv.setText(statistics.getFriendsCount() + "");
				} else {
					Log.d(TAG, "result of posts count error" + task.getError().getMessage());
					numberOfMyPostsTv.setText("0");
					numberOfSupportGroupsTv.setText("0");
					numberOfFriendsTv.setText("0");
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Fills the read-only views from currentProfile and works out noOldDescription and noOldImage.
	 * The label shows currentUser's name, not the profile's.
	 */
	private void loadProfileData() {
		if (currentProfile != null) {
			profileWelcomeLabel.setText(currentUser.getUserName());

			// Example: with 3 reviews averaging 4.5, the write-review button is hidden, the bar
			// shows 4.5 and the label reads "(3)".
			if (currentProfile.getNoOfReviews() >= 0) {
				writeReviewBttn.setVisibility(View.GONE);
				ratingLayout.setVisibility(View.VISIBLE);
				ratingBar.setRating(currentProfile.getAvgRating());
				numberOfReviewsTxt.setText("(" + currentProfile.getNoOfReviews() + ")");
			} else writeReviewBttn.setVisibility(View.VISIBLE);

			if (currentProfile != null && !Utilities.isNullOrEmpty(currentProfile.getDescription())) {
				profileDescription.setText(currentProfile.getDescription());
				// editProfileAndFinish saves an emptied description as a single space. A
				// description equal to " " therefore still counts as having no old description.
				this.noOldDescription = currentProfile.getDescription().equals(" ");
			} else this.noOldDescription = true;

			if (currentProfile != null && !Utilities.isNullOrEmpty(currentProfile.getPicUrl())) {
				if (!currentProfile.getPicUrl().equalsIgnoreCase(getString( R.string.default_profile_pic_name))) {
					// Each URL is the image server base, then a size prefix, then the stored file
					// name. For a file a.jpg this gives base + "250x250_a.jpg" here and base +
					// "640x640_a.jpg" for the larger copy.
					String imgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "250x250_", currentProfile.getPicUrl());
					String rectangleImgURL = String.format("%s%s%s", ConfigSettings.SERVER_URL_IMAGE, "640x640_", currentProfile.getPicUrl());
					Log.d(TAG, "imgURL: " + imgURL);
					Log.d(TAG, "rectangleImgURL: " + rectangleImgURL);
					ImageLoader.getInstance().displayImage(imgURL, profilePic);

					// The loaded bitmap only decides whether the blurred view is shown or hidden.
					Bitmap bitmap = Utilities.loadImageASync(rectangleImgURL, generalImageOptions);
					if (bitmap != null)
						blurredProfilePic.setVisibility(View.VISIBLE);
					else
						blurredProfilePic.setVisibility(View.GONE);
					this.noOldImage = false;
				} else this.noOldImage = true;
			}else this.noOldImage = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_create_profile, menu);
		// onOptionsItemSelected and the EditProfileOk handler both call menu.findItem, so the menu
		// must have been created before either runs.
		this.menu = menu;
		Utilities.maximizeMenuIcons(menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Entering edit mode hides the edit item, shows save, and swaps the read-only picture and
        // description for the editable frame and text field.
        if (id == R.id.action_edit_profile) {
            item.setVisible(false);
            menu.findItem(R.id.action_save_profile).setVisible(true);
            imageFrame.setVisibility(View.GONE);
            editImageFrame.setVisibility(View.VISIBLE);
            blurredProfilePic.setVisibility(View.GONE);
            profileDescription.setVisibility(View.GONE);
            finalEditDescription.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("drawable://2130837694", editProfilePic);
            ImageLoader.getInstance().displayImage("drawable://2130837704", profilePicMask);
            // A later pick in onActivityResult sets this flag back to true.
            imageChanged = false; // to indicate that if the user was already having a profile photo,
            // him not changing it should be considered as not changing

            currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
            if (currentProfile != null) {
                // Here any picture URL containing the default name counts as the default picture.
                // That case keeps the placeholder in the edit view.
                if (Utilities.isNullOrEmpty(currentProfile.getPicUrl())
                        || currentProfile.getPicUrl().contains(getString(R.string.default_profile_pic_name)))
                    ImageLoader.getInstance().displayImage("drawable://2130837694", editProfilePic);
                else {
                    String imgURL = String.format("%s%s%s",
                            ConfigSettings.SERVER_URL_IMAGE, "250x250_", currentProfile.getPicUrl());
                    ImageLoader.getInstance().displayImage(imgURL, editProfilePic);
                }

                // The single-space marker is not copied into the field, so the user starts from an
                // empty box instead of a lone space.
                if (!Utilities.isNullOrEmpty(currentProfile.getDescription()) && !currentProfile.getDescription().equals(" ")) {
                    finalEditDescription.setText(currentProfile.getDescription());
                    // Moves the cursor to the end of the pre-filled text.
                    finalEditDescription.setSelection(finalEditDescription.getText().length());
                }
                // Returns true only when a profile is loaded. Otherwise the click falls through to
                // super.
                return true;
            }
        } else if (id == R.id.action_save_profile) {
            // The save request is asynchronous. Leaving edit mode happens later, in the
            // EditProfileOk handler.
            editProfileAndFinish();
        }
        return super.onOptionsItemSelected (item);
    }

    @OnClick (R.id.write_review_button)
	public void openAddReviewPage(View v) {
		if (currentUser != null) {
			Intent iAddNewReview = new Intent(this, ActivityAddUserReview.class);
			iAddNewReview.putExtra("profile_username", currentProfile.getUserName());
			startActivityForResult(iAddNewReview, USER_REVIEWS_REQUEST_CODE);
		}
	}

    @OnClick (R.id.rating_layout)
	public void openReviewPage(View v) {
		if (currentUser != null) {
			Intent reviewWall = new Intent(this, ActivityUserReviewPage.class);
			reviewWall.putExtra("profile_username", currentProfile.getUserName());
			// Only the review page gets the extra action_swipe set to 1.
			reviewWall.putExtra("action_swipe", 1);
			startActivityForResult(reviewWall, USER_REVIEWS_REQUEST_CODE);
		}
	}

    @OnClick (R.id.myPosts_linearLayout)
	public void openMyPosts(View v) {
		if (currentUser != null) {
			// Started for a result so that a RESULT_OK return refreshes the post, friend and group
			// counts.
			Intent iProfileOwnerPosts = new Intent(this, ActivityProfileOwnerPosts.class);
			iProfileOwnerPosts.putExtra("profile_username", currentUser.getUserName());
			startActivityForResult(iProfileOwnerPosts, USER_POSTS_REQUEST_CODE);
		}
	}

	@OnClick (R.id.friends_linearLayout)
	public void openProfileOwnerFriends(View v) {
		if (currentUser != null) {
			Intent intent = new Intent(this, ActivityFriendsUser.class);
			startActivity(intent);
		}
	}

    @OnClick (R.id.support_groups_linearLayout)
	public void openProfileOwnerSupportGroups(View v) {
		if (currentUser != null) {

			System.out.println("openProfileOwnerSupportGroups clicked");
			Intent iProfileOwnerGroups = new Intent(
					this, ActivityProfileOwnerSupportGroups.class);
			iProfileOwnerGroups.putExtra(
					"profile_username",
					currentUser.getUserName());
			startActivity(iProfileOwnerGroups);
		}
	}
	/**
	 * Finishes the activity when offline or no user is logged in. onSuccess runs its continuation
	 * only if the task succeeded, so a failed request leaves the row empty. The continuation runs
	 * on the UI thread because it adds views.
	 */
	private void getUserBadges() {
		Log.d(TAG, "getUserBadges");
		if (!toeController.isConnectedToInternet(this) || currentUser == null) {
			finish();
			return;
		}
		toeController
				.getProfileBadges(currentUser.getUserName(), currentUser.getUserName(),
						currentUser.getAccessToken())
				.onSuccess(new Continuation<ToeBadges, Object>() {
					@Override
					public Object then(final Task<ToeBadges> task) throws Exception {

						final int MAX_BADGES = 5;
						int displayedBadges = 0;
						// Inflating against badgesRow1Layout with attachToRoot false gives each
						// badge the row's layout params. The view is then added explicitly with
						// addView.
						LayoutInflater layoutInflater = LayoutInflater.from(ActivityCreateProfile.this);
						View mainView;
						ImageView imageView;

						ActivityCreateProfile.this.badges = task.getResult();
						// A null result returns early and leaves both badge lists as they were.
						if (ActivityCreateProfile.this.badges != null) {
							obtainedBadges = ActivityCreateProfile.this.badges.getObtainedBadges();
							nonObtainedBadges = ActivityCreateProfile.this.badges.getNonObtainedBadges();
						} else return null;

						// badge types: 1 helper, 2 social, 3 gratitude, 4 friendship,
						// 5 hugs, 6 loyal, 9 locked, 11 ambassador
						for (Integer badgeType : obtainedBadges) {
							// Obtained badges are shown in colour with no upper limit. Types that
							// no case matches, such as LOCKED, add nothing and are not counted.
							switch (badgeType) {
								case BadgeType.FRIENDSHIP:
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.friendship_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									break;

								case BadgeType.GRATITUDE:
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.gratitude_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									break;

								case BadgeType.IS_HELPER:
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.helper_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									break;

								case BadgeType.LOYAL:
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.loyal_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									break;

								case BadgeType.HUGS:
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.hugs_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									break;

								case BadgeType.SOCIAL:
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.social_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									break;

								case BadgeType.AMBASSADOR:
									// The ambassador badge also shows the separate header button
									// and sends its tracking event once through
									// checkAmbassadorAndTrack.
									ambassadorBadge.setVisibility(View.VISIBLE);
									mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
											false);
									imageView = (ImageView) mainView;
									imageView.setImageResource(R.drawable.ambassador_badge_colored);
									imageView.setOnClickListener(badgeClicked());
									badgesRow1Layout.addView(imageView);
									displayedBadges++;
									checkAmbassadorAndTrack();
									break;
							}
						}

						// fill the row up to MAX_BADGES with grayed, not yet obtained badges
						if (obtainedBadges.size() < MAX_BADGES)
							for (Integer badgeType : nonObtainedBadges) {
								// Example: with 2 obtained badges, at most 3 grey ones are added
								// here, taken in list order, which brings the row to 5. Types that
								// no case matches do not use up a slot.
								if (displayedBadges >= MAX_BADGES) break;
								switch (badgeType) {
									case BadgeType.FRIENDSHIP:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.friendship_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.GRATITUDE:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.gratitude_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.IS_HELPER:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.helper_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.LOYAL:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.loyal_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.HUGS:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.hugs_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.LOCKED:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.locked_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.SOCIAL:
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.social_gray);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;

									case BadgeType.AMBASSADOR:
										// An unobtained ambassador badge hides the header button.
										ambassadorBadge.setVisibility(View.GONE);
										mainView = layoutInflater.inflate(R.layout.item_badge_layout, ActivityCreateProfile.this.badgesRow1Layout,
												false);
										imageView = (ImageView) mainView;
										imageView.setImageResource(R.drawable.ambassador_badge_grayed);
										imageView.setOnClickListener(badgeClicked());
										badgesRow1Layout.addView(imageView);
										displayedBadges++;
										break;
								}
							}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Refreshes only the badges field; the two badge lists and the displayed row stay as they are.
	 * Like getUserBadges, it finishes the activity when offline or when there is no user.
	 */
	private void getUserBadgesWithoutDisplay() {
		Log.d(TAG, "getUserBadgesWithoutDisplay");
		if (!toeController.isConnectedToInternet(this) || currentUser == null) {
			finish();
			return;
		}
		toeController
				.getProfileBadges(currentUser.getUserName(), currentUser.getUserName(),
						currentUser.getAccessToken())
				.onSuccess(new Continuation<ToeBadges, Object>() {
					@Override
					public Object then(final Task<ToeBadges> task) throws Exception {
						ActivityCreateProfile.this.badges = task.getResult();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * A new listener is created for each badge view. Listeners are attached only after a
	 * successful badge fetch, so badges is non-null when one fires. The casts require ToeBadges to
	 * return ArrayList instances.
	 */
	private View.OnClickListener badgeClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent iDisplayBadges = new Intent(ActivityCreateProfile.this, ActivityShowBadges.class);
				iDisplayBadges.putIntegerArrayListExtra(OBTAINED_BADGES, (ArrayList<Integer>) obtainedBadges);
				iDisplayBadges.putIntegerArrayListExtra(NON_OBTAINED_BADGES, (ArrayList<Integer>) nonObtainedBadges);
				iDisplayBadges.putExtra(AMBASSADOR_STATUS, badges.getAmbassador());
				iDisplayBadges.putExtra(IS_COMING_FROM_MY_PROFILE, true);
				Log.d(TAG, "ambassador in create profile value = " + badges.getAmbassador());
				startActivity(iDisplayBadges);
			}
		};
	}

	@OnClick (R.id.try_online_therapy_btn)
	public void onClick_upgrade(View v) {
		// Shows the online therapy information dialog and records the tap as a Mixpanel event.
		CustomAlertDialog.displayOnlineTherapyInfoDialog(this);
		mixpanel.track("Try Online Therapy Profile");
	}

    @OnClick (R.id.profile_settings_buttonn)
	public void onClick_settings(View v) {
		Intent intent = new Intent(this, ActivitySettings.class);
		startActivity(intent);
	}
	
	@OnClick (R.id.profile_inviteFriends_button)
	public void onClick_invite_friends(View v) {
		Intent sendIntent = new Intent();
		sendIntent.setAction (Intent.ACTION_SEND);
		// The invite text is a string resource formatted with this app's package name, and a
		// chooser lets the user pick the app to send it with.
		sendIntent.putExtra (Intent.EXTRA_TEXT, String.format (getResources().
				getString (R.string.invite_friends_profile), getPackageName ()));
		sendIntent.setType (getString (R.string.intentTextType));
		startActivity (Intent.createChooser(sendIntent,getResources().
				getText (R.string.send_to)));
		Utilities.setSlidingInOut(this);
	}

	/**
	 * The clear-task flags make the login screen the only activity in the new task. finish also
	 * closes this screen right away.
	 */
	void openLoginActivity() {
		Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void showLogOutProgressDialog() {
		// The dialog is created on the UI thread. It cannot be cancelled, and
		// dismissLogOutProgressDialog closes it on the Layer deauthentication or disconnect
		// events.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				authenticateUserProgressDialog = new ProgressDialog(
						ActivityCreateProfile.this,
						R.style.AppCompatProgressDialogStyle);
				authenticateUserProgressDialog.setCancelable(false);
				authenticateUserProgressDialog.setTitle(getResources()
						.getString(R.string.get_user_identity_progress_title));
				authenticateUserProgressDialog.setMessage(getResources()
						.getString(R.string.get_logout_progress_msg));
				authenticateUserProgressDialog.setIndeterminate(true);
				authenticateUserProgressDialog.show();
			}
		});

	}

	private void dismissLogOutProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (authenticateUserProgressDialog != null
						&& authenticateUserProgressDialog.isShowing()) {
					authenticateUserProgressDialog.dismiss();
				}
			}
		});
	}

	// on back: pass the current profile pic on to the news feed and close this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// Only the back key copies the profile picture to the news feed and closes the screen.
		// Other keys go straight to the transition and super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "KEYCODE_BACK");
			if (currentUser != null && currentProfile != null) {
				// reload the logged in user from the global state
				currentUser = ToeGlobalState.getInstance().getLoggedInUser(
						ActivityCreateProfile.this);
				// The user is reloaded from the global state first, and the loaded profile's
				// picture URL is then copied onto it. This lets the news feed show the current
				// picture.
				currentUser.setProfilePicUrl(currentProfile.getPicUrl());
				ActivityUserTabs.updateCurrentUserAndRefreshNewsFeed(currentUser);
			}

			if (indicatorForOpeningFromPushBots.equals ("1")) {

				// The flag is reset before the tabs screen opens, so later back presses do not
				// open it again.
				indicatorForOpeningFromPushBots = "0";
				Intent intent1 = new Intent (this, ActivityUserTabs.class);
				intent1.putExtra ("New_Tab_Position_Info", TabState.Notifications);
				startActivity(intent1);
			}
			finish();
		}
		// This transition runs for every key press, not only back.
		Utilities.setSlidingEnterExit(this);
		return super.onKeyDown(keyCode, event);
	}

	@OnClick (R.id.profile_tap_label)
	public void onClick_update_pic(View v) {
		// Three views start the same picker with the same request code, and onActivityResult
		// handles all of them in one branch.
		Utilities.pickImage(this, EDIT_PROFILE_LOAD_IMG_REQ_CODE);
	}

    @OnClick (R.id.edit_profile_pic)
	public void onClick_update_pic1(View v) {
		Utilities.pickImage(this, EDIT_PROFILE_LOAD_IMG_REQ_CODE);
	}

    @OnClick(R.id.profile_pic_mask)
	public void onClick_update_pic2(View v) {
		Utilities.pickImage(this, EDIT_PROFILE_LOAD_IMG_REQ_CODE);
	}
	
	@OnClick (R.id.btn_send_log)
	public void sendLogToLayer(View v){
		// Sends the Layer SDK's logs using the layerClient field.
		LayerClient.sendLogs (layerClient, this);
	}

	@OnClick (R.id.ambassador_badge)
	public void openAmbassadorDescription(View v) {
		CustomAlertDialog.displayNormalOkWithIconDialog (R.drawable.ambassador_badge_colored,
				R.string.ambassador_badge_description, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: a review added with RESULT_OK restarts this activity with its own intent and
		// passes RESULT_OK on to its caller. The fresh instance then loads updated ratings.
		if (requestCode == PREMIUM_REQUEST_CODE || requestCode == USER_REVIEWS_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, " data: " + data);
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == EDIT_PROFILE_LOAD_IMG_REQ_CODE) {
			try {
				if (resultCode == RESULT_OK && data != null
						&& data.getData() != null) {
					// The URI shows up immediately in the edit view, and it is also stored on
					// currentProfile so editProfile can upload it. imageChanged tells the
					// controller to send the new picture.
					Uri fullPhotoUri = data.getData();
					ImageLoader.getInstance().displayImage(
							fullPhotoUri.toString(), editProfilePic);
					imageChanged = true;
					if (currentProfile != null)
						currentProfile.setSourceFileUri(fullPhotoUri
								.toString());
				} else
					Toast.makeText(this, getString(R.string.pickingNoImageLabel),
							Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				Toast.makeText(this, getString(R.string.SomethingWentWrongLabel),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == USER_POSTS_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				getMyStatistics();
			}
		}
	}

	private void showProgressDialog() {
		// The dialog is built on the UI thread. dismissLoadingDialog closes it when an
		// EditProfileOk or EditProfileError event arrives.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				saveProfileProgressDialog = new ProgressDialog(
						ActivityCreateProfile.this,
						R.style.AppCompatProgressDialogStyle);
				saveProfileProgressDialog.setCancelable(false);
				saveProfileProgressDialog
						.setTitle(getResources().getString(
								R.string.update_profile_progress_title));
				saveProfileProgressDialog.setMessage(getResources().getString(
						R.string.update_profile_progress_msg));
				saveProfileProgressDialog.isIndeterminate();
				saveProfileProgressDialog.show();
			}
		});

	}

	private void dismissLoadingDialog() {
		// Only ever called from the onEvent runnable, so it already runs on the UI thread.
		if (saveProfileProgressDialog != null
				&& saveProfileProgressDialog.isShowing()) {
			saveProfileProgressDialog.dismiss();
		}
	}

	private void editProfileAndFinish() {
		// Reads the edited text before the keyboard is hidden.
		String desc = finalEditDescription.getText().toString();
		hideSoftInput();
		if (currentProfile != null) {
			// Example: empty text is stored as " ". loadProfileData and the edit handler both
			// treat that value as having no description.
			if (desc.length() != 0) {
				currentProfile.setDescription(desc);
				this.descriptionChanged = true;
			} else {
				currentProfile.setDescription(" ");
			}
			// Nothing is sent, and no dialog is shown, when offline or when no profile has loaded.
			// On success the outcome arrives later as an EditProfileOk or EditProfileError event.
			if (toeController.isConnectedToInternet(this)) {
				showProgressDialog();
				toeController.editProfile(currentProfile, imageChanged, currentUser.getAccessToken());
			}
		}
	}

	@Subscribe
	public void onEvent(final ToeEvent busEvent) {
		// Otto may deliver events on any thread, so the handling is posted to the UI thread
		// because it changes views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Profile profile = null;
				switch (busEvent.getType()) {
					case GetProfileOk:
						Log.d(TAG, "GetProfileOk");
						profile = (Profile) busEvent.getData();
						// Event data that is null leaves the previous currentProfile and views
						// unchanged.
						if (profile != null) {
							Log.d(TAG, "Profile User Name: " + profile.getUserName());
							currentProfile = profile;
							loadProfileData();
						}
						break;

					case LayerDeAuthenticatedFailed:
						Log.d(TAG, "event: LayerDeAuthenticatedFailed");
						// Falls back to disconnecting the Layer client when deauthentication
						// fails.
						layerClient.disconnect();
						break;

					case LayerDeAuthenticatedOK:
						Log.d(TAG, "event: LayerDeAuthenticatedOK");
						dismissLogOutProgressDialog();
						openLoginActivity();
						break;

					case LayerDisconnected:
						Log.d(TAG, "LayerDisconnected");
						dismissLogOutProgressDialog();
						openLoginActivity();
						break;

					case EditProfileOk:
						currentUser = ToeGlobalState.getInstance().getLoggedInUser(getApplicationContext());
						// Fetching the profile again makes the read-only views show the saved
						// data, because GetProfileOk calls loadProfileData.
						if (currentUser != null) getProfile(currentUser.getUserName(), currentUser.getAccessToken());
						menu.findItem(R.id.action_save_profile).setVisible(false);
						menu.findItem(R.id.action_edit_profile).setVisible(true);
						editImageFrame.setVisibility(View.GONE);
						imageFrame.setVisibility(View.VISIBLE);
						finalEditDescription.setVisibility(View.GONE);
						profileDescription.setVisibility(View.VISIBLE);
						dismissLoadingDialog();
						Log.d(TAG, "EditProfileOk Edit Profile Activity ");
						Toast.makeText(ActivityCreateProfile.this, R.string.edit_profile_successful, Toast.LENGTH_LONG).show();

						// Example: a user with no earlier picture who picked one gets noOldImage
						// true and imageChanged true, so the event is tracked. Replacing an
						// existing picture is not tracked.
						if (noOldImage && imageChanged) mixpanel.track("Input image in profile");
						if (noOldDescription && descriptionChanged) mixpanel.track("Input content in profile");
						break;

					case EditProfileError:
						dismissLoadingDialog();
						// A ToeException's own message is shown to the user. Any other error, or
						// none, falls back to the generic failure text.
						if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
							CustomAlertDialog.displayNormalOKAlertDialog(R.string.edit_profile_failed_dialog_title,
									busEvent.getException().getMessage(), ActivityCreateProfile.this);
						} else
							CustomAlertDialog.displayNormalOKAlertDialog(R.string.edit_profile_failed_dialog_title,
									R.string.edit_profile_failed_dialog_msg, ActivityCreateProfile.this);
						break;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Sends any queued Mixpanel events before the activity is destroyed.
		mixpanel.flush();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// If no user was logged in at onCreate, the user is looked up again here. The badge
		// refresh below finishes the activity if there is still no user, or no connection.
		if (ActivityCreateProfile.this.currentUser == null) {
			Log.d(TAG, "currentUser == null");
			currentUser = ToeGlobalState.getInstance().getLoggedInUser(this);
		}

		getUserBadgesWithoutDisplay();
	}

	private void checkAmbassadorAndTrack() {
		// The flag is kept in the app's private preferences, so the event is sent once until those
		// preferences are cleared. commit writes it synchronously.
		if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(AMBASSADOR_SENT, false)) {
			mixpanel.track("Ambassador badge");
			SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
			editor.putBoolean(AMBASSADOR_SENT, true);
			editor.commit();
		}
	}
}
