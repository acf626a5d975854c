/*
 * Shows pending requests to join one network in a RecyclerView and lets the logged-in user accept
 * or deny each one. Each tap checks connectivity, disables the tapped button, shows a
 * non-cancelable progress dialog and calls the controller with the current user's name and token,
 * the network id and the requester's name. The resulting Bolts task is continued on the UI thread,
 * where success removes the row and notifies the RecyclerView, failure shows the error in a toast,
 * and both paths close the dialog and re-enable the button. Tapping a picture opens a chat or
 * profile through Utilities.
 */
package com.talvimex.projecttoe.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeGlobalState;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PendingRequestsAdapter extends RecyclerView.Adapter<PendingRequestsAdapter.PendingRequestViewHolder> {

    private static final String TAG = PendingRequestsAdapter.class.getName();

    private Context context;
    public IToeController toeController;
    public LayerClient layerClient;
    /**
     * Identifies the network whose requests are listed; it is sent with every accept and deny
     * call.
     */
    private String networkId;

    private List<NetworkUser> pendingRequestsList;

    /**
     * Each show method builds a new dialog into its field, and the matching dismiss method closes
     * whatever that field holds.
     */
    ProgressDialog AcceptPendingRequestProgressDialog;
    ProgressDialog DenyPendingRequestProgressDialog;

    ToeUser currentUser;


    public PendingRequestsAdapter(IToeController toeController, Context context, LayerClient layerClient, String networkId) {
        this.toeController = toeController;
        this.context = context;
        this.layerClient = layerClient;
        this.networkId = networkId;
        this.currentUser = ToeGlobalState.getInstance().getLoggedInUser(context);
    }

    /**
     * Stores the given list itself, not a copy, and does not notify the RecyclerView.
     */
    public void setPendingRequestsList(List<NetworkUser> PendingRequestsList, String userName, String accessToken) {
        this.pendingRequestsList = PendingRequestsList;
    }

    /**
     * Adds further entries at the end, or adopts the given list if none is held yet.
     */
    public void appendMorePendingRequests(List<NetworkUser> PendingRequests, String userName, String accessToken) {
        if (pendingRequestsList != null) {
            pendingRequestsList.addAll(PendingRequests);

        } else {
            pendingRequestsList = PendingRequests;
        }

    }

    /**
     * Puts new requests at the front in their given order: held [A,B] with new [C,D] becomes
     * [C,D,A,B]. The caller must notify the RecyclerView afterwards.
     */
    public void addNewPendingRequests(List<NetworkUser> PendingRequests, String userName, String accessToken) {
        if (pendingRequestsList != null) {
            pendingRequestsList.addAll(0, PendingRequests);

        } else {
            pendingRequestsList = PendingRequests;
        }

    }

    /**
     * Returns the live list, so removals made by the accept and deny callbacks are seen by anyone
     * holding it.
     */
    public List<NetworkUser> getPendingRequestsList() {
        return pendingRequestsList;
    }


    /**
     * Non-cancelable, so the back key does not close it while the request runs; it stays open
     * until dismissAcceptRequestLoadingDialog is called.
     */
    private void showAcceptRequestProgressDialog() {
        AcceptPendingRequestProgressDialog = new ProgressDialog(context, R.style.AppCompatProgressDialogStyle);
        AcceptPendingRequestProgressDialog.setCancelable(false);
        AcceptPendingRequestProgressDialog.setTitle(context.getResources().getString(R.string.update_profile_progress_title));
        AcceptPendingRequestProgressDialog.setMessage(context.getResources().getString(R.string.accept_pending_request_progress_msg));
        AcceptPendingRequestProgressDialog.isIndeterminate();
        AcceptPendingRequestProgressDialog.show();
    }

    /**
     * Does nothing when no dialog was built or it is already closed, so the callback can call it
     * after either outcome.
     */
    private void dismissAcceptRequestLoadingDialog() {

        if (AcceptPendingRequestProgressDialog != null && AcceptPendingRequestProgressDialog.isShowing()) {
            AcceptPendingRequestProgressDialog.dismiss();
            Log.d(TAG, "in dismiss");
        }
    }

    /**
     * Same setup as the accept dialog, only with the deny message; closed by
     * dismissDenyRequestLoadingDialog.
     */
    private void showDenyRequestProgressDialog() {
        DenyPendingRequestProgressDialog = new ProgressDialog(context, R.style.AppCompatProgressDialogStyle);
        DenyPendingRequestProgressDialog.setCancelable(false);
        DenyPendingRequestProgressDialog.setTitle(context.getResources().getString(R.string.update_profile_progress_title));
        DenyPendingRequestProgressDialog.setMessage(context.getResources().getString(R.string.deny_pending_request_progress_msg));
        DenyPendingRequestProgressDialog.isIndeterminate();
        DenyPendingRequestProgressDialog.show();
    }

    private void dismissDenyRequestLoadingDialog() {

        if (DenyPendingRequestProgressDialog != null && DenyPendingRequestProgressDialog.isShowing()) {
            DenyPendingRequestProgressDialog.dismiss();
        }
    }




    @Override
    public PendingRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pending_request_layout, null);
        PendingRequestViewHolder viewHolder = new PendingRequestViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PendingRequestViewHolder viewHolder, final int position) {

        if (pendingRequestsList != null && pendingRequestsList.size() > 0) {

            viewHolder.pending_user_name.setText(pendingRequestsList.get(position).getUserName());

            // Null and empty picture names fall back to the fixed local drawable just like the
            // default name; any other name p.jpg loads SERVER_URL_IMAGE + "250x250_p.jpg".
            if (pendingRequestsList.get(position).getProfilePic() != null &&
                    !pendingRequestsList.get(position).getProfilePic().isEmpty() &&
                    !pendingRequestsList.get(position).getProfilePic().equalsIgnoreCase(context.getString(R.string.default_profile_pic_name))) {

                String imgURL = String.format("%s%s%s",
                        ConfigSettings.SERVER_URL_IMAGE, "250x250_", pendingRequestsList.get(position).getProfilePic());

                ImageLoader.getInstance().displayImage(imgURL, viewHolder.pendingRequestProfPic);
            } else {
                ImageLoader.getInstance().displayImage("drawable://2130837694", viewHolder.pendingRequestProfPic);
            }

            viewHolder.acceptPendingRequest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "in accepting request!");
                    Log.d(TAG, "position" + position);

                    // Without a connection the click does nothing further here. Disabling the
                    // button first keeps repeated taps from sending the same request again while
                    // one is in flight.
                    if (toeController.isConnectedToInternet(context)) {
                        viewHolder.acceptPendingRequest.setEnabled(false);
                        showAcceptRequestProgressDialog();
                        // The current user's name is passed twice, followed by the network id and
                        // the name of the requester in this row.
                        toeController.acceptPendingRequest(currentUser.getUserName(),
                                currentUser.getAccessToken(), currentUser.getUserName(),
                                networkId, pendingRequestsList.get(position).getUserName()).continueWith(new Continuation<Void, Void>() {
                            // Runs on the UI thread because of Task.UI_THREAD_EXECUTOR, which the
                            // adapter notifications, the toast and the button change all need.
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                if (!task.isFaulted()) {
                                    Log.d(TAG, "in accepting request success!");
                                    // Removes by the position kept from this bind: for [A,B,C],
                                    // accepting B at 1 leaves [A,C], then notifyItemRemoved
                                    // animates it and notifyDataSetChanged redraws every row.
                                    getPendingRequestsList().remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();

                                } else {
                                    // On failure the list is left as it was, so the row stays and
                                    // the request can be tried again.
                                    Toast.makeText(context, task.getError().getMessage(), Toast.LENGTH_LONG).show();
                                }
                                dismissAcceptRequestLoadingDialog();
                                viewHolder.acceptPendingRequest.setEnabled(true);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            });

            viewHolder.removePendingRequest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "in denying friend!");
                    Log.d(TAG, "position" + position);
                    // Same steps as accepting, but through denyPendingRequest with the deny
                    // dialog; success removes the row and failure shows the error and keeps it.
                    if (toeController.isConnectedToInternet(context)) {
                        viewHolder.removePendingRequest.setEnabled(false);
                        showDenyRequestProgressDialog();
                        toeController.denyPendingRequest(currentUser.getUserName(),
                                currentUser.getAccessToken(), currentUser.getUserName(),
                                networkId, pendingRequestsList.get(position).getUserName()).continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                if (!task.isFaulted()) {
                                    Log.d(TAG, "position inside" + position);
                                    getPendingRequestsList().remove(position);
                                    Log.d(TAG, "size" + getPendingRequestsList().size());
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();

                                } else {
                                    Toast.makeText(context, task.getError().getMessage(), Toast.LENGTH_LONG).show();
                                }
                                dismissDenyRequestLoadingDialog();
                                viewHolder.removePendingRequest.setEnabled(true);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            });

        }

        // Set outside the list check; at tap time it reads the list at the position from this bind
        // and opens a chat or the profile for that user.
        viewHolder.pendingRequestProfPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "(imgViewProfilePic setOnClickListener " + getPendingRequestsList().get(position).getUserName());

                Utilities.openChatOrUserProfile(context, toeController, layerClient,
                        getPendingRequestsList().get(position).getUserName());

                Log.d(TAG, "check relation with  " + getPendingRequestsList().get(position).getUserName());


            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows while no list is held.
        return (null == pendingRequestsList ? 0 : pendingRequestsList.size());
    }


    /**
     * Holds the row's picture, name and two buttons, looked up by id once when the row is created.
     */
    public static class PendingRequestViewHolder extends RecyclerView.ViewHolder {

        public ImageView pendingRequestProfPic;
        public TextView pending_user_name;
        public Button removePendingRequest;
        public Button acceptPendingRequest;

        public PendingRequestViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            pendingRequestProfPic = (ImageView) itemLayoutView.findViewById(R.id.pending_profilePic);
            pending_user_name = (TextView) itemLayoutView.findViewById(R.id.pending_userName);
            removePendingRequest = (Button) itemLayoutView.findViewById(R.id.remove_pending_request_bttn);
            acceptPendingRequest = (Button) itemLayoutView.findViewById(R.id.add_pending_bttn);

        }
    }
}
