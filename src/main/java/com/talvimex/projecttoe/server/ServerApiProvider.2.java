package com.talvimex.projecttoe.server;

import android.content.Context;
import android.util.Log;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.ToePost;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApiProvider implements ICloudProvider {

    private static final String TAG = ServerApiProvider.class.getName();
    /**
     * This must be set before uploadPostImage runs. It is passed to both the file-size lookup and
     * BaseImageDownloader.
     */
    private Context applicationContext;

    /**
     * Sends one multipart/form-data POST with a "username" text part and a "file" part holding the
     * image bytes. The response body is appended to content: the normal body on 200, the error
     * body on any other code. Returns the raw HTTP status, and the caller decides what it means.
     * This blocks for the whole upload, so it must run off the main thread.
     */
    private int uploadPostImage(String userName, String imageURI, String accessToken, StringBuilder content) throws IOException {
        String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "uploadImg");

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both timeouts are in milliseconds, so 900000 is 15 minutes. A slow upload of a large
        // image is not cut off by the default timeouts.
        conn.setConnectTimeout(900000);
        conn.setReadTimeout(900000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");

        // The credentials travel as request headers. The username is also sent again as a form
        // part below.
        conn.setRequestProperty("username", userName);
        conn.setRequestProperty("access_token", accessToken);

        // The boundary "*****" declared here must match every delimiter line written below:
        // "--*****" before each part and "--*****--" after the last. If one is changed without the
        // others, the server cannot split the body into parts.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");

        // All request properties above must be set before this call. Opening the output stream
        // commits the headers, and setting them afterwards throws IllegalStateException.
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // Each part is laid out as a delimiter line, its headers, a blank line, then its content
        // ending in CRLF. Every separator is CRLF, as multipart/form-data requires.
        request.writeBytes("--" + "*****" + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"username\"\r\n");
        request.writeBytes("\r\n");
        request.writeBytes(userName + "\r\n");

        request.writeBytes("--" + "*****" + "\r\n");
        // The file name is always "file.jpg", whatever the source URI or its real format.
        request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"file" + ".jpg" + "\"" + "\r\n");
        request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

        // The size is looked up before streaming so it can go into the part header. The copy loop
        // below sends whatever the stream yields and does not stop at this count.
        int contentLength = Utilities.getImageFileSize(applicationContext, imageURI);

        request.writeBytes("Content-Length:" + contentLength + "\r\n");
        request.writeBytes("\r\n");

        // BaseImageDownloader resolves imageURI by its scheme, so local files, content URIs and
        // remote URLs all yield an InputStream here.
        BaseImageDownloader loader = new BaseImageDownloader(applicationContext);
        InputStream imageInputStream = loader.getStream(imageURI, null);
        BufferedInputStream fis = new BufferedInputStream(imageInputStream);
        // Copies in 102400-byte (100 KiB) chunks. read returns -1 at end of stream, which ends the
        // loop.
        byte[] buffer = new byte[102400];
        int bytesRead;
        while ((bytesRead = fis.read(buffer)) > 0) {
            request.write(buffer, 0, bytesRead);
        }
        fis.close();
        imageInputStream.close();

        // This CRLF ends the file content, and the "--" suffix on the next delimiter marks the
        // final part. Both must be written before close, because getResponseCode below waits on
        // the completed request.
        request.writeBytes("\r\n");
        request.writeBytes("--*****--" + "\r\n");
        request.flush();
        request.close();

        int responseCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + responseCode);

        // Only 200 counts as success. Any other status, including other 2xx codes, is read from
        // the error stream.
        if (responseCode == HttpURLConnection.HTTP_OK) {   //  200

            content.append(readStream(conn.getInputStream()));

        } else {
            content.append(readStream(conn.getErrorStream()));
        }

        conn.disconnect();
        return responseCode;
    }

    /**
     * POSTs username and post_id to delete_post. A 200 means success whatever the body holds. A
     * non-200 with a body has that body parsed as JSON, and its "errors" string is thrown as a
     * ToeException with ServerError. A non-200 with an empty body throws "No result from server."
     * An error body that is not JSON, or has no "errors" key, fails the Task with JSONException
     * instead.
     */
    @Override
    public Task<Void> deletePostInBackground(final String userName, final String postId, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "delete_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                StringBuilder content = new StringBuilder();

                // getUrlContentsPOST fills content. Below, only its length and its text are used,
                // together with the returned status.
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

    /**
     * Same handling as deletePostInBackground, against delete_post_by_admin. It sends the acting
     * admin as admin_username and the post owner as username.
     */
    @Override
    public Task<Void> deletePostByGroupAdminInBackground(final String adminUserName, final String userName, final String postId, final String accessToken) {

        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "delete_post_by_admin");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admin_username", adminUserName);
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

    /**
     * POSTs to like_post. Success and error handling match deletePostInBackground.
     */
    @Override
    public Task<Void> likePostInBackground(final String userName, final String postId, final String accessToken) {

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

    /**
     * Goes to flag_post_profile on the posts API, unlike flagPostInBackground and
     * flagProfileInBackground, which use the flags API. The caller passes type through unchanged.
     */
    @Override
    public Task<Void> reportPostInBackground(final String userName, final String postId, final String accessToken,
                                             final String imgName, final String postOwnerUser, final String type) {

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

    /**
     * Counterpart of reportPostInBackground, posting the same five fields to unflag_post_profile.
     */
    @Override
    public Task<Void> unFlagProfileOrPostInBackground(final String userName, final String postId, final String accessToken,
                                                      final String imgName, final String postOwnerUser, final String type) {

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

    /**
     * Unlike the void calls, success here also needs a non-empty body. A 200 with an empty body
     * falls through to "No result from server."
     */
    @Override
    public Task<Boolean> isLikedPostInBackground(final String userName, final String postId, final String accessToken) {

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
                    // A missing "user" key throws JSONException. org.json also accepts the strings
                    // "true" and "false" here.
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

    /**
     * Same response rules as isLikedPostInBackground, reading the boolean under "isDeleted".
     */
    @Override
    public Task<Boolean> isPostDeletedInBackground(final String userName, final String postId, final String accessToken) {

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

    /**
     * POSTs to unlike_post with the same parameters and response handling as likePostInBackground.
     */
    @Override
    public Task<Void> unLikePostInBackground(final String userName, final String postId, final String accessToken) {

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

        // Uses SERVER_URL_FLAGS_APIS, not the posts API base.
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

        // Counterpart of flagPostInBackground on the flags API.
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

        // Flags a profile and not a post, so no post_id is sent. The image_name identifies the
        // image being reported.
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

        // Counterpart of flagProfileInBackground, sending the same three fields to unflag_profile.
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

    /**
     * POSTs username and post_id to get_post and builds a ToePost from the first element of the
     * "post" array. Returns null when that array is empty. Non-200 responses follow the same error
     * rules as the other calls.
     */
    @Override
    public Task<ToePost> viewPostInBackground(final String userName, final String postId, final String accessToken) {

        return Task.callInBackground(new Callable<ToePost>() {
            public ToePost call() throws Exception {

                String urlString = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "get_post");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("post_id", postId);

                ToePost post = null;
                StringBuilder content = new StringBuilder();
                int responseCode = getUrlContentsPOST(urlString, params, content, accessToken);

                Log.d(TAG, "content: " + content);

                if ((responseCode == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");

                    Log.d(TAG, "jsmith, post content :  " + content.toString());

                    JSONObject jContentObject = new JSONObject(content.toString());
                    JSONArray jArray = jContentObject.getJSONArray("post");

                    if (jArray != null && jArray.length() > 0) {

                        // Only the first element is read, and any further entries in "post" are
                        // ignored.
                        JSONObject jPost = jArray.getJSONObject(0);

                        if (jPost != null) {

                            post = new ToePost();
                            // getString and getInt throw JSONException when a key is absent, which
                            // fails the whole Task. Only "image" and "ambassador" below are
                            // optional.
                            post.setPostId(jPost.getString("id"));
                            post.setUserName(jPost.getString("username"));
                            post.setNetWorkId(jPost.getString("network_id"));

                            post.setDescription(jPost.getString("description"));
                            post.setNetWorkId(jPost.getString("network_id"));
                            post.setNumOfLikes(jPost.getInt("num_of_likes"));
                            post.setNumComments(jPost.getInt("num_comments"));
                            post.setProfilePicURL(jPost.getString("profile_pic_url"));
                            // The server sends these flags as integers. Only exactly 1 maps to
                            // true, and 0 or any other value reads as false.
                            post.setIsLike(jPost.getInt("isLike") == 1);
                            post.setIsFLagged(jPost.getInt("isPostFlag") == 1);
                            post.setPostTimeStamp(jPost.getString("timestamp"));
                            post.setAdvertiseType(jPost.getInt("is_advertise"));

                            Log.d(TAG, "jsmith, image for a post :  " + jPost.optString("image"));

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

                            // "comments" must be present, or getJSONArray throws. For an empty
                            // array the comments list is never set, so the post keeps whatever
                            // ToePost holds by default.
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
                                        Log.d(TAG, "jsmith, image for a comment : " + jCommentObject.getString("image"));
                                        // Every comment must carry an "image" key. A missing one
                                        // throws JSONException and loses the whole post, not just
                                        // that comment.
                                        comment.setImage(jCommentObject.getString("image"));

                                        comment.setCommentDate(jCommentObject.getString("date"));

                                        commentsList.add(comment);
                                    }
                                }

                                post.setPostCommentsList(commentsList);
                            }

                        }

                    }
                    return post;

                } else if (content.length() > 0) {
                    // A non-200 with a body is treated as a JSON error object. A missing "errors"
                    // key throws JSONException rather than ToeException.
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

}
