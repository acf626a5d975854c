package com.talvimex.projecttoe.server;

import android.util.Log;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

// Background tasks that call the server's user, friend, network, review and alert endpoints
// and turn the responses into model objects.
public class ServerApiProvider implements ICloudProvider {

    private static final String TAG = ServerApiProvider.class.getName();

    /**
     * Fetches one page of the profile owner's friends, paged by limit and start. Each friend
     * carries the reply's status_id as its friendship status. An empty page gives an empty list.
     */
    @Override
    public Task<List<NetworkUser>> getProfileOwnerFriendsInBackground(final String limit, final int start, final String username, final String accessToken,
                                                                     final String profileOwnerUsername) {

        // An exception thrown inside call() faults the returned Task instead of reaching the
        // caller directly. Read it from the task's error once the task completes.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                // The endpoint name is appended directly to the base URL, so the base must already
                // end where a path segment can follow.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "list_user_friends_with_relations");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("limit", limit);
                params.put("start", String.valueOf(start));
                params.put("username", username);
                params.put("friend_username", profileOwnerUsername);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);


                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jUserFriendsArray = jResult.getJSONArray("users");
                    // An empty "users" array still gives an empty list on success, never null,
                    // unlike the support-group call.
                    List<NetworkUser> networkFriendsMemberList = null;
                    if(jUserFriendsArray != null && jUserFriendsArray.length() > 0){
                        networkFriendsMemberList = new ArrayList<NetworkUser>();

                        for(int i = 0; i < jUserFriendsArray.length(); i++){
                            JSONObject jNetworkUser = jUserFriendsArray.getJSONObject(i);
                            if(jNetworkUser != null){
                                NetworkUser friend = new NetworkUser();
                                friend.setUserName(jNetworkUser.getString("username"));
                                friend.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                friend.setId(jNetworkUser.getString("id"));
                                // Flags arrive as integers. Only 1 maps to true and any other
                                // number maps to false. A missing key throws JSONException.
                                friend.setIsFlagged(jNetworkUser.getInt("is_flagged") == 1 ? true : false);
                                friend.setFriendshipStatus(jNetworkUser.getInt("status_id"));
                                networkFriendsMemberList.add(friend);
                            }
                        }
                        Log.d(TAG, "size" + networkFriendsMemberList.size());

                    }else{
                        Log.d(TAG, "No users to display");
                        networkFriendsMemberList = new ArrayList<NetworkUser>();
                    }
                    return networkFriendsMemberList;

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    // A non-200 reply with no body becomes a generic server error.
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }


        });
    }

    /**
     * Loads the profile owner's support groups, turning 0/1 flags into booleans and numeric
     * strings into counts and ratings.
     */
    @Override
    public Task<List<Network>> getProfileOwnerSupportNetworksInBackground(final String userName, final String profileOwnerUserName, final String accessToken) {

        return Task.callInBackground(new Callable<List<Network>>() {
            @Override
            public List<Network> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "get_user_support_groups");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("profile_owner_username", profileOwnerUserName);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                // This stays null when "support_groups" is empty, so a successful call can return
                // null instead of an empty list. Callers must check for null.
                List<Network> profileOwnerSupportNetworks = null;

                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");


                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jNetworksArray = jResult.getJSONArray("support_groups");

                    if(jNetworksArray != null && jNetworksArray.length() > 0){
                        profileOwnerSupportNetworks = new ArrayList<Network>();

                        for(int i = 0; i < jNetworksArray.length(); i++){
                            JSONObject jNetworkObject = jNetworksArray.getJSONObject(i);
                            if(jNetworkObject != null){
                                Network n = new Network();
                                n.setNetworkId(jNetworkObject.getString("id"));
                                n.setIsPrivate(jNetworkObject.getInt("is_private") == 1 ? true : false);
                                n.setIsPremium(jNetworkObject.getInt("is_premium") == 1 ? true : false);
                                n.setIsJoined(jNetworkObject.getInt("is_joined") == 1 ? true : false);
                                n.setIsPending(jNetworkObject.getInt("is_pending") == 1 ? true : false);
                                n.setIsBlocked(jNetworkObject.getInt("is_blocked") == 1 ? true : false);
                                n.setIsAdmin(jNetworkObject.getInt("is_admin") == 1 ? true : false);
                                n.setImage(jNetworkObject.getString("image"));
                                // The display name gets a leading "#", so "runners" becomes
                                // "#runners".
                                n.setName("#" + jNetworkObject.getString("name"));
                                if(jNetworkObject.getString("num_of_reviews") != null)
                                    n.setNoOfReviews(Integer.parseInt(jNetworkObject.getString("num_of_reviews")));

                                if(jNetworkObject.getString("avg_rating") != null)
                                    n.setAvgRating(Float.parseFloat(jNetworkObject.getString("avg_rating")));

                                if(jNetworkObject.getString("num_users") != null) {
                                    // Integer.parseInt throws NumberFormatException on text such
                                    // as "3.0" or "", and that fails the whole task.
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));

                                    // Only counts of one or more set the label. For example, 3
                                    // gives "3 People" and 1 gives "1 Person". A count of 0 or
                                    // less leaves the network's user label unset.
                                    if (networkNumUsers > 1) {
                                        n.setNumUsers( networkNumUsers + " People");
                                    } else if(networkNumUsers == 1) {
                                        n.setNumUsers(networkNumUsers + " Person");
                                    }
                                }

                                profileOwnerSupportNetworks.add(n);
                            }
                        }

                    }

                } else if (content.length() > 0) {
                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return profileOwnerSupportNetworks;
            }


        });
    }

    /**
     * Asks the server to refresh the user's tags. Success is any 200 reply, and nothing is
     * returned.
     */
    @Override
    public Task<Void> updateUserTagsInBackground(final String userName, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                Log.d(TAG, "updateUserTagsInBackground method");

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "update_user_tags");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);


                // Any 200 counts as success, even with an empty body. The methods that read JSON
                // also require content before parsing.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    //////////////////////////////// Reviews
    @Override
    public Task<Void> addNewReviewInBackground(final GroupReview review, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                // Posts a new group review. The username, network id, text and rating are all read
                // from the review object.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_REVIEWS_APIS, "add_review");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", review.getUsername());
                params.put("network_id", review.getNetworkId());
                params.put("review", review.getReviewContent());
                // String concatenation sends the rating in Java's default text form, so 4.0f
                // becomes "4.0".
                params.put("rating", "" + review.getReviewRating());
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    ////////////////////// User Reviews
    @Override
    public Task<List<UserReview>> loadUserReviewsInBackground(final String friendUsername, final String username, final String accessToken) {

        // Loads the reviews written about friendUsername. A successful reply always gives a list,
        // which is empty when there are none.
        return Task.callInBackground(new Callable<List<UserReview>>() {
            @Override
            public List<UserReview> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_REVIEWS_APIS, "list_user_reviews");
                HashMap<String, String> params = new HashMap<String, String>();
                // The posted "username" is the friend whose reviews are listed. The caller's own
                // name goes to getUrlContentsPOST as a separate argument.
                params.put("username", friendUsername);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, username, accessToken);
                List<UserReview> reviewsList = null;


                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jReviewsArray = jResult.getJSONArray("user_reviews");
                    reviewsList = new ArrayList<UserReview>();

                    if(jReviewsArray != null && jReviewsArray.length() > 0){

                        for(int i = 0; i < jReviewsArray.length(); i++){
                            JSONObject jReview = jReviewsArray.getJSONObject(i);
                            if(jReview != null){
                                UserReview review = new UserReview();
                                review.setUsername(jReview.getString("username"));
                                review.setReviewContent(jReview.getString("review"));
                                review.setReviewID(jReview.getString("id"));
                                // Numbers are 1-based positions in the server's array, so the
                                // third review gets 3. They follow the order the server sends.
                                review.setReviewNo(i + 1);

                                // "review_date" and "rating" are optional. When they are absent,
                                // the review keeps its defaults and the parse still succeeds.
                                if(jReview.has("review_date")) {
                                    review.setReviewDate(jReview.getString("review_date"));
                                }
                                if(jReview.has("rating")) {
                                    // The rating is parsed from text, so "4.5" gives 4.5f. A
                                    // non-numeric value throws NumberFormatException and fails the
                                    // task.
                                    review.setReviewRating(Float.parseFloat(jReview.getString("rating")));
                                }
                                reviewsList.add(review);
                            }
                        }

                    }

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return reviewsList;
            }


        });
    }

    @Override
    public Task<Void> addNewUserReviewInBackground(final UserReview review, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                // Posts a review of review's friend, written by review's user.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_REVIEWS_APIS, "add_user_review");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", review.getUsername());
                params.put("friend_username", review.getFriendUsername());
                params.put("review", review.getReviewContent());
                params.put("rating", "" + review.getReviewRating());
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    @Override
    public Task<Void> deleteUserReviewInBackground(final UserReview review, final String username, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                // Deletes a review by id. The rating is sent along with the id.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_REVIEWS_APIS, "delete_user_review");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("friend_username", username);
                params.put("rating", "" + review.getReviewRating());
                params.put("review_id", review.getReviewID());
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    @Override
    public Task<Void> setUserAliasInBackground(final String userName, final String accessToken, final String aliasName, final ToeUser user) {

        // Sets the user's alias, tagged with the "android" OS type. On success it copies the
        // server's alias settings into the given user.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "set_user_alias");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("alias", aliasName);
                params.put("os_type", "android");
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    // copy the alias settings from the response into the user
                    JSONObject jObject = new JSONObject(content.toString());
                    // The passed-in user object is changed in place on the background thread.
                    // Missing "updates", "repeat" or "views" keys throw JSONException before any
                    // later field is set.
                    user.setUpdates(jObject.getString("updates"));
                    user.setRepeat(jObject.getString("repeat"));
                    user.setViews(jObject.getString("views"));
                    // This runs after the three fields are copied, so it works from the values the
                    // server just returned.
                    Utilities.setAliasViews(user);

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    @Override
    public Task<String> getUserAlertInBackground(final String userName, final String accessToken, final String alertType, final String network_id) {

        // Returns the server's "alert" value for one alert type in one network, as text.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_ALERTS_APIS, "get_user_alert");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("alert_type", alertType);
                params.put("network_id", network_id);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                // This stays null only on paths that throw, so a successful return always carries
                // the server's value.
                String alert_value = null;

                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jObject = new JSONObject(content.toString());
                    alert_value = jObject.getString("alert");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return alert_value;
            }


        });
    }

    @Override
    public Task<Void> setUserAlertInBackground(final String userName, final String accessToken, final String alertType, final String network_id, final String alertValue) {

        // Stores one alert value for the given type and network. Success is any 200 reply.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_ALERTS_APIS, "set_user_alert");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("alert_type", alertType);
                params.put("network_id", network_id);
                params.put("alert_value",alertValue);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");


                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }



    @Override
    public Task<Alerts> getAllGroupAlertsInBackground(final String username, final String networkId, final String accessToken) {

        // Reads the three group alert switches for a network into one Alerts object.
        return Task.callInBackground(new Callable<Alerts>() {
            @Override
            public Alerts call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_ALERTS_APIS, "get_group_alerts");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("network_id", networkId);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                Alerts alertValues = null;

                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jALERTSArray = jResult.getJSONArray("alerts");
                    // The object is created before the array check, so a successful reply with no
                    // alerts returns an Alerts object with its default flags, never null.
                    alertValues = new Alerts();
                    if(jALERTSArray != null && jALERTSArray.length() > 0){
                            // Only the first entry of "alerts" is read. Any further entries are
                            // ignored.
                            JSONObject jAlerts = jALERTSArray.getJSONObject(0);
                            if(jAlerts != null){
                                alertValues.setIsGroupJoinAlertON(jAlerts.getInt("group_join_alert") == 1 ? true : false);
                                alertValues.setIsGroupPostAlertON(jAlerts.getInt("group_post_alert") == 1 ? true : false);
                                alertValues.setIsGroupBroadcastAlertON(jAlerts.getInt("broadcast_post_alert") == 1 ? true : false);
                            }
                    }

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return alertValues;
            }


        });
    }

    @Override
    public Task<Void> setIsHelperInBackground(final String network_id, final boolean isHelper, final String userName, final String accessToken) {

        // Turns helper mode on or off for a network. The caller is sent as the admin.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "set_network_helper_mode");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", userName);
                params.put("id", network_id);
                // The boolean is sent as "1" for true and "0" for false.
                if(isHelper)
                    params.put("helper_mode", "1");
                else
                    params.put("helper_mode", "0");

                StringBuilder content = new StringBuilder();
                // The caller's name goes both into "admin_username" and into the separate user
                // argument of getUrlContentsPOST.
                int responseCode = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    @Override
    public Task<Void> setNetworkPrivateInBackground(final String userName, final String accessToken, final String network_id, final String admin_username, final String is_private) {

        // Sets a network's privacy flag. The is_private string is sent exactly as given.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "set_network_private");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", network_id);
                params.put("admin_username", userName);
                params.put("is_private", is_private);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }


        });
    }

    @Override
    public Task<String> isNetworkPrivateInBackground(final String userName, final String accessToken, final String network_id, final String admin_username) {

        // Returns the "is_private" field exactly as the server's JSON holds it, as text. The
        // caller decides how to read it.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "is_network_private");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", network_id);
                params.put("admin_username", admin_username);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                String is_private = null;

                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResult = new JSONObject(content.toString());
                    // Android's org.json returns a number here as its text form, so 1 comes back
                    // as "1". A missing key throws JSONException.
                    is_private =  jResult.getString("is_private");
                    Log.d(TAG, "is_private " + is_private);


                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return is_private;
            }


        });
    }
}
