/*
 * Static helpers that build and show the app's dialogs. Some are AppCompat alert dialogs in one
 * shared style; others are plain Dialogs filled from layout resources that wire up their own
 * buttons. The methods share no state: each builds a fresh dialog from its arguments and shows it
 * at once. The confirm-style methods return a bolts Task that the button handlers complete, so
 * callers chain on that Task instead of passing listeners. The remaining methods act directly in
 * their handlers: they finish or navigate the activity, fill a TextView, open a follow-up dialog
 * or start another activity.
 */
package com.talvimex.projecttoe.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.activity.ActivityShowBadges;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.messenger.ActivityVideoCall;

public class CustomAlertDialog {

    public final static String TAG = CustomAlertDialog.class.getName();

    /**
     * Shows a one-button notice whose OK only closes it, and nothing is reported back to the
     * caller. The dialog stays cancelable, so back or a tap outside also closes it.
     */
    public static void displayNormalOKAlertDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same as the String overload, except the title is a string resource id resolved through the
     * context's resources before it is set.
     */
    public static void displayNormalOKAlertDialog(int title, String message, Context context) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getResources().getString(title))
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Both title and message are resource ids here, each looked up with getString, so an unknown
     * id throws Resources.NotFoundException while the dialog is being built.
     */
    public static void displayNormalOKAlertDialog(int title, int message, Context context) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getResources().getString(title))
                .setMessage(context.getResources().getString(message))
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Not cancelable, so back and outside taps do nothing and OK is the only way out. OK closes
     * the dialog and ends the given activity.
     */
    public static void displayOKAlertCloseMe(int title, int message, final Activity activity) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        activity.finish();
                        Utilities.setSlidingEnterExit(activity);
                    }
                })
                .show();
    }

    /**
     * Asks whether to leave a screen with unsaved changes. Yes leaves either through NavUtils
     * up-navigation or through finish(), chosen by navigateUpFromSameTask. No only closes the
     * dialog, keeping the user and their edits on the screen.
     */
    public static void displayUnsavedChangesDialog(int title, String message, Context appContext, final boolean navigateUpFromSameTask, final Activity activity) {
        AlertDialog alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the dialog is confirmed, try navigating up
                        if (navigateUpFromSameTask) {
                            // Up-navigation relies on a parent activity declared for this
                            // activity; NavUtils returns to that parent.
                            NavUtils.navigateUpFromSameTask(activity);
                        } else {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the user cancels, dismiss the dialog
                        dialog.dismiss();
                    }
                })
                .create();
        alert.show();
    }

    /**
     * Lets the user type multi-line text into an EditText inflated from a layout and, on OK,
     * copies it into targetTextView. Cancel leaves the target as it was. The title string doubles
     * as the field's hint.
     */
    public static void showMultilineTextDialog (LayoutInflater inflater, String title, int limit, Activity activity, final TextView targetTextView) {

        // Inflated with no parent so the EditText becomes the dialog's whole custom view. The cast
        // requires the layout's root element to be an EditText, otherwise a ClassCastException is
        // thrown.
        final EditText input = (EditText) inflater.inflate(R.layout.multi_line_dialog_input, null, false);
        input.setHint(title);
        InputFilter[] filters = new InputFilter[1];
        // LengthFilter caps the text at limit characters for typed and pasted input alike; with
        // limit 3, typing abcd keeps abc.
        filters[0] = new InputFilter.LengthFilter(limit);

        input.setFilters(filters);
        // Uses the framework android.app.AlertDialog builder rather than the support one used
        // elsewhere, with the same style resource.
        new android.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Reads the field at the moment OK is pressed, so the target receives
                        // whatever the field holds then.
                        targetTextView.setText(input.getText());
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns a Task that completes with true for Yes and false for No. The dialog is cancelable,
     * so if the user presses back or taps outside, neither handler runs and the Task never
     * completes.
     */
    public static Task<Boolean> displayConfirmDialog(final int title, final int message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "OK");
                        dialog.cancel();
                        // A dialog closes after any button press, so at most one of the two
                        // handlers sets the result.
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tcs.setResult(false);
                    }
                })
                .show();
        // Returned right away while the dialog is still on screen; the result arrives later from
        // the click handler on the UI thread.
        return tcs.getTask();
    }

    /**
     * Same Yes/No contract as displayConfirmDialog, but not cancelable. Back and outside taps are
     * ignored, so the Task always ends with one of the two button results.
     */
    public static Task<Boolean> displayConfirmDialogNotClosing(final int title, final int message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "OK");
                        dialog.cancel();
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tcs.setResult(false);
                    }
                })
                .setCancelable(false)
                .show();
        return tcs.getTask();
    }

    /**
     * String-title variant of the Yes/No confirm. It is cancelable, so backing out leaves the Task
     * incomplete as in displayConfirmDialog. The No label comes from dialog_no rather than
     * alert_dialog_no.
     */
    public static Task<Boolean> displayYesOrNoDialog(final String title, final String message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "OK");
                        dialog.cancel();
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tcs.setResult(false);
                    }
                })
                .show();
        return tcs.getTask();
    }

    /**
     * Shows items as a tappable list and completes the Task with the zero-based index of the
     * tapped item; for items Edit, Delete, Share, a tap on Delete yields 1. No buttons are added,
     * and closing it with back leaves the Task incomplete.
     */
    public static Task<Integer> displayOptionsDialog(final String title, CharSequence[] items, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        tcs.setResult(which);
                    }
                })
                .show();
        return tcs.getTask();
    }

    /**
     * Yes/No dialog with a resource title and a plain string message; Yes gives true and No gives
     * false. It stays cancelable, so a back press leaves the Task pending.
     */
    public static Task<Boolean> displayForceUpdateDialog(final int title, final String message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "OK");
                        dialog.cancel();
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tcs.setResult(false);
                    }
                })
                .show();
        return tcs.getTask();
    }

    /**
     * Shows a titleless Dialog from a layout with an image on top, a message below and one button
     * that only closes it. The layout must contain the img_title, dialog_msg and ok_bttn views;
     * otherwise findViewById returns null and the following setter calls throw.
     */
    public static void displayNormalOkWithIconDialog(int imgId, int message, Context context) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.badge_dialog_layout);

        ImageView imgTitleDialog = (ImageView) dialog.findViewById(R.id.img_title);
        TextView msgDialog = (TextView) dialog.findViewById(R.id.dialog_msg);

        imgTitleDialog.setImageResource(imgId);
        msgDialog.setText(message);

        Button cancelButton = (Button) dialog.findViewById(R.id.ok_bttn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Badge dialog that adds request buttons to the icon-and-message layout. canObtainAmbassador
     * and badgeStatus decide which request button is visible and what a tap on it does. The orange
     * button can start a badge request through Utilities.requestAmbassadorBadge and report the
     * outcome in a second dialog.
     */
    public static void displayAmbassadorIconDialog(int imgId, int message, final int badgeStatus, final boolean canObtainAmbassador, final IToeController toeController, final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ambassador_badge_dialog_layout);

        ImageView imgTitleDialog = (ImageView) dialog.findViewById(R.id.img_title);
        TextView msgDialog = (TextView) dialog.findViewById(R.id.dialog_msg);

        imgTitleDialog.setImageResource(imgId);
        msgDialog.setText(message);

        Button cancelButton = (Button) dialog.findViewById(R.id.ok_bttn);
        Button requestBadgeGrayButton = (Button) dialog.findViewById(R.id.request_badge_gray_bttn);
        Button requestBadgeOrangeButton = (Button) dialog.findViewById(R.id.request_badge_orange_bttn);

        // If canObtainAmbassador is false, only the gray button shows. If it is true with status 0
        // or 1, only the orange one shows. If it is true with any other status, both buttons keep
        // the visibility the layout declares. Since the first branch catches false, the
        // badgeStatus == 1 test is only reached when canObtainAmbassador is true.
        if (!canObtainAmbassador) {
            requestBadgeOrangeButton.setVisibility(View.GONE);
            requestBadgeGrayButton.setVisibility(View.VISIBLE);
        } else if (badgeStatus == 0 && canObtainAmbassador || badgeStatus == 1) {
            requestBadgeOrangeButton.setVisibility(View.VISIBLE);
            requestBadgeGrayButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The gray button closes this dialog and only explains, in a follow-up dialog, that the
        // badge cannot be requested.
        requestBadgeGrayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                displayNormalOKAlertDialog(R.string.request_badge, R.string.not_able_to_request_ambassador_badge, context);
            }
        });

        requestBadgeOrangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Status 0 with eligibility sends the request, and status 1 shows a pending note
                // instead. Any other status does nothing beyond closing the dialog.
                if (badgeStatus == 0 && canObtainAmbassador) {
                    // The continuation runs on the UI thread executor so it is allowed to create a
                    // dialog. A faulted task or a false result shows nothing.
                    Utilities.requestAmbassadorBadge(context, toeController).continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (!task.isFaulted()) {
                                if (task.getResult()) {
                                    displayNormalOKAlertDialog(R.string.request_badge, R.string.ambassador_badge_requested, context);
                                    // Writes 1 into the shared static
                                    // ActivityShowBadges.badgeStatus; the badgeStatus captured by
                                    // this dialog keeps the value it was passed.
                                    ActivityShowBadges.badgeStatus = 1;
                                }
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

                } else if (badgeStatus == 1) {
                    displayNormalOKAlertDialog(R.string.request_badge, R.string.ambassador_badge_pending, context);
                }
            }
        });

        dialog.show();
    }

    /**
     * Titleless dialog offering video and audio call buttons. Each button closes the dialog and
     * starts ActivityVideoCall, passing the friend's name under the friendName extra.
     */
    public static void displayCallOptionsDialog(final Activity activity, final String friendName) {
        // We want to present call button
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_options_layout);

        final ImageButton videoCallIB = (ImageButton) dialog.findViewById(R.id.call_video);
        final ImageButton audioCallIB = (ImageButton) dialog.findViewById(R.id.call_audio);

        videoCallIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Start call activity
                Intent intent = new Intent(activity, ActivityVideoCall.class);
                intent.putExtra("friendName", friendName);
                activity.startActivity(intent);
            }
        });

        audioCallIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Start call activity
                Intent intent = new Intent(activity, ActivityVideoCall.class);
                intent.putExtra("friendName", friendName);
                activity.startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Builds and shows an incoming conversation invite with caller-supplied Accept and Reject
     * listeners, and returns the dialog so the caller keeps a handle on it. It is not cancelable,
     * so only the two buttons close it.
     */
    public static AlertDialog createInviteDialog(String caller, DialogInterface.OnClickListener acceptClickListener,
                                                 DialogInterface.OnClickListener rejectClickListener, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(R.string.conversation_invite_received);
        builder.setIcon(R.drawable.ic_call_black_24dp);
        // The caller's name is put in front of a fixed English sentence rather than a string
        // resource; caller user42 gives user42 Conversation invite received.
        builder.setMessage(caller + " Conversation invite received");
        builder.setPositiveButton(R.string.accept, acceptClickListener);
        builder.setNegativeButton(R.string.reject, rejectClickListener);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        // The window type and flags are set after create() and before show(), when the window
        // exists but is not yet added. TYPE_SYSTEM_ERROR lets the dialog sit above other apps and
        // needs the SYSTEM_ALERT_WINDOW permission. The three flags let it show over the lock
        // screen, dismiss a non-secure keyguard and turn the screen on.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        alert.show();
        return alert;
    }

    /**
     * Non-cancelable premium prompt: Learn more completes the Task with true and No with false, so
     * the Task always completes exactly once.
     */
    public static Task<Boolean> displayInfoDialogToUpgradeToPremium(final int title, final int message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "OK");
                        dialog.cancel();
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        tcs.setResult(false);
                    }
                })
                .setCancelable(false)
                .show();
        return tcs.getTask();
    }

    /**
     * Same contract as displayInfoDialogToUpgradeToPremium, with an Upgrade button producing true.
     */
    public static Task<Boolean> displayInfoDialogUpgradeGroupToPremium(final int title, final int message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "OK");
                        dialog.cancel();
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        tcs.setResult(false);
                    }
                })
                .setCancelable(false)
                .show();
        return tcs.getTask();
    }

    /**
     * Titleless info dialog from a layout whose heading is made bold in code. No thanks only
     * closes it. Try it closes it and opens a fixed web address through an ACTION_VIEW intent,
     * which the system hands to an app able to view links.
     */
    public static void displayOnlineTherapyInfoDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.online_therapy_dialog_layout);

        TextView whyOnlineTherapyInfo = (TextView) dialog.findViewById(R.id.why_online_therapy_tv);
        // A null base typeface with BOLD gives the default font in bold, replacing whatever face
        // the layout set.
        whyOnlineTherapyInfo.setTypeface(null, Typeface.BOLD);

        Button cancelBtn = (Button) dialog.findViewById(R.id.therapy_no_thanks_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button therapyTryItBtn = (Button) dialog.findViewById(R.id.therapy_try_it_btn);
        therapyTryItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // startActivity throws ActivityNotFoundException when no installed app can view
                // the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://betterhelp.go2cloud.org/SH8"));
                activity.startActivity(browserIntent);
            }
        });

        dialog.show();
    }

    /**
     * Titleless dialog inviting the user to share the group. Share closes it and opens the system
     * chooser with a plain-text message built from a string template.
     */
    public static void displayWant500ForGroupInfoDialog(final Activity activity, final String groupName) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.want_500_dialog_layout);

        TextView whyOnlineTherapyInfo = (TextView) dialog.findViewById(R.id.win_500_tv);
        whyOnlineTherapyInfo.setTypeface(null, Typeface.BOLD);

        Button cancelBtn = (Button) dialog.findViewById(R.id.win_500_no_thanks_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button therapyTryItBtn = (Button) dialog.findViewById(R.id.win_500_share_btn);
        therapyTryItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The template receives two arguments in order, the group name first and the app's
                // package name second.
                String shareStatement = String.format(activity.getResources().getString(R.string.share_group_template_helper), groupName, activity.getPackageName());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareStatement);
                sendIntent.setType("text/plain");
                // createChooser makes the system show the app picker with the send_to text as its
                // title, instead of going straight to a default app.
                activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.send_to)));
                Utilities.setSlidingInOut(activity);
            }
        });

        dialog.show();
    }

    /**
     * AlertDialog form of the share prompt. It is non-cancelable; Share completes the Task with
     * true and No with false, and the sharing itself is left to whatever the caller chains on the
     * Task.
     */
    public static Task<Boolean> displayWant500ForGroupInfoDialogNotClosing(final int title, final int message, Context context) {
        final Task.TaskCompletionSource tcs = Task.create();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.win_500_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "Share");
                        dialog.cancel();
                        tcs.setResult(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tcs.setResult(false);
                    }
                })
                .setCancelable(false)
                .show();
        return tcs.getTask();
    }

    /**
     * Same structure as displayOnlineTherapyInfoDialog, with its own layout ids and a different
     * fixed link behind Try it.
     */
    public static void displayRelationshipAdvisorInfoDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.relationship_advisor_dialog_layout);

        TextView whyOnlineTherapyInfo = (TextView) dialog.findViewById(R.id.relationship_advice_title);
        whyOnlineTherapyInfo.setTypeface(null, Typeface.BOLD);

        Button cancelBtn = (Button) dialog.findViewById(R.id.advisor_no_thanks_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button therapyTryItBtn = (Button) dialog.findViewById(R.id.advisor_try_it_btn);
        therapyTryItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/pUF4Ex"));
                activity.startActivity(browserIntent);
            }
        });

        dialog.show();
    }
}
