/*
 * Runs the login screen. When the intent carries both a username and a password hash and the
 * device is online, it logs in straight away; otherwise it builds the form. The form checks each
 * field when it loses focus, and on submit it hashes the password with MD5 and takes the same
 * login path. On success the user is stored in the global state and the user activity opens.
 * LoginError bus events show an alert and call populateUI, which is guarded by populatedUI so the
 * layout and listeners are set up only once.
 */
package com.talvimex.projecttoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.event.ToeEvent;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.CustomAlertDialog;
import com.talvimex.projecttoe.util.Utilities;
import com.squareup.otto.Subscribe;

public class ActivityLogin extends ActivityBase {
  private static final String TAG = ActivityLogin.class.getName();
  /**
   * The extra keys are prefixed with the class name; onCreate needs both extras to log in
   * automatically.
   */
  static final String EXTRA_USERNAME = ActivityLogin.class.getName()
      + ".username";
  static final String EXTRA_PASSWORD_MD5 = ActivityLogin.class.getName()
      + ".passwordmd5";

  @BindView(R.id.login_username_edittext)
  EditText loginUserName;

  @BindView(R.id.login_password_edittext)
  EditText loginPassword;

  @BindView(R.id.login_submit_button)
  Button loginButton;

  private MenuItem nextMenuItem;
  private boolean populatedUI = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String username = getIntent().getStringExtra(EXTRA_USERNAME);
    String passwordMD5 = getIntent().getStringExtra(EXTRA_PASSWORD_MD5);
    // With credentials but no connection, the form is shown instead, so login is never reached
    // offline from here.
    if (username != null && passwordMD5 != null
        && toeController.isConnectedToInternet(this)) {
      Log.d(TAG, "credentials found. Logging in automatically.");
      login(username, passwordMD5, false);
    } else {
      populateUI();
    }
    Utilities.checkForUpdates(ActivityLogin.this,
        getString(R.string.activity_login));
  }

  /**
   * Dismisses the progress dialog first because this also runs after a failed login. A repeat call
   * only does that dismissal, since the layout, binding and listeners are set up behind
   * populatedUI.
   */
  private void populateUI() {
    dismissAuthenticateUserProgressDialog();
    if (!populatedUI) {
      setContentView(R.layout.activity_login);
      ButterKnife.bind(this);

      // Runs the check when focus leaves the field, so the error text appears early; the boolean
      // result is ignored here.
      loginUserName
          .setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
              if (!hasFocus && loginUserName != null
                  && loginUserName.getText() != null) {
                isValidUsername();
              }
            }
          });

      loginPassword
          .setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
              if (!hasFocus && loginPassword != null
                  && loginPassword.getText() != null) {
                isValidPassword();
              }
            }
          });

      // The keyboard's Go action clicks the submit button, so it goes through the same debounced
      // handler and doLogin; any other action returns false and is left to default handling.
      loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;
          if (actionId == EditorInfo.IME_ACTION_GO) {
            loginButton.performClick();
            handled = true;
          }
          return handled;
        }
      });

      TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Any edit to either field enables the Next menu item.
        public void afterTextChanged(Editable s) {
          markChanged(true);
        }
      };

      loginUserName.addTextChangedListener(textWatcher);
      loginPassword.addTextChangedListener(textWatcher);
      populatedUI = true;
    }
  }

  /**
   * Spaces are stripped only for the empty test, so all-space input such as "   " gets the
   * not-empty error. The length rule uses the raw text: "ab" fails, while "a b" has length 3 and
   * passes.
   */
  private boolean isValidUsername() {
    String username = loginUserName.getText().toString().replaceAll(" ", "");
    boolean isValidUsername = false;
    if (loginUserName.getText().toString().isEmpty() || username.isEmpty()) {
      loginUserName.setError(getResources().getString(
          R.string.user_name_not_empty_msg));
    } else if (loginUserName.getText().toString().length() < 3) {
      loginUserName.setError(getResources().getString(
          R.string.userName_length));
    } else {
      isValidUsername = true;
      loginUserName.setError(null);
    }
    return isValidUsername;
  }

  /**
   * The password only needs one non-space character; there is no length rule.
   */
  private boolean isValidPassword() {
    String pass = loginPassword.getText().toString().replaceAll(" ", "");
    boolean isValidPassword = true;

    if (loginPassword.getText().toString().isEmpty() || pass.isEmpty()) {
      loginPassword.setError(getResources().getString(
          R.string.password_not__empty_msg));
      isValidPassword = false;
    } else {
      loginPassword.setError(null);
    }
    return isValidPassword;
  }

  @OnClick(R.id.login_submit_button)
  public void onClick_Login(View v) {
    doLogin();
  }

  private void doLogin() {
    // && short-circuits, so while the username is invalid the password is not checked and shows no
    // error.
    if (isValidUsername() && isValidPassword()) {
      final String username = loginUserName.getText().toString();
      final String password = loginPassword.getText().toString();
      loginUserName.setError(null);
      loginPassword.setError(null);
      hideSoftInput();
      // Only the MD5 hash of the password is passed on; true marks a manual login, which is handed
      // to setPushBotsAlias.
      login(username, Utilities.getMD5(password), true);
    }
  }

  @OnClick(R.id.login_join_now_textview)
  public void onClick_JoinNow(View v) {
    Intent intent = new Intent(this, ActivityJoinProjectToe1.class);
    startActivity(intent);
  }

  @OnClick(R.id.login_forgot_password_textview)
  public void onClick_ForgotPassword(View v) {
    Intent intent = new Intent(this, ActivityForgotPassword.class);
    startActivity(intent);
  }

  /**
   * The argument is not read: any call enables the item. Before the menu exists nextMenuItem is
   * null and the call does nothing.
   */
  public void markChanged(boolean isChanged) {
    if (nextMenuItem != null) {
      nextMenuItem.setEnabled(true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_activity_login, menu);
    // The first item of the inflated menu is taken as the Next item and stays disabled until a
    // field changes.
    nextMenuItem = menu.getItem(0);
    nextMenuItem.setEnabled(false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    // The Next item runs the same validation and login as the submit button.
    if (id == R.id.action_go_next) {
      doLogin();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Offline, nothing happens: no dialog and no request. On success, a null user does nothing; a
   * failed task skips the continuation, because onSuccess runs it only for a successful task.
   */
  private void login(final String username, final String passwordMD5, final boolean loginForFirstTime) {
    if (toeController.isConnectedToInternet(this)) {
      serialNo = Utilities.getSerialOfDevice(this);
      showAuthenticateUserProgressDialog(this);
      toeController.login(username, passwordMD5, serialNo).onSuccess(new Continuation<ToeUser, Void>() {
        @Override
        public Void then(Task<ToeUser> task) throws Exception {
          ToeUser user = task.getResult();
          if (user != null) {
            Log.d(TAG, "UserName: " + user.getUserName());
            ToeGlobalState.getInstance().setLoggedInUser(user);
            setPushBotsAlias(loginForFirstTime);
            // The optional "nextIntent" extra (null when absent) is handed to openUserActivity.
            Intent nextIntent = getIntent().getParcelableExtra("nextIntent");
            openUserActivity(false, nextIntent);
          }
          return null;
        }
      });
    }
  }

  @Subscribe
  public void onEvent(final ToeEvent busEvent) {
    // The work is posted with runOnUiThread so the dialogs and view setup run on the UI thread,
    // whatever thread delivers the event.
    runOnUiThread(new Runnable() {
      public void run() {
        switch (busEvent.getType()) {
          case LoginOk:
            Log.d(TAG, "event: LoginOk");
            break;
          case LoginError:
            // A ToeException's own message is shown; any other exception, or none, gets the
            // generic message.
            if (busEvent.getException() != null && busEvent.getException() instanceof ToeException) {
              CustomAlertDialog.displayNormalOKAlertDialog(R.string.login_error_dialog_title,
              busEvent.getException().getMessage(), ActivityLogin.this);
            } else {
              CustomAlertDialog.displayNormalOKAlertDialog(R.string.login_error_dialog_title,
              R.string.login_error_dialog_msg, ActivityLogin.this);
            }
            // On the automatic login path this builds the form for the first time, so a failed
            // auto-login falls back to manual entry.
            populateUI();
            break;
          default:
            break;
        }
      }
    });
  }
}
