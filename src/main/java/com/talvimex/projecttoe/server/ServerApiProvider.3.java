package com.talvimex.projecttoe.server;

import android.content.Context;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.NetworkUser;
import com.talvimex.projecttoe.model.Profile;
import com.talvimex.projecttoe.model.ToePostComment;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.model.TwilioToken;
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

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApiProvider implements ICloudProvider {

    /**
     * The tag is the fully qualified class name, so log filters must match the whole package path.
     */
    private static final String TAG = ServerApiProvider.class.getName();
    private Context applicationContext;

    @Override
    public Task<List<ToePostComment>> getPostCommentsInBackground(final String userName, final String postId, final String accessToken) {
        // Runs on the Bolts background pool. The result or any thrown exception reaches the caller
        // only through the returned Task.
        return Task.callInBackground(new Callable<List<ToePostComment>>() {

            @Override
            public List<ToePostComment> call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "list_users_comment_post");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", userName);
                parameters.put("post_id", postId);
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                // Success needs both a 200 and a non-empty body. A 200 with an empty body falls
                // through to the last branch and throws "No result from server."
                if (statusCode == HttpURLConnection.HTTP_OK
                        && responseContent.length() > 0) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject obj = new JSONObject(responseContent.toString());
                    // The list stays null when "comments" is empty, so callers receive null rather
                    // than an empty list. A missing "comments" key throws a JSONException.
                    List<ToePostComment> toePostCommentList = null;
                    JSONArray jCommentsArray = obj.getJSONArray("comments");
                    if (jCommentsArray != null && jCommentsArray.length() > 0) {
                        toePostCommentList = new ArrayList<>();
                        for (int count = 0; count < jCommentsArray.length(); count++) {
                            JSONObject jCommentObject = jCommentsArray.getJSONObject(count);
                            if (jCommentObject != null) {
                                ToePostComment toePostComment = new ToePostComment();
                                // Every field is read with getString, so one comment missing any
                                // of these keys fails the whole call.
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
                    // Unlike the comment list, this always returns a list, empty when "users" has
                    // no entries.
                    List<NetworkUser> networkUserList = new ArrayList<>();
                    JSONArray jLikeUsersArray = obj.getJSONArray("users");
                    if (jLikeUsersArray != null && jLikeUsersArray.length() > 0) {
                        for (int count = 0; count < jLikeUsersArray.length(); count++) {
                            JSONObject jLikeUser = jLikeUsersArray.getJSONObject(count);
                            if (jLikeUser != null) {
                                NetworkUser networkUser = new NetworkUser();
                                networkUser.setUserName(jLikeUser.getString("username"));
                                networkUser.setProfilePic(jLikeUser.getString("profile_pic_url"));
                                // friendship_status must be numeric. getInt throws on a missing or
                                // non-numeric value.
                                networkUser.setFriendshipStatus(jLikeUser.getInt("friendship_status"));
                                networkUserList.add(networkUser);
                            }
                        }
                    }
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
        ACRA.log.d(TAG, "jdoe, addCommentToPostInBackground method ");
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
                    // This comment endpoint names its fields differently from the comment list:
                    // "text", "profile_pic_url" and "timestamp". The result is null when the
                    // "comment" array is empty.
                    ToePostComment toePostComment = null;
                    JSONArray jCommentsArray = obj.getJSONArray("comment");
                    if (jCommentsArray != null && jCommentsArray.length() > 0) {
                        // Only the first element of the "comment" array is used, and any further
                        // entries are ignored.
                        JSONObject jCommentObject = jCommentsArray.getJSONObject(0);
                        ACRA.log.d(TAG, "jdoe, jCommentObject : " + jCommentObject);
                        if (jCommentObject != null) {
                            toePostComment = new ToePostComment();
                            toePostComment.setCommentId(jCommentObject.getString("id"));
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
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_POSTS_APIS, "delete_comment");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", postOwnerName);
                parameters.put("post_id", postId);
                parameters.put("comment_id", commentId);
                // Two names are sent in different ways. "username" carries the post owner, which
                // identifies the post, while userName goes to the request overload as the acting
                // user alongside the token.
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, userName, accessToken);
                // Only the status decides success here: a 200 counts even with an empty body, and
                // nothing in it is read.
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
                    // Only the first profile is read, and an empty "profile" array throws a
                    // JSONException here.
                    JSONObject profileObj = profileArr.getJSONObject(0);
                    Profile profile = new Profile();
                    profile.setUserName(profileObj.getString("username"));
                    profile.setPicUrl(profileObj.getString("profile_pic_url"));
                    profile.setDescription(profileObj.getString("about"));
                    profile.setNoOfReviews(profileObj.getInt("num_of_reviews"));
                    if (profileObj.getString("avg_rating") != null)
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
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "apply_profile");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", profile.getUserName());
                parameters.put("about", profile.getDescription());
                int statusCode = getUrlContentsPOST(resourcePath, parameters, responseContent, accessToken);
                // Success needs only the 200 status. The body is not parsed and the task completes
                // with null.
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
                // The "about" text has already been stored by the server at this point. A failed
                // upload therefore fails the whole task while leaving the text change in place.
                if (uploadImage) {
                    StringBuilder responseContent = new StringBuilder();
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
     * Builds a multipart/form-data body by hand with two parts, the "username" field and the image
     * as "file". It returns the HTTP status and appends the response body to responseContent: the
     * input stream on 200, the error stream otherwise. Callers pass a fresh builder, because text
     * is only ever appended.
     */
    private int uploadImage(String userName, String imageURI, String accessToken, StringBuilder responseContent) throws IOException {
        String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_UPLOAD_IMAGE_APIS, "uploadImg");

        URL url = new URL(resourcePath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Set connect and read time outs
        conn.setConnectTimeout(900000);
        conn.setReadTimeout(900000);

        // Allow Inputs & Outputs
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // Enable POST method
        conn.setRequestMethod("POST");

        // The username and access token also travel as request headers here, in addition to the
        // "username" form field written into the body.
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("username", userName);
        conn.setRequestProperty("access_token", accessToken);
        // The boundary must match, character for character, the one in this Content-Type header,
        // every part delimiter below and the closing delimiter. If any one of them changes alone,
        // the server can no longer split the body into parts.
        String boundary = "*****";
        // Set the Content-Type header
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Opening the output stream connects, so every request property and the method must be set
        // above this line. HttpURLConnection rejects header changes once it is connected.
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());

        // Adding: username
        String twoHyphens = "--";
        String lineEnd = "\r\n";
        // Each part opens with "--" + boundary + CRLF, for example "--*****\r\n".
        String twoLines = twoHyphens + boundary + lineEnd;
        request.writeBytes(twoLines);
        request.writeBytes("Content-Disposition: form-data; " + "name=\"" + "username" + "\"" + lineEnd);
        request.writeBytes(lineEnd);
        request.writeBytes(userName + lineEnd);

        request.writeBytes(twoLines);
        request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"file.jpg\"\r\n");
        request.writeBytes("Content-Transfer-Encoding: binary\r\n");

        int fSize = Utilities.getImageFileSize(applicationContext, imageURI);

        // The part length is the file size reported here, so it has to equal the number of bytes
        // streamed below.
        request.writeBytes("Content-Length:" + fSize + lineEnd);
        request.writeBytes("\r\n");

        // Write the file data to the output stream
        InputStream iStream = new BaseImageDownloader(applicationContext).getStream(imageURI, null);
        BufferedInputStream fis = new BufferedInputStream(iStream);
        int maxBufferSize = 100 * 1024;
        int bytesRead;
        byte[] buffer = new byte[maxBufferSize];
        // read returns -1 at end of stream, which ends the loop. Each pass copies at most 100 *
        // 1024 = 102400 bytes.
        while ((bytesRead = fis.read(buffer)) > 0) {
            request.write(buffer, 0, bytesRead);
        }
        fis.close();
        iStream.close();

        // Write the  boundary after writing the file data
        request.writeBytes(lineEnd);
        request.writeBytes("--" + boundary + "--\r\n");

        request.flush();
        request.close();

        // This blocks until the server answers, bounded by the read timeout above. On a non-200
        // status the body comes from the error stream, so the caller can still parse the server's
        // "errors" message.
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "responseCode: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            responseContent.append(readStream(conn.getInputStream()));
        } else {
            responseContent.append(readStream(conn.getErrorStream()));
        }
        conn.disconnect();
        return responseCode;
    }

    @Override
    public Task<Void> editUserInBackGround(final ToeUser user, final String accessToken) {
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "edit_user");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", user.getUserName());
                parameters.put("email", user.getEmail());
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
                // The email_changes value is passed through exactly as the user object supplies
                // it.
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
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_USER_APIS, "change_settings");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("password", password);
                // String.valueOf leaves a String unchanged but turns null into the text "null", so
                // a null setting is sent as that word.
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
        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                StringBuilder responseContent = new StringBuilder();
                String resourcePath = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE, "set_all_alerts");
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", username);
                parameters.put("alert_type", alertType);
                // The boolean is sent as "1" or "0", the form this endpoint receives.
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
                    // The token sits in a nested "token" object, which holds its own "token" and
                    // "identity" strings.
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


}
