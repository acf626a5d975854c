/*
 * Hosts the tutorial pager with its page indicator and two buttons. Join now opens the first join
 * screen and records a Mixpanel event; sign in opens login. Sign in does nothing while offline;
 * with a saved username and password hash it passes them to login, and otherwise login opens
 * without extras. onDestroy flushes queued Mixpanel events before teardown.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.adapter.TutorialFragmentAdapter;
import com.talvimex.projecttoe.util.Utilities;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class ActivityTutorials extends ActivityBase {

  private static final String TAG = ActivityTutorials.class.getName();
  @BindView(R.id.tutorial_join_now_button)
  Button joinNowButton;
  TutorialFragmentAdapter mAdapter;
  ViewPager mPager;
  PageIndicator mIndicator;
  @BindView(R.id.tutorial_signin_button)
  Button signInButton;
  private MixpanelAPI mixpanel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tutorials);
    ButterKnife.bind(this);

    mAdapter = new TutorialFragmentAdapter(getApplicationContext(),
        getSupportFragmentManager());
    mPager = (ViewPager) findViewById(R.id.pager);
    mPager.setAdapter(mAdapter);
    mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    // setViewPager needs the pager to have its adapter already, so the adapter is set first.
    mIndicator.setViewPager(mPager);

    // Both faces load from the app's assets: the semibold one goes on the join button and the
    // regular one on sign in.
    Typeface titleFont = Typeface.createFromAsset(getAssets(), "Cabin-SemiBold.otf");
    Typeface othersFont = Typeface.createFromAsset(getAssets(), "Cabin-Regular.otf");
    joinNowButton.setTypeface(titleFont);
    signInButton.setTypeface(othersFont);
    mixpanel = MixpanelAPI.getInstance(this.getApplication(), "YOUR_MIXPANEL_TOKEN");
  }

  @OnClick(R.id.tutorial_join_now_button)
  public void onClick_JoinNow(View view) {
    Intent intent = new Intent(ActivityTutorials.this, ActivityJoinProjectToe1.class);
    startActivity(intent);
    mixpanel.track("Join now tapped");
  }

  @OnClick(R.id.tutorial_signin_button)
  public void onClick_SignIn(View view) {
    checkSessionState();
  }

  private void startActivityLogin() {
    Intent intent = new Intent(this, ActivityLogin.class);
    startActivity(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void checkSessionState() {
    // While offline the tap is ignored and no message is shown.
    if (toeController.isConnectedToInternet(this)) {
      String username = Utilities.getSavedUserName();
      String passwordMD5 = Utilities.getSavedUserPassword();
      if (Utilities.isNullOrEmpty(username) ||
          Utilities.isNullOrEmpty(passwordMD5)) {
        startActivityLogin();
      } else {
        Intent intent = new Intent(this, ActivityLogin.class);
        intent.putExtra(ActivityLogin.EXTRA_USERNAME, username);
        intent.putExtra(ActivityLogin.EXTRA_PASSWORD_MD5, passwordMD5);
        startActivity(intent);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Sends queued events before the activity goes away.
    mixpanel.flush();
    super.onDestroy();
    // Binds a fresh set of views and immediately unbinds it, which clears both button fields and
    // removes their click listeners.
    ButterKnife.bind(this).unbind();
  }
}
