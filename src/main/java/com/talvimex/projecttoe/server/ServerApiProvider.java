package com.talvimex.projecttoe.server;

import android.content.Context;
import android.util.Log;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ICloudProvider backed by the app's HTTP server. Each method builds a form-parameter map, POSTs
 * it, and turns the response into a Bolts Task result. A non-200 or empty response becomes a
 * ToeException with ToeError.ServerError.
 */
public class ServerApiProvider implements ICloudProvider {

    private static final String TAG = ServerApiProvider.class.getName();

    private Context applicationContext;

    public ServerApiProvider(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public Task<ToeUser> loginInBackground(final String userName, final String password, final String serialNo) {
        // The network call runs on the Bolts background executor, so it never blocks the caller's
        // thread. Any exception thrown inside call() becomes the returned task's error.
        return Task.callInBackground(
                new Callable<ToeUser>() {
                    public ToeUser call() throws Exception {


                        // The endpoint name is appended to the base URL, giving
                        // SERVER_URL_USER_APIS + "log_in".
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "log_in");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("password", password);
                        params.put("device_uuid", serialNo);

                        StringBuilder content = new StringBuilder();
                        // A null token is passed because login needs no authorization.
                        int responseCode = getUrlContentsPOST(urlString, params, content, null); // no authorization (access token) is needed to do login


                        // Success requires both a 200 and a non-empty body. A 200 with an empty
                        // body falls through and throws "No result from server."
                        if (responseCode == 200 && content.length() > 0) {
                            // The body must contain a "user" object. Each getString/getInt below
                            // throws JSONException if its key is missing, which fails the task.
                            JSONObject jUser = new JSONObject(content.toString()).getJSONObject("user");

                            ToeUser user = new ToeUser();

                            user.setUserName(jUser.getString("username"));
                            user.setCreationDate(jUser.getString("created_at"));
                            user.setFirstName(jUser.getString("firstname"));
                            user.setLastName(jUser.getString("lastname"));
                            user.setEmail(jUser.getString("email"));
                            user.setCity(jUser.getString("city"));
                            user.setState(jUser.getString("state"));
                            user.setCountry(jUser.getString("country"));
                            user.setPhoneNumber(jUser.getString("phone"));
                            user.setGender(jUser.getString("gender"));
                            user.setBirthday(jUser.getString("birthday"));
                            user.setIsReceiveUpdates(jUser.getString("receive_updates"));
                            // The server sends flags as ints. Only 1 maps to true, so 0 or 2 both
                            // give false.
                            user.setIsActive(jUser.getInt("active") == 1 ? true : false);
                            user.setIsChatAvailable(jUser.getString("email"));
                            user.setAvailableTimeslots(jUser.getString("email"));
                            user.setTimezone(jUser.getString("email"));
                            user.setProfilePicUrl(jUser.getString("profile_pic_url"));
                            user.setAccessToken(jUser.getString("access_token"));
                            // Password and serial number come from this call's arguments, not from
                            // the server response.
                            user.setPassword(password);
                            user.setSerialNo(serialNo);
                            // "networks" is stored as the raw string the server returns.
                            user.setSupportGroupsIds(jUser.getString("networks"));
                            user.setIsPremium(jUser.getInt("is_premium") == 1 ? true : false);
                            user.setIsModerator(jUser.getInt("is_moderator") == 1 ? true : false);

                            return (user);
                        } else {
                            if (content != null && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                // The error body must be a JSON object with an "errors" key.
                                // Otherwise the JSONException thrown here, not a ToeException,
                                // becomes the task's error.
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                // A thrown ToeException faults the task and carries the server's
                                // "errors" string as its message.
                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<Void> updateUserDevicesInBackground(String userName,
                                                    String accessToken, String serialNo, String os_type, String os_version) {
        // The anonymous Callable captures these parameters, so they must stay effectively final.
        // Reassigning one inside this method stops it from compiling.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_DEVICES_APIS, "update_user_devices");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("device_uuid", serialNo);
                        params.put("os_type", os_type);
                        params.put("os_version", os_version);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        // A 200 still needs a non-empty body to count as success; the body itself
                        // is not parsed.
                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");

                            return null;
                        } else {
                            if (content != null && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<Void> updateUserDataInBackground(String username, String alias,
                                                 String appVersion, String deviceUUID, String osType,
                                                 String osVersion, String deviceName, String pushbotsToken, String accessToken) {

        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {

                        ACRA.log.d(TAG, "jdoe, updateUserDataInBackground method ");

                        // This update goes to the merged-APIs base, not the user-devices base.
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_MERGED_APIS, "update_user_data");
                        ACRA.log.d(TAG, "jdoe, urlString : " + urlString);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("alias", alias);
                        params.put("app_version", appVersion);
                        params.put("device_uuid", deviceUUID);
                        params.put("os_type", osType);
                        params.put("os_version", osVersion);
                        params.put("device_name", deviceName);
                        params.put("pushbots_token", pushbotsToken);

                        StringBuilder content = new StringBuilder();
                        ACRA.log.d(TAG, "jdoe, content : " + content);

                        // The access token authorizes this call; the URL and parameters are built
                        // before it.
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                        ACRA.log.d(TAG, "jdoe, responseCode : " + responseCode);
                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");
                            return null;
                        } else {
                            if (content != null && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }

        );
    }

    @Override
    public Task<Void> updatePushBotsUserDevicesInBackground(String username,
                                                            String accessToken, String deviceName, String osType, String pushBotsToken) {
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


                        // This uses the same endpoint name as updateUserDevicesInBackground but
                        // under the PushBots base URL, so the two calls hit different endpoints.
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PUSHBOTS_USER_DEVICES_APIS, "update_user_devices");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("device_name", deviceName);
                        params.put("os_type", osType);
                        params.put("pushbots_token", pushBotsToken);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");

                            return null;
                        } else {
                            if (content != null && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<Void> updateAppVersionNumberInBackground(String userName, String appVersionCode, String accessToken) {
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


                        // The endpoint name is used as-is; the app version is the only value sent
                        // besides the username.
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "set_user_ios_timestamp");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("app_version", appVersionCode);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        // Any 200 counts as success here, even with an empty body. The response is
                        // never parsed, so a 200 with an error body still completes normally.
                        if (responseCode == 200) {
                            Log.d(TAG, "HTTP_OK response");
                            return null;
                        } else {
                            if (content != null && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<ToeUser> createNewUserInBackground(final ToeUser user) {
        return Task.callInBackground(
                new Callable<ToeUser>() {
                    public ToeUser call() throws Exception {
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "add_user");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", user.getUserName());
                        params.put("password", user.getPassword());
                        // The confirmation is sent separately from the password under the
                        // "passwordco" key.
                        params.put("passwordco", user.getPasswordConfirmation());
                        params.put("device_uuid", user.getSerialNo());
                        params.put("email", user.getEmail());
                        params.put("updates", user.getIsReceiveUpdates());

                        StringBuilder content = new StringBuilder();
                        // A null token is passed because sign-up needs no authorization.
                        int responseCode = getUrlContentsPOST(urlString, params, content, null); // no authorization (access token) is needed to sign up

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");

                            JSONObject jUser = new JSONObject(content.toString()).getJSONObject("user");

                            ToeUser returnedUser = new ToeUser();

                            returnedUser.setUserName(jUser.getString("username"));
                            returnedUser.setCreationDate(jUser.getString("created_at"));
                            returnedUser.setFirstName(jUser.getString("firstname"));
                            returnedUser.setLastName(jUser.getString("lastname"));
                            returnedUser.setEmail(jUser.getString("email"));
                            returnedUser.setCity(jUser.getString("city"));
                            returnedUser.setState(jUser.getString("state"));
                            returnedUser.setCountry(jUser.getString("country"));
                            returnedUser.setPhoneNumber(jUser.getString("phone"));
                            returnedUser.setGender(jUser.getString("gender"));
                            returnedUser.setBirthday(jUser.getString("birthday"));
                            returnedUser.setIsReceiveUpdates(jUser.getString("receive_updates"));
                            returnedUser.setIsActive(jUser.getInt("active") == 1 ? true : false);
                            // Unlike login, sign-up also reads "ip_address", "banned",
                            // "reengage_promo" and "activation_followup". All of them are required
                            // keys here.
                            returnedUser.setiPAddress(jUser.getString("ip_address"));
                            returnedUser.setIsBanned(jUser.getInt("banned") == 1 ? true : false);
                            returnedUser.setIsChatAvailable(jUser.getString("email"));
                            returnedUser.setAvailableTimeslots(jUser.getString("email"));
                            returnedUser.setTimezone(jUser.getString("email"));
                            returnedUser.setIsReengagePromo(jUser.getInt("reengage_promo") == 1 ? true : false);
                            returnedUser.setIsActivationFollowup(jUser.getInt("activation_followup") == 1 ? true : false);
                            returnedUser.setProfilePicUrl(jUser.getString("profile_pic_url"));
                            returnedUser.setAccessToken(jUser.getString("access_token"));
                            // Serial number and password are copied from the submitted user, since
                            // the server response is not read for them.
                            returnedUser.setSerialNo(user.getSerialNo());
                            returnedUser.setPassword(user.getPassword());

                            return (returnedUser);
                        } else {
                            // Any non-200 or empty 200 reaches this branch. Only a non-empty body
                            // is parsed for "errors".
                            if (content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }

                    }
                }
        );
    }

    @Override
    public Task<Void> resetPasswordInBackground(String email) {

        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "reset_pass");

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("email", email);

                        StringBuilder content = new StringBuilder();

                        // A null token is passed because password reset needs no authorization;
                        // the email is the only parameter.
                        int responseCode = getUrlContentsPOST(urlString, params, content, null); // no authorization (access token) is needed to reset the password
                        Log.d(TAG, "content: " + content);
                        // Only the status code decides success; an empty body with 200 is
                        // accepted.
                        if (responseCode == 200) {
                            Log.d(TAG, "HTTP_OK response");
                            return null;
                        } else {
                            if (content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<String> getUserImageNameInBackground(String userName, String accessToken, String friendUserName) {
        return Task.callInBackground(
                new Callable<String>() {
                    public String call() throws Exception {
                        // Both the caller's username and the friend's username are sent; the token
                        // belongs to the caller.
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "get_user_imagename");

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("friend_username", friendUserName);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        Log.d(TAG, "image name of user: " + content.toString());

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");
                            JSONObject jUserNameResponse = new JSONObject(content.toString());

                            // The response must have an "imagename" key, or the task fails with
                            // JSONException.
                            String user_image_name = jUserNameResponse.getString("imagename");

                            Log.d(TAG, "USER_image_name " + user_image_name);
                            return user_image_name;
                        } else {
                            if (content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }

                    }
                }
        );
    }

    @Override
    public Task<Void> logoutInBackground(String userName, String accessToken, String serialNo) {
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


                        // The device UUID identifies which device session the server should end.
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "log_out");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("device_uuid", serialNo);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        // Success needs only a 200. A non-200 with an empty body still fails with
                        // "No result from server."
                        if (responseCode == 200) {
                            Log.d(TAG, "HTTP_OK response");
                            return null;
                        } else {
                            if (content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<List<ToePost>> loadPostsInBackground(final String networkId, final String limit, final String lastId,
                                                     final String firstId, final String username, final String accessToken, final String isPublic) {
        return Task.callInBackground(
                new Callable<List<ToePost>>() {
                    public List<ToePost> call() throws Exception {
                        // All post-list parameters are strings, including limit and isPublic, and
                        // are sent as given.
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "list_network_posts");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("network_id", networkId);
                        params.put("limit", limit);
                        // Paging bounds are optional. A null lastId or firstId leaves the key out
                        // of the request entirely rather than sending it empty.
                        if (lastId != null) {
                            params.put("last_id", lastId);
                        }
                        if (firstId != null) {
                            params.put("first_id", firstId);
                        }
                        params.put("username", username);
                        // A null isPublic or username is still put in the map as a null value.
                        params.put("is_public", isPublic);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");

                            Log.d(TAG, "jdoe, post content :  " + content.toString());
                            JSONObject jPostsListObject = new JSONObject(content.toString());
                            // The response must carry a "posts" array, even an empty one. A
                            // missing key throws JSONException and fails the whole load.
                            JSONArray jPostsArray = jPostsListObject.getJSONArray("posts");

                            List<ToePost> postsList = new ArrayList<ToePost>();

                            // An empty "posts" array returns an empty list, never null.
                            if (jPostsArray != null && jPostsArray.length() > 0) {
                                // Every key read with get* below is required. One post lacking any
                                // of them fails the entire list, not just that post.
                                for (int i = 0; i < jPostsArray.length(); i++) {
                                    JSONObject jPost = jPostsArray.getJSONObject(i);
                                    if (jPost != null) {
                                        ToePost post = new ToePost();

                                        post.setPostId(jPost.getString("id"));
                                        post.setUserName(jPost.getString("username"));
                                        post.setDescription(jPost.getString("description"));
                                        post.setProfilePicURL(jPost.getString("profile_pic_url"));
                                        // "isLike" 1 gives true; any other int gives false.
                                        post.setIsLike(jPost.getInt("isLike") == 1 ? true : false);
                                        post.setNumOfLikes(jPost.getInt("num_of_likes"));
                                        post.setNumComments(jPost.getInt("num_comments"));
                                        post.setPostFlagCount(jPost.getInt("post_flag_count"));
                                        post.setIsBroadcast(jPost.getInt("is_broadcast") == 1 ? true : false);
                                        // The "is_advertise" int is stored unchanged as the
                                        // advertise type, not reduced to a boolean.
                                        post.setAdvertiseType(jPost.getInt("is_advertise"));
                                        Log.d(TAG, "jdoe, image for a post :  " + jPost.optString("image"));

                                        // "image" is optional. When it is absent the post's image
                                        // is simply not set; optString above yields "" only for
                                        // the log.
                                        if (jPost.has("image"))
                                            post.setImage(jPost.getString("image"));

                                        post.setNetworkImage(jPost.getString("network_image"));
                                        post.setNetworkName(jPost.getString("network_name"));
                                        post.setNetWorkId(jPost.getString("network_id"));
                                        post.setIsAdmin(jPost.getInt("is_admin") == 1 ? true : false);
                                        post.setIsPrivateNetwork(jPost.getInt("is_private") == 1 ? true : false);
                                        post.setOnNewsFeed(jPost.getInt("on_newsFeed") == 1 ? true : false);
                                        // "is_joined" is optional; without it setIsJoinedNetwork
                                        // is not called at all.
                                        if (jPost.has("is_joined"))
                                            post.setIsJoinedNetwork(jPost.getInt("is_joined") == 1 ? true : false);

                                        post.setIsPending(jPost.getInt("is_pending") == 1 ? true : false);
                                        post.setIsFLagged(jPost.getInt("isPostFlag") == 1 ? true : false);

                                        // "timestamp" is optional and, when present, is stored as
                                        // the server's string unchanged.
                                        if (jPost.has("timestamp"))
                                            post.setPostTimeStamp(jPost.getString("timestamp"));

                                        // "ambassador" is optional; when present it must parse as
                                        // an int or the load fails.
                                        if (jPost.has("ambassador")) {
                                            post.setAmbassador(jPost.getInt("ambassador"));
                                        }

                                        postsList.add(post);
                                    }
                                }
                            }

                            // Posts keep the server's array order.
                            return postsList;
                        } else {
                            if (content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public Task<Void> addNewPostInBackground(final ToePost post, final boolean imageChanged, final String accessToken) {
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {
                        String urlString;
                        // Broadcast posts go to a separate endpoint; both endpoints get the same
                        // parameters.
                        if (post.isBroadcast()) {
                            urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "add_broadcast_network_post");
                        } else {

                            urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "add_post");
                        }

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", post.getUserName());
                        params.put("network_id", post.getNetWorkId());
                        params.put("description", post.getDescription());
                        params.put("is_public", post.getIsPublicFlag());

                        // The image name is sent only when it changed. Otherwise the request has
                        // no "image" key at all.
                        if (imageChanged) {
                            params.put("image", post.getImage());
                        }

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        // Any 200 counts as success and the body is not read. Unlike the list and
                        // user calls, an empty 200 body is accepted.
                        if (responseCode == 200) {
                            Log.d(TAG, "HTTP_OK response");
                        } else {
                            if (content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }

                        // Reached only after a 200; every other outcome has already thrown.
                        return null;
                    }
                }
        );
    }

    @Override
    public Task<String> uploadImageToNewPostInBackground(final String imageUri, final String username,
                                                         final String accessToken) {
        return Task.callInBackground(
                new Callable<String>() {
                    public String call() throws Exception {

                        StringBuilder content = new StringBuilder();
                        // uploadPostImage fills content with the response body and returns the
                        // HTTP status used below.
                        int responseCode = uploadPostImage(username, imageUri, accessToken, content);

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response for upload image " + responseCode);
                            String imageFileName = null;
                            JSONObject jObject = new JSONObject(content.toString());
                            if (jObject != null) {
                                // The uploaded file's name is read from the "imageFile" key; a
                                // missing key throws JSONException.
                                imageFileName = jObject.getString("imageFile");
                                Log.d(TAG, "ServerAPIProvider image name" + imageFileName);
                            }

                            // This is the server-side image name returned to the caller.
                            return imageFileName;
                        } else {
                            // This branch is also reached on a 200 with an empty body; the
                            // `responseCode != 200` test sends that case to "No result from
                            // server." instead of parsing an empty string.
                            if (responseCode != 200 && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                throw new ToeException("No result from server.", ToeError.ServerError);
                            }
                        }

                    }
                }
        );
    }

}
