/*
 * Wraps the backend's HTTP API for the Android client. Each endpoint method returns a Bolts Task
 * that runs its work on a background thread. The work builds a string parameter map and sends it
 * through one of the two getUrlContentsPOST helpers, a multipart upload helper or an inline GET.
 * It then turns the JSON reply into model objects or throws ToeException. The only state an
 * instance holds is the Context given to its constructor, which is used for resources, image sizes
 * and image streams; every request opens and closes its own connection. A few methods chain an
 * image upload after a first request with onSuccess, so the upload runs only if the first step
 * succeeded.
 */
package com.talvimex.projecttoe.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import bolts.Continuation;
import bolts.Task;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.GroupReview;
import com.talvimex.projecttoe.model.Network;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToeBadges;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.TwilioToken;
import com.talvimex.projecttoe.model.UserProfileStatistics;
import com.talvimex.projecttoe.model.UserReview;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.net.ssl.HttpsURLConnection;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApiProvider implements ICloudProvider {

    /**
     * The fully qualified class name is used as the log tag, so every Log.d line below can be
     * filtered under that one name.
     */
    private static final String TAG = ServerApiProvider.class.getName();

    /**
     * Kept for the provider's lifetime and only read afterwards. It supplies drawables and strings
     * for fallback avatars, and it is passed to Utilities.getImageFileSize and BaseImageDownloader
     * when an upload opens the image to send.
     */
    private Context applicationContext;

    /**
     * The provider does nothing on construction; no connection is opened until an endpoint
     * method's task runs.
     */
    public ServerApiProvider(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public Task<ToeUser> loginInBackground(final String userName, final String password, final String serialNo) {
        // Task.callInBackground runs the callable on the Bolts background executor, and any
        // exception it throws becomes the task's fault, so callers read errors from the task
        // rather than catching them here.
        return Task.callInBackground(
                new Callable<ToeUser>() {
                    public ToeUser call() throws Exception {


                        // The "%s%s" format only joins the base constant and the endpoint name, so
                        // the base URL must already end with the path separator; for a base ending
                        // in "/user/" the result is ".../user/log_in".
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "log_in");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("password", password);
                        params.put("device_uuid", serialNo);

                        StringBuilder content = new StringBuilder();
                        // Passing a null token makes the helper skip both the access_token and
                        // username headers, because login happens before any token exists.
                        int responseCode = getUrlContentsPOST(urlString, params, content, null); // no authorization (access token) is needed to do login


                        // Success needs both a 200 status and a non-empty body. A 200 with an
                        // empty body falls into the else branch, where the empty content leads to
                        // the "No result from server." exception.
                        if (responseCode == 200 && content.length() > 0) {
                            // The reply must look like {"user": {...}}; getJSONObject and each
                            // getString or getInt below throw JSONException for a missing key,
                            // which faults the task instead of returning a partly filled user.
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
                            // Only the integer 1 maps to true, so 0, 2 or any other number leaves
                            // the user inactive; the same "== 1" rule is used for every flag read
                            // below.
                            user.setIsActive(jUser.getInt("active") == 1 ? true : false);
                            user.setIsChatAvailable(jUser.getString("email"));
                            user.setAvailableTimeslots(jUser.getString("email"));
                            user.setTimezone(jUser.getString("email"));
                            user.setProfilePicUrl(jUser.getString("profile_pic_url"));
                            user.setAccessToken(jUser.getString("access_token"));
                            // The reply carries no password or device serial, so both are copied
                            // from the call's own arguments to keep the returned user complete for
                            // later requests.
                            user.setPassword(password);
                            user.setSerialNo(serialNo);
                            user.setSupportGroupsIds(jUser.getString("networks"));
                            user.setIsPremium(jUser.getInt("is_premium") == 1 ? true : false);
                            user.setIsModerator(jUser.getInt("is_moderator") == 1 ? true : false);

                            return (user);
                        } else {
                            // Non-200 replies, and 200 replies with no body, come here. The body
                            // is expected to be JSON with an "errors" string, which becomes the
                            // ToeException message; a body that is not JSON or lacks "errors"
                            // throws JSONException instead, so the task still faults but with a
                            // different exception type.
                            if (content != null && content.length() > 0) {
                                JSONObject responseObject = new JSONObject(content.toString());
                                String errorsString = responseObject.getString("errors");

                                Log.d(TAG, "errors >>> " + content);

                                throw new ToeException(errorsString, ToeError.ServerError);
                            } else {
                                // Reached when the server sent nothing readable at all, for
                                // example a non-200 code whose error stream was null and so read
                                // back as an empty string.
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
        // Registers the device against the user; the token goes in the headers and the username
        // header comes from the "username" entry of params.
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

                        // A 200 with an empty body is treated as a failure here, unlike the
                        // endpoints below that test only the status code.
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

        // Sends alias, app version, device details and push token together in one request to the
        // merged user endpoint.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {

                        ACRA.log.d(TAG, "jdoe, updateUserDataInBackground method ");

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

                        // Each value in params is URL-encoded by encodeURLParams, so every
                        // argument passed to this method should be a real string rather than null.
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                        ACRA.log.d(TAG, "jdoe, responseCode : " + responseCode);
                        // Success again needs a non-empty body; the body itself is not read beyond
                        // that check.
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
        // Sends only the push-related fields: username, device name, OS type and the push token.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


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
        // Sends the app version code to the endpoint named set_user_ios_timestamp, with the
        // caller's token.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "set_user_ios_timestamp");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("app_version", appVersionCode);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        // Only the status is checked, so a 200 with an empty body counts as
                        // success here.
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
        // Sign-up request: username, password, its confirmation, device serial, email and the
        // receive-updates choice are sent without a token.
        return Task.callInBackground(
                new Callable<ToeUser>() {
                    public ToeUser call() throws Exception {
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "add_user");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", user.getUserName());
                        params.put("password", user.getPassword());
                        params.put("passwordco", user.getPasswordConfirmation());
                        params.put("device_uuid", user.getSerialNo());
                        params.put("email", user.getEmail());
                        params.put("updates", user.getIsReceiveUpdates());

                        StringBuilder content = new StringBuilder();
                        // The returned user carries the access_token that later authenticated
                        // calls need, so sign-up must finish before any token-based method can be
                        // used for this account.
                        int responseCode = getUrlContentsPOST(urlString, params, content, null); // no authorization (access token) is needed to sign up

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");

                            // The reply is read the same way as login's but with extra fields:
                            // ip_address, banned, reengage_promo and activation_followup. Each of
                            // them is required and read with getString or getInt, so a missing one
                            // faults the task.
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
                            returnedUser.setiPAddress(jUser.getString("ip_address"));
                            returnedUser.setIsBanned(jUser.getInt("banned") == 1 ? true : false);
                            returnedUser.setIsChatAvailable(jUser.getString("email"));
                            returnedUser.setAvailableTimeslots(jUser.getString("email"));
                            returnedUser.setTimezone(jUser.getString("email"));
                            returnedUser.setIsReengagePromo(jUser.getInt("reengage_promo") == 1 ? true : false);
                            returnedUser.setIsActivationFollowup(jUser.getInt("activation_followup") == 1 ? true : false);
                            returnedUser.setProfilePicUrl(jUser.getString("profile_pic_url"));
                            returnedUser.setAccessToken(jUser.getString("access_token"));
                            // Serial and password come from the input user, since the server reply
                            // does not include them.
                            returnedUser.setSerialNo(user.getSerialNo());
                            returnedUser.setPassword(user.getPassword());

                            return (returnedUser);
                        } else {
                            // content is always the builder created above, so only its length
                            // needs checking in this branch.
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

        // Password reset is requested by email alone, without a token or username header.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "reset_pass");

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("email", email);

                        StringBuilder content = new StringBuilder();

                        int responseCode = getUrlContentsPOST(urlString, params, content, null); // no authorization (access token) is needed to reset the password
                        // The body is logged before the status is checked, so both success and
                        // error replies appear in the log.
                        Log.d(TAG, "content: " + content);
                        // Any 200 counts as success, whatever the body holds.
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
        // Asks for another user's image name. The caller's name goes in "username", which also
        // becomes the header, and the other user's name goes in "friend_username".
        return Task.callInBackground(
                new Callable<String>() {
                    public String call() throws Exception {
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

                            // The value of "imagename" is returned as is; a missing key throws and
                            // faults the task.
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
        // Logs the device out by username and serial; a 200 is enough and the body is ignored.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {


                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "log_out");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("username", userName);
                        params.put("device_uuid", serialNo);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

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
        // Loads one page of a network's posts, with limit and the first_id or last_id cursors
        // controlling which page comes back.
        return Task.callInBackground(
                new Callable<List<ToePost>>() {
                    public List<ToePost> call() throws Exception {
                        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "list_network_posts");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("network_id", networkId);
                        params.put("limit", limit);
                        // Cursors are optional: a null lastId or firstId leaves the key out of the
                        // request entirely rather than sending an empty value, so passing only
                        // lastId="120" sends last_id=120 and no first_id.
                        if (lastId != null) {
                            params.put("last_id", lastId);
                        }
                        if (firstId != null) {
                            params.put("first_id", firstId);
                        }
                        params.put("username", username);
                        // isPublic is sent unchanged as the is_public value.
                        params.put("is_public", isPublic);

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response");

                            Log.d(TAG, "jdoe, post content :  " + content.toString());
                            JSONObject jPostsListObject = new JSONObject(content.toString());
                            // getJSONArray throws if "posts" is absent, so the key must be present
                            // even when there are no posts.
                            JSONArray jPostsArray = jPostsListObject.getJSONArray("posts");

                            List<ToePost> postsList = new ArrayList<ToePost>();

                            // An empty "posts" array skips the loop, and an empty list, not null,
                            // is returned.
                            if (jPostsArray != null && jPostsArray.length() > 0) {
                                for (int i = 0; i < jPostsArray.length(); i++) {
                                    JSONObject jPost = jPostsArray.getJSONObject(i);
                                    if (jPost != null) {
                                        ToePost post = new ToePost();

                                        // Every key read with a plain getString or getInt here is
                                        // required for each post; one missing field in any element
                                        // faults the whole page.
                                        post.setPostId(jPost.getString("id"));
                                        post.setUserName(jPost.getString("username"));
                                        post.setDescription(jPost.getString("description"));
                                        post.setProfilePicURL(jPost.getString("profile_pic_url"));
                                        post.setIsLike(jPost.getInt("isLike") == 1 ? true : false);
                                        post.setNumOfLikes(jPost.getInt("num_of_likes"));
                                        post.setNumComments(jPost.getInt("num_comments"));
                                        post.setPostFlagCount(jPost.getInt("post_flag_count"));
                                        post.setIsBroadcast(jPost.getInt("is_broadcast") == 1 ? true : false);
                                        post.setAdvertiseType(jPost.getInt("is_advertise"));
                                        Log.d(TAG, "jdoe, image for a post :  " + jPost.optString("image"));

                                        // image, is_joined, timestamp and ambassador are optional:
                                        // they are read only when has() finds the key, and
                                        // otherwise keep ToePost's own defaults.
                                        if (jPost.has("image"))
                                            post.setImage(jPost.getString("image"));

                                        post.setNetworkImage(jPost.getString("network_image"));
                                        post.setNetworkName(jPost.getString("network_name"));
                                        post.setNetWorkId(jPost.getString("network_id"));
                                        post.setIsAdmin(jPost.getInt("is_admin") == 1 ? true : false);
                                        post.setIsPrivateNetwork(jPost.getInt("is_private") == 1 ? true : false);
                                        post.setOnNewsFeed(jPost.getInt("on_newsFeed") == 1 ? true : false);
                                        if (jPost.has("is_joined"))
                                            post.setIsJoinedNetwork(jPost.getInt("is_joined") == 1 ? true : false);

                                        post.setIsPending(jPost.getInt("is_pending") == 1 ? true : false);
                                        post.setIsFLagged(jPost.getInt("isPostFlag") == 1 ? true : false);

                                        if (jPost.has("timestamp"))
                                            post.setPostTimeStamp(jPost.getString("timestamp"));

                                        if (jPost.has("ambassador")) {
                                            post.setAmbassador(jPost.getInt("ambassador"));
                                        }

                                        postsList.add(post);
                                    }
                                }
                            }

                            // Posts keep the server's order because they are appended in array
                            // order.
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
        // Creates a post; the endpoint depends on the post's broadcast flag.
        return Task.callInBackground(
                new Callable<Void>() {
                    public Void call() throws Exception {
                        String urlString;
                        // A broadcast post goes to add_broadcast_network_post and any other goes
                        // to add_post, while the parameters sent stay the same for both.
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

                        // The image entry is sent only when imageChanged is true; otherwise the
                        // request has no "image" key at all.
                        if (imageChanged) {
                            params.put("image", post.getImage());
                        }

                        StringBuilder content = new StringBuilder();
                        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                        // Only the status is checked, so an empty 200 reply still completes the
                        // task with null.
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

                        return null;
                    }
                }
        );
    }

    @Override
    public Task<String> uploadImageToNewPostInBackground(final String imageUri, final String username,
                                                         final String accessToken) {
        // Uploads a local image for a post and returns the file name the server stored it under.
        return Task.callInBackground(
                new Callable<String>() {
                    public String call() throws Exception {

                        StringBuilder content = new StringBuilder();
                        // uploadPostImage does the multipart request and fills content with the
                        // reply body or the error body.
                        int responseCode = uploadPostImage(username, imageUri, accessToken, content);

                        if (responseCode == 200 && content.length() > 0) {
                            Log.d(TAG, "HTTP_OK response for upload image " + responseCode);
                            String imageFileName = null;
                            JSONObject jObject = new JSONObject(content.toString());
                            if (jObject != null) {
                                // The stored name is read from "imageFile"; a missing key throws
                                // and faults the task.
                                imageFileName = jObject.getString("imageFile");
                                Log.d(TAG, "ServerAPIProvider image name" + imageFileName);
                            }

                            return imageFileName;
                        } else {
                            // Only an error code with a body gets the server's message. A 200 with
                            // an empty body, or an error code with no body, ends in "No result
                            // from server."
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

    /**
     * Sends one multipart/form-data request with a username field and the image as a part named
     * "file". It returns the status code and appends the reply body, or error body, to content.
     */
    private int uploadPostImage(String userName, String imageURI, String accessToken, StringBuilder content) throws IOException {
        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "uploadImg");

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 900000 ms is 900 seconds, 15 minutes, for both connecting and reading, which leaves room
        // for slow uploads of large images.
        conn.setConnectTimeout(900000);
        conn.setReadTimeout(900000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Caches are off so the upload always reaches the server.
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");

        // The username and token travel as request headers, as in getUrlContentsPOST, and the
        // username is also repeated as a form field in the body.
        conn.setRequestProperty("username", userName);
        conn.setRequestProperty("access_token", accessToken);

        // The boundary string "*****" must match the delimiter lines written below exactly, since
        // the server splits the body on "--*****".
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");

        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // First part: a delimiter line, a Content-Disposition header naming the field "username",
        // a blank line, then the value followed by CRLF.
        request.writeBytes("--" + "*****" + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"username\"\r\n");
        request.writeBytes("\r\n");
        request.writeBytes(userName + "\r\n");

        request.writeBytes("--" + "*****" + "\r\n");
        // Second part: the file is always labelled "file.jpg", whatever the image's real name or
        // format.
        request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"file" + ".jpg" + "\"" + "\r\n");
        request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

        // The size reported by Utilities.getImageFileSize is written as a part header before the
        // bytes.
        int contentLength = Utilities.getImageFileSize(applicationContext, imageURI);

        request.writeBytes("Content-Length:" + contentLength + "\r\n");
        // This blank line ends the part headers; the raw image bytes start right after it.
        request.writeBytes("\r\n");

        BaseImageDownloader loader = new BaseImageDownloader(applicationContext);
        // BaseImageDownloader opens the URI through Universal Image Loader, so the image can come
        // from any scheme that loader handles, such as a file or content URI.
        InputStream imageInputStream = loader.getStream(imageURI, null);
        BufferedInputStream fis = new BufferedInputStream(imageInputStream);
        // The buffer holds 102400 bytes (100 KB), so at most that much is written per loop pass.
        byte[] buffer = new byte[102400];
        int bytesRead;
        // Bytes are copied until read returns -1 at end of stream. A 250000-byte image, for
        // example, takes at least three writes: 102400, 102400 and 45200 bytes.
        while ((bytesRead = fis.read(buffer)) > 0) {
            request.write(buffer, 0, bytesRead);
        }
        fis.close();
        imageInputStream.close();

        // The CRLF after the file data ends the part, so the closing delimiter below starts on its
        // own line and is not read as image bytes.
        request.writeBytes("\r\n");
        // The trailing "--" after the boundary marks the end of the whole multipart body.
        request.writeBytes("--*****--" + "\r\n");
        request.flush();
        request.close();

        // getResponseCode completes the request and blocks until the status line arrives, which is
        // why the body stream was flushed and closed first.
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {   //  200

            content.append(readStream(conn.getInputStream()));

        } else {
            // For an error status the reply body is read from the error stream; readStream returns
            // an empty builder when that stream is null.
            content.append(readStream(conn.getErrorStream()));
        }

        conn.disconnect();
        return responseCode;
    }

    @Override
    public Task<Void> deletePostInBackground(final String userName, final String postId, final String accessToken) {

        // Deletes the caller's own post by id.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "delete_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();

                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                // Any 200 counts as success; the body is not read.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Void> deletePostByGroupAdminInBackground(final String adminUserName, final String userName, final String postId, final String accessToken) {

        // Deletes a post as a group admin. The admin's name and the post owner's name are both
        // sent.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "delete_post_by_admin");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", adminUserName);
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();

                // The four-argument helper takes the username header from params "username", so
                // here the header carries userName rather than adminUserName.
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Void> likePostInBackground(final String userName, final String postId, final String accessToken) {

        // Records a like on the post for userName; the unlike call uses the same parameters at a
        // different endpoint.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "like_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();

                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Void> reportPostInBackground(final String userName, final String postId, final String accessToken,
                                             final String imgName, final String postOwnerUser, final String type) {

        // One endpoint serves flagging: type, image_name and profile_username are sent exactly as
        // given, together with the post id.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "flag_post_profile");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);
                params.put("image_name", imgName);
                params.put("profile_username", postOwnerUser);
                params.put("type", type);
                StringBuilder content = new StringBuilder();

                // Success is judged by status alone.
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Void> unFlagProfileOrPostInBackground(final String userName, final String postId, final String accessToken,
                                                      final String imgName, final String postOwnerUser, final String type) {

        // Reverses reportPostInBackground with the same five parameters, sent to
        // unflag_post_profile.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "unflag_post_profile");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);
                params.put("image_name", imgName);
                params.put("profile_username", postOwnerUser);
                params.put("type", type);
                StringBuilder content = new StringBuilder();

                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Boolean> isLikedPostInBackground(final String userName, final String postId, final String accessToken) {

        // Asks whether userName has liked the post and returns the server's answer.
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "if_user_like_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);
                StringBuilder content = new StringBuilder();

                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if ((responseCode == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jObject = new JSONObject(content.toString());
                    // org.json getBoolean accepts a JSON boolean or the strings "true" and
                    // "false"; any other value under "user" throws and faults the task.
                    boolean isLiked = jObject.getBoolean("user");
                    return isLiked;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Boolean> isPostDeletedInBackground(final String userName, final String postId, final String accessToken) {

        // Asks whether a post has been deleted; a 200 with a body is required to get an answer.
        return Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "if_post_deleted");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);
                StringBuilder content = new StringBuilder();

                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if ((responseCode == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jObject = new JSONObject(content.toString());
                    // The answer is read from "isDeleted" with the same getBoolean rules as the
                    // like check.
                    boolean isDeleted = jObject.getBoolean("isDeleted");
                    return isDeleted;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<Void> unLikePostInBackground(final String userName, final String postId, final String accessToken) {

        // Removes the like; the body of a 200 reply is ignored.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "unlike_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    // report a post
    @Override
    public Task<Void> flagPostInBackground(final String userName, final String postId, final String accessToken) {

        // Flags a post through the flags API base, separate from the posts-API endpoint used by
        // reportPostInBackground.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "flag_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    // un-report a post
    @Override
    public Task<Void> unFlagPostInBackground(final String userName, final String postId, final String accessToken) {

        // Clears a flag on a post through the flags API base, with the same username and post_id
        // parameters as flagging.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "unflag_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    // report a profile
    @Override
    public Task<Void> flagProfileInBackground(final String userName, final String profileUsername, final String imgName,
                                              final String accessToken) {

        // Flags a profile: the flagged user's name and image name are sent alongside the caller's
        // username.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "flag_profile");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("profile_username", profileUsername);
                params.put("image_name", imgName);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    // un-report a profile
    @Override
    public Task<Void> unFlagProfileInBackground(final String userName, final String profileUsername, final String imgName,
                                                final String accessToken) {

        // Clears a profile flag with the same three parameters as flagProfileInBackground.
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "unflag_profile");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("profile_username", profileUsername);
                params.put("image_name", imgName);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");

                    return null;

                } else if (content.length() > 0) {
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<ToePost> viewPostInBackground(final String userName, final String postId, final String accessToken) {

        // Loads a single post with its comments.
        return Task.callInBackground(new Callable<ToePost>() {
            public ToePost call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "get_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                ToePost post = null;
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                // The reply is logged before its status is checked, so errors are logged too.
                Log.d(TAG, "content: " + content);

                if ((responseCode == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");

                    Log.d(TAG, "jsmith, post content :  " + content.toString());

                    JSONObject jContentObject = new JSONObject(content.toString());
                    // The post arrives as the first element of a "post" array. An empty array
                    // skips the mapping and the task completes with null.
                    JSONArray jArray = jContentObject.getJSONArray("post");

                    if (jArray != null && jArray.length() > 0) {

                        JSONObject jPost = jArray.getJSONObject(0);

                        if (jPost != null) {

                            post = new ToePost();
                            post.setPostId(jPost.getString("id"));
                            post.setUserName(jPost.getString("username"));
                            post.setNetWorkId(jPost.getString("network_id"));

                            post.setDescription(jPost.getString("description"));
                            post.setNetWorkId(jPost.getString("network_id"));
                            post.setNumOfLikes(jPost.getInt("num_of_likes"));
                            post.setNumComments(jPost.getInt("num_comments"));
                            post.setProfilePicURL(jPost.getString("profile_pic_url"));
                            // Flags use the same rule as elsewhere: only 1 is true.
                            post.setIsLike(jPost.getInt("isLike") == 1);
                            post.setIsFLagged(jPost.getInt("isPostFlag") == 1);
                            post.setPostTimeStamp(jPost.getString("timestamp"));
                            post.setAdvertiseType(jPost.getInt("is_advertise"));

                            Log.d(TAG, "jsmith, image for a post :  " + jPost.optString("image"));

                            // image and ambassador are optional here, as in the post list, while
                            // every other key read is required.
                            if (jPost.has("image")) {
                                post.setImage(jPost.getString("image"));
                            }

                            if (jPost.has("ambassador")) {
                                post.setAmbassador(jPost.getInt("ambassador"));
                            }

                            // 0 or 1
                            post.setIsBroadcast(jPost.getInt("is_broadcast") == 1);

                            post.setNetworkImage(jPost.getString("network_image"));

                            post.setNetworkName(jPost.getString("network_name"));

                            post.setNetWorkId(jPost.getString("network_id"));

                            post.setOnNewsFeed(jPost.getInt("on_newsFeed") == 1);

                            // A "comments" key must be present even for a post with no comments,
                            // since getJSONArray throws when it is absent.
                            JSONArray jCommentsArray = jPost.getJSONArray("comments");
                            if (jCommentsArray != null && jCommentsArray.length() > 0) {
                                List<ToePostComment> commentsList = new ArrayList<ToePostComment>();

                                for (int i = 0; i < jCommentsArray.length(); i++) {

                                    JSONObject jCommentObject = jCommentsArray.getJSONObject(i);

                                    if (jCommentObject != null) {

                                        ToePostComment comment = new ToePostComment();

                                        comment.setCommentId(jCommentObject.getString("id"));
                                        comment.setComment(jCommentObject.getString("comment"));
                                        comment.setUsername(jCommentObject.getString("username"));
                                        comment.setPostId(jCommentObject.getString("post_id"));
                                        // Unlike a post's image, each comment's "image" is read
                                        // with getString, so a comment without that key faults the
                                        // whole call.
                                        Log.d(TAG, "jsmith, image for a comment : " + jCommentObject.getString("image"));
                                        comment.setImage(jCommentObject.getString("image"));

                                        comment.setCommentDate(jCommentObject.getString("date"));

                                        commentsList.add(comment);
                                    }
                                }

                                // The comment list is attached only when at least one comment
                                // exists, so a post without comments keeps whatever default list
                                // ToePost holds.
                                post.setPostCommentsList(commentsList);
                            }

                        }

                    }
                    return post;

                } else if (content.length() > 0) {
                    Log.d(TAG, "" + content);
                    JSONObject jObject = new JSONObject(content.toString());
                    String error = jObject.getString("errors");
                    Log.d(TAG, "error" + error);
                    throw new ToeException(error, ToeError.ServerError);

                } else {
                    Log.d(TAG, "" + content);
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });

    }

    @Override
    public Task<List<ToePostComment>> getPostCommentsInBackground(final String userName, final String postId, final String accessToken) {
        // Loads only the comments of a post, using the same field names as the comments embedded
        // in viewPostInBackground.
        return Task.callInBackground(new Callable<List<ToePostComment>>() {

            @Override
            public List<ToePostComment> call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "list_users_comment_post");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", userName);
                parameters.put("post_id", postId);
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK
                        && responseContent.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject obj = new JSONObject(responseContent.toString());
                    List<ToePostComment> toePostCommentList = null;
                    // The "comments" key is required; an empty array leaves the result null.
                    JSONArray jCommentsArray = obj.getJSONArray("comments");
                    if (jCommentsArray != null && jCommentsArray.length() > 0) {
                        toePostCommentList = new ArrayList<>();
                        for (int count = 0; count < jCommentsArray.length(); count++) {
                            JSONObject jCommentObject = jCommentsArray.getJSONObject(count);
                            if (jCommentObject != null) {
                                ToePostComment toePostComment = new ToePostComment();
                                toePostComment.setCommentId(jCommentObject.getString("id"));
                                toePostComment.setComment(jCommentObject.getString("comment"));
                                toePostComment.setUsername(jCommentObject.getString("username"));
                                toePostComment.setPostId(jCommentObject.getString("post_id"));
                                toePostComment.setImage(jCommentObject.getString("image"));
                                toePostComment.setCommentDate(jCommentObject.getString("date"));
                                toePostCommentList.add(toePostComment);

                            }
                        }
                    }
                    // The result is null, not an empty list, when the post has no comments, so
                    // callers must check for null.
                    return toePostCommentList;
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getLikesUsersInBackground(final String userName, final String accessToken, final String post_id) {
        // Lists the users who liked a post, each with name, picture and friendship status.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {

            @Override
            public List<NetworkUser> call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "list_users_like_post");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", userName);
                parameters.put("post_id", post_id);
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK
                        && responseContent.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject obj = new JSONObject(responseContent.toString());
                    List<NetworkUser> networkUserList = new ArrayList<>();
                    JSONArray jLikeUsersArray = obj.getJSONArray("users");
                    if (jLikeUsersArray != null && jLikeUsersArray.length() > 0) {
                        for (int count = 0; count < jLikeUsersArray.length(); count++) {
                            JSONObject jLikeUser = jLikeUsersArray.getJSONObject(count);
                            if (jLikeUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                networkUser.setUserName(jLikeUser.getString("username"));
                                networkUser.setProfilePic(jLikeUser.getString("profile_pic_url"));
                                // friendship_status is kept as the server's integer, without
                                // mapping it to a flag.
                                networkUser.setFriendshipStatus(jLikeUser.getInt("friendship_status"));
                                networkUserList.add(networkUser);
                            }
                        }
                    }
                    // An empty "users" array gives an empty list, not null.
                    return networkUserList;
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<ToePostComment> addCommentToPostInBackground(final String userName, final String postId, final String comment, final String accessToken) {
        // This log line runs on the caller's thread when the method is called, before the
        // background task starts.
        ACRA.log.d(TAG, "jdoe, addCommentToPostInBackground method ");
        // Posts a comment and returns it as the server stored it.
        return Task.callInBackground(new Callable<ToePostComment>() {

            @Override
            public ToePostComment call() throws Exception {
                ACRA.log.d(TAG, "jdoe, call method ");
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "comment_post");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", userName);
                parameters.put("post_id", postId);
                parameters.put("comment", comment);
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK
                        && responseContent.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    ACRA.log.d(TAG, "jdoe, HTTP_OK response");
                    JSONObject obj = new JSONObject(responseContent.toString());
                    ToePostComment toePostComment = null;
                    // The created comment comes back as the first element of a "comment" array; an
                    // empty array makes the task complete with null.
                    JSONArray jCommentsArray = obj.getJSONArray("comment");
                    if (jCommentsArray != null && jCommentsArray.length() > 0) {
                        JSONObject jCommentObject = jCommentsArray.getJSONObject(0);
                        ACRA.log.d(TAG, "jdoe, jCommentObject : " + jCommentObject);
                        if (jCommentObject != null) {
                            toePostComment = new ToePostComment();
                            toePostComment.setCommentId(jCommentObject.getString("id"));
                            // The field names differ from the list endpoint: the text is under
                            // "text", the image under "profile_pic_url" and the date under
                            // "timestamp".
                            toePostComment.setComment(jCommentObject.getString("text"));
                            toePostComment.setUsername(jCommentObject.getString("username"));
                            toePostComment.setPostId(jCommentObject.getString("post_id"));
                            toePostComment.setImage(jCommentObject.getString("profile_pic_url"));
                            toePostComment.setCommentDate(jCommentObject.getString("timestamp"));

                        }
                    }
                    ACRA.log.d(TAG, "jdoe, comment : " + toePostComment);
                    return toePostComment;
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> deleteCommentToPostInBackground(final String postOwnerName, final String userName, final String postId, final String commentId, final String accessToken) {
        // Deletes one comment: postOwnerName is sent as the "username" parameter while userName,
        // the caller, goes only into the headers.
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "delete_comment");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", postOwnerName);
                parameters.put("post_id", postId);
                parameters.put("comment_id", commentId);
                // The five-argument helper is used because the username header (userName) differs
                // from the "username" value in params (postOwnerName).
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, userName, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Profile> getProfileBackground(final String userName, final String accessToken) {
        // Loads the caller's own profile: name, picture, about text, review count and average
        // rating.
        return Task.callInBackground(new Callable<Profile>() {

            @Override
            public Profile call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "get_profile");
                HashMap<String, String> parameters = new java.util.HashMap<>();
                parameters.put("username", userName);
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK
                        && responseContent.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jsonBody = new JSONObject(responseContent.toString());
                    JSONArray profileArr = jsonBody.getJSONArray("profile");
                    // getJSONObject(0) throws on an empty "profile" array, so a 200 reply without
                    // a profile faults the task.
                    JSONObject profileObj = profileArr.getJSONObject(0);
                    Profile profile = new Profile();
                    profile.setUserName(profileObj.getString("username"));
                    profile.setPicUrl(profileObj.getString("profile_pic_url"));
                    profile.setDescription(profileObj.getString("about"));
                    profile.setNoOfReviews(profileObj.getInt("num_of_reviews"));
                    // A JSON null rating is skipped, leaving Profile's default. Otherwise the
                    // string is parsed, so "4.5" gives 4.5f; a value that is not numeric throws
                    // NumberFormatException.
                    if (!profileObj.isNull("avg_rating"))
                        profile.setAvgRating(Float.parseFloat(profileObj.getString("avg_rating")));
                    return profile;
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> editProfileInBackground(final Profile profile, final boolean uploadImage, final String accessToken) {
        // Saves the about text first and then, in the continuation, uploads a new picture when
        // asked to.
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "apply_profile");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", profile.getUserName());
                parameters.put("about", profile.getDescription());
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                // A 200 alone completes this step; the continuation receives no data from it.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

                return null;
            }
        }).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // With uploadImage false the continuation returns at once, so the whole task
                // finishes after the text edit.
                if (uploadImage) {
                    StringBuilder responseContent = new StringBuilder();
                    // The picture comes from the profile's source file URI, and the username
                    // header uses the profile's own name.
                    int statusCode = uploadImage(profile.getUserName(), profile.getSourceFileUri(), accessToken, responseContent);
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "HTTP_OK response");
                        if (responseContent.length() > 0) {
                            JSONObject errorObj = new JSONObject(responseContent.toString());
                            String errorMessage = errorObj.getString("errors");
                            Log.d(TAG, "errors >>> " + responseContent);
                            throw new ToeException(errorMessage, ToeError.ServerError);
                        } else {
                            throw new ToeException("No result from server.", ToeError.ServerError);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Uses the same multipart layout as uploadPostImage: a username field and a "file" part named
     * file.jpg. Only the base URL differs, the profile image upload base.
     */
    private int uploadImage(String userName, String imageURI, String accessToken, StringBuilder responseContent) throws IOException {
        String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_UPLOAD_IMAGE_APIS, "uploadImg");

        URL url = new URL(resourcePath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Set connect and read time outs
        conn.setConnectTimeout(900000);
        // Both timeouts are 15 minutes (900000 ms), matching the other requests.
        conn.setReadTimeout(900000);

        // Allow Inputs & Outputs
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // Enable POST method
        conn.setRequestMethod("POST");

        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("username", userName);
        conn.setRequestProperty("access_token", accessToken);
        String boundary = "*****";
        // Set the Content-Type header
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // Adding: username
        String twoHyphens = "--";
        String lineEnd = "\r\n";
        // Each part opens with "--", the boundary and a CRLF, so twoLines is "--*****" followed by
        // CRLF.
        String twoLines = twoHyphens + boundary + lineEnd;
        request.writeBytes(twoLines);
        request.writeBytes("Content-Disposition: form-data; " + "name=\"" + "username" + "\"" + lineEnd);
        request.writeBytes(lineEnd);
        request.writeBytes(userName + lineEnd);

        request.writeBytes(twoLines);
        request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"file.jpg\"\r\n");
        request.writeBytes("Content-Transfer-Encoding: binary\r\n");

        // The reported size goes into the part's Content-Length line, before the raw bytes.
        int fSize = Utilities.getImageFileSize(applicationContext, imageURI);

        request.writeBytes("Content-Length:" + fSize + lineEnd);
        request.writeBytes("\r\n");

        // Write the file data to the output stream
        InputStream iStream = new BaseImageDownloader(applicationContext).getStream(imageURI, null);
        BufferedInputStream fis = new BufferedInputStream(iStream);
        // 100 * 1024 = 102400 bytes per read, the same chunk size as the post image upload.
        int maxBufferSize = 100 * 1024;
        int bytesRead;
        byte[] buffer = new byte[maxBufferSize];
        while ((bytesRead = fis.read(buffer)) > 0) {
            request.write(buffer, 0, bytesRead);
        }
        fis.close();
        iStream.close();

        // Write the  boundary after writing the file data
        request.writeBytes(lineEnd);
        // The closing delimiter is "--*****--" followed by CRLF, which ends the multipart body.
        request.writeBytes("--" + boundary + "--\r\n");

        request.flush();
        request.close();

        int responseCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            responseContent.append(readStream(conn.getInputStream()));
        } else {
            // Error bodies are collected so the caller can pull the "errors" message out of them.
            responseContent.append(readStream(conn.getErrorStream()));
        }
        conn.disconnect();
        return responseCode;
    }

    @Override
    public Task<Void> editUserInBackGround(final ToeUser user, final String accessToken) {
        // Sends the editable account fields in one request.
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "edit_user");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", user.getUserName());
                parameters.put("email", user.getEmail());
                // The password is sent along with the profile fields.
                parameters.put("password", user.getPassword());
                parameters.put("firstname", user.getFirstName());
                parameters.put("lastname", user.getLastName());
                parameters.put("city", user.getCity());
                parameters.put("state", user.getState());
                parameters.put("country", user.getCountry());
                parameters.put("phone", user.getPhoneNumber());
                // Gender and birthday are always sent as empty strings, whatever the user object
                // holds.
                parameters.put("gender", "");
                parameters.put("birthday", "");
                // email_changes is passed through from the user object unchanged.
                parameters.put("email_changes", user.getEmailChanges());


                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }


    @Override
    public Task<Void> changeEmailInBackGround(final String username, final String password, final String accessToken, final String newEmail) {
        // Changes the account email; the current password is sent with the new address.
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "change_email");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("password", password);
                parameters.put("newemail", newEmail);


                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> changePasswordInBackGround(final String username, final String password, final String newPassword, final String accessToken) {
        // Changes the password; the old one goes as "oldpass" and the new one as "newpass".
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "change_pass");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("oldpass", password);
                parameters.put("newpass", newPassword);

                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> changeSettingsInBackGround(final String username, final String password, final String isReceiveUpades, final String accessToken) {
        // Updates the receive-updates setting; the password is sent with it.
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "change_settings");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("password", password);
                // String.valueOf of a String returns the same text, and returns the text "null"
                // for a null argument, so a null setting is sent as the word null.
                parameters.put("updates", String.valueOf(isReceiveUpades));
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> setAllAlertsInBackground(final String username, final String accessToken, final String alertType, final boolean alertValue) {
        // Switches one alert type on or off for the whole account.
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "set_all_alerts");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("alert_type", alertType);
                // The boolean is sent as "1" or "0", the same encoding the alert reads below use.
                parameters.put("alert_value", alertValue ? "1" : "0");

                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<TwilioToken> getTwilioAccessTokenInBackground(final String username, final String accessToken) {
        // Fetches a call access token for the user, returned as a token and identity pair.
        return Task.callInBackground(new Callable<TwilioToken>() {

            @Override
            public TwilioToken call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_TWILIO_APIS, "get_auth_token");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                if (statusCode == HttpURLConnection.HTTP_OK
                        && responseContent.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject obj = new JSONObject(responseContent.toString());
                    // Both values sit inside a nested "token" object, so the reply looks like
                    // {"token": {"token": ..., "identity": ...}}.
                    JSONObject jToken = obj.getJSONObject("token");
                    TwilioToken twilioToken = new TwilioToken();
                    twilioToken.setToken(jToken.getString("token"));
                    twilioToken.setIdentity(jToken.getString("identity"));
                    return twilioToken;
                } else if (responseContent.length() > 0) {
                    JSONObject errorObj = new JSONObject(responseContent.toString());
                    String errorMessage = errorObj.getString("errors");
                    Log.d(TAG, "errors >>> " + responseContent);
                    throw new ToeException(errorMessage, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> sendTwilioMissedCallInBackground(final String userName, final String friendUserName, final String accessToken) {
        // Reports a missed call from userName to friendUserName.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "missing_a_call");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("caller_username", userName);
                params.put("callee_username", friendUserName);
                StringBuilder content = new StringBuilder();
                // The parameters hold only caller_username and callee_username, with no "username"
                // entry, so the five-argument helper supplies the username header explicitly.
                int result = getUrlContentsPOST(url, params, content, userName, accessToken);
                if (result == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Boolean> getIsTwilioEnabledInBackground(final String username, final String accessToken) {
        // Asks whether calling is enabled for the user.
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_TWILIO_APIS,
                        "is_twilio_conversation_enabled");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if ((result == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResponse = new JSONObject(content.toString());
                    // Only a "success" value of 1 gives true; 0 or any other integer gives false.
                    return jResponse.getInt("success") == 1;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Alerts> getAllAlertsInBackground(final String username, final String accessToken) {
        // Reads the three account-wide alert switches.
        return Task.callInBackground(new Callable<Alerts>() {
            @Override
            public Alerts call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE,
                        "get_all_alerts");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if ((result == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResponse = new JSONObject(content.toString());
                    JSONArray jALERTSArray = jResponse.getJSONArray("alerts");
                    // The Alerts object is created before the array is checked, so an empty
                    // "alerts" array still returns a non-null Alerts holding its default values.
                    Alerts alertValues = new Alerts();
                    if(jALERTSArray!=null && jALERTSArray.length()>0){
                        JSONObject jAlerts = jALERTSArray.getJSONObject(0);

                        if (jAlerts != null) {
                            // Each switch is on only when its integer is 1.
                            alertValues.setIsSomeoneJoinAlertON(jAlerts.getInt("someone_join_alert") == 1);
                            alertValues.setIsSomeonePostAlertON(jAlerts.getInt("someone_post_alert") == 1);
                            alertValues.setIsAdminBroadcastAlertON(jAlerts.getInt("admin_broadcast_alert") == 1);
                        }
                    }
                    return alertValues;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    /* -------- [start] Friends API Methods -------- */

    @Override
    public Task<Map<String, ToeUser>> getUserFriendsListInBackground(final String limit, final String start, final String username, final String accessToken) {
        // Loads one page of the user's friends, keyed by username, each with a ready-to-show
        // avatar drawable.
        return Task.callInBackground(new Callable<Map<String, ToeUser>>() {
            @Override
            public Map<String, ToeUser> call() throws Exception {
                Log.d(TAG, "devtrace, getUserFriendsListInBackground method");

                String url = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS,
                        "list_user_friends");
                HashMap<String, String> params = new HashMap<String, String>();
                // limit and start are sent as given, so paging is driven entirely by the caller's
                // strings.
                params.put("limit", limit);
                params.put("start", start);
                params.put("username", username);
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if ((result == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResponse = new JSONObject(content.toString());
                    JSONArray jUserssArray = jResponse.getJSONArray("users");
                    // A HashMap keyed by username, so duplicate usernames keep only the last entry
                    // and the server's ordering is not kept.
                    Map<String, ToeUser> userInfoList = new HashMap<String, ToeUser>();
                    if(jUserssArray!=null && jUserssArray.length()>0){
                        for(int i=0; i<jUserssArray.length(); i++){
                            JSONObject jUser = jUserssArray.getJSONObject(i);
                            if(jUser != null){
                                ToeUser user = new ToeUser();
                                user.setUserName(jUser.getString("username"));
                                user.setFirstName(jUser.getString("username"));
                                // is_flagged is read as an integer here; 1 gives true.
                                user.setIsFlagged(jUser.getInt("is_flagged") == 1);
                                user.setProfilePicUrl(jUser.getString("profile_pic_url"));
                               
                                Log.d(TAG, "devtrace, user: " + user);
                                Log.d(TAG, "devtrace, user.getProfilePicUrl(): " + user.getProfilePicUrl());

                                // The avatar bitmap is fetched inside the loop on this background
                                // thread, so a page of 20 friends means 20 image fetches before
                                // the task completes.
                                Bitmap avatarBitmap = Utilities.getFriendBitmapImage(user.getProfilePicUrl());

                                Log.d(TAG, "devtrace, avatarBitmap: " + avatarBitmap);
                                // A null bitmap falls back to the bundled R.drawable.face image,
                                // so every returned user has a drawable.
                                if (avatarBitmap != null) {
                                    user.setAvatarDrawable(new BitmapDrawable(applicationContext.getResources(), avatarBitmap));
                                } else {
                                    user.setAvatarDrawable(applicationContext.getResources().getDrawable(R.drawable.face));
                                }

                                userInfoList.put(user.getUserName(), user);
                            }
                        }
                    }
                    return userInfoList;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    /* -------- [end] Friends API Methods -------- */

    // enables us to concatenate multiple params (name/value) in a list
    private String encodeURLParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Joins entries as key=value pairs separated by "&". A map holding username "a b" and
        // post_id "7" becomes "username=a+b&post_id=7", though HashMap iteration order decides
        // which pair comes first.
        StringBuilder result = new StringBuilder();
        String delim = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // delim will change after 1st param encoded
            result.append(delim);
            // Keys and values are URL-encoded as UTF-8, so a space becomes "+" and "&" becomes
            // "%26", which keeps values from breaking the pair syntax.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

            delim = "&";
        }
        // Only the key names are logged, not the values.
        Log.d(TAG, "encode Params: " + params.keySet());
        return result.toString();
    }

    // reads the content of the given stream line by line and returns it
    private StringBuilder readStream(InputStream inputStream) throws IOException {
        // Reads the stream as lines and adds "\n" after each, so "\r\n" endings become "\n" and a
        // body without a final newline gains one; JSONObject ignores that trailing whitespace.
        StringBuilder ret = new StringBuilder();
        // A null stream, which getErrorStream returns when there is no error body, gives an empty
        // builder. That empty result is what sends callers into their "No result from server."
        // branch.
        if (inputStream != null) {
            // InputStreamReader is created without a charset, so the platform default charset
            // decodes the bytes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                ret.append(line + "\n");
            }
        }
        Log.d(TAG, "read Stream: " + ret.toString());
        return ret;
    }

    /*
     * sends a POST request to the given URL, with the given parameters
     * returns the HTTP response code or throws an IO exception if something went wrong
     * returns the response body (if any) in content
     */
    private int getUrlContentsPOST(String theURL, HashMap<String, String> params, StringBuilder content, String accessToken) throws IOException {
        // Shared POST helper for most endpoints. It sends params as a URL-encoded body and appends
        // the reply body to content, and it returns the HTTP status or throws IOException for
        // network failures.
        URL url = new URL(theURL);
        Log.d(TAG, "URL: " + theURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        Log.d(TAG, "devtrace, conn: " + conn);
        // 900000 ms, 15 minutes, for both the read and the connect timeouts.
        conn.setReadTimeout(900000); // ms
        conn.setConnectTimeout(900000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Authenticated calls send the token and the username as custom headers. The username
        // header is always taken from params "username", so requests whose params lack that key,
        // or need a different header user, use the five-argument overload instead.
        if (accessToken != null) {
            conn.addRequestProperty("access_token", accessToken);
            conn.addRequestProperty("username", params.get("username"));
        }
        try {
            // The encoded pairs are written as UTF-8 and the stream is closed before the status is
            // read, so the whole body goes out first.
            BufferedWriter request = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            request.write(encodeURLParams(params));
            request.flush();
            request.close();

            Log.d(TAG, "devtrace, conn after request : " + conn);

            // Reading the status completes the exchange. A network failure here throws IOException
            // and the finally block still disconnects.
            int responseCode = conn.getResponseCode();

            Log.d(TAG, "devtrace, responseCode: " + responseCode);

            // For error statuses HttpURLConnection's getInputStream throws, so the body of a
            // non-200 reply has to be read from getErrorStream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                content.append(readStream(conn.getInputStream()));
            } else {
                content.append(readStream(conn.getErrorStream()));
            }

            return responseCode;
        } finally {
            // Closed once the body has been copied into content, or when an IOException cut the
            // request short.
            conn.disconnect();
        }
    }

    /*
 * sends a POST request to the given URL, with the given parameters
 * returns the HTTP response code or throws an IO exception if something went wrong
 * returns the response body (if any) in content
 */
    private int getUrlContentsPOST(String theURL, HashMap<String, String> params, StringBuilder content, String userName, String accessToken) throws IOException {

        // Same as the four-argument POST helper, except that the username header comes from the
        // userName argument, whatever params holds. The token and username headers are added on
        // every call, with no null check.
        URL url = new URL(theURL);
        Log.d(TAG, "" + theURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(900000); // ms
        conn.setConnectTimeout(900000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // The token header is added unconditionally here, unlike the four-argument helper, which
        // skips it for a null token.
        conn.addRequestProperty("access_token", accessToken);
        conn.addRequestProperty("username", userName);

        try {
            BufferedWriter request = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            request.write(encodeURLParams(params));
            request.flush();
            request.close();

            int responseCode = conn.getResponseCode();
            Log.d(TAG, "responseCode: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                content.append(readStream(conn.getInputStream()));
            } else {
                content.append(readStream(conn.getErrorStream()));
            }
            return responseCode;
        } finally {
            conn.disconnect();
        }
    }

    /*
  * sends a GET request to the given URL, with the given parameters
  * returns the HTTP response code or throws an IO exception if something went wrong
  * returns the response body (if any) in content
  */
    private int getUrlContentsGET(String theURL, HashMap<String, String> params, StringBuilder content, String accessToken) throws IOException {
        // GET variant: params go into the query string after "?", so a base ".../x" with
        // username=a becomes ".../x?username=a", and no body is written.
        URL url = new URL(theURL + "?" + encodeURLParams(params));
        Log.d(TAG, "" + url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(900000); // ms
        conn.setConnectTimeout(900000);
        conn.setRequestMethod("GET");
        // Headers follow the same rule as the four-argument POST helper: only when a token is
        // given, with the username taken from params.
        if (accessToken != null) {
            conn.addRequestProperty("access_token", accessToken);
            conn.addRequestProperty("username", params.get("username"));
        }

        // The status read sends the request; the reply is then read from the normal or error
        // stream as in the POST helpers.
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            content.append(readStream(conn.getInputStream()));
        } else {
            content.append(readStream(conn.getErrorStream()));
        }
        conn.disconnect();
        return responseCode;
    }

    @Override
    public Task<Bitmap> getProfileImageInBackground(final String userName,
                                                                 final String accessToken,
                                                                final String username_added_by) {
        // Downloads a user's profile picture as a Bitmap with a GET request.
        return Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE,
                        "get_profile_image");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username_added_by);
                StringBuilder content = new StringBuilder();
                URL theURL = new URL(url + "?" + encodeURLParams(params));
                
                Log.d(TAG, "" + theURL);
                HttpURLConnection conn = (HttpURLConnection) theURL.openConnection();
                conn.setReadTimeout(900000); // ms
                conn.setConnectTimeout(900000);
                conn.setRequestMethod("GET");
                if (accessToken != null) {
                    conn.addRequestProperty("access_token", accessToken);
                    conn.addRequestProperty("username", userName);
                }

                int responseCode = conn.getResponseCode();
                Log.d(TAG, "" + responseCode);

                // For an error status the error body is read and the connection is closed first,
                // and the second check below then decides which exception to throw.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    content.append(readStream(conn.getErrorStream()));
                    conn.disconnect();
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "success get method");
                    InputStream response = conn.getInputStream();
                    // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so
                    // the task can succeed with a null Bitmap.
                    Bitmap bmp = BitmapFactory.decodeStream(response);
                    conn.disconnect();
                    return bmp;
                } else if (content != null && content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    /* -------- [Start] Notifications API methods section -------- */

    @Override
    public Task<Void> markSpecificNotificationTypeReadInBackground(final String userName, final int typeId, final String accessToken) {
        // Marks every notification of one type as read for the user.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "mark_spesific_notification_type_read");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                // The int is turned into text by concatenation, so typeId 3 is sent as "3".
                params.put("type_id", "" + typeId );
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if (result == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> markSpecificNotificationTypesReadInBackground(final String userName, final String typeIds, final String accessToken) {
        // Same endpoint and same "type_id" key as the single-type call, but the caller's typeIds
        // string is sent unchanged, so any list format has to be built by the caller.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "mark_spesific_notification_type_read");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("type_id", typeIds);
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if (result == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> markSpecificNotificationOpenedInBackground(final String userName, final String notification_id, final String accessToken) {
        // Marks one notification as opened by its id.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS,
                        "mark_spesific_notification_opened");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("notification_id", notification_id);

                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);

                if (result == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<List<ToeNotification>> loadNotificationsInBackground(final String username, final String limit, final String firstId, final String lastId , final String accessToken) {
        // Loads one page of notifications, using the same first_id and last_id cursor rule as the
        // post list: a null cursor leaves its key out.
        return Task.callInBackground(new Callable<List<ToeNotification>>() {
            @Override
            public List<ToeNotification> call() throws Exception {

                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS,
                        "list_notifications");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("limit", limit);

                if(lastId != null) {
                    params.put("last_id", lastId);
                }
                if(firstId != null) {
                    params.put("first_id", firstId);
                }
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if ((result == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResponse = new JSONObject(content.toString());
                    // The "notifications" key is required; an empty array gives an empty list.
                    JSONArray jNotificationsArray = jResponse.getJSONArray("notifications");

                    List<ToeNotification> notificationsList = new ArrayList<ToeNotification>();
                    if(jNotificationsArray!=null && jNotificationsArray.length()>0){
                        for(int i=0; i<jNotificationsArray.length(); i++){
                            JSONObject jNotification = jNotificationsArray.getJSONObject(i);
                            if(jNotification != null){
                                ToeNotification notification = new ToeNotification();
                                // Every getString here is required for every notification; on
                                // Android a numeric value such as id or is_read is returned as its
                                // text.
                                notification.setNotificationId(jNotification.getString("id"));
                                notification.setUserName(jNotification.getString("username"));
                                notification.setUsernameAddedBy(jNotification.getString("username_added_by"));
                                notification.setIsRead(jNotification.getString("is_read"));
                                notification.setIsOpened(jNotification.getString("is_opened"));
                                notification.setDate(jNotification.getString("timestamp"));
                                notification.setTypeId(jNotification.getString("type_id"));
                                notification.setObjectId(jNotification.getString("object_id"));
                                notification.setName(jNotification.getString("name"));
                                notification.setTemplete(jNotification.getString("templete"));
                                // When friend_profile_pic is missing, the name from the string
                                // resource default_profile_pic_name is used, so every notification
                                // has some picture name.
                                if(jNotification.has("friend_profile_pic"))
                                    notification.setFriendProfilePic(jNotification.getString("friend_profile_pic"));
                                else
                                    notification.setFriendProfilePic(applicationContext.getResources().getString(R.string.default_profile_pic_name));
                                // network_name and network_image are optional and stay unset when
                                // absent.
                                if(jNotification.has("network_name"))
                                    notification.setNetworkName(jNotification.getString("network_name"));
                                if(jNotification.has("network_image"))
                                    notification.setNetworkImage(jNotification.getString("network_image"));

                                notificationsList.add(notification);
                            }
                        }
                    }
                    return notificationsList;

                } else if (content.length() > 0) {
                    JSONObject jErrorResponse = new JSONObject(content.toString());
                    String errors = jErrorResponse.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(errors, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }
    /* -------- [End] Notification API methods section -------- */

    @Override
    public Task<List<ToeNotification>> getUnreadNotificationsCountInBackground(final String username, final String accessToken) {
    	// Despite returning notifications, this call only fetches per-type unread counts: each
    	// item carries just a type id and its total.
    	return Task.callInBackground(new Callable<List<ToeNotification>>() {

			@Override
			public List<ToeNotification> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "unread_notifications_count");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		// The array key contains a space, "notifications count", and must match the
	        		// server's key exactly.
	        		JSONArray jNotificationsArray = result.getJSONArray("notifications count");

		        	List<ToeNotification> notificationsList = new ArrayList<ToeNotification>();
	        		if (jNotificationsArray != null && jNotificationsArray.length() > 0) {
		        		for (int i=0; i < jNotificationsArray.length(); i++) {
		        			JSONObject jNotification = jNotificationsArray.getJSONObject(i);
		        			if (jNotification != null) {
		        				ToeNotification notification = new ToeNotification();
		        				notification.setTypeId(jNotification.getString("type_id"));
				        		// The count is stored as the server's string, not parsed to a
				        		// number.
				        		notification.setTotalUnreadNotificationsCount(jNotification.getString("total_count"));

				        		notificationsList.add(notification);
		        			}
		        		}
	        		}

		        	return notificationsList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
    
    @Override
    public Task<Void> deleteNotificationInBackground(final String userName, final String notificationId, final String accessToken) {
    	// Marks one notification deleted by id, for the given user.
    	return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "mark_notification_deleted");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("notification_id", notificationId);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        // Any 200 counts as success.
		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }

    @Override
	public Task<Map<String, ToeUser>> getUserFriendsSearchInBackground(final String userName, final String accessToken, final String searchedUserName, final int limit, final int start) {
	    // Searches the user's friends by name and returns the page as a username-keyed map with
	    // avatars, like the plain friend list.
	    return Task.callInBackground(new Callable<Map<String, ToeUser>>() {

			@Override
			public Map<String, ToeUser> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_SUGGESTION_FRIENDS_APIS, "user_friends_search");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	// limit and start arrive as ints here and are sent as decimal strings, so start 20
		    	// is sent as "20".
		    	params.put("limit", String.valueOf(limit));
		    	params.put("start", String.valueOf(start));
		    	params.put("username", userName);
		    	params.put("search_username", searchedUserName);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		JSONArray jUserssArray = result.getJSONArray("users");

	        		Map<String, ToeUser> usersList = new HashMap<String, ToeUser>();
	        		if (jUserssArray != null && jUserssArray.length() > 0) {
		        		for (int i=0; i < jUserssArray.length(); i++) {
		        			JSONObject jUser = jUserssArray.getJSONObject(i);
		        			if (jUser != null) {
				        		ToeUser user = new ToeUser();
				        		user.setUserName(jUser.getString("username"));
				        		user.setFirstName(jUser.getString("username"));
				        		// Here is_flagged is read with getBoolean, so the server must send
				        		// true or false (or their strings), whereas the friend list above
				        		// reads it as an integer.
				        		user.setIsFlagged(jUser.getBoolean("is_flagged"));
				        		user.setProfilePicUrl(jUser.getString("profile_pic_url"));
				        		// As in the friend list, one avatar fetch per user runs inside the
				        		// loop, with the bundled face drawable as the fallback.
				        		Bitmap avatarBitmap = Utilities.getFriendBitmapImage(user.getProfilePicUrl());
				        		if (avatarBitmap != null) {
				        			user.setAvatarDrawable(new BitmapDrawable(applicationContext.getResources(), avatarBitmap));
				        		} else {
				        			user.setAvatarDrawable(applicationContext.getResources().getDrawable(R.drawable.face));
				        		}

				        		usersList.put(user.getUserName(), user);
		        			}
		        		}
	        		}

	        		return usersList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Profile> getFriendProfileInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Loads another user's profile as seen by the caller, with the relation between them and
	    // whether the caller has flagged it.
	    return Task.callInBackground(new Callable<Profile>() {

			@Override
			public Profile call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "get_profile_from_user_view");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject jObject = new JSONObject(content.toString());
	        		JSONArray jProfileArray = jObject.getJSONArray("profile");

	        		JSONObject jProfile = jProfileArray.getJSONObject(0);
	        		Profile profile = new Profile();
	        		profile.setUserName(jProfile.getString("username"));
	        		profile.setPicUrl(jProfile.getString("profile_pic_url"));
	        		profile.setDescription(jProfile.getString("about"));

	        		// The "relation" object sits beside "profile" at the top level and supplies
	        		// the request id and status id as strings.
	        		JSONObject jRelation = jObject.getJSONObject("relation");
	        		profile.setRelationRequestId(jRelation.getString("request_id"));
	        		profile.setRelationStatusId(jRelation.getString("status_id"));

	        		profile.setNoOfReviews(jProfile.getInt("num_of_reviews"));

	        		// A JSON null rating would come back from getString as "null"
	        		if (!jProfile.isNull("avg_rating")) {
		        		profile.setAvgRating(Float.parseFloat(jProfile.getString("avg_rating")));
	        		}

	        		// profile_flags lists who flagged this profile; the loop stops at the first
	        		// entry whose username matches the caller, ignoring case, and marks the
	        		// profile flagged.
	        		JSONArray flagUsers = jProfile.getJSONArray("profile_flags");
	        		for(int i=0; i < flagUsers.length(); i++) {
	        			JSONObject jFlagUser = flagUsers.getJSONObject(i);
	        			
	        			// The match ignores case, so "Ann" in the list matches the caller "ann".
	        			if (jFlagUser.getString("username").equalsIgnoreCase(userName)) {
	        				profile.setFlagged(true);
	        				break;
	        			}
	        		}

		        	return profile;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> sendFriendRequestInBackground(final String reqId, final String userName, final String friendUserName, final String accessToken) {
	    // Sends a friend request, passing the caller's request id through unchanged.
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "add_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("request_id", reqId);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> removeRecommendedFriendtInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Removes a user from the caller's recommendations.
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "remove_recommended_user");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> deleteFriendInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Removes a friend through the relations endpoint delete_request.
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "delete_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> blockFriendInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Blocks a user through the relations endpoint block_request.
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "block_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> voteForBanUserInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Casts a ban vote against a profile through the flags API; the target goes in
	    // "profile_username".
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "ban_user");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("profile_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> banUserByModeratorInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Bans a user directly as a moderator; the caller's name goes in "admin_username".
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_FLAGS_APIS, "ban_user_by_moderator"); 
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("admin_username", userName);
		    	params.put("profile_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        // The params have no "username" entry, so the five-argument helper is used to put
		        // the moderator's name in the header.
		        int responseCode = getUrlContentsPOST(urlString, params, content, userName, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});

	}

	@Override
	public Task<Void> acceptFriendRequestInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Accepts a pending friend request from friendUserName.
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "accept_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}

	@Override
	public Task<Void> denyFriendRequestInBackground(final String userName, final String friendUserName, final String accessToken) {
	    // Declines a pending friend request through decline_request.
	    return Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "decline_request");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", userName);
		    	params.put("friend_username", friendUserName);
		        StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	Log.d(TAG, "HTTP_OK response");
		        	return null;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
	}
    
    @Override
    public Task<List<ToeUser>> getUserFriendRequestsInBackground(final String username, final String accessToken) {
	    // Lists incoming friend requests as users marked with isFriendRequest true.
	    return Task.callInBackground(new Callable<List<ToeUser>>() {

			@Override
			public List<ToeUser> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS, "list_user_friend_requests");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	// The raw reply is logged before parsing.
		        	Log.d(TAG, content.toString());
		        	final JSONObject result = new JSONObject(content.toString());
	        		JSONArray jUserssArray = result.getJSONArray("users");

		        	List<ToeUser> usersList = new ArrayList<ToeUser>();
	        		if (jUserssArray != null && jUserssArray.length() > 0) {
		        		for (int i=0; i < jUserssArray.length(); i++) {
		        			JSONObject jUser = jUserssArray.getJSONObject(i);
		        			if (jUser != null) {
				        		ToeUser user = new ToeUser();
				        		user.setUserName(jUser.getString("username"));
				        		user.setProfilePicUrl(jUser.getString("profile_pic_url"));
				        		// Only premium status is read beyond name and picture; is_premium
				        		// 1 gives true.
				        		user.setIsPremium(jUser.getInt("is_premium") == 1);
				        		// The flag marks these users as incoming requests, so they can be
				        		// told apart from suggestions, which are marked false.
				        		user.setIsFriendRequest(true);

				        		usersList.add(user);
		        			}
		        		}
	        		}

		        	return usersList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
    
    @Override
    public Task<List<ToeUser>> getUserSuggestionFriendInBackground(final String username, final String accessToken, final String limit, final int start) {
	    // Loads a page of suggested friends, marked with isFriendRequest false.
	    return Task.callInBackground(new Callable<List<ToeUser>>() {

			@Override
			public List<ToeUser> call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_SUGGESTION_FRIENDS_APIS, "list_suggested_friends");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	params.put("limit", limit);
		    	params.put("start", String.valueOf(start));
		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		// The list is read from "suggested_friends", not "users".
	        		JSONArray jUserssArray = result.getJSONArray("suggested_friends");

		        	List<ToeUser> usersList = new ArrayList<ToeUser>();
	        		if (jUserssArray != null && jUserssArray.length() > 0) {
		        		for (int i=0; i < jUserssArray.length(); i++) {
		        			JSONObject jUser = jUserssArray.getJSONObject(i);
		        			if (jUser != null) {
				        		ToeUser user = new ToeUser();
				        		user.setUserName(jUser.getString("username"));
				        		user.setProfilePicUrl(jUser.getString("profile_pic_url"));
				        		user.setIsPremium(jUser.getInt("is_premium") == 1);
				        		user.setIsFriendRequest(false);

				        		usersList.add(user);
		        			}
		        		}
	        		}

		        	return usersList;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }
    
    @Override
    public Task<String> getIdentityTokenInBackground(final String username, final String nonce, final String accessToken) {
	    // Exchanges a nonce for an identity token from the server.
	    return Task.callInBackground(new Callable<String>() {

			@Override
			public String call() throws Exception {
				String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_LAYER_APIS, "get_identity_token");
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("username", username);
		    	params.put("nonce", nonce);

		    	StringBuilder content = new StringBuilder();
		        int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

		        if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
		        	Log.d(TAG, "HTTP_OK response");
		        	final JSONObject result = new JSONObject(content.toString());
	        		// The token string is returned as is, taken from the "token" key.
	        		String identityToken = result.getString("token");

	        		return identityToken;
		        } else {
		        	if (content.length() > 0) {
		        		JSONObject jsonErrors = new JSONObject(content.toString());
		        		String errorMessage = jsonErrors.getString("errors");
			        	Log.d(TAG, "errors >>> " + content);
		        		throw new ToeException(errorMessage, ToeError.ServerError);
		        	} else {
		        		throw new ToeException("No result from server.", ToeError.ServerError);
		        	}
		        }
			}
		});
    }

    /*
     * Networks
     */
    @Override
    public Task<String> createNetworkInBackground(final Network network, final boolean uploadImage, final String username, final String accessToken) {
        // Creates a network and returns its new id; when uploadImage is true, the continuation
        // then uploads the network image.
        return Task.callInBackground(new Callable<String>() {
            public String call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "add_network");
                HashMap<String, String> params = new HashMap<String, String>();
                // The caller's name is sent as both admin_username and username, so the creator
                // becomes the admin and the four-argument helper still finds "username" for the
                // header.
                params.put("admin_username", username);
                params.put("username", username);
                params.put("name", network.getName());
                params.put("description", network.getDescription());
                params.put("keywords", network.getKeywords());
                // Both booleans are sent as "1" or "0".
                params.put("is_private", network.getIsPrivate() ? "1" : "0");
                params.put("helper_mode", network.isHelper() ? "1" : "0");

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                // The new id is read from "network_id" and passed on to the continuation as the
                // first step's result.
                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());
                    String network_id = jContentObject.getString("network_id");

                    return network_id;
                }
                // There is no else: a 200 without a body also reaches these lines, and the empty
                // content leads to "No result from server."
                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        }).onSuccess(new Continuation<String, String>() {
            @Override
            public String then(Task<String> task) throws Exception {
                // Without an image the id from the first step is returned unchanged.
                if (!uploadImage) {
                    return task.getResult();
                }

                StringBuilder content = new StringBuilder();
                Log.d(TAG, "network_id inside image " + task.getResult().toString());
                // The upload is tied to the new network by the id returned from the first step.
                int resCode = uploadImageForNetwork(username, task.getResult().toString(), network.getSourceFileUri(), accessToken, content);

                if (resCode != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, content.toString());
                    if (content.length() > 0) {
                        // Create a toe exception that wraps a server error and throw it.
                        String strServerError = new JSONObject(content.toString()).getString("errors");
                        Log.d(TAG, "errors >>> " + content);

                        // This failure carries the network id and the UploadImageForNetwork error,
                        // so the caller can tell that the network was created and only its image
                        // failed.
                        throw new ToeException(strServerError, ToeError.UploadImageForNetwork, task.getResult());
                    }
                    // A failed upload with no body is reported as a plain server error, without
                    // the network id.
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return task.getResult();
            }
        });
    }

    /**
     * Multipart upload of a network image. The first part is named "id" and holds the network id,
     * and the file part follows the same layout as the other uploads.
     */
    private int uploadImageForNetwork(String username, String network_id, String imageURI, String accessToken, StringBuilder content)
            throws IOException {
        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "uploadImg");
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setDoOutput(true);
        conn.setConnectTimeout(900000);  // 15 mins
        conn.setReadTimeout(900000);

        conn.setUseCaches(false);

        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("access_token", accessToken);
        conn.setRequestProperty("username", username);

        String boundary =  "*****";

        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // Upload POST Data
        String lineEnd = "\r\n";
        String twoHyphens = "--";

        // The id part: delimiter, a Content-Disposition header for "id", a blank line, then the
        // value and CRLF.
        request.writeBytes(twoHyphens + boundary + lineEnd);
        request.writeBytes("Content-Disposition: form-data; name=\"id\"" + lineEnd);
        request.writeBytes(lineEnd);
        request.writeBytes(network_id + lineEnd);

        request.writeBytes(twoHyphens + boundary + lineEnd);
        request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"file.jpg\"" + lineEnd);
        request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
        int contentLength = Utilities.getImageFileSize(applicationContext, imageURI);
        request.writeBytes("Content-Length:" + contentLength + lineEnd);

        request.writeBytes(lineEnd);
        // Upload actual data
        InputStream imageInputStream = new BaseImageDownloader(applicationContext).getStream(imageURI, null);

        BufferedInputStream fis = new BufferedInputStream(imageInputStream);

        // 100 * 1024 = 102400-byte chunks, as in the other uploads.
        int bufferSize = 100 * 1024;
        byte[] buffer = new byte[bufferSize];

        int bytesRead = -1;
        while(( bytesRead = fis.read(buffer)) > 0) {
            request.write(buffer, 0, bytesRead);
        }

        fis.close();
        imageInputStream.close();

        request.writeBytes(lineEnd);
        // The closing delimiter is built as "--" + boundary + "--", the same "--*****--" trailer
        // the other uploads write.
        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        request.flush();
        request.close();

        int resCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + resCode);

        if (resCode == HttpURLConnection.HTTP_OK) {
            content.append(readStream(conn.getInputStream()));
        } else {
            content.append(readStream(conn.getErrorStream()));
        }
        // The connection is closed only after the reply body has been copied into content.
        conn.disconnect();
        return  resCode;
    }

    @Override
    public Task<List<Network>> getSupportNetworksInBackground(final String userName, final String accessToken) {
        // Loads the networks the user belongs to.
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "get_user_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());

                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    // An empty "networks" array skips the list and the method returns null, so
                    // callers must handle null rather than an empty list.
                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        List<Network> networksList = new ArrayList<Network>();

                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("id"));
                                network.setIsPrivate(jNetworkObject.getInt("is_private") == 1);
                                network.setIsHelper(jNetworkObject.getInt("helper_mode") == 1);
                                network.setIsAdmin(jNetworkObject.getInt("is_admin") == 1);
                                network.setIsPremium(jNetworkObject.getInt("is_premium") == 1);
                                network.setImage(jNetworkObject.getString("image"));
                                // Names are prefixed with "#", so "runners" becomes "#runners".
                                network.setName("#" + jNetworkObject.getString("name"));
                                if (jNetworkObject.getString("num_of_reviews") != null) {
                                    // Review count and rating come as strings and are parsed, so
                                    // "12" gives 12 and "4.5" gives 4.5f; text that is not numeric
                                    // throws and faults the task.
                                    network.setNoOfReviews(Integer.parseInt(jNetworkObject.getString("num_of_reviews")));
                                }

                                if (jNetworkObject.getString("avg_rating") != null) {
                                    network.setAvgRating(Float.parseFloat(jNetworkObject.getString("avg_rating")));
                                }

                                if (jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    // The member count is turned into display text: 3 gives "3
                                    // People" and 1 gives "1 Person", while 0 or a negative count
                                    // leaves numUsers unset.
                                    if(networkNumUsers> 1)
                                    {
                                        network.setNumUsers(networkNumUsers + " People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers + " Person");
                                    }

                                }
                                // "0" marks networks from this call; the recommended list below
                                // uses "1".
                                network.setNetworkType("0");
                                // educated_with_helper is optional and is read only when present.
                                if (jNetworkObject.has("educated_with_helper")) {
                                    network.setIsEducatedWithHelper(jNetworkObject.getInt("educated_with_helper")==1);
                                }

                                networksList.add(network);
                            }
                        }
                        return networksList;
                    }

                    return null;
                }
                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }


    @Override
    public Task<List<Network>> getRecommendedSupportNetworksInBackground (final String userName, final String accessToken, final String limit, final int start) {
        // Loads a page of recommended networks, driven by the caller's limit and start.
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "list_recommended_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("limit", limit);
                params.put("start", String.valueOf(start));

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());
                    List<Network> networksList = new ArrayList<Network>();
                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                // This endpoint names the id "network_id", not "id" as the other
                                // network lists do.
                                network.setNetworkId(jNetworkObject.getString("network_id"));
                                network.setIsPrivate(jNetworkObject.getInt("is_private")==1);
                                // helper_mode is compared as the string "1" here, while other
                                // calls read it as an integer.
                                network.setIsHelper(jNetworkObject.getString("helper_mode").equals("1"));
                                network.setIsPremium(jNetworkObject.getInt("is_premium")==1);
                                network.setIsPending(jNetworkObject.getInt("is_pending")==1);
                                network.setName("#"+jNetworkObject.getString("name"));
                                network.setImage(jNetworkObject.getString("image"));
                                network.setIsBlocked(jNetworkObject.getInt("is_blocked")==1);
                                if (jNetworkObject.getString("num_of_reviews") != null) {
                                    network.setNoOfReviews(Integer.parseInt(jNetworkObject.getString("num_of_reviews")));
                                }

                                if (jNetworkObject.getString("avg_rating") != null) {
                                    network.setAvgRating(Float.parseFloat(jNetworkObject.getString("avg_rating")));
                                }

                                if (jNetworkObject.getString("num_users") != null) {

                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    if(networkNumUsers > 1)
                                    {
                                        network.setNumUsers(networkNumUsers +" People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers+" Person");
                                    }
                                }
                                // "1" marks these as recommended, in contrast to "0" for joined
                                // networks.
                                network.setNetworkType("1");
                                networksList.add(network);
                            }

                        }
                    }
                    // An empty array gives an empty list here, not the null that the
                    // joined-network list returns.
                    return networksList;
                }

                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }


    @Override
    public Task<List<Network>> getAllNetworksInBackground(final String userName, final String accessToken) {
        // Loads up to 100 networks from the start in one request, with no paging exposed to the
        // caller.
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_ALL_NETWORKS_APIS, "get_all_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                // The limit and start values are fixed strings, "100" and "00".
                params.put("limit", "100");
                params.put("start", "00");

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());

                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        List<Network> networksList = new ArrayList<Network>();

                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("id"));
                                network.setImage(jNetworkObject.getString("image"));
                                // Names here are kept as the server sent them, without the "#"
                                // prefix that the joined and recommended lists add.
                                network.setName(jNetworkObject.getString("name"));
                                network.setIsJoined(jNetworkObject.getInt("is_joined") == 1);
                                network.setKeywords(jNetworkObject.getString("keywords"));

                                if (jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    if(networkNumUsers > 1)
                                    {
                                        network.setNumUsers(networkNumUsers +" People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers+" Person");
                                    }
                                }
                                network.setIsPrivate(jNetworkObject.getInt("is_private") == 1);
                                // Any positive helper_mode counts as helper mode, so 2 gives true
                                // just as 1 does.
                                network.setIsHelper(jNetworkObject.getInt("helper_mode") > 0);
                                networksList.add(network);
                            }

                        }
                        return networksList;
                    }

                    // No networks gives null, as with the joined-network list.
                    return null;
                }

                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }

    /*Searched Users method */
    @Override
    public Task<List<NetworkUser>> getSearchedUsersInBackground(final String userName,final String accessToken,final String searchedUserName,final int limit, final int start)
    {
        // Searches users by name, with numeric paging sent as strings.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            public List<NetworkUser> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_SUGGESTION_FRIENDS_APIS, "friends_search");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("search_username", searchedUserName);
                params.put("limit", String.valueOf(limit));
                params.put("start", String.valueOf(start));

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());
                    JSONArray jLikeUsersArray = jContentObject.getJSONArray("users");
                    List<NetworkUser> likeUserList = new ArrayList<NetworkUser>();
                    if (jLikeUsersArray != null && jLikeUsersArray.length() > 0) {
                        for (int i = 0; i < jLikeUsersArray.length(); i++) {
                            JSONObject jLikeUser  = jLikeUsersArray.getJSONObject(i);
                            if (jLikeUser != null) {
                                NetworkUser likeUser = new NetworkUser();
                                likeUser.setUserName(jLikeUser.getString("username"));
                                likeUser.setProfilePic(jLikeUser.getString("profile_pic_url"));
                                // Each user's friendship status is kept as the server's integer.
                                likeUser.setFriendshipStatus(jLikeUser.getInt("friendship_status"));
                                likeUserList.add(likeUser);
                            }
                        }
                    }
                    // An empty result gives an empty list.
                    return  likeUserList;
                }
                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });

    }

    @Override
    public Task<List<Network>> getSearchedNetworksInBackground(final String userName, final String accessToken, final String group, final String limit, final int offset) {
        // Searches networks by text; the offset is sent under the key "start".
        return Task.callInBackground(new Callable<List<Network>>() {
            public List<Network> call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_ALL_NETWORKS_APIS, "search_networks");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("limit", limit);
                params.put("start", String.valueOf(offset));
                params.put("text", group);

                StringBuilder content  = new StringBuilder();
                int resCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (resCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jContentObject  = new JSONObject(content.toString());

                    JSONArray jNetworksArray = jContentObject.getJSONArray("networks");

                    if (jNetworksArray != null && jNetworksArray.length() > 0) {
                        List<Network> networksList = new ArrayList<Network>();

                        for (int i = 0; i < jNetworksArray.length(); i++) {
                            JSONObject jNetworkObject  = jNetworksArray.getJSONObject(i);
                            if (jNetworkObject != null) {
                                Network network = new Network();
                                network.setNetworkId(jNetworkObject.getString("id"));
                                network.setIsPrivate(jNetworkObject.getInt("is_private") == 1);
                                network.setIsPending(jNetworkObject.getInt("is_pending") == 1);
                                network.setIsJoined(jNetworkObject.getInt("is_joined") == 1);
                                network.setIsBlocked(jNetworkObject.getInt("is_blocked") == 1);
                                network.setIsAdmin(jNetworkObject.getInt("is_admin") == 1);
                                network.setImage(jNetworkObject.getString("image"));
                                // Search results keep names without the "#" prefix.
                                network.setName(jNetworkObject.getString("name"));
                                network.setKeywords(jNetworkObject.getString("keywords"));
                                if (jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));
                                    if(networkNumUsers > 1)
                                    {
                                        network.setNumUsers(networkNumUsers +" People");
                                    }
                                    else if(networkNumUsers==1)
                                    {
                                        network.setNumUsers(networkNumUsers+" Person");
                                    }
                                }

                                network.setIsHelper(jNetworkObject.getInt("helper_mode") > 0);
                                network.setIsPremium(jNetworkObject.getInt("is_premium") == 1);
                                networksList.add(network);
                            }

                        }
                        return networksList;
                    }

                    // No matches gives null, not an empty list.
                    return null;
                }

                if (content.length() > 0) {
                    // Create a toe exception that wraps a server error and throw it.
                    String strServerError = new JSONObject(content.toString()).getString("errors");
                    Log.d(TAG, "errors >>> " + content);

                    throw new ToeException(strServerError, ToeError.ServerError);
                }
                throw new ToeException("No result from server.", ToeError.ServerError);
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getSearchedNetworksUsersInBackground(final String userName, final String accessToken, final String networkId, final String networkUser, final int limit, final int start, final boolean isIncludeBlocked) {
        // Searches a network's members and can include or leave out blocked members.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "search_network_users");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", networkId);
                params.put("search_term", networkUser);
                params.put("limit", String.valueOf(limit));
                params.put("start", String.valueOf(start));

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jSearchedList = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = jSearchedList.getJSONArray("users");
                    List<NetworkUser> networkUsers;
                    if (jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {
                        networkUsers = new ArrayList<>();
                        for (int i = 0; i < jNetworkUsersArray.length(); ++i) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);

                            if (jNetworkUser != null) {
                                NetworkUser networkUserObj = new NetworkUser();
                                networkUserObj.setId(jNetworkUser.getString("id"));
                                networkUserObj.setUserName(jNetworkUser.getString("username"));
                                networkUserObj.setDate(jNetworkUser.getString("timestamp"));
                                networkUserObj.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                networkUserObj.setIsAdmin(jNetworkUser.getInt("is_admin") == 1);
                                networkUserObj.setIsOwner(jNetworkUser.getInt("is_owner")== 1);
                                networkUserObj.setIsBlocked(jNetworkUser.getInt("is_blocked") == 1);
                                // A member is kept unless is_blocked reads as "1", or whenever
                                // isIncludeBlocked is true. For example, with is_blocked 1 and
                                // isIncludeBlocked false the member is dropped, while the same
                                // member is kept when isIncludeBlocked is true.
                                if (! jNetworkUser.getString("is_blocked").equals("1") || isIncludeBlocked) {
                                    networkUsers.add(networkUserObj);
                                }
                            }
                        }
                        Log.d(TAG, "size" + networkUsers.size());
                    } else {
                        Log.d(TAG, "No users to display");
                        networkUsers = new ArrayList<>();
                    }
                    // An empty "users" array gives an empty list.
                    return networkUsers;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Network> getNetworkInBackground(final String userName, final String accessToken, final String id) {
        // Loads the full details of one network, as seen by the caller.
        return Task.callInBackground(new Callable<Network>() {
            @Override
            public Network call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "get_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jNetworkObject = new JSONObject(content.toString());
                    // The details sit under a single "network" object, not an array.
                    JSONObject jNetwork = jNetworkObject.getJSONObject("network");
                    Network network = new Network();
                    network.setName(jNetwork.getString("name"));
                    network.setImage(jNetwork.getString("image"));
                    network.setDescription(jNetwork.getString("description"));
                    network.setKeywords(jNetwork.getString("keywords"));
                    // num_users is stored as the raw server string here, without the "People" or
                    // "Person" wording the lists add.
                    network.setNumUsers(jNetwork.getString("num_users"));
                    network.setAdminUsername(jNetwork.getString("admin_username"));
                    network.setBoostedExpiration(jNetwork.getString("boosted_expiration"));
                    // is_admin is compared as the string "1"; the other flags below are read as
                    // integers.
                    network.setIsAdmin(jNetwork.getString("is_admin").equals("1"));
                    network.setIsBlocked(jNetwork.getInt("is_blocked") == 1);
                    network.setIsJoined(jNetwork.getInt("is_joined") == 1);
                    network.setIsPrivate(jNetwork.getInt("is_private") == 1);
                    network.setIsPremium(jNetwork.getInt("is_premium") == 1);
                    network.setIsModerator(jNetwork.getInt("is_moderator") == 1);
                    network.setIsBoosted(jNetwork.getInt("is_network_boosted") == 1);
                    network.setIsPending(jNetwork.getInt("is_pending") == 1);
                    // Any positive helper_mode means helper mode, as in the all-networks list.
                    network.setIsHelper(jNetwork.getInt("helper_mode") > 0);
                    network.setNoOfReviews(jNetwork.getInt("num_of_reviews"));
                    if (jNetwork.getString("avg_rating") != null) {
                        network.setAvgRating(Float.parseFloat(jNetwork.getString("avg_rating")));
                    }
                    if (jNetwork.has("educated_with_helper")) {
                        network.setIsEducatedWithHelper(jNetwork.getInt("educated_with_helper") == 1);
                    }
                    // subscription_expire is optional. Empty or "0" leaves no expiry date; any
                    // other value must be in java.sql.Date's year-month-day form, or Date.valueOf
                    // throws and faults the task.
                    if (jNetwork.has("subscription_expire")) {
                        String dateStr = jNetwork.getString("subscription_expire");
                        if (dateStr != null && !dateStr.isEmpty() && !dateStr.equals("0")) {
                            network.setSubscriptionExpirationDate(Date.valueOf(dateStr));
                        }
                    }
                    return network;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }


    @Override
    public Task<String> getNetworkImageNameInBackground(final String userName, final String accessToken, final String network_id) {
        // Returns a network's image name, which the server sends under the key "network".
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "get_network_imagename");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", network_id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jNetworkObject = new JSONObject(content.toString());

                    String network_image_name = jNetworkObject.getString("network");
                    Log.d(TAG, "network_image_name " + network_image_name);
                    return network_image_name;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Bitmap> getNetworkImageByNameInBackground(final String userName, final String accessToken, final String imageName) {
        // Downloads a network thumbnail with a GET request and returns it as a Bitmap.
        return Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "get_network_image");
                HashMap<String, String> params = new HashMap<String, String>();
                // The name is prefixed with "50x50_", so "pic.jpg" is requested as
                // "50x50_pic.jpg".
                params.put("image_name", "50x50_" + imageName);

                StringBuilder content = new StringBuilder();

                URL url = new URL(urlString + "?" + encodeURLParams(params));
                Log.d(TAG, "" + url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15 * 60000 = 900000 ms, the same 15-minute timeout used by the other requests.
                conn.setReadTimeout(15 * 60000);
                conn.setConnectTimeout(15 * 60000);
                conn.setRequestMethod("GET");

                if (accessToken != null) {
                    conn.addRequestProperty("access_token", accessToken);
                    conn.addRequestProperty("username", userName);
                }

                int responseCode;
                responseCode = conn.getResponseCode();
                Log.d(TAG, "" + responseCode);
                // The error body is read and the connection closed first; the branch below then
                // throws with the server's message.
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    content.append(readStream(conn.getErrorStream()));
                    conn.disconnect();
                }

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "success get method");
                    InputStream inputStream = conn.getInputStream();
                    // A stream that is not a valid image decodes to null, which the task returns
                    // as its result.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    conn.disconnect();
                    return bitmap;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<Void> leaveNetworkInBackGround(final String username, final String accessToken, final String id) {
        // Leaves a network; a 200 is enough.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "leave_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> deleteNetworkInBackGround(final String username, final String accessToken, final String id) {
        // Deletes a network as its admin; the params carry admin_username, not username.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "delete_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                // With no "username" in params, the five-argument helper sets the header from
                // username.
                int responseCode = getUrlContentsPOST(urlString, params, content, username, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> deleteNetworkByModeratorInBackGround(final String username, final String accessToken, final String id) {
        // Moderator version of network deletion, with the same parameters and header handling,
        // sent to delete_network_by_moderator.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "delete_network_by_moderator");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, username, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> joinNetworkInBackGround(final String username, final String accessToken, final String id) {
        // Joins a single network by id.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "join_network");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("id", id);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<Void> joinNetworksInBackGround(final String username, final String accessToken, final String listOfIds) {
        // Joins several networks at once during sign-up; listOfIds is sent as the single "id"
        // value, in whatever format the caller built.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "join_network_for_signup");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("id", listOfIds);

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
                return null;
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getNetworkUsersFirstScreenInBackground(final String userName, final String accessToken, final String network_id, final String firstId, final String lastId, final int offset) {
        // Loads the members shown on a network's first screen, paged by offset and the optional
        // cursors, with no limit sent.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                // This call uses its own base URL, separate from the other network-user endpoints.
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_FIRST_SCREEN_APIS, "list_network_users_first_screen");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("offset", String.valueOf(offset));
                if (lastId != null) {
                    params.put("last_id", lastId);
                }
                if (firstId != null) {
                    params.put("first_id", firstId);
                }

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = jResult.getJSONArray("network_users");
                    List<NetworkUser> networkUsers;
                    if (jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {
                        networkUsers = new ArrayList<>();
                        for (int i = 0; i < jNetworkUsersArray.length(); ++i) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);

                            if (jNetworkUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                networkUser.setUserName(jNetworkUser.getString("username"));
                                // The picture comes from the "image" key here, not
                                // "profile_pic_url".
                                networkUser.setProfilePic(jNetworkUser.getString("image"));
                                networkUsers.add(networkUser);
                            }
                        }
                        Log.d(TAG, "size" + networkUsers.size());
                    } else {
                        Log.d(TAG, "No users to display");
                        networkUsers = new ArrayList<>();
                    }
                    return networkUsers;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getNetworkUsersInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String firstId, final String lastId, final int offset) {
        // Loads a page of network members with roles and friendship status.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_network_users");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("limit", limit);
                params.put("offset", String.valueOf(offset));
                if (lastId != null) {
                    params.put("last_id", lastId);
                }
                if (firstId != null) {
                    params.put("first_id", firstId);
                }

                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpsURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = jResult.getJSONArray("network_users");
                    List<NetworkUser> networkUsers;
                    if (jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {
                        networkUsers = new ArrayList<>();
                        for (int i = 0; i < jNetworkUsersArray.length(); ++i) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);

                            if (jNetworkUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                networkUser.setId(jNetworkUser.getString("id"));
                                networkUser.setUserName(jNetworkUser.getString("username"));
                                networkUser.setDate(jNetworkUser.getString("timestamp"));
                                networkUser.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                networkUser.setIsAdmin(jNetworkUser.getInt("is_admin") == 1);
                                networkUser.setIsOwner(jNetworkUser.getInt("is_owner") == 1);
                                networkUser.setIsBlocked(jNetworkUser.getInt("is_blocked") == 1);
                                networkUser.setFriendshipStatus(jNetworkUser.getInt("friendship_status"));
                                // Blocked members are always left out of this list;
                                // getBlockedNetworkUsersInBackground lists them separately.
                                if (! jNetworkUser.getString("is_blocked").equals("1")) {
                                    networkUsers.add(networkUser);
                                }
                            }
                        }
                        Log.d(TAG, "size" + networkUsers.size());
                    } else {
                        Log.d(TAG, "No users to display");
                        networkUsers = new ArrayList<>();
                    }
                    return networkUsers;
                } else if (content.length() > 0) {
                    JSONObject jError = new JSONObject(content.toString());
                    String error = jError.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(error, ToeError.ServerError);
                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getBlockedNetworkUsersInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String first_id, final String last_id, final int offset) {

        // Loads a page of a network's blocked members.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_blocked_users");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("limit", limit);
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
                    JSONArray jNetworkUsersSearchArray = jObject.getJSONArray("blocked_users");
                    List<NetworkUser> networkUsersList;
                    if (jNetworkUsersSearchArray != null && jNetworkUsersSearchArray.length() > 0) {

                        networkUsersList = new ArrayList<>();

                        for (int i = 0; i < jNetworkUsersSearchArray.length(); i++) {
                            JSONObject jNetworUserSearch = jNetworkUsersSearchArray.getJSONObject(i);
                            if (jNetworUserSearch != null) {
                                NetworkUser networkUserSearch = new NetworkUser();
                                networkUserSearch.setId(jNetworUserSearch.getString("id"));
                                networkUserSearch.setUserName(jNetworUserSearch.getString("username"));
                                // Every returned member is marked blocked, since this endpoint
                                // only returns blocked users.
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
    public Task<List<NetworkUser>> getNonAdminsUsersListInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String first_id, final String last_id, final String getAdmins, final int offset) {

        // Loads members filtered by role; getAdmins chooses which role is returned.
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
                    if (jNetworkUsersSearchArray != null && jNetworkUsersSearchArray.length() > 0) {

                        networkUsersList = new ArrayList<>();


                        for (int i = 0; i < jNetworkUsersSearchArray.length(); i++) {
                            JSONObject jNetworUserSearch = jNetworkUsersSearchArray.getJSONObject(i);
                            if (jNetworUserSearch != null) {
                                NetworkUser networkUserSearch = new NetworkUser();
                                networkUserSearch.setUserName(jNetworUserSearch.getString("username"));
                                networkUserSearch.setProfilePic(jNetworUserSearch.getString("profile_pic_url"));
                                // The same getAdmins string that is sent to the server is parsed
                                // with Boolean.parseBoolean, so only "true" in any case marks the
                                // returned users as admins; "1" would give false.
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

        // Makes targetUser an admin of a network; adminUserName is both a parameter and the header
        // user.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "add_network_admin");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("target_username", userName);
                params.put("network_id", networkId);
                params.put("admin_username", adminUserName);

                StringBuilder content = new StringBuilder();
                // The params have admin_username and target_username but no "username", hence the
                // five-argument helper.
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
    public Task<Void> removeAdminInBackground(final String networkId, final String userName, final String adminUserName, final String accessToken) {

        // Removes admin rights from a user, with the same parameters as adding them.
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

        // Blocks a user from a network, acting as adminUserName.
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

        // Unblocks a user from a network with the same parameters as blocking.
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

        // Loads all reviews of a network; only network_id is sent as a parameter.
        return Task.callInBackground(new Callable<List<GroupReview>>() {
            @Override
            public List<GroupReview> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_REVIEWS_APIS, "list_network_reviews");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("network_id", networkId);

                StringBuilder content = new StringBuilder();
                // The caller's username travels only as the header, through the five-argument
                // helper.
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
                            // JSON null entries are skipped, but their position still counts for
                            // numbering.
                            if (jReview == null)
                                continue;

                            GroupReview review = new GroupReview();
                            review.setUsername(jReview.getString("username"));
                            review.setReviewContent(jReview.getString("review"));
                            // Reviews are numbered from 1 by array position, so the third element
                            // gets number 3.
                            review.setReviewNo(i + 1);

                            if (jReview.has("review_date")) {
                                review.setReviewDate(jReview.getString("review_date"));
                            }

                            if (jReview.has("rating")) {
                               // rating is optional and parsed from a string, so "4" gives 4.0f.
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

        // Saves a network's name, description and keywords, then uploads a new image when asked.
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
                // The caller's name is sent as both username and admin_username.
                params.put("admin_username", username);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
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
            @Override
            public Void then(Task<Void> task) throws Exception {

                // upload the new network image only after the profile edit succeeded
                if (uploadImage) {
                    // This step runs only when uploadImage is true; otherwise the task completes
                    // after the edit.
                    StringBuilder content = new StringBuilder();
                    int status = uploadImageForNetwork(username, network.getNetworkId(), network.getSourceFileUri(), accessToken, content);
                    if (status != HttpURLConnection.HTTP_OK) {

                        if (content != null && content.length() > 0) {
                            JSONObject jobject = new JSONObject(content.toString());
                            String errorMsg = jobject.getString("errors");
                            Log.d(TAG, "errors >>> " + content);
                            // Unlike network creation, this error carries no network id, because
                            // the caller already holds the network.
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

        // Sets the educated-with-helper flag for the user in one network.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "set_educated_with_helper_flag");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("network_id", networkId);

                StringBuilder content = new StringBuilder();
                int status = getUrlContentsPOST(urlString, params, content, accessToken);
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
        // Loads the friend, post and group counts shown on a profile.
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
                    // The counts come as the first element of a "count" array; an empty array
                    // throws and faults the task.
                    JSONObject jCount = jArrayCount.getJSONObject(0);

                    if (jCount != null) {

                        // A missing, zero or negative count is stored as 0, so no_of_friends -1
                        // gives 0 and 5 gives 5.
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
        // Loads a page of posts written by profileOwnerUsername, as seen by username.
        return Task.callInBackground(new Callable<List<ToePost>>() {
            @Override
            public List<ToePost> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "get_user_posts");

                HashMap<String, String> params = new HashMap<String, String>();
                // The cursors follow the same rule as the network post list: a null cursor is left
                // out.
                params.put("limit", limit);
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
                    Log.d(TAG, "devuser, post content :  " + content.toString());

                    JSONObject jObject = new JSONObject(content.toString());
                    //retrieve all posts
                    JSONArray jPostsArray = jObject.getJSONArray("posts");
                    List<ToePost> postsList = new ArrayList<>();
                    if (jPostsArray != null && jPostsArray.length() > 0) {

                        for (int i = 0; i < jPostsArray.length(); i++) {
                            JSONObject jPost = jPostsArray.getJSONObject(i);
                            if (jPost == null)
                                continue;
                            ToePost post = new ToePost();
                            post.setPostId(jPost.getString("id"));
                            post.setUserName(jPost.getString("username"));
                            post.setDescription(jPost.getString("description"));
                            post.setProfilePicURL(jPost.getString("profile_pic_url"));
                            // The post fields match loadPostsInBackground except that ambassador
                            // is not read here.
                            post.setIsLike((jPost.getInt("isLike") == 1));

                            Log.d(TAG, "devuser, image for a post :  " + jPost.optString("image"));

                            // image, is_joined and timestamp are optional; every other key is
                            // required for each post.
                            if (jPost.has("image")) {
                                post.setImage(jPost.getString("image"));
                            }

                            post.setNumOfLikes(jPost.getInt("num_of_likes"));
                            post.setNumComments(jPost.getInt("num_comments"));
                            post.setPostFlagCount(jPost.getInt("post_flag_count"));
                            post.setIsBroadcast((jPost.getInt("is_broadcast") == 1));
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

                    // An empty "posts" array gives an empty list.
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

    @Override
    public Task<List<NetworkUser>> getProfileOwnerFriendsInBackground(final String limit, final int start, final String username, final String accessToken,
                                                                     final String profileOwnerUsername) {

        // Loads a page of the profile owner's friends with their relation to the caller.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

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
                                friend.setIsFlagged(jNetworkUser.getInt("is_flagged") == 1 ? true : false);
                                // The friendship status comes from "status_id", not
                                // "friendship_status" as in other user lists.
                                friend.setFriendshipStatus(jNetworkUser.getInt("status_id"));
                                networkFriendsMemberList.add(friend);
                            }
                        }
                        Log.d(TAG, "size" + networkFriendsMemberList.size());

                    }else{
                        Log.d(TAG, "No users to display");
                        networkFriendsMemberList = new ArrayList<NetworkUser>();
                    }
                    // An empty array gives an empty list, not null.
                    return networkFriendsMemberList;

                } else if (content.length() > 0) {

                    JSONObject jResult = new JSONObject(content.toString());
                    String serverError = jResult.getString("errors");
                    Log.d(TAG, "errors >>> " + content);
                    throw new ToeException(serverError, ToeError.ServerError);

                } else {
                    throw new ToeException("No result from server.", ToeError.ServerError);
                }

            }


        });
    }

    @Override
    public Task<List<Network>> getProfileOwnerSupportNetworksInBackground(final String userName, final String profileOwnerUserName, final String accessToken) {

        // Loads the support groups of a profile's owner, through the posts API base.
        return Task.callInBackground(new Callable<List<Network>>() {
            @Override
            public List<Network> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "get_user_support_groups");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("profile_owner_username", profileOwnerUserName);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);
                // The result starts as null and stays null when the reply's array is empty, so
                // callers must check for it.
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
                                // Names get the "#" prefix, as in the joined-network list.
                                n.setName("#" + jNetworkObject.getString("name"));
                                if(jNetworkObject.getString("num_of_reviews") != null)
                                    n.setNoOfReviews(Integer.parseInt(jNetworkObject.getString("num_of_reviews")));

                                if(jNetworkObject.getString("avg_rating") != null)
                                    n.setAvgRating(Float.parseFloat(jNetworkObject.getString("avg_rating")));

                                if(jNetworkObject.getString("num_users") != null) {
                                    int networkNumUsers = Integer.parseInt(jNetworkObject.getString("num_users"));

                                    // The same wording as the other lists: 1 gives "1 Person",
                                    // above 1 gives "N People", and other counts leave numUsers
                                    // unset.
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

                // Only the 200 path reaches this line, since both error branches throw.
                return profileOwnerSupportNetworks;
            }


        });
    }

    @Override
    public Task<Void> updateUserTagsInBackground(final String userName, final String accessToken) {

        // Asks the server to refresh the user's tags; a 200 is enough.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                Log.d(TAG, "updateUserTagsInBackground method");

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "update_user_tags");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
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

    //////////////////////////////// Reviews
    @Override
    public Task<Void> addNewReviewInBackground(final GroupReview review, final String accessToken) {

        // Posts a review of a network.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORK_REVIEWS_APIS, "add_review");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", review.getUsername());
                params.put("network_id", review.getNetworkId());
                params.put("review", review.getReviewContent());
                // The rating float is sent as text, so 4.0f is sent as "4.0".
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

        // Loads reviews written about friendUsername.
        return Task.callInBackground(new Callable<List<UserReview>>() {
            @Override
            public List<UserReview> call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_REVIEWS_APIS, "list_user_reviews");
                HashMap<String, String> params = new HashMap<String, String>();
                // The reviewed user goes in the "username" parameter while the caller goes in the
                // header, so the five-argument helper is needed.
                params.put("username", friendUsername);
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, username, accessToken);
                List<UserReview> reviewsList = null;


                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    JSONObject jResult = new JSONObject(content.toString());
                    JSONArray jReviewsArray = jResult.getJSONArray("user_reviews");
                    // The list is created on the 200 path before the array is checked, so an empty
                    // array still returns an empty list.
                    reviewsList = new ArrayList<UserReview>();

                    if(jReviewsArray != null && jReviewsArray.length() > 0){

                        for(int i = 0; i < jReviewsArray.length(); i++){
                            JSONObject jReview = jReviewsArray.getJSONObject(i);
                            if(jReview != null){
                                UserReview review = new UserReview();
                                review.setUsername(jReview.getString("username"));
                                review.setReviewContent(jReview.getString("review"));
                                review.setReviewID(jReview.getString("id"));
                                // Numbering starts at 1 by array position, as in network reviews.
                                review.setReviewNo(i + 1);

                                if(jReview.has("review_date")) {
                                    review.setReviewDate(jReview.getString("review_date"));
                                }
                                if(jReview.has("rating")) {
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

        // Posts a review of another user, with the rating sent as float text such as "3.5".
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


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

        // Deletes a user review by its id; the rating is sent as float text.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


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

        // Sets the user's alias and copies the settings from the reply into the given user object.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "set_user_alias");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("alias", aliasName);
                // The OS type is always sent as "android".
                params.put("os_type", "android");
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                if (responseCode == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    // copy the alias settings from the response into the user
                    JSONObject jObject = new JSONObject(content.toString());
                    // The passed-in user is updated in place, so the caller sees the new values
                    // without any result being returned.
                    user.setUpdates(jObject.getString("updates"));
                    user.setRepeat(jObject.getString("repeat"));
                    user.setViews(jObject.getString("views"));
                    // Called after the three fields are set, so Utilities.setAliasViews receives
                    // the user with the reply's values.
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

        // Reads one alert setting for a network and returns its value as the server's string.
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

                // Only a 200 with a body reaches this return with a value, since every other path
                // throws.
                return alert_value;
            }


        });
    }

    @Override
    public Task<Void> setUserAlertInBackground(final String userName, final String accessToken, final String alertType, final String network_id, final String alertValue) {

        // Sets one alert value for a network; the value string is sent unchanged.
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

        // Reads the three per-group alert switches for one network.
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
                    // Created before the array check, so an empty "alerts" array still returns
                    // Alerts with its default values.
                    alertValues = new Alerts();
                    if(jALERTSArray != null && jALERTSArray.length() > 0){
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

        // Turns helper mode on or off for a network, acting as its admin.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "set_network_helper_mode");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", userName);
                params.put("id", network_id);
                // The boolean becomes "1" or "0" as the helper_mode value.
                if(isHelper)
                    params.put("helper_mode", "1");
                else
                    params.put("helper_mode", "0");

                StringBuilder content = new StringBuilder();
                // The params use admin_username, so the five-argument helper provides the username
                // header.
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

        // Sets whether a network is private; is_private is sent as the caller's string.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_NETWORKS_APIS, "set_network_private");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("id", network_id);
                // admin_username is filled from userName; the admin_username argument is not used.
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

        // Asks whether a network is private and returns the server's "is_private" value as a
        // string.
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

    @Override
    public Task<String> isNetworkHelperModeInBackground(final String userName, final String accessToken, final String network_id, final String admin_username)  {
        // Asks whether a network is in helper mode and returns the server's "helper_mode" value as
        // a string.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORKS_APIS, "is_network_in_helper_mode");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("id", network_id);
                params.put("admin_username", admin_username);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK && content.length() > 0){
                    Log.d(TAG, "HTTP_OK response");

                    object = new JSONObject(content.toString());
                    String is_helperMode = object.getString("helper_mode");
                    Log.d(TAG, "is_helperMode " + is_helperMode);
                    return is_helperMode;

                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<List<NetworkUser>> getPendingUsersInBackground(final String userName, final String accessToken, final String network_id, final String limit, final String offset) {
        // Loads a page of users waiting to join a network; limit and offset are strings from the
        // caller.
        return Task.callInBackground(new Callable<List<NetworkUser>>() {
            @Override
            public List<NetworkUser> call() throws Exception {

                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "list_network_pending_users");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("limit", limit);
                params.put("offset", offset);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK && content.length() > 0){
                    Log.d(TAG, "HTTP_OK response");
                    object = new JSONObject(content.toString());
                    JSONArray jNetworkUsersArray = object.getJSONArray("network_users");
                    List<NetworkUser> networkUserList = new ArrayList<NetworkUser>();
                    if(jNetworkUsersArray != null && jNetworkUsersArray.length() > 0) {

                        for (int i = 0; i < jNetworkUsersArray.length(); i++) {
                            JSONObject jNetworkUser = jNetworkUsersArray.getJSONObject(i);
                            if(jNetworkUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                networkUser.setUserName(jNetworkUser.getString("username"));
                                networkUser.setProfilePic(jNetworkUser.getString("profile_pic_url"));
                                networkUserList.add(networkUser);
                            }
                        }
                    }
                    // An empty "network_users" array gives an empty list.
                    return networkUserList;

                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<String> getPendingRequestsNumberInBackground(final String userName, final String accessToken, final String network_id)  {
        // Returns the number of pending join requests as the server's string, not as a parsed
        // number.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "get_num_of_pending_requests");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK && content.length() > 0){
                    Log.d(TAG, "HTTP_OK response");

                    object = new JSONObject(content.toString());
                    String numOfPendindRequests = object.getString("num_of_requests");
                    Log.d(TAG, "numOfPendindRequests " + numOfPendindRequests);
                    return numOfPendindRequests;

                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> acceptPendingRequestInBackground(final String username, final String accessToken, final String adminUserName, final String network_id, final String pending_User_name) {
        // Accepts a pending member into a network; the admin and the pending user are named
        // separately.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "accept_user_network_membership");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", username);
                params.put("admin_username", adminUserName);
                params.put("network_id", network_id);
                params.put("pending_username", pending_User_name);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> denyPendingRequestInBackground(final String userName, final String accessToken, final String adminUserName, final String network_id, final String pending_User_name) {
        // Denies a pending member, with the same parameters as acceptance.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_NETWORK_USERS_APIS, "deny_user_network_membership");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("admin_username", adminUserName);
                params.put("network_id", network_id);
                params.put("pending_username", pending_User_name);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> addPremiumSubscriptionInBackground(final String username, final String accessToken, final String networkId, final String subscriptionType, final float fees) {
        // Records a premium subscription for a network, with type and fees.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "add_premium_subscription ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", username);
                params.put("network_id", networkId);
                params.put("subscription_type", subscriptionType);
                // The fee float is sent as text, so 4.99f becomes "4.99".
                params.put("subscription_fees", String.valueOf(fees));

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> addPremiumSubscriptionInBackground(final String username, final String accessToken, final String subscriptionType, final float fees, final String purchaseToken, final String storeType) {
        // Overload for a store purchase: it sends the purchase token and store type instead of a
        // network id.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "add_premium_subscription ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", username);
                params.put("purchase_token", purchaseToken);
                params.put("store", storeType);
                params.put("subscription_type", subscriptionType);
                params.put("subscription_fees", String.valueOf(fees));

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> downgradeNetworkInBackground(final String network_id, final String userName, final String accessToken) {
        // Downgrades a network from premium, with the header user set through the five-argument
        // helper.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "downgrade_premium_network ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> removePremiumSubscriptionInBackground(final String userName, final String accessToken) {
        // Removes the user's premium subscription; only username is sent.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "remove_premium_subscription");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> upgradeNetworkInBackground(final String network_id, final String userName, final String accessToken) {
        // Upgrades a network to premium, with the same parameters as downgrading.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "upgrade_premium_network ");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> setPremiumSubscriptionInBackground(final String username, final String accessToken, final String networkId, final boolean isPremium) {
        // Sets a network's premium flag, sent as "1" or "0".
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "set_premium_subscription ");

                // Set Request parameter
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", username);
                params.put("network_id", networkId);
                params.put("is_premium", isPremium ? "1" : "0");

                StringBuilder content = new StringBuilder();
                JSONObject object;

                int code;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if (code == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if (content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Void> boostNetworkInBackground(final String network_id, final String subscriptionType, final float subscriptionFees, final String storeType, final String userName, final String accessToken, final String purchaseToken) {
        // Boosts a network using a store purchase: type, fees as float text, purchase token and
        // store are all sent.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String urlString = String.format("%s%s",ConfigSettings.SERVER_URL_PREMIUM_USERS_APIS, "boost_network");

                // Set Request parameter
                HashMap<String,String> params = new HashMap<String,String>();

                params.put("username", userName);
                params.put("network_id", network_id);
                params.put("subscription_type", subscriptionType);
                params.put("subscription_fees", String.valueOf(subscriptionFees));
                params.put("purchase_token", purchaseToken);
                params.put("store", storeType);

                StringBuilder content = new StringBuilder();
                JSONObject object ;

                int code;

                code = getUrlContentsPOST(urlString, params, content, userName, accessToken);

                if(code == HttpURLConnection.HTTP_OK){
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else {
                    //TODO: Check if errors json exist first
                    if(content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<ToeBadges> getProfileBadgesInBackground(final String profileUsername, final String username, final String accessToken) {
        // Loads the badges of profileUsername and splits their ids into obtained and not-obtained
        // lists.
        return Task.callInBackground(new Callable<ToeBadges>() {
            @Override
            public ToeBadges call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "get_user_profile_badges");

                // Set Request parameter
                HashMap<String, String> params = new HashMap<String, String>();

                // The profile owner goes in the "username" parameter while the viewer goes in the
                // header, hence the five-argument helper.
                params.put("username", profileUsername);

                StringBuilder content = new StringBuilder();
                JSONObject object;

                int code;

                code = getUrlContentsPOST(urlString, params, content, username, accessToken);

                if (code == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");

                    object = new JSONObject(content.toString());
                    JSONObject jProfileBadges = object.getJSONObject("profile_badges");
                    ToeBadges badges;
                    // getJSONObject throws for a missing "profile_badges", so when this point is
                    // reached the object is present and the null branch does not run.
                    if (jProfileBadges != null) {
                        badges = new ToeBadges();
                        List<Integer> obtainedBadges = new ArrayList<Integer>();
                        List<Integer> nonObtainedBadges = new ArrayList<Integer>();

                        // Each flag set to 1 adds its fixed id to obtainedBadges, and any other
                        // value adds it to nonObtainedBadges. For example, is_helper 1 and social
                        // 0 give obtained [1] and non-obtained [2].
                        if (jProfileBadges.getInt("is_helper") == 1) {
                            badges.setHasHelperBadge(true);
                            obtainedBadges.add(1);
                        } else {
                            badges.setHasHelperBadge(false);
                            nonObtainedBadges.add(1);
                        }

                        if (jProfileBadges.getInt("social") == 1) {
                            badges.setHasSocialBadge(true);
                            obtainedBadges.add(2);
                        } else {
                            badges.setHasSocialBadge(false);
                            nonObtainedBadges.add(2);
                        }

                        if (jProfileBadges.getInt("gratitude") == 1) {
                            badges.setHasGratitudeBadge(true);
                            obtainedBadges.add(3);
                        } else {
                            badges.setHasGratitudeBadge(false);
                            nonObtainedBadges.add(3);
                        }

                        if (jProfileBadges.getInt("friendship") == 1) {
                            badges.setHasFriendShipBadge(true);
                            obtainedBadges.add(4);
                        } else {
                            badges.setHasFriendShipBadge(false);
                            nonObtainedBadges.add(4);
                        }

                        if (jProfileBadges.getInt("hugs") == 1) {
                            badges.setHasHugsBadge(true);
                            obtainedBadges.add(5);
                        } else {
                            badges.setHasHugsBadge(false);
                            nonObtainedBadges.add(5);
                        }

                        if (jProfileBadges.getInt("loyal") == 1) {
                            badges.setHasLoyalBadge(true);
                            obtainedBadges.add(6);
                        } else {
                            badges.setHasLoyalBadge(false);
                            nonObtainedBadges.add(6);
                        }

                        // The raw ambassador value is stored before it is turned into the badge
                        // flag.
                        badges.setAmbassador((jProfileBadges.getInt("ambassador")));
                        if (jProfileBadges.getInt("ambassador") == 2) { //accepted
                            badges.setHasAmbassadorBadge(true); // accepted -> true
                            obtainedBadges.add(11);
                        } else if (jProfileBadges.getInt("ambassador") == 0) { //not_requested
                            badges.setHasAmbassadorBadge(false); // not_requested -> false
                            nonObtainedBadges.add(11);
                        } else if (jProfileBadges.getInt("ambassador") == 1) { //waiting_for_admin
                            badges.setHasAmbassadorBadge(false); // waiting_for_admin -> false
                            nonObtainedBadges.add(11); // waiting_for_admin -> non obtained
                        }
                        Log.d(TAG, "ambassador server api: " + jProfileBadges.getInt("ambassador"));
                        Log.d(TAG, "ambassador server api: " + badges.getAmbassador());

                        if (jProfileBadges.getInt("locked") == 1) {
                            badges.setHasLockedBadge(true);
                            obtainedBadges.add(9);
                        } else {
                            badges.setHasLockedBadge(false);
                            nonObtainedBadges.add(9);
                        }

                        if (jProfileBadges.getInt("is_premium") == 1) {
                            badges.setHasPremiumBadge(true);
                            obtainedBadges.add(10);
                        } else {
                            badges.setHasPremiumBadge(false);
                            nonObtainedBadges.add(10);
                        }

                        Log.d(TAG, "No Data");
                        // Both lists are filled in flag order: 1 to 6, then 11, 9 and 10.
                        badges.setObtainedBadges(obtainedBadges);
                        badges.setNonObtainedBadges(nonObtainedBadges);
                    } else {
                        badges = null;
                    }
                    return badges;
                } else {
                    //TODO: Check if errors json exist first
                    if (content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

    @Override
    public Task<Boolean> requestAmbassadorInBackground(final String username, final String accessToken) {
        // Sends a request for the ambassador badge and reports whether the server accepted it.
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "request_ambassadors_padge");

                // Set Request parameter
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", username);

                StringBuilder content = new StringBuilder();
                JSONObject object;

                int code;
                boolean request_status = false;

                code = getUrlContentsPOST(urlString, params, content, accessToken);

                if (code == HttpURLConnection.HTTP_OK && content.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    object = new JSONObject(content.toString());
                    // Only a "success" of 1 gives true; any other integer gives false.
                    int status = object.getInt("success");
                    if(status == 1)
                        request_status = true;
                    else
                        request_status = false;

                    return request_status;
                } else {
                    //TODO: Check if errors json exist first
                    if (content.length() > 0) {
                        object = new JSONObject(content.toString());
                        String errorString = object.getString("errors");
                        Log.d(TAG, "errors >>> " + content);
                        throw new ToeException(errorString, ToeError.ServerError);
                    } else {
                        throw new ToeException("No result from server.", ToeError.ServerError);
                    }
                }
            }
        });
    }

}
