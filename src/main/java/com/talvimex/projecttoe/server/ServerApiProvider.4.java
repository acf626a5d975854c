package com.talvimex.projecttoe.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import bolts.Task;

import com.talvimex.projecttoe.R;
import com.talvimex.projecttoe.controller.ToeError;
import com.talvimex.projecttoe.controller.ToeException;
import com.talvimex.projecttoe.model.Alerts;
import com.talvimex.projecttoe.model.ToeNotification;
import com.talvimex.projecttoe.model.ToeUser;
import com.talvimex.projecttoe.util.ConfigSettings;
import com.talvimex.projecttoe.util.Utilities;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public method runs its HTTP request on the Task.callInBackground pool and returns a Task.
 * A non-OK response with a JSON "errors" field faults the Task with a ToeException of type
 * ServerError carrying that text.
 */
public class ServerApiProvider implements ICloudProvider {
    private static final String TAG = ServerApiProvider.class.getName();
    private Context applicationContext;

    @Override
    public Task<Void> sendTwilioMissedCallInBackground(final String userName, final String friendUserName, final String accessToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "missing_a_call");
                // Both user names travel in the form body. The username header comes from
                // userName.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("caller_username", userName);
                params.put("callee_username", friendUserName);
                StringBuilder content = new StringBuilder();
                // This uses the five-argument overload, which sets the username header from
                // userName, because params here has no "username" key. The four-argument overload
                // would send the header as params.get("username").
                int result = getUrlContentsPOST(url, params, content, userName, accessToken);
                if (result == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP_OK response");
                    return null;
                } else if (content.length() > 0) {
                    // A non-OK body must be a JSON object with an "errors" string. Any other body
                    // makes the constructor or getString throw JSONException, which fails the task
                    // in place of the ToeException.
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
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_TWILIO_APIS,
                        "is_twilio_conversation_enabled");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                // A 200 with an empty body is not treated as success here. It skips both branches
                // and throws "No result from server.". The Void methods, which test only the
                // status, succeed on an empty 200.
                if ((result == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResponse = new JSONObject(content.toString());
                    // Only success == 1 means enabled. Any other integer returns false, and a
                    // missing or non-integer field throws.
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
                    Alerts alertValues = new Alerts();
                    // Only the first element of "alerts" is read. An empty array returns an Alerts
                    // with its default flag values.
                    if(jALERTSArray!=null && jALERTSArray.length()>0){
                        JSONObject jAlerts = jALERTSArray.getJSONObject(0);

                        if (jAlerts != null) {
                            // Each flag is on only when the field equals 1. A missing field throws
                            // JSONException and fails the whole call.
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
        return Task.callInBackground(new Callable<Map<String, ToeUser>>() {
            @Override
            public Map<String, ToeUser> call() throws Exception {
                Log.d(TAG, "devtrace, getUserFriendsListInBackground method");

                String url = String.format("%s%s", ConfigSettings.SERVER_URL_RELATIONS_APIS,
                        "list_user_friends");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("limit", limit);
                params.put("start", start);
                params.put("username", username);
                StringBuilder content = new StringBuilder();
                int result = getUrlContentsPOST(url, params, content, accessToken);
                if ((result == HttpURLConnection.HTTP_OK) && (content.length() > 0)) {
                    Log.d(TAG, "HTTP_OK response");
                    JSONObject jResponse = new JSONObject(content.toString());
                    // getJSONArray throws if "users" is absent, so a successful response must
                    // carry the key, even as an empty array.
                    JSONArray jUserssArray = jResponse.getJSONArray("users");
                    Map<String, ToeUser> userInfoList = new HashMap<String, ToeUser>();
                    if(jUserssArray!=null && jUserssArray.length()>0){
                        for(int i=0; i<jUserssArray.length(); i++){
                            JSONObject jUser = jUserssArray.getJSONObject(i);
                            if(jUser != null){
                                ToeUser user = new ToeUser();
                                user.setUserName(jUser.getString("username"));
                                user.setFirstName(jUser.getString("username"));
                                // is_flagged is true only for the integer 1.
                                user.setIsFlagged(jUser.getInt("is_flagged") == 1);
                                user.setProfilePicUrl(jUser.getString("profile_pic_url"));
                               
                                Log.d(TAG, "devtrace, user: " + user);
                                Log.d(TAG, "devtrace, user.getProfilePicUrl(): " + user.getProfilePicUrl());

                                // Each avatar is fetched one after another inside this background
                                // task. A page of N users costs N image fetches before the map is
                                // returned.
                                Bitmap avatarBitmap = Utilities.getFriendBitmapImage(user.getProfilePicUrl());

                                Log.d(TAG, "devtrace, avatarBitmap: " + avatarBitmap);
                                if (avatarBitmap != null) {
                                    // Both avatar branches need applicationContext for resources,
                                    // so it must be set before this method runs.
                                    user.setAvatarDrawable(new BitmapDrawable(applicationContext.getResources(), avatarBitmap));
                                } else {
                                    user.setAvatarDrawable(applicationContext.getResources().getDrawable(R.drawable.face));
                                }

                                // The map is keyed by username, so a repeated username keeps only
                                // the last entry. The server's list order is not kept.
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
        StringBuilder result = new StringBuilder();
        // delim is empty only for the first pair, so there is no leading "&". For example
        // {"limit":"10","start":"0"} gives "limit=10&start=0" or "start=0&limit=10", because
        // HashMap iteration order is not insertion order. URLEncoder turns a space into "+".
        String delim = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // delim will change after 1st param encoded
            result.append(delim);
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

            delim = "&";
        }
        Log.d(TAG, "encode Params: " + result.toString());
        return result.toString();
    }

    // reads the content of the given stream line by line and returns it
    private StringBuilder readStream(InputStream inputStream) throws IOException {
        StringBuilder ret = new StringBuilder();
        // getErrorStream() can return null when the server sent no error body. The content then
        // stays empty, and callers take their "No result from server." branch.
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine() strips line endings and this puts back a single "\n" after each line.
                // A one-line JSON body such as {"success":1} comes back as {"success":1} followed
                // by a newline, which JSONObject accepts.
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
        URL url = new URL(theURL);
        Log.d(TAG, "URL: " + theURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        Log.d(TAG, "devtrace, conn: " + conn);
        // 900000 ms is 15 minutes, applied to the connect and the read separately. A stalled
        // request can therefore block its background thread for up to 30 minutes.
        conn.setReadTimeout(900000); // ms
        conn.setConnectTimeout(900000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Both headers are sent only with a token. The username header is copied from params, so
        // callers put the acting user under "username".
        if (accessToken != null) {
            conn.addRequestProperty("access_token", accessToken);
            conn.addRequestProperty("username", params.get("username"));
        }
        // The body has to be written and closed before getResponseCode(), because that call is
        // what sends the request. Any write after it would fail.
        BufferedWriter request = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
        request.write(encodeURLParams(params));
        request.flush();
        request.close();

        Log.d(TAG, "devtrace, conn after request : " + conn);

        // For a 4xx or 5xx status getInputStream() throws, so the body is read from the error
        // stream instead. The caller still gets the status code and whatever body came back.
        int responseCode = conn.getResponseCode();

        Log.d(TAG, "devtrace, responseCode: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            content.append(readStream(conn.getInputStream()));
        } else {
            content.append(readStream(conn.getErrorStream()));
        }

        // The connection is closed only after the body has been fully copied into content. An
        // IOException before this point leaves it to be closed elsewhere.
        conn.disconnect();
        return responseCode;
    }

    /*
 * sends a POST request to the given URL, with the given parameters
 * returns the HTTP response code or throws an IO exception if something went wrong
 * returns the response body (if any) in content
 */
    private int getUrlContentsPOST(String theURL, HashMap<String, String> params, StringBuilder content, String userName, String accessToken) throws IOException {

        URL url = new URL(theURL);
        Log.d(TAG, "" + theURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(900000); // ms
        conn.setConnectTimeout(900000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.addRequestProperty("access_token", accessToken);
        conn.addRequestProperty("username", userName);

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
        conn.disconnect();
        return responseCode;
    }

    /*
  * sends a GET request to the given URL, with the given parameters
  * returns the HTTP response code or throws an IO exception if something went wrong
  * returns the response body (if any) in content
  */
    private int getUrlContentsGET(String theURL, HashMap<String, String> params, StringBuilder content, String accessToken) throws IOException {
        // For GET the parameters travel in the query string. There is no request body here, and no
        // setDoOutput.
        URL url = new URL(theURL + "?" + encodeURLParams(params));
        Log.d(TAG, "" + url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(900000); // ms
        conn.setConnectTimeout(900000);
        conn.setRequestMethod("GET");
        if (accessToken != null) {
            conn.addRequestProperty("access_token", accessToken);
            conn.addRequestProperty("username", params.get("username"));
        }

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
        return Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_PROFILE,
                        "get_profile_image");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username_added_by);
                StringBuilder content = new StringBuilder();
                // The query's username is username_added_by, the user whose picture is fetched.
                // The username header below is userName, the caller. The two can differ.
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

                // On failure the error body is buffered and the connection closed here, before the
                // branches below. On success the connection stays open until the image stream is
                // decoded.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    content.append(readStream(conn.getErrorStream()));
                    conn.disconnect();
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "success get method");
                    InputStream response = conn.getInputStream();
                    // BitmapFactory.decodeStream returns null for bytes it cannot decode. In that
                    // case the task completes with a null Bitmap rather than failing.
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
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "mark_spesific_notification_type_read");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                // The int is sent as its decimal text, e.g. typeId 3 becomes "3".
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
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS, "mark_spesific_notification_type_read");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                // Sends typeIds unchanged under the same "type_id" key and endpoint as the
                // single-type variant. Its format is whatever the caller passes.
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
        return Task.callInBackground(new Callable<List<ToeNotification>>() {
            @Override
            public List<ToeNotification> call() throws Exception {

                String url = String.format("%s%s", ConfigSettings.SERVER_URL_NOTIFICATION_APIS,
                        "list_notifications");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("limit", limit);

                // The ids are added only when non-null, which keeps null values out of
                // encodeURLParams. The server gets no last_id or first_id key at all.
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
                    // An empty "notifications" array yields an empty list, not an error.
                    JSONArray jNotificationsArray = jResponse.getJSONArray("notifications");

                    List<ToeNotification> notificationsList = new ArrayList<ToeNotification>();
                    if(jNotificationsArray!=null && jNotificationsArray.length()>0){
                        for(int i=0; i<jNotificationsArray.length(); i++){
                            JSONObject jNotification = jNotificationsArray.getJSONObject(i);
                            if(jNotification != null){
                                ToeNotification notification = new ToeNotification();
                                // These keys are all read with getString. One notification missing
                                // any of them throws JSONException and fails the whole list, not
                                // just that entry.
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
                                // Without friend_profile_pic the default picture name resource is
                                // used. Without network_name or network_image those fields are
                                // left unset.
                                if(jNotification.has("friend_profile_pic"))
                                    notification.setFriendProfilePic(jNotification.getString("friend_profile_pic"));
                                else
                                    notification.setFriendProfilePic(applicationContext.getResources().getString(R.string.default_profile_pic_name));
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
}
