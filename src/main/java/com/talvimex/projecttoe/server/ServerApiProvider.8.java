package com.talvimex.projecttoe.server;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.util.ConfigSettings;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud provider that talks to the app server through form POSTs. Each method runs its request on
 * the Bolts background executor and returns a Task, so the caller's thread never blocks. Any
 * exception thrown inside the work faults that Task. Server errors surface as ToeException
 * carrying the server's "errors" text.
 */
public class ServerApiProvider implements ICloudProvider {
    private static final String TAG = ServerApiProvider.class.getName();

    @Override
    public Task<List<NetworkUser>> getBlockedNetworkUsersInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String first_id, final String last_id, final int offset) {

        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                // The endpoint name is appended directly to the base URL with no separator, so the
                // base must already end with one.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_blocked_users");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("limit", limit);
                params.put("offset", String.valueOf(offset));

                // The cursor ids are sent only when set, while offset is always sent; a null id
                // leaves its key out of the form entirely.
                if (last_id != null)
                    params.put("last_id", last_id);

                if (first_id != null)
                    params.put("first_id", first_id);

                StringBuilder content = new StringBuilder();
                // The branches below read content for both outcomes: a data payload on HTTP_OK and
                // an error object otherwise.
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
                if (status == HttpURLConnection.HTTP_OK && content.length() > 0) {

                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jObject = new JSONObject(content.toString());
                    //retrieve all users
                    JSONArray jNetworkUsersSearchArray = jObject.getJSONArray("blocked_users");
                    List<NetworkUser> networkUsersList;
                    // getJSONArray throws when blocked_users is absent, so a missing key fails the
                    // task; only a present but empty array produces the empty list below.
                    if (jNetworkUsersSearchArray != null && jNetworkUsersSearchArray.length() > 0) {

                        networkUsersList = new ArrayList<>();

                        // An entry lacking id, username or profile_pic_url makes getString throw
                        // and fails the whole request, not just that entry.
                        for (int i = 0; i < jNetworkUsersSearchArray.length(); i++) {
                            JSONObject jNetworUserSearch = jNetworkUsersSearchArray.getJSONObject(i);
                            if (jNetworUserSearch != null) {
                                NetworkUser networkUserSearch = new NetworkUser();
                                networkUserSearch.setId(jNetworUserSearch.getString("id"));
                                networkUserSearch.setUserName(jNetworUserSearch.getString("username"));
                                // The endpoint lists only blocked users, so each entry is marked
                                // blocked without reading a flag from the response.
                                networkUserSearch.setIsBlocked(true);
                                networkUserSearch.setProfilePic(jNetworUserSearch.getString("profile_pic_url"));

                                networkUsersList.add(networkUserSearch);
                            }

                        }

                        Log.d(TAG, "size" + networkUsersList.size());

                    } else {
                        networkUsersList = new ArrayList<>();
                        Log.d(TAG, "No blocked users to display");
                    }

                    return networkUsersList;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    // A non-OK body must be a JSON object with an "errors" key; if it is not, the
                    // JSONException from parsing reaches the task instead of a ToeException.
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    // Reached for any status with an empty body, including HTTP_OK with nothing
                    // returned, since list calls need a payload to parse.
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getNonAdminsUsersListInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String first_id, final String last_id, final String getAdmins, final int offset) {

        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_network_filtered_users");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("limit", limit);
                params.put("get_admins", getAdmins);
                params.put("offset", String.valueOf(offset));


                if (last_id != null)
                    params.put("last_id", last_id);

                if (first_id != null)
                    params.put("first_id", first_id);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
                if (status == HttpURLConnection.HTTP_OK && content.length() > 0) {

                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jObject = new JSONObject(content.toString());
                    //retrieve all users
                    JSONArray jNetworkUsersSearchArray = jObject.getJSONArray("network_filtered_users");
                    List<NetworkUser> networkUsersList;
                    // As with the blocked list, a missing network_filtered_users key throws before
                    // this check; an empty array gives an empty list.
                    if (jNetworkUsersSearchArray != null && jNetworkUsersSearchArray.length() > 0) {

                        networkUsersList = new ArrayList<>();


                        for (int i = 0; i < jNetworkUsersSearchArray.length(); i++) {
                            JSONObject jNetworUserSearch = jNetworkUsersSearchArray.getJSONObject(i);
                            if (jNetworUserSearch != null) {
                                NetworkUser networkUserSearch = new NetworkUser();
                                networkUserSearch.setUserName(jNetworUserSearch.getString("username"));
                                networkUserSearch.setProfilePic(jNetworUserSearch.getString("profile_pic_url"));
                                // Every returned user gets the same admin flag as the filter that
                                // was sent. parseBoolean gives true only for "true" in any letter
                                // case, so "1" or null yields false. No id is set on these users,
                                // unlike the blocked list.
                                networkUserSearch.setIsAdmin(Boolean.parseBoolean(getAdmins));

                                networkUsersList.add(networkUserSearch);
                            }

                        }

                        Log.d(TAG, "size" + networkUsersList.size());

                    } else {
                        networkUsersList = new ArrayList<>();
                        Log.d(TAG, "No filtered users to display");
                    }

                    return networkUsersList;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<Void> addAdminInBackground(final String networkId, final String userName, final String adminUserName, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "add_network_admin");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("target_username", userName);
                params.put("network_id", networkId);
                params.put("admin_username", adminUserName);

                StringBuilder content = new StringBuilder();
                // This overload also takes the acting admin's name alongside the token, while the
                // form carries the target user separately.
                int status = getUrlContentsPOST(urlString, params, content, adminUserName, accessToken);
                // Unlike the list calls, success here depends on the status alone; an OK response
                // with an empty body still counts as done, and any body is ignored.
                if (status == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<Void> removeAdminInBackground(final String networkId, final String userName, final String adminUserName, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "remove_network_admin");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("target_username", userName);
                params.put("network_id", networkId);
                params.put("admin_username", adminUserName);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, adminUserName, accessToken);
                if (status == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<Void> blockUserInBackground(final String networkId, final String userName, final String adminUserName, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "block_user_from_network");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("target_username", userName);
                params.put("network_id", networkId);
                params.put("admin_username", adminUserName);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, adminUserName, accessToken);
                if (status == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<Void> unblockUserInBackground(final String networkId, final String userName, final String adminUserName, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "unblock_user_from_network");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("target_username", userName);
                params.put("network_id", networkId);
                params.put("admin_username", adminUserName);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, adminUserName, accessToken);
                if (status == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<List<GroupReview>> loadReviewsInBackground(final String networkId, final String username, final String accessToken) {

        return Task.callInBackground(new Callable<List<GroupReview>>() {
            @Override
            public List<GroupReview> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_REVIEWS_APIS, "list_network_reviews");

                HashMap<String, String> params = new HashMap<String, String>();
                // Only network_id goes in the form; the requester's username is passed to the POST
                // helper as a separate argument rather than as a field.
                params.put("network_id", networkId);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, username, accessToken);
                if (status == HttpURLConnection.HTTP_OK && content.length() > 0) {

                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jObject = new JSONObject(content.toString());
                    //retrieve all reviews
                    JSONArray jPostsArray = jObject.getJSONArray("network_reviews");
                    List<GroupReview> reviewsList = new ArrayList<>();
                    if (jPostsArray != null && jPostsArray.length() > 0) {

                        for (int i = 0; i < jPostsArray.length(); i++) {
                            JSONObject jReview = jPostsArray.getJSONObject(i);
                            if (jReview == null)
                                continue;

                            GroupReview review = new GroupReview();
                            review.setUsername(jReview.getString("username"));
                            review.setReviewContent(jReview.getString("review"));
                            // Numbering follows the position in the server array, starting at 1,
                            // so the third entry is review 3; a skipped null entry still uses up
                            // its number.
                            review.setReviewNo(i + 1);

                            if (jReview.has("review_date")) {
                                review.setReviewDate(jReview.getString("review_date"));
                            }

                            if (jReview.has("rating")) {
                               // The rating arrives as text and is parsed here; a value that is
                               // not a number throws NumberFormatException and fails the whole
                               // load, not just this review.
                               review.setReviewRating(Float.parseFloat(jReview.getString("rating")));
                            }

                            reviewsList.add(review);
                        }

                    }

                    return reviewsList;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<Void> editGroupProfileInBackground(final Network network, final boolean uploadImage, final String username, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "edit_network");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("id", network.getNetworkId());
                params.put("name", network.getName());
                params.put("description", network.getDescription());
                params.put("keywords", network.getKeywords());
                params.put("admin_username", username);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
                // Success depends on the status alone; a body returned with HTTP_OK is not read.
                if (status == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                    return null;


                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        }).onSuccess(new Continuation<Void, Void>() {
            // onSuccess runs this only when the edit task finished without fault or cancellation;
            // a failed edit passes its exception through to the caller unchanged, and no upload is
            // tried.
            @Override
            public Void then(Task<Void> task) throws Exception {

                // upload the new network image only after the profile edit succeeded
                if (uploadImage) {
                    StringBuilder content = new StringBuilder();
                    // If this upload fails, the profile fields sent by the first step stay saved
                    // on the server while the returned task still faults, so callers see an error
                    // for an edit that was partly applied.
                    int status = uploadImageForNetwork(username, network.getNetworkId(), network.getSourceFileUri(), accessToken, content);
                    if (status != HttpURLConnection.HTTP_OK) {

                        if (content != null && content.length() > 0) {
                            JSONObject jobject = new JSONObject(content.toString());
                            String errorMsg = jobject.getString("errors");
                            Log.d(TAG, "errors >>> " + content);
                            // Only upload failures with an error body are tagged
                            // UploadImageForNetwork; an empty body falls to ServerError below, so
                            // the tag alone does not reliably signal an image failure.
                            throw new ToeException(errorMsg, ToeError.UploadImageForNetwork);

                        } else {
                            throw new ToeException("No result from server.", ToeError.ServerError);
                        }
                    }
                }

                return null;
            }
        });

    }

    @Override
    public Task<Void> setEducatedWithHelperInBackground(final String username,
                                                        final String accessToken, final String networkId) {

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "set_educated_with_helper_flag");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("network_id", networkId);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
                // An OK status with an empty body still counts as success.
                if (status == HttpURLConnection.HTTP_OK) {

                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<UserProfileStatistics> getUserProfileStatisticsInBackground(final String username,
                                                                            final String profileOwnerUsername, final String accessToken) {
        return Task.callInBackground(new Callable<UserProfileStatistics>() {
            @Override
            public UserProfileStatistics call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "get_user_profile_statistics");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("profile_owner_username", profileOwnerUsername);
                params.put("username", username);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
                if (status == HttpURLConnection.HTTP_OK && content.length() > 0) {

                    Log.d(TAG, "HTTP_OK response");

                    UserProfileStatistics userStatistics = new UserProfileStatistics();

                    JSONObject jObject = new JSONObject(content.toString());
                    JSONArray jArrayCount = jObject.getJSONArray("count");
                    // getJSONObject(0) throws when the count array is empty, so the response must
                    // carry at least one count object or the task fails instead of returning
                    // zeros.
                    JSONObject jCount = jArrayCount.getJSONObject(0);

                    if (jCount != null) {

                        // A missing or non-positive count is stored as 0, so -1 becomes 0; a
                        // present but non-numeric value makes getInt throw and fails the task.
                        if (jCount.has("no_of_friends") && jCount.getInt("no_of_friends") > 0) {
                            userStatistics.setFriendsCount(jCount.getInt("no_of_friends"));
                        } else {
                            userStatistics.setFriendsCount(0);
                        }

                        if (jCount.has("no_of_posts") && jCount.getInt("no_of_posts") > 0) {
                            userStatistics.setPostsCount(jCount.getInt("no_of_posts"));
                        } else {
                            userStatistics.setPostsCount(0);
                        }

                        if (jCount.has("no_of_support_groups") && jCount.getInt("no_of_support_groups") > 0) {
                            userStatistics.setSupportGroupsCount(jCount.getInt("no_of_support_groups"));
                        } else {
                            userStatistics.setSupportGroupsCount(0);
                        }

                    }
                    return userStatistics;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }

    @Override
    public Task<List<ToePost>> getProfileOwnerPostsInBackground(final String limit, final String last_id, final String first_id, final String username, final String accessToken, final String profileOwnerUsername) {
        return Task.callInBackground(new Callable<List<ToePost>>() {
            @Override
            public List<ToePost> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "get_user_posts");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("limit", limit);
                // As in the network lists, cursor ids go in the form only when non-null; limit is
                // always sent.
                if (last_id != null) {
                    params.put("last_id", last_id);
                }

                if (first_id != null) {
                    params.put("first_id", first_id);
                }

                params.put("username", username);
                params.put("profile_owner_username", profileOwnerUsername);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
                if (status == HttpURLConnection.HTTP_OK && content.length() > 0) {

                    Log.d(TAG, "HTTP_OK response");
                    // The full response body is written to the debug log, including every post's
                    // text.
                    Log.d(TAG, "devuser, post content :  " + content.toString());

                    JSONObject jObject = new JSONObject(content.toString());
                    //retrieve all posts
                    JSONArray jPostsArray = jObject.getJSONArray("posts");
                    List<ToePost> postsList = new ArrayList<>();
                    // getJSONArray throws when "posts" is absent, so only a present but empty
                    // array returns the empty list.
                    if (jPostsArray != null && jPostsArray.length() > 0) {

                        // A null entry is skipped, but an entry missing any required key aborts
                        // the whole page rather than being dropped.
                        for (int i = 0; i < jPostsArray.length(); i++) {
                            JSONObject jPost = jPostsArray.getJSONObject(i);
                            if (jPost == null)
                                continue;
                            ToePost post = new ToePost();
                            post.setPostId(jPost.getString("id"));
                            post.setUserName(jPost.getString("username"));
                            post.setDescription(jPost.getString("description"));
                            post.setProfilePicURL(jPost.getString("profile_pic_url"));
                            // Flags arrive as integers and only 1 counts as true, so 0, 2 or -1
                            // all give false; a missing flag key throws and fails the whole page.
                            post.setIsLike((jPost.getInt("isLike") == 1));

                            Log.d(TAG, "devuser, image for a post :  " + jPost.optString("image"));

                            // image, is_joined and timestamp are optional; when one is absent its
                            // setter is skipped and the post keeps its model default.
                            if (jPost.has("image")) {
                                post.setImage(jPost.getString("image"));
                            }

                            post.setNumOfLikes(jPost.getInt("num_of_likes"));
                            post.setNumComments(jPost.getInt("num_comments"));
                            post.setPostFlagCount(jPost.getInt("post_flag_count"));
                            post.setIsBroadcast((jPost.getInt("is_broadcast") == 1));
                            // is_advertise is stored as the raw integer rather than reduced to a
                            // boolean like the other flags.
                            post.setAdvertiseType(jPost.getInt("is_advertise"));
                            post.setNetworkImage(jPost.getString("network_image"));
                            post.setNetworkName(jPost.getString("network_name"));
                            post.setNetWorkId(jPost.getString("network_id"));

                            post.setIsAdmin((jPost.getInt("is_admin") == 1));
                            post.setIsPrivateNetwork((jPost.getInt("is_private") == 1));
                            post.setOnNewsFeed((jPost.getInt("on_newsFeed") == 1));

                            if (jPost.has("is_joined")) {
                                post.setIsJoinedNetwork((jPost.getInt("is_joined") == 1));
                            }

                            post.setIsPending((jPost.getInt("is_pending") == 1));
                            post.setIsFLagged((jPost.getInt("isPostFlag") == 1));
                            if (jPost.has("timestamp")) {
                                post.setPostTimeStamp(jPost.getString("timestamp"));
                            }

                            postsList.add(post);

                        }

                    }

                    return postsList;

                } else if (content.length() > 0) {
                    JSONObject jobject = new JSONObject(content.toString());
                    String errorMsg = jobject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errorMsg, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }
        });
    }
}
